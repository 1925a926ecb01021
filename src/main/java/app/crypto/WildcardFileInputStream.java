package app.crypto;

import java.io.File;

class WildcardFileInputStream
	extends java.io.InputStream
{


	// -- Instance data --

	// The stream (nothing more) we're using.
	private java.io.FileInputStream stream;

	// The file string we're currently using.
	private String fileName = "";

	// Do we have a file with a wildcard?
	private boolean hasWildcard = false;

	// If we have a wildcard, what file sequence are we currently
	// in?
	private int sequence = 0;


	/**
	 * A new WildcardInputStream with default wildcard character
	 * (non-configurable at this point) and given input filename.
	 * Whenever an EOF is reached, a new file is opened in the input
	 * stream instead (indicator of this is stream.getSequence ()).
	 *
	 * A run of '?' characters in the file name is replaced by the
	 * current sequence number, padded with zeroes to the length of
	 * the run.
	 */
	public WildcardFileInputStream (String fileName)
		throws ProcessingException
	{

		this.fileName = fileName;

		// Open the given filename.
		openFile (fileName);
	}


	private void openFile (String fileName)
		throws ProcessingException
	{

		try {
			// If we have a stream object, close it.
			if (stream != null)
				stream.close ();
		}
		catch (java.io.IOException e) {
			// Quite severe error.
			throw new ProcessingException (
				304,
				"Error closing file \"" + fileName +"\"."
			);
		}

		// Check the length (and placing) of wildcards.
		if (fileName.indexOf ("?") > 0) {
			// We have wildcards.
			hasWildcard = true;
			int preBegin = fileName.indexOf ("?");
			int postBegin;
			int wildcardCount = 0;

			// Count the number of related wildcards.
			postBegin = preBegin;
			while (postBegin < fileName.length () &&
				   fileName.charAt (postBegin) == '?') {
				wildcardCount++;
				postBegin++;
			}

			// Build our sequence string (embed that string into
			// fileName).
			String sequenceFill = ""+sequence;
			while (wildcardCount > sequenceFill.length ())
				sequenceFill = "0" + sequenceFill;

			// Fill that into the wildcard.
			fileName = fileName.substring (0, preBegin) +
				sequenceFill + fileName.substring (postBegin);

			// Increment sequence.
			sequence++;
		}

		File checkFile = new File (fileName);
		boolean fileExists = checkFile.exists ();

		// Are we done yet?
		if (sequence == 0 && !fileExists)
			throw new ProcessingException (
				4,
				"File \"" + fileName +"\" does not exist."
			);

		// Ok, create input stream and return.
		try {
			stream = new java.io.FileInputStream (fileName);
		}
		catch (java.io.IOException e) {

			//  This file just does not exist. If we're at sequence zero, just
			//  declare this an error. If we're at something higher, we're
			// done, nothing is wrong with that and we don't have to complain.
			if (sequence <= 0)
			throw new ProcessingException (
				4,
			   "Cannot open file \"" + fileName + "\" for reading."
		   );

			// Since we can't reach a new sequence, we better give up
			// here. Any consequent call to read () will return EOF.

			stream = null;
			hasWildcard = false;
			sequence--;
		}
	}


	public int read ()
		throws java.io.IOException
	{

		if (hasWildcard && available () == 0)
			openFile (fileName);

		return (stream == null) ? -1 : stream.read ();
	}


	public int read (byte[] b)
		throws java.io.IOException
	{

		return read (b, 0, b.length);
	}


	public int read (byte[] b, int off, int len)
		throws java.io.IOException
	{

		if (b == null)
			throw new NullPointerException ();
		else if (off < 0 || off > b.length || len < 0 ||
				 (off + len) > b.length || (off + len) < 0)
			throw new IndexOutOfBoundsException ();
		else if (len == 0)
			return 0;

		int c = read ();
		if (c == -1)
			return -1;
		b[off] = (byte)c;

		int i = 1;
		try {
			for (; i < len ; i++) {
				c = read ();
				if (c == -1)
					break;
				if (b != null)
					b[off + i] = (byte)c;
			}
		}
		catch (java.io.IOException ee) { }
		return i;
	}


	public long skip (long n)
		throws java.io.IOException
	{

		return stream.skip (n);
	}


	public int available ()
		throws java.io.IOException
	{

		if (hasWildcard && stream.available () == 0)
			openFile (fileName);
		return (stream == null) ? 0 : stream.available ();
	}


	public void close ()
		throws java.io.IOException
	{
		if (stream != null)
			stream.close ();
	}


	public void mark (int readlimit)
	{

		stream.mark (readlimit);
	}


	public void reset ()
		throws java.io.IOException
	{

		stream.reset ();
	}


	public boolean markSupported ()
	{

		return stream.markSupported ();
	}


	public int getSequence ()
	{
		return sequence;
	}

}
