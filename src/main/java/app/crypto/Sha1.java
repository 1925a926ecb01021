package app.crypto;

/**
 * Implements the SHA-1 message digest, working with 32-bit values
 * instead of bytes. The digest size of this algorithm is 160 bits.
 */
public class Sha1
	extends HashAlgorithm
{
// -- Static data --

	// An array with the four SHA constants.
	private static final int[] ROUND_CONSTANTS =
		{ 0x5A827999, 0x6ED9EBA1, 0x8F1BBCDC, 0xCA62C1D6 };


// -- Instance fields --

	// A buffer of intermediate results and other stuff.
	private int[] state = new int[20];

	// The number of bytes we have right now in the buffer.
	private int blockIndex = 0;
	// And our actual buffer.
	private byte[] block = new byte[64];

	// The overall count of data that we processed.
	private int countHigh = 0, countLow = 0;

	// Indicates whether we did the padding & processing of the last
	// block.
	private boolean finished = false;

	// Indicates whether we've reached 2^64 bit size.
	private boolean overflowed = false;

	// The key schedule array used for primary processing.
	private int[] schedule = new int[80];


// -- Public methods --

	/**
	 * Prepares a new instance of SHA-1 message digest.
	 */
	public Sha1 ()
	{
		// Set size appropriately.
		digestSize = 160;

		// And initialize our data buffers.
		try {
			reset ();
		}
		catch (Exception e) { }
	}


	/**
	 * Resets the SHA-1 engine to be ready to re-calculate a new block.
	 */
	public void reset ()
		throws CryptoException
	{
		// Reset the counts and info.
		countHigh = countLow = 0;
		blockIndex = 0;
		finished = false;
		overflowed = false;

		// Reset the state.
		state[0] = 1732584193;
		state[1] = -271733879;
		state[2] = -1732584194;
		state[3] = 271733878;
		state[4] = -1009589776;
	}


// -- HashAlgorithm implementation --

	/**
	 * Closes and seals this hashing algorithm, returning the digest. On
	 * the first call the last block is padded and processed; hashing
	 * can be re-initialized through reset().
	 */
	protected byte[] finish ()
	{
		int a;

		if (!finished) {
			padAndProcess ();

			// Reset the buffer.
			for (a = 0; a < 64; a++)
				block[a] = 0;
			countLow = countHigh = 0;

			// Mark the padding as done.
			finished = true;
		}

		digestValue = new byte[20];

		// Copy last result to the digest.
		for (a = 0; a < 20; a++)
			digestValue[a] =
				(byte) (state[a >>> 2] >>> (8 * (3 - (a & 3))));

		return digestValue;
	}


	/**
	 * Updates the algorithm with a set of data.
	 */
	protected void update (byte[] data, int offset, int byteCount)
	{
		if (data == null)
			throw new NullParameterException ("data");

		// Process all our data.
		while (byteCount > 0 && !overflowed) {
			// Add a byte to our buffer.
			block[blockIndex++] = data[offset++];
			byteCount--;

			// And advance our count information. If the count did
			// an overflow, set overflow flag.
			countLow += 8;
			if (countLow == 0) {
				countHigh++;

				// Stop taking data once the 64-bit bit count
				// overflows.
				if (countHigh == 0)
					overflowed = true;
			}

			// If we reached a block end, handle processing.
			if (blockIndex == 64)
				processBlock ();
		}
	}


// -- Implementation --

	/**
	 * Processes a single block of data.
	 */
	private void processBlock ()
	{
		// Initialize temps.
		int temp, a;

		// Prepare the schedule values.
		for (a = 0; a < 16; a++) {
			// First, construct an integer from four bytes.
			schedule[a] =  block[a * 4     ] << 24 & 0xFF000000;
			schedule[a] |= block[a * 4 + 1] << 16 & 0x00FF0000;
			schedule[a] |= block[a * 4 + 2] << 8  & 0x0000FF00;
			schedule[a] |= block[a * 4 + 3]       & 0x000000FF;
		}

		// Now, perform a hefty computation...
		for (a = 16; a < 80; a++) {
			temp =   schedule[a - 3]  ^ schedule[a - 8]
					^  schedule[a - 14] ^ schedule[a - 16];
			schedule[a] = (temp << 1) | (temp >>> 31);
		}

		// Initialise hash value for this chunk.
		int i = 0, b, c, d, e;
		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		e = state[4];

		// Rounds 0 to 19.
		for (; i < 20; i++) {
			temp = (a << 5 | a >>> 27)
					+ (b & c | ~b & d) + e + schedule[i] + ROUND_CONSTANTS[0];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		// Rounds 20 to 39.
		for (; i < 40; i++) {
			temp = (a << 5 | a >>> 27)
					+ (b ^ c ^ d) + e + schedule[i] + ROUND_CONSTANTS[1];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		// Rounds 40 to 59.
		for (; i < 60; i++) {
			temp = (a << 5 | a >>> 27)
					+ (b & c | b & d | c & d) + e + schedule[i] + ROUND_CONSTANTS[2];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		// Rounds 60 to 79.
		for (; i < 80; i++) {
			temp = (a << 5 | a >>> 27)
					+ (b ^ c ^ d) + e + schedule[i] + ROUND_CONSTANTS[3];
			e = d;
			d = c;
			c = b << 30 | b >>> 2;
			b = a;
			a = temp;
		}

		// Add this chunk's result to the state.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;

		// Reset our block index.
		blockIndex = 0;
	}


	/**
	 * Pads and processes the block.
	 */
	private void padAndProcess ()
	{
		// If we currently have block index above 55, end this block
		// and create a next one. Otherwise, keep stuffing zeroes in
		// this one.
		// 14 words = 56 bytes.
		if (blockIndex > 55) {
			// First, write the 1-bit. The rest are zeroes.
			block[blockIndex++] = (byte) 0x80;
			while (blockIndex < 64)
				block[blockIndex++] = 0;

			// Process that block.
			processBlock ();

			// Fill the next block.
			while (blockIndex < 56)
				block[blockIndex++] = 0;
		}
		else {
			// First, write the 1-bit. The rest are zeroes.
			block[blockIndex++] = (byte) 0x80;
			while (blockIndex < 56)
				block[blockIndex++] = 0;
		}

		// Now write our bit count to the last 64 bits of
		// the block.
		block[56] = (byte) (countHigh >>> 24);
		block[57] = (byte) (countHigh >>> 16);
		block[58] = (byte) (countHigh >>> 8);
		block[59] = (byte) countHigh;
		block[60] = (byte) (countLow >>> 24);
		block[61] = (byte) (countLow >>> 16);
		block[62] = (byte) (countLow >>> 8);
		block[63] = (byte) countLow;

		// Process that block.
		processBlock ();
	}

}
