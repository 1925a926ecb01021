/*
 * Writes bytes across a sequence of files, opening a new file each time maxFileSize bytes have
 * gone to the current one; when maxFileSize is 0 or less it never rolls over. openFile closes the
 * current stream, resets bytesWritten and builds the next file name. The write methods track
 * bytesWritten so that rollover happens at the exact byte boundary.
 */
package app.crypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class SplitFileOutputStream extends OutputStream {
    FileOutputStream fileStream = null;
    private boolean overwrite = false;
    private String fileName = "";
    private long maxFileSize = 0L;
    private long bytesWritten = 0L;
    private int fileIndex = 0;

    public SplitFileOutputStream(String fileName, long maxFileSize, boolean overwrite) throws ProcessingException {
        this.maxFileSize = maxFileSize;
        this.fileName = fileName;
        this.overwrite = overwrite;

        this.openFile(fileName);
    }

    private void openFile(String fileName) throws ProcessingException {
        try {
            if (this.fileStream != null) {
                this.fileStream.close();
            }
        } catch (IOException ex) {
            throw new ProcessingException(304, "Error closing file \"" + fileName + "\".");
        }

        this.bytesWritten = 0;

        // Only the first run of '?' is replaced, and only when it does not start the name. The
        // index is zero-padded to the run's width but never cut, so "part??.bin" gives
        // "part03.bin" for index 3 and "part123.bin" for index 123. Without any '?', rollover
        // reopens the same path.
        if (this.maxFileSize > 0) {
            if (fileName.indexOf("?") > 0) {
                // Replace the run of '?' characters with the zero-padded file index.
                String ixStr = "";

                int firstIx = fileName.indexOf("?");
                int ix = firstIx;
                int digits = 0;

                while ((ix < fileName.length()) && (fileName.charAt(ix) == '?')) {
                    ++digits;
                    ++ix;
                }

                ixStr += this.fileIndex;

                while (digits > ixStr.length()) {
                    ixStr = "0" + ixStr;
                }

                fileName = fileName.substring(0, firstIx) + ixStr + fileName.substring(firstIx + digits);

                ++this.fileIndex;
            }
        }

        // With overwrite false, any existing file at the built name stops the open with error 8.
        boolean exists = (new File(fileName)).exists();

        if ((!this.overwrite) && exists) {
            throw new ProcessingException(8,
                "File \"" + fileName + "\" exists and Overwrite is set to false.");
        }

        try {
            this.fileStream = new FileOutputStream(fileName);
        } catch (IOException ex) {
            throw new ProcessingException(3, "Cannot create file \"" + fileName + "\".");
        }
    }

    public void write(byte[] buffer) throws IOException {
        this.write(buffer, 0, buffer.length);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (buffer == null) {
            throw new NullPointerException();
        } else if ((offset < 0) || (offset > buffer.length) || (length < 0) ||
                   ((offset + length) > buffer.length) || ((offset + length) < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (length == 0) {
            return;
        }

        while (length > 0) {
            int chunkSize = length;

            if (this.maxFileSize > 0) {
                // Limits each write to the room left in the current file: with maxFileSize 100, 90
                // bytes already written and 25 requested, 10 bytes go here and 15 go to the next
                // file.
                chunkSize = (int)Math.min((long)length, this.maxFileSize - this.bytesWritten);
            }

            this.fileStream.write(buffer, offset, chunkSize);

            offset += chunkSize;
            length -= chunkSize;
            this.bytesWritten += chunkSize;

            // Rollover happens as soon as a file is full, so a write that ends exactly at the
            // limit already creates the next, empty file.
            if ((maxFileSize > 0) && (this.bytesWritten >= this.maxFileSize)) {
                this.openFile(this.fileName);
            }
        }
    }

    public void flush() throws IOException {
        this.fileStream.flush();
    }

    public void close() throws IOException {
        this.fileStream.close();
    }

    public void write(int byteVal) throws ProcessingException {
        // Single-byte writes check for rollover before writing, which also covers a file filled by
        // an earlier call.
        if ((this.maxFileSize > 0) && (this.bytesWritten >= this.maxFileSize)) {
            this.openFile(this.fileName);
        }

        try {
            fileStream.write(byteVal);
        } catch (IOException ex) {
            throw new ProcessingException(3, "Cannot create file \"" + this.fileName + "\".");
        }

        this.bytesWritten += 1;
    }

    public int getFileIndex() {
        return fileIndex;
    }
}
