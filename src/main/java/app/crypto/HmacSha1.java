package app.crypto;

public class HmacSha1 extends HmacBase {
	// -- Public methods --

	/**
	 * Initialize the HMAC-SHA1 algorithm.
	 */
	public HmacSha1() throws CryptoException {
		this(null);
	}

	/**
	 * Initialize the HMAC-SHA1 algorithm with given key.
	 */
	public HmacSha1(byte[] keyBytes) throws CryptoException {
		super("SHA1", keyBytes);
	}

}
