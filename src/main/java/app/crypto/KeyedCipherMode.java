/*
 * Cipher mode with 16-byte blocks whose key is expanded once at construction and then used by
 * transformBlock on the inherited buffer.
 */
package app.crypto;

class KeyedCipherMode extends CipherMode {
    private int[] keySchedule = new int[64];
    private int rounds = 10;

    KeyedCipherMode(byte[] key, byte[] iv, int cipherMode, int padding) {
        super(iv, 16, 16, cipherMode, padding);

        // Modes 3 and 4 keep expandKey's second output and later encrypt; other modes keep the
        // third output and decrypt, so both mode checks must agree.
        if ((mode != 4) && (mode != 3)) {
            rounds = AESEngine.expandKey(key, new int[64], keySchedule);
        } else {
            rounds = AESEngine.expandKey(key, keySchedule, new int[64]);
        }

        this.ready = true;
        this.encrypting = true;
    }

    protected void transformBlock() throws Exception {
        if ((mode == 4) || (mode == 3)) {
            AESEngine.encryptBlock(buffer, keySchedule, rounds);
        } else {
            AESEngine.decryptBlock(buffer, keySchedule, rounds);
        }
    }
}
