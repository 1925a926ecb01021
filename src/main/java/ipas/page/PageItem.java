package ipas.page;

/**
 * A link of a publisher page to something the user can own: an anchor of class "product" or
 * "media". Items the user already has are marked available, which the page shows in green.
 */
public class PageItem {

	public static final int TYPE_PRODUCT = 1;

	public static final int TYPE_MEDIA = 2;

	private final PageView view;

	private final int type;

	private final String target;

	private final String href;

	private boolean available = false;

	PageItem(PageView view, int type, String target, String href) {
		this.view = view;
		this.type = type;
		this.target = target;
		this.href = href;
	}

	/** @return the absolute address the item links to */
	public String getTarget() {
		return target;
	}

	public int getType() {
		return type;
	}

	String getHref() {
		return href;
	}

	public void setAvailable(boolean available) {
		if (this.available == available) return;
		this.available = available;
		view.showAvailable(this, available);
	}
}
