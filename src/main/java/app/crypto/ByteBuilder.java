package app.crypto;

/**
 * <p>Growable array of bytes with an optional text encoding.</p>
 * <p>
 * The initial buffer holds 256 bytes. When more room is needed it grows
 * to the needed size plus a quarter of it.
 * </p>
 */

class ByteBuilder {

    private byte[] data = new byte[256];
    private int size;
    private String encoding;
    /**
     * Buffer size restored by reset(), or -1 to keep the current buffer
     */
    private int capacity = -1;


    /**
     * Property setter: encoding
     * @param newValue String
     * @return ByteBuilder
     */
    ByteBuilder setEncoding(String newValue) {
        this.encoding = newValue;
        return this;
    }

    /**
     * Clears the accumulated content
     */
    void reset() {
        this.size = 0;
        // Only the size is cleared. With capacity at -1 the array and its old bytes are kept.
        if (capacity != -1)
            if (this.data.length != capacity) {
                this.data = new byte[capacity];
            }
    }

    /**
     * <p>Sets len bytes of the array, starting at offset, as the content
     * of the byte builder.</p>
     * <p>
     * If the internal array is large enough it is reused, otherwise
     * it is replaced.</p>
     *
     * @param bytes byte[]
     * @param offset int
     * @param len int
     * @return ByteBuilder
     */
    ByteBuilder setBytes(byte[] bytes, int offset, int len) {
        // Reuse needs strictly more room than len. With a 256-byte buffer, len 255 is copied in
        // place, but len 256 replaces the array.
        if (this.data != null &&
                this.data.length > len) {
            System.arraycopy(bytes, offset, this.data, 0, len);
        } else {
            this.data = CodecUtils.subarrayClamped(bytes, offset, len);
        }
        // Earlier content beyond len no longer counts.
        this.size = len;
        return this;
    }

    /**
     * <p>Sets the first bytes of the array, up to <code>upto</code>,
     * as the builder's content.</p>
     *
     * @param bytes the data to set.
     * @param upto int
     * @return ByteBuilder the same builder with data set specified.
     */
    ByteBuilder setBytesUpTo(
            byte[] bytes, int upto) {
        return setBytes(bytes, 0, upto);
    }

    /**
     * Resets current content of the builder and
     * Sets the content of this builder as an
     * array of passed bytes.
     *
     * @param bytes the data to set.
     * @return ByteBuilder the same builder with data
     */
    ByteBuilder setAllBytes(byte[] bytes) {
        return setBytesUpTo(bytes, bytes.length);
    }

    /**
     * Sets string as a content of this byteBuilder.
     * Text is automatically converted to the current encoding.
     *
     * @param string String
     * @return ByteBuilder
     */
    ByteBuilder setText(String string) {
        return setAllBytes(
                CodecUtils.getBytesCharset(string, encoding));
    }


    /**
     * Sets the bytes when the builder is empty,
     * otherwise appends them at the end of data.
     *
     * @param bytes byte[]
     * @return ByteBuilder
     */
    ByteBuilder setOrAppend(byte[] bytes) {
        return ((this.size == 0) ?
                setAllBytes(bytes) : appendBytes(bytes));
    }

    /**
     * Sets the bytes from <code>from</code> to <code>to</code> when the builder
     * is empty, otherwise appends them at the end of data.
     *
     * @param bytes byte[]
     * @param from int
     * @param to int
     * @return ByteBuilder
     */
    ByteBuilder setOrAppendRange(
            byte[] bytes, int from, int to) {
        // On an empty builder the range becomes a length: from 2 to 6 sets 4 bytes.
        return ((this.size == 0) ?
                setBytes(bytes, from, to - from) :
                appendRange(bytes, from, to));
    }

    /**
     * Appends the text, converted to the current encoding, to the end of data
     *
     * @param originalText String
     * @return ByteBuilder
     */
    ByteBuilder appendText(String originalText) throws ProcessingException {
        return appendBytes(
                CodecUtils.getBytesCharset(
                        originalText, encoding));
    }

    /**
     * Appends an array of bytes to the end of the data in the builder.
     * Resizes byte array as necessary.
     *
     * @param bytes byte[]
     * @return ByteBuilder
     */
    ByteBuilder appendBytes(byte[] bytes) {
        // bytes must not be null here, since its length is read before appendRange can skip a
        // null.
        return appendRange(bytes, 0, bytes.length);
    }


    /**
     * Appends the subarray of bytes to the byteBuilder; null is ignored.
     *
     * @param bytes byte[]
     * @param from int
     * @param to int
     * @return ByteBuilder
     */
    ByteBuilder appendRange(
            byte[] bytes, int from, int to) {
        if (bytes != null) {
            // to is exclusive: from 2 to 6 appends 4 bytes.
            int len = to - from;
            ensureCapacity(len);
            System.arraycopy(bytes, from,
                    this.data, this.size, len);
            this.size += len;
        }
        return this;
    }

    /**
     * @param value int
     * @return ByteBuilder
     */
    ByteBuilder appendInt(int value) {
        return appendBytes(CodecUtils.toMinimalBytes(value));
    }

    /**
     * Appends one byte to the end of data
     *
     * @param singleByte byte
     * @return ByteBuilder
     */
    ByteBuilder appendByte(byte singleByte) {
        ensureCapacity(1);
        this.data[this.size++] = singleByte;
        return this;
    }

    /**
     * Deletes the subarray from <code>from</code> (inclusive)
     * to <code>to</code> (exclusive); invalid ranges are ignored.
     * @param from int
     * @param to int
     * @return ByteBuilder the byteBuilder instance
     */
    ByteBuilder deleteRange(int from, int to) {
        // Only 0 <= from < to <= size is acted on, and an empty range changes nothing. With size
        // 10, deleteRange(2, 5) moves bytes 5..9 down to index 2 and leaves size 7.
        if (from >= 0 && from < to && to <= this.size) {
            System.arraycopy(this.data, to, this.data, from, this.size - to);
            this.size -= (to - from);
        }
        return this;
    }

    /**
     * Deletes the values from the index <code>from</code> until the end
     * of the data.
     * @param from int
     * @return ByteBuilder  byteBuilder object
     */
    ByteBuilder deleteFrom(int from) {
        // A from at or beyond size deletes nothing.
        return deleteRange(from, this.size);
    }

    /**
     * Makes room for sz more bytes
     * @param sz int
     */
    private void ensureCapacity(int sz) {
        int minCapacity = this.size + sz;
        if (this.data.length < minCapacity) {
            // Growth adds a quarter of the needed size: size 250 plus 10 more needs 260 and
            // allocates 325.
            byte[] arr = (byte[]) new byte[minCapacity + minCapacity / 4];
            System.arraycopy(this.data, 0, arr, 0, this.size);
            this.data = arr;
        }
    }

    /**
     * Checks if this array starts exactly with the subarray specified.
     * @param buffer byte[]
     * @param seq byte[]
     * @return boolean
     */
    static boolean startsWith(byte[] buffer, byte[] seq) {
        if (buffer.length < seq.length) {
            return false;
        }
        for (int ii = 0; ii < seq.length; ii++) {
            if (buffer[ii] != seq[ii]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the byte array ends exactly with the subarray
     * specified
     * @param buffer byte[]
     * @param seq byte[]
     * @return boolean
     */
    static boolean endsWith(byte[] buffer, byte[] seq) {
        if (buffer.length < seq.length) {
            return false;
        }
        // ii counts back from the last byte, so both arrays are compared tail to tail.
        for (int ii = 1; ii <= seq.length; ii++) {
            if (buffer[buffer.length - ii] != seq[seq.length - ii]) {
                return false;
            }
        }
        return true;
    }

    /**
     *
     * @param from int
     * @param buffer byte[]
     * @param seq byte[]
     * @param limit int
     * @return int The index of the pattern begin, or -1
     */
    static int indexOf(
            byte[] buffer, byte[] seq, int from, int limit) {
        // limit becomes one past the last start where seq still fits: limit 10 with a 3-byte seq
        // tries starts up to 7.
        limit = limit - seq.length + 1;
        // An empty seq never matches.
        if (seq.length == 0 || limit < 0) {
            return -1;
        }
        byte b = seq[0];
        outer:
            for(int ii = from; ii < limit; ii++) {
                if(buffer[ii] != b) {
                continue;
            } for(int jj = 1; jj < seq.length; jj++) {
                if(buffer[ii + jj] != seq[jj]) {
                    continue outer;
                }
            }
            return ii;
        }
        return -1;
    }

    /**
     * Finds the first occurence of a pattern starting from position
     * <code>from</code> (inclusive) in the data array.
     *
     * @param from int
     * @param targetSeq byte[]
     * @return the index of the pattern begin, or -1
     */
    int indexOf(byte[] targetSeq, int from) {
        return indexOf(this.data, targetSeq, from, this.size);
    }

    /**
     * Finds the first occurence of a pattern in the data array.
     *
     * @param targetSeq byte[]
     * @return int
     */
    int indexOf(
            byte[] targetSeq) {
        return indexOf(this.data, targetSeq, 0, this.size);
    }

    /**
     * Finds the last occurence of the pattern in the array that ends at or
     * before position <code>from</code> and starts after position
     * <code>to</code>.
     * @param targetSeq byte[] the array searched
     * @param seq byte[]
     * @param from int
     * @param to int
     * @return int the index of the pattern begin, or -1
     */
    static int lastIndexOf(
            byte[] targetSeq,
            byte[] seq, int from, int to) {
        // seq must be non-empty, since seq[0] is read. Candidates run downward from the last start
        // whose match ends at or before from. to is an exclusive lower bound, so -1 admits index
        // 0.
        int start = from - (seq.length - 1);
        if (start < 0) {
            return -1;
        }
        byte b = seq[0];
        outer:
            for(int i = start; i > to; i--) {
                if(targetSeq[i]!=b) { continue;}
                for(int j=1; j<seq.length;j++) {
                    if(targetSeq[i + j] != seq[j]) { continue outer;}
                }
                return i;
            }
        return -1;
    }

    /**
     * Finds the last occurence of the pattern in the data array.
     * @param seq byte[]
     * @return int the index of the pattern begin, or -1
     */
    int lastIndexOf(
            byte[] seq) {
        // Searches the whole content: a 3-byte seq in 10 bytes tries starts 7 down to 0.
        return lastIndexOf(this.data, seq,
                this.size - 1, -1);
    }

    /**
     * @param at int
     * @return byte
     */
    byte byteAt(int at) {
        return this.data[at];
    }


    /**
     * @return a copy of the content
     */
    byte[] toArray() {
        // The copy is sized to the content, so later changes to the builder do not reach it.
        byte[] objs = new byte[this.size];
        System.arraycopy(this.data, 0, objs, 0, this.size);
        return objs;
    }

    /**
     * @param from int
     * @param to int
     * @return byte[]
     */
    byte[] subBytes(int from, int to) {
        // to is exclusive, and the result is a separate copy.
        byte[] objs = new byte[to - from];
        System.arraycopy(this.data, from, objs, 0, to - from);
        return objs;
    }


    /**
     * @param from int
     * @return byte[]
     */
    byte[] subBytes(int from) {
        return subBytes(from, this.size);
    }

    /**
     * Returns the number of bytes
     * inside the builder.
     * @return int
     */
    int length() {
        return this.size;
    }
    /**
     * @return the internal buffer
     */
    byte[] getBuffer() {
        // Only the first length() bytes are content. Growth replaces this array, so a reference
        // taken before appending may no longer be the builder's buffer.
        return this.data;
    }

    /**
     * <p>Checks if two byte arrays contain the same elements;
     * null arrays are never equal.</p>
     *
     * @param butter1 byte[]
     * @param butter2 byte[]
     * @return boolean
     */
    static boolean equalsBytes(
            byte[] butter1, byte[] butter2) {
        // Null never equals anything, not even another null.
        if (butter1 == null ||
                butter2 == null) {
            return false;
        }
        if (butter1.length != butter2.length) {
            return false;
        }
        for (int ii = 0; ii < butter1.length; ++ii) {
            if (butter1[ii] != butter2[ii]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return String
     */
    public String toString() {
        // Unlike decodeText, this passes no encoding.
        return CodecUtils.newStringRange(this.data, 0, this.size);
    }

    /**
     * @return the content decoded with the current encoding
     * @throws ProcessingException
     */
    public String decodeText() throws ProcessingException {
        return CodecUtils.decodeString(this.data, 0, this.size, this.encoding);
    }


}
