/*
 * Triple DES settings that accept 128- or 192-bit keys, default to 128, and adjust each 8-byte key
 * block once the key is set.
 */
package app.crypto;

public class TripleDesBase extends DesKeyAlgorithm 
{
	public TripleDesBase()
    {
        legalKeySizes =
            new KeySizeRange[] 
			{
                new KeySizeRange(128, 192, 64),
            };
        keySize = 128;
    }
    
    //--------------------------------------------------------------------------------------------
    
	public Transform createDecryptor(byte[] key, byte[] iv) throws CryptoException
    {
        return new TripleDesEncryptor(key, iv, this.mode, this.padding);
    }

    public Transform createEncryptor(byte[] key, byte[] iv) throws CryptoException
    {
        return new AesCipher(key, iv, this.mode, this.padding);
    }

    public void setKey(byte[] key) throws CryptoException
    {
        super.setKey(key);
        // Runs after super.setKey has checked the size and stored a copy, so only the copy is
        // adjusted. A 16-byte key has just two blocks, so the third adjustment is skipped.
        DesKeyAlgorithm.adjustKeyBlock(this.key, 0);
        DesKeyAlgorithm.adjustKeyBlock(this.key, 8);
        if (this.key.length == 24) {
        	DesKeyAlgorithm.adjustKeyBlock(this.key, 16);
        }
    }
}
