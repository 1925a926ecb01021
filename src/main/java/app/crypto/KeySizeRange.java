package app.crypto;

/**
 * This helper class represents a range of legal key sizes.
 */
public class KeySizeRange 
{
	private int minSize = 0;
	private int maxSize = 0;
	private int skipSize = 0;

	public KeySizeRange(int minSize, int maxSize, int skipSize) 
	{
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.skipSize = skipSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public int getMinSize() {
		return minSize;
	}

	public int getSkipSize() {
		return skipSize;
	}
}
