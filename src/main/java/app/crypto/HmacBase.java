package app.crypto;

/**
 * Implements a generic HMAC algorithm that works with MD5 or SHA1.
 */
public abstract class HmacBase extends KeyedHash
{
    // -- Instance fields --

    // Have we got any data yet?
    private boolean hashingStarted = false;

    // These holds the actual hashing algorithm we use.
    private HashAlgorithm innerHash = null;
    private HashAlgorithm outerHash = null;

    // The name of this HMAC algorithm.
    private String algorithm;

    // These are the padding blocks used by HMAC: inner and outer pads
    // for the main hash, and a block buffer used for actual block
    // processing.
    private byte[] innerPad = new byte[64];
    private byte[] outerPad = new byte[64];
    private byte[] blockBuffer = null;

    // This is the number of bytes of buffered stuff we have
    // (unprocessed data which is in blockBuffer).
    private int bufferUsed = 0;


    // -- Public methods --

    /**
     * A constructor that sets the algorithm.
     */
    protected HmacBase (String alg, byte[] keyBytes)
        throws CryptoException
    {
        setAlgorithm (alg);
        setKey (keyBytes);
    }


    /**
     * Sets the algorithm.
     */
    public void setAlgorithm (String alg)
        throws CryptoException
    {
        algorithm = alg;
        innerHash = CipherUtil.getCipher (algorithm);
        outerHash = CipherUtil.getCipher (algorithm);
        hashingStarted = false;
        digestSize = CipherUtil.getBlockSize (outerHash);
        digestValue = new byte[digestSize / 8];
    }

    /**
     * Sets the HMAC key and prepares the inner and outer pads. Keys
     * longer than 64 bytes are hashed first.
     */
    public void setKey (byte[] keyBytes)
        throws CryptoException
    {
        if (hashingStarted)
            throw new CryptoException ("Cannot set key once hashing has begun.");

        if (keyBytes == null)
            key = new byte[0];
        else if (keyBytes.length > 64)
            key = innerHash.digest (keyBytes);
        else
            key = (byte[]) keyBytes.clone ();

        int a;

        // Copy key bytes to inner and outer pad, then XOR them with
        // the pad constants.
        for (a = 0; a < 64; a++)
            innerPad[a] = outerPad[a] = 0;
        System.arraycopy (key, 0, innerPad, 0, key.length);
        System.arraycopy (key, 0, outerPad, 0, key.length);

        for (a = 0; a < 64; a++) {
            innerPad[a] ^= 0x36;
            outerPad[a] ^= 0x5C;
        }
    }


    /**
     * Resets the internal hashing engines of this HMAC.
     */
    public void reset()
        throws CryptoException
    {
        hashingStarted = false;
        bufferUsed = 0;
    }


    /**
     * Updates HMAC operation with new data.
     */
    protected void update (byte[] data, int offset, int length)
        throws CryptoException
    {
        // If we were reset() before, or something, we need to prime
        // the HMAC algorithm with the inner pad bytes.
        if (!hashingStarted) {
            innerHash.reset ();
            innerHash.process (innerPad, 0,
                    64, innerPad, 0);
            blockBuffer = new byte[64];

            hashingStarted = true;
        }

        // The HMAC operation involves fixed block sizes aligned to the
        // start of stream.  We explicitly buffer any unaligned input
        // for future use.

        int inputOffset = 0;
        while (inputOffset < length) {
            int copySize = Math.min (
                blockBuffer.length - bufferUsed,
                length - inputOffset
            );

            // Copy our data to the block buffer.
            System.arraycopy (
                data, offset + inputOffset,
                blockBuffer, bufferUsed,
                copySize
            );
            bufferUsed += copySize;
            inputOffset += copySize;

            // If we have a full block, process it immediately.
            // Otherwise give up (wait for more).
            if (bufferUsed == blockBuffer.length) {
                innerHash.process (
                    blockBuffer, 0,
                    blockBuffer.length,
                    blockBuffer, 0
                );
                bufferUsed = 0;
            }
        }
    }


    /**
     * Obtains the newly created digest.
     */
    protected byte[] finish ()
        throws CryptoException
    {
        // Final processing...

        // If we got some unaligned leftovers, process them now and
        // get the inner H result.
        innerHash.doFinal (blockBuffer, 0, bufferUsed);
        bufferUsed = 0;

        byte[] innerDigest = CipherUtil.getOutputBytes (innerHash);

        // Initiate the outer hash operation.
        outerHash.reset ();
        outerHash.process (outerPad, 0,
                64, outerPad, 0);

        // Finish off the outer hash operation.
        outerHash.doFinal (innerDigest, 0, innerDigest.length);

        // Copy over to the digest buffer.
        System.arraycopy (
            CipherUtil.getOutputBytes (outerHash),
            0,
            digestValue, 0,
            digestSize / 8
        );

        // Done.
        return digestValue;
    }

}
