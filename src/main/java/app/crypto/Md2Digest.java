package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD2 digest, computed by the JDK's MessageDigest.
 */
public class Md2Digest extends HashAlgorithm
{
	private final MessageDigest md;

	public Md2Digest()
	{
		digestSize = 128;
		try {
			md = MessageDigest.getInstance("MD2");
		} catch (NoSuchAlgorithmException e) {
			throw new ProcessingException(e);
		}
	}

	public void reset()
	{
		md.reset();
	}

	protected void update(byte[] data, int offset, int length)
	{
		md.update(data, offset, length);
	}

	protected byte[] finish()
	{
		return md.digest();
	}
}
