// Replacement for the broker's quote server, written from the app's requests. Serves on
// 127.0.0.1 only: the WebSocket /socket?token=<token> (one JSON text frame per message; the
// token is checked with stubs.server.Tokens.isValid and answered with the auth message mf 10 /
// sf 3) and HTTP POST /http/sv (gateway probe mf 10 / sf 1, IPO list mf 7 / sf 9, other calls).
// A timer replays the day's ticks (Market.advance) and pushes sf 101/102/103 to subscribers;
// tests call step() to move prices at once.
package stubs.server.quote;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.ByteString;

public class QuoteServer {

    /** Auth failure code sent in the mf 10 / sf 3 message before the socket is closed. */
    public static final int ERR_TOKEN = 10004;

    private final Market market;
    private final QuoteHandler handler;
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private MockWebServer server;
    private ScheduledExecutorService timer;

    public QuoteServer() throws IOException {
        this(Market.load());
    }

    public QuoteServer(Market market) {
        this.market = market;
        this.handler = new QuoteHandler(market);
    }

    public Market getMarket() {
        return market;
    }

    public int getPort() {
        return server == null ? -1 : server.getPort();
    }

    /** One connected client and what it subscribed: key "market:code" -> push types. */
    final class Session extends WebSocketListener implements QuoteHandler.Subscriber {
        final String token;
        volatile WebSocket socket;
        final Map<String, Set<String>> subs = new LinkedHashMap<>();

        Session(String token) {
            this.token = token;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            JsonObject auth = new JsonObject();
            auth.addProperty("mf", 10);
            auth.addProperty("sf", 3);
            auth.addProperty("req_id", "");
            boolean ok = stubs.server.Tokens.isValid(token);
            auth.addProperty("code", ok ? 0 : ERR_TOKEN);
            auth.addProperty("msg", ok ? "auth success" : "token invalid");
            webSocket.send(auth.toString());
            if (ok) {
                sessions.add(this);
            } else {
                webSocket.close(1008, "token invalid");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject req;
            try {
                req = JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                JsonObject err = new JsonObject();
                err.addProperty("code", QuoteHandler.ERR_BAD_REQUEST);
                err.addProperty("msg", "not a JSON object");
                webSocket.send(err.toString());
                return;
            }
            JsonObject resp = handler.handle(req, this);
            webSocket.send(resp.toString());
            // a new subscription gets the current quote at once
            if (req.has("sf") && req.get("sf").getAsInt() == 100 && resp.get("code").getAsInt() == 0) {
                List<Market.Instrument> all = new ArrayList<>();
                synchronized (subs) {
                    for (String k : subs.keySet()) {
                        Market.Instrument in = market.instruments.get(k);
                        if (in != null) all.add(in);
                    }
                }
                push(this, all);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            onMessage(webSocket, bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            sessions.remove(this);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            sessions.remove(this);
        }

        private void put(List<String[]> items) {
            for (String[] it : items) {
                Set<String> types = new java.util.LinkedHashSet<>();
                for (int i = 2; i < it.length; i++) types.add(it[i]);
                if (types.isEmpty()) types.add("quote");
                subs.computeIfAbsent(it[0] + ":" + it[1], k -> new java.util.LinkedHashSet<>()).addAll(types);
            }
        }

        @Override
        public void set(List<String[]> items) {
            synchronized (subs) {
                subs.clear();
                put(items);
            }
        }

        @Override
        public void add(List<String[]> items) {
            synchronized (subs) {
                put(items);
            }
        }

        @Override
        public void remove(List<String[]> items) {
            synchronized (subs) {
                for (String[] it : items) {
                    String key = it[0] + ":" + it[1];
                    Set<String> types = subs.get(key);
                    if (types == null) continue;
                    if (it.length <= 2) {
                        subs.remove(key);
                    } else {
                        for (int i = 2; i < it.length; i++) types.remove(it[i]);
                        if (types.isEmpty()) subs.remove(key);
                    }
                }
            }
        }
    }

    public void start(int port) throws IOException {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                HttpUrl url = request.getRequestUrl();
                String path = url == null ? "" : url.encodedPath();
                if ("/socket".equals(path)) {
                    String token = url.queryParameter("token");
                    return new MockResponse().withWebSocketUpgrade(new Session(token == null ? "" : token));
                }
                if ("/http/sv".equals(path) && "POST".equals(request.getMethod())) {
                    JsonObject resp;
                    try {
                        JsonObject req = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
                        String token = request.getHeader("Token");
                        boolean needsToken = !(req.has("mf") && req.get("mf").getAsInt() == 10);
                        if (needsToken && !stubs.server.Tokens.isValid(token == null ? "" : token)) {
                            resp = new JsonObject();
                            resp.addProperty("code", ERR_TOKEN);
                            resp.addProperty("message", "token invalid");
                        } else {
                            resp = handler.handleHttp(req);
                        }
                    } catch (RuntimeException e) {
                        resp = new JsonObject();
                        resp.addProperty("code", QuoteHandler.ERR_BAD_REQUEST);
                        resp.addProperty("message", "bad request: " + e);
                    }
                    return new MockResponse().setResponseCode(200)
                            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(resp.toString());
                }
                return new MockResponse().setResponseCode(404).setBody("not found");
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "quote-replay");
            t.setDaemon(true);
            return t;
        });
        long every = market.stepMillis;
        if (every > 0) {
            timer.scheduleAtFixedRate(() -> {
                try {
                    step();
                } catch (RuntimeException ignored) {
                    // keep replaying
                }
            }, every, every, TimeUnit.MILLISECONDS);
        }
    }

    public void shutdown() {
        if (timer != null) timer.shutdownNow();
        for (Session s : sessions) {
            WebSocket w = s.socket;
            if (w != null) w.close(1001, "server shutdown");
        }
        sessions.clear();
        try {
            if (server != null) server.shutdown();
        } catch (IOException ignored) {
            // already down
        }
    }

    /** One replay step for all instruments; pushes to subscribers of those whose price changed. */
    public List<Market.Instrument> step() {
        List<Market.Instrument> changed = market.advance();
        pushAll(changed);
        return changed;
    }

    /** Moves one instrument until its price changes and pushes it; returns the new price. */
    public double step(int marketId, String code) {
        Market.Instrument in = market.advance(marketId, code);
        if (in == null) throw new IllegalArgumentException("unknown instrument " + marketId + " " + code);
        List<Market.Instrument> one = new ArrayList<>();
        one.add(in);
        pushAll(one);
        return in.now();
    }

    /** Closes every client connection (tests of the app's reconnect). */
    public void dropConnections() {
        for (Session s : sessions) {
            WebSocket w = s.socket;
            if (w != null) w.close(1001, "connection dropped"); // cancel() needs a client call; server sockets have none
        }
        sessions.clear();
    }

    private void pushAll(List<Market.Instrument> changed) {
        for (Session s : sessions) push(s, changed);
    }

    private void push(Session s, List<Market.Instrument> changed) {
        WebSocket w = s.socket;
        if (w == null || changed.isEmpty()) return;
        JsonArray quotes = new JsonArray();
        List<String> frames = new ArrayList<>();
        synchronized (market) {
            for (Market.Instrument in : changed) {
                Set<String> types;
                synchronized (s.subs) {
                    Set<String> t = s.subs.get(in.key());
                    types = t == null ? null : new java.util.LinkedHashSet<>(t);
                }
                if (types == null) continue;
                if (types.contains("quote")) {
                    JsonObject q = new JsonObject();
                    for (Map.Entry<String, Object> e : Fields.snapshot(market, in).entrySet()) {
                        JsonElement v = QuoteHandler.json(e.getValue());
                        if (!v.isJsonNull()) q.add(e.getKey(), v);
                    }
                    q.addProperty("quote_push_id", in.seq);
                    quotes.add(q);
                }
                if (types.contains("tick") && in.cursor > 0) {
                    JsonObject body = new JsonObject();
                    body.addProperty("market_id", in.marketId);
                    body.addProperty("code", in.code);
                    body.addProperty("tick_type", 0);
                    List<String> f = QuoteHandler.tickFields(new ArrayList<>());
                    JsonArray fa = new JsonArray();
                    for (String x : f) fa.add(x);
                    body.add("fields", fa);
                    JsonArray rows = new JsonArray();
                    JsonArray row = new JsonArray();
                    Map<String, Object> v = QuoteHandler.tickValues(market, in, in.dayTicks.get(in.cursor - 1));
                    for (String x : f) row.add(QuoteHandler.json(v.get(x)));
                    rows.add(row);
                    body.add("ticks", rows);
                    frames.add(envelope(102, body));
                }
                if (types.contains("bq")) {
                    JsonObject body = new JsonObject();
                    JsonArray bqs = new JsonArray();
                    bqs.add(handler.brokerQueueOf(in));
                    body.add("bqs", bqs);
                    frames.add(envelope(103, body));
                }
            }
        }
        if (quotes.size() > 0) {
            JsonObject body = new JsonObject();
            body.add("quotes", quotes);
            frames.add(0, envelope(101, body));
        }
        for (String f : frames) w.send(f);
    }

    private static String envelope(int sf, JsonObject body) {
        JsonObject o = new JsonObject();
        o.addProperty("mf", 100);
        o.addProperty("sf", sf);
        o.addProperty("req_id", "");
        o.addProperty("code", 0);
        o.addProperty("msg", "push");
        o.add("body", body);
        return o.toString();
    }

    /** Runs the server alone: java stubs.server.quote.QuoteServer [port]. */
    public static void main(String[] args) throws Exception {
        QuoteServer s = new QuoteServer();
        s.start(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        System.out.println("quote server on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
