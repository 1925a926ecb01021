/*
 * Block mode that builds a word schedule from the engine bytes when constructed and marks itself
 * ready and encrypting; processBlock hands the inherited buffer and that schedule to
 * ByteUtils.encryptWithSchedule.
 */
package app.crypto;

class CBCBlockMode extends BlockCipherMode2 {

    private int[] keyWords;

    CBCBlockMode (byte[] engine, byte[] key, int flags, int offset) {
        super(key, 8, 8, flags, offset);

        keyWords = ByteUtils.buildKeySchedule(engine);
        ready = true;
        encrypting = true;
    }

    protected void processBlock () throws Exception {

        ByteUtils.encryptWithSchedule(buffer, keyWords);
    }
}
