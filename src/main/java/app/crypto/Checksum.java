package app.crypto;

interface Checksum 
{
	/**
	 * Updates the checksum with the bytes from the buffer.
	 */
	void update(byte[] buffer, int offset, int length);

	/**
	 * Returns the current checksum
	 */
	long getValue();
}
