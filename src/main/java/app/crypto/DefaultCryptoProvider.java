/*
 * Maps case-insensitive algorithm names to new engine instances for hashes, the random generator
 * and symmetric ciphers. When no name matches, it throws CryptoException naming the requested
 * algorithm. Each create call returns a fresh object and keeps no state between calls. The
 * constructor fills five name lists, but the create methods compare against their own literals
 * rather than these lists.
 */
package app.crypto;

import java.util.List;
import java.util.Vector;

class DefaultCryptoProvider extends CryptoProvider
{
    /**
     * Holds the names the constructor labels as public key algorithms.
     */
    private List hashNames = new Vector<Object>();
    private List hashNames2 = new Vector<Object>();
    private List macNames = new Vector<Object>();
    private List rngNames = new Vector<Object>();
    private List cipherNames = new Vector<Object>();
    
    //--------------------------------------------------------------------------------------------

    public DefaultCryptoProvider() {
        // Initialize public key algorithm names
        //
        hashNames.add("rsa");
        hashNames.add("dsa");

        // Initialize hash names
        //
        hashNames2.add("sha1");
        hashNames2.add("sha256");
        hashNames2.add("md2");
        hashNames2.add("md4");
        hashNames2.add("md5");
        hashNames2.add("md5sha1");

        // Initialize MAC names
        //
        macNames.add("hmacsha1");
        macNames.add("hmacsha256");
        macNames.add("hmacmd5");

        // Initialize rng names
        //
        rngNames.add("rng");

        // Initialize symmetric names
        //
        cipherNames.add("aes");
        cipherNames.add("3des");
        cipherNames.add("tripledes");
        cipherNames.add("des");
    }

    //--------------------------------------------------------------------------------------------

    public String getName() {
        return "Example Corp Default Crypto Provider";
    }

    //--------------------------------------------------------------------------------------------

    public HashAlgorithm createHashAlgorithm(String name) throws CryptoException
    {
    	// Lower-casing first means "SHA1", "Sha1" and "sha1" all select Sha1.
    	String lcn  = name.toLowerCase();
        if (lcn.equals("sha1"))
        	return new Sha1();
        if (lcn.equals("md2"))
        	return new Md2Digest();
        if (lcn.equals("md4"))
        	return new Md4Digest();
        if (lcn.equals("md5"))
        	return new MD5Engine();
        if (lcn.equals("md5sha1"))
        	return new MD5SHA1Digest();
        if (lcn.equals("sha256"))
        	return new SHA256Digest();
        
        // The message echoes the name as passed, before lower-casing.
        throw new CryptoException("Could not create hash algorithm: \"" + name + "\" not supported.");
    }

    public RandomGenerator createRandomGenerator(String type) throws CryptoException
    {
        // Only "rng", in any letter case, is accepted.
        if (type.toLowerCase().equals("rng"))
        	return new SecureRandomSource();
        throw new CryptoException("Could not create random number generator: \"" + type + "\" not supported.");
    }

    public SymmetricAlgorithm createSymmetricAlgorithm(String name) throws CryptoException
    {
    	String lcn  = name.toLowerCase();
        if (lcn.equals("aes"))
        	return new AESEngine();
        
        // Both spellings select the same TripleDes class.
        if (lcn.equals("3des") || lcn.equals("tripledes"))
        	return new TripleDes();
        
        if (lcn.equals("des")) {
        	return new AesKeyExpander();
        }
        
        // Accepted here although cipherNames does not list it, so the name lists are not a full
        // catalogue of what the create methods accept.
        if (lcn.equals("rc2"))
            return new ByteUtils();
        
        throw new CryptoException("Could not create symmetric algorithm: \"" + name + "\" not supported.");
    }
}
