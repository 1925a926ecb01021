package app.crypto;

/**
 * An XML namespace object. Consists of a prefix (as it's found on a
 * document) and a URI string.
 */
public class XmlNamespace
	extends AttributeBase
{

// -- Instance data --

	// The URI and prefix of our namespace.
	private String uri;
	private String prefix;


// -- Public methods --

	/**
	 * Creates a namespace object with an empty URI and prefix.
	 */
	public XmlNamespace () { this ("", ""); }


	/**
	 * Creates a new namespace.
	 * @param uri the URI of the namespace
	 * @param prefix the prefix of the namespace
	 */
	public XmlNamespace (String uri, String prefix)
	{
		this.uri = uri;
		this.prefix = prefix;
	}


	/** Returns the URI of the namespace. */
	public String getUri () { return uri; }


	/** Returns the prefix of the namespace. */
	public String getPrefix () { return prefix; }


	/**
	 * Compare method that can also compare with strings.
	 */
	public boolean equals (Object o)
	{
		// If we're given a string, compare it against our URI.
		if (o instanceof String) {
			// If it includes a colon, compare in the form
			// [prefix:string] against [prefix:uri].
			String match = (String) o;
			if (match.indexOf (":") > 0)
				return (prefix + ":" + match).equals (prefix + ":" + uri);
			else
				return match.equals (uri);
		}

		// No string, so look if it's our object. If yes, great.
		return super.equals (o);
	}


	/**
	 * Returns the hash code of the superclass.
	 */
	public int hashCode ()
	{
		return super.hashCode ();
	}


	/**
	 * Returns the XML-style encoding of this namespace: xmlns plus
	 * the colon prefix unless the prefix is "xmlns".
	 */
	public String toString ()
	{
		StringBuffer buffer = new StringBuffer ();
		buffer.append ("xmlns");
		if (!prefix.equals ("xmlns"))
			buffer.append (":" + prefix);
		buffer.append ("=\"" + uri + "\"");
		return buffer.toString ();
	}


	/**
	 * Clones this namespace.
	 */
	public Object clone ()
		throws CloneNotSupportedException
	{
		return super.clone ();
	}

}
