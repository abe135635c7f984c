/*
 * Offers stateless static helpers for AES-CBC string encryption with a caller-supplied
 * 16-character key and IV, RSA encryption of a random session secret, MD5 and SHA-256 digests, and
 * Base64 and URL encoding. In a typical flow, encryptFixedByRSA makes a random hex secret and its
 * RSA-encrypted form, getKey1/2/3 cut a key and IV out of a Base64-decoded string, and those
 * values feed encryptByAes and decryptByAes. Each call builds its own Cipher or MessageDigest, so
 * no state is shared between calls.
 */
package com.velvono.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {
    private static final String AES_CBC_NO_PADDING = "AES/CBC/NoPadding";
    private static final String AES_CBC_PKCS5_PADDING = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM_AES = "AES/CBC/NoPadding";
    private static final String DEBUG_TAG = "EncryptUtil";
    private static final String UTF8 = "UTF-8";

    /**
     * Masking with 0xFF maps each byte to 0..255 (byte -1 becomes 255, giving "ff"); single-digit
     * results such as 10, which gives "a", get a leading '0' to make "0a". An empty array yields
     * "".
     */
    private static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int i = bytes.length;
        int j = 0;
        while (true) {
            if (j >= i) {
                return builder.toString();
            }
            int k = 0xFF & bytes[j];
            String str = Integer.toHexString(k);
            if (str.length() == 1) {
                builder.append('0');
            }
            builder.append(str);
            j++;
        }
    }

    /**
     * Reverses encryptByAes by Base64-decoding, decrypting with AES/CBC/NoPadding, then cutting
     * the zero bytes used as block fill. Returns null when key is null or not 16 characters, and
     * "" when any listed charset or cipher exception is caught, e.g. an IV that does not encode to
     * 16 bytes.
     */
    public static String decryptByAes(String content, String key, String iv, String charsetName) {
        try {
            if (key != null && key.length() == 16) {
                SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(charsetName), "AES");
                Cipher cipher = Cipher.getInstance(AES_CBC_NO_PADDING);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes(charsetName)));
                byte[] plainBytes = cipher.doFinal(Base64.decode(content.getBytes(charsetName), Base64.DEFAULT));
                int end = plainBytes.length;
                // Stops at index 0, so an all-zero plaintext gives "", and zero bytes that really
                // ended the original text are removed as well.
                while (end > 0 && plainBytes[end - 1] == 0) {
                    end--;
                }
                return new String(plainBytes, 0, end, charsetName);
            }
            return null;
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException e) {
            e.printStackTrace();
            return "";
        }
    }




    /**
     * Null or empty input returns ""; otherwise form-encodes as UTF-8, so a space becomes '+'. If
     * the charset is rejected, the raw value is returned.
     */
    public static String encodeUrlParam(String value) {
        String encodeValue = "";

        try {
            if (!TextUtils.isEmpty(value)) {
                encodeValue = URLEncoder.encode(value, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            encodeValue = value;
        }

        return encodeValue;
    }


    /**
     * 使用key加密
     * @param iv 向量
     */
    public static String encryptByAes(String content, String key, String iv, String charsetName) {
        // Returns null when key is null or not 16 characters and "" after any exception; the
        // Base64 DEFAULT output wraps lines every 76 characters.
        String text = null;
        if ((key != null) && (key.length() == 16)) {
            text = null;
            try {
                byte[] keyBytes = key.getBytes(charsetName);
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                Cipher cipher = Cipher.getInstance(ALGORITHM_AES);
                IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(charsetName));
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                byte[] contentBytes = content.getBytes(charsetName);

                // zero-pad the input up to a multiple of the AES block size
                int i = contentBytes.length;
                // Rounds the length up to a multiple of 16: 20 bytes gives j=1, 16<20, so i=32; 32
                // bytes gives j=2 and stays 32; 0 bytes stays 0.
                int j = i / 16;

                if (j * 16 < i) {
                    i = 16 * (j + 1);
                }

                // The new array starts zero-filled, so bytes past the content are zeros, which
                // decryptByAes later trims.
                byte[] paddedBytes = new byte[i];
                System.arraycopy(contentBytes, 0, paddedBytes, 0, contentBytes.length);
                text = new String(Base64.encodeToString(cipher.doFinal(paddedBytes), Base64.DEFAULT));
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(DEBUG_TAG, "加密异常！");
                text = "";
            }
            return text;
        }

        return text;
    }

    /**
     * Digests the bytes from the platform default charset and returns 32 lowercase hex characters;
     * if MD5 is unavailable, the decimal hashCode string is used instead.
     */
    public static String encryptByMd5(String vString) {
        String result;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            messageDigest.update(vString.getBytes());

            result = bytesToHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(vString.hashCode());
        }

        return result.toLowerCase(Locale.CHINA);
    }

    /**
     * publicKeyStr must be Base64 of an X.509-encoded public key. PKCS#1 padding limits the data
     * to the key size in bytes minus 11, e.g. 245 bytes for a 2048-bit key, and all failures
     * propagate to the caller.
     */
    public static byte[] encryptByRSA(byte[] dataArray, String publicKeyStr) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKeyStr, Base64.DEFAULT));
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(dataArray);
    }

    /**
     * Null or empty key throws NullPointerException. Thirty-two random bytes become 64 hex
     * characters, and their MD5 gives the 32-character secret, which is RSA-encrypted and encoded
     * as URL-safe Base64. If RSA fails, the pair still holds the secret but its second value is
     * "".
     */
    public static Pair<String, String> encryptFixedByRSA(String publicKeyStr) {
        if (TextUtils.isEmpty(publicKeyStr)) {
            throw new NullPointerException("公钥未初始化");
        } else {
            byte[] seed = new byte[32];
            new SecureRandom().nextBytes(seed);
            String secret = encryptByMd5(bytesToHexString(seed));
            try {
                byte[] secretKeyByte = encryptByRSA(secret.getBytes(), publicKeyStr);
                String encryptedSecret = Base64.encodeToString(secretKeyByte, Base64.URL_SAFE);
                return new Pair<>(secret, encryptedSecret);

            } catch (Exception e) {
                return new Pair<>(secret, "");
            }
        }

    }

    /**
     * 计算哈希
     */
    public static byte[] encryptSHA256(String message) {
        byte[] cipher_byte = null;
        try {
            // On a missing algorithm or charset the exception is printed and null is returned.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(message.getBytes(UTF8));
            cipher_byte = messageDigest.digest();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return cipher_byte;
    }

    /**
     * Returns null when the digest is null; otherwise the 32 raw digest bytes are decoded as UTF-8
     * text.
     */
    public static String encryptSHA256Str(String message) throws UnsupportedEncodingException {
        byte[] cipher_byte = encryptSHA256(message);
        String resultStr = null;
        if (cipher_byte != null) {
            resultStr = new String(cipher_byte, UTF8);
        }
        return resultStr;
    }


    /**
     * Sizes the buffer from file.length() cast to int, fills it with one read call, and
     * Base64-encodes it with the given flag; any exception, such as a missing file, gives "".
     */
    private static String getFileBase64String(File file, int flag) {
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] fileBytes = new byte[(int) file.length()];
            inputStream.read(fileBytes);
            inputStream.close();
            return Base64.encodeToString(fileBytes, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }


    /**
     * The decoded text needs at least 32 characters; the key is its first 16 and the IV its last
     * 16, so a 40-character text gives key 0..15 and IV 24..39.
     */
    public static Pair<String, String> getKey1(String encodeText) {
        String randomString = base64ToString(encodeText);

        if (randomString.length() < 32) {
            throw new IllegalArgumentException("randomString less than 32 chars.");
        }

        String key = randomString.substring(0, 16);
        String iv = randomString.substring(randomString.length() - 16);

        return new Pair<>(key, iv);
    }


    /**
     * Requires at least 48 decoded characters, though only the first 39 are read: the key is
     * characters 2..17 and the IV 23..38.
     */
    public static Pair<String, String> getKey2(String encodeText) {
        String randomString = base64ToString(encodeText);

        if (randomString.length() < 48) {
            throw new IllegalArgumentException("randomString less than 48 chars.");
        }
        String key = randomString.substring(2, 18);
        String iv = randomString.substring(23, 39);

        return new Pair<>(key, iv);
    }

    /**
     * Requires at least 64 decoded characters but reads only the first 55; the key slice is the
     * same as in getKey2.
     */
    public static Pair<String, String> getKey3(String encodeText) {
        String randomString = base64ToString(encodeText);

        if (randomString.length() < 64) {
            throw new IllegalArgumentException("randomString less than 64 chars.");
        }
        // key[2：17]
        String key = randomString.substring(2, 18);
        // iv[39:55]
        String iv = randomString.substring(39, 55);

        return new Pair<>(key, iv);
    }

    /**
     * Joins a random 0..9999, without zero padding, to the current millisecond time, so the random
     * part 42 and the time 123456 give "42123456"; the length therefore varies.
     */
    public static String getRandomString() {
        SecureRandom random = new SecureRandom();
        return String.valueOf(random.nextInt(10000)) + System.currentTimeMillis();
    }

    /**
     * Uses UTF-8 for the key, IV, content and result.
     */
    public static String decryptByAes(String content, String key, String iv) {
        return decryptByAes(content, key, iv, UTF8);
    }

    /**
     * Uses UTF-8 for the key, IV and content.
     */
    public static String encryptByAes(String content, String key, String iv) {
        return encryptByAes(content, key, iv, UTF8);
    }

    /**
     * The decoded bytes become text in the platform default charset.
     */
    public static String base64ToString(String encodeText) {
        return new String(Base64.decode(encodeText, Base64.DEFAULT));
    }

    /**
     * URL_SAFE swaps '+' and '/' for '-' and '_' but keeps line wrapping and '=' padding.
     */
    public static String getFileBase64StringByUrlSafe(File file) {
        return getFileBase64String(file, Base64.URL_SAFE);
    }

    /**
     * Takes the default-charset bytes; the DEFAULT flag adds line breaks, including a trailing
     * newline.
     */
    public static String stringToBase64(String encodeText){
        return Base64.encodeToString(encodeText.getBytes(), Base64.DEFAULT);
    }

}
