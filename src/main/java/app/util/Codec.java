package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The text codes of the version key ([Version] Key). */
public class Codec {

    /** An upper-case hex MD5 digest of the text. */
    public static String encode(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : hash) out.append(String.format("%02X", b & 0xff));
            return out.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A padded version ("04.00.02") as its digits alone ("040002"). */
    public static String convert(String version) {
        return version.replaceAll("[^0-9]", "");
    }
}
