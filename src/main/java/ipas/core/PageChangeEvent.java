package ipas.core;

import ipas.page.PageView;

import java.util.EventObject;

/**
 * The page the main window now shows; no page when the view was cleared.
 */
public class PageChangeEvent extends EventObject {

	private final PageView page;

	public PageChangeEvent(Object source, PageView page) {
		super(source);
		this.page = page;
	}

	public boolean hasPage() {
		return page != null;
	}

	public PageView getPage() {
		return page;
	}
}
