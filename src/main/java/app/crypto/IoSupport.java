package app.crypto;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

class IoSupport implements FileAccessor {

	public void setReceiveBufferSize(Socket socket, int size)
			throws SocketException {
		// Avoid setting unreasonably small buffers.
		if (size > 2048)
			socket.setReceiveBufferSize(size);
	}

	public void setSendBufferSize(Socket socket, int size)
			throws SocketException {
		// Avoid setting unreasonably small buffers.
		if (size > 2048)
			socket.setSendBufferSize(size);
	}

	public File resolveFile(String fileName) throws ProcessingException {
		try {
			File dirFile = null;

			// If the user gave us a directory name, try to make
			// it a
			// File() and generate a temporary file name in terms
			// of this
			// directory.
			if (fileName != null && fileName.length() > 0) {
				dirFile = new File(fileName);
				if (!dirFile.exists()) {
					dirFile = null;
				}
			}

			// Finally, create a temporary file name to use as
			// the real
			// file.
			return File.createTempFile("ipw", null, dirFile);
		} catch (IOException e) {
			String msg = "Error creating temporary file: "
					+ ProcessingException.messageOf(e);
			throw new ProcessingException(285, msg);
		}
	}

	public java.io.RandomAccessFile openRandomAccess(String fileName,
			long length) throws java.io.IOException {
		java.io.RandomAccessFile raf = new java.io.RandomAccessFile(
				fileName, "rw");

		// Prepare the file.
		raf.seek(length);
		raf.setLength(length);

		// And leave it open.
		return raf;
	}
}
