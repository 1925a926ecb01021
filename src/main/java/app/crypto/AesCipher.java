package app.crypto;

/**
 * Block cipher engine with an 8-byte block. A 24-byte key yields
 * three subkeys; otherwise the first subkey is reused as the third.
 */

class AesCipher
extends BlockCipherMode2
{
	// The key schedules of the three subkeys.
	private int[] keyWordsA = new int[4*8];

	private int[] keyWordsB = new int[4*8];
	private int[] keyWordsC = new int[4*8];

	/**
	 * Creates a new engine with the specified key data.
	 */
	AesCipher (byte[] keyBytes, byte[] iv, int mode, int padding)
	{

		super (iv, 8, 8, mode, padding);

		// Perform a standard key schedule.
		AesKeyExpander.expandKey (keyBytes, 0, keyWordsA);
		AesKeyExpander.expandKey (keyBytes, 8, keyWordsB);
		if (keyBytes.length == 24) {
			keyWordsC = new int[32];
			AesKeyExpander.expandKey (keyBytes, 16, keyWordsC);
		}
		else
			keyWordsC = keyWordsA;

		ready = true;
		encrypting = true;
	}


	// -- Implementor methods --

	protected void processBlock ()
	throws Exception
	{
		TripleDes.encryptBlock (buffer, keyWordsA, keyWordsB, keyWordsC);
	}

}
