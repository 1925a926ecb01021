package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest, computed by the JDK's MessageDigest.
 */
public class MD5Engine extends HashAlgorithm
{
	private final MessageDigest md;

	public MD5Engine()
	{
		digestSize = 128;
		try {
			md = MessageDigest.getInstance("MD5");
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
