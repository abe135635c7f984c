// Replacement for the broker's servers (written from the app's calls): routes every request of
// the app to the area that answers it and turns business errors into the {code, message} reply.
package stubs.server.api;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class ApiDispatcher extends Dispatcher {
    private final Platform platform;
    private final UserCenter userCenter;
    private final Gateway gateway = new Gateway();
    private final Quotation quotation;
    private final SelfService self = new SelfService();
    private final Push push = new Push();
    private final Trade trade = new Trade();
    private final LegacyCustomer legacy;

    /** apiHost/quoteHost: "127.0.0.1:port" of this server and of the quote replacement. */
    public ApiDispatcher(String apiHost, String quoteHost) {
        platform = new Platform(apiHost, quoteHost);
        userCenter = new UserCenter(apiHost);
        quotation = new Quotation(platform);
        legacy = new LegacyCustomer(apiHost, platform);
    }

    /** Drops all state changes and reads the data files again (tests). */
    public static void resetState() {
        Store.reset();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        Req r = new Req(request);
        String p = r.path;
        try {
            MockResponse res = route(r, p);
            System.out.println("[api] " + r.method + " /" + p + " -> 200");
            return res;
        } catch (ApiError e) {
            System.out.println("[api] " + r.method + " /" + p + " -> code " + e.code + " " + e.en);
            return r.fail(e);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return r.fail(new ApiError(-1, "服务器繁忙，请稍后再试", "Server busy, please try again later"));
        }
    }

    private MockResponse route(Req r, String p) {
        if (p.startsWith("uc/")) return userCenter.handle(r, p.substring(3));
        if (p.startsWith("platform/")) return platform.handle(r, p.substring(9));
        if (p.startsWith("gateway/")) return gateway.handle(r, p.substring(8));
        if (p.startsWith("quotation/")) return quotation.handle(r, p.substring(10));
        if (p.startsWith("self/")) return self.handle(r, p.substring(5));
        if (p.startsWith("push/")) return push.handle(r, p.substring(5));
        if (p.equals("trade") || p.startsWith("trade/")) return trade.handle(r, p.length() > 6 ? p.substring(6) : "");
        if (p.equals("ipo/api")) return trade.ipoStatics(r);
        if (p.startsWith("customer/") || p.startsWith("message/")) return legacy.handle(r, p);
        if (p.startsWith("files/")) return platform.file(p.substring(6));
        if (p.equals("h5") || p.startsWith("h5/")) return platform.h5(r);
        throw ApiError.notFound(p);
    }
}
