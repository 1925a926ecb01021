/*
 * Parses markup one character at a time. feed/parse pass each character to processChar, which may
 * copy it to a content cache, counts it in charIndex, and hands it to scanChar, a switch-based
 * state machine. The states collect names, attribute values, entities, comments, CDATA, doctype
 * and processing-instruction text in shared buffers, then call finish/start/end helpers that
 * forward events to the optional ConfigSink through the emit methods. With namespace awareness on,
 * open element names are kept on a stack and xmlns attributes go into per-element scopes used to
 * resolve prefixes. With tree building on, each started element becomes an XmlNode that
 * selectPath/findNode can navigate later.
 */
package app.crypto;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class XmlParser extends RecordingSession
{
  /**
   * Used only on processing-instruction bodies to pull out name=value pairs. Group 1 is the name
   * and group 2 the optional opening quote. Group 3 is the value: the lookbehinds limit it to the
   * text up to the matching quote, or, when unquoted, to word characters. The trailing \2? takes
   * the closing quote. Example: the tail version="1.0" encoding='utf-8' yields (version, 1.0) and
   * then (encoding, utf-8).
   */
  private static RegexHelper attributePattern = new RegexHelper(
      "(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");
  /**
   * resetState restores defaultNamespace to this empty-prefix, empty-URI namespace.
   */
  private XmlNamespace      emptyNamespace    = new XmlNamespace("", "");

  // : parsing state
  private int               state             = 0;
  /**
   * Last two characters scanned, updated at the end of scanChar. States use them to detect "/>",
   * "?>", "]]>" and "</". resetState sets them to a space so the first characters of a document
   * never match those pairs.
   */
  private char              prevChar          = 0;
  private char              preprevChar       = 0;
  /**
   * Character data not yet emitted; flushText emits it and clears or trims it. In the CDATA_END
   * state it holds the CDATA body instead.
   */
  private StringBuffer      textBuffer        = null;
  /**
   * Entity name collected between '&' and the character that ends it.
   */
  private StringBuffer      entityBuffer      = null;
  /**
   * Shared scratch buffer, used in turn for the element name, the attribute name and then its
   * value, comment text, doctype text, the processing-instruction body, the CDATA keyword and the
   * closing-tag name. Each finish method reads it and then clears it.
   */
  private StringBuffer      nameBuffer        = null;
  /**
   * Expansion built by resolveEntity; the handler may replace it in emitEntityRef before the
   * caller appends it.
   */
  private StringBuffer      entityValue       = null;
  /**
   * When non-null, a copy of every character fed since the last reset. Offsets such as tagStart
   * and charIndex index into it, which is how getContextRawText slices source text.
   */
  protected StringBuffer    contentCache      = null;
  /**
   * Start-tag name held between finishElementName and startElement, which clears it.
   */
  private String            elementName       = null;
  /**
   * Set by captureAttributeName and consumed and cleared by finishAttribute.
   */
  private String            attributeName     = null;
  // misc parameters
  private boolean           namespaceAware    = false;
  /**
   * Set through setBuildTree, which also forces namespaceAware on; controls XmlNode creation and
   * tree text.
   */
  private boolean           buildTree         = false;
  /**
   * When true, COMMENT_END accepts whitespace and more dashes after the closing "--" instead of
   * throwing.
   */
  private boolean           htmlComments      = false;
  /**
   * Stack of open element names, kept only in namespace-aware mode; endElement checks that each
   * end tag matches its top.
   */
  protected Vector          openElements      = null;
  /**
   * One entry per open element, pushed in finishElementName whether or not namespaceAware is set.
   * An entry stays null until an xmlns attribute on that element calls addNamespace. findNamespace
   * searches it from the innermost entry outward.
   */
  protected Vector          namespaceStack    = null;
  /**
   * Namespaces declared on the current element. In tree mode startElement hands this list to the
   * new node and starts a fresh one; selectPath points it at the selected node's list.
   */
  protected Vector          namespaces        = null;
  /**
   * NameEntry cache keyed both by the raw name and by "name:uri"; resetState does not clear it.
   */
  protected Hashtable       tagCache          = new Hashtable();
  private boolean           recordNamespaces  = true;
  // xpath state
  private String            currentPath       = "";
  /**
   * When true, selectPath stores the selected node's own getPath() in currentPath instead of the
   * xpath it was given.
   */
  private boolean           resolveXPathOnSet = true;

  /**
   * Normally the list being filled for the start tag under construction; after selectPath it is
   * the selected node's list, until startElement replaces it.
   */
  protected Vector          attributes        = null; // current list
  /**
   * In tree mode this is the innermost open node. endElement moves it back to the parent, so once
   * the outermost element closes it holds that top node, which has no parent.
   */
  protected XmlNode         documentRoot      = null;
  /**
   * Node chosen by selectPath. The getContext* methods report on it, returning "" or 0 while it is
   * null.
   */
  protected XmlNode         contextNode       = null;
  private XmlNamespace      defaultNamespace  = null;
  private String            extraNameChars    = "";     // beyond /w+
  private String            extraWhitespaceChars = "";
  /**
   * Bit 0x01 set makes unknown attribute prefixes throw, and bit 0x02 does the same for element
   * prefixes. A cleared bit means the error is only reported. It starts at 0, so both are ignored
   * by default.
   */
  private int               flags             = 0;
  /**
   * When true, each newline in plain text flushes the text before it while keeping trailing
   * whitespace buffered (flushText option 3).
   */
  private boolean           trimNewlines      = true;
  /**
   * Set by a start tag named SCRIPT in any case. While it is set, a '<' plus name followed by a
   * non-name character is put back as text, so "<b>" inside a script becomes text. Only "</", "<!"
   * and "<?" are still treated as markup.
   */
  private boolean           inScript          = false;
  /**
   * Characters fed since the last reset. After processChar increments it, it equals the offset
   * just past the current character.
   */
  private int               charIndex         = 0;
  /**
   * Zero-based offset of the most recent '<' seen in text context.
   */
  private int               tagStart          = 0;

  /**
   * Null unless the constructor received a ConfigSink; every emit method checks it and does
   * nothing when it is null.
   */
  private ConfigSink        handler           = null;

  /**
   * contentCache is created before initBuffers so that resetState clears it, meaning content
   * caching is on by default.
   */
  public XmlParser(Object handler, Object request) {
    super(request);
    if (handler instanceof ConfigSink)
      this.handler = (ConfigSink) handler;
    contentCache = new StringBuffer();
    initBuffers();
  }

  /**
   * Handles five option names. A bare entry returns the current value as "true" or "false";
   * otherwise the value is set from asBoolean and "" is returned. Any other name goes to the
   * superclass.
   */
  protected String applyConfig(ConfigEntry settings) throws ProcessingException {
    if (settings.nameEquals("IgnoreBadAttributePrefixes")) {
      if (settings.isBare())
        return "" + isIgnoreBadAttributes();
      setIgnoreBadAttributes(settings.asBoolean());
    }
    else if (settings.nameEquals("IgnoreBadElementPrefixes")) {
      if (settings.isBare())
        return "" + isIgnoreBadElements();
      setIgnoreBadElements(settings.asBoolean());
    }
    else if (settings.nameEquals("CacheContent")) {
      if (settings.isBare())
        return "" + isCacheContent();
      setCacheContent(settings.asBoolean());
    }
    else if (settings.nameEquals("HTMLComments")) {
      if (settings.isBare())
        return "" + htmlComments;
      htmlComments = settings.asBoolean();
    }
    else if (settings.nameEquals("ResolveXPathOnSet")) {
      if (settings.isBare())
        return "" + resolveXPathOnSet;
      resolveXPathOnSet = settings.asBoolean();
    }
    else
      return super.applyConfig(settings);

    return "";
  }

  public void setIgnoreBadAttributes(boolean value) {
    // Passing true clears the bit, so errors are ignored. Example: setIgnoreBadAttributes(false)
    // sets bit 0x01, and resolveAttributePrefix then throws error 203 for an unknown prefix.
    flags = value ? flags & ~0x01 : flags | 0x01;
  }

  public boolean isIgnoreBadAttributes() {
    return (flags & 0x01) == 0;
  }

  public void setIgnoreBadElements(boolean value) {
    flags = value ? flags & ~0x02 : flags | 0x02;
  }

  public boolean isIgnoreBadElements() {
    return (flags & 0x02) == 0;
  }

  /**
   * Allocates every buffer and list once, then puts them in the start state through resetState.
   */
  private void initBuffers() {
    textBuffer = new StringBuffer();
    entityBuffer = new StringBuffer(16);
    nameBuffer = new StringBuffer(16);
    entityValue = new StringBuffer(16);
    openElements = new Vector();
    namespaceStack = new Vector();
    attributes = new Vector();
    namespaces = new Vector();
    resetState();
  }

  /**
   * Clears per-document state only. flags, buildTree, namespaceAware, tagCache and currentPath are
   * left as they are.
   */
  private void resetState() {
    state = 0;
    prevChar = preprevChar = 0x20;
    inScript = false;
    textBuffer.setLength(0);
    entityBuffer.setLength(0);
    nameBuffer.setLength(0);
    entityValue.setLength(0);
    elementName = attributeName = "";
    charIndex = tagStart = 0;
    openElements.clear();
    namespaceStack.clear();
    documentRoot = contextNode = null;
    attributes.clear();
    namespaces.clear();
    defaultNamespace = emptyNamespace;
    if(contentCache!=null)
      contentCache.setLength(0);
    // Restores the charset emitText uses, because an encoding attribute in a processing
    // instruction can change it during parsing.
    setStringSetting("utf-8");
  }

  // API
  int getAttributeCount() throws ProcessingException {
    // Counts the current list, which after selectPath is the selected node's attributes.
    return attributes.size();
  }

  String getAttributeNameAt(int i) throws ProcessingException {
    return ((Attribute) attributes.elementAt(i)).getName();
  }

  String getAttributeValueAt(int i) throws ProcessingException {
    return ((Attribute) attributes.elementAt(i)).getValue();
  }

  /**
   * Linear scan where the first matching name wins. A missing attribute returns "", the same as an
   * empty value.
   */
  String getAttributeValue(String attributeName) throws ProcessingException {
    for (int i = 0; i < attributes.size(); i++) {
      Attribute attr = (Attribute) attributes.elementAt(i);
      if (attr.getName().equals(attributeName)) {
        return attr.getValue();
      }
    }
    return "";
  }

  public String lookupAttribute(String tag) throws ProcessingException {
    return getAttributeValue(tag);
  }

  // : input
  public void parse(String content) throws ProcessingException {
    // Parser state persists between calls, so a document may be passed in several chunks.
    feed(content);
  }

  public void restart() throws ProcessingException {
    reset2();
  }

  // : parser settings
  public void setCacheContent(boolean value) {
    // Enabling always replaces the cache with a new empty buffer, so offsets recorded earlier no
    // longer line up with its contents; disabling drops it.
    contentCache = value ? new StringBuffer(1024 * 64) : null;
  }

  public boolean isCacheContent() {
    return contentCache != null;
  }

  // : attributes
  public Vector getAttributes() {
    return (contextNode != null) ? contextNode.attributes : attributes;
  }

  /**
   * The Attribute is built with its arguments in this order. finishAttribute passes the resolved
   * local name, URI, prefix and then the raw value.
   */
  void addAttribute(String name, String value, String prefix, String suffix) {
    attributes.add(new Attribute(name, value, prefix, suffix));
  }

  // : namespaces
  public int getNamespaceCount() {
    return namespaces.size();
  }

  // : tree settings
  public void setBuildTree(boolean value) {
    // Turning the tree on forces namespace awareness, because endElement relies on the
    // open-element stack; turning it off leaves namespaceAware unchanged.
    buildTree = value;
    if (value)
      namespaceAware = true;
  }

  public void setNamespaceAware(boolean value) {
    namespaceAware = value;
  }

  /**
   * Each character goes through processChar in order. If a character throws, the rest of the
   * string is not processed and the state stays where that character left it.
   */
  public void feed(String content) throws ProcessingException {
    int templen = content.length();
    for (int idx = 0; idx < templen; idx++) {
      processChar(content.charAt(idx));
    }
  }

  /**
   * Pending text is flushed to the handler before the state is cleared, so trailing text at the
   * end of input is still emitted.
   */
  public void reset2() {
    flushText(0);
    resetState();
    currentPath = "";
    setError((Exception)null);
  }

  /**
   * Slices the cache from the node's position up to depth, which endElement sets to the offset
   * just past the last character read. Returns "" with no context node or with caching off.
   */
  public String getContextRawText() {
    if (contextNode != null && contentCache != null) {
      return substringCache(contextNode.position, contextNode.depth);
    }
    else {
      return "";
    }
  }

  public String substringCache(int start, int end) {
    return CodecUtils.substring(contentCache, start, end);
  }

  // ---- test
  public String getContextName() {
    if (contextNode == null) {
      return "";
    }
    return contextNode.getName();
  }

  /**
   * Reports the context node's getValue(), or "" when there is no context node.
   */
  public String getContextPrefix() {
    if (contextNode == null) {
      return "";
    }
    return contextNode.getValue();
  }

  public String getParentName() {
    if (contextNode == null || contextNode.getParent() == null) {
      return "";
    }
    return contextNode.getParent().getName();
  }

  /**
   * Returns the context node's child count, not its position; 0 when nothing is selected.
   */
  public int getContextIndex() {
    if (contextNode == null) {
      return 0;
    }
    return contextNode.getChildCount();
  }

  public String getContextText() {
    if (contextNode == null) {
      return "";
    }
    return contextNode.text.toString();
  }

  // ---- test and set
  public boolean exists(String path) {
    // null, "" and "." count as not existing, as does any path before a tree has been built. The
    // context node is not changed.
    if (path != null && !path.equals("") && !path.equals(".")) {
      if (documentRoot == null)
        return false;

      return findNode(path) != null;
    }
    return false;
  }

  /**
   * A leading '/' starts at documentRoot; otherwise the search starts at contextNode, falling back
   * to documentRoot. Segments split on '/' are handed to XmlNode.select. A path with no segments
   * returns the start node itself. Example: "/" strips to "", so documentRoot is returned, which
   * may be null.
   */
  public XmlNode findNode(String xpath) {
    XmlNode ctxNode = null;
    boolean fromroot = false;

    if (xpath.startsWith("/")) {
      fromroot = true;
      xpath = xpath.substring(1);
    }

    ctxNode = fromroot ? null : contextNode;
    if (ctxNode == null)
      ctxNode = documentRoot;

    StringTokenizer path = new StringTokenizer(xpath, "/");
    if (path.hasMoreTokens() && ctxNode != null) {
      ctxNode = ctxNode.select(path, fromroot);
    }
    return ctxNode;
  }

  /**
   * Same as selectPath but turns a failed selection into error 207.
   */
  public void checkPath(String xpath) throws ProcessingException {
    if (!selectPath(xpath)) {
      throw new ProcessingException(207, "Invalid XPath.");
    }
  }

  /**
   * Rejects null, "" and "." without changing anything, and throws 210 when no tree exists. On
   * success the context node, attribute list, namespace list and currentPath all switch to the
   * found node; on failure they keep their old values.
   */
  public boolean selectPath(String xpath) {
    if (xpath == null || xpath.equals("") || xpath.equals(".")) {
      return false;
    }
    if (documentRoot == null) {
      throw new ProcessingException(210,
          "DOM tree unavailable (set BuildDOM to true and reparse).");
    }
    XmlNode result = findNode(xpath);
    if (result != null) {
      contextNode = result;
      attributes = contextNode.attributes;
      namespaces = contextNode.namespaces;
      if (resolveXPathOnSet) {
        xpath = result.getPath();
      }
      currentPath = xpath;
    }
    return result != null;
  }

  // ==========================================================
  //    Utility/helper methods
  // ==========================================================

  private boolean isWhitespace(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f'
        || extraWhitespaceChars.indexOf(c) != -1;
  }

  /**
   * Only ASCII letters and digits plus ". - _ :" and extraNameChars qualify, so non-ASCII letters
   * end a name.
   */
  private boolean isNameChar(char c) {
    return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')
        || (c >= '0' && c <= '9') || c == '.' || c == '-' || c == '_'
        || c == ':' || extraNameChars.indexOf(c) != -1;
  }

  private boolean isNameValid(StringBuffer buf) {
    return true;
  }

  private void appendChar(char c) {
    textBuffer.append(c);
  }

  private void appendString(String string) {
    textBuffer.append(string);
  }

  /**
   * Returning early on an empty buffer means the handler never receives empty text. Only options
   * 0, 2 and 3 add text to the tree.
   */
  private void flushText(int option) {
    // @param option 0 = emit all text; 1 = emit as raw text;
    // 2 = emit text, then trailing whitespace as raw text;
    // 3 = emit text, keep trailing whitespace buffered
    if (textBuffer.length() == 0)
      return;

    String text;
    int i;
    switch (option) {
      case 0: // emit all text
        text = textBuffer.toString();
        emitText(text);
        // Tree text goes to documentRoot, which is the innermost open element.
        if (buildTree && documentRoot != null)
          documentRoot.text.append(text);
        break;
      case 1: // emit as raw text
        emitRawText(textBuffer.toString());
        break;
      case 2: // split off trailing whitespace
        // Scanning back from the end leaves i at the length of the text before trailing
        // whitespace. Example: for "ab \n" (length 4) the indexes 3 and 2 are whitespace and 'b'
        // at 1 is not, so i becomes 2: "ab" is emitted as text and " \n" as raw text. An
        // all-whitespace buffer ends with i = 0 and is sent entirely as raw text.
        i = textBuffer.length();
        // locate end of text
        while (i > 0) {
          if (isWhitespace(CodecUtils.charAt(textBuffer, --i))) {
            continue;
          } else {
            i++;
            break;
          }
        }
        // return stripped text
        if (i > 0) {
          text = CodecUtils.substring(textBuffer, 0, i);
          emitText(text);
          if (buildTree && documentRoot != null)
            documentRoot.text.append(text);
        }
        // emit trailing whitespace as raw text
        if (i < textBuffer.length()) {
          emitRawText(CodecUtils.substringFrom(textBuffer, i));
        }
        break;
      case 3: // keep trailing whitespace
        // Same backward scan as option 2. Example: "x\n" gives i = 1, so "x" is emitted and "\n"
        // stays buffered for the next flush.
        i = textBuffer.length();
        while (i > 0) {
          if (isWhitespace(CodecUtils.charAt(textBuffer, --i))) {
            continue;
          } else {
            i++;
            break;
          }
        }
        if (i > 0) { // emit text before trailing whitespace
          text = CodecUtils.substring(textBuffer, 0, i);
          emitText(text);
          if (buildTree && documentRoot != null)
            documentRoot.text.append(text);
        }
        // preserve the rest
        textBuffer = new StringBuffer(CodecUtils.substringFrom(textBuffer, i));
        // Returns before the final setLength(0) because the buffer was just replaced by its
        // whitespace tail.
        return;
    }
    textBuffer.setLength(0);
  }

  /**
   * Pending text is emitted first so the entity event follows the text before it. Standard names
   * and decimal "#n" references are expanded only in tree mode. "#x41" fails parseInt, and an
   * out-of-range code point makes appendCodePoint throw; both are caught and leave the reference
   * unexpanded.
   */
  private void resolveEntity(char endChar) {
    flushText(0);
    entityValue.setLength(0);
    String sValue = entityBuffer.toString();
    if (buildTree) {
      if (sValue.equals("lt")) { // lt
        entityValue.append("<");
      } else if (sValue.equals("gt")) { // gt
        entityValue.append(">");
      } else if (sValue.equals("amp")) { // amp
        entityValue.append("&");
      } else if (sValue.equals("apos")) { // apos
        entityValue.append("'");
      } else if (sValue.equals("quot")) { // quot
        entityValue.append("\"");
      } else if (sValue.startsWith("#")) { // #
        try {
          int entityChar = Integer.parseInt(sValue.substring(1));
          entityValue.appendCodePoint(entityChar);
        } catch (Exception ignore) {
        }
      }
    }
    // With no expansion the reference is rebuilt as written, adding ';' only if that ended it.
    // Example: without a tree "&lt;" gives "&lt;", while "&lt " gives "&lt".
    if (entityValue.length() == 0) {
      entityValue.append('&');
      entityValue.append(sValue);
      if (endChar == ';') {
        entityValue.append(endChar);
      }
    }
    emitEntityRef(sValue, entityValue);
    entityBuffer.setLength(0);
  }

  /**
   * The namespace scope is pushed before any attributes are read, so xmlns declarations on this
   * element land in its own scope. endElement pops it again.
   */
  private void finishElementName() {
    flushText(0);
    elementName = nameBuffer.toString();
    nameBuffer.setLength(0);
    attributeName = "";
    pushNamespaceScope();
    if (namespaceAware) {
      openElements.addElement(elementName);
    }
  }

  private void captureAttributeName() {
    attributeName = nameBuffer.toString();
    nameBuffer.setLength(0);
  }

  /**
   * In namespace-aware mode, "xmlns" and "xmlns:p" declare a namespace whose URI is the value in
   * nameBuffer. Example: xmlns:a="u" stores namespace (u, a) in the current scope and emits ("a",
   * "u"). Otherwise the attribute is resolved and stored, and resolveAttribute may throw for an
   * unknown prefix.
   */
  private void finishAttribute() {
    if (namespaceAware && attributeName.startsWith("xmlns")) {
      String attrPrefix = "";
      int nsPos = attributeName.indexOf(":");
      if (nsPos > 0) {
        attrPrefix = attributeName.substring(nsPos + 1);
      }
      String uri = nameBuffer.toString();

      XmlNamespace ns = new XmlNamespace(uri, attrPrefix);
      if (attrPrefix.equals("xmlns")) {
        defaultNamespace = ns;
      }
      if (recordNamespaces)
        namespaces.add(ns);
      addNamespace(ns);
      emitNamespace(attrPrefix, uri);
    } else {
      NameEntry entry = resolveAttribute(attributeName);
      addAttribute(entry.name, entry.folder, entry.title, nameBuffer.toString());
    }
    attributeName = "";
    nameBuffer.setLength(0);
  }

  /**
   * endElement reads the name from nameBuffer, so the element name is copied there first. Then a
   * start event marked closed and a complete end event are emitted back to back.
   */
  private void finishEmptyElement() throws ProcessingException {
    nameBuffer.setLength(0);
    nameBuffer.append(elementName);
    startElement(true);
    endElement(true);
  }

  /**
   * Resolves the name through the namespace scopes only when aware. The start event is emitted
   * before the node is built, and every element gets a fresh attribute list afterwards.
   */
  private void startElement(boolean bClosed) throws ProcessingException {
    NameEntry entry = null;
    if (namespaceAware) {
      entry = resolveTag(elementName);
    } else {
      entry = new NameEntry(elementName);
    }

    if (elementName.equalsIgnoreCase("SCRIPT"))
      inScript = true;

    emitStartElement(entry.folder, entry.name, elementName, bClosed);

    if (buildTree) {
      String ns = entry.folder;
      // The node takes the current attributes and namespaces lists. New attributes and namespaces
      // Vectors are started so the next element does not share them.
      documentRoot = new XmlNode(documentRoot, entry, attributes, namespaces,
          tagStart, charIndex);
      namespaces = new Vector();
    }
    // Without a tree the namespaces list is not replaced, so declarations accumulate across
    // elements until the next reset.
    attributes = new Vector();
    elementName = "";
  }

  /**
   * The name comes from nameBuffer, which holds either the closing-tag name or the name copied by
   * finishEmptyElement. Order of steps: flush text, emit the end event, close the tree node, check
   * balance, emit namespace ends, pop the scope, then recompute the default namespace.
   */
  private void endElement(boolean bComplete) throws ProcessingException {
    flushText(0);
    String name = nameBuffer.toString();

    NameEntry entry = null;
    if (namespaceAware) {
      entry = resolveTag(name);
    } else {
      entry = new NameEntry(name);
    }

    if (inScript && name.equalsIgnoreCase("SCRIPT")) {
      inScript = false;
    }

    emitEndElement(entry.folder, entry.name, name, bComplete);

    if (buildTree && documentRoot != null) {
      // charIndex includes the char just read, so depth is the offset just past it. For a complete
      // empty element, size is position. Otherwise it is the offset of the end tag's '<'.
      documentRoot.depth = charIndex;
      if (bComplete) {
        documentRoot.size = documentRoot.position;
      } else {
        documentRoot.size = tagStart;
      }
      // A node is attached to its parent only when it closes, so children are added in closing
      // order. A node with no parent stays in documentRoot.
      if (documentRoot.getParent() != null) {
        documentRoot.getParent().appendChild(documentRoot);
        documentRoot = documentRoot.getParent();
      }
    }
    if (namespaceAware) {
      // The end event has already been emitted when this check runs. Example: "<a></b>" throws 201
      // after the end event for b.
      if (openElements.isEmpty() || !name.equals(openElements.lastElement())) {
        throw new ProcessingException(201,
            "Unbalanced element tag: " + name);
      }
      openElements.setSize(openElements.size() - 1);
      int depth = getNamespaceCount();
      // Emits one end event per URI declared on the element being closed; the entry is null when
      // it declared none.
      Vector previous = (Vector) namespaceStack.get(namespaceStack.size() - 1);
      if (previous != null) {
        for (int i = 0; i < previous.size(); ++i) {
          emitNamespaceEnd(((XmlNamespace) previous.get(i)).getUri());
        }
      }
    }
    popNamespaceScope();
    // Re-derives the default namespace from the scopes that remain. The result is null when no
    // empty-prefix declaration is in scope.
    defaultNamespace = findNamespace("");
    nameBuffer.setLength(0);
  }

  private void finishComment() {
    flushText(0);
    emitComment(nameBuffer.toString());
    nameBuffer.setLength(0);
  }

  /**
   * nameBuffer holds the body without "<?" and "?". The whole body goes to the handler, but only
   * the text after the first space is scanned for pairs, and an encoding pair changes the charset.
   * The pairs sit in the attributes list only during the handler call.
   */
  private void finishProcessingInstruction() {
    flushText(0);
    String name = nameBuffer.toString();
    int nameEnd = name.indexOf(" ");
    if (nameEnd > -1) {
      String tail = name.substring(nameEnd + 1);
      RegexScanner m = attributePattern.matcher(tail);
      if (m.isFound()) {
        do {
          String attName = m.group(1);
          String attValue = m.group(3);
          if (attName.equalsIgnoreCase("encoding")) {
            setStringSetting(attValue);
          }
          attributes.add(new Attribute(attName, "", "", attValue));
        } while (m.find());
      }
    }

    emitProcessingInstruction(name);
    attributes.clear();
    nameBuffer.setLength(0);
  }

  private void finishDoctype() {
    flushText(0);
    emitDoctype(nameBuffer.toString());
    nameBuffer.setLength(0);
  }

  /**
   * nameBuffer holds the keyword read between the two '[' characters and textBuffer holds the
   * body. Body text is added to the tree only when the keyword is exactly "CDATA". Text before
   * "<!" was already flushed at '<' and '!'.
   */
  private void finishCData() {
    emitCdata(nameBuffer.toString().trim(), textBuffer.toString());
    if (buildTree && nameBuffer.toString().equals("CDATA")
        && documentRoot != null) {
      documentRoot.text.append(textBuffer);
    }
    nameBuffer.setLength(0);
    textBuffer.setLength(0);
  }

  /**
   * A cached entry is resolved again because its prefix may be bound to a different URI in the
   * current scope. Otherwise the name is split at the first colon. Example: "a:b" gives prefix "a"
   * and local "b"; "b" gives prefix "" and local "b", since indexOf returns -1 and substring(0)
   * keeps the whole name.
   */
  private NameEntry resolveTag(String fullName) throws ProcessingException {

    NameEntry tag = findCachedTag(fullName);
    if (tag != null) {
      // namespace prefix might have been changed via xmlns:prefix="foo" syntax
      String nsUri = resolvePrefix(tag.title);
      if (nsUri != tag.folder) {
        tag = createTag(fullName, tag.title, tag.name, nsUri);
      }
    } else {
      String name = fullName;
      int nsPos = name.indexOf(':');
      String uri = name.substring(nsPos + 1); // localName
      String prefix = "";
      if (nsPos > 0) {
        prefix = name.substring(0, nsPos);
      }
      String nsUri = resolvePrefix(prefix);
      tag = createTag(fullName, prefix, uri, nsUri);
    }
    return tag;
  }

  /**
   * An unprefixed name with no default declaration resolves to "". An unknown prefix throws 202
   * when bit 0x02 is set; otherwise the error is reported and "" is used.
   */
  private String resolvePrefix(String prefix) {
    XmlNamespace namespace = findNamespace(prefix);
    if (namespace == null && (prefix == null || prefix.length() == 0)) {
      return "";
    }
    if (namespace == null) {
      ProcessingException e = new ProcessingException(202,
          "Unknown element prefix (can't find namespace).");
      if ((flags & 0x02) != 0) // RaiseBadElements
        throw e;
      reportException(e);
      return "";
    }
    return namespace.getUri();
  }

  /**
   * Unprefixed attributes return "" at once, so they never take the default namespace. Unknown
   * prefixes follow bit 0x01.
   */
  private String resolveAttributePrefix(String prefix) {
    if (prefix == null || prefix.length() == 0) {
      return "";
    }
    XmlNamespace namespace = findNamespace(prefix);
    if (namespace == null) {
      ProcessingException e = new ProcessingException(203,
          "Unknown attribute prefix (can't find namespace).");
      if ((flags & 0x01) != 0) // RaiseBadAttributes
        throw e;
      reportException(e);
      return "";
    }
    return namespace.getUri();
  }

  private NameEntry findCachedTag(String name) {
    return (NameEntry) MiscUtil.mapGet(tagCache, name);
  }

  /**
   * The key is the raw name, or "name:uri" when a URI is given. Example: "a:b" bound to "u" is
   * stored under "a:b:u" and also under "a:b", so the next lookup by raw name finds the latest
   * binding. A cached entry is reused unless its URI differs.
   */
  NameEntry createTag(String name, String prefix, String localName, String nsUri) {
    // return a cached tag object or create and cache a new tag
    NameEntry tag = null;
    String fqName = name;
    if (nsUri != null && nsUri.length() > 0) {
      fqName += (":" + nsUri);
    }
    tag = (NameEntry) MiscUtil.mapGet(tagCache, fqName);
    if (tag == null || (nsUri != null && !nsUri.equals(tag.folder))) {
      tag = new NameEntry(prefix, localName, nsUri, name);
      MiscUtil.mapPut(tagCache, fqName, tag);
      if (nsUri != null && nsUri.length() > 0) {
        MiscUtil.mapPut(tagCache, name, tag);
      }
    }
    return tag;
  }

  // namespace scoping
  private void popNamespaceScope() {
    // The size check stops the stack from going below zero when there are more end tags than start
    // tags.
    if (namespaceStack.size() > 0) {
      namespaceStack.setSize(namespaceStack.size() - 1);
    }
  }

  /**
   * Adds a null placeholder; a list is created only if the element declares a namespace.
   */
  private void pushNamespaceScope() {
    namespaceStack.add(null);
  }

  /**
   * Needs a scope pushed for the current element, which finishElementName provides before
   * attributes are parsed.
   */
  private void addNamespace(XmlNamespace ns) {
    int idx = namespaceStack.size() - 1;
    Vector v = (Vector) namespaceStack.get(idx);
    if (v == null) {
      v = new Vector();
      namespaceStack.setElementAt(v, idx);
    }
    v.add(ns);
  }

  /**
   * Searches innermost to outermost, so a nearer declaration shadows an outer one. Within one
   * scope the first declaration of a prefix wins. A null prefix is treated as "".
   */
  private XmlNamespace findNamespace(String prefix) {
    if (prefix == null) {
      prefix = "";
    }
    for (int i = namespaceStack.size() - 1; i >= 0; i--) {
      Vector al = (Vector) namespaceStack.get(i);
      if (al != null) {
        for (int j = 0; j < al.size(); j++) {
          XmlNamespace ns = (XmlNamespace) al.get(j);
          if (prefix.equals(ns.getPrefix())) {
            return ns;
          }
        }
      }
    }
    return null;
  }

  // resolve attribute names against their namespace url
  private NameEntry resolveAttribute(String fullName) throws ProcessingException {
    NameEntry tag = findCachedTag(fullName);
    if (tag != null) {
      // namespace prefix might have been changed via xmlns:prefix="foo" syntax
      String nsUri = "xml".equals(tag.title) ? tag.folder : resolveAttributePrefix(tag.title);
      if (nsUri != tag.folder) {
        tag = createTag(fullName, tag.title, tag.name, nsUri);
      }
    } else {
      String name = fullName;
      String uri = "";
      String prefix = "";
      int nsPos = name.indexOf(':');
      if (nsPos > 0) {
        prefix = name.substring(0, nsPos);
        if (prefix.equals("xml")) { // xml namespace hardcoded
          uri = "http://www.w3.org/XML/1998/namespace";
        }
        name = name.substring(nsPos + 1); // localName
      }
      String nsUri = uri.length() > 0 ? uri : resolveAttributePrefix(prefix);
      tag = createTag(fullName, prefix, name, nsUri);
    }
    return tag;
  }

  // ==========================================================
  //    Character-driven state machine; the states are
  //    declared at the top of scanChar()
  // ==========================================================

  protected void processChar(char aChar) throws ProcessingException {
    // The cache is appended before charIndex is incremented, so the cache index charIndex - 1
    // holds this character.
    if (contentCache != null) {
      contentCache.append(aChar);
    }
    ++charIndex;
    scanChar(aChar);
  }

  /**
   * State codes are local constants; context (0) is the start state. Several branches switch state
   * and call scanChar again with the same character, then return so the character is recorded once
   * in prevChar by the inner call.
   */
  private void scanChar(char aChar) throws ProcessingException {
    // state table
    final int context = 0;
    final int element = 1;
    final int special_element = 2;
    final int element_wait = 3;
    final int attr_name = 4;
    final int attr_wait = 5;
    final int attr_eq = 6;
    final int attr_uq = 7;
    final int attr_sq = 11;
    final int attr_dq = 12;
    final int closing_tag = 13;
    final int entity = 14;

    final int attr_eq_entity = 15;
    final int attr_sq_entity = 16;
    final int attr_dq_entity = 17;

    final int script_context = 8;
    final int closing_tag_end = 29;

    final int DOCTYPE = 23;
    final int DOCTYPE_ATTR = 27;
    final int DOCTYPE_ATTR_EXT = 26;
    final int CDATA = 25;
    final int CDATA_END = 24;
    final int ENDWAIT = 18;
    final int COMMENT = 30;
    final int COMMENT_END = 31;
    final int COMMENT_START = 19;
    final int COMMENT_START2 = 20;
    final int PROCINS = 21;
    final int DOCTYPEORCDATA = 22;
    final int DOCTYPE_BRACKET = 28;

    switch (state) {
      // Entered after every tag. Whitespace right after a tag is buffered and, at the first other
      // character, emitted as raw text before falling into context. Example: for "<a>\n  x" the
      // "\n  " is sent as raw text and "x" as text.
      case script_context: // script_context
        if (isWhitespace(aChar)) {
          appendChar(aChar);
          break;
        }
        flushText(1); // whitespace as raw text
        state = context; // !!! fall through
      case 0: // context 
        switch (aChar) {
          case '<': // TAG_START:
            // charIndex already counts the '<', so the tag starts one earlier. Example: for a
            // document starting "<a>", tagStart is 0.
            tagStart = charIndex - 1;
            // Text before the tag is emitted, with its trailing whitespace sent as raw text.
            flushText(2); // options
            nameBuffer.setLength(0);
            state = special_element;
            break;
          case '&': // ENTITY:
            entityBuffer.setLength(0);
            // 14 is the entity state.
            state = 14;
            break;
          case '\n':
            appendChar(aChar);
            if (trimNewlines) {
              flushText(3);
            }
            break;
          default:
            appendChar(aChar);
        }
        break;
      case special_element: // special_element
        if (namespaceAware) { // not markup: keep '<' as text
          if (!isNameChar(aChar) && aChar != '/' && aChar != '?'
              && aChar != '!') {
            appendChar('<');
            state = context;
            scanChar(aChar);
            return;
          }
        }
        // Falls through so the same character is handled as the first character of the element
        // name.
        state = element;
      case element: // element
        if (isNameChar(aChar)) {
          nameBuffer.append(aChar);
        } else if (aChar == '!') { // <! comment | CDATA | doctype
          nameBuffer.setLength(0);
          flushText(0);
          state = DOCTYPEORCDATA;
        } else if (aChar == '?') { // <? processing instruction
          nameBuffer.setLength(0);
          flushText(0);
          state = PROCINS;
        } else if (aChar == '/' && prevChar == '<') { // </ endtag
          state = closing_tag;
        } else {
          if (inScript) {
            appendChar('<');
            appendString(nameBuffer.toString());
            state = context;
            scanChar(aChar);
            return;
          }
          if (!isNameValid(nameBuffer)) {
            appendChar('<'); // re-process text as text
            appendString(nameBuffer.toString());
            state = context;
            scanChar(aChar);
            return;
          }
          // Any character that is not a name character ends the name. Example: in "<a b='1'>" the
          // space ends "a", and parsing waits for attributes.
          finishElementName();
          if (aChar == '>') { // TAG_END
            if (prevChar == '/') { // closed element
              finishEmptyElement();
            } else {
              startElement(false);
            }
            state = script_context;
          } else { // TAG_WAIT
            state = element_wait;
          }
        }
        break;
      // The first character that is not a name character ends the name and is rescanned in
      // closing_tag_end.
      case closing_tag: // closing_tag
        if (isNameChar(aChar)) {
          nameBuffer.append(aChar);
        } else {
          state = closing_tag_end;
          scanChar(aChar);
        }
        break;
      case element_wait: // element_wait
        // '/' is skipped, but it remains in prevChar, so a following '>' closes the element.
        // Example: "<a />".
        if (isWhitespace(aChar) || aChar == '/') { // eat it
        } else if (aChar == '>') { // TAG_END
          if (prevChar == '/') { // closed element
            finishEmptyElement();
          } else {
            startElement(false);
          }
          state = script_context;
        } else {
          nameBuffer.append(aChar); // start attribute name
          state = attr_name;
        }
        break;
      // Reached when whitespace follows an attribute name. '=' means a value follows; any other
      // character means the previous attribute had no value and is stored with an empty one.
      // Example: "<input checked disabled>".
      case attr_wait: // attr_wait
        if (isWhitespace(aChar)) {
          // eat it
        } else if (aChar == '=') {
          state = attr_eq;
        } else if (aChar == '>') {
          finishAttribute();
          if (prevChar == '/') { // closed element
            finishEmptyElement();
          } else {
            startElement(false);
          }
          state = script_context;
        } else if (aChar == '/') {
          finishAttribute();
          state = element_wait;
        } else {
          finishAttribute();
          nameBuffer.append(aChar); // start new attribute name
          state = attr_name;
        }
        break;
      // Whitespace, '>', '=' or '/' ends the name; '/' ends the attribute with an empty value.
      case attr_name: // attr_name
        if (isWhitespace(aChar) || aChar == '>' || aChar == '='
            || aChar == '/') {
          captureAttributeName();
          if (isWhitespace(aChar)) {
            state = attr_wait;
          } else if (aChar == '=') {
            state = attr_eq;
          } else if (aChar == '>') {
            finishAttribute();
            if (prevChar == '/') { // closed element
              finishEmptyElement();
            } else {
              startElement(false);
            }
            state = script_context;
          } else {
            finishAttribute();
            state = element_wait;
          }
        } else {
          nameBuffer.append(aChar);
        }
        break;
      // A '>' directly after '=' throws 204 in namespace-aware mode; otherwise the attribute gets
      // an empty value.
      case attr_eq: // attr_eq
        if (isWhitespace(aChar)) {
          // eat it
        } else if (aChar == '\'') { // apostrophe
          state = attr_sq;
        } else if (aChar == '"') { // quote
          state = attr_dq;
        } else if (aChar == '&') { // entity
          entityBuffer.setLength(0);
          state = attr_eq_entity;
        } else if (aChar == '>') { // TAG_END
          if (namespaceAware) {
            throw new ProcessingException(204, "Invalid XML markup.");
          }
          finishAttribute();
          if (prevChar == '/') { // closed element
            finishEmptyElement();
          } else {
            startElement(false);
          }
          state = script_context;
        } else {
          nameBuffer.append(aChar);
          state = attr_uq;
        }
        break;
      // An unquoted value ends at whitespace or '>'. A '/' right before '>' is removed from the
      // value, so "<a b=c/>" gives b = "c" and an empty element.
      case attr_uq: // attr_uq
        if (aChar == '&') { // entity
          entityBuffer.setLength(0);
          state = attr_eq_entity;
        } else if (isWhitespace(aChar) || aChar == '>') {

          if (aChar == '>' && prevChar == '/') {
            nameBuffer.setLength(nameBuffer.length() - 1); // trim slash
          }
          finishAttribute();
          if (aChar == '>') { // TAG_END
            if (prevChar == '/') { // closed element
              finishEmptyElement();
            } else {
              startElement(false);
            }
            state = script_context;
          } else {
            state = element_wait;
          }
        } else {
          nameBuffer.append(aChar);
        }
        break;
      // '>' inside quotes is part of the value. The closing quote returns to element_wait to look
      // for more attributes.
      case attr_sq: // attr_sq
        if (aChar == '\'') { // apostrophe
          finishAttribute();
          state = element_wait;
        } else if (aChar == '&') { // entity
          entityBuffer.setLength(0);
          state = attr_sq_entity;
        } else {
          nameBuffer.append(aChar);
        }
        break;
      case attr_dq: // attr_dq
        if (aChar == '"') { // quote
          finishAttribute();
          state = element_wait;
        } else if (aChar == '&') { // entity
          entityBuffer.setLength(0);
          state = attr_dq_entity;
        } else {
          nameBuffer.append(aChar);
        }
        break;
      case attr_eq_entity: // attr_eq_entity
        if (isNameChar(aChar) || aChar == '#') {
          entityBuffer.append(aChar);
        } else {
          resolveEntity(aChar);
          nameBuffer.append(entityValue.toString());
          state = attr_uq;
          // A ref ended by ';' consumes it. Any other terminator is rescanned in the value state.
          // Example: "&amp;x" drops the ';', while "&amp x" rescans the space.
          if (aChar != ';') {
            scanChar(aChar);
            return;
          }
        }
        break;
      case attr_sq_entity: // attr_sq_entity
        if (isNameChar(aChar) || aChar == '#') {
          entityBuffer.append(aChar);
        } else {
          resolveEntity(aChar);
          nameBuffer.append(entityValue.toString());
          state = attr_sq;
          if (aChar != ';') {
            scanChar(aChar);
            return;
          }
        }
        break;
      case attr_dq_entity: // attr_dq_entity
        if (isNameChar(aChar) || aChar == '#') {
          entityBuffer.append(aChar);
        } else {
          resolveEntity(aChar);
          nameBuffer.append(entityValue.toString());
          state = attr_dq;
          if (aChar != ';') {
            scanChar(aChar);
            return;
          }
        }
        break;
      // The expansion joins the text buffer, while the text before it was already emitted by
      // resolveEntity. Example: with a tree, "a&amp;b" emits "a", then the entity event, and later
      // the text "&b".
      case entity: // entity
        if (isNameChar(aChar) || aChar == '#') {
          entityBuffer.append(aChar);
        } else {
          resolveEntity(aChar);
          appendString(entityValue.toString());
          state = context;
          if (aChar != ';') {
            scanChar(aChar);
            return;
          }
        }
        break;
      // Reached when a closing-tag name is followed by something other than whitespace or '>'. In
      // namespace-aware mode the next character always throws 204, so "</a x>" fails at '>'.
      // Otherwise characters are skipped up to '>'.
      case ENDWAIT: // wait for the end of a closing tag
        if (namespaceAware) {
          throw new ProcessingException(204, "Invalid XML markup.");
        }
        if (aChar == '>') {
          state = context;
        }
        break;
      // After "<!": '[' begins a bracketed keyword such as CDATA, '-' may begin a comment, "<!>"
      // is ignored, and anything else is a doctype.
      case DOCTYPEORCDATA:
        if (aChar == '[') {
          state = CDATA;
        } else if (aChar == '-') {
          nameBuffer.append(aChar);
          state = COMMENT_START;
        } else if (aChar == '>') {
          state = script_context;
        } else {
          state = DOCTYPE;
          nameBuffer.append(aChar);
        }
        break;
      // Brackets and quotes are tracked so a '>' inside an internal subset or a quoted identifier
      // does not end the declaration.
      case DOCTYPE:
        if (aChar == '>') {
          state = script_context;
          finishDoctype();
          break;
        } else if (aChar == '[') {
          state = DOCTYPE_BRACKET;
        } else if (aChar == '"') {
          state = DOCTYPE_ATTR;
        } else if (aChar == '\'') {
          state = DOCTYPE_ATTR_EXT;
        }
        nameBuffer.append(aChar);
        break;
      case DOCTYPE_BRACKET:
        if (aChar == ']') {
          state = DOCTYPE;
        }
        nameBuffer.append(aChar);
        break;
      case DOCTYPE_ATTR:
        if (aChar == '"') {
          state = DOCTYPE;
        }
        nameBuffer.append(aChar);
        break;
      case DOCTYPE_ATTR_EXT:
        if (aChar == '\'') {
          state = DOCTYPE;
        }
        nameBuffer.append(aChar);
        break;
      // Collects the keyword up to the second '['. A "]>" without a second '[' ends the
      // declaration after trimming the ']'. Example: "<![x]>" gives keyword "x" with an empty
      // body.
      case CDATA:
        if (aChar == '[') {
          state = CDATA_END;
        } else if (aChar == '>' && prevChar == ']') {
          nameBuffer.setLength(nameBuffer.length() - 1);
          finishCData();
          state = context;
        } else {
          nameBuffer.append(aChar);
        }
        break;
      // The body goes into textBuffer, and "]]>" removes the two ']' that were already appended.
      // Example: "<![CDATA[a]]>" buffers "a]]", which is trimmed to "a".
      case CDATA_END:
        if (aChar == '>' && prevChar == ']' && preprevChar == ']') {
          textBuffer.setLength(textBuffer.length() - 2);
          finishCData();
          state = context;
        } else {
          textBuffer.append(aChar);
        }
        break;
      // The '?' already appended is trimmed. Example: "<?xml version='1.0'?>" leaves "xml
      // version='1.0'".
      case PROCINS:
        if (aChar == '>' && prevChar == '?') {
          nameBuffer.setLength(nameBuffer.length() - 1);
          finishProcessingInstruction();
          state = script_context;
        } else {
          nameBuffer.append(aChar);
        }
        break;
      // A second '-' starts the comment text. Otherwise the declaration is treated as a doctype
      // starting with '-'.
      case COMMENT_START:
        if (aChar == '-') {
          nameBuffer.setLength(0);
          state = COMMENT_START2;
        } else {
          state = DOCTYPE;
          nameBuffer.append(aChar);
        }
        break;
      case COMMENT_START2:
        if (aChar == '-') {
          state = COMMENT;
        } else {
          nameBuffer.append(aChar);
        }
        break;
      // A single '-' inside the text restores both the dash and this character. Example:
      // "<!--a-b-->" yields "a-b", and the second dash of "--" ends it.
      case COMMENT:
        if (aChar == '-') { // "--" ends the comment text
          finishComment();
          state = COMMENT_END;
        } else { // back into comment
          nameBuffer.append(prevChar);
          nameBuffer.append(aChar);
          state = COMMENT_START2;

        }
        break;
      // In HTML mode extra dashes return to COMMENT_START and whitespace is skipped; in strict
      // mode anything other than '>' throws 204.
      case COMMENT_END: // expect '>' after the closing "--"
        if (htmlComments && aChar == '-') {
          state = COMMENT_START;
        } else if (htmlComments && Character.isWhitespace(aChar)) {
          // continue to end
        } else if (aChar != '>') {
          throw new ProcessingException(204,
              "Invalid XML: extra characters in comment declaration.");
        } else {
          state = script_context;
        }
        break;
      // Whitespace after the name is skipped. The first other character ends the element, and
      // anything other than '>' leads to ENDWAIT.
      case closing_tag_end: // end of closing tag name
        if (isWhitespace(aChar)) {
          // eat whitespace
        } else {
          if (!isNameValid(nameBuffer)) {
            appendString("</");
            appendString(nameBuffer.toString());
            state = context;
            scanChar(aChar);
            return;
          }
          endElement(false);
          if (aChar != '>') {
            state = ENDWAIT;
          } else {
            state = script_context;
          }
        }
        break;
    }
    // Updated after every character that is not rescanned, giving the two-character lookbehind the
    // states depend on.
    preprevChar = prevChar;
    prevChar = aChar;
    throwPendingErrors();
  }

  // =======================================================================
  //    Sinks
  // =======================================================================
  public void emitText(String text) {
    // Converts the text to bytes using the current charset setting before passing it on.
    if (handler != null) {
      handler.onNotice(CodecUtils.getBytesCharset(text, getStringSetting()));
    }
  }

  public void emitNamespace(String prefix, String url) {
    if (handler != null) {
      handler.onHeader(prefix, url);
    }
  }

  public void emitNamespaceEnd(String url) {
    if (handler != null) {
      handler.onWarning(url);
    }
  }

  public void emitRawText(String text) {
    if (handler != null) {
      handler.onOpen(text);
    }
  }

  /**
   * The handler receives the expansion in a one-element array and may replace it. The replacement
   * is copied back into value, which the scanner then appends.
   */
  public void emitEntityRef(String name, StringBuffer value) {
    if (handler != null) {
      String[] ref = {value.toString()};
      handler.onList(name, ref);
      value.setLength(0);
      value.append(ref[0]);
    }
  }

  public void emitStartElement(String nsUri, String localName, String name,
      boolean isEmpty) {
    if (handler != null) {
      handler.onRequest(nsUri, localName, name, isEmpty);
    }
  }

  public void emitEndElement(String nsUri, String localName, String name,
      boolean isEmpty) {
    if (handler != null) {
      handler.onConnect(nsUri, localName, name, isEmpty);
    }
  }

  public void emitProcessingInstruction(String name) {
    if (handler != null) {
      handler.onDebug(name);
    }
  }

  public void emitComment(String text) {
    if (handler != null) {
      handler.onInfo(text);
    }
  }

  public void emitCdata(String name, String value) {
    if (handler != null) {
      handler.onPair(name, value);
    }
  }

  /**
   * Passes the doctype text unconverted, unlike emitText, which sends bytes.
   */
  public void emitDoctype(String text) {
    if (handler != null) {
      handler.onNotice(text);
    }
  }

  public void onErrorStatus(int status, String description) {
    if (handler != null) {
      handler.onStatus(status, description);
    }
  }

  // -- end class
}
