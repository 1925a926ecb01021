package app.crypto;

/**
 * AES (Rijndael) algorithm: key and IV generation and creation of
 * encryptor and decryptor transforms.
 */
public class AesAlgorithm
	extends SymmetricAlgorithm
{
	public AesAlgorithm()
	{
		// Fill in known sizes.
		legalKeySizes = new KeySizeRange[] {new KeySizeRange (128, 256, 64)};
		legalBlockSizes = new KeySizeRange[] {new KeySizeRange (128, 128, 0)};

		blockSize = 128;
		feedbackSize = 128;
		keySize = 256;

		// Set defaults.
		mode = 1;
		padding = 1;
	}

	/**
	 * Generates a new, random key of the current key size to be used
	 * from now on.
	 */
	public void generateKey ()
	throws CryptoException
	{
		setKey (CipherUtil.randomBytes (keySize / 8));
	}


	/**
	 * Generates a new, random IV vector sized by the feedback size.
	 */
	public void generateIV ()
	throws CryptoException
	{
		setIV (CipherUtil.randomBytes (feedbackSize / 8));
	}


// -- SymmetricAlgorithm methods --

	/**
	 * Constructs a decryptor-Transform with the given key and IV.
	 */
	public Transform createDecryptor (byte[] key, byte[] iv)
	throws CryptoException
	{
		return new KeyedCipherMode (key, iv, mode, padding);
	}


	/**
	 * Constructs an encryptor-Transform with the given key and IV.
	 */
	public Transform createEncryptor (byte[] key, byte[] iv)
	throws CryptoException
	{
		return new CipherStream (key, iv, mode, padding);
	}


} // End of class.
