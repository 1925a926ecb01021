/*
 * Computes the MD4 digest by collecting input in a 64-byte buffer and compressing each full block
 * into four 32-bit chaining words. update fills the buffer, and processBlock compresses it and
 * empties it. finish pads the data, appends the bit length, compresses the final block or blocks
 * and returns 16 bytes. The constructor calls reset, and finish zeroes the chaining words, so an
 * instance must be reset again before it hashes another message.
 */
package app.crypto;

/** Implementation of the MD4 digest.
 */
public class Md4Digest extends HashAlgorithm {
	/** Construct the MD4 digest.
	 */
	public Md4Digest() {
		// The size is in bits: 128 bits is the 16-byte array that finish returns.
		digestSize = 128;
		reset();
	}

	/**
	 * Clears the buffer position and the byte count and loads the four standard MD4 starting
	 * words. Calling reset is the only way to make the instance usable again after finish.
	 */
	public void reset() {
		bufferPos = 0;
		byteCount = 0;
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
	}

	/**
	 * Copies input in chunks that never overrun the buffer, and compresses each time the buffer
	 * reaches 64 bytes. Example: with bufferPos 60 and length 10, it copies 4 bytes and processes
	 * the block, then copies 6 bytes, leaving bufferPos at 6. A zero or negative length copies
	 * nothing.
	 */
	protected void update(byte[] buffer, int byteOffset, int length) {
		while (length > 0) {
			int numBytes = Math.min(length, 64 - bufferPos);
			System.arraycopy(buffer, byteOffset, this.buffer, bufferPos, numBytes);
			length -= numBytes;
			byteOffset += numBytes;
			byteCount += numBytes;
			bufferPos += numBytes;
			if (bufferPos == 64) {
				processBlock();
			}
		}
	}

	protected byte[] finish() {
		// -128 is the byte 0x80: a single 1 bit followed by zero bits, which marks where the
		// message ends.
		buffer[bufferPos++] = -128;
		// The last 8 bytes of a block hold the length, so a marker that ends past byte 56 needs an
		// extra zero-filled block. Example: 60 buffered bytes plus the marker make 61, so bytes up
		// to 64 are zeroed and processed, and a new block then gets 56 zero bytes.
		if (bufferPos > 56) {
			while (bufferPos < 64) {
				buffer[bufferPos] = 0;
				bufferPos++;
			}
			processBlock();
		}
		while (bufferPos < 56) {
			buffer[bufferPos] = 0;
			bufferPos++;
		}

		// Converts bytes to bits, so 3 bytes become 24. The shift drops the top bits, which keeps
		// the length modulo 2^64 bits. The loop below runs exactly twice, from 56 to 60 and then
		// 60 to 64, writing the low 32 bits and then the high 32 bits, each little-endian.
		byteCount <<= 3;
		while (bufferPos < 64) {
			buffer[bufferPos++] = (byte) (byteCount & 0xffL);
			buffer[bufferPos++] = (byte) (byteCount >>> 8);
			buffer[bufferPos++] = (byte) (byteCount >>> 16);
			buffer[bufferPos++] = (byte) (byteCount >>> 24);
			byteCount >>>= 32;
		}
		processBlock();
		// The digest is the four state words, each written low byte first. Each word is zeroed
		// right after it is copied.
		digestValue = new byte[16];
		int pos = 0;
		for (int i = 0; i < 4; i++) {
			digestValue[pos++] = (byte) (state[i] & 0xff);
			digestValue[pos++] = (byte) (state[i] >>> 8);
			digestValue[pos++] = (byte) (state[i] >>> 16);
			digestValue[pos++] = (byte) (state[i] >>> 24);
			state[i] = 0;
		}
		return digestValue;
	}

	/**
	 * Compresses the 64 buffered bytes into the state through three rounds of 16 steps, working on
	 * local copies of the state.
	 */
	private void processBlock() {
		int state0 = state[0];
		int state1 = state[1];
		int state2 = state[2];
		int state3 = state[3];

		int p = 0;
		for (int i = 0; i < 16; i++) {
			// Builds each word little-endian. The masks are needed because a byte is sign-extended
			// when it is shifted: byte 0xff shifted left by 8 gives 0xffffff00, and the 0xff00
			// mask keeps only the intended byte.
			words[i] = (buffer[p++] << 0 & 0xff) | (buffer[p++] << 8 & 0xff00)
					| (buffer[p++] << 16 & 0xff0000) | (buffer[p++] << 24 & 0xff000000);
		}

		// Round 1
		int temp = state0 + ((state1 & state2) | (~state1 & state3)) + words[0];
		// (temp << 3) | (temp >>> 29) is a 32-bit left rotation by 3. The unsigned >>> stops sign
		// bits from filling in. Round 1 takes state2's bit where state1 has a 1 and state3's bit
		// elsewhere, uses the words in order 0 to 15 and rotates by 3, 7, 11 and 19.
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (~state0 & state2)) + words[1];
		state3 = (temp << 7) | ((temp >>> 25));
		temp = state2 + ((state3 & state0) | (~state3 & state1)) + words[2];
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + ((state2 & state3) | (~state2 & state0)) + words[3];
		state1 = (temp << 19) | ((temp >>> 13));

		temp = state0 + ((state1 & state2) | (~state1 & state3)) + words[4];
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (~state0 & state2)) + words[5];
		state3 = (temp << 7) | ((temp >>> 25));
		temp = state2 + ((state3 & state0) | (~state3 & state1)) + words[6];
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + ((state2 & state3) | (~state2 & state0)) + words[7];
		state1 = (temp << 19) | ((temp >>> 13));

		temp = state0 + ((state1 & state2) | (~state1 & state3)) + words[8];
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (~state0 & state2)) + words[9];
		state3 = (temp << 7) | ((temp >>> 25));
		temp = state2 + ((state3 & state0) | (~state3 & state1)) + words[10];
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + ((state2 & state3) | (~state2 & state0)) + words[11];
		state1 = (temp << 19) | ((temp >>> 13));

		temp = state0 + ((state1 & state2) | (~state1 & state3)) + words[12];
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (~state0 & state2)) + words[13];
		state3 = (temp << 7) | ((temp >>> 25));
		temp = state2 + ((state3 & state0) | (~state3 & state1)) + words[14];
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + ((state2 & state3) | (~state2 & state0)) + words[15];
		state1 = (temp << 19) | ((temp >>> 13));

		// Round 2
		temp = state0 + ((state1 & state2) | (state1 & state3) | (state2 & state3)) + words[0] + 0x5a827999;
		// Round 2 uses the bitwise majority of three words, adds 0x5a827999, reads the words
		// column-wise (0, 4, 8, 12, then 1, 5, ...) and rotates by 3, 5, 9 and 13.
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (state0 & state2) | (state1 & state2)) + words[4] + 0x5a827999;
		state3 = (temp << 5) | ((temp >>> 27));
		temp = state2 + ((state3 & state0) | (state3 & state1) | (state0 & state1)) + words[8] + 0x5a827999;
		state2 = (temp << 9) | ((temp >>> 23));
		temp = state1 + ((state2 & state3) | (state2 & state0) | (state3 & state0)) + words[12] + 0x5a827999;
		state1 = (temp << 13) | ((temp >>> 19));

		temp = state0 + ((state1 & state2) | (state1 & state3) | (state2 & state3)) + words[1] + 0x5a827999;
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (state0 & state2) | (state1 & state2)) + words[5] + 0x5a827999;
		state3 = (temp << 5) | ((temp >>> 27));
		temp = state2 + ((state3 & state0) | (state3 & state1) | (state0 & state1)) + words[9] + 0x5a827999;
		state2 = (temp << 9) | ((temp >>> 23));
		temp = state1 + ((state2 & state3) | (state2 & state0) | (state3 & state0)) + words[13] + 0x5a827999;
		state1 = (temp << 13) | ((temp >>> 19));

		temp = state0 + ((state1 & state2) | (state1 & state3) | (state2 & state3)) + words[2] + 0x5a827999;
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (state0 & state2) | (state1 & state2)) + words[6] + 0x5a827999;
		state3 = (temp << 5) | ((temp >>> 27));
		temp = state2 + ((state3 & state0) | (state3 & state1) | (state0 & state1)) + words[10] + 0x5a827999;
		state2 = (temp << 9) | ((temp >>> 23));
		temp = state1 + ((state2 & state3) | (state2 & state0) | (state3 & state0)) + words[14] + 0x5a827999;
		state1 = (temp << 13) | ((temp >>> 19));

		temp = state0 + ((state1 & state2) | (state1 & state3) | (state2 & state3)) + words[3] + 0x5a827999;
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + ((state0 & state1) | (state0 & state2) | (state1 & state2)) + words[7] + 0x5a827999;
		state3 = (temp << 5) | ((temp >>> 27));
		temp = state2 + ((state3 & state0) | (state3 & state1) | (state0 & state1)) + words[11] + 0x5a827999;
		state2 = (temp << 9) | ((temp >>> 23));
		temp = state1 + ((state2 & state3) | (state2 & state0) | (state3 & state0)) + words[15] + 0x5a827999;
		state1 = (temp << 13) | ((temp >>> 19));

		// Round 3
		temp = state0 + (state3 ^ state1 ^ state2) + words[0] + 0x6ed9eba1;
		// Round 3 XORs three words, adds 0x6ed9eba1, reads the words in the order 0, 8, 4, 12, 2,
		// 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15 and rotates by 3, 9, 11 and 15.
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + (state2 ^ state0 ^ state1) + words[8] + 0x6ed9eba1;
		state3 = (temp << 9) | ((temp >>> 23));
		temp = state2 + (state1 ^ state3 ^ state0) + words[4] + 0x6ed9eba1;
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + (state0 ^ state2 ^ state3) + words[12] + 0x6ed9eba1;
		state1 = (temp << 15) | ((temp >>> 17));

		temp = state0 + (state3 ^ state1 ^ state2) + words[2] + 0x6ed9eba1;
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + (state2 ^ state0 ^ state1) + words[10] + 0x6ed9eba1;
		state3 = (temp << 9) | ((temp >>> 23));
		temp = state2 + (state1 ^ state3 ^ state0) + words[6] + 0x6ed9eba1;
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + (state0 ^ state2 ^ state3) + words[14] + 0x6ed9eba1;
		state1 = (temp << 15) | ((temp >>> 17));

		temp = state0 + (state3 ^ state1 ^ state2) + words[1] + 0x6ed9eba1;
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + (state2 ^ state0 ^ state1) + words[9] + 0x6ed9eba1;
		state3 = (temp << 9) | ((temp >>> 23));
		temp = state2 + (state1 ^ state3 ^ state0) + words[5] + 0x6ed9eba1;
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + (state0 ^ state2 ^ state3) + words[13] + 0x6ed9eba1;
		state1 = (temp << 15) | ((temp >>> 17));

		temp = state0 + (state3 ^ state1 ^ state2) + words[3] + 0x6ed9eba1;
		state0 = (temp << 3) | ((temp >>> 29));
		temp = state3 + (state2 ^ state0 ^ state1) + words[11] + 0x6ed9eba1;
		state3 = (temp << 9) | ((temp >>> 23));
		temp = state2 + (state1 ^ state3 ^ state0) + words[7] + 0x6ed9eba1;
		state2 = (temp << 11) | ((temp >>> 21));
		temp = state1 + (state0 ^ state2 ^ state3) + words[15] + 0x6ed9eba1;
		state1 = (temp << 15) | ((temp >>> 17));

		// Adds the round results back into the chaining words. Int overflow gives the required
		// modulo 2^32 addition.
		state[0] += state0;
		state[1] += state1;
		state[2] += state2;
		state[3] += state3;

		// Emptying the buffer here lets update and finish refill it after each compression. finish
		// depends on this when it processes an extra padding block.
		bufferPos = 0;
	}

	/**
	 * The four chaining words, which carry the result from one block to the next.
	 */
	private int[] state = new int[4];
	private byte[] buffer = new byte[64];
	/**
	 * Scratch space for the 16 words of the current block, overwritten by each processBlock call.
	 */
	private int[] words = new int[16];
	private int bufferPos = 0;
	/**
	 * Total bytes fed in since reset. finish turns it into the bit length that it appends.
	 */
	private long byteCount = 0;
}
