/*
 * Joins the cancelable response listener and the state callbacks into one interface.
 */
package dz.app.quote;

import dz.app.quote.network.DZStateCallback;

public interface DZStateResponseListener extends DZCancelableResponseListener, DZStateCallback {
}
