package app.crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * A collection of utility methods for encoding and decoding. Includes array
 * utilities, String processing, extra StringBuffer methods, PEM encoding, etc.
 *
 */
public class CodecUtils extends SystemInfo {

	/**
	 * Marker lines as ISO-8859-1 bytes with five dashes, the same form fromPem searches for.
	 */
	static final byte[] BEGIN_CERTIFICATE = latin1Bytes("-----BEGIN CERTIFICATE-----");
	static final byte[] END_CERTIFICATE = latin1Bytes("-----END CERTIFICATE-----");

	///////////////////////////////////////////////////////////
	// Common routines
	///////////////////////////////////////////////////////////

	/**
	 * Method returns a an empty string if the input string is null,
	 * else it returns the given string.
	 */
	public static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/**
	 * Method returns a an empty byte array if the input array is null,
	 * else it returns the given array.
	 */
	public static byte[] nullToEmpty(byte[] b) {
		// The same EMPTY object is returned for every null input.
		return b == null ? EMPTY : b;
	}

	/**
	 * Method returns a duplicate array of the given byte array.
	 * The duplicate will have the same length as the input array but
	 * will be a separate vector of bytes.
	 * May be used to keep internal cache buffers private to the instance.
	 *
	 * @param b An array of bytes to be copied
	 *
	 * @return A copy of the given byte array
	 */
	public static byte[] copyOf(byte[] b) {
		// Null gives the shared EMPTY array rather than a fresh one. Any other input, including a
		// zero-length array, gets a new array of equal length.
		return b == null ? EMPTY : copyRange(b, 0, b.length);
	}

	/**
	 * Method returns a duplicate sub byte array of elements from the given byte
	 * array.
	 * The duplicate will have the given length and be a completely separate
	 * vector of bytes.
	 *
	 * @param data  An array of bytes to extract from
	 * @param srcPos  Starting position in data for the copy
	 * @param length  Number of bytes to extract
	 *
	 * @return A copy of the given byte array from start
	 */
	public static byte[] subarrayClamped(byte[] data, int srcPos, int length) {
		if (data == null)
			return EMPTY;

		// The start is clamped into 0..data.length, so a negative or past-end start never throws.
		// For a 10-byte array, srcPos -3 becomes 0, and srcPos 12 becomes 10, which gives an empty
		// copy.
		if (srcPos < 0)
			srcPos = 0;
		else if (srcPos > data.length)
			srcPos = data.length;

		if (length < 0)
			length = 0;

		// The length is cut back so the copy ends at the array end. For a 10-byte array, srcPos 8
		// with length 5 copies 2 bytes.
		if (srcPos + length > data.length)
			length = data.length - srcPos;

		return copyRange(data, srcPos, length);
	}


	/**
	 * No bounds checks happen here. subarrayClamped clamps first, and copyOf passes the whole
	 * array.
	 */
	private static byte[] copyRange(byte[] b, int srcPos, int length) {
		byte[] dcopy = new byte[length];
		System.arraycopy(b, srcPos, dcopy, 0, length);
		return dcopy;
	}


	///////////////////////////////////////////////////////////
	// Base 64 encoding routines
	///////////////////////////////////////////////////////////

	/**
	 * Method returns binary decoding of a Base 64 encoded byte array.
	 *
	 * @param	input  Base 64 encoded ASCII text as a byte array
	 *
	 * @return	The original binary data
	 */
	static byte[] decodeBinary(byte[] input) {
		// Going through processRange means a ProcessingException yields an empty array instead of
		// propagating.
		return processMode(1, input);
	}

	/**
	 * Method returns Base 64 encoding of a byte array
	 *
	 * @param input An array of bytes to be encoded
	 *
	 * @return	Base 64 encoding of the input array
	 */
	static byte[] encodeAll(byte[] input) {
		// input.length is read here, so null input throws NullPointerException.
		return encodeRange(input, 0, input.length);
	}

	/**
	 * Method returns Base 64 encoding of a byte array range
	 *
	 * @param input An array of bytes to be encoded
	 *
	 * @return	Base 64 encoding of the input array
	 */
	static byte[] encodeRange(byte[] input, int srcPos, int length) {
		return transformRange(1, input, srcPos, length);
	}

	/**
	 * Method returns the transformation of a string in the given codec mode
	 *
	 * @param mode The codec mode
	 * @param str String text to be transformed
	 *
	 * @return	Transformation of the input string
	 */
	static String processString(int mode, String str) {
		byte[] bytes = getBytes(str);
		// Both conversions use the platform default charset, so results for non-ASCII text depend
		// on the JVM settings.
		return newString(processMode(mode, bytes));
	}

	/**
	 * Method returns the transformation of a byte array in the given codec mode
	 *
	 * @param mode The codec mode
	 * @param input An array of bytes to be transformed
	 *
	 * @return	Transformation of the input array
	 */
	static byte[] processMode(int mode, byte[] input) {
		return processRange(mode, input, 0, input.length);
	}

	/**
	 * Method returns the transformation of a byte array range in the given
	 * codec mode
	 *
	 * @param mode The codec mode
	 * @param input An array of bytes to be transformed
	 * @param srcPos The position from which to start processing
	 * @param length Number of bytes to process from input
	 *
	 * @return	Transformation of the input array, or an empty array on error
	 */
	static byte[] processRange(int mode, byte[] input, int srcPos, int length) {

		// Each call builds its own Codec, configured for the given range and mode before encode
		// runs.
		Codec base64 = new Codec(null, new Object());
		base64.setProgressEnabled(false);
		base64.setDecodedRange(input, srcPos, length);

		base64.setMode(mode);
		try {
			base64.encode();
		} catch (ProcessingException e) {
			// Only ProcessingException is caught. A failed transform and an empty result both give
			// EMPTY, so callers cannot tell them apart.
			return EMPTY;
		}

		return base64.getEncodedData();
	}


	///////////////////////////////////////////////////////////
	// Base 16 encoding routines
	///////////////////////////////////////////////////////////

	/**
	 * Method returns the transformation of a string
	 *
	 * @param mode The codec mode
	 * @param str String text to be transformed
	 *
	 * @return	Transformation of the input string
	 */
	static String transformString(int mode, String str) {
		byte[] bytes = getBytes(str);
		return newString(transform(mode, bytes));
	}

	/**
	 * Method returns the transformation of a string with all line breaks removed
	 *
	 * @param mode The codec mode
	 * @param str String text to be transformed
	 *
	 * @return	Transformation of the input string
	 */
	static String transformStringUnbroken(int mode, String str) {
		byte[] bytes = getBytes(str);
		// replaceAll takes a regular expression. Only CR LF pairs are removed; lone CR or LF
		// characters stay.
		return newString(transform(mode, bytes)).replaceAll("\r\n", "");
	}

	/**
	 * Method returns the transformation of a UTF8 source string
	 *
	 * @param str String source to be transformed
	 * @param returnStr  Upper case flag passed to the transformation
	 *
	 * @return	The transformed data as a UTF8 string (nul terminated)
	 */
	static String transformUtf8(int mode, String str, boolean returnStr) {
		byte[] bytes = utf8Bytes(str);
		// A single trailing NUL byte in the result is dropped before the UTF-8 decode.
		return nulTerminatedString(transform(mode, bytes, returnStr));
	}

	/**
	 * Method returns the transformation of a byte array
	 *
	 * @param mode The codec mode
	 * @param input Array of bytes to be transformed
	 *
	 * @return	Transformation of the input array
	 */
	static byte[] transform(int mode, byte[] input) {
		// Lower case output. Null input throws NullPointerException on input.length.
		return transformRangeFlag(mode, input, 0, input.length, false);
	}

	/**
	 * Method returns the transformation of a byte array
	 *
	 * @param mode The codec mode
	 * @param input Array of bytes to be transformed
	 * @param upperCase Upper case codes if true
	 *
	 * @return	Transformation of the input array
	 */
	static byte[] transform(int mode, byte[] input, boolean upperCase) {
		return transformRangeFlag(mode, input, 0, input.length, upperCase);
	}

	/**
	 * Method returns the transformation of a byte array range.
	 *
	 * @param mode The codec mode
	 * @param input Array of bytes to be transformed
	 * @param srcPos The position from which to start processing
	 * @param length Number of bytes to process from input
	 *
	 * @return	Transformation of the input array
	 */
	static byte[] transformRange(int mode, byte[] input, int srcPos, int length) {
		return transformRangeFlag(mode, input, srcPos, length, false);
	}

	/**
	 * Method returns the transformation of a byte array range.
	 *
	 * @param mode The codec mode
	 * @param input Array of bytes to be transformed
	 * @param srcPos The position from which to start processing
	 * @param length Number of bytes to process from input
	 * @param upperCase Upper case codes if true
	 *
	 * @return	Transformation of the input array, or an empty array on error
	 */
	static byte[] transformRangeFlag(int mode, byte[] input, int srcPos, int length, boolean upperCase) {

		Codec base16 = new Codec(null, new Object());
		base16.setUpperCase(upperCase);
		base16.setEncodedRange(input, srcPos, length);

		base16.setMode(mode);
		try {
			base16.decode();
		} catch (ProcessingException e) {
			// As in processRange, only ProcessingException is mapped to EMPTY; other exceptions
			// reach the caller.
			return EMPTY;
		}

		return base16.getDecodedData();
	}


	///////////////////////////////////////////////////////////
	// Various encoding and conversion routines
	///////////////////////////////////////////////////////////

	/**
	 * Method returns an integer that represents an integer of a minumum of 1 byte
	 * to the given width width from the index of bytes.
	 *
	 * @param	line The array of bytes to read from
	 * @param	i The array index to read from
	 * @param	width The number of bytes to read
	 * @param littleEndian Causes the bytes to be read in reverse
	 *
	 * @return	The read integer
	 */
	static int readBits(byte[] line, int i, int width, boolean littleEndian) {

		int count = 0;
		// Little-endian puts the byte at i in the lowest position, big-endian puts it in the
		// highest. Bytes 01 02 read with width 2 give 0x0201 and 0x0102 respectively. Only four
		// bytes fit in the int, and a top byte of 0x80 or more makes the result negative. Bounds
		// are not checked, so i + width past the array throws.
		if (littleEndian) {
			// Read in reverse order
			for (int j = 0; j < width; j++)
				count |= (line[i++] & 0xff) << (8 * j);

		} else {
			// Read in right order
			while (width-- > 0)
				count = (count << 8) | (line[i++] & 0xff);
		}

		return count;
	}

	/**
	 * Method returns an integer that represents an integer of a minumum of 1 byte
	 * to the given width width from the index of bytes.
	 *
	 * @param	line The array of bytes to read from
	 * @param	i The array index to read from
	 * @param	width The number of bytes to read
	 *
	 * @return	The read integer
	 */
	static int readInt(byte[] line, int i, int width) {
		// Big-endian read; see readBits.
		return readBits(line, i, width, false);
	}

	/**
	 * Method returns the minimum byte array from the given integer. That is, the array will
	 * be of a variable length depending on the value of the integer. If the integer
	 * represents only a byte value then the returned array will only be of length 1.
	 * The bytes are stored lowest order first.
	 *
	 * @param	value The integer value to convert to an array
	 *
	 * @return	Minimum bytes required to represent the integer
	 */
	static byte[] toMinimalBytes(int value) {

		int width = 4;
		int shiftw = 0xff000000;
		// Shrinks the width while the highest remaining byte is zero, stopping at 1. For 0x1234
		// the masks 0xff000000 and 0x00ff0000 match nothing, so width is 2. Zero gives width 1,
		// and any negative value keeps width 4.
		for (; width > 1 && (shiftw & value) == 0; width--, shiftw >>>= 8) {}

		byte[] buffer = new byte[width];
		// Bytes go out lowest first, so 0x1234 becomes 34 12. The width is minimal for the
		// unsigned value, so 0x80 yields the single byte 80 with its high bit set.
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) value;
			value = value >>> 8;
		}

		return buffer;
	}

	/**
	 * Method converts an integer value to byte array.
	 *
	 * @param	value The integer value to convert to an array
	 * @param	size The size byte array to create
	 *
	 * @return	Byte array of integer
	 */
	static byte[] toBytes(int value, int size) {

		// At most four bytes are written, highest first. toBytes(0x1234, 3) gives 00 12 34, and a
		// size of 1 keeps only 34. Size 0 gives an empty array, and a negative size throws
		// NegativeArraySizeException.
		byte[] buffer = new byte[Math.min(size, 4)];
		for (int i = 0; i < buffer.length; i++) {
			buffer[buffer.length - i - 1] = (byte) (value & 0xff);
			value = value >> 8;
		}

		return buffer;
	}

	/**
	 * Method returns a 2-digit hex string representing the given integer value.
	 * If the default string conversion to hex is more than 2 digits then that
	 * value is truncated to only the first two digits.
	 *
	 * @param value The integer value to convert to a hex 2-digit hex string
	 *
	 * @return  First 2-digits of hex string representing the given integer
	 *
	 * @throws  ProcessingException
	 *            Thrown in case of an error.
	 */
	static String toHexByte(int value) throws ProcessingException {
		try {
			// Digits beyond two are cut from the right, so 0x1AB gives "1A". A single digit is
			// left-padded, so 5 gives "05". Output is upper case.
			String svalue = toHex(value).toUpperCase();
			if (svalue.length() > 2)
				svalue = svalue.substring(0, 2);
			else if (svalue.length() < 2)
				svalue = "0" + svalue;

			return svalue;
		} catch (Exception e) {
			// Any exception becomes ProcessingException code 202.
			throw new ProcessingException(202,
			               "Invalid argument.");
		}
	}

	/**
	 * Method returns a hex string representing the given byte array where the
	 * hex values are separated by a space.
	 *
	 * @param buffer The byte array to convert to a hex string
	 *
	 * @return The hex conversion of the buffer data
	 *
	 * @throws ProcessingException if an error occurs obtaining the hex
	 */
	static String toHexString(byte[] buffer) throws ProcessingException {
		return toHexStringSeparated(buffer, " ");
	}

	/**
	 * Method returns a hex string representing the given byte array where the hex
	 * values are separated by the given delimiter.
	 *
	 * @param buffer The byte array to convert to a hex string
	 *
	 * @param segsep String that separates each segment of the buffer data
	 *
	 * @return The hex conversion of the buffer data
	 *
	 * @throws ProcessingException if an error occurs obtaining the hex
	 */
	static String toHexStringSeparated(byte[] buffer, String segsep)
	throws ProcessingException {
		// Null gives an empty string, as does a zero-length array.
		if (buffer == null)
			return "";

		StringBuffer b = new StringBuffer();
		for (int j = 0; j < buffer.length; j++) {
			b.append(toHexByte(buffer[j] & 0xff));
			// The separator goes only between bytes, never after the last one.
			if (j < buffer.length - 1)
				b.append(segsep);
		}

		return b.toString();
	}


	///////////////////////////////////////////////////////////
	// DER/PEM routines
	///////////////////////////////////////////////////////////

	/**
	 * Method returns the DER encoded decoded representation of a PEM encoded byte array.
	 *
	 * @param data PEM encoded array of bytes
	 *
	 * @return X509 certificate as DER encoding (binary).
	 */
	public static byte[] pemToDer(byte[] data) {
		// Expects five-dash CERTIFICATE markers; input without them is handled as fromPem
		// describes.
		return fromPem(data, "CERTIFICATE");
	}

	/**
	 * Method returns PEM encoding of a certificate byte array.
	 *
	 * @return Certificate as PEM encoding.
	 */
	static byte[] toPemCertificate(byte[] encdata) {
		return toPem(encdata, "CERTIFICATE");
	}

	/**
	 * Method returns PEM encoding of a byte array.
	 *
	 * @param type The PEM type (i.e. CERTIFICATE, RSA PRIVATE KEY, etc)
	 *
	 * @return PEM encoding of the data.
	 */
	static byte[] toPem(byte[] encdata, String type) {
		// Five dashes is the form fromPem can find again.
		return toPemWithDashes(encdata, type, 5);
	}

	/**
	 * Method returns PEM encoding of a byte array.
	 *
	 * @param type The PEM type (i.e. CERTIFICATE, RSA PRIVATE KEY, etc)
	 *
	 * @return PEM encoding of the data.
	 */
	static byte[] toPemWithDashes(byte[] encdata, String type, int dashcount) {
		return toPemWrapped(encdata, type, dashcount, "");
	}

	/**
	 * Method returns PEM encoding of a byte array.
	 *
	 * @param type The PEM type (i.e. CERTIFICATE, RSA PRIVATE KEY, etc)
	 *
	 * @param beginPrefix Data to place after the beginning PEM code clause
	 *
	 * @return PEM encoding of the data.
	 */
	static byte[] toPemWrapped(byte[] encdata, String type, int dashcount, String beginPrefix) {
		// Line length 72 matters only when the body is run through the Codec in toPemFull.
		return toPemFull(encdata, type, dashcount, 72, beginPrefix);
	}

	/**
	 * Method returns PEM encoding of a byte array.
	 *
	 * @param type The PEM type (i.e. CERTIFICATE, RSA PRIVATE KEY, etc)
	 *
	 * @return PEM encoding of the data.
	 */
	static byte[] toPemFull(byte[] bytes, String type, int dashcount, int lineLength, String beginPrefix) {

		// Null or empty data gives EMPTY with no marker lines at all.
		if (bytes == null || bytes.length == 0)
			return EMPTY;

		// A non-empty prefix gets CR LF so the body starts on its own line.
		if (beginPrefix == null)
			beginPrefix = "";
		else if (beginPrefix.length() > 0 && !beginPrefix.endsWith("\r\n"))
			beginPrefix += "\r\n";

		// Short dash runs are padded with spaces to keep five characters per side, so dashcount 3
		// gives "---  BEGIN CERTIFICATE  ---". Five or more dashes get no padding.
		String d = "";
		String padd = "";
		for (int j = 0; j < dashcount; j++)
			d += '-';

		for (int j = dashcount; j < 5; j++)
			padd += ' ';

		// The type is upper-cased, and both marker lines end with CR LF.
		byte[] begin = latin1Bytes(
		// @formatter:off	
		new StringBuffer()
		.append(d).append(padd).append("BEGIN ").append(type.toUpperCase()).append(padd).append(d).append("\r\n")
		.toString()
		// @formatter:on	
		);

		byte[] end = latin1Bytes(
		// @formatter:off	
		new StringBuffer()
		.append(d).append(padd).append("END ").append(type.toUpperCase()).append(padd).append(d).append("\r\n")
		.toString()
		// @formatter:on	
		);

		// Binary data is Base 64 encoded before wrapping
		boolean decodeBase64 = containsHighBit(bytes);
		// containsHighBit looks at the first 5000 bytes only, so data whose high-bit bytes lie
		// later is wrapped without conversion.
		if (decodeBase64) {
			Codec b64 = new Codec(null, new Object());
			b64.setEncodedRange(bytes, 0, bytes.length);
			b64.setMode(1);
			// This is the only place lineLength affects the output. Bodies that skip this branch
			// are wrapped as given.
			b64.setLineLength(lineLength);
			b64.decode();
			bytes = b64.getDecodedData();
		}

		// Add a line break unless the body already ends with one.
		byte[] lineEnd = ByteBuilder.endsWith(bytes, CRLF) ? EMPTY : CRLF;

		// The order is begin marker, prefix, body, optional CR LF, end marker. The end marker line
		// also ends with CR LF.
		return new ByteBuilder()
		// @formatter:off	
		.appendBytes(begin)
		.appendText(beginPrefix)
		.appendBytes(bytes)
		.appendBytes(lineEnd)
		.appendBytes(end)
		.toArray();
		// @formatter:on	
	}

	/**
	 * Method looks at the start of array a determine if contains binary data.
	 * It just looks at the start of the array for up to 5000 elements. 
	 *
	 * @param	a The array of bytes to read from
	 * @return  True if an examined element has its high bit set, otherwise false
	 */
	static boolean containsHighBit(byte[] a) {
		// Capped at 5000 elements to bound the cost on large inputs. An empty array gives false.
		int limit = Math.min(5000, a.length);
		for (int i = 0; i < limit; i++)
			if (a[i] < 0)
				return true;

		return false;
	}

	/**
	 * Method returns a byte array from a PEM encoded byte array.
	 *
	 * @param data PEM encoded array of bytes to convert to DER
	 *
	 * @param type The PEM type to return (i.e. CERTIFICATE, RSA PRIVATE KEY, etc)
	 *
	 * @return X509 credential as binary data.
	 */
	static byte[] fromPem(byte[] data, String type) {

		if (data == null || data.length == 0)
			return EMPTY;

		// Only five-dash markers without padding are searched for, so output of toPemWithDashes
		// with another dash count is not recognized here.
		byte[] startText = latin1Bytes("-----BEGIN " + type.toUpperCase() +
		                               "-----");
		byte[] endText = latin1Bytes("-----END " + type.toUpperCase() +
		                             "-----");

		ByteBuilder b = new ByteBuilder();
		b.setAllBytes(data);
		int start = b.indexOf(startText);
		// With no begin marker, the data is tried as a file path. If the file exists, its contents
		// replace data and the marker search runs again.
		if (start == -1) {

			// May have path to cert...
			File file = new File(newString(data));
			if (!file.exists())
				file = null;

			if (file != null) {
				try {
					FileInputStream is =
					   new FileInputStream(file);
					// The whole file is read into one buffer sized from its length when opened.
					byte[] cbuf = new byte[(int) file.length()];
					int count = 0;
					int n;
					while ((n = is.read(cbuf, count,
					                    cbuf.length - count)) > 0)
						count += n;
					is.close();
					// data is reassigned too, because the slice below is taken from data, not from
					// b.
					b.setAllBytes(data = cbuf);
				} catch (IOException e) {
					// Bail here
					return EMPTY;
				}
			}

			start = b.indexOf(startText);
		}

		// Slicing starts right after the begin marker. With no marker at all, it starts at 0 and
		// the whole data is the body.
		if (start >= 0)
			start += startText.length;
		else if (start < 0)
			start = 0;

		// The end marker is searched from start. A missing one (-1) extends the body to the data
		// end.
		int end = b.indexOf(endText, start);
		if (end < start)
			end = data.length;

		boolean decodeBase64;
		// The body still holds the line breaks between the markers.
		byte[] dcrt = subarrayClamped(data, start, end - start);
		// A body with a high-bit byte in its first 5000 bytes is taken as binary already and
		// returned unchanged. Otherwise it is decoded, and a decode failure gives EMPTY.
		decodeBase64 = containsHighBit(dcrt);
		if (!decodeBase64)
			dcrt = decodeBinary(dcrt);

		return dcrt;
	}

	/**
	 * Compare two PEM-encoded byte vectors. If either are either DER/PEM, it will get converted to
	 * DER prior to comparing so the comparison is the comparison of the actual bytes. 
	 */
	static boolean pemEquals(byte[] der1, byte[] der2) {
		// Both sides go through pemToDer first, so a PEM text and its raw binary form can compare
		// equal when they carry the same bytes.
		return ByteBuilder.equalsBytes(pemToDer(der1), pemToDer(der2));
	}

	/**
	 * Compares two byte arrays, a1 and a2 for equality of individual byte elements.
	 *
	 * @param a1	One of the byte array being compared
	 * @param a2	The other byte array being compared
	 *
	 * @return	True if byte arrays a1 and a2 are equal, otherwise false
	 */
	static boolean bytesEqual(byte[] a1, byte[] a2) {

		// Two nulls are equal; null and a zero-length array are not.
		if (a1 == null && a2 == null)
			return true;

		else if (a1 == null || a2 == null)
			return false;

		else if (a1.length != a2.length)
			return false;

		for (int j = 0; j < a1.length; j++)
			if (a1[j] != a2[j])
				return false;

		return true;
	}


	///////////////////////////////////////////////////////////
	// String processing
	///////////////////////////////////////////////////////////

	/**
	 * Method returns a delimiting concatination of the elements of an array.
	 *
	 * @param data Array of items to be joined.
	 *
	 * @param delim The delimitter
	 *
	 * @return Delimited joined string items
	 */
	public static String join(String delim, String[] data) {
		// A null array joins to an empty string.
		return joinRange(delim, data, 0, data != null ? data.length : 0);
	}

	/**
	 * Method returns a delimiting concatination of the elements of an array.
	 *
	 * @param data Array of items to be joined.
	 *
	 * @param delim The delimitter
	 *
	 * @return Delimited joined string items
	 */
	public static String joinRange(String delim, String[] data, int from, int to) {

		if (data == null)
			return "";

		to = Math.min(to, data.length);

		StringBuffer b = new StringBuffer();
		for (int j = from; j < to; j++) {
			if (j != from)
				b.append(delim);
			b.append(data[j]);
		}

		return b.toString();
	}

	/**
	 * Method splits the given text using the given delimiters. The delimiters are not returned
	 * in the parts of the split text.
	 *
	 * @param str String to split
	 * @param delim String of delimiters to split on
	 * @param trimParts Return split parts stripped of any leading and trailing whitespace
	 * @param returnEmptyEntries Also return empty parts if true
	 * @return Array of the split parts, empty if the text is null or empty
	 */
	public static String[] split(String str, String delim, boolean trimParts, boolean returnEmptyEntries) {

		// Null or empty text gives an empty array. A null delim with non-empty text throws
		// NullPointerException.
		if (str == null || str.length() == 0)
			return new String[0];

		char[] cstr = str.toCharArray();
		char[] cdelim = delim.toCharArray();

		int begin = 0;
		Vector<String> parts = new Vector<String>();
		// Every character of delim is a separator on its own. With trimParts, "a, ,b" split on ","
		// gives "a" and "b": the middle part trims to empty and is kept only with
		// returnEmptyEntries.
		for (int i = 0; i < cstr.length; i++)
			for (int j = 0; j < cdelim.length; j++)
				if (cstr[i] == cdelim[j]) {
					addPart(parts, str, begin, i, trimParts, returnEmptyEntries);
					begin = i + 1;
					break;
				}

		// Text after the last separator is trimmed and filtered like the other parts. A separator
		// at the very end adds no trailing empty part.
		if (begin < str.length())
			addPart(parts, str, begin, str.length(), trimParts, returnEmptyEntries);

		return parts.toArray(new String[0]);
	}

	/** Adds str from start to end, trimmed with trimParts; an empty part only with returnEmptyEntries. */
	private static void addPart(Vector<String> parts, String str, int start, int end, boolean trimParts,
			boolean returnEmptyEntries) {
		if (trimParts) {
			while (start < end && Character.isWhitespace(str.charAt(start)))
				start++;

			while (start < end && Character.isWhitespace(str.charAt(end - 1)))
				end--;
		}

		if (start != end || returnEmptyEntries)
			parts.add(str.substring(start, end));
	}

	/**
	 * Method splits the given text using the given delimiters. The delimiters are
	 * not returned in the parts of the split text.
	 *
	 * @param str String to split
	 *
	 * @param delim String of delimiters to split on
	 *
	 * @param trimParts Trim white space leading and trailing each split string part
	 *
	 * @return	Array of the split parts, empty if the text is null or empty
	 */
	public static String[] split(String str, String delim, boolean trimParts) {
		return split(str, delim, trimParts, false);
	}

	/**
	 * Method splits the given text using the given delimiters. The delimiters are
	 * not returned in the parts of the split text.
	 *
	 * @param str String to split
	 *
	 * @param delim String of delimiters to split on
	 *
	 * @return	Array of the split parts, empty if the text is null or empty
	 */
	public static String[] split(String str, String delim) {
		return split(str, delim, false);
	}

	/**
	 * obj must not be null. Null elements in a never match, since equals(null) is false. The first
	 * match wins.
	 */
	public static int indexOf(Object[] a, Object obj) {
		for (int j = 0; j < a.length; j++)
			if (obj.equals(a[j]))
				return j;

		return -1;
	}

	public static boolean contains(Object[] o, Object obj) {
		return indexOf(o, obj) >= 0;
	}


	/**
	 * Method returns a string rendering of a byte array using the given encoding.
	 * If the encoding is null or empty, or if the named character set is unsupported,
	 * latin1 is used.
	 *
	 * @param barry Byte array to be encoded as a string.
	 *
	 * @param encoding Character set encoding to use (Can be null).
	 *
	 * @return Input array as a string.
	 **/
	static String decodeString(byte[] barry, int srcPos, int length, String encoding) {

		// A zero length returns before any bounds or charset check.
		if (length == 0)
			return "";

		// Any exception, including an unknown charset name, falls through to ISO-8859-1.
		if (encoding != null && encoding.length() > 0) {
			try {
				return new String(barry, srcPos, length, encoding);
			} catch (Exception e2) {}
		}

		// At this point, encoding has failed on something or no char set provided. 
		return latin1StringRange(barry, srcPos, length);
	}

	/**
	 * Method returns a string rendering of a byte array using the given encoding.
	 * If the encoding is null or empty, or if the named character set is unsupported,
	 * latin1 is used.
	 *
	 * @param barry Byte array to be encoded as a string.
	 *
	 * @param encoding Character set encoding to use (Can be null).
	 *
	 * @return Input array as a string.
	 **/
	static String decodeString(byte[] barry, String encoding) {
		return decodeString(barry, 0, barry.length, encoding);
	}

	/**
	 * Method returns a string rendering of a byte array using the platform
	 * default character encoding.
	 *
	 * @param barry Byte array to be encoded as a string.
	 *
	 * @return Input array as a string.
	 **/
	static String newString(byte[] barry) {
		// Uses the platform default charset; bytes not valid in it are replaced.
		return new String(barry);
	}

	static String newStringRange(byte[] barry, int srcPos, int length) {
		return new String(barry, srcPos, length);
	}

	/**
	 * Method returns a string rendering of a byte array using ISO-8859-1
	 * encoding.
	 *
	 * @param barry Byte array to be encoded as a string.
	 *
	 * @return Input array as a string.
	 **/
	static String latin1String(byte[] barry) {
		try {
			// ISO-8859-1 maps each byte to one char from 0 to 255, so latin1Bytes turns the string
			// back into the same bytes. Every Java platform must support it.
			return new String(barry, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(barry);
		}
	}

	/**
	 * Method returns a string rendering of a byte array using ISO-8859-1
	 * encoding.
	 *
	 * @param barry Byte array to be encoded as a string.
	 *
	 * @return Input array as a string.
	 **/
	static String latin1StringRange(byte[] barry, int srcPos, int length) {
		try {
			return new String(barry, srcPos, length, "ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			return new String(barry, srcPos, length);
		}
	}

	/**
	 * Method returns the given byte array as a null terminated UTF8 string.
	 *
	 * @param data nul terminated UTF8 encoded array of bytes
	 *
	 * @return UTF8 string representing the input array
	 */
	static String nulTerminatedString(byte[] data) {
		// Only one trailing NUL is removed. Bytes 68 69 00 give "hi", and NULs earlier in the
		// array stay in the string.
		if (data == null || data.length <= 0 || data[data.length - 1] != 0)
			return utf8String(data, 0, data.length);

		// The returned array is probably strlen null terminated.  Return
		// only the leading notnul text.
		return utf8String(data, 0, data.length - 1);
	}

	/**
	 * Method returns the given byte array range as a UTF8 string.
	 *
	 * @param barry UTF8 encoded array of bytes
	 *
	 * @param srcPos The beginning index
	 *
	 * @param length Number of bytes to obtain string from
	 *
	 * @return UTF8 string representing the input array
	 */
	static String utf8String(byte[] barry, int srcPos, int length) {
		String s;
		try {
			// "UTF8" is an accepted alias of UTF-8.
			s = new String(barry, srcPos, length, "UTF8");
		} catch (UnsupportedEncodingException e) {
			s = new String(barry, srcPos, length);
		}
		return s;
	}


	/**
	 * Returns a byte array from string encoded in the given character set.
	 *
	 * @param str String to convert
	 *
	 * @param encoding Character set encoding to use (Can be null).
	 *
	 * @return Byte array represetation of the given string by the given character set.
	 */
	static byte[] getBytesCharset(String str, String encoding)
	throws ProcessingException {
		byte[] b;
		try {
			// A null or empty encoding means the platform default. Every failure, such as an
			// unknown charset name, is wrapped in ProcessingException.
			if (encoding != null && encoding.length() != 0)
				b = str.getBytes(encoding);
			else
				b = str.getBytes();
		}
		catch (Exception e) {
			throw new ProcessingException(e);
		}

		return b;
	}

	/**
	 * Returns a byte array from string encoded in platform character set.
	 *
	 * @param str String to convert
	 *
	 * @return Byte array represetation of the given string.
	 */
	static byte[] getBytes(String str) {
		return str.getBytes();
	}

	/**
	 * String to bytes in ISO-8859-1 encoding.
	 *
	 * @return A byte string encoded to latin1 representation of the given string
	 */
	static byte[] latin1Bytes(String str) {
		byte[] b = EMPTY;
		try {
			b = str.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			b = str.getBytes();
		}
		return b;
	}

	/**
	 * String to bytes in UTF8 encoding.
	 *
	 * @return A byte array representation of the given utf8 encoded string.
	 */
	static byte[] utf8Bytes(String str) {

		byte[] b = EMPTY;
		try {
			b = str.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			b = str.getBytes();
		}

		return b;
	}

	/**
	 * Number conversion to hex string.
	 */
	static String toHex(int value) {
		return Integer.toHexString(value);
	}

	/**
	 * Parses a hex string as an integer.
	 */
	static long parseHexInt(String num) {
		// Parsed as an int, so text above 7fffffff, such as "ffffffff", throws
		// NumberFormatException even though a long is returned.
		return Integer.parseInt(num, 16);
	}

	/**
	 * Parses a hex string as a long integer.
	 */
	static long parseHexLong(String num) {
		// Accepts values up to 7fffffffffffffff, and a leading minus sign is allowed.
		return Long.parseLong(num, 16);
	}

	/**
	 * Retrieves the character at the given position of the given character buffer.
	 *
	 * @param buffer Buffer to get the character from
	 * @param index position to retrieve
	 */
	public static char charAt(StringBuffer buffer, int index) {
		return buffer.charAt(index);
	}

	/**
	 * Substring of a string buffer.
	 *
	 * @param buffer String buffer
	 * @param beginning Starting postion to substring
	 * @param end Ending position to substring
	 */
	public static String substring(StringBuffer buffer, int beginning, int end) {
		return buffer.substring(beginning, end);
	}

	/**
	 * Substring of a string buffer from the given position.
	 */
	public static String substringFrom(StringBuffer buffer, int beginning) {
		return buffer.substring(beginning);
	}

	/**
	 * Substring of a string from the given position.
	 */
	public static String substringFrom(String buffer, int beginning) {
		return buffer.substring(beginning);
	}

	/**
	 * Substring of a string.
	 */
	public static String substringRange(String buffer, int beginning, int end) {
		return buffer.substring(beginning, end);
	}

	/**
	 * Case insensitive string comparison.
	 */
	public static boolean equalsNoCase(String name, String var) {
		return name.equalsIgnoreCase(var);
	}

	/**
	 * Returns a hex string of fixed length representing the given integer.
	 * 
	 * @param value Value to be converted as hex
	 * @param minwidth The number of bytes of the value to convert
	 * @return String representing the hex equivalent of the given integer
	 */
	static String toHexFixed(long value, int minwidth) {
		return newString(transform(8, toBytesOfLength(value, minwidth)));
	}

	/**
	 * Returns a hex string of fixed length representing the given integer.
	 * 
	 * @param value Value to be converted as hex
	 * @param minwidth The number of bytes of the value to convert
	 * @param upperCase	Produces upper case hex characters ('C' rather than 'c') if true
	 * @return String representing the hex equivalent of the given integer 
	 */
	static String toHexPadded(long value, int minwidth, boolean upperCase) {
		// The value is cut to minwidth bytes before hex encoding, so 0x123456 with width 2 gives
		// the digits of 34 56.
		return newString(Codec.hexEncode(toBytesOfLength(value, minwidth), upperCase));
	}

	/**
	 * Returns a long read in big endian form from the given buffer position.
	 * 
	 * @param buffer Buffer of bytes to be read from.
	 * @param pos Position in the buffer to start reading from.
	 * @param length Number of bytes to read from the buffer.
	 * @return long integer representing the buffer bytes that were read
	 */
	public static long readBigEndian(byte[] buffer, int pos, int length) {
		long v = 0;
		// Reading stops at the buffer end instead of throwing, so fewer bytes may be used. Buffer
		// 12 34 56 read from pos 1 with length 5 gives 0x3456. Reading more than eight bytes
		// shifts the first ones out.
		while (length > 0 && pos < buffer.length) {
			v = (v << 8) | (buffer[pos++] & 0xFF);
			length--;
		}
		return v;
	}

	/**
	 * Returns a long read in little endian form from the given buffer position.
	 *
	 * @param buffer Buffer of bytes to be read from.
	 * @param pos Position in the buffer to start reading from.
	 * @param length Number of bytes to read from the buffer.
	 * @return long integer representing the buffer bytes that were read
	 */
	public static long readLittleEndian(byte[] buffer, int pos, int length) {
		long v = 0;
		// Unlike readBigEndian, the whole range must lie in the buffer, or nothing is read and 0
		// is returned. Bytes are taken from the last one back, so 12 34 gives 0x3412.
		while (length > 0 && pos >= 0 && (pos + length) <= buffer.length) {
			v = (v << 8) | (buffer[pos + length - 1] & 0xFF);
			length--;
		}
		return v;
	}

	/**
	 * Returns a 4 byte array representing the given integer.
	 *
	 * @param value Value to be converted 
	 * @return 32-bit array.
	 */
	public static byte[] toBytes4(int value) {
		return toBytesOfLength(value, 4);
	}

	/**
	 * Returns the value as a big endian byte array of the given width.
	 *
	 * @param value Value to be converted 
	 * @param minwidth Size of array to be returned 
	 * @return byte array.
	 */
	public static byte[] toBytesOfLength(long value, int minwidth) {
		// Bytes above the width are dropped, and width 0 gives an empty array. 0x1234 at width 4
		// is 00 00 12 34.
		byte[] b = new byte[minwidth];
		writeBigEndian(value, b, 0, minwidth);
		return b;
	}

	/**
	 * Writes long integer to the given buffer at the given position.
	 * 
	 * @param value Value to write to the buffer.
	 * @param tobuffer Buffer to write value to.
	 * @param pos Position to start writing data in the buffer.
	 * @param width assumed byte width of the value to write
	 */
	public static void writeBigEndian(long value, byte[] tobuffer, int pos, int width) {
		int top = pos + width - 1;
		for (int j = top; j >= pos; j--) {
			// The shift is arithmetic, so a negative value fills bytes past the eighth with FF.
			tobuffer[j] = (byte) (value & 0xFF);
			value = value >> 8;
		}
	}

	/**
	 * Writes long integer to the given buffer at the given position.
	 *
	 * @param value Value to write to the buffer.
	 * @param tobuffer Buffer to write value to.
	 * @param pos Position to start writing data in the buffer.
	 * @param width assumed byte width of the value to write
	 */
	public static void writeLittleEndian(long value, byte[] tobuffer, int pos, int width) {
		// Lowest byte goes first at pos, with the same truncation and sign fill as writeBigEndian.
		int top = pos + width - 1;
		for (int j = pos; j <= top; j++) {
			tobuffer[j] = (byte) (value & 0xFF);
			value = value >> 8;
		}
	}

	/**
	 * Returns a string of the given string array values where
	 * each values is delimited by the delimiting string.
	 *
	 * @param strings Array of strings to be joined
	 * @param delimitter String delimitting the string values
	 *
	 * @return Concatenated string of strings array
	 */
	public static String joinWith(String[] strings, String delimitter) {
		StringBuffer buffer = new StringBuffer();
		for (int j = 0; j < strings.length; j++) {
			// No delimiter follows the last element. A null element is appended as the text
			// "null".
			String delim = j < strings.length - 1 ? delimitter : "";
			buffer.append(strings[j] + delim);
		}

		return buffer.toString();
	}

}
