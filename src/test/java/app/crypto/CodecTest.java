/*
 * Checks Codec's numbered modes against the JDK and against known outputs. Mode 1 matches MIME
 * base64, 2 quoted-printable, 3 URL escaping, 4 ISO-2022-JP, 5 yEnc, 6 and 7 MD5 and SHA-1, 8 hex,
 * 9 HTML entities, 10 HMAC and 0 uuencode. The enc and dec helpers hide the reversed method
 * naming, so each test reads as encode and then decode. MIME encoded-word headers and the split
 * and wildcard file streams are also covered.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CodecTest {
    private static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

    // Codec's decode() runs the encoder (encodedData -> decodedData) and encode() the decoder.
    static byte[] enc(int mode, byte[] data) {
        // Each helper builds a new Codec, so no mode or data carries over between calls.
        Codec c = new Codec(null, new Object());
        c.setMode(mode);
        c.setEncodedBytes(data);
        c.decode();
        return c.getDecodedData();
    }

    static byte[] dec(int mode, byte[] data) {
        Codec c = new Codec(null, new Object());
        c.setMode(mode);
        c.setDecodedBytes(data);
        c.encode();
        return c.getEncodedData();
    }

    static String enc(int mode, String text) {
        // Text goes in as UTF-8 and comes out as Latin-1, so each output byte maps to one char.
        // For example, é becomes two bytes, seen below as =C3=A9 and %c3%a9.
        return new String(enc(mode, text.getBytes(StandardCharsets.UTF_8)), LATIN1);
    }

    @Test
    void textFormatsEncodeAndRoundTrip() {
        byte[] data = new byte[3000];
        new Random(5).nextBytes(data);
        String mime = Base64.getMimeEncoder().encodeToString(data);
        // trim removes surrounding whitespace, so only the encoded body is compared with the JDK's
        // MIME output.
        assertEquals(mime, new String(enc(1, data), LATIN1).trim());
        assertEquals("caf=C3=A9 =3D x", enc(2, "café = x"));
        assertEquals("a%20b%26c%2f%c3%a9", enc(3, "a b&c/é"));
        assertEquals("00ff41", new String(enc(8, new byte[] { 0, -1, 'A' }), LATIN1).toLowerCase());
        assertEquals("&lt;a href=&quot;x&quot;&gt;&amp;&lt;/a&gt;", enc(9, "<a href=\"x\">&</a>"));
        // These modes must restore arbitrary bytes exactly. Mode 9 is checked on text just below
        // instead.
        for (int mode : new int[] { 1, 2, 3, 5, 8 })
            assertArrayEquals(data, dec(mode, enc(mode, data)), "mode " + mode);
        assertEquals("<a & b>", new String(dec(9, "&lt;a &amp; b&gt;".getBytes(LATIN1)), LATIN1));
    }

    @Test
    void jisRoundTrip() throws Exception {
        String text = "日本語のテキスト abc";
        // The text is turned into bytes with the default charset, so the test is skipped where
        // that charset cannot hold Japanese.
        assumeTrue(Charset.defaultCharset().newEncoder().canEncode(text));
        byte[] jis = enc(4, text.getBytes());
        assertArrayEquals(text.getBytes("ISO-2022-JP"), jis);
        assertEquals(text, new String(dec(4, jis)));
    }

    @Test
    void hashesAndHmac() throws Exception {
        byte[] data = "The quick brown fox jumps over the lazy dog".getBytes(StandardCharsets.US_ASCII);
        assertArrayEquals(MessageDigest.getInstance("MD5").digest(data), enc(6, data));
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), enc(7, data));
        for (String alg : new String[] { "SHA1", "MD5" }) {
            Codec c = new Codec(null, new Object());
            c.setMode(10);
            c.config("HMACKey=0x6b6579"); // "key"
            c.config("HMACAlgorithm=" + alg);
            c.setEncodedBytes(data);
            c.decode();
            Mac mac = Mac.getInstance("Hmac" + alg);
            mac.init(new SecretKeySpec("key".getBytes(StandardCharsets.US_ASCII), "Hmac" + alg));
            assertArrayEquals(mac.doFinal(data), c.getDecodedData(), alg);
        }
    }

    @Test
    void yencDecodesCrlfEndedInput() {
        byte[] data = new byte[1000];
        new Random(9).nextBytes(data);
        String text = new String(enc(5, data), LATIN1);
        assertTrue(text.startsWith("=ybegin line=128 size=1000"));
        assertArrayEquals(data, dec(5, (text + "\r\n").getBytes(LATIN1)));
        // Changing the last character of the encoded text must make decoding throw rather than
        // return wrong bytes.
        String damaged = text.substring(0, text.length() - 1) + (text.endsWith("0") ? "1" : "0");
        assertThrows(ProcessingException.class, () -> dec(5, (damaged + "\r\n").getBytes(LATIN1)));
    }

    @Test
    void uuencodeToMemoryAndFile(@TempDir Path dir) throws Exception {
        Codec c = new Codec(null, new Object());
        c.setMode(0);
        c.setFileName("cat.txt");
        c.setEncodedBytes("Cat".getBytes(StandardCharsets.US_ASCII));
        c.decode();
        String uu = new String(c.getDecodedData(), LATIN1);
        // The three bytes of Cat fit one uuencoded data line. It is followed by the backquote line
        // that ends the data and then the end line.
        assertEquals("begin 755 cat.txt\r\n#0V%T\r\n`\r\nend\r\n", uu);

        Codec d = new Codec(null, new Object());
        d.setMode(0);
        // A name ending in the separator is used as a directory, and the file is created there
        // under the name from the begin line, cat.txt.
        d.setFileName(dir + File.separator);
        d.setDecodedBytes(uu.getBytes(LATIN1));
        d.encode();
        assertEquals("Cat", Files.readString(dir.resolve("cat.txt")));
    }

    @Test
    void mimeHeaderEncodeDecode() {
        MimeWordCodec mime = new MimeWordCodec(false);
        mime.setMode(0);
        String value = "Grüße aus Köln, " + "a long subject line that has to be folded".repeat(2);
        String header = mime.encodeHeader("Subject: ", value, 76);
        assertTrue(header.startsWith("Subject: =?UTF-8?B?"), header);
        // Every folded line, the header name included, must fit the 76-character limit passed to
        // encodeHeader.
        for (String line : header.split("\r\n"))
            assertTrue(line.length() <= 76, line);
        assertEquals("Subject: " + value, mime.decodeHeader(header));
        assertEquals("Café x", mime.decodeHeader("=?UTF-8?B?Q2Fmw6k=?= x"));
        assertEquals("Café x", mime.decodeHeader("=?UTF-8?Q?Caf=C3=A9_x?="));
        // Whitespace between two adjacent encoded words is dropped on decoding, so a and b join.
        assertEquals("ab", mime.decodeHeader("=?UTF-8?Q?a?= =?UTF-8?Q?b?="));
    }

    @Test
    void splitAndWildcardFileStreams(@TempDir Path dir) throws Exception {
        byte[] data = new byte[25];
        new Random(1).nextBytes(data);
        String pattern = dir.resolve("part???.bin").toString();
        // The ??? pattern with a part size of 10 spreads the 25 bytes, written as 7 and then 18,
        // over part000, part001 and part002 with 10, 10 and 5 bytes.
        try (SplitFileOutputStream out = new SplitFileOutputStream(pattern, 10, false)) {
            out.write(data, 0, 7);
            out.write(data, 7, 18);
        }
        assertEquals(10, Files.size(dir.resolve("part000.bin")));
        assertEquals(10, Files.size(dir.resolve("part001.bin")));
        assertEquals(5, Files.size(dir.resolve("part002.bin")));
        // Reading the same pattern must join the parts back in order.
        try (InputStream in = new WildcardFileInputStream(pattern)) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }
}
