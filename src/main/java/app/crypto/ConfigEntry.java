package app.crypto;

/**
 * Parses a configuration entry of the form NAME or NAME=VALUE. The name may
 * carry an index in square brackets, e.g. NAME[2]=VALUE.
 *
 */
public class ConfigEntry {

	private String name = "";
	private String value = "";
	private boolean bare = false;
	private int index = -1;

	/**
	 * Constructs and parses an assignment property
	 *
	 * @param assign An assignment in the form of "[NAME]" or "[NAME]=[VALUE]".
	 */
	public ConfigEntry(String assign)
	{
		// Null or empty input leaves name and value empty, with bare false and index -1.
		if (assign == null || assign.length() == 0)
			return;

		// Only the first '=' splits, so "a=b=c" gives name "a" and value "b=c".
		int i = assign.indexOf("=");
		if (i == -1) {
			bare = true;
			name = assign.trim();

		} else {
			this.name = assign.substring(0, i).trim();
			// "name=" is not bare; its value stays empty.
			if (i < assign.length() - 1)
				this.value = assign.substring(i + 1).trim();

			// Strip enveloping quotes
			if (value.startsWith("\"")) {

				// The value is trimmed before the quotes come off, so spaces inside the quotes are
				// kept. A missing closing quote leaves the text after the opening one.
				int end = value.length();
				if (end > 1 && value.charAt(end-1) == '"')
					end--;

				value = value.substring(1, end);
			}
		}

		// An index in brackets is removed from the name: "KEY[2]" gives name "KEY" and index 2,
		// and text after ']' stays in the name. A missing ']' runs the index to the end, and
		// non-numeric index text makes the constructor throw NumberFormatException.
		if ( (i = name.indexOf("[")) != -1) {

			int j = name.indexOf("]", i);
			if (j < 0)
				j = name.length();
			if (j != i)
				this.index = Integer.parseInt(name.substring(i + 1, j));
			this.name = name.substring(0, i) +
			            (j == name.length() ? "" : name.substring(j + 1));
		}
	}

	/**
	 * Returns true if the configuration argument was a bare word composing only the
	 * configuration name (e.g name), or false if it contained an equal character
	 * (e.g name=value).
	 *
	 * @return True if the entry was a bare word entry without a value, otherwise false
	 */
	public boolean isBare() {
		return this.bare;
	}

	/**
	 * Case insensitive matching of the configuration entry name
	 *
	 * @return True if the given name matches this config entry name
	 */
	public boolean nameEquals(String subject) {
		return CodecUtils.equalsNoCase(this.name, subject);
	}

	/**
	 * Returns the non-null string representing the configuration entry name.
	 *
	 * @return String representing the this config entry name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the non-null string representing the configuration entry value.
	 * Returns a non-null empty string if is no value text assigned to it.
	 *
	 * @return String representing the this config entry value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Same as getValue
	 *
	 * @return String representing the this config entry value
	 */
	public String getRawValue() {
		return this.value;
	}

	/**
	 * Returns the value in boolean representation of the value of the entry.
	 *
	 * @return True if the value is 1, yes or true, otherwise false if the value is
	 * 0, no or false
	 */
	public boolean asBoolean()
	throws ProcessingException {

		// Matching ignores case and surrounding spaces; any other text throws.
		String check = value.toLowerCase().trim();

		if (check.equals("1") ||
		    check.equals("yes") ||
		    check.equals("true"))
			return true;

		else if (check.equals("0") ||
		         check.equals("no") ||
		         check.equals("false"))
			return false;

		throw new ProcessingException(202,
		               "Error parsing boolean value \"" + name + "\": [" +
		               value + "]");
	}

	/**
	 * Returns the integer (32 bit) value of the value assigned to this entry. The string value may start with 0x in which case it is understood
	 * to be in hex notation.
	 *
	 * @return	The integer (32 bit) value assigned to this entry
	 */
	public int asInt() throws ProcessingException {

		String check = value.toLowerCase().trim();

		try {
			if (check.startsWith("0x")) {
				// Hex goes through parseHexInt, so "0x80000000" and above fail here, though asLong
				// accepts them.
				long l = CodecUtils.parseHexInt(check.substring(2));
				return (int) l;
			}

			// Decimal text may carry a minus sign.
			return Integer.parseInt(check);

		} catch (Exception e) { }

		throw new ProcessingException(202,
		               "Error parsing integer value \"" + name + "\": [" + value + "]");
	}

	/**
	 * Returns the long (64 bit) value of the value assigned to this entry. The string value may start with 0x in which case it is understood
	 * to be in hex notation.
	 *
	 * @return	The long (64 bit) value assigned to this entry
	 */
	public long asLong() throws ProcessingException {

		String check = value.toLowerCase().trim();

		try {
			if (check.startsWith("0x"))
				return CodecUtils.parseHexLong(check.substring(2));

			return Long.parseLong(check);

		} catch (Exception e) {}

		throw new ProcessingException(202,
		               "Error parsing long value \"" + name + "\": [" + value + "]");
	}
}
