// Replacement for the broker's servers (written from the app's calls): the session tokens the
// API replacement issues. A token it did not issue, or one ended by logout/log-off, is not valid.
package stubs.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Tokens {
    private static final Map<String, String> LIVE = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Tokens() {
    }

    /** Issues a new token for the account (customer id, or "visitor:<device>"). */
    public static String issue(String account) {
        byte[] bytes = new byte[16];
        RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        String token = sb.toString();
        LIVE.put(token, account);
        return token;
    }

    public static boolean isValid(String token) {
        return token != null && !token.isEmpty() && LIVE.containsKey(token);
    }

    public static void revoke(String token) {
        if (token != null) LIVE.remove(token);
    }

    /** Ends every token of the account (log-off). */
    public static void revokeAccount(String account) {
        LIVE.values().removeIf(account::equals);
    }

    /** The account the token was issued to, or null. */
    public static String accountOf(String token) {
        return token == null ? null : LIVE.get(token);
    }
}
