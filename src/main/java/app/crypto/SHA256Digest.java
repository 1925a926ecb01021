package app.crypto;

/**
 * SHA-256 message digest.
 */
public class SHA256Digest extends HashAlgorithm {

    /**
     * Round constants, one per compression round; processBlock indexes them 0 to 63, so the table
     * must keep exactly 64 entries.
     */
    public static final int[] roundConstants = { 1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998 };

    /** Digest state. */
    private int[] hashState = new int[8];
    /** Buffer position. */
    private int bufferPos = 0;
    /** Input buffer. */
    private byte[] buffer = new byte[64];
    /** Length of input. */
    private int lengthHigh = 0, lengthLow = 0;
    /** Set to true when the digest has been computed */
    private boolean finished = false;
    /** Set to true when the input is too long */
    private boolean overflowed = false;

    /**
     * Algorithm constructor.
     */
    public SHA256Digest () {
        // Digest size is counted in bits here; finish() returns 256 / 8 = 32 bytes.
        digestSize = 256;

        try {
            reset();
        } catch (Exception e) {}
    }

    /**
     * Reset the algorithm and prepare it for computation.
     */
    public void reset ()  throws CryptoException {

        lengthLow = 0;
        lengthHigh = 0;
        bufferPos = 0;
        // reset() must restore all eight starting words, or the next digest would continue from
        // the previous message's state.
        hashState[0] = 0x6a09e667;
        hashState[1] = 0xbb67ae85;
        hashState[2] = 0x3c6ef372;
        hashState[3] = 0xa54ff53a;
        hashState[4] = 0x510e527f;
        hashState[5] = 0x9b05688c;
        hashState[6] = 0x1f83d9ab;
        hashState[7] = 0x5be0cd19;
        finished = false;
        overflowed = false;
    }

    /**
     * Rotate the integer right.
     *
     * @param n Integer.
     * @param rotation Rotation amount.
     * @return Rotated integer.
     */
    private int rotateRight (final int n, final int rotation) {

        // Java masks shift counts to 5 bits, so a rotation of 0 also returns n unchanged (n << 32
        // equals n).
        return (n >>> rotation) | (n << (32 - rotation));
    }

    protected byte[] finish () {

        // The guard makes finish() repeatable: a second call skips padding and rebuilds the same
        // bytes from the unchanged hashState until reset() is called.
        if (!finished) {

            // pad the message and process the last block
            padMessage();

            // wipe the buffer
            for (int i = 0; i < buffer.length; i++) {
                buffer[i] = 0;
            }
            // clear the lengths
            lengthLow = 0;
            lengthHigh = 0;
            finished = true;
        }

        digestValue = new byte[32];
        for (int i = 0; i < digestValue.length; i++) {
            // Big-endian output: byte i takes word i / 4, shifted by (3 - i % 4) * 8. For example,
            // i = 5 takes bits 16 to 23 of hashState[1].
            digestValue[i] = (byte)(hashState[i >>> 2] >>> ((3 - (i & 3)) << 3));
        }
        return digestValue;
    }

    protected void update (final byte[] data, int offset, int length) {

        if (data == null) {
            // A null array is rejected before any state changes, so the digest stays usable.
            throw new NullParameterException("data");     // NULL POINTER
        }

        // keep writing to the buffer as long as there is data to write
        while (length > 0 && !overflowed) {

            length--;

            // write data into the buffer
            buffer[bufferPos++] = data[offset++];

            // increment the length
            lengthLow += 8;
            // The bit count is one 64-bit unsigned value split into two ints. lengthLow wraps to 0
            // after 2^29 bytes, and that wrap carries into lengthHigh.
            if (lengthLow == 0) {

                lengthHigh++;
                if (lengthHigh == 0) {

                    // Once the full 64-bit count wraps, overflowed ends the loop, and later update
                    // calls add nothing until reset().
                    overflowed = true;
                }
            }
            // flush the buffer if it is full
            if (bufferPos == 64) {

                // processBlock() sets bufferPos back to 0, so the next byte starts a new block.
                processBlock();
            }
        }
    }

    /**
     * Process the 64-byte block held in the buffer.
     */
    private void processBlock () {
        // utility vars
        int s0, s1, ch, maj, t1, t2;
        int a, b, c, d, e, f, g, h;
        int[] w = new int[64]; // 64 32-bit words

        // convert byte buffer to word buffer
        for (int i = 0; i < 16; i++) {

            // The masks strip the sign extension of Java bytes; the words are read big-endian.
            w[i] = (buffer[i*4] << 24) & 0xff000000;
            w[i] |= (buffer[i*4+1] << 16) & 0x00ff0000;
            w[i] |= (buffer[i*4+2] << 8) & 0x0000ff00;
            w[i] |= buffer[i*4+3] & 0x000000ff;
        }

        // extend the message schedule
        for (int i = 16; i < 64; i++) {
            s0 = rotateRight(w[i-15], 7) ^ rotateRight(w[i-15], 18) ^ w[i-15] >>> 3;
            s1 = rotateRight(w[i-2], 17) ^ rotateRight(w[i-2], 19) ^ w[i-2] >>> 10;
            w[i] = w[i-16] + s0 + w[i-7] + s1;
        }

        // initialize local vars
        a = hashState[0];
        b = hashState[1];
        c = hashState[2];
        d = hashState[3];
        e = hashState[4];
        f = hashState[5];
        g = hashState[6];
        h = hashState[7];

        // run the 64 compression rounds
        for (int i = 0; i < 64; i++) {
            s0 = rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(a, 22);
            maj = (a & b) ^ (a & c) ^ (b & c);
            t2 = s0 + maj;
            s1 = rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(e, 25);
            ch = (e & f) ^ (~e & g);
            t1 = h + s1 + ch + roundConstants[i] + w[i];

            h = g;
            g = f;
            f = e;
            e = d + t1;
            d = c;
            c = b;
            b = a;
            a = t1 + t2;
        }

        // add states of the block to the state
        hashState[0] += a;
        hashState[1] += b;
        hashState[2] += c;
        hashState[3] += d;
        hashState[4] += e;
        hashState[5] += f;
        hashState[6] += g;
        hashState[7] += h;

        // update() and padMessage() rely on this reset to start the next block at offset 0.
        bufferPos = 0;
    }

    /**
     * Pads the last block and appends the message length
     * in order to hash it.
     */
    private void padMessage () {
        // 0x80 plus the 8-byte bit length need 9 bytes, so a block holding more than 55 bytes
        // needs a second block. Example: bufferPos 56 puts 0x80 at 56 and zeros to 63, then zeros
        // 0 to 55 of the next block. The length is written high word first into bytes 56 to 63.
        if (bufferPos > 55) {

            // the message length does not fit into this block
            // fill the rest with zeroes
            buffer[bufferPos++] = (byte)0x80;
            while (bufferPos < 64) {

                buffer[bufferPos++] = 0;
            }
            // flush the message
            processBlock();
            // continue filling the beginning of the buffer with zeroes
            while (bufferPos < 56) {

                buffer[bufferPos++] = 0;
            }
        } else {

            buffer[bufferPos++] = (byte)0x80;
            while (bufferPos < 56) {

                buffer[bufferPos++] = 0;
            }
        }

        // add the message size into the end of the buffer
        buffer[56] = (byte)(lengthHigh >>> 24);
        buffer[57] = (byte)(lengthHigh >>> 16);
        buffer[58] = (byte)(lengthHigh >>> 8);
        buffer[59] = (byte)(lengthHigh);
        buffer[60] = (byte)(lengthLow >>> 24);
        buffer[61] = (byte)(lengthLow >>> 16);
        buffer[62] = (byte)(lengthLow >>> 8);
        buffer[63] = (byte)(lengthLow);

        // flush the message
        processBlock();
    }
}
