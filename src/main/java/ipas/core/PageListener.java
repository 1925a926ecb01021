package ipas.core;

/**
 * Told when a publisher page is shown in the main window (pageLoaded) and when the page shown
 * is loaded again (pageRefreshed).
 */
public interface PageListener {

	void pageLoaded(PageChangeEvent event);

	void pageRefreshed(PageChangeEvent event);
}
