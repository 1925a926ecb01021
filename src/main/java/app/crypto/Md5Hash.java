/*
 * Keyed MD5 hash that passes "MD5" and the optional key to HmacBase; the no-argument form passes
 * null.
 */
package app.crypto;

public class Md5Hash extends HmacBase 
{
	public Md5Hash() throws CryptoException
    {
        this(null);
    }

    //--------------------------------------------------------------------------------------------
    
	public Md5Hash(byte[] key) throws CryptoException
    {
        super("MD5", key);
    }
}
