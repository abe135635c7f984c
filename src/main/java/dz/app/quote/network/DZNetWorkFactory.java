/*
 * Creates DZNetWork instances for a quotation manager to use.
 */
package dz.app.quote.network;

public interface DZNetWorkFactory {
    DZNetWork createNetWork();
}
