package ipas.page;

import common.web.BrowserLauncher;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.JButton;

/**
 * A button a publisher page asks for: an anchor of class "toolbar" in the page
 * (<code>&lt;a class="toolbar" href="..."&gt;Caption&lt;/a&gt;</code>). Clicking it follows the
 * link as the page does: "goto:NAME" opens the plan entry NAME, an address (relative to the page)
 * opens in the browser.
 */
public class PageButton extends JButton {

	/** A button that goes on the main window's toolbar. */
	public static final int TOOLBAR = 1;

	private final int place;

	private final String target;

	PageButton(final PageView view, int place, String caption, final String target) {
		super(caption);
		this.place = place;
		this.target = target;
		setToolTipText(target);
		setFocusable(false);
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (target.startsWith("goto:")) view.follow(target, null);
				else new BrowserLauncher(PageButton.this).open(target);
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
