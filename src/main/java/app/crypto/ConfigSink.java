package app.crypto;

/**
 * Receives the parse events of an XmlParser.
 */
public interface ConfigSink {
	/** Character data, in the parser's current charset. */
	void onNotice(byte[] text);

	/** Document type declaration. */
	void onNotice(String doctype);

	/** Start of a namespace mapping. */
	void onHeader(String prefix, String uri);

	/** End of a namespace mapping. */
	void onWarning(String uri);

	/** Ignorable whitespace. */
	void onOpen(String text);

	/** Entity reference; the handler may replace valueRef[0]. */
	void onList(String name, String[] valueRef);

	/** Start of an element. */
	void onRequest(String nsUri, String localName, String qName, boolean isEmpty);

	/** End of an element. */
	void onConnect(String nsUri, String localName, String qName, boolean isEmpty);

	/** Processing instruction. */
	void onDebug(String text);

	/** Comment. */
	void onInfo(String text);

	/** CDATA section. */
	void onPair(String name, String text);

	/** Non-fatal error. */
	void onStatus(int status, String description);
}
