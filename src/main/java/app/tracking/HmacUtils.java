/*
 * Computes an HMAC-MD5 digest and returns it as lowercase hex. The key is encoded as UTF-8 and the
 * data as US-ASCII, so a non-ASCII character is signed as '?'.
 */
package app.tracking;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.util.SdkLogger;

public abstract class HmacUtils {
    public static String getHmacKey() {
        return "YOUR_HMAC_KEY";
    }

    public static String hmacMd5Hex(String data, String key) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "HmacMD5");
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(secretKey);
            byte[] hmacResult = mac.doFinal(data.getBytes(StandardCharsets.US_ASCII));
            StringBuilder sb = new StringBuilder();
            for (byte b : hmacResult) {
                // Masking with 0xFF maps a negative byte to 0–255, for example -1 to "ff". A
                // single digit is padded, so 0x0A gives "0a" and 16 digest bytes give 32
                // characters.
                String hex = Integer.toHexString(b & 0xFF);
                if (hex.length() == 1) {
                    sb.append('0');
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            SdkLogger.error("SeSecurityUtils", "get h mac failed");
            // Callers get null instead of an exception when the key or algorithm is rejected.
            return null;
        }
    }
}
