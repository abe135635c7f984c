/*
 * Single-method sink for incoming text data; DZQuotationManager extends it to receive messages.
 */
package dz.app.quote.network;

public interface IDataReceiver {
    void onDataReceived(String data);
}
