// Replacement for the broker's servers (written from the app's calls): starts the HTTP API
// replacement on 127.0.0.1:18080 and the quote replacement on 127.0.0.1:18081.
package stubs.server;

import java.io.IOException;
import java.net.InetAddress;
import okhttp3.mockwebserver.MockWebServer;
import stubs.server.api.ApiDispatcher;

public final class Servers {
    public static final int API_PORT = 18080;
    public static final int QUOTE_PORT = 18081;

    private static MockWebServer api;
    private static stubs.server.quote.QuoteServer quote;

    private Servers() {
    }

    /** Starts both servers once; later calls do nothing. */
    public static synchronized void ensureStarted() {
        if (api != null) return;
        try {
            MockWebServer server = new MockWebServer();
            server.setDispatcher(new ApiDispatcher("127.0.0.1:" + API_PORT, "127.0.0.1:" + QUOTE_PORT));
            server.start(InetAddress.getByName("127.0.0.1"), API_PORT);
            api = server;
            System.out.println("[api] listening on http://127.0.0.1:" + API_PORT + "/");
            stubs.server.quote.QuoteServer q = new stubs.server.quote.QuoteServer();
            q.start(QUOTE_PORT);
            quote = q;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the replacement servers", e);
        }
    }

    /** The running quote replacement, for tests that move a price or drop the connections. */
    public static synchronized stubs.server.quote.QuoteServer quote() {
        return quote;
    }

    public static synchronized void stopAll() {
        try {
            if (api != null) api.shutdown();
        } catch (IOException ignored) {
        }
        api = null;
        if (quote != null) quote.shutdown();
        quote = null;
    }
}
