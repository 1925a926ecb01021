/*
 * Implements the AES block cipher with precomputed lookup tables. The static initializer derives
 * GF(2^8) power and logarithm tables from generator 3. From these it builds the round constants,
 * the S-box and its inverse, and combined per-byte round tables for both directions; this static
 * state is filled once at class load and then only read. expandKey turns a key into a forward
 * schedule and a reversed decryption schedule and returns the round count. Callers pass that
 * count, with the matching schedule, to encryptBlock or decryptBlock, which overwrite one 16-byte
 * block.
 */
package app.crypto;

/**
 * AES encryption and decryption algorithm.
 */
public class AESEngine extends AesAlgorithm {

    /** SBox which will be used for encryption */
    private static int[] sBox = new int[256];
    /** Cached values for encryption (so it doesn't need to be recalculated) */
    private static int[] encTable0 = new int[256];
    /**
     * encTable1 to encTable3 are encTable0 rotated right by 8, 16 and 24 bits, so a byte's
     * contribution at any row of a column is one lookup with no rotation at run time; invTable1 to
     * invTable3 follow the same pattern.
     */
    private static int[] encTable1 = new int[256];
    private static int[] encTable2 = new int[256];
    private static int[] encTable3 = new int[256];
    /** SBox for decryption */
    private static int[] invSBox = new int[256];
    /** Cached values for decryption (so it doesn't need to be recalculated) */
    private static int[] invTable0 = new int[256];
    private static int[] invTable1 = new int[256];
    private static int[] invTable2 = new int[256];
    private static int[] invTable3 = new int[256];
    /** Round constants */
    private static int[] rcon = new int[10];
    /** Parts of the inverse mix columns */
    private static int[] invFinal0 = new int[256];
    /**
     * invFinalN[b] equals invTableN[sBox[b]], and because invTable already applies invSBox the
     * substitution cancels, leaving only the inverse mix-columns coefficients times b; expandKey
     * uses these to transform round keys.
     */
    private static int[] invFinal1 = new int[256];
    private static int[] invFinal2 = new int[256];
    private static int[] invFinal3 = new int[256];

    static {

        // tables to the power of 3 and logarithm
        int[] pow = new int[256];
        // log[1] ends as 255, not 0, because the powers of 3 return to 1 at i = 255; log[0] is
        // never set, and no shown path reads it.
        int[] log = new int[256];
        int x, y;

        // generate pow and log via the 3 element
        for (int i = 0, p = 1; i < 256; i++) {

            // p ^= xtime(p) computes p*2 + p = p*3 in GF(2^8), so p steps through the powers of 3,
            // each nonzero byte once, before returning to 1.
            pow[i] = p;
            log[p] = i;
            p ^= xtime(p);
        }

        // build rcon table
        for (int i = 0, t = 1; i < 10; i++) {

            // Each constant is 2^i in GF(2^8) in the top byte: 0x01 up to 0x80, then xtime reduces
            // to 0x1b and 0x36 for the last two.
            rcon[i] = t << 24;
            t = xtime(t);
        }

        // build the sBox from multiplicative inverses and the affine transform
        sBox[0x00] = 0x63;
        // Zero has no multiplicative inverse, so its entries are set directly; the affine step
        // applied to 0 gives 0x63.
        invSBox[0x63] = 0x00;

        for (int i = 1; i < 256; i++) {

            // The inverse of i is 3^(255 - log i), since 3^255 = 1; for i = 1, log[1] is 255 and
            // pow[0] gives 1.
            x = pow[255 - log[i]];

            // Affine step: x is xored with its four 8-bit left rotations and 0x63; for i = 1, x
            // becomes 3, 7, 15, then 15 ^ 16 ^ 0x63 = 0x7c, so sBox[1] = 0x7c and invSBox[0x7c] =
            // 1.
            y = x;
            y = ((y << 1) | (y >>> 7)) & 0x0ff;
            x ^= y; // add with rotation

            y = ((y << 1) | (y >>> 7)) & 0x0ff;
            x ^= y; // add with rotation

            y = ((y << 1) | (y >>> 7)) & 0x0ff;
            x ^= y; // add with rotation

            y = ((y << 1) | (y >>> 7)) & 0x0ff;
            x ^= y ^ 0x63; // add with rotation then xor (0x63)

            sBox[i] = x;
            invSBox[x] = i;
        }

        // populate the tables
        for (int i = 0; i < 256; i++) {

            x = sBox[i];
            y = xtime(x);

            // Packs the mix-columns column for S(i) from the top byte down as 2*S, S, S, 3*S,
            // where y = 2*S and x ^ y = 3*S; x and y stay below 256, so the shifted bytes never
            // overlap.
            encTable0[i] = (x ^ y ^ (x << 8) ^ (x << 16) ^ (y << 24));

            encTable1[i] = rotateRight8(encTable0[i]);
            encTable2[i] = rotateRight8(encTable1[i]);
            encTable3[i] = rotateRight8(encTable2[i]);

            x = invSBox[i];
            // Packs invSBox[i] times 0x0e, 0x09, 0x0d and 0x0b from the top byte down.
            invTable0[i] = (gfMultiply(0x0b,x,pow,log) ^ (gfMultiply(0x0d,x,pow,log)<<8) ^ (gfMultiply(0x09,x,pow,log)<<16) ^ (gfMultiply(0x0e,x,pow,log)<<24));

            invTable1[i] = rotateRight8(invTable0[i]);
            invTable2[i] = rotateRight8(invTable1[i]);
            invTable3[i] = rotateRight8(invTable2[i]);
        }

        // do sbox adjustments for inverse mix columns
        for (int i = 0; i < 256; i++) {

            invFinal0[i] = invTable0[sBox[i]];
            invFinal1[i] = invTable1[sBox[i]];
            invFinal2[i] = invTable2[sBox[i]];
            invFinal3[i] = invTable3[sBox[i]];
        }
    }

    /**
     * Rotates 32 bits right by 8: 0xAABBCCDD becomes 0xDDAABBCC.
     */
    private static int rotateRight8 (int x) {

        return (x << 24) | (x >>> 8);
    }

    /**
     * Doubles b in GF(2^8): shifts left, keeps 8 bits and xors 0x1b if the top bit was set, so
     * xtime(0x57) = 0xae and xtime(0x80) = 0x1b.
     */
    private static int xtime (int b) {

        return ((b << 1) & 0xff) ^ (((b & 0x80) != 0) ? 0x1b : 0x00);
    }

    /**
     * Adds logarithms modulo 255 so the index stays inside pow; a zero operand gives 0, since zero
     * has no logarithm.
     */
    private static int gfMultiply (int a, int b, int[] pow, int[] log) {

        return ((a != 0) && (b != 0)) ? pow[(log[a] + log[b]) % 255] : 0;
    }

    /**
     * Reads four bytes big-endian; the masks strip Java's sign extension, so a byte 0xff in the
     * last position adds 0x000000ff rather than all ones.
     */
    private static int readWord (byte[] buffer, int i) {

        return (((buffer[i] << 24) & 0xff000000) | ((buffer[i+1] << 16) & 0x00ff0000) | ((buffer[i+2] << 8) & 0x0000ff00) | (buffer[i+3] & 0x000000ff));
    }

    /**
     * encKey must hold at least 44, 54 or 64 words for 128-, 192- or 256-bit keys, because the
     * longer keys' loops generate whole groups past the 52 or 60 words their rounds use; decKey
     * needs 4 * (rounds + 1) words.
     */
    static int expandKey (byte[] key, int[] encKey, int[] decKey) {
        int j = 0;
        int i = 0;

        int k = 0;
        int keyBits = key.length * 8;
        int rounds = 10;

        // Lengths other than 16, 24 or 32 bytes match no case here or below: rounds stays 10,
        // nothing is expanded, and the backward walk filling decKey indexes encKey below zero and
        // throws ArrayIndexOutOfBoundsException.
        switch (keyBits) {
            case 128:
                rounds = 10;
                break;
            case 192:
                rounds = 12;
                break;
            case 256:
                rounds = 14;
                break;
        }

        for (int word = 0; word < (keyBits >>> 5); word++) {
            encKey[word] = readWord(key, word*4);
        }

        switch (keyBits) {
            case 128:
                for (int round = 0; round < 10; round++) {
                    // The first word of each group xors the word four back with rcon and the
                    // previous word, rotated left one byte and substituted, so b0 b1 b2 b3 becomes
                    // S(b1) S(b2) S(b3) S(b0); each later word xors the word four back with the
                    // word just made.
                    encKey[i+4] = encKey[i+0] ^ rcon[round] ^ (sBox[(encKey[i+3]>>>16) & 0xff] << 24) ^ (sBox[(encKey[i+3]>>>8) & 0xff] << 16) ^ (sBox[encKey[i+3] & 0xff] << 8) ^ sBox[(encKey[i+3]>>>24) & 0xff];

                    encKey[i+5] = encKey[i+1] ^ encKey[i+4];
                    encKey[i+6] = encKey[i+2] ^ encKey[i+5];
                    encKey[i+7] = encKey[i+3] ^ encKey[i+6];
                    i += 4;
                }
                break;
            case 192:
                for (int round = 0; round < 8; round++) {

                    // Same rule with a stride of six words; eight passes write words 6 to 53.
                    encKey[i+6] = encKey[i+0] ^ rcon[round] ^ (sBox[(encKey[i+5]>>>16) & 0xff] << 24) ^ (sBox[(encKey[i+5]>>>8) & 0xff] << 16) ^ (sBox[encKey[i+5] & 0xff] << 8) ^ sBox[(encKey[i+5]>>>24) & 0xff];
                    encKey[i+7] = encKey[i+1] ^ encKey[i+6];
                    encKey[i+8] = encKey[i+2] ^ encKey[i+7];
                    encKey[i+9] = encKey[i+3] ^ encKey[i+8];
                    encKey[i+10] = encKey[i+4] ^ encKey[i+9];
                    encKey[i+11] = encKey[i+5] ^ encKey[i+10];
                    i += 6;
                }
                break;
            case 256:
                for (int round = 0; round < 7; round++) {
                    encKey[i+8] = encKey[i+0] ^ rcon[round] ^ (sBox[(encKey[i+7]>>>16) & 0xff] << 24) ^ (sBox[(encKey[i+7]>>>8) & 0xff] << 16) ^ (sBox[encKey[i+7] & 0xff] << 8) ^ sBox[(encKey[i+7]>>>24) & 0xff];
                    encKey[i+9] = encKey[i+1] ^ encKey[i+8];
                    encKey[i+10] = encKey[i+2] ^ encKey[i+9];
                    encKey[i+11] = encKey[i+3] ^ encKey[i+10];
                    // With eight-word groups, the fifth word substitutes the previous word without
                    // rotation or rcon.
                    encKey[i+12] = encKey[i+4] ^ (sBox[(encKey[i+11]>>>24) & 0xff] << 24) ^ (sBox[(encKey[i+11]>>>16) & 0xff] << 16) ^ (sBox[(encKey[i+11]>>>8) & 0xff] << 8) ^ sBox[encKey[i+11] & 0xff];
                    encKey[i+13] = encKey[i+5] ^ encKey[i+12];
                    encKey[i+14] = encKey[i+6] ^ encKey[i+13];
                    encKey[i+15] = encKey[i+7] ^ encKey[i+14];
                    i += 8;
                }
                break;
        }

        // i now points at the last round key; the decryption schedule
        // is built from there backwards with inverse mix columns applied
        decKey[k++] = encKey[i++];
        decKey[k++] = encKey[i++];
        decKey[k++] = encKey[i++];
        decKey[k++] = encKey[i++];
        for (int round = 1; round < rounds; round++) {

            // Steps back 8 words, 4 to undo the increments and 4 to reach the preceding key, which
            // is passed through inverse mix columns for decryptBlock.
            i -= 8;
            decKey[k++] = invFinal0[(encKey[i]>>>24) & 0xff] ^ invFinal1[(encKey[i]>>>16) & 0xff] ^ invFinal2[(encKey[i]>>>8) & 0xff] ^ invFinal3[encKey[i] & 0xff];
            i++;
            decKey[k++] = invFinal0[(encKey[i]>>>24) & 0xff] ^ invFinal1[(encKey[i]>>>16) & 0xff] ^ invFinal2[(encKey[i]>>>8) & 0xff] ^ invFinal3[encKey[i] & 0xff];
            i++;
            decKey[k++] = invFinal0[(encKey[i]>>>24) & 0xff] ^ invFinal1[(encKey[i]>>>16) & 0xff] ^ invFinal2[(encKey[i]>>>8) & 0xff] ^ invFinal3[encKey[i] & 0xff];
            i++;
            decKey[k++] = invFinal0[(encKey[i]>>>24) & 0xff] ^ invFinal1[(encKey[i]>>>16) & 0xff] ^ invFinal2[(encKey[i]>>>8) & 0xff] ^ invFinal3[encKey[i] & 0xff];
            i++;
        }

        // i returns to 0; for a 128-bit key decKey now holds encKey 40-43, transformed 36-39 down
        // to 4-7, then 0-3.
        i -= 8;
        decKey[k++] = encKey[i++];
        decKey[k++] = encKey[i++];
        decKey[k++] = encKey[i++];
        decKey[k++] = encKey[i++];
        return rounds;
    }

    /**
     * Reads roundKeys front to back, 4 * (rounds + 1) words, and overwrites bytes 0 to 15 of
     * block; pass encKey and the count from expandKey.
     */
    static void encryptBlock (byte[] block, int[] roundKeys, int rounds) {
        int[] state = new int[4];
        int[] next = new int[4];

        int k = 0;
        int outPos = 0;
        int j = 0;
        for (int p = 0; p < 4; p++) {
            // Loads four big-endian column words and xors in the first round key.
            state[p] = roundKeys[k++] ^ (block[j++]<<24 & 0xff000000 | block[j++]<<16 & 0x00ff0000 | block[j++]<<8 & 0x0000ff00 | block[j++] & 0x000000ff);
        }
        for (int round = 1; round < rounds; round++) {

            // One lookup per byte does substitution, row shifting and column mixing: column c
            // takes row r from state[(c + r) mod 4].
            next[0] = roundKeys[k++] ^ encTable0[(state[0]>>>24) & 0xff] ^ encTable1[(state[1]>>>16) & 0xff] ^ encTable2[(state[2]>>>8) & 0xff] ^ encTable3[state[3] & 0xff];

            next[1] = roundKeys[k++] ^ encTable0[(state[1]>>>24) & 0xff] ^ encTable1[(state[2]>>>16) & 0xff] ^ encTable2[(state[3]>>>8) & 0xff] ^ encTable3[state[0] & 0xff];

            next[2] = roundKeys[k++] ^ encTable0[(state[2]>>>24) & 0xff] ^ encTable1[(state[3]>>>16) & 0xff] ^ encTable2[(state[0]>>>8) & 0xff] ^ encTable3[state[1] & 0xff];

            next[3] = roundKeys[k++] ^ encTable0[(state[3]>>>24) & 0xff] ^ encTable1[(state[0]>>>16) & 0xff] ^ encTable2[(state[1]>>>8) & 0xff] ^ encTable3[state[2] & 0xff];
            // Swapping arrays instead of copying makes state the new columns and reuses the old
            // array.
            int swap[] = next;

            next = state;
            state = swap;
        }

        // The last round omits column mixing, so it uses the plain S-box at the same shifted
        // positions.
        next[0] = roundKeys[k++] ^ (sBox[(state[0]>>>24) & 0xff]<<24) ^ (sBox[(state[1]>>>16) & 0xff]<<16) ^ (sBox[(state[2]>>>8) & 0xff]<<8) ^ sBox[state[3] & 0xff];

        next[1] = roundKeys[k++] ^ (sBox[(state[1]>>>24) & 0xff]<<24) ^ (sBox[(state[2]>>>16) & 0xff]<<16) ^ (sBox[(state[3]>>>8) & 0xff]<<8) ^ sBox[state[0] & 0xff];

        next[2] = roundKeys[k++] ^ (sBox[(state[2]>>>24) & 0xff]<<24) ^ (sBox[(state[3]>>>16) & 0xff]<<16) ^ (sBox[(state[0]>>>8) & 0xff]<<8) ^ sBox[state[1] & 0xff];

        next[3] = roundKeys[k++] ^ (sBox[(state[3]>>>24) & 0xff]<<24) ^ (sBox[(state[0]>>>16) & 0xff]<<16) ^ (sBox[(state[1]>>>8) & 0xff]<<8) ^ sBox[state[2] & 0xff];

        for (int word = 0; word < 4; word++) {

            block[outPos++] = (byte)(next[word]>>>24);
            block[outPos++] = (byte)(next[word]>>>16);
            block[outPos++] = (byte)(next[word]>>>8);
            block[outPos++] = (byte)(next[word]);
        }
    }

    /**
     * Needs the decKey schedule: its middle keys already carry inverse mix columns, so each round
     * adds the key after the combined lookup.
     */
    static void decryptBlock (byte[] block, int[] roundKeys, int rounds) {
        int[] state = new int[4];
        int[] next = new int[4];

        int k = 0;
        int outPos = 0;
        int j = 0;
        for (int p = 0; p < 4; p++) {
            state[p] = roundKeys[k++] ^ (block[j++]<<24 & 0xff000000 | block[j++]<<16 & 0x00ff0000 | block[j++]<<8 & 0x0000ff00 | block[j++] & 0x000000ff);
        }
        for (int round = 1; round < rounds; round++) {

            // Column c takes row r from state[(c - r) mod 4], undoing the encryption shift.
            next[0] = roundKeys[k++] ^ invTable0[(state[0]>>>24) & 0xff] ^ invTable1[(state[3]>>>16) & 0xff] ^ invTable2[(state[2]>>>8) & 0xff] ^ invTable3[state[1] & 0xff];

            next[1] = roundKeys[k++] ^ invTable0[(state[1]>>>24) & 0xff] ^ invTable1[(state[0]>>>16) & 0xff] ^ invTable2[(state[3]>>>8) & 0xff] ^ invTable3[state[2] & 0xff];

            next[2] = roundKeys[k++] ^ invTable0[(state[2]>>>24) & 0xff] ^ invTable1[(state[1]>>>16) & 0xff] ^ invTable2[(state[0]>>>8) & 0xff] ^ invTable3[state[3] & 0xff];

            next[3] = roundKeys[k++] ^ invTable0[(state[3]>>>24) & 0xff] ^ invTable1[(state[2]>>>16) & 0xff] ^ invTable2[(state[1]>>>8) & 0xff] ^ invTable3[state[0] & 0xff];
            int swap[] = next;

            next = state;
            state = swap;
        }

        // The final round uses only the inverse S-box and the unchanged first encryption key.
        next[0] = roundKeys[k++] ^ (invSBox[(state[0]>>>24) & 0xff]<<24) ^ (invSBox[(state[3]>>>16) & 0xff]<<16) ^ (invSBox[(state[2]>>>8) & 0xff]<<8) ^ invSBox[state[1] & 0xff];

        next[1] = roundKeys[k++] ^ (invSBox[(state[1]>>>24) & 0xff]<<24) ^ (invSBox[(state[0]>>>16) & 0xff]<<16) ^ (invSBox[(state[3]>>>8) & 0xff]<<8) ^ invSBox[state[2] & 0xff];

        next[2] = roundKeys[k++] ^ (invSBox[(state[2]>>>24) & 0xff]<<24) ^ (invSBox[(state[1]>>>16) & 0xff]<<16) ^ (invSBox[(state[0]>>>8) & 0xff]<<8) ^ invSBox[state[3] & 0xff];

        next[3] = roundKeys[k++] ^ (invSBox[(state[3]>>>24) & 0xff]<<24) ^ (invSBox[(state[2]>>>16) & 0xff]<<16) ^ (invSBox[(state[1]>>>8) & 0xff]<<8) ^ invSBox[state[0] & 0xff];

        for (int word = 0; word < 4; word++) {

            block[outPos++] = (byte)(next[word]>>>24);
            block[outPos++] = (byte)(next[word]>>>16);
            block[outPos++] = (byte)(next[word]>>>8);
            block[outPos++] = (byte)(next[word]);
        }
    }
}
