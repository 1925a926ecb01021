package ipas.page;

import ipas.core.AppContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.ElementIterator;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Shows a publisher HTML page and reads what the page asks of the program:
 * <ul>
 * <li>the header: every <code>&lt;meta name="NAME" content="VALUE"&gt;</code> ("logo",
 * "about", "version", ...);</li>
 * <li>the buttons: anchors of class "toolbar" (PageButton.TOOLBAR);</li>
 * <li>the items: anchors of class "product" or "media" (PageItem).</li>
 * </ul>
 * An anchor with a "level" attribute above the user level is left out. Links "goto:NAME" open
 * the plan entry NAME, others load in the view. Each page loaded fires the property "page" and,
 * for a published view, tells the main window's page listeners.
 */
public class PageView extends JPanel {

	private final AppContext context;

	private final boolean published;

	private final int level;

	private final JEditorPane editor = new JEditorPane();

	private final HTMLEditorKit kit = new HTMLEditorKit();

	private Header header = new Header();

	private final List<PageButton> buttons = new ArrayList<PageButton>();

	private final List<PageItem> items = new ArrayList<PageItem>();

	private URL pageUrl = null;

	/**
	 * @param published whether the pages shown here are reported to the main window's page
	 *        listeners
	 * @param level the user level; anchors meant for higher levels are left out
	 */
	public PageView(AppContext context, boolean published, int level) {
		super(new BorderLayout());
		this.context = context;
		this.published = published;
		this.level = level;
		setOpaque(false);
		editor.setEditable(false);
		editor.setEditorKit(kit);
		editor.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) follow(e.getDescription(), e.getURL());
			}
		});
		add(new JScrollPane(editor), BorderLayout.CENTER);
		setPreferredSize(new Dimension(800, 520));
	}

	/** Loads and shows the page at the address. */
	public void loadPage(String address) throws IOException {
		URL url = new URL(address);
		String html = read(url);

		HTMLDocument doc = (HTMLDocument) kit.createDefaultDocument();
		doc.setBase(url);
		doc.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
		try {
			kit.read(new StringReader(html), doc, 0);
		} catch (BadLocationException e) {
			throw new IOException(e);
		}

		Header newHeader = new Header();
		List<PageButton> newButtons = new ArrayList<PageButton>();
		List<PageItem> newItems = new ArrayList<PageItem>();
		scan(html, url, newHeader, newButtons, newItems);

		boolean again = url.equals(pageUrl);
		URL old = pageUrl;
		synchronized (this) {
			pageUrl = url;
			header = newHeader;
			buttons.clear();
			buttons.addAll(newButtons);
			items.clear();
			items.addAll(newItems);
		}
		editor.setDocument(doc);
		editor.setCaretPosition(0);
		firePropertyChange("page", old, url);
		if (published) {
			if (again) context.getMainWindow().firePageRefreshed(this);
			else context.getMainWindow().firePageLoaded(this);
		}
	}

	public synchronized Header getHeader() {
		return header;
	}

	/** @return the buttons the page asks for at the given place (PageButton.TOOLBAR) */
	public synchronized PageButton[] getButtons(int place) {
		List<PageButton> found = new ArrayList<PageButton>();
		for (PageButton b : buttons) {
			if (b.getPlace() == place) found.add(b);
		}
		return found.toArray(new PageButton[found.size()]);
	}

	public synchronized PageItem[] getItems() {
		return items.toArray(new PageItem[items.size()]);
	}

	/** @return the book viewer version the page needs (header "version"; 0 when none) */
	public int getRequiredVersion() {
		try {
			return Integer.parseInt(getHeader().getValue("version", "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Colours the text of the item's anchors: green when available, the page's own when not. */
	void showAvailable(PageItem item, boolean available) {
		if (!(editor.getDocument() instanceof HTMLDocument)) return;
		HTMLDocument doc = (HTMLDocument) editor.getDocument();
		MutableAttributeSet style = new SimpleAttributeSet();
		StyleConstants.setForeground(style, available ? new Color(0, 128, 0) : Color.blue);
		StyleConstants.setBold(style, available);
		ElementIterator it = new ElementIterator(doc);
		for (Element e = it.next(); e != null; e = it.next()) {
			if (!e.isLeaf()) continue;
			Object a = e.getAttributes().getAttribute(HTML.Tag.A);
			if (!(a instanceof AttributeSet)) continue;
			Object href = ((AttributeSet) a).getAttribute(HTML.Attribute.HREF);
			if (href != null && href.toString().equals(item.getHref())) {
				doc.setCharacterAttributes(e.getStartOffset(), e.getEndOffset() - e.getStartOffset(), style, false);
			}
		}
	}

	void follow(String href, URL url) {
		if (href != null && href.startsWith("goto:")) {
			context.getNavigator().open(href.substring(5));
			return;
		}
		if (url == null) return;
		try {
			loadPage(url.toString());
		} catch (IOException e) {
			context.getDialogs().showMessage("Unable to show the page...", url + "\n\n" + e.getMessage(), null);
		}
	}

	private static String read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	/** Reads the meta values and the anchors the program acts on. */
	private void scan(String html, final URL base, final Header header, final List<PageButton> buttons,
			final List<PageItem> items) throws IOException {
		HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
			private String anchorClass = null;
			private String anchorHref = null;
			private StringBuilder anchorText = null;

			@Override
			public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (t == HTML.Tag.META) {
					Object name = a.getAttribute(HTML.Attribute.NAME);
					Object content = a.getAttribute(HTML.Attribute.CONTENT);
					if (name != null && content != null) header.put(name.toString(), content.toString());
				}
			}

			@Override
			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				if (t != HTML.Tag.A) return;
				Object cls = a.getAttribute(HTML.Attribute.CLASS);
				Object href = a.getAttribute(HTML.Attribute.HREF);
				Object need = a.getAttribute("level");
				anchorClass = null;
				if (cls == null || href == null) return;
				if (need != null) {
					try {
						if (Integer.parseInt(need.toString().trim()) > level) return;
					} catch (NumberFormatException e) {
						return;
					}
				}
				anchorClass = cls.toString().trim().toLowerCase();
				anchorHref = href.toString();
				anchorText = new StringBuilder();
			}

			@Override
			public void handleText(char[] data, int pos) {
				if (anchorClass != null) anchorText.append(data);
			}

			@Override
			public void handleEndTag(HTML.Tag t, int pos) {
				if (t != HTML.Tag.A || anchorClass == null) return;
				String target = PageButton.resolve(base, anchorHref);
				if (anchorClass.equals("toolbar")) {
					buttons.add(new PageButton(PageView.this, PageButton.TOOLBAR, anchorText.toString().trim(), target));
				} else if (anchorClass.equals("product")) {
					items.add(new PageItem(PageView.this, PageItem.TYPE_PRODUCT, target, anchorHref));
				} else if (anchorClass.equals("media")) {
					items.add(new PageItem(PageView.this, PageItem.TYPE_MEDIA, target, anchorHref));
				}
				anchorClass = null;
			}
		};
		new ParserDelegator().parse(new StringReader(html), callback, true);
	}

	/** The page's meta values. */
	public static class Header {

		private final Map<String, String> values = new LinkedHashMap<String, String>();

		void put(String name, String value) {
			values.put(name.toLowerCase(), value);
		}

		/** @return the value of the meta name (any case), or def when the page has none */
		public String getValue(String name, String def) {
			String v = values.get(name.toLowerCase());
			return v == null ? def : v;
		}
	}
}
