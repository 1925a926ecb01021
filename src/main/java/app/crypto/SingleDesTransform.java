/*
 * Block transform over 8-byte blocks. It expands the key into a 32-int schedule once, then runs
 * every block through AesKeyExpander.cipherBlock in place, whatever the mode.
 */
package app.crypto;

class SingleDesTransform extends BlockCipherMode2
{
	private int[] key = new int[32];

    //--------------------------------------------------------------------------------------------

    SingleDesTransform(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);

        AesKeyExpander.expandKey(key, 0, this.key);

        this.ready = true;
        this.encrypting = true;
    }

    //--------------------------------------------------------------------------------------------
    
    protected void processBlock() throws Exception {
    	AesKeyExpander.cipherBlock(buffer, key);
    }
}
