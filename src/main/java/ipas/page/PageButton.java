package ipas.page;

import common.web.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;

/**
 * A button a publisher page asks for: an anchor of class "toolbar" in the page
 * (<code>&lt;a class="toolbar" href="..."&gt;Caption&lt;/a&gt;</code>). Clicking it opens the
 * address (relative to the page) in the browser.
 */
public class PageButton extends JButton {

	/** A button that goes on the main window's toolbar. */
	public static final int TOOLBAR = 1;

	private final int place;

	private final String target;

	PageButton(int place, String caption, final String target) {
		super(caption);
		this.place = place;
		this.target = target;
		setToolTipText(target);
		setFocusable(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new BrowserLauncher(PageButton.this).open(target);
			}
		});
	}

	int getPlace() {
		return place;
	}

	/** @return the absolute address the button opens */
	public String getTarget() {
		return target;
	}

	static String resolve(URL base, String href) {
		try {
			return new URL(base, href).toString();
		} catch (Exception e) {
			return href;
		}
	}
}
