/*
 * Hashes the same input with MD5 and SHA-1 side by side and returns their 36-byte concatenation,
 * MD5 first; reset and update act on both digests so they stay in step.
 */
package app.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 and SHA-1 of the same data, joined: the 16 MD5 bytes, then the 20 SHA-1 bytes.
 */
public class MD5SHA1Digest extends HashAlgorithm
{
	private final MessageDigest md5;
	private final MessageDigest sha1;

	public MD5SHA1Digest()
	{
		// 288 bits is the 36-byte joined result.
		digestSize = 288;
		try {
			md5 = MessageDigest.getInstance("MD5");
			sha1 = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new ProcessingException(e);
		}
	}

	public void reset()
	{
		md5.reset();
		sha1.reset();
	}

	protected void update(byte[] data, int offset, int length)
	{
		md5.update(data, offset, length);
		sha1.update(data, offset, length);
	}

	protected byte[] finish()
	{
		byte[] result = new byte[36];
		System.arraycopy(md5.digest(), 0, result, 0, 16);
		System.arraycopy(sha1.digest(), 0, result, 16, 20);
		return result;
	}
}
