/*
 * Each call returns a new SocketQuotationManager configured with the given options.
 */
package dz.app.quote.network;

import app.quote.handler.socket.SocketQuotationManager;

public class DZQuotationManagerFactory {

    public DZQuotationManager createQuotationManager(DZNetWorkOptions dzNetWorkOptions) {
        return new SocketQuotationManager(dzNetWorkOptions);
    }

}
