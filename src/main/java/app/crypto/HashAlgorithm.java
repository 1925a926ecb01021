package app.crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base class for hash algorithms.
 */
public abstract class HashAlgorithm
    implements Transform
{
    // -- Instance data --

    // The digest (hash) bit size.
    protected int digestSize = 0;

    // The last computed digest value, in raw bytes.
    protected byte[] digestValue = new byte[0];

    // Instance state.
    protected int position = 0;


    // -- Static methods --

    /**
     * Creates an instance of a hashing algorithm. Valid values for
     * the algorithm name are: "SHA1", "MD5".
     *
     * @param algorithmName -- the name of the algorithm
     * @return the hash engine implementation
     */
    public static HashAlgorithm forName (String algorithmName)
        throws CryptoException
    {
        if (algorithmName.equals ("SHA1"))
            return new Sha1 ();
        else if (algorithmName.equals ("MD5"))
            return new MD5Engine ();
        else
            throw new CryptoException ("Hash algorithm " + algorithmName + " is not supported.");
    }


    // -- Public methods --

    /**
     * Obtains the digest (output) size in bits.
     *
     * @return the digest size
     */
    public int getDigestSize ()
    {
        return digestSize;
    }


    /**
     * Returns the digest value. This will be a zero-length array
     * before the hash is finished.
     *
     * @return the digest value
     */
    public byte[] getDigest ()
    {
        return digestValue;
    }


    /**
     * Feeds the input to update and copies it unchanged to the output.
     */
    public int process (byte[] input, int inputOffset, int inputLength,
        byte[] output, int outputOffset)
        throws CryptoException
    {
        update (input, inputOffset, inputLength);
        System.arraycopy (input, inputOffset, output, outputOffset, inputLength);
        return inputLength;
    }


    /**
     * Updates with the last block and finishes the hash algorithm.
     *
     * @return a copy of the given input range
     */
    public byte[] doFinal (byte[] input, int inputOffset, int inputLength)
        throws CryptoException
    {
        update (input, inputOffset, inputLength);
        digestValue = finish ();
        byte[] output = new byte[inputLength];
        System.arraycopy (input, inputOffset, output, 0, inputLength);
        return output;
    }


    /**
     * Resets the internal hashing engine.
     */
    public abstract void reset ()
        throws CryptoException;


    /**
     * Calculates the digest value of the given bytes.  Always uses
     * the full length of the array. Performs a full, clean reset of
     * the algorithm before the calculation.
     *
     * @return the digest value
     */
    public byte[] digest (byte[] data)
        throws CryptoException
    {
        return digestRange (data, 0, data.length);
    }
    
    
    /**
     * Calculates the digest value of the given bytes.  Only uses a
     * range of the given byte array. Performs a full, clean reset of
     * the algorithm before the calculation.
     *
     * @return the digest value
     */
    public byte[] digestRange (byte[] data, int offset, int length)
        throws CryptoException
    {
        reset ();
        update (data, offset, length);
        digestValue = finish ();

        // Copy the results and return.
        return (byte[]) digestValue.clone ();
    }


    /**
     * Calculates the digest of the given input stream.  The input is
     * fed in to the algorithm in chunks of 32768 bytes. Performs a
     * full, clean reset on the algorithm before the calculation.
     *
     * @return the digest value
     */
    public byte[] digestStream (InputStream in)
        throws IOException, CryptoException
    {
        byte[] buffer = new byte[32768];
        int count = 0, offset = 0;

        reset ();
        while ((count = in.read (buffer, 0, buffer.length)) > 0)
            update (buffer, 0, count);

        digestValue = finish ();
        return (byte[]) digestValue.clone ();
    }


// -- Implementor methods --

    /**
     * Adds a chunk of data to the algorithm. The calculation will be
     * updated.
     */
    protected abstract void update (byte[] data, int offset, int length)
        throws CryptoException;


    /**
     * Finishes and seals the calculation, returning a digest.
     *
     * @return the final digest value
     */
    protected abstract byte[] finish ()
        throws CryptoException;

}
