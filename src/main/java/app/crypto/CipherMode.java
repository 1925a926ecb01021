/*
 * Runs a subclass's single-block transform over whole byte ranges, and offers a doFinal that
 * checks bounds, processes a chunk and strips padding. Every routine moves data through the shared
 * buffer field: input is copied in, transformBlock changes it in place, and the result is copied
 * or XORed out. The chained and feedback routines also read and rewrite iv, so that state carries
 * from one call to the next.
 */
package app.crypto;

abstract class CipherMode extends BlockCipherMode {
    protected CipherMode(byte[] key, int cryptAction, int padding, int keyFormat, int algorithm) {
        super(key, cryptAction, padding, keyFormat, algorithm);
    }

    /**
     * Copies each blockBytes-sized block into buffer, lets transformBlock act on it and copies it
     * out; plainLength must be a multiple of blockBytes, or the last copy reads past the given
     * range.
     */
    protected void encryptChain(byte[] plainText, int plainOffset, int plainLength, byte[] cipherText, int cipherOffset) throws Exception {
        while (plainLength > 0) {
            System.arraycopy(plainText, plainOffset, this.buffer, 0, this.blockBytes);
            plainOffset += this.blockBytes;
            transformBlock();
            System.arraycopy(this.buffer, 0, cipherText, cipherOffset, this.blockBytes);
            cipherOffset += this.blockBytes;
            plainLength -= this.blockBytes;
        }
    }

    protected void decryptChain(byte[] cipherText, int cipherOffset, int cipherLength, byte[] plainText, int plainOffset) throws Exception {
        while (cipherLength > 0) {
            System.arraycopy(cipherText, cipherOffset, this.buffer, 0, this.blockBytes);
            transformBlock();
            for (int i = 0; i < this.blockBytes; i++) {
                // XORs the transformed block with the previous ciphertext block held in iv, then
                // stores this ciphertext byte in iv for the next block; the input array is read
                // because buffer now holds plaintext. For 32 bytes with 16-byte blocks, block two
                // is XORed with block one.
                this.buffer[i] = (byte)(this.buffer[i] ^ this.iv[i]);
                this.iv[i] = cipherText[cipherOffset++];
            }
            System.arraycopy(this.buffer, 0, plainText, plainOffset, this.blockBytes);
            plainOffset += this.blockBytes;
            cipherLength -= this.blockBytes;
        }
    }

    protected void encryptFeedback(byte[] plainText, int plainOffset, int plainLength, byte[] cipherText, int cipherOffset) throws Exception {
        // Starts from iv; each transformBlock call turns buffer into the next bytes to XOR with
        // the input, and a short final block uses only its first blockLength bytes.
        System.arraycopy(this.iv, 0, this.buffer, 0, this.blockBytes);
        while (plainLength > 0) {
            transformBlock();
            int blockLength = Math.min(plainLength, this.blockBytes);
            for (int i = 0; i < blockLength; i++) {
                cipherText[cipherOffset++] = (byte)(this.buffer[i] ^ plainText[plainOffset++]);
                plainLength--;
            }
        }
        // Saves the last buffer into iv so that a later call continues from it.
        System.arraycopy(this.buffer, 0, this.iv, 0, this.blockBytes);
    }

    protected void decryptFeedback(byte[] cipherText, int cipherOffset, int cipherLength, byte[] plainText, int plainOffset) throws Exception {
        System.arraycopy(this.iv, 0, this.buffer, 0, this.blockBytes);
        while (cipherLength > 0) {
            transformBlock();
            int blockLength = Math.min(cipherLength, this.blockBytes);
            for (int i = 0; i < blockLength; i++) {
                // temp is needed because buffer[i] is overwritten with the ciphertext byte, which
                // feeds the next transformBlock call.
                byte temp = (byte)(cipherText[cipherOffset] ^ this.buffer[i]);
                this.buffer[i] = cipherText[cipherOffset++];
                plainText[plainOffset++] = temp;
                cipherLength--;
            }
        }
        System.arraycopy(this.buffer, 0, this.iv, 0, this.blockBytes);
    }

    protected abstract void transformBlock() throws Exception;

    public byte[] doFinal(byte[] inputData, int inputOffset, int inputLength) throws Exception {
        if (inputOffset + inputLength > inputData.length)
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        // Modes 3 and 4 accept any length; all other modes need whole blocks.
        if ((this.mode != 4 && this.mode != 3) && inputLength % this.blockBytes != 0)
            throw new Exception("Length must be a multiple of InputBlockSize.");
        byte[] outputData = new byte[inputLength];
        processChunk(inputData, inputOffset, inputLength, outputData, 0);
        if (this.mode != 4 && this.mode != 3) {
            int padLength = 0;
            // feedbackSize 2 reads the pad length from the last byte, so 16 bytes ending in 0x04
            // return 12 bytes; feedbackSize 3 counts trailing zero bytes, so an all-zero output
            // becomes empty.
            switch (this.feedbackSize) {
                case 2:
                    padLength = outputData.length > 0 ? outputData[outputData.length - 1] & 0xFF : 0;
                    break;
                case 3:
                    // strip trailing zero bytes
                    while (padLength < outputData.length && outputData[outputData.length - (1 + padLength)] == 0)
                        padLength++;
                    break;
            }
            if (padLength > outputData.length)
                throw new CryptoException("Invalid padding. This may be an indication that the key is incorrect.");
            if (padLength > 0) {
                byte[] cleanData = new byte[outputData.length - padLength];
                System.arraycopy(outputData, 0, cleanData, 0, cleanData.length);
                outputData = cleanData;
            }
        }
        return outputData;
    }
}
