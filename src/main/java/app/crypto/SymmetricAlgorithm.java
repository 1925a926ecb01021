/*
 * Base for symmetric ciphers, holding key, IV, mode, padding and the legal size ranges that
 * subclasses fill in. Setters validate or record sizes in bits. createTransform generates any
 * missing key or IV before asking the subclass for an encryptor.
 */
package app.crypto;

public abstract class SymmetricAlgorithm 
{
    protected int keySize;
    protected int blockSize;
    protected int feedbackSize;

    protected byte[] iv = null;
    protected byte[] key = null;

    protected KeySizeRange[] legalBlockSizes;
    protected KeySizeRange[] legalKeySizes;

    protected int mode;
    protected int padding;

    //--------------------------------------------------------------------------------------------

    public void setKeySize(int value) throws CryptoException
    {
        if (!isValidKeySize(value))
        	throw new CryptoException("Key size is not valid for this algorithm.");
        this.keySize = value;
    }

    public void setFeedbackSize(int value)
    {
        this.feedbackSize = value;
    }

    public void setIV(byte[] value)
    {
        setFeedbackSize(value.length * 8);
        // Stores a copy, so later changes to the caller's array do not reach the algorithm. The
        // feedback size becomes the IV length in bits, e.g. 8 bytes give 64.
        this.iv = (byte[])value.clone();
    }

    public void setKey(byte[] value) throws CryptoException
    {
        // The size is checked first, so a 20-byte (160-bit) key against a 128-to-192 step-64 range
        // throws before the key is replaced.
        setKeySize(value.length * 8);
        this.key = (byte[])value.clone();
    }

    public void setMode(int value)
    {
        this.mode = value;
    }

    public void setPadding(int value)
    {
        this.padding = value;
    }

    public Transform createTransform() throws CryptoException
    {
        if (key == null) {
            generateKey();
        }
        if (iv == null) {
            generateIV();
        }
        // Always builds an encryptor; decryptors come only from calling createDecryptor directly.
        return createEncryptor(key, iv);
    }

    //--------------------------------------------------------------------------------------------

    public abstract void generateKey() throws CryptoException;
    public abstract void generateIV() throws CryptoException;
    public abstract Transform createEncryptor(byte[] key, byte[] iv) throws CryptoException;
    public abstract Transform createDecryptor(byte[] key, byte[] iv) throws CryptoException;

    //--------------------------------------------------------------------------------------------

    public boolean isValidKeySize(int keySize) {
        for (int i=0; i<legalKeySizes.length; i++) {
            KeySizeRange ranges = legalKeySizes[i];
            // Steps from min by skip until it reaches max. For example, the range 128..192 step 64
            // accepts 128 and 192 but not 160. The loop expects max to be reachable from min in
            // whole steps.
            for (int size=ranges.getMinSize(); ; size+=ranges.getSkipSize()) {
                if (size == keySize) {
                    return true;
                }
                if (size == ranges.getMaxSize()) {
                    // go to the next set of ranges
                    break;
                }
            }
        }
        return false;
    }
}
