package app.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * Data encoding/decoding controller.
 */
public class Codec extends RecordingSession
{
	private byte[] hmacKey = SystemInfo.EMPTY;
	private String hmacAlgorithm = "SHA1";
	private int state = 0;
	InputStream input = null;
	OutputStream output = null;
	private int progressStep = 1, progressLevel = 1;
	private int inputSize = 0;
	private boolean progressEnabled = true, overwrite = false;
	protected int mode = 0;
	private String fileName = "", permissions = "755";
	private byte[] decodedData = SystemInfo.EMPTY, encodedData = SystemInfo.EMPTY;
	private String inputFileName = "", outputFileName = "";
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private boolean closeInput = false, closeOutput = false, fileUsed = false;
	private int lineLength = 76;
	private boolean paused = false;
	private long size = 0;
	int bufferIndex = 0, bufferPos = -1, bufferLength = -1;
	byte[][] lineBuffers = null;
	byte[] lineBuffer = null, currentBuffer = null;
	private long partSize = 0;
	private int partLength = 128, crcCheck = 2, writtenCount = 0;
	private ProgressListener listener = null;
	/** Base64 alphabet */
	private static final char base64Alphabet[] = new char[64];
	/** Symbol values for the Base64 decoding */
	private static final byte base64Table[] = new byte[128];
	private static final int base64TableSize = base64Table.length;
	private boolean lineEndings = true;
	// for URL-encoding
	boolean[] safeChars = {
		false, false, false, false, false, false, false, false, false, false,
		true, false, false, true, true, false, true, true, true, true,
		true, true, true, true, true, true, false, false, false, false,
		false, false, true, true, true, true, true, true, true, true,
		true, true, true, true, true, true, true, true, true, true,
		true, true, true, true, true, true, true, true, true, false,
		false, false, false, true, false, true, true, true, true, true,
		true, true, true, true, true, true, true, true, true, true,
		true, true, true, true, true, true, true, true, true, true,
		true, false, false, false, false, false
	};
	private boolean upperCase = false; // selects upper case HEX digits
	private static final char lowerHexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'a', 'b', 'c', 'd', 'e', 'f'
	};
	private static final char upperHexDigits[] = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
		'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * Creates a new instance.
	 *
	 * @param progressListener notified on progress changes, if it is a
	 * ProgressListener
	 * @param sessionIdentifier passed to the base class
	 */
	public Codec(Object progressListener, Object sessionIdentifier)
	{
		super(sessionIdentifier);
		// Any other object is ignored, and then no progress is sent.
		if(progressListener instanceof ProgressListener)
			listener = (ProgressListener)progressListener;
		// The two 100-byte buffers alternate in quoted-printable and uuencode output. lineBuffer
		// (63 bytes) is shared by the uuencode header reader and the decoder.
		lineBuffers = new byte[2][];
		lineBuffers[0] = new byte[100];
		lineBuffers[1] = new byte[100];
		lineBuffer = new byte[63];
		currentBuffer = lineBuffers[bufferIndex];
		// initialize base64 static data
		initTables();
	}

	/**
	 * Applies a configuration entry; overrides the base method.
	 *
	 * @param entry the configuration entry to apply
	 * @return the resulting value when reading
	 * @throws ProcessingException
	 */
	protected String applyConfig(ConfigEntry entry) throws ProcessingException
	{
		String result;
		// A bare entry reads the current value, and an entry with a value sets it and returns "".
		if(entry.nameEquals("HMACKey"))
		{
			if(entry.isBare())
				result = getHmacKey();
			else
			{
				setHmacKey(entry.getValue());
				result = "";
			}
		}
		else if(entry.nameEquals("HMACAlgorithm"))
		{
			if(entry.isBare())
				result = getHmacAlgorithm();
			else
			{
				setHmacAlgorithm(entry.getValue());
				result = "";
			}
		}
		else if(entry.nameEquals("Base64LineLength"))
		{
			if(entry.isBare())
				result = String.valueOf(getLineLength());
			else
			{
				setLineLength(entry.asInt());
				result = "";
			}
		}
		else if(entry.nameEquals("MaxFileSize"))
		{
			if(entry.isBare())
				result = String.valueOf(getSize());
			else
			{
				setSize(entry.asLong());
				result = "";
			}
		}
		else
			result = super.applyConfig(entry);
		return result;
	}

	/**
	 * Runs operation 1: decodes the input with the current format.
	 *
	 * @throws ProcessingException
	 */
	public void encode() throws ProcessingException
	{
		// Operation 1 reads decodedData or inputFileName and stores an in-memory result in
		// encodedData.
		process(1);
	}

	/**
	 * Runs operation 2: encodes or hashes the input with the current format.
	 *
	 * @throws ProcessingException
	 */
	public void decode() throws ProcessingException
	{
		// Operation 2 reads encodedData or the file named by outputFileName and stores an
		// in-memory result in decodedData.
		process(2);
	}

	/**
	 * Enables or disables progress change notification.
	 *
	 * @param enabled true to enable progression notification
	 */
	public void setProgressEnabled(boolean enabled)
	{
		progressEnabled = enabled;
	}

	/**
	 * Sets the input data used by decode().
	 *
	 * @param data the data to constitute the input
	 */
	public void setEncodedBytes(byte[] data)
	{
		data = CodecUtils.nullToEmpty(data);
		setEncodedRange(data, 0, data.length);
	}

	/**
	 * Sets a range of the input data used by decode().
	 *
	 * @param data the data to constitute the input
	 * @param startIndex position of the desired range's first element
	 * @param size count of elements in the desired range
	 */
	public void setEncodedRange(byte[] data, int startIndex, int size)
	{
		encodedData = CodecUtils.subarrayClamped(data, startIndex, size);
	}

	/**
	 * Returns the result of encode().
	 *
	 * @return the result data
	 */
	public byte[] getEncodedData()
	{
		return encodedData;
	}

	/**
	 * Sets the input data used by encode().
	 *
	 * @param data the data to constitute the input
	 */
	public void setDecodedBytes(byte[] data)
	{
		data = CodecUtils.nullToEmpty(data);
		setDecodedRange(data, 0, data.length);
	}

	/**
	 * Sets a range of the input data used by encode().
	 *
	 * @param data the data to constitute the input
	 * @param startIndex position of the desired range's first element
	 * @param size count of elements in the desired range
	 */
	public void setDecodedRange(byte[] data, int startIndex, int size)
	{
		decodedData = CodecUtils.subarrayClamped(data, startIndex, size);
	}

	/**
	 * Returns the result of decode().
	 *
	 * @return the result data
	 */
	public byte[] getDecodedData()
	{
		return decodedData;
	}

	/**
	 * Sets the decoding/encoding format.
	 *
	 * @param value the desired decoding/encoding format
	 */
	public void setMode(int value)
	{
		mode = value;
	}

	/**
	 * Returns the line length for Base64 encoding.
	 *
	 * @return the line length
	 */
	public int getLineLength()
	{
		return lineLength;
	}

	/**
	 * Sets the line length for Base64 encoding.
	 *
	 * @param lineLength the line length
	 */
	public void setLineLength(int lineLength)
	{
		this.lineLength = lineLength;
	}

	/**
	 * Returns the maximum size of a single output file; default is 0.
	 *
	 * @return the maximum file size
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * Sets the maximum size of a single output file; default is 0.
	 *
	 * @param value the desired maximum file size
	 * @throws ProcessingException
	 */
	public void setSize(long value) throws ProcessingException
	{
		size = value;
	}

	/**
	 * Returns the key to be used with HMAC, default is ""
	 *
	 * @return the HMAC key
	 */
	public String getHmacKey()
	{
		return CodecUtils.newString(hmacKey);
	}

	/**
	 * Sets the key to be used with HMAC, default is ""; a value starting with
	 * "0x" or "0X" is hex-decoded.
	 *
	 * @param value the desired HMAC key
	 */
	public void setHmacKey(String value)
	{
		if(value == null || value.length() == 0)
			hmacKey = SystemInfo.EMPTY;
		else
		{
			hmacKey = CodecUtils.getBytes(value);
			// The test runs on bytes, where 0x30 is '0' and 0x78 and 0x58 are 'x' and 'X'. A value
			// of only "0x" stays literal, and "0x0102" becomes the bytes 1 and 2.
			if(hmacKey.length > 2 && hmacKey[0] == 0x30 && (hmacKey[1] == 0x78 || hmacKey[1] == 0x58))
				hmacKey = Codec.hexDecode(hmacKey, 2, hmacKey.length - 2);
		}
	}

	/**
	 * Returns the algorithm to be used with HMAC, default is "SHA1"
	 *
	 * @return the HMAC algorithm
	 */
	public String getHmacAlgorithm()
	{
		return hmacAlgorithm;
	}

	/**
	 * Sets the algorithm to be used with HMAC, default is "SHA1"
	 *
	 * @param value the desired algorithm name
	 */
	public void setHmacAlgorithm(String value)
	{
		hmacAlgorithm = value;
	}

	/**
	 * Sets the file name for uuencode: the name in the "begin" line when encoding, or, ending
	 * with the file separator, the folder the decoded file is written to.
	 *
	 * @param value the file name or folder
	 */
	public void setFileName(String value)
	{
		fileName = value;
	}

	/**
	 * Moves num bytes from pos to the front, then fills the rest of the 63-byte buffer from input.
	 * At end of stream only the kept bytes come back, and callers detect this by an unchanged
	 * length.
	 */
	private String fillBuffer(int pos, int num) throws ProcessingException, IOException
	{
		int len;
		String result;
		System.arraycopy(lineBuffer, pos, lineBuffer, 0, num);
		len = input.read(lineBuffer, num, lineBuffer.length - num);
		if(len == -1)
			len = 0;
		result = CodecUtils.latin1StringRange(lineBuffer, 0, len + num);
		return result;
	}

	/**
	 * Reads the header "begin <permissions> <name>", stores permissions and returns the resulting
	 * file name. index is the parser state: 1 seeks "begin ", 2 reads permissions, 3 reads the name
	 * up to LF.
	 */
	String readBeginLine() throws ProcessingException, IOException
	{
		String line;
		int index = 0, next;
		StringBuffer name = null;
		// read until 'begin' line
		index = 1;
		line = fillBuffer(0, 0);
		for(;;)
			switch(index)
			{
			case 1: // read until 'begin'
				if((next = line.indexOf("begin ")) != -1)
				{
					index = 2;
					line = fillBuffer(next + 6, line.length() - (next + 6));
				}
				else
				{
					// Keeps the last five characters so that a "begin " split across two reads is
					// still found.
					line = fillBuffer(line.length() - 5, 5);
					// Only the five kept characters came back, so the stream ended without a begin
					// line.
					if(line.length() == 5)
						throw new ProcessingException(1, "Protocol error.");
				}
				break;
			case 2: // read permissions
				// Without a space, the search for "begin " restarts on the remaining text.
				if((next = line.indexOf(" ")) != -1)
				{
					permissions = line.substring(0, next);
					index = 3;
					int rest = line.length() - (next + 1);
					name = new StringBuffer();
					line = fillBuffer(next + 1, rest);
				}
				else
					index = 1;
				break;
			case 3: // read file name
				// line fully received
				if((next = line.indexOf("\n")) != -1)
				{
					// The return value is discarded. The call matters because it moves the bytes
					// after the newline to the front of lineBuffer, where decodeUuencode expects
					// the first data line.
					fillBuffer(next + 1, line.length() - (next + 1));
					// Drops a CR only when it sits directly before the first LF.
					if(line.indexOf("\r\n") + 1 == next)
						next--;
					line = name.toString() + line.substring(0, next);
					// A fileName ending with the separator is a target folder, and the name from
					// the header is appended to it.
					if(fileName.endsWith(SystemInfo.FILE_SEPARATOR))
						return fileName + line;
					else
						return line;
				}
				else
				{
					// All but the last character go into the name. The last one is kept so that a
					// CR at the end of this chunk stays next to an LF read in the next one.
					next = line.length();
					name.append(line.substring(0, next - 1));
					line = fillBuffer(next - 1, 1);
					// fillBuffer returned no new bytes, so the stream ended before the line break.
					if(line.length() == 1)
						throw new ProcessingException(1, "Protocol error.");
				}
				break;
			}
	}

	// open the output file
	private void openOutputFile(String outputFileName) throws ProcessingException
	{
		File file;

		file = new File(outputFileName);
		// An existing file is rejected unless overwrite is set. Missing parent folders are created
		// before opening.
		if(!overwrite && file.exists())
			throw new ProcessingException(8,
				new StringBuffer("File \"").append(outputFileName).append("\" exists and Overwrite is set to false.").toString());
		if(!file.exists())
		{
			File parent = file.getAbsoluteFile().getParentFile();
			if(parent != null)
				parent.mkdirs();
		}
		try
		{
			output = new FileOutputStream(outputFileName);
		}
		catch(IOException e)
		{
			// Code 4 means the file exists but cannot be opened, and code 3 means it could not be
			// created.
			if(file.exists())
				throw new ProcessingException(4,
					new StringBuffer("Cannot open file \"").append(outputFileName).append("\".").toString());
			else
				throw new ProcessingException(3,
					new StringBuffer("Cannot create file \"").append(outputFileName).append("\".").toString());
		}
	}

	// whether the path resolves to a location below the folder (the current folder if empty)
	private static boolean isInsideFolder(String folder, String path) throws IOException
	{
		// Both paths are canonical, so ".." segments are resolved before comparing. The walk
		// starts at the path's parent, so the folder itself never counts as inside it.
		File base = new File(folder.length() == 0 ? "." : folder).getCanonicalFile();
		for(File parent = new File(path).getCanonicalFile().getParentFile(); parent != null; parent = parent.getParentFile())
			if(parent.equals(base))
				return true;
		return false;
	}

	private void openPartOutput(String outputFileName) throws ProcessingException
	{
		output = new SplitFileOutputStream(outputFileName, size, overwrite);
	}

	/**
	 * Closes only the streams this class opened. Close errors are ignored, and both fields are
	 * cleared for the next run.
	 */
	private void closeStreams()
	{
		try
		{
			if(closeInput && input != null)
				input.close();
		}
		catch(IOException e)
		{
		}
		try
		{
			if(closeOutput && output != null)
				output.close();
		}
		catch(IOException e)
		{
		}
		input = null;
		output = null;
	}

	/**
	 * Runs an operation: 1 decodes, 2 encodes or hashes.
	 *
	 * @param mode the operation to run
	 * @throws ProcessingException
	 */
	public void process(int mode) throws ProcessingException
	{
		runMode(mode);
	}

	private void runMode(int mode) throws ProcessingException
	{
		// Only the busy check and the claim of state run under the lock. state is cleared in
		// finally, so a failed run frees the control.
		synchronized(syncLock)
		{
			// check if busy
			if(state != 0)
				throw new ProcessingException(9, "Control is busy.");
			state = mode;
		}
		// notify progress
		if(progressStep != 0)
			notifyProgress(0);
		// Progress thresholds restart at progressStep for each run.
		progressLevel = 1;
		try
		{
			// prepare streams
			input = inputStream;
			output = outputStream;
			// Streams set by the caller are never closed here. Only streams opened below are
			// marked for closing.
			closeOutput = closeInput = false;
			switch(mode)
			{
			case 1: // decoding
				if(input == null)
				{
					if(inputFileName.length() > 0)
						input = new WildcardFileInputStream(inputFileName);
					else
						input = new ByteArrayInputStream(decodedData);
					closeInput = true;
				}
				if(output == null)
				{
					String folder = "", name = "";
					if(this.mode == 0)
					{
						// A fileName ending with the separator is the folder to write into.
						// readBeginLine then returns that folder plus the header
						// name.
						folder = fileName.endsWith(SystemInfo.FILE_SEPARATOR) ? fileName : "";
						// The header is consumed even when outputFileName is set, so the decoder
						// always starts at the first data line.
						name = readBeginLine();
					}
					if(outputFileName.length() > 0)
					{
						openOutputFile(outputFileName);
						fileUsed = true;
					}
					else if(this.mode == 0 && name.length() > 0)
					{
						// Canonical paths reject names that leave the folder, such as "../x" or an
						// absolute path elsewhere. With no folder, the current directory is the
						// limit.
						if(!isInsideFolder(folder, name))
							throw new ProcessingException(1, "Protocol error. Invalid file name.");
						openOutputFile(name);
						fileUsed = true;
					}
					else
						output = new ByteArrayOutputStream();
					closeOutput = true;
				}
				if(progressStep != 0)
				{
					try
					{
						inputSize = input.available();
					}
					catch(Exception e)
					{
						onErrorStatus(20, "The specified stream does not support Available().");
						// Without available() the size stays 0, which turns off percentage reports
						// for this run.
						inputSize = 0;
					}
				}
				switch(this.mode)
				{
				case 0:
					decodeUuencode();
					break;
				case 1:
					decodeBase64();
					break;
				case 2:
					decodeQuotedPrintable();
					break;
				case 3:
					decodeUrl();
					break;
				case 9:
					decodeHtml();
					break;
				case 4:
					decodeJis();
					break;
				case 5:
					decodeYenc();
					break;
				case 8:
					decodeHex();
					break;
				default:
					throw new ProcessingException(19, "The current format does not support decoding.");
				}
				if(input instanceof WildcardFileInputStream)
					writtenCount = ((WildcardFileInputStream)input).getSequence();
				if(output instanceof ByteArrayOutputStream)
					encodedData = ((ByteArrayOutputStream)output).toByteArray();
				break;
			case 2: // encoding or hashing
				if(input == null)
				{
					// Operation 2 reads the file named by outputFileName when it exists, and
					// encodedData otherwise.
					if(new File(outputFileName).exists())
					{
						try
						{
							input = new FileInputStream(outputFileName);
						}
						catch(FileNotFoundException e)
						{
							throw new ProcessingException(4,
								new StringBuffer("Cannot open file \"").append(outputFileName).append("\".").toString());
						}
					}
					else
						input = new ByteArrayInputStream(encodedData);
					closeInput = true;
				}
				if(output == null)
				{
					// inputFileName names the output here, and size is the maximum per file.
					if(inputFileName.length() > 0)
					{
						writtenCount = 0;
						openPartOutput(inputFileName);
						fileUsed = true;
					}
					else
						output = new ByteArrayOutputStream();
					closeOutput = true;
				}
				if(progressStep != 0)
				{
					try
					{
						inputSize = input.available();
					}
					catch(Exception e)
					{
						onErrorStatus(20, "The specified stream does not support Available().");
						inputSize = 0;
					}
				}
				// Formats without a case here produce no output and no error.
				switch(this.mode)
				{
				case 0:
					// When writing to a file, the header falls back to inputFileName. Writing to
					// memory requires a fileName.
					if(fileUsed && fileName.length() == 0)
						fileName = inputFileName;
					else if(!fileUsed && fileName.length() == 0)
						throw new ProcessingException(7, "No FileName is provided.");
					encodeUuencode();
					break;
				case 1:
					encodeBase64();
					break;
				case 2:
					encodeQuotedPrintable();
					break;
				case 3:
					encodeUrl();
					break;
				case 4:
					encodeJis();
					break;
				case 5:
					encodeYenc();
					break;
				case 6:
					digest("MD5");
					break;
				case 7:
					digest("SHA1");
					break;
				case 8:
					encodeHex();
					break;
				case 9:
					encodeHtml();
					break;
				case 10:
					computeHmac();
					break;
				}
				if(output instanceof SplitFileOutputStream)
					writtenCount = ((SplitFileOutputStream)output).getFileIndex();
				if(output instanceof ByteArrayOutputStream)
					decodedData = ((ByteArrayOutputStream)output).toByteArray();
				break;
			}
		}
		catch(IOException e)
		{
			throw new ProcessingException(e);
		}
		finally
		{
			// close (temporary) streams if used
			closeStreams();
			this.state = 0;
			fileUsed = false;
		}
	}

	// notify progress change
	private void reportProgress() throws ProcessingException
	{
		int percent;
		if(progressStep != 0 && inputSize != 0 && progressEnabled)
		{
			try
			{
				// Percent of input consumed, based on what available() still reports. For example,
				// inputSize 1000 with 250 left gives 75. The loop sends every threshold passed
				// since the last call, so with step 1 a jump from 10 to 75 sends 11 through 75.
				percent = (int)((inputSize - input.available()) * 100L / inputSize);
				while(percent >= progressStep * progressLevel)
				{
					notifyProgress(progressStep * progressLevel);
					progressLevel++;
				}
			}
			catch(IOException e)
			{
				throw new ProcessingException(5, "Cannot read from input stream.");
			}
		}
	}

	/**
	 * Fills the static tables on every construction, and each call writes the same values.
	 */
	void initTables()
	{
		int index = 0;
		// Base64 alphabet
		base64Alphabet[index++] = 'A';
		base64Alphabet[index++] = 'B';
		base64Alphabet[index++] = 'C';
		base64Alphabet[index++] = 'D';
		base64Alphabet[index++] = 'E';
		base64Alphabet[index++] = 'F';
		base64Alphabet[index++] = 'G';
		base64Alphabet[index++] = 'H';
		base64Alphabet[index++] = 'I';
		base64Alphabet[index++] = 'J';
		base64Alphabet[index++] = 'K';
		base64Alphabet[index++] = 'L';
		base64Alphabet[index++] = 'M';
		base64Alphabet[index++] = 'N';
		base64Alphabet[index++] = 'O';
		base64Alphabet[index++] = 'P';
		base64Alphabet[index++] = 'Q';
		base64Alphabet[index++] = 'R';
		base64Alphabet[index++] = 'S';
		base64Alphabet[index++] = 'T';
		base64Alphabet[index++] = 'U';
		base64Alphabet[index++] = 'V';
		base64Alphabet[index++] = 'W';
		base64Alphabet[index++] = 'X';
		base64Alphabet[index++] = 'Y';
		base64Alphabet[index++] = 'Z';
		base64Alphabet[index++] = 'a';
		base64Alphabet[index++] = 'b';
		base64Alphabet[index++] = 'c';
		base64Alphabet[index++] = 'd';
		base64Alphabet[index++] = 'e';
		base64Alphabet[index++] = 'f';
		base64Alphabet[index++] = 'g';
		base64Alphabet[index++] = 'h';
		base64Alphabet[index++] = 'i';
		base64Alphabet[index++] = 'j';
		base64Alphabet[index++] = 'k';
		base64Alphabet[index++] = 'l';
		base64Alphabet[index++] = 'm';
		base64Alphabet[index++] = 'n';
		base64Alphabet[index++] = 'o';
		base64Alphabet[index++] = 'p';
		base64Alphabet[index++] = 'q';
		base64Alphabet[index++] = 'r';
		base64Alphabet[index++] = 's';
		base64Alphabet[index++] = 't';
		base64Alphabet[index++] = 'u';
		base64Alphabet[index++] = 'v';
		base64Alphabet[index++] = 'w';
		base64Alphabet[index++] = 'x';
		base64Alphabet[index++] = 'y';
		base64Alphabet[index++] = 'z';
		base64Alphabet[index++] = '0';
		base64Alphabet[index++] = '1';
		base64Alphabet[index++] = '2';
		base64Alphabet[index++] = '3';
		base64Alphabet[index++] = '4';
		base64Alphabet[index++] = '5';
		base64Alphabet[index++] = '6';
		base64Alphabet[index++] = '7';
		base64Alphabet[index++] = '8';
		base64Alphabet[index++] = '9';
		base64Alphabet[index++] = '+';
		base64Alphabet[index++] = '/';
		// base64Table is indexed by ASCII code. '+' (43) maps to 62 and '/' (47) to 63. '0'..'9'
		// (48..57) map to 52..61, 'A'..'Z' (65..90) to 0..25 and 'a'..'z' (97..122) to 26..51. -1
		// marks characters skipped while decoding, and 99 marks the '=' pad.
		index = 0;
		// initialize base64 decoding table
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = 62;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = 63;
		base64Table[index++] = 52;
		base64Table[index++] = 53;
		base64Table[index++] = 54;
		base64Table[index++] = 55;
		base64Table[index++] = 56;
		base64Table[index++] = 57;
		base64Table[index++] = 58;
		base64Table[index++] = 59;
		base64Table[index++] = 60;
		base64Table[index++] = 61;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = 99; // pad - special code
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = 0;
		base64Table[index++] = 1;
		base64Table[index++] = 2;
		base64Table[index++] = 3;
		base64Table[index++] = 4;
		base64Table[index++] = 5;
		base64Table[index++] = 6;
		base64Table[index++] = 7;
		base64Table[index++] = 8;
		base64Table[index++] = 9;
		base64Table[index++] = 10;
		base64Table[index++] = 11;
		base64Table[index++] = 12;
		base64Table[index++] = 13;
		base64Table[index++] = 14;
		base64Table[index++] = 15;
		base64Table[index++] = 16;
		base64Table[index++] = 17;
		base64Table[index++] = 18;
		base64Table[index++] = 19;
		base64Table[index++] = 20;
		base64Table[index++] = 21;
		base64Table[index++] = 22;
		base64Table[index++] = 23;
		base64Table[index++] = 24;
		base64Table[index++] = 25;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = 26;
		base64Table[index++] = 27;
		base64Table[index++] = 28;
		base64Table[index++] = 29;
		base64Table[index++] = 30;
		base64Table[index++] = 31;
		base64Table[index++] = 32;
		base64Table[index++] = 33;
		base64Table[index++] = 34;
		base64Table[index++] = 35;
		base64Table[index++] = 36;
		base64Table[index++] = 37;
		base64Table[index++] = 38;
		base64Table[index++] = 39;
		base64Table[index++] = 40;
		base64Table[index++] = 41;
		base64Table[index++] = 42;
		base64Table[index++] = 43;
		base64Table[index++] = 44;
		base64Table[index++] = 45;
		base64Table[index++] = 46;
		base64Table[index++] = 47;
		base64Table[index++] = 48;
		base64Table[index++] = 49;
		base64Table[index++] = 50;
		base64Table[index++] = 51;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
		base64Table[index++] = -1;
	}

	/**
	 * Enable or disable CR-LF line endings in Base64 encoding.
	 *
	 * @param includeLineEndings whether to enable CR-LF line endings
	 */
	public void setLineEndings(boolean includeLineEndings)
	{
		lineEndings = includeLineEndings;
	}

	void encodeBase64() throws IOException
	{
		int read, index = 0;
		byte[] buffer = new byte[3];
		for(;;)
		{
			read = input.read(buffer);
			reportProgress();
			if(read == -1)
				return;
			switch(read)
			{
			case 1:
				// Bytes are signed, so each shift is masked. 0xFF reads as -1, and (-1 >>> 2) &
				// 0x3F gives 63.
				output.write(base64Alphabet[(buffer[0] >>> 2) & 0x3F]);
				output.write(base64Alphabet[(buffer[0] << 4) & 0x30]);
				output.write('=');
				output.write('=');
				break;
			case 2:
				output.write(base64Alphabet[(buffer[0] >>> 2) & 0x3F]);
				output.write(base64Alphabet[((buffer[0] << 4) & 0x30) + ((buffer[1] >>> 4) & 0xF)]);
				output.write(base64Alphabet[(buffer[1] << 2) & 0x3C]);
				output.write('=');
				break;
			case 3:
				output.write(base64Alphabet[(buffer[0] >>> 2) & 0x3F]);
				output.write(base64Alphabet[((buffer[0] << 4) & 0x30) + ((buffer[1] >>> 4) & 0xF)]);
				output.write(base64Alphabet[((buffer[1] << 2) & 0x3C) + ((buffer[2] >>> 6) & 3)]);
				output.write(base64Alphabet[buffer[2] & 0x3F]);
				break;
			}
			// index counts output characters, and a break comes only when it equals lineLength
			// exactly, so only multiples of 4 ever break lines. The default 76 gives lines of 19
			// groups.
			index += 4;
			if(index == lineLength)
			{
				if(lineEndings)
				{
					output.write(SystemInfo.CR);
					output.write(SystemInfo.LF);
				}
				index = 0;
			}
		}
	}

	void decodeBase64() throws ProcessingException, IOException
	{
		int istart, n, nin, state, next;
		byte[] ibuf = new byte[4], inputBuffer = new byte[0x10000];
		istart = nin = 0;
		for(;;)
		{
			// The local state counts collected symbols and hides the busy field. Bytes outside
			// 0..127 and entries of -1, such as CR and LF, are skipped.
			for(state = 0; state < 4; )
			{
				if(istart >= nin)
				{
					istart = 0;
					nin = input.read(inputBuffer);
				}
				reportProgress();
				// Input has ended, so a group of fewer than four symbols collected so far is
				// discarded.
				if(nin <= 0)
					return;
				next = inputBuffer[istart++];
				if(next < 0 || next >= base64TableSize)
					continue;
				if(base64Table[next] >= 0)
					ibuf[state++] = base64Table[next];
			}
			// A pad code in the fourth slot yields 2 bytes, and in the third and fourth slots 1
			// byte. "QQ==" yields the single byte 0x41.
			n = ibuf[3] == 99 ? (ibuf[2] == 99 ? 1 : 2) : 3;
			switch(n)
			{
			case 1:
				output.write(((ibuf[0] << 2) | (ibuf[1] >>> 4)) & 0xff);
				break;
			case 2:
				output.write(((ibuf[0] << 2) | (ibuf[1] >>> 4)) & 0xff);
				output.write(((ibuf[1] << 4) | (ibuf[2] >>> 2)) & 0xff);
				break;
			case 3:
				output.write(((ibuf[0] << 2) | (ibuf[1] >>> 4)) & 0xff);
				output.write(((ibuf[1] << 4) | (ibuf[2] >>> 2)) & 0xff);
				output.write(((ibuf[2] << 6) | ibuf[3]) & 0xff);
				break;
			}
		}
	}

	// marks a character as safe (not escaped) in URL encoding
	void setSafeChar(char code, boolean safe)
	{
		if(code < ' ' || code >= 0x80)
			return;
		// safeChars has 96 entries for codes 32..127. Codes outside that range are always escaped,
		// and setting them is ignored.
		safeChars[code - 32] = safe;
	}

	void encodeUrl() throws ProcessingException, IOException
	{
		int next, len;
		char[] hexDigits;
		byte[] buffer = new byte[4096], da = new byte[3];
		hexDigits = upperCase ? upperHexDigits : lowerHexDigits;
		da[0] = '%';
		while((len = input.read(buffer, 0, buffer.length)) > 0)
		{
			for(int i = 0; i < len; i++)
			{
				next = buffer[i];
				// Bytes 0x80 and above are negative here and fail the range test, so they are
				// escaped. The masks still give the right digits, so 0xE9 becomes "%e9" or "%E9".
				if(next >= ' ' && next < 0x80 && safeChars[next - 32])
					output.write(next);
				else
				{
					da[1] = (byte)hexDigits[(next >> 4) & 0xf];
					da[2] = (byte)hexDigits[next & 0xf];
					output.write(da, 0, 3);
				}
			}
			reportProgress();
		}
	}

	/**
	 * Buffers the whole input first, so a "%XX" split across reads is still parsed.
	 */
	void decodeUrl() throws ProcessingException, IOException
	{
		String input2;
		ByteBuilder sb = new ByteBuilder();
		byte[] buffer = new byte[1000];
		int next, read;
		while((read = input.read(buffer)) != -1)
		{
			reportProgress();
			sb.appendRange(buffer, 0, read);
		}
		// Latin-1 maps each byte to one char and back, so output.write(next) restores the byte
		// values.
		input2 = CodecUtils.latin1String(sb.toArray());
		for(int i = 0; i < input2.length(); i++)
		{
			next = input2.charAt(i);
			if(next == '%')
			{
				// A '%' without two hex digits after it is written as a literal '%', because next
				// keeps its value when parsing fails.
				try
				{
					// parse the two following hex digits
					next = Integer.parseInt(input2.substring(i + 1, i + 3), 16);
					i += 2;
				}
				catch(Exception e)
				{
				}
			}
			else if(next == '+')
				next = 32;
			output.write(next);
		}
	}

	void encodeJis() throws ProcessingException, IOException
	{
		String input2;
		ByteBuilder sb = new ByteBuilder();
		byte[] buffer = new byte[1000];
		int read;
		while((read = input.read(buffer)) != -1)
		{
			reportProgress();
			sb.appendRange(buffer, 0, read);
		}
		input2 = CodecUtils.newString(sb.toArray());
		output.write(CodecUtils.getBytesCharset(input2, "ISO-2022-JP"));
	}

	void decodeJis() throws ProcessingException, IOException
	{
		ByteBuilder sb = new ByteBuilder();
		byte[] buffer = new byte[1000];
		int read;
		while((read = input.read(buffer)) != -1)
		{
			reportProgress();
			sb.appendRange(buffer, 0, read);
		}
		output.write(CodecUtils.getBytes(CodecUtils.decodeString(sb.toArray(), "ISO-2022-JP")));
	}

	void encodeUuencode() throws ProcessingException, IOException
	{
		int len, next;
		// Writes "begin <permissions> <fileName>" with CRLF, which readBeginLine parses when
		// decoding.
		output.write(CodecUtils.getBytes(String.valueOf(new StringBuffer("begin ").append(permissions).append(" ").append(fileName).append("\r\n"))));
		// read triplets
		while((len = input.read(lineBuffer, 0, 45)) != -1)
		{
			reportProgress();
			// write 6-bit values and padding, if required
			lineBuffer[len + 1] = lineBuffer[len] = 0;
			// The two zeroed bytes pad a short last triplet. The length character is len + 32, so
			// a full 45-byte line starts with 'M' (77) and encodes to 60 characters.
			currentBuffer[0] = (byte)(len + 32);
			for(bufferPos = 0, bufferLength = 1; bufferPos < len; bufferPos += 3)
			{
				next = (lineBuffer[bufferPos] & 0xff) >>> 2;
				// A 6-bit zero is written as a backtick (0x60) rather than a space.
				currentBuffer[bufferLength++] = (byte)(next == 0 ? 0x60 : next + 32);
				next = ((lineBuffer[bufferPos] & 3) << 4) | ((lineBuffer[bufferPos + 1] & 0xff) >>> 4);
				currentBuffer[bufferLength++] = (byte)(next == 0 ? 0x60 : next + 32);
				next = ((lineBuffer[bufferPos + 1] & 0x0F) << 2) | ((lineBuffer[bufferPos + 2] & 0xff) >>> 6);
				currentBuffer[bufferLength++] = (byte)(next == 0 ? 0x60 : next + 32);
				next = lineBuffer[bufferPos + 2] & 0x3F;
				currentBuffer[bufferLength++] = (byte)(next == 0 ? 0x60 : next + 32);
			}
			currentBuffer[bufferLength++] = '\r';
			currentBuffer[bufferLength++] = '\n';
			output.write(currentBuffer, 0, bufferLength);
		}
		// A line holding only a backtick marks zero length and ends the data.
		output.write(CodecUtils.getBytes("`\r\nend\r\n"));
	}

	void decodeUuencode() throws ProcessingException, IOException
	{
		int num, last, next, next2, next3, second = 0, len;
		try
		{
			// Expects lineBuffer to begin with the first encoded line, as readBeginLine leaves it.
			// A line starting with a backtick holds zero bytes and ends the data.
			for(last = 32767; lineBuffer[0] != '`'; )
			{
				// read num bytes
				num = lineBuffer[0] - 32;
				// last keeps the length of the first line. The first shorter line sets second,
				// which marks the final short line of the body.
				if(num < last)
				{
					if(last == 32767)
						last = num;
					else
						// a shorter line follows the first one
						second = 1;
				}
				// decode 6-bit values
				for(bufferPos = 1, bufferLength = 0; bufferLength < num; )
				{
					next = lineBuffer[bufferPos++];
					next = next == '`' ? 0 : next - 32;
					next2 = lineBuffer[bufferPos++];
					next2 = next2 == '`' ? 0 : next2 - 32;
					// write first byte
					currentBuffer[bufferLength++] = (byte)((next << 2) + (next2 >>> 4));
					next3 = lineBuffer[bufferPos++];
					next3 = next3 == '`' ? 0 : next3 - 32;
					// write second byte
					currentBuffer[bufferLength++] = (byte)((next2 << 4) + (next3 >>> 2));
					next = lineBuffer[bufferPos++];
					next = next == '`' ? 0 : next - 32;
					// write third byte
					currentBuffer[bufferLength++] = (byte)((next3 << 6) + next);
				}
				// Groups of three are decoded, but only num bytes are written, so padding from the
				// last group is dropped. For num 44 the loop decodes 45 bytes and writes 44.
				output.write(currentBuffer, 0, num);
				if(lineBuffer[bufferPos] == '\n')
					bufferPos++;
				else if(lineBuffer[bufferPos] == '\r' && lineBuffer[bufferPos + 1] == '\n')
					bufferPos += 2;
				// fill buffer
				if(bufferPos < 63)
					System.arraycopy(lineBuffer, bufferPos, lineBuffer, 0, 63 - bufferPos);
				// Reads as many bytes as were consumed into the freed tail, so the buffer again
				// holds 63 bytes. That is one length character, 60 data characters and CRLF for a
				// 45-byte line.
				len = input.read(lineBuffer, 63 - bufferPos, bufferPos);
				reportProgress();
				// At end of stream, decoding stops at once if a short line was already seen.
				// Otherwise one more pass runs over the bytes still buffered.
				if(len <= 0)
				{
					// end of stream
					if(second != 0)
						return;
					second = 1;
				}
			}
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			// A length character that does not match the line runs the indexes past the buffers,
			// and that surfaces here as a protocol error.
			throw new ProcessingException(1, "Protocol error.");
		}
	}

	// determines whether to encode or not
	private static boolean isQuotedSafe(int x)
	{
		return(x >= ' ' && x <= '<') || (x >= '>' && x <= '~') || x == '\t';
	}

	// internal method, switches buffers and sends a line
	private void flushQuotedLine() throws IOException
	{
		// bufferIndex toggles between the two 100-byte buffers. The excess of an over-long line
		// moves to the other buffer, which then becomes currentBuffer.
		int next, len = 75;
		byte[] nextBuffer;
		// prepare next buffer
		bufferIndex = 1 - bufferIndex;
		nextBuffer = lineBuffers[bufferIndex];
		// Lines over 76 characters are split. A split point searched from 73 on lands before an
		// "=XX", so an escape is never cut. Otherwise the split is at 75, which gives 76
		// characters with the soft-break '='.
		if(bufferLength > 76)
		{
			// If the line is too long, break it before an '=' code found from
			// position 73 on, else at position 75.
			for(int i = 73; i < bufferLength - 2; i++)
			{
				if(currentBuffer[i] == '=')
				{
					len = i;
					break;
				}
			}
			// copy excess to next buffer
			bufferLength -= len;
			System.arraycopy(currentBuffer, len, nextBuffer, 0, bufferLength);
			// append soft line break
			currentBuffer[len++] = '=';
		}
		else if(bufferLength > 0)
		{
			// no break needed
			len = bufferLength;
			bufferLength = 0;
			// if a whitespace character is at newline encode it
			next = currentBuffer[len - 1];
			// Whitespace at the end of an encoded line is escaped, as quoted-printable requires,
			// so a trailing space becomes "=20".
			if(next == ' ' || next == '\t')
			{
				// encode whitespace
				currentBuffer[len - 1] = '=';
				currentBuffer[len++] = (byte)upperHexDigits[(next >> 4) & 0xF];
				currentBuffer[len++] = (byte)upperHexDigits[next & 0xF];
			}
		}
		else
			len = 0;
		// A line reaches at most 79 bytes before a flush. That leaves room in the 100-byte buffer
		// for the soft break or escape and the CRLF.
		currentBuffer[len++] = '\r';
		currentBuffer[len++] = '\n';
		output.write(currentBuffer, 0, len);
		// switch buffers
		currentBuffer = nextBuffer;
	}

	void encodeQuotedPrintable() throws ProcessingException, IOException
	{
		int next, nextChar;
		// next is a one-byte lookahead, and 10 ('\n') means nothing is pending.
		next = 10;
		bufferLength = 0;
		// Only CRLF starts a new encoded line, so a lone LF is escaped as "=0A".
		for(nextChar = input.read(); nextChar != -1; )
		{
			// CR LF
			if(nextChar == '\r' && (next = input.read()) == '\n')
			{
				// if CRLF then new line
				reportProgress();
				flushQuotedLine();
				nextChar = input.read();
				reportProgress();
				continue;
			}

			// A CR not followed by LF is escaped as "=0D", and the byte read after it is reused as
			// nextChar. A CR at end of stream leaves -1 and ends the loop.
			if(isQuotedSafe(nextChar))
			{
				// don't encode
				currentBuffer[bufferLength++] = (byte)nextChar;
			}
			else
			{
				// encode
				currentBuffer[bufferLength++] = '=';
				// get high digit
				currentBuffer[bufferLength++] = (byte)upperHexDigits[(nextChar >> 4) & 0xF];
				// get low digit
				currentBuffer[bufferLength++] = (byte)upperHexDigits[nextChar & 0xF];
			}
			// the line is too long
			if(bufferLength > 76)
				flushQuotedLine();
			// read next, or reuse the character read after a lone CR
			nextChar = next == '\n' ? input.read() : next;
			reportProgress();
			next = 10;
		}
		// write rest data
		if(bufferLength > 0)
			output.write(currentBuffer, 0, bufferLength);
	}

	void decodeQuotedPrintable() throws ProcessingException, IOException
	{
		// Always passes false, so invalid hex after '=' is a protocol error.
		decodeQuotedPrintableBody(false);
	}

	void decodeQuotedPrintableBody(boolean unused) throws ProcessingException, IOException
	{
		byte[] nextBuffer = new byte[2];
		int next, count;
		while((next = input.read()) != -1)
		{
			reportProgress();
			if(next != '=') // plain character
			{
				output.write(next);
				continue;
			}
			else // escape sequence
			{
				if((next = input.read()) == -1)
					break;
				reportProgress();
				// "==" must be followed by CRLF
				if(next == '=')
				{
					// After "==", a CRLF must follow, and the byte after it becomes the first hex
					// digit.
					count = input.read(nextBuffer);
					reportProgress();
					if(count != 2)
						throw new ProcessingException(1, "Protocol error.");
					if(nextBuffer[0] != '\r' || nextBuffer[1] != '\n')
						throw new ProcessingException(1, "Protocol error.");
					if((next = input.read()) == -1)
						throw new ProcessingException(1, "Protocol error.");
					reportProgress();
				}
			}
			nextBuffer[0] = (byte)next;
			if((next = input.read()) == -1)
				throw new ProcessingException(1, "Protocol error.");
			nextBuffer[1] = (byte)next;
			reportProgress();
			// soft line break "=\r\n"
			if(nextBuffer[0] == '\r' && nextBuffer[1] == '\n')
				continue;
			// "=\r\n" was skipped as a soft line break. Anything else must be two hex digits, so
			// "=3D" writes 0x3D.
			try // read "=XX"
			{
				next = Integer.parseInt(CodecUtils.latin1String(nextBuffer), 16);
				output.write(next);
			}
			catch(NumberFormatException e)
			{
				// invalid hex digits are copied as they are if the flag is set
				if(unused)
				{
					output.write(CodecUtils.latin1Bytes("="));
					output.write(nextBuffer);
				}
				else
					throw new ProcessingException(1, "Protocol error.");
			}
		}
	}

	void digest(String algorithm) throws ProcessingException
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance(algorithm);
			int readLength;
			byte[] resultData, buffer = new byte[2048];
			while((readLength = input.read(buffer)) != -1)
			{
				reportProgress();
				md.update(buffer, 0, readLength);
			}
			resultData = md.digest();
			// write data to output stream
			output.write(resultData);
		}
		catch(Exception e)
		{
			throw new ProcessingException(e);
		}
	}

	/**
	 * Sets whether to use upper or lower case HEX characters ("A-F" versus
	 * "a-f").
	 *
	 * @param value whether to use upper case HEX characters
	 */
	public void setUpperCase(boolean value)
	{
		upperCase = value;
	}

	private void encodeHex() throws ProcessingException
	{
		try
		{
			byte[] iBuffer = new byte[4096];
			byte[] oBuffer = new byte[2 * iBuffer.length];
			for(int read; (read = input.read(iBuffer, 0, iBuffer.length)) > 0; )
			{
				reportProgress();
				int len = Codec.hexEncodeTo(iBuffer, 0, oBuffer, 0, read, upperCase);
				output.write(oBuffer, 0, len);
			}
		}
		catch(Exception e)
		{
			throw new ProcessingException(e);
		}
	}

	public static byte[] hexEncode(byte[] value, boolean upper)
	{
		return Codec.hexEncodeRange(value, 0, value.length, upper);
	}

	/**
	 * Hex-encodes some bytes.
	 *
	 * @param value some bytes
	 * @param position index specifying the first element
	 * @param size count of elements to encode
	 * @param upper whether to use upper case characters (A-F) instead of lower
	 * case (a-f)
	 * @return a byte array containing the encoded data
	 */
	public static byte[] hexEncodeRange(byte[] value, int position, int size, boolean upper)
	{
		byte[] bytes;
		if(position + size > value.length)
			size = value.length - position;
		bytes = new byte[2 * size];
		Codec.hexEncodeTo(value, position, bytes, 0, size, upper);
		return bytes;
	}

	/**
	 * Hex-encodes some bytes.
	 *
	 * @param src source bytes to encode
	 * @param srcOffset index specifying the first element
	 * @param dst destination bytes to hex-encode into
	 * @param dstOffset index specifying the first element
	 * @param srcLength count of elements to encode
	 * @param upper whether to use upper case characters (A-F) instead of lower
	 * case (a-f)
	 * @return the count of bytes written
	 */
	public static int hexEncodeTo(byte[] src, int srcOffset, byte[] dst, int dstOffset, int srcLength, boolean upper)
	{
		int count, max;
		if(srcOffset + srcLength > src.length)
			srcLength = src.length - srcOffset;
		// Also clamps to the room in dst. The result is twice the clamped length, so 4096 input
		// bytes fill the 8192-byte buffer in encodeHex exactly.
		if(dstOffset + 2 * srcLength > dst.length)
			srcLength = (dst.length - dstOffset) / 2;
		char[] hexDigits = upper ? upperHexDigits : lowerHexDigits;
		max = srcOffset + srcLength;
		for(count = dstOffset; srcOffset < max; srcOffset++)
		{
			byte v = src[srcOffset];
			dst[count++] = (byte)hexDigits[(v >> 4) & 0xf];
			dst[count++] = (byte)hexDigits[v & 0xf];
		}
		return 2 * srcLength;
	}

	private void decodeHex() throws ProcessingException
	{
		Codec.decodeHexStreams(input, output, this);
	}

	/**
	 * Decodes a range of hex-encoded bytes.
	 *
	 * @param value an array of hex-encoded bytes
	 * @param position index specifying the first element
	 * @param length count of elements to decode
	 * @return the "raw" bytes
	 */
	public static byte[] hexDecode(byte[] value, int position, int length)
	{
		byte[] result;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ByteArrayInputStream bin = new ByteArrayInputStream(value, position, length);
		try
		{
			Codec.decodeHexStreams(bin, bos, null);
			result = bos.toByteArray();
		}
		finally
		{
			try
			{
				bos.close();
			}
			catch(IOException e)
			{
			}
		}
		return result;
	}

	/**
	 * Hex-decodes a stream into another stream.
	 *
	 * @param input the hex-encoded source
	 * @param output the destination of the decoded bytes
	 * @param codec notified of progress, if not null
	 */
	public static void decodeHexStreams(InputStream input, OutputStream output, Codec codec)
	{
		int key, next;
		try
		{
			byte[] iBuffer = new byte[4096], oBuffer = new byte[iBuffer.length / 2];
			while((key = input.read(iBuffer)) > 0)
			{
				// Every chunk returned by one read must hold an even count. The exception thrown
				// for an odd count is caught below and passed to a new ProcessingException.
				if(key % 2 != 0)
					throw new ProcessingException(1, "Invalid HEX-encoded data.");
				if(codec != null)
					codec.reportProgress();
				next = Codec.hexDecodeTo(iBuffer, 0, oBuffer, 0, key);
				output.write(oBuffer, 0, next);
			}
		}
		catch(Exception e)
		{
			throw new ProcessingException(e);
		}
	}

	/**
	 * Hex-decodes bytes.
	 *
	 * @param src source bytes to decode
	 * @param srcOffset index specifying the first element
	 * @param dst destination bytes to decode into
	 * @param dstOffset index specifying the first element
	 * @param length count of source elements to decode
	 * @return the count of bytes written
	 */
	private static int hexDecodeTo(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length)
	{
		int count, key;
		count = 0;
		byte v, c;
		for(key = 0; key < length;)
		{
			v = src[srcOffset + key];
			// 'a'..'f' (97..102) minus 87 and 'A'..'F' (65..70) minus 55 give 10..15, and digits
			// minus 48 give 0..9, so "c3" yields 0xC3. Other bytes are not rejected, and only
			// their low four bits count.
			v -= (v > 96 ? 87 : (v > 64 ? 55 : 48));
			dst[dstOffset + count] = (byte)(v << 4 & 0xF0);
			c = src[srcOffset + key + 1];
			c -= (c > 96 ? 87 : (c > 64 ? 55 : 48));
			dst[dstOffset + count] |= (byte)(c & 0xF);
			key += 2;
			count++;
		}
		return count;
	}

	/**
	 * Decodes one hex-encoded byte.
	 *
	 * @param value an array which contains two hex-encoded bytes
	 * @param position index specifying the first of the two bytes
	 * @return the decoded byte
	 */
	public static byte hexDecodeByte(byte[] value, int position)
	{
		// Requires two readable bytes at position.
		byte[] dst = new byte[1];
		Codec.hexDecodeTo(value, position, dst, 0, 2);
		return dst[0];
	}

	private void decodeHtml() throws ProcessingException, IOException
	{
		ByteBuilder sb = new ByteBuilder();
		byte[] buffer = new byte[1000];
		int read;
		while((read = input.read(buffer)) != -1)
		{
			reportProgress();
			sb.appendRange(buffer, 0, read);
		}
		String text = CodecUtils.newString(sb.toArray());
		StringBuffer result = new StringBuffer();
		StringBuffer entity = new StringBuffer();
		boolean inEntity = false;
		for(int i = 0; i < text.length(); i++)
		{
			char next = text.charAt(i);
			if(inEntity)
			{
				if(next == ';')
				{
					String name = entity.toString();
					// Only decimal references are read, so "&#233;" gives 'é'. Names other than
					// the five listed are dropped.
					if(name.startsWith("#"))
						result.appendCodePoint(Integer.parseInt(name.substring(1)));
					else if(name.equalsIgnoreCase("lt"))
						result.append('<');
					else if(name.equalsIgnoreCase("gt"))
						result.append('>');
					else if(name.equalsIgnoreCase("apos"))
						result.append('\'');
					else if(name.equalsIgnoreCase("quot"))
						result.append('"');
					else if(name.equalsIgnoreCase("amp"))
						result.append('&');
					else if(name.equalsIgnoreCase("gt"))
						result.append('>');
					inEntity = false;
					entity.setLength(0);
				}
				else
					entity.append(next);
			}
			else if(next == '&')
				inEntity = true;
			else
				result.append(next);
		}
		// an unterminated entity is kept as text
		if(inEntity)
			result.append('&').append(entity.toString());
		output.write(CodecUtils.getBytes(result.toString()));
	}

	private void encodeHtml() throws ProcessingException, IOException
	{
		ByteBuilder sb = new ByteBuilder();
		byte[] buffer = new byte[1000];
		int read;
		while((read = input.read(buffer)) != -1)
		{
			reportProgress();
			sb.appendRange(buffer, 0, read);
		}
		String text = CodecUtils.newString(sb.toArray());
		if(text == null)
			return;
		StringBuffer result = new StringBuffer(text.length());
		for(int i = 0; i < text.length(); i++)
		{
			char next = text.charAt(i);
			// Characters above 0x7F become decimal references, so 'é' becomes "&#233;".
			if(next > '\u007f')
				result.append(new StringBuffer("&#").append((int)next).append(";").toString());
			else if(next < ' ' && (next == '\t' || next == '\n' || next == '\r'))
				result.append(next);
			else
			{
				// Control characters other than tab, LF and CR also reach the default case and are
				// copied unchanged.
				switch(next)
				{
				case '"':
					result.append("&quot;");
					break;
				case '&':
					result.append("&amp;");
					break;
				case '\'':
					result.append("&apos;");
					break;
				case '<':
					result.append("&lt;");
					break;
				case '>':
					result.append("&gt;");
					break;
				default:
					result.append(next);
					break;
				}
			}
		}
		output.write(CodecUtils.getBytes(result.toString()));
	}

	private void computeHmac()
	{
		try
		{
			// algorithm name, optionally followed by "-" and the output length in bits
			String[] parts = CodecUtils.split(hmacAlgorithm, "-", true);
			HmacBase hmac;
			if(CodecUtils.equalsNoCase("SHA1", parts[0]))
				hmac = new HmacSha1(hmacKey);
			else
			{
				if(!CodecUtils.equalsNoCase("MD5", parts[0]))
					throw new ProcessingException(19,
						new StringBuffer("HMAC algorithm \"").append(parts[0]).append("\" is not supported.").toString());
				hmac = new Md5Hash(hmacKey);
			}
			byte[] mac = hmac.digestStream(input);
			int length = mac.length;
			// A suffix such as "SHA1-96" keeps the first 96 / 8 = 12 bytes. A suffix longer than
			// the MAC keeps all of it.
			if(parts.length > 1)
				length = Math.min(length, Integer.parseInt(parts[1]) / 8);
			output.write(mac, 0, length);
		}
		catch(Exception e)
		{
			// Every failure here, including a suffix that is not a number, surfaces as code 19.
			throw new ProcessingException(19, ProcessingException.messageOf(e));
		}
	}

	private String yencHeader(int part, int line, long total, String name)
	{
		StringBuffer result = new StringBuffer("=ybegin");
		if(part > 0)
			result.append(" part=" + part);
		result.append(" line=" + line);
		result.append(" size=" + total);
		if(name.length() > 0)
			result.append(" name=" + name);
		return result.toString();
	}

	private String yencTrailer(long total, Crc32 fileCrc)
	{
		String result = "=yend size=" + total;
		if(fileCrc != null)
			result = result + " crc32=" + CodecUtils.toHexPadded(fileCrc.getValue(), 4, upperCase);
		return result;
	}

	private String yencPartLine(long offset, long count)
	{
		return new StringBuffer("=ypart begin=").append(offset + 1).append(" end=").append(offset + count).toString();
	}

	private String yencPartTrailer(long part, long count, Crc32 partCrc, Crc32 fileCrc)
	{
		String result = new StringBuffer("=yend size=").append(count).append(" part=").append(part)
			.append(" pcrc32=").append(CodecUtils.toHexPadded(partCrc.getValue(), 4, upperCase)).toString();
		if(fileCrc != null)
			result = result + " crc32=" + CodecUtils.toHexPadded(fileCrc.getValue(), 4, upperCase);
		return result;
	}

	// writes count input bytes yEnc-encoded, in lines of partLength bytes
	private void writeYencData(long count, Crc32 partCrc, Crc32 fileCrc) throws Exception
	{
		// The extra byte leaves room for an escape pair when the line stands at partLength - 1.
		byte[] buffer = new byte[partLength + 1];
		int length = 0;
		for(; count > 0; count -= 1L)
		{
			int read = input.read();
			reportProgress();
			// Input shorter than the announced size ends the run with an error.
			if(read == -1)
				throw new Exception();
			if(partCrc != null)
				partCrc.update(read);
			if(fileCrc != null)
				fileCrc.update(read);
			// Each byte is shifted by 42 modulo 256. NUL, LF, CR and '=' are escaped as '=' plus
			// the value + 64, so input 214 becomes 0 and is written as "=@".
			byte next = (byte)(read + 42);
			if(next != 0 && next != 10 && next != 13 && next != 61)
				buffer[length++] = next;
			else
			{
				// escape critical characters
				buffer[length++] = 61;
				buffer[length++] = (byte)(next + 64);
			}
			if(length >= partLength)
			{
				output.write(buffer, 0, length);
				output.write(SystemInfo.CRLF);
				length = 0;
			}
		}
		if(length > 0)
		{
			output.write(buffer, 0, length);
			output.write(SystemInfo.CRLF);
		}
	}

	void encodeYenc() throws ProcessingException
	{
		try
		{
			// The header size is taken from available(), so the input must report its full
			// remaining length.
			long total = input.available();
			Crc32 fileCrc = crcCheck == 0 ? null : new Crc32();
			// With partSize 100 and 250 bytes, the parts cover 1-100, 101-200 and 201-250. Only
			// the last part trailer carries the file crc32.
			if(total > partSize && partSize > 0)
			{
				long offset = 0L;
				int part = 1;
				while(offset < total)
				{
					Crc32 partCrc = new Crc32();
					output.write(CodecUtils.latin1Bytes(yencHeader(part, partLength, total, fileName) + "\r\n"));
					long count = offset + partSize > total ? total - offset : partSize;
					output.write(CodecUtils.latin1Bytes(yencPartLine(offset, count) + "\r\n"));
					writeYencData(count, partCrc, fileCrc);
					String line = yencPartTrailer(part, count, partCrc, offset + count == total ? fileCrc : null) + "\r\n";
					output.write(CodecUtils.latin1Bytes(line));
					offset += count;
					part++;
				}
			}
			else
			{
				output.write(CodecUtils.latin1Bytes(yencHeader(0, partLength, total, fileName) + "\r\n"));
				writeYencData(total, null, fileCrc);
				String line = yencTrailer(total, fileCrc);
				// The single-part trailer is written without a line break.
				output.write(CodecUtils.latin1Bytes(line));
			}
		}
		catch(Exception e)
		{
			throw new ProcessingException(e);
		}
	}

	private void expectPrefix(String line, String prefix) throws ProcessingException
	{
		if(!line.startsWith(prefix))
			throw new ProcessingException(1,
				new StringBuffer("Protocol error. ").append(prefix).append(" not found.").toString());
	}

	// reads the hex value following the given key in a trailer line
	private int parseTrailerValue(String line, String key) throws ProcessingException
	{
		int index = line.indexOf(key);
		if(index != -1)
		{
			try
			{
				// The value ends at a space, a tab or the end of the line. Keys carry a leading
				// space, so " crc32=" does not match inside " pcrc32=".
				int end = line.indexOf(" ", index + key.length());
				if(end == -1)
					end = line.indexOf("\t", index + key.length());
				if(end == -1)
					end = line.length();
				return (int)CodecUtils.parseHexLong(line.substring(index + key.length(), end));
			}
			catch(Exception e)
			{
				throw new ProcessingException(1,
					new StringBuffer("Protocol error. Trailer line contains a non valid ").append(key).append(" value.").toString());
			}
		}
		throw new ProcessingException(1,
			new StringBuffer("Protocol error. Trailer line does not contain a ").append(key).append(" value.").toString());
	}

	private void verifyCrc(String line, String key, Crc32 crc) throws ProcessingException
	{
		// Both sides are compared as int, so CRC values above 0x7FFFFFFF still match bit for bit.
		if(parseTrailerValue(line, key) != (int)crc.getValue())
			throw new ProcessingException(1, "Protocol error. Failed CRC32 verification.");
	}

	private void decodeYencLine(byte[] line, int length, Crc32 partCrc, Crc32 fileCrc) throws ProcessingException
	{
		for(int i = 0; i < length; i++)
		{
			int next;
			// '=' escapes the next byte, which is reduced by 64 before the common 42 is taken off.
			// output.write keeps the low 8 bits.
			if(line[i] == 61)
			{
				// escaped character
				i++;
				next = line[i] - 64;
			}
			else
				next = line[i];
			int value = next;
			try
			{
				value -= 42;
				output.write(value);
				partCrc.update(value);
				if(fileCrc != null)
					fileCrc.update(value);
			}
			catch(Exception e)
			{
				throw new ProcessingException(e);
			}
		}
	}

	void decodeYenc() throws ProcessingException
	{
		// 1 - expect "=ybegin", 2 - expect "=ypart", 3 - data or "=yend"
		int lineState = 1;
		byte[] line = new byte[4096];
		int length = 0;
		Crc32 partCrc = new Crc32();
		Crc32 fileCrc = crcCheck == 0 ? null : new Crc32();
		String trailer = "";
		for(;;)
		{
			int read;
			try
			{
				read = input.read();
				reportProgress();
			}
			catch(IOException e)
			{
				throw new ProcessingException(e);
			}
			if(read == -1)
			{
				// The text checked here is an unterminated last line, or else the last "=yend"
				// line. crcCheck 0 skips the check, 1 verifies only when " crc32=" is present,
				// and any other value requires it.
				String text = length > 0 ? CodecUtils.latin1StringRange(line, 0, length) : trailer;
				switch(crcCheck)
				{
				case 0:
					return;
				case 1:
					// verify only if a crc32 value is present
					try
					{
						parseTrailerValue(text, " crc32=");
						break;
					}
					catch(Exception e)
					{
						return;
					}
				default:
					break;
				}
				verifyCrc(text, " crc32=", fileCrc);
				return;
			}
			// CR and LF both end a line, and empty lines are skipped, so CRLF counts as one break.
			if(read != 13 && read != 10)
			{
				line[length++] = (byte)read;
				continue;
			}
			if(length == 0)
				continue;
			String text = CodecUtils.latin1StringRange(line, 0, length);
			switch(lineState)
			{
			case 1:
				expectPrefix(text, "=ybegin ");
				int index = text.indexOf(" name=");
				// The name runs to the end of the line and may contain spaces.
				fileName = index == -1 ? "" : text.substring(index + 6);
				// A header with " part=" is followed by an "=ypart" line.
				lineState = text.indexOf(" part=") != -1 ? 2 : 3;
				break;
			case 2:
				expectPrefix(text, "=ypart ");
				lineState = 3;
				break;
			case 3:
				if(text.startsWith("=yend "))
				{
					// Part trailers are checked against the part CRC, which then restarts. The
					// file CRC keeps running across parts.
					if(text.indexOf(" part=") != -1)
						verifyCrc(text, " pcrc32=", partCrc);
					partCrc = new Crc32();
					trailer = text;
					lineState = 1;
					break;
				}
				decodeYencLine(line, length, partCrc, fileCrc);
				break;
			}
			length = 0;
		}
	}

	/**
	 * Notifies the progress listener, if any.
	 *
	 * @param value the progress value
	 */
	public void notifyProgress(int value)
	{
		if(listener != null)
			listener.progressChanged(value);
	}
}
