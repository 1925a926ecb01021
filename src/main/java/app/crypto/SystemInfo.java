package app.crypto;

public class SystemInfo {
	// -- Public constants --

	/**
	 * Common byte sequences.
	 */
	public static final byte[] EMPTY = new byte[0];
	public static final char[] EMPTY_CHARS = new char[0];
	public static final byte[] CR = { (byte) '\r' };
	public static final byte[] LF = { (byte)'\n' };
	public static final byte[] SPACE = { (byte)' ' };
	public static final byte[] TAB = { (byte)'\t' };
	public static final byte[] CRLF = { (byte)'\r', (byte) '\n' };
	public static final byte[] DOUBLE_CRLF = { (byte)'\r', (byte)'\n', (byte)'\r', (byte)'\n' };

	/**
	 * The system-dependent file separator and line separator string
	 * (Win32 uses CRLF).
	 */
	public static final String FILE_SEPARATOR = java.io.File.separator;
	public static final String LINE_SEPARATOR = lineSeparator();
	public static final byte[] LINE_SEPARATOR_BYTES =
		CodecUtils.getBytes (LINE_SEPARATOR);

	/**
	 * The JDK version string.
	 */
	public static final String JDK_VERSION = jdkVersion ();


	/**
	 * Return the line.separator property value.
	 */
	public static String lineSeparator ()
	{
		return System.getProperty ("line.separator", "\r\n");
	}


	/**
	 * Return the JDK version.
	 */
	public static String jdkVersion ()
	{
		String javaVersion = System.getProperty ("java.version", "1.1");
		return "JDK" + javaVersion.substring (javaVersion.indexOf (".")+1);
	}


	public static String platformName ()
	{
		return "Java";
	}

}
