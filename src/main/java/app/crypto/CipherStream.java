package app.crypto;

/**
 * Block cipher mode running the AES engine on 16-byte blocks.
 */
class CipherStream extends BlockCipherMode2 {

    /**
     * Expanded round keys
     */
    private int[] keySchedule = new int[64];
    /**
     * Number of rounds
     */
    private int rounds = 10;

    /**
     * @param key byte []
     * @param iv byte []
     * @param encryption int
     * @param mode int
     */
    CipherStream(byte[] key, byte[] iv, int encryption, int mode) {
        super(iv, 16, 16, encryption, mode);
        // The round count comes from the key expansion and replaces the default of 10.
        rounds = AESEngine.expandKey(key, keySchedule, new int[64]);

    }

    /**
     * Processes one block of data
     */
    protected void processBlock() throws Exception {
        // Only the engine's encryption direction is called, whatever the encryption argument was.
        AESEngine.encryptBlock(buffer, keySchedule, rounds);
    }

}
