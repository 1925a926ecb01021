package app.crypto;

/**
 * Base class for keyed hash algorithms (MAC / HMAC).
 */
public abstract class KeyedHash
	extends HashAlgorithm
{
	// -- Instance data --

	// The key material for this message digest.
	protected byte[] key = new byte[0];


	// -- Public methods --

	/**
	 * Sets the key used in every computation.  Copies the key bytes,
	 * so the caller may re-use its buffer.
	 *
	 * @param keyData -- the key bytes.
	 */
	public void setKey (byte[] keyData)
		throws CryptoException
	{
		key = (byte[]) keyData.clone ();
	}
}
