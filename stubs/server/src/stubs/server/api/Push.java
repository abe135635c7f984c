// Replacement for the broker's servers (written from the app's calls): "push/" (unread message
// counts per type, device registration for push).
package stubs.server.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.util.HashSet;
import java.util.Set;
import okhttp3.mockwebserver.MockResponse;

final class Push {
    MockResponse handle(Req r, String p) {
        Store s = Store.get();
        synchronized (s) {
            return switch (p) {
                case "query/typeInfo" -> unread(r, s);
                case "pushDevice/update" -> device(r, s);
                default -> throw ApiError.notFound("push/" + p);
            };
        }
    }

    /** Per message type: how many messages the account has not read yet. */
    private MockResponse unread(Req r, Store s) {
        String acc = r.account();
        Set<Integer> read = s.readMessages.getOrDefault(acc, new HashSet<>());
        JsonArray out = new JsonArray();
        for (JsonElement te : s.platform.getAsJsonArray("unreadTypes")) {
            JsonObject type = te.getAsJsonObject();
            int n = 0;
            for (JsonElement me : s.platform.getAsJsonArray("messages")) {
                JsonObject m = me.getAsJsonObject();
                if (m.get("type").getAsInt() == type.get("type").getAsInt() && !read.contains(m.get("id").getAsInt())) n++;
            }
            JsonObject o = type.deepCopy();
            o.addProperty("unreadNum", n);
            out.add(o);
        }
        return Req.ok(out);
    }

    private MockResponse device(Req r, Store s) {
        String acc = r.account();
        String device = r.need("deviceId", "设备号", "Device id");
        s.pushDevices.put(acc, device);
        return Req.ok("");
    }
}
