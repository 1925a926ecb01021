/*
 * Supplies file access for temporary and partially rewritten files. resolveFile picks an unused
 * temporary file name in a directory. openRandomAccess opens a file for writing at a given offset,
 * first cutting any existing file back to that many bytes by copying its head out of a renamed
 * copy. The static counter numbers those renamed copies.
 */
package app.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

public class TempFileProvider implements FileAccessor
{
	static int counter = 0;
	
	//--------------------------------------------------------------------------------------------
	
	public void setReceiveBufferSize(Socket socket, int size) throws SocketException
	{
	}

	public void setSendBufferSize(Socket socket, int size) throws SocketException
	{
	}

    //--------------------------------------------------------------------------------------------
    
	public File resolveFile(String path) throws ProcessingException
    {
    	// Puts the current thread's hash code into the name. The chosen file is only checked for
    	// absence, not created here.
    	int id = Thread.currentThread().hashCode();
    	path = ensureDirectory(path);

    	int c = 1;
		File f = new File(path + "ipw" + id + "0.tmp");
		
		while (f.exists())
		{
			// Suffixes 0 to 9999 are tried in turn, and when all of them exist, error 285 is
			// thrown.
			if (c == 10000)
				throw new ProcessingException(285, "Could not create temporary file.");
			
			f = new File(path + "ipw" + id + "" + c + ".tmp");
			c++;
		}
		
		return f;
	}

    private String ensureDirectory(String path) throws ProcessingException
    {
        // A null or empty path, or a directory that does not exist, falls back to "", so the name
        // is relative to the working directory.
        if (path == null || path.length() <= 0) {
        	return "";
        }

        if (!path.endsWith("/")) {
            path = path + "/";
        }

        // Check to see if this is a valid directory...
        File f = new File(path);
        if (!f.exists()) {
        	return "";
        }

        return path;
    }

	public RandomAccessFile openRandomAccess(String filename, long position) throws IOException 
	{
		RandomAccessFile raf;
		
		File f = new File(filename);
		if (position == 0) {
			// Writing from the start: delete any existing file first
			if (f.exists()) {
				f.delete();
			}
			raf = new RandomAccessFile(filename, "rw");
			
		} else {
			
			// if the file exists and we want to write info the middle
			// of the file, then we need to copy the past section of the file
			// and then seek to the end.
			if (f.exists()) {
				File tmpFile = null;
				// Renaming frees the original name so that the first position bytes can be copied
				// back into a fresh file under it.
				tmpFile = new File(filename + (counter++));
				f.renameTo(tmpFile);
				
				FileInputStream fin = new FileInputStream(tmpFile);
				FileOutputStream fout = null;
				try {
				fout = new FileOutputStream(filename);
				
				byte[] b= new byte[4096];
				int bytesRead = 0;
				boolean done = false;
				long totalBytesRead = 0;
				while ( !done && (bytesRead = fin.read(b)) != -1 ) {
					// Trims the final chunk. For example, position 10000 with 4096-byte reads
					// copies 4096, 4096 and then 1808 bytes; a file shorter than position is
					// copied whole.
					if (totalBytesRead + bytesRead >= position) {
						bytesRead = (int)(position - totalBytesRead);
						done = true;
					}
					totalBytesRead += bytesRead;
					fout.write(b, 0, bytesRead);
				}

				} finally {
					// Closes both streams and deletes the renamed copy even when copying fails.
					try {
						if (fout != null) {
							fout.close();
						}
					} finally {
						fin.close();
						tmpFile.delete();
					}
				}
			}

			raf = new RandomAccessFile(filename, "rw");
			// Seeks to position even if the file ended earlier or did not exist before.
			raf.seek(position);
		}
		
		return raf;
	}
}
