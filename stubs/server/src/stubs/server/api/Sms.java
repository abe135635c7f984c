// Replacement for the broker's servers (written from the app's calls): SMS verification codes.
// SMS delivery is an outside service, so a code is made here and written to the server's log
// (stdout) instead of being sent; tests read it through lastCodeFor(mobile).
package stubs.server.api;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Sms {
    static final long VALID_MILLIS = 5 * 60 * 1000L;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, Sent> SENT = new ConcurrentHashMap<>();
    private static final Map<String, String> LAST_BY_MOBILE = new ConcurrentHashMap<>();

    private record Sent(String code, long at) {
    }

    private Sms() {
    }

    /** The last code made for this mobile number (any purpose), or null. */
    public static String lastCodeFor(String mobile) {
        return LAST_BY_MOBILE.get(mobile);
    }

    /** Moves the codes of this mobile past their validity (tests of the expiry answer). */
    public static void expireAllFor(String mobile) {
        SENT.replaceAll((k, v) -> k.endsWith("|" + mobile) ? new Sent(v.code, 0L) : v);
    }

    static String send(String purpose, String areaCode, String mobile) {
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        SENT.put(purpose + "|" + mobile, new Sent(code, System.currentTimeMillis()));
        LAST_BY_MOBILE.put(mobile, code);
        System.out.println("[sms] to +" + areaCode.replace("+", "") + " " + mobile + " (" + purpose + "): code " + code);
        return code;
    }

    /** Checks a code; a good one is used up unless keep is set. */
    static void check(String purpose, String mobile, String code, boolean keep) {
        if (code == null || code.isEmpty()) throw new ApiError(101002, "验证码不能为空", "Verification code is required");
        Sent s = SENT.get(purpose + "|" + mobile);
        if (s == null || !s.code.equals(code)) throw new ApiError(101412, "验证码错误", "Wrong verification code");
        if (System.currentTimeMillis() - s.at > VALID_MILLIS) {
            SENT.remove(purpose + "|" + mobile);
            throw new ApiError(101413, "验证码已过期，请重新获取", "The verification code has expired, please get a new one");
        }
        if (!keep) SENT.remove(purpose + "|" + mobile);
    }
}
