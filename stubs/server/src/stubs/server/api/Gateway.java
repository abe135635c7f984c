// Replacement for the broker's servers (written from the app's calls): "gateway/" (token check,
// request-encryption token).
package stubs.server.api;

import java.util.UUID;
import okhttp3.mockwebserver.MockResponse;

final class Gateway {
    MockResponse handle(Req r, String p) {
        return switch (p) {
            case "auth/checkToken" -> {
                r.account();
                yield Req.ok("");
            }
            case "security/getToken" -> {
                if (r.text.isBlank()) throw new ApiError(100001, "加密数据不能为空", "Encrypted data is required");
                yield Req.ok(UUID.randomUUID().toString().replace("-", ""));
            }
            default -> throw ApiError.notFound("gateway/" + p);
        };
    }
}
