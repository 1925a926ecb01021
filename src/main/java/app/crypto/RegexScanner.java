/*
 * Wraps a Matcher and its input, recording where the latest successful match starts and ends.
 * Construction and reset rewind the matcher and search once, so isFound and group refer to the
 * first match. find advances to later matches, and replaceInto walks them all into a buffer before
 * rewinding again.
 */
package app.crypto;

import java.util.regex.Matcher;

/**
 * Wraps a matcher over an input string and keeps track of the match positions.
 */
class RegexScanner {

    private Matcher matcher = null;
    private int matchStart = 0, matchEnd = 0, lastEnd = 0;
    private boolean found = false;
    private String input = "";

    public RegexScanner (String input, Matcher matcher) {

        this.input = input;
        this.matcher = matcher;
        reset();
    }

    public boolean isFound () {
        return found;
    }

    public boolean find () {
        boolean ret = false;

        if (matcher != null) {
            ret = matcher.find();
            if (ret) {
                // Positions change only on a successful find, so after the last search fails they
                // still describe the final match, which remainingInput relies on.
                lastEnd = matchEnd;
                matchStart = matcher.start();
                matchEnd = matcher.end();
            }
        }
        return ret;
    }

    public String group (int group) {

        return matcher.group(group);
    }

    public void reset () {
        // reset the matcher as well
        if (matcher != null) {
            matcher.reset();
        }
        matchStart = matchEnd = lastEnd = 0;
        found = find();
    }

    public void appendReplacement (StringBuffer sb, String replacement) {
        matcher.appendReplacement(sb, replacement);
    }

    public String remainingInput () {

        return input.substring(matchEnd);
    }

    public void replaceInto (StringBuffer sb, String replacement) {

        reset();

        // Expects at least one match: appendReplacement runs before the first check, and Matcher
        // throws IllegalStateException when no match is current.
        do {
            appendReplacement(sb, replacement);
        } while (find());
        sb.append(remainingInput());

        // Rewinds so the scanner again points at the first match.
        reset();
    }

    public String replaceAll (String replacement) {
        StringBuffer sb = new StringBuffer();

        replaceInto(sb, replacement);
        return sb.toString();
    }
}
