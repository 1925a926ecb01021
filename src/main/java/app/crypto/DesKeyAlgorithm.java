package app.crypto;

/**
 * DES algorithm (64-bit block, 64-bit key of which 56 bits count): key and IV generation and
 * creation of encryptor and decryptor transforms. Base of the 3DES algorithm.
 */
public class DesKeyAlgorithm extends SymmetricAlgorithm
{
	public DesKeyAlgorithm()
	{
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		legalBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };

		blockSize = 64;
		feedbackSize = 64;
		keySize = 64;

		mode = 1;
		padding = 1;
	}

	public void generateKey() throws CryptoException
	{
		setKey(CipherUtil.randomBytes(keySize / 8));
	}

	public void generateIV() throws CryptoException
	{
		setIV(CipherUtil.randomBytes(blockSize / 8));
	}

	public Transform createDecryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new KeyedBlockCipher(key, iv, mode, padding);
	}

	public Transform createEncryptor(byte[] key, byte[] iv) throws CryptoException
	{
		return new SingleDesTransform(key, iv, mode, padding);
	}

	/**
	 * Sets odd parity on the 8 key bytes at offset: the low bit of each byte is chosen so that
	 * the byte has an odd number of one bits.
	 */
	static void adjustKeyBlock(byte[] key, int offset)
	{
		for (int i = offset; i < offset + 8; i++) {
			int high = key[i] & 0xFE;
			key[i] = (byte) (high | ((Integer.bitCount(high) & 1) == 0 ? 1 : 0));
		}
	}
}
