/*
 * Static helpers over the crypto provider. Setter wrappers pass their argument to a method of
 * another name on the algorithm, for example setRounds to setMode and setBlockSize to setPadding.
 * The factories go through CryptoProvider.getProvider(), and the random helpers fill arrays from
 * the generator named "RNG".
 */
package app.crypto;

public class CipherUtil {

    /**
     * Group 1 captures the algorithm name, group 2 an optional key size and group 3 an optional
     * cbc or ecb mode; "aes256-cbc" yields aes, 256 and cbc.
     */
    private static RegexHelper CIPHER_PATTERN = new RegexHelper("((?:3|triple)?des|aes|rc2)((?<=aes)128|192|256)?(?:(?<=(?:3|triple)des)-ede)?(?:-(cbc|ecb))?", 4);

    public static void setRounds (final SymmetricAlgorithm cipher, final int rounds) {

        cipher.setMode(rounds);
    }

    public static void setBlockSize (final SymmetricAlgorithm cipher, final int blockSize) {

        cipher.setPadding(blockSize);
    }

    public static void setKey (final SymmetricAlgorithm cipher, final byte[] key) throws CryptoException {

        cipher.setKey(key);
    }

    public static void setFlags (final SymmetricAlgorithm cipher, final int keysize) throws CryptoException {

        cipher.setKeySize(keysize);
    }

    public static int getBlockSize (final HashAlgorithm algo) {

        return algo.getDigestSize();
    }

    public static byte[] getOutputBytes (final HashAlgorithm algo) {

        return algo.getDigest();
    }

    public static SymmetricAlgorithm createCipher (String name) throws CryptoException {

        RegexScanner s = CIPHER_PATTERN.matcher(name);

        if (s.isFound()) {
            // Only group 1 reaches the provider, so "aes256-cbc" creates the algorithm for "aes".
            return CryptoProvider.getProvider().createSymmetricAlgorithm(s.group(1));
        } else {
            throw new CryptoException("Symmetric algorithm \"" + name + "\" is not supported.");
        }
    }

    public static RandomGenerator getRandom (String name) {
        RandomGenerator rnd = null;

        // A CryptoException from the provider is swallowed and null is returned.
        try {
            rnd = CryptoProvider.getProvider().createRandomGenerator(name);
        } catch (CryptoException e) {}
        return rnd;
    }

    public static HashAlgorithm getCipher (String name) throws CryptoException {

        return CryptoProvider.getProvider().createHashAlgorithm(name);
    }

    public static byte[] randomBytes (int amount) {

        byte[] buffer = new byte[amount];

        fillRandom(buffer, 0, amount);
        return buffer;
    }

    public static void fillRandom (final byte buffer[], final int offset, final int length) {

        fillWithRandom(CipherUtil.getRandom("RNG"), buffer, offset, length);
    }

    public static void fillWithRandom (final RandomGenerator rnd, byte buffer[], int offset, int length) {

        // The count is cut to the room after offset: with a 10-byte buffer, offset 4 and length 8,
        // only 6 bytes are copied.
        byte[] ran = new byte[Math.min(length, buffer.length - offset)];

        // retrieve random bytes
        rnd.fillRandom(ran);
        System.arraycopy(ran, 0, buffer, offset, ran.length);
    }
}
