package app.crypto;

/**
 * MD2 digest, computed by the JDK's MessageDigest.
 */
public class Md2Digest extends MD5Engine
{
	public Md2Digest()
	{
		super("MD2");
	}
}
