package app.crypto;

/** Cipher with a block size of 64 bits and key sizes from 8 to 128 bits.
 */
public class BlockCipherSpec extends SymmetricAlgorithm {
	public BlockCipherSpec() {
		// Key sizes in bits: 8 to 128 in steps of 8.
		legalKeySizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
		legalBlockSizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
		blockSize = 64;
		feedbackSize = 64;
		keySize = 64;
		mode = 1;
		padding = 1;
	}

	public void generateKey() throws CryptoException {
		// keySize is in bits, so the default 64 asks for 8 random bytes.
		setKey(CipherUtil.randomBytes(keySize / 8));
	}

	public void generateIV() throws CryptoException {
		setIV(CipherUtil.randomBytes(feedbackSize / 8));
	}

	public Transform createDecryptor(byte[] key, byte[] iv) throws CryptoException {
		return new BlockTransform(key, iv, mode, padding);
	}

	public Transform createEncryptor(byte[] key, byte[] iv) throws CryptoException {
		return new CBCBlockMode(key, iv, mode, padding);
	}
}
