/*
 * Shared base for block cipher transforms. The constructor records the block size, key bits, mode
 * and feedback size, copies the IV and allocates a one-block buffer. process checks bounds and
 * trims the length, then processChunk hands the bytes to one of four abstract handlers chosen by
 * mode, which subclasses supply.
 */
package app.crypto;

/**
 * Base class for block cipher modes.
 */
abstract class BlockCipherMode
	implements Transform
{
// -- Instance data --

	// Indicates if this algorithm is ready.
	protected boolean ready = false;

	/**
	 * Direction flag for subclasses; this base class only stores it.
	 */
	protected boolean encrypting = false;

	protected int blockBytes = 0;

	protected int keyBits = 0;

	/**
	 * Working block for subclasses, allocated in the constructor with exactly blockBytes bytes.
	 */
	protected byte[] buffer = null;

	// This algorithm's IV vector.
	protected byte[] iv = null;

	// Mode selector and feedback size.
	protected int mode = 2;
	/**
	 * Stored for subclasses; the dispatch in this class reads only mode.
	 */
	protected int feedbackSize = 1;

// -- Construction --

	protected BlockCipherMode (
		byte[] iv,
		int blockBytes,
		int keyBits,
		int mode,
		int feedbackSize
	)
	{

		this.blockBytes = blockBytes;
		this.keyBits = keyBits;
		this.mode = mode;
		this.feedbackSize = feedbackSize;

		// The IV is copied, so later changes to the caller's array do not reach this transform; a
		// null IV stays null.
		this.iv = (iv != null) ? (byte[]) iv.clone () : null;
		this.buffer = new byte[this.blockBytes];
	}

// -- Transform implementation --

	public int process (
		byte[] input,
		int inputOffset,
		int inputLength,
		byte[] output,
		int outputOffset
	)
		throws Exception
	{
		// Both bounds checks use the untrimmed length, so the whole range must fit even where the
		// trimming below drops its tail.
		if ( (inputOffset + inputLength) > input.length)
			throw new Exception ("Input offset and length combination " +
								 "goes beyond bounds of array.");

		if ( (outputOffset + inputLength) > output.length)
			throw new Exception ("Output offset and length combination " +
								 "goes beyond bounds of array.");

		// Except for modes 3 and 4, the input is limited to whole
		// blocks.
		if (mode != 4 && mode != 3)
			inputLength = (inputLength / blockBytes) * blockBytes;

		// Outside modes 3 and 4 the length has been rounded down to whole blocks, e.g. 20 bytes
		// with 8-byte blocks becomes 16, and that rounded count is what the caller gets back.
		int c = processChunk (input, inputOffset, inputLength,
				output, outputOffset);

		return c;
	}

	/**
	 * Processes the input with the handler for the current mode.
	 */
	public int processChunk (
		byte[] input,
		int inputOffset,
		int inputLength,
		byte[] output,
		int outputOffset
	)
		throws Exception
	{
		// Modes 2 and 1 go to the chain handlers and 3 and 4 to the feedback handlers; any other
		// mode value runs no handler.
		if (mode == 2)
			encryptChain (input, inputOffset, inputLength, output, outputOffset);
		else if (mode == 1)
			decryptChain (input, inputOffset, inputLength, output, outputOffset);
		else if (mode == 3)
			encryptFeedback (input, inputOffset, inputLength, output, outputOffset);
		else if (mode == 4)
			decryptFeedback (input, inputOffset, inputLength, output, outputOffset);

		// The count returned is the length passed in, not one reported by the handler.
		return inputLength;
	}

	protected abstract void encryptChain (byte[] input, int inputOffset,
									   int inputLength, byte[] output, int outputOffset)
		throws Exception;

	protected abstract void decryptChain (byte[] input, int inputOffset,
										   int inputLength, byte[] output, int outputOffset)
		throws Exception;

	protected abstract void encryptFeedback (byte[] input, int inputOffset,
											 int inputLength, byte[] output, int outputOffset)
		throws Exception;

	protected abstract void decryptFeedback (byte[] input, int inputOffset,
											 int inputLength, byte[] output, int outputOffset)
		throws Exception;
}
