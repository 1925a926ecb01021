package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest, computed by the JDK's MessageDigest (Md2Digest takes the same way for MD2).
 */
public class MD5Engine extends HashAlgorithm
{
	private final MessageDigest md;

	public MD5Engine()
	{
		this("MD5");
	}

	protected MD5Engine(String algorithm)
	{
		digestSize = 128;
		try {
			md = MessageDigest.getInstance(algorithm);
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
