/*
 * Static three-key routines for 8-byte blocks that pack the bytes into two ints, apply three key
 * schedules, and unpack the result in place.
 */
package app.crypto;

public class TripleDes extends TripleDesBase
{
	static void encryptBlock(byte[] block, int[] key1, int[] key2, int[] key3)
    {
        int[] data = new int[2];

        for (int i=0, j=0; i<2; i++) {
        	// Packs bytes little-endian, e.g. 01 02 03 04 becomes 0x04030201. The masks stop a
        	// negative byte's sign bits from spilling into the higher bytes.
        	data[i] = (block[j++] & 0x000000FF)       | ((block[j++] << 8) & 0x0000FF00) |
        			  ((block[j++] << 16) & 0x00FF0000 | ((block[j++] << 24) & 0xFF000000));
		}

        AesKeyExpander.roundReverse(data, key1);
        AesKeyExpander.roundForward(data, key2);
        AesKeyExpander.roundReverse(data, key3);

        // Writes the ints back low byte first, matching the packing above.
        for (int i=0, j=0; i<2; i++) {
        	block[j++] = (byte)(data[i]);
	        block[j++] = (byte)(data[i] >>> 8);
	        block[j++] = (byte)(data[i] >>> 16);
	        block[j++] = (byte)(data[i] >>> 24);
        }
    }

	static void decryptBlock(byte[] block, int[] key1, int[] key2, int[] key3)
    {
        int[] data = new int[2];

        for (int i=0, j=0; i<2; i++) {
        	data[i] = (block[j++] & 0x000000FF)       | ((block[j++] << 8) & 0x0000FF00) |
		              ((block[j++] << 16) & 0x00FF0000 | ((block[j++] << 24) & 0xFF000000));
		}

        // Runs the steps of encryptBlock in mirror order: forward with key3, reverse with key2,
        // then forward with key1.
        AesKeyExpander.roundForward(data, key3);
        AesKeyExpander.roundReverse(data, key2);
        AesKeyExpander.roundForward(data, key1);

        for (int i=0, j=0; i<2; i++) {
        	block[j++] = (byte)(data[i]);
	        block[j++] = (byte)(data[i] >>> 8);
	        block[j++] = (byte)(data[i] >>> 16);
	        block[j++] = (byte)(data[i] >>> 24);
        }
    }
}
