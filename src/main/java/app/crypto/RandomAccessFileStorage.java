package app.crypto;

import java.io.IOException;
import java.io.RandomAccessFile;

public class RandomAccessFileStorage extends IoSupport implements FileAccessor 
{
	public RandomAccessFile openRandomAccess(String path, long length) throws IOException 
	{
		// Truncates the file to the given length and positions at its end.
		RandomAccessFile raf = new RandomAccessFile(path, "rw");
		raf.seek(length);
		raf.setLength(length);
		return raf;
	}
}
