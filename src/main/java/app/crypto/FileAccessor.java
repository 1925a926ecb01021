/*
 * Gathers file resolution, sized random-access opening and socket buffer sizing behind one
 * interface, so callers go through a single implementation.
 */
package app.crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

interface FileAccessor {
    public File resolveFile(String fileName) throws ProcessingException;
    public RandomAccessFile openRandomAccess(String fileName, long fileSize) throws IOException;
    public void setSendBufferSize(Socket sock, int size) throws SocketException;
    public void setReceiveBufferSize(Socket sock, int size) throws SocketException;
}
