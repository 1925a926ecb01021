package ipas.menu;

/**
 * A link the modules put on the main window's toolbar. The link text is either "hide" (the item
 * of that name leaves the toolbar) or "goto:TARGET?PLACE&persist" optionally followed by
 * <code>" alt="hint:TEXT</code>: TARGET is a plan entry the navigator opens (or a web address the
 * browser opens), TEXT the item's caption and tool tip.
 */
public class MenuItem {

	/** A toolbar link. */
	public static final int LINK = 1;

	private final Object source;

	private final String name;

	private final int kind;

	private final String target;

	private final String place;

	private final String hint;

	private final boolean hidden;

	public MenuItem(Object source, String name, int kind, String linkText) {
		this.source = source;
		this.name = name;
		this.kind = kind;
		String text = linkText == null ? "" : linkText.trim();
		hidden = text.equalsIgnoreCase("hide");
		int alt = text.indexOf("alt=\"");
		String hintText = null;
		if (alt >= 0) {
			hintText = text.substring(alt + 5);
			if (hintText.endsWith("\"")) hintText = hintText.substring(0, hintText.length() - 1);
			if (hintText.startsWith("hint:")) hintText = hintText.substring(5);
			text = text.substring(0, alt).trim();
		}
		if (text.endsWith("\"")) text = text.substring(0, text.length() - 1);
		if (text.startsWith("goto:")) text = text.substring(5);
		int query = text.indexOf('?');
		place = query < 0 ? "" : text.substring(query + 1);
		text = query < 0 ? text : text.substring(0, query);
		target = (hidden || text.length() == 0) ? null : text;
		hint = (hintText == null || hintText.length() == 0) ? name : hintText;
	}

	public Object getSource() {
		return source;
	}

	public String getName() {
		return name;
	}

	public int getKind() {
		return kind;
	}

	/** @return the plan entry or web address the link opens; null when it opens nothing */
	public String getTarget() {
		return target;
	}

	/** @return where the link sits ("topLeft", "bottomLeft", ...) and whether it persists */
	public String getPlace() {
		return place;
	}

	public String getHint() {
		return hint;
	}

	public boolean isHidden() {
		return hidden;
	}
}
