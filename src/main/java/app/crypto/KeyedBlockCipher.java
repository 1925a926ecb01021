package app.crypto;

/**
 * Block cipher whose key schedule is expanded at construction.
 * 
 */
class KeyedBlockCipher extends CipherMode {

	private int[] w = new int[32];

	/**
	 * @param key Key expressed in bytes
	 * @param iv Initialization vector
	 * @param algorithm Algorithm being applied to the input data
	 * @param blockWidth Block width in bytes
	 *
	 */
	KeyedBlockCipher(byte[] key, byte[] iv, int algorithm, int blockWidth) {

		super(iv, 8, 8, algorithm, blockWidth);

		// Expand the key
		AesKeyExpander.expandKey(key, 0, w);
		// These flags are set only after the schedule in w is filled.
		this.ready = true;
		this.encrypting = true;
	}

	protected void transformBlock() throws Exception {

		// Modes 3 and 4 run the cipher forward as a keystream; every other mode deciphers.
		if (mode != 4 && mode != 3)
			AesKeyExpander.decipherBlock(buffer, w);
		else
			AesKeyExpander.cipherBlock(buffer, w);
	}
}
