/*
 * Contract for a cipher step: process fills a caller buffer, and doFinal returns an array.
 */
package app.crypto;

public interface Transform 
{
	int process(byte[] input, int inputOffset, int inputCount, byte[] output, int outputOffset) throws Exception;
	byte[] doFinal(byte[] input, int offset, int count) throws Exception;
}
