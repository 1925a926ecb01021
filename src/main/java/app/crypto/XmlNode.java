/*
 * Tree node for parsed XML, linked to its parent, its neighbouring siblings and its first and last
 * child, and carrying its own namespaces and attributes. appendChild builds the sibling chain and
 * keeps childCount. select walks a slash-separated path one token per call, recursing into the
 * matched child until the tokens run out. Namespace prefixes in a path resolve by walking up the
 * parent chain, so a node sees declarations made on its ancestors.
 */
package app.crypto;

import java.util.StringTokenizer;
import java.util.Vector;

public class XmlNode extends AttributeBase
{
	StringBuffer text = new StringBuffer(16);
	
	private XmlNode parent; 
	private XmlNode previousSibling;
	private XmlNode nextSibling;
	private XmlNode firstChild;
	private XmlNode lastChild;
	Vector namespaces; 
	Vector attributes;
	int index;
	int depth;

	// Position in the parsed document.
	int position;
	int size;

	private int childCount;
	private boolean root;
	private NameEntry info;

	//--------------------------------------------------------------------------------------------

	public XmlNode()
	{
		namespaces = new Vector();
		attributes = new Vector();
		info = new NameEntry();
		root = true;
	}

	/**
	 * Builds a non-root node whose children are linked later through appendChild.
	 */
	XmlNode(XmlNode parent, NameEntry info, Vector attributes, Vector namespaces, int index, int position) {
		this.parent = parent;
		this.info = info;
		this.root = false;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.index = index;
		this.position = position;
	}

	//--------------------------------------------------------------------------------------------

	public String getName() {
		return this.info.alias;
	}

	public String getValue() {
		return this.info.folder;
	}

	/**
	 * Recurses up to the top, so a node b under a parentless node a gives "/a/b".
	 */
	public String getPath() {
		String path = "";

		if (parent != null)
			path = parent.getPath();

		path += "/" + getName();
		return path;
	}

	public XmlNode getParent()
	{
		return parent;
	}

	public int getChildCount()
	{
		return childCount;
	}

	/**
	 * Searches namespace declarations by prefix or URI, nearest node first, and returns the URI.
	 * It returns "" when no node up the chain declares the name.
	 */
	public String lookupAttribute(String name)
	{
		for (int i=0; i<namespaces.size(); i++)
		{
			XmlNamespace ns = (XmlNamespace) namespaces.get(i);
			if (ns.getPrefix().equals(name) || ns.getUri().equals(name))
				return ns.getUri();
		}
		if (parent != null)
			return parent.lookupAttribute(name);
		else
			return "";
	}

	//--------------------------------------------------------------------------------------------

	public XmlNode select(StringTokenizer xpath, boolean skipName)
	{
		XmlNode node = null;
		// Consumes exactly one token, so the caller must ensure one remains.
		String part = xpath.nextToken();

		if (part.equals("."))
		{
			node = this;
		}
		else if (part.equals(".."))
		{
			node = parent;
		}
		else
		{
			int index = 0;
			String op, arg = "";

			// Splits off a predicate, e.g. "item[2]" gives part "item" and arg "2".
			if ((index = part.indexOf("[")) > -1)
			{
				int end = part.indexOf("]", index);
				arg = part.substring(index + 1, end).trim();
				part = part.substring(0, index).trim();
			}

			// Replaces a prefix with its namespace URI plus "/", so "x:item" with x bound to urn:a
			// becomes "urn:a/item". An unbound prefix makes the whole selection fail.
			if ((index = part.indexOf(":")) != -1)
			{
				op = lookupAttribute(part.substring(0, index).trim());
				if (op.length() == 0)
					return null;

				if (!op.endsWith("/"))
					op += "/";

				part = op + part.substring(index + 1).trim();
			}

			// With skipName, the token is tested against this node itself rather than its
			// children.
			if (part.length() > 0 && skipName && !matchesName(part))
				return null;

			if (arg.length() > 0 && firstChild != null)
			{
				if (isAllDigits(arg))
				{
					// The position is checked against all children, but the loop counts only
					// matching ones, so [3] with two matching children leaves node null.
					int i = parseDecimal(arg);
					if (i < 1 || i > childCount)
						return null;

					if (!skipName)
					{
						node = firstChild;
						while (node != null)
						{
							if (node.matchesName(part))
								i--;
							if (i == 0)
								break;
							node = node.nextSibling;
						}
					}
					else if (i != 1)
					{
						// With skipName, only position 1 can name this node; any other position
						// fails.
						return null;
					}
				}
				else if (arg.startsWith("@"))
				{
					String name = "", value = "";
					int eq;
	
					// Handles the value form, e.g. "@id='5'" gives name "id", and start and end
					// skip the quotes so the value is "5". Without "=", the value stays "", so
					// only an empty attribute value matches.
					if ((eq = arg.indexOf("=", 1)) > 1)
					{
						name = arg.substring(1, eq).trim();

						char ch, ch1 = '\"', ch2 = '\"';

					    int start = eq + 1;
					    int end = arg.length() - 1; 
						
						if ((ch = arg.charAt(end)) == '\"' || ch == '\'')
							for (ch1 = ch; start < end && arg.charAt(start) == ch1; start++) ;
						if ((ch = arg.charAt(end)) == '\"' || ch == '\'')
							for (ch2 = ch; end >= start && arg.charAt(end) == ch2; end--) ;

						value = arg.substring(start, end + 1).trim();
					}
					else
					{
						name = arg.substring(1).trim();
					}
	
					if (!skipName)
					{
						node = firstChild;
						while (node != null)
						{
							if (node.matchesName(part) && node.hasAttribute(name, value))
								break;
							node = node.nextSibling;
						}
					}
					else if (!hasAttribute(name, value))
					{
						return null;
					}
				}
				else if (arg.startsWith("last()"))
				{
					// last() picks the last matching child, and last()-n steps n matches back,
					// e.g. last()-1 gives the second to last. "last()-" alone counts as last().
					index = 0;
					int dash;
					if ((dash = arg.indexOf("-", 0)) > -1)
					{
						arg = arg.substring(dash + 1).trim();
						if (!isAllDigits(arg))
							return null;
						index = parseDecimal(arg);
					}
	
					node = lastChild;
					while (node != null)
					{
						if (node.matchesName(part))
						{
							if (index == 0)
								break;
							index--;
						}
						node = node.previousSibling;
					}
				}
				else
				{
					// Any other predicate form fails the selection.
					return null;
				}
			}
			else if (!skipName)
			{
				node = firstChild;
				while (node != null)
				{
					if (node.matchesName(part))
						break;
					node = node.nextSibling;
				}
			}
		}

		// In skipName mode the result is this node, unless an earlier check already returned null.
		if (skipName)
			node = this;

		// Later tokens search children, so skipName is never passed on.
		if (xpath.hasMoreTokens() && node != null)
			return node.select(xpath, false);

		return node;
	}

	public boolean matchesName(String name)
	{
		// An empty name or "*" matches any node.
		if (name.length() == 0 || name.equals("*"))
			return true;

		return (info.matches(name));
	}

   private static boolean isAllDigits(String s)
   {
	    // An empty string counts as all digits, which parseDecimal reads as 0.
	    for (int i=0; i<s.length(); i++)
	    	if (!Character.isDigit(s.charAt(i)))
	    		return false;
	    return true;
   }

   private static int parseDecimal(String s)
   {
	   int result = 0;
	   for (int i=0; i<s.length(); i++)
		   result = result * 10 + (s.charAt(i) - '0');
	   return result;
   }

   //--------------------------------------------------------------------------------------------
   
	public boolean hasAttribute(String name, String value)
	{
		String ns = "";

		// A prefixed name such as "p:id" must also match the attribute's prefix, while an
		// unprefixed name ignores prefixes. Name and value are compared exactly.
		int index = name.indexOf(":");
		if (index >= 0)
		{
			ns = name.substring(0, index);
			name = name.substring(index + 1);
		}

		for (int i=0; i<attributes.size(); i++)
		{
			Attribute attr = (Attribute)attributes.elementAt(i);
			if (ns.length() > 0 && !attr.getPrefix().equals(ns))
				continue;
			if (attr.getName().equals(name) && attr.getValue().equals(value))
				return true;
		}

		return false;
	}

   //--------------------------------------------------------------------------------------------
   
	public void appendChild(XmlNode node)
	{
		node.parent = this;

		// Passing lastChild makes insertAfter link the node at the end once at least one child
		// exists.
		insertAfter(lastChild, node);
	}

	private void insertAfter(XmlNode refNode, XmlNode newNode)
	{
		// Counted before linking, so every insertion path updates childCount.
		childCount++;
	
		// With no children, addChild makes the node both first and last. A null refNode with
		// existing children puts the node at the front instead.
		if (firstChild == null || lastChild == null || refNode == null)
		{
			addChild(newNode);
			return;
		}
	
		XmlNode after = refNode.nextSibling;
		
		refNode.nextSibling = newNode;
		newNode.previousSibling = refNode;
		newNode.nextSibling = after;
	
		// Only an insertion after the current last child moves lastChild.
		if (after == null) {
			this.lastChild = newNode;
		}
	}
	
	private void addChild(XmlNode node)
	{
		if (firstChild == null)
		{
			lastChild = node;
			firstChild = node;
			node.nextSibling = null;
			node.previousSibling = null;
		}
		else
		{
			node.nextSibling = firstChild;
			firstChild.previousSibling = node;
			firstChild = node;
		}
	}

	//--------------------------------------------------------------------------------------------
	
	public Object clone() throws CloneNotSupportedException
	{
		 return super.clone();
	}
}
