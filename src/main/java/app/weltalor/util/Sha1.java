/*
 * Computes SHA-1 digests of byte arrays with one MessageDigest shared by every call, returned raw
 * or as lowercase hex.
 */
package app.weltalor.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {

    private static MessageDigest digestSha1;
    static {
        try {
            digestSha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
    private static String bytesToHex(byte[] bytes) {
        String result = "";
        // Adding 0x100 keeps leading zeros: 0x0A becomes "10a", and dropping the first digit
        // leaves "0a".
        for (byte b : bytes) result += Integer.toString((b & 0xff) + 0x100, 16).substring(1);
        return result;
    }

    public static byte[] encode(byte[] bytes) {
        return digestSha1.digest(bytes);
    }

    public static String encodeAsHex(byte[] bytes) {
        return bytesToHex(digestSha1.digest(bytes));
    }
}
