/*
 * Runs block transforms over byte arrays through an abstract processBlock, which subclasses supply
 * and which the loops here expect to transform the inherited buffer. Each chain and feedback loop
 * stages data in buffer, calls processBlock, then copies the result out. decryptChain and both
 * feedback loops start from iv and write the final buffer back to it, so the next call continues
 * from where this one stopped. doFinal pads the input when needed and hands it to processChunk
 * with an output array of the same length.
 */
package app.crypto;

abstract class BlockCipherMode2 extends BlockCipherMode {
    protected BlockCipherMode2(byte[] iv, int blockSize, int outputSize, int cipherMode, int padding) {
        super(iv, blockSize, outputSize, cipherMode, padding);
    }

    protected abstract void processBlock() throws Exception;

    protected void encryptChain(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        while (inputLength > 0) {
            // Copies a full block on each pass, so inputLength must be a multiple of blockBytes;
            // any other length makes the loop read past the input block.
            System.arraycopy(input, inputOffset, buffer, 0, blockBytes);
            inputOffset += blockBytes;

            processBlock();

            System.arraycopy(buffer, 0, output, outputOffset, blockBytes);
            outputOffset += blockBytes;
            inputLength -= blockBytes;
        }
    }

    protected void decryptChain(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        System.arraycopy(iv, 0, buffer, 0, blockBytes);

        while (inputLength > 0) {
            for (int i = 0; i < blockBytes; ++i) {
                // XORs the next input block into buffer, which holds iv on the first pass and the
                // previous processBlock result after that.
                buffer[i] = (byte)(buffer[i] ^ input[inputOffset++]);
            }

            processBlock();

            System.arraycopy(buffer, 0, output, outputOffset, blockBytes);
            outputOffset += blockBytes;
            inputLength -= blockBytes;
        }

        System.arraycopy(buffer, 0, iv, 0, blockBytes);
    }

    protected void encryptFeedback(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        System.arraycopy(iv, 0, buffer, 0, blockBytes);

        while (inputLength > 0) {
            processBlock();

            // Caps the last pass at the bytes left, so these feedback loops take any length: 20
            // bytes with 16-byte blocks run one full pass and one pass of 4.
            int blockSize = Math.min(inputLength, blockBytes);

            for (int i = 0; i < blockSize; ++i) {
                output[outputOffset++] = (byte)(buffer[i] ^ input[inputOffset++]);
                --inputLength;
            }
        }

        System.arraycopy(buffer, 0, iv, 0, blockBytes);
    }

    protected void decryptFeedback(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset) throws Exception {
        System.arraycopy(iv, 0, buffer, 0, blockBytes);

        while (inputLength > 0) {
            processBlock();

            int blockSize = Math.min(inputLength, blockBytes);

            for (int i = 0; i < blockSize; ++i) {
                // Unlike encryptFeedback, stores each output byte back into buffer, so the next
                // processBlock runs on this pass's result.
                output[outputOffset++] = (buffer[i] = (byte)(buffer[i] ^ input[inputOffset++]));
                --inputLength;
            }
        }

        System.arraycopy(buffer, 0, iv, 0, blockBytes);
    }

    public byte[] doFinal(byte[] input, int inputOffset, int inputLength) throws Exception {
        if (inputOffset + inputLength > input.length) {
            throw new Exception("Offset and length combination goes beyond bounds of array.");
        }

        // Modes 3 and 4 skip both the length check and the padding below, so their result has
        // exactly inputLength bytes.
        int extra = inputLength % blockBytes;

        if ((mode != 4) && (mode != 3) && (extra > 0) && (feedbackSize == 1)) {
            throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
        }

        // padLength is never 0 here, because an input that is already a multiple of blockBytes
        // gets a whole extra block: with 16-byte blocks, 32 bytes become 48, and 20 bytes get 12
        // pad bytes to make 32.
        if ((feedbackSize != 1) && (mode != 4) && (mode != 3)) {
            int padLength = blockBytes - extra;
            
            if (padLength > 0) {
                byte[] temp = new byte[inputLength + padLength];
                
                System.arraycopy(input, inputOffset, temp, 0, inputLength);
                
                byte padByte = 0;
                
                // feedbackSize 2 fills the padding with the pad count itself; 3 and any other
                // value fill it with zeros.
                switch (feedbackSize) {
                case 2: // pkcs
                    padByte = (byte)padLength;
                    break;

                case 3: // zeros
                    padByte = 0;
                    break;

                default:
                    break;
                }

                for (int i = inputLength; i < inputLength + padLength; ++i) {
                    temp[i] = padByte;
                }

                // Later steps read from the padded copy, so the caller's array is left unchanged.
                input = temp;
                inputOffset = 0;
                inputLength += padLength;
            }
        }

        byte[] result = new byte[inputLength];

        processChunk(input, inputOffset, inputLength, result, 0);

        return result;
    }
}
