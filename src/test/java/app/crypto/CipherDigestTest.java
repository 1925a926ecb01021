/*
 * Checks the crypto package's digests, HMACs and symmetric ciphers against fixed vectors and
 * against the JDK's MessageDigest, Mac and Cipher. Ciphers are looked up by name through
 * CipherUtil and run through every mode and padding setting. Each result must round-trip and must
 * match JCE output byte for byte under the matching transformation. The hex helpers wrap Codec, so
 * results are compared as strings.
 */
package app.crypto;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

class CipherDigestTest {
    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);
    /**
     * Indexed by the integer given to setMode: 1 is CBC, 2 ECB, 3 OFB and 4 CFB; slot 0 is never
     * read.
     */
    private static final String[] MODES = { null, "CBC", "ECB", "OFB", "CFB" };

    static String hex(byte[] b) {
        return new String(Codec.hexEncode(b, false), StandardCharsets.US_ASCII);
    }

    static byte[] unhex(String s) {
        return Codec.hexDecode(s.getBytes(StandardCharsets.US_ASCII), 0, s.length());
    }

    @Test
    void digestsMatchVectorsAndJdk() throws Exception {
        // Published vectors (RFC 3174, FIPS 180-2, RFC 1320, RFC 1321, RFC 1319) for "abc".
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(new Sha1().digest(ABC)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(new SHA256Digest().digest(ABC)));
        assertEquals("a448017aaf21d8525fc10ae87aa6729d", hex(new Md4Digest().digest(ABC)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(CipherUtil.getCipher("md5").digest(ABC)));
        assertEquals("da853b0d3f88d99b30283a69e6ded6bb", hex(CipherUtil.getCipher("md2").digest(ABC)));
        assertEquals("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d",
                hex(CipherUtil.getCipher("md5sha1").digest(ABC)));

        byte[] data = new byte[100000];
        new Random(7).nextBytes(data);
        // Each pair links the name CipherUtil knows to the JDK's name for the same algorithm.
        String[][] pairs = { { "sha1", "SHA-1" }, { "sha256", "SHA-256" }, { "md5", "MD5" }, { "md2", "MD2" } };
        for (String[] p : pairs) {
            byte[] expected = MessageDigest.getInstance(p[1]).digest(data);
            HashAlgorithm h = CipherUtil.getCipher(p[0]);
            // One HashAlgorithm instance hashes a stream and then a byte array, so the second
            // assertion fails if the first call leaves state behind.
            assertArrayEquals(expected, h.digestStream(new ByteArrayInputStream(data)), p[0]);
            assertArrayEquals(expected, h.digest(data), p[0] + " reused");
        }
    }

    @Test
    void hmacMatchesRfc2202AndJdk() throws Exception {
        byte[] key = new byte[20];
        Arrays.fill(key, (byte) 0x0b);
        byte[] hiThere = "Hi There".getBytes(StandardCharsets.US_ASCII);
        assertEquals("b617318655057264e28bc0b6fb378c8ef146be00", hex(new HmacSha1(key).digest(hiThere)));
        // The MD5 vector uses a 16-byte key, so the 20-byte key is cut down with copyOf.
        assertEquals("9294727a3638bb1c13f48ef8158bfc9d", hex(new Md5Hash(Arrays.copyOf(key, 16)).digest(hiThere)));

        // An 80-byte key is longer than the 64-byte block of SHA-1 and MD5, so HMAC must hash the
        // key first; this path is checked against the JDK.
        byte[] longKey = new byte[80];
        new Random(3).nextBytes(longKey);
        byte[] msg = new byte[1000];
        new Random(4).nextBytes(msg);
        for (String alg : new String[] { "SHA1", "MD5" }) {
            Mac mac = Mac.getInstance("Hmac" + alg);
            mac.init(new SecretKeySpec(longKey, "Hmac" + alg));
            HmacBase ours = alg.equals("SHA1") ? new HmacSha1(longKey) : new Md5Hash(longKey);
            assertArrayEquals(mac.doFinal(msg), ours.digest(msg), alg);
        }
    }

    /**
     * Builds a new encryptor or decryptor from the given key and IV and runs the whole input
     * through one doFinal call.
     */
    private static byte[] run(SymmetricAlgorithm alg, boolean encrypt, byte[] key, byte[] iv, byte[] data) throws Exception {
        Transform t = encrypt ? alg.createEncryptor(key, iv) : alg.createDecryptor(key, iv);
        return t.doFinal(data, 0, data.length);
    }

    private static byte[] jce(String name, int mode, String padding, byte[] key, byte[] iv, byte[] data) throws Exception {
        if (name.equals("DESede") && key.length == 16) { // two-key 3DES is K1 K2 K1
            // Growing the key to 24 bytes and copying bytes 0 to 7 into 16 to 23 gives JCE the K1
            // K2 K1 key it expects.
            key = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, key, 16, 8);
        }
        boolean rc2 = name.equals("RC2");
        // RC2 takes its effective key size in bits from the spec, so a 5-byte key gives 40 bits.
        // The IV goes in the same spec.
        AlgorithmParameterSpec spec = rc2 ? new RC2ParameterSpec(key.length * 8, iv) : new IvParameterSpec(iv);
        // ECB takes no IV, so the other ciphers get a null spec. RC2 still needs a spec to carry
        // its key bits.
        if (mode == 2)
            spec = rc2 ? new RC2ParameterSpec(key.length * 8) : null;
        Cipher c = Cipher.getInstance(name + "/" + MODES[mode] + "/" + padding);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, name), spec);
        return c.doFinal(data);
    }

    @Test
    void ciphersRoundTripAndMatchJce() throws Exception {
        Object[][] cases = { { "aes", "AES", 16 }, { "aes", "AES", 24 }, { "aes", "AES", 32 },
                { "3des", "DESede", 16 }, { "tripledes", "DESede", 24 }, { "des", "DES", 8 },
                { "rc2", "RC2", 16 }, { "rc2", "RC2", 5 } };
        Random rnd = new Random(11);
        for (Object[] c : cases) {
            for (int mode = 1; mode <= 4; mode++) {
                for (int padding = 1; padding <= 3; padding++) {
                    // A new algorithm object for each combination keeps mode, padding, key and IV
                    // from carrying over.
                    SymmetricAlgorithm alg = CipherUtil.createCipher((String) c[0]);
                    alg.setMode(mode);
                    alg.setPadding(padding);
                    byte[] key = new byte[(Integer) c[2]];
                    rnd.nextBytes(key);
                    alg.setKey(key);
                    alg.generateIV();
                    // Only aes has 16-byte blocks among these cases; DES, 3DES and RC2 use 8.
                    int block = c[0].equals("aes") ? 16 : 8;
                    boolean stream = mode >= 3;
                    // No padding needs whole blocks, except in the stream modes.
                    byte[] plain = new byte[padding == 1 && !stream ? 4 * block : 4 * block + 5];
                    rnd.nextBytes(plain);
                    plain[plain.length - 1] = 1; // zero padding cannot restore trailing zeros
                    String what = c[0] + "/" + key.length + " mode " + mode + " padding " + padding;

                    // alg.key and alg.iv are read back after setKey and generateIV, so encryption,
                    // decryption and the JCE check all use the same values.
                    byte[] cipher = run(alg, true, alg.key, alg.iv, plain);
                    assertArrayEquals(plain, run(alg, false, alg.key, alg.iv, cipher), what);

                    // Padding 2 maps to PKCS5Padding. Padding 3 has no JCE name, so it is compared
                    // as NoPadding on input zero-filled by hand. Stream modes always use
                    // NoPadding.
                    String jcePadding = stream || padding == 1 ? "NoPadding" : padding == 2 ? "PKCS5Padding" : "NoPadding";
                    byte[] jceInput = plain;
                    if (padding == 3 && !stream)
                        jceInput = Arrays.copyOf(plain, (plain.length / block + 1) * block);
                    assertArrayEquals(jce((String) c[1], mode, jcePadding, alg.key, alg.iv, jceInput), cipher, what);
                }
            }
        }
    }

    @Test
    void publishedBlockVectors() throws Exception {
        // FIPS 197 C.1 (AES-128), the FIPS 46 worked example (DES), RFC 2268 (RC2, 128-bit key).
        SymmetricAlgorithm aes = CipherUtil.createCipher("aes128-ecb");
        // Mode 2 is ECB, so the zero IV that run passes in has no effect on these single-block
        // vectors.
        aes.setMode(2);
        byte[] key = unhex("000102030405060708090a0b0c0d0e0f");
        byte[] pt = unhex("00112233445566778899aabbccddeeff");
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", hex(run(aes, true, key, new byte[16], pt)));

        SymmetricAlgorithm des = CipherUtil.createCipher("des");
        des.setMode(2);
        assertEquals("85e813540f0ab405", hex(run(des, true, unhex("133457799bbcdff1"), new byte[8], unhex("0123456789abcdef"))));

        SymmetricAlgorithm rc2 = CipherUtil.createCipher("rc2");
        rc2.setMode(2);
        assertEquals("2269552ab0f85ca6", hex(run(rc2, true, unhex("88bca90e90875a7f0f79c384627bafb2"), new byte[8], new byte[8])));
    }

    @Test
    void defaultProviderCanBeSetByItsName() {
        // Setting the provider by the name of the current one must leave the default provider in
        // place.
        CryptoProvider.setProvider(CryptoProvider.getProvider().getName());
        assertTrue(CryptoProvider.getProvider() instanceof DefaultCryptoProvider);
    }
}
