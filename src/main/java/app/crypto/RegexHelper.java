/*
 * Compiles a pattern after mapping this class's own flag bits to java.util.regex flags, and wraps
 * matching in RegexScanner.
 */
package app.crypto;

import java.util.regex.Pattern;

class RegexHelper
{
	private int flags = 0;
	private Pattern pattern = null;

    public RegexHelper(String pattern) {
        this(pattern, 0);
    }

    public RegexHelper(String pattern, int flags) {
        this.flags = 0;

        // Bit 1 maps to DOTALL, and bit 2 maps to MULTILINE only when bit 1 is clear, so flags 3
        // give DOTALL alone. Bit 4 adds CASE_INSENSITIVE, e.g. 5 gives DOTALL plus
        // CASE_INSENSITIVE.
        if ((flags & 1) == 1)
        	this.flags |= Pattern.DOTALL;
        else if ((flags & 2) == 2)
        	this.flags |= Pattern.MULTILINE;

        if ((flags & 4) == 4)
        	this.flags |= Pattern.CASE_INSENSITIVE;

        this.pattern = Pattern.compile(pattern, this.flags);
    }

    public RegexScanner matcher(String input) {
        return new RegexScanner(input, pattern.matcher(input));
    }

    public static String replaceFirst(String input, String pattern, String replaceWith)
    {
    	RegexScanner scanner = new RegexHelper(pattern, 0).matcher(input);
    	// With no match, the input comes back unchanged.
    	if (scanner.isFound()) {
    		StringBuffer sb = new StringBuffer();
    		scanner.appendReplacement(sb, replaceWith);
    		return sb.append(scanner.remainingInput()).toString();
    	}
    	return input;
    }
}
