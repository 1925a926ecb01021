/*
 * Runs 8-byte blocks of a cipher mode through ByteUtils, using a key schedule built once from the
 * key. Modes 3 and 4 encrypt each block in place, and every other mode decrypts it.
 */
package app.crypto;

class BlockTransform extends CipherMode 
{
	private int[] keySchedule;

    //--------------------------------------------------------------------------------------------

    BlockTransform(byte[] key, byte[] iv, int mode, int padding) {
        super(iv, 8, 8, mode, padding);

        if (this.mode != 4 && this.mode != 3) {
			keySchedule = ByteUtils.buildKeySchedule(key);
		} else {
			keySchedule = ByteUtils.buildKeySchedule(key);
		}

        this.ready = true;
        this.encrypting = true;
    }

	//--------------------------------------------------------------------------------------------
	
    protected void transformBlock() throws Exception
    {
		if (mode != 4 && mode != 3) {
			ByteUtils.decryptWithSchedule(buffer, keySchedule);
		} else {
			ByteUtils.encryptWithSchedule(buffer, keySchedule);
		}
    }
}
