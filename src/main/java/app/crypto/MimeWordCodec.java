/*
 * Builds and reads MIME header values that mix plain ASCII with encoded words of the form
 * =?charset?B?...?=, and keeps a primary and a fallback charset that also drive body and string
 * conversion. encodeHeaderValue groups a value into plain or encoded runs and hands each run to
 * encodeSegment, which writes the words and uses appendFolded to break long lines at whitespace
 * with CRLF. decodeHeader replaces encoded words with their text, then decodes raw ISO-2022-JP
 * escape runs.
 */
package app.crypto;

import java.util.Locale;
import java.util.Vector;

class MimeWordCodec extends CodecUtils {
    private Vector charsetChain;

    private String primaryCharset;

    private String fallbackCharset;

    private int mode;

    private static Vector charsetNames;

    /**
     * With autoDetect false, setMode is not called, so mode stays 0 and both charsets stay null
     * until setMode or setCharsetSpec is called.
     */
    public MimeWordCodec(boolean autoDetect) {
        this.charsetChain = new Vector();
        if (autoDetect) {
            Locale locale = Locale.getDefault();
            if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
                setMode(1);
            } else {
                setMode(0);
            }
        }
    }

    public MimeWordCodec() {
        this(true);
    }

    void setMode(int mode) {
        // Values outside 0..1 fall back to mode 0; mode 0 clears both charsets, while mode 1 uses
        // ISO-2022-JP as fallback with an empty primary.
        this.mode = (mode < 0 || mode >= 2) ? 0 : mode;
        this.charsetChain = new Vector();
        switch (this.mode) {
            case 0:
                this.primaryCharset = null;
                this.fallbackCharset = null;
                this.charsetChain.addElement("");
                this.charsetChain.addElement("US-ASCII");
                break;
            case 1:
                this.fallbackCharset = "ISO-2022-JP";
                this.primaryCharset = "";
                this.charsetChain.addElement("");
                this.charsetChain.addElement("US-ASCII");
                this.charsetChain.addElement(this.fallbackCharset);
                break;
        }
    }

    int getMode() {
        return this.mode;
    }

    /**
     * Joins the charsets as primary/fallback, leaving out an empty or repeated fallback: UTF-8 and
     * ISO-2022-JP give UTF-8/ISO-2022-JP, an empty primary gives ISO-2022-JP, and two equal names
     * give one.
     */
    String getCharsetSpec() {
        String ret = (this.primaryCharset == null) ? "" : this.primaryCharset;
        if (this.fallbackCharset != null && this.fallbackCharset.length() > 0 && !ret.equals(this.fallbackCharset)) {
            if (ret.length() > 0)
                ret = String.valueOf(ret) + "/";
            ret = String.valueOf(ret) + this.fallbackCharset;
        }
        return ret;
    }

    void setCharsetSpec(String charsetSpec) {
        if (charsetSpec == null)
            charsetSpec = "";
        // Reverses getCharsetSpec: A/B sets primary A and fallback B, while a spec with no slash
        // sets both to the whole string, so null or an empty spec sets both to an empty string.
        int pos = charsetSpec.indexOf("/");
        this.primaryCharset = (pos == -1) ? charsetSpec : charsetSpec.substring(0, pos);
        this.fallbackCharset = (pos == -1) ? charsetSpec : charsetSpec.substring(pos + 1);
    }

    String getPrimaryCharset() {
        return (this.primaryCharset == null) ? "" : this.primaryCharset;
    }

    // non-ASCII characters need an encoded word
    private static String getCharset(char c) {
        // Any bit above the low seven means a code point of 0x80 or more: 'é' (0xE9) gives UTF-8,
        // 'z' (0x7A) gives an empty string.
        return ((c & 0xFF80) != 0) ? "UTF-8" : "";
    }

    String encodeHeader(String field, String value, int length) {
        // length is the maximum line length; with no fallback, non-ASCII runs are encoded as
        // UTF-8.
        return encodeHeaderValue(field, value, length, (this.fallbackCharset == null) ? "" : this.fallbackCharset);
    }

    /**
     * Appends bytes and returns the length of the current line; past maxLength, the text from the
     * last SPACE or TAB onward moves to a new line after CRLF. With maxLength 10, the line "A:
     * abc" (6) plus " defgh" reaches 12, so " defgh" goes onto a new line and 6 is returned.
     */
    private static int appendFolded(ByteBuilder output, byte[] bytes, int curLength, int maxLength) {
        output.appendBytes(bytes);
        int newLength = curLength + bytes.length;
        if (newLength > maxLength) {
            int foldIndex = Math.max(output.lastIndexOf(SystemInfo.SPACE), output.lastIndexOf(SystemInfo.TAB));
            // Walks back over whitespace before the fold point; if it reaches CR or LF, that
            // whitespace already starts a continuation line, so the line is left long rather than
            // folded again.
            for (int i = foldIndex - 1; i > 0; i--) {
                byte c = output.byteAt(i);
                if (c == 10 || c == 13)
                    return newLength;
                if (c != 9 && c != 32)
                    break;
            }
            byte[] tail = output.subBytes(foldIndex);
            output.deleteFrom(foldIndex).appendBytes(SystemInfo.CRLF).appendBytes(tail);
            newLength = tail.length;
        }
        return newLength;
    }

    private static void encodeSegment(ByteBuilder output, String segment, String charset, String prevCharset, int maxLength) {
        // With no CRLF yet, lastIndexOf gives -1, which becomes 1 after adding 2, so it resets to
        // 0 and the whole output counts as the current line.
        int lastBreak = output.lastIndexOf(SystemInfo.CRLF) + 2;
        if (lastBreak == 1)
            lastBreak = 0;
        int curLength = output.length() - lastBreak;
        // Plain runs are cut before each whitespace character, so every piece starts with its
        // whitespace and a fold always falls before a space or tab.
        if (charset.equals("") || charset.equals("US-ASCII")) {
            StringBuffer currentWord = new StringBuffer();
            for (int i = 0; i < segment.length(); i++) {
                char c = segment.charAt(i);
                if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                    curLength = appendFolded(output, latin1Bytes(currentWord.toString()), curLength, maxLength);
                    currentWord = new StringBuffer(String.valueOf(c));
                } else {
                    currentWord.append(c);
                }
            }
            appendFolded(output, latin1Bytes(currentWord.toString()), curLength, maxLength);
        } else {
            ByteBuilder block = new ByteBuilder();
            Codec codec = new Codec(null, new Object());
            codec.setMode(1);
            codec.setLineEndings(false);
            int curIndex = 0;
            // After plain text, a leading space or tab is written unencoded; after an encoded run,
            // each word begins with a space that separates it from the previous encoded word.
            if (prevCharset.equals("")) {
                char c = segment.charAt(curIndex);
                if (c == ' ' || c == '\t') {
                    curIndex++;
                    curLength = appendFolded(output, new byte[] { (byte)c }, curLength, maxLength);
                }
            } else {
                block.setAllBytes(SystemInfo.SPACE);
            }
            byte[] codePrefix = latin1Bytes("=?" + charset + "?B?");
            byte[] codeSuffix = latin1Bytes("?=");
            // For UTF-8 the prefix is 10 bytes and the suffix 2, so maxLength 76 gives (76 - 4 -
            // 12) * 3 / 4 = 45.
            int blockSize = (maxLength - 4 - (codePrefix.length + codeSuffix.length)) * 3 / 4;
            while (curIndex < segment.length()) {
                try {
                    int nextBlockEnd;
                    int advance = blockSize - curLength;
                    // When the current line has fewer than 16 left, the room is measured from the
                    // last space or tab instead, and if that is also short, a full block minus one
                    // is used.
                    if (advance < 16) {
                        int foldIndex = Math.max(output.lastIndexOf(SystemInfo.SPACE), output.lastIndexOf(SystemInfo.TAB));
                        advance = blockSize - (output.length() - foldIndex);
                    }
                    if (advance < 16)
                        advance = blockSize - 1;
                    // advance 45 gives 45 * 3 / 4 / 2 = 16; unless that passes the end, the chunk
                    // stops two earlier and takes 14 characters.
                    int nextIndex = curIndex + advance * 3 / 4 / 2;
                    if (nextIndex > segment.length()) {
                        nextBlockEnd = segment.length();
                    } else {
                        nextBlockEnd = nextIndex - 2;
                    }
                    // The chunk is converted to charset bytes and the codec output becomes the
                    // body of one encoded word; every word but the last ends with CRLF.
                    codec.setEncodedBytes(getBytesCharset(segment.substring(curIndex, nextBlockEnd), charset));
                    codec.decode();
                    byte[] atom = codec.getDecodedData();
                    block.appendRange(codePrefix, 0, codePrefix.length);
                    block.appendRange(atom, 0, atom.length);
                    block.appendRange(codeSuffix, 0, codeSuffix.length);
                    if (nextBlockEnd < segment.length())
                        block.appendRange(SystemInfo.CRLF, 0, SystemInfo.CRLF.length);
                    curLength = appendFolded(output, block.toArray(), curLength, blockSize);
                    curIndex = nextBlockEnd;
                    block.setAllBytes(SystemInfo.SPACE);
                } catch (Exception _ex) {
                    break;
                }
            }
        }
    }

    /**
     * Tracks curCharset for the current run, state for the current word and nextCharset for the
     * run before it. Once a character needs encoding, curCharset switches from plain to the
     * fallback or UTF-8, and it returns to plain only at an unescaped quote. With no fallback, "Hi
     * Jörg" writes "Hi" plainly, and at 'ö' the pending " Jörg" becomes a UTF-8 run whose leading
     * space stays plain.
     */
    private static String encodeHeaderValue(String field, String value, int maxLineLength, String fallbackCharset) {
        ByteBuilder output = new ByteBuilder();
        output.appendText(field);
        String curCharset = "";
        String state = "";
        String wordSegment = "";
        String lastCharset = "";
        String spaceSegment = "";
        String nextCharset = "";
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Line breaks in value become spaces, so every line break in the result is one the
            // encoder adds.
            if (c == '\r' || c == '\n')
                c = ' ';
            if (c == ' ' || c == '\t') {
                // The finished word joins the pending text and the whitespace starts the next
                // word; state is cleared so the next character's charset is checked afresh.
                spaceSegment = String.valueOf(spaceSegment) + wordSegment;
                wordSegment = String.valueOf(String.valueOf(c)) + "";
                state = "";
                continue;
            }
            if (c == '"') {
                // An unescaped quote ends the run: pending text is flushed in the current charset
                // and the quote is written plainly, so text on each side of it goes into separate
                // encoded words.
                if (!wordSegment.toString().endsWith("\\")) {
                    String currentSegment = String.valueOf(spaceSegment) + wordSegment;
                    if (currentSegment.length() > 0)
                        encodeSegment(output, currentSegment.toString(), curCharset, nextCharset, maxLineLength);
                    spaceSegment = "";
                    encodeSegment(output, "\"", "", curCharset, maxLineLength);
                    curCharset = "";
                    nextCharset = "";
                    state = "";
                    wordSegment = "";
                    continue;
                }
                wordSegment = String.valueOf(wordSegment) + c;
                continue;
            }
            lastCharset = getCharset(c);
            if (lastCharset.equals(state)) {
                wordSegment = String.valueOf(wordSegment) + c;
                continue;
            }
            if (lastCharset.equals(curCharset)) {
                state = lastCharset;
                wordSegment = String.valueOf(wordSegment) + c;
                continue;
            }
            // With a fallback set, only a non-ASCII character reaches here; pending text goes out
            // in the old charset and the current word, including its ASCII start, begins the
            // fallback run.
            if (!curCharset.equals(fallbackCharset) && fallbackCharset.length() > 0) {
                if (spaceSegment.length() > 0)
                    encodeSegment(output, spaceSegment.toString(), curCharset, nextCharset, maxLineLength);
                spaceSegment = "";
                nextCharset = curCharset;
                curCharset = fallbackCharset;
                state = fallbackCharset;
                wordSegment = String.valueOf(wordSegment) + c;
                continue;
            }
            if (!lastCharset.equals("") && fallbackCharset.length() == 0) {
                if (spaceSegment.length() > 0)
                    encodeSegment(output, spaceSegment.toString(), curCharset, nextCharset, maxLineLength);
                spaceSegment = "";
                nextCharset = curCharset;
                curCharset = lastCharset;
                state = lastCharset;
                wordSegment = String.valueOf(wordSegment) + c;
                continue;
            }
            // Characters that reach here extend an already encoded run.
            wordSegment = String.valueOf(wordSegment) + c;
        }
        encodeSegment(output, String.valueOf(spaceSegment) + wordSegment, curCharset, nextCharset, maxLineLength);
        return latin1String(output.toArray());
    }

    /**
     * Text between encoded words is trimmed once output is non-empty, so whitespace separating
     * adjacent encoded words disappears.
     */
    String decodeHeader(String header) {
        String output = "";
        int prevPos = 0;
        Codec codec = new Codec(null, new Object());
        while (true) {
            int index;
            if ((index = header.indexOf("=?", prevPos)) == -1)
                break;
            index += 2;
            if (header.indexOf("?=", index) == -1)
                break;
            String beforeQuotedPrintable = header.substring(prevPos, index - 2);
            output = String.valueOf(output) + ((output.length() > 0) ? beforeQuotedPrintable.trim() : beforeQuotedPrintable);
            // A malformed word ends the scan, and the header is then kept from its "=?" on.
            prevPos = index - 2;
            int q1 = header.indexOf("?", index);
            if (q1 == -1)
                break;
            String charset = header.substring(index, q1);
            q1++;
            int q2 = header.indexOf("?", q1);
            if (q2 == -1)
                break;
            String encoding = header.substring(q1, q2);
            q2++;
            index = header.indexOf("?=", q2);
            if (index == -1)
                break;
            String encodedTokens = header.substring(q2, index);
            try {
                codec.setDecodedBytes(latin1Bytes(encodedTokens));
                // Encoding b or B selects codec mode 1; any other letter gives mode 2, whose
                // result also has underscores turned into spaces.
                int codecMode = encoding.equalsIgnoreCase("b") ? 1 : 2;
                codec.setMode(codecMode);
                codec.process(1);
                String temp = decodeString(codec.getEncodedData(), charset);
                if (codecMode == 2)
                    temp = temp.replace('_', ' ');
                output = String.valueOf(output) + temp;
            } catch (Exception _ex) {
            }
            // Skips the closing ?= even when decoding threw, so a word that fails adds nothing.
            index += 2;
            prevPos = index;
        }
        String tempHeader = String.valueOf(output) + header.substring(prevPos);
        String iso2022jp = "";
        String iso2022jpEnd = "\u001b(B";
        int prevStart = 0;
        // decode raw ISO-2022-JP runs between their escape sequences
        while (true) {
            // Looks for ESC $ @ first and only then ESC $ B, and ends a run at ESC ( B or else ESC
            // ( J; end moves 3 past the match so the closing sequence is decoded with the run.
            int start = tempHeader.indexOf("\u001b$@", prevStart);
            if (start == -1)
                start = tempHeader.indexOf("\u001b$B", prevStart);
            if (start == -1)
                break;
            int end;
            if ((end = tempHeader.indexOf(iso2022jpEnd, start)) == -1)
                end = tempHeader.indexOf("\u001b(J", start);
            if (end == -1)
                break;
            end += 3;
            iso2022jp = String.valueOf(iso2022jp) + tempHeader.substring(prevStart, start);
            prevStart = end;
            try {
                // A run that fails to decode is left out, while the text between runs is kept as
                // it is.
                iso2022jp = String.valueOf(iso2022jp) + decodeString(latin1Bytes(tempHeader.substring(start, end)), "ISO-2022-JP");
            } catch (Exception _ex) {
            }
        }
        if (prevStart < tempHeader.length())
            iso2022jp = String.valueOf(iso2022jp) + tempHeader.substring(prevStart);
        output = iso2022jp.trim();
        return output;
    }

    String decodeToString(byte[] body) {
        return (this.primaryCharset != null && this.primaryCharset.length() > 0) ? decodeString(body, this.primaryCharset) : newString(body);
    }

    byte[] stringToBytes(String str) throws ProcessingException {
        // Uses the fallback charset when it is non-empty, so mode 1 produces ISO-2022-JP bytes.
        return (this.fallbackCharset != null && this.fallbackCharset.length() > 0) ? getBytesCharset(str, this.fallbackCharset) : getBytes(str);
    }

    static {
        charsetNames = new Vector();
        charsetNames.addElement("");
        charsetNames.addElement("US-ASCII");
    }
}
