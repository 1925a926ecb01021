/*
 * Cipher mode over 8-byte blocks that builds three 32-int key schedules from consecutive 8-byte
 * slices of the key and runs each block through TripleDes.
 */
package app.crypto;

class TripleDesEncryptor extends CipherMode 
{
	private int[] key1 = new int[32];
    private int[] key2 = new int[32];
    private int[] key3 = new int[32];
    
    //--------------------------------------------------------------------------------------------

    TripleDesEncryptor(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);

        AesKeyExpander.expandKey(key, 0, key1);
        AesKeyExpander.expandKey(key, 8, key2);
        
        if (key.length == 24) {
        	key3 = new int[32];
        	AesKeyExpander.expandKey(key, 16, key3);
        } else {
        	// A 16-byte key reuses the first schedule as the third, so bytes 0 to 7 drive both
        	// outer steps.
        	key3 = key1;
        }

        this.ready = true;
        this.encrypting = true;
    }

    //--------------------------------------------------------------------------------------------
    
    protected void transformBlock() throws Exception
    {
    	// Modes 3 and 4 encrypt; every other mode decrypts.
    	if (mode != 4 && mode != 3) {
    		TripleDes.decryptBlock(buffer, key1, key2, key3);
    	} else {
    		TripleDes.encryptBlock(buffer, key1, key2, key3);
    	}
    }
}
