/*
 * Hashes a file's bytes by streaming them through a MessageDigest in 80 KB chunks and turns the
 * digest into lowercase hex. Each public method only picks the algorithm name, and every one
 * returns null when the file cannot be read or the algorithm is unavailable.
 */
package com.pelvevik.device.sdk.tools;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class HashUtils {
    private static final String[] HEX_DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};

    /**
     * Masking with 15 drops the sign extension of negative bytes, so -86 gives (-6 & 15) = 10 and
     * (-86 & 15) = 10, which is "aa".
     */
    private static String toHex(byte b) {
        return HEX_DIGITS[(b >> 4) & 15] + HEX_DIGITS[b & 15];
    }

    public static String md5(String path) {
        return digestFile("MD5", path);
    }

    private static String digestFile(String algorithm, String path) {
        try (InputStream is = new FileInputStream(path)) {
            byte[] buffer = new byte[81920];
            MessageDigest md = MessageDigest.getInstance(algorithm);
            int read;
            do {
                read = is.read(buffer);
                if (read > 0) {
                    md.update(buffer, 0, read);
                }
            } while (read != -1);
            return toHexString(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHexString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (byte tmp : b) {
            sb.append(toHex(tmp));
        }
        return sb.toString();
    }

    public static String sha256(String path) {
        return digestFile("SHA-256", path);
    }

    public static String sha512(String path) {
        return digestFile("SHA-512", path);
    }

    public static String sha1(String path) {
        // "SHA" is the JCA alias for SHA-1.
        return digestFile("SHA", path);
    }
}
