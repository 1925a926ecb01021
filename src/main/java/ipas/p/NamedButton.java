package ipas.p;

import ipas.core.PageEvent;

import java.awt.Cursor;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A button drawn with a skin image: the skin folder's "NAME.png" (and "NAME.over.png" /
 * "NAME.down.png" when the skin has them). Until a skin gives the image, the button shows its
 * name's text.
 */
public class NamedButton extends JButton {

	private final String imageName;

	public NamedButton(String imageName) {
		this.imageName = imageName;
		setText(imageName);
		setFocusPainted(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/** Takes the button's images from the skin folder of the display event. */
	public void applySkin(PageEvent event) {
		if (event == null) return;
		String dir = event.getResourceDir();
		File plain = new File(dir + imageName + ".png");
		if (!plain.isFile()) return;
		setIcon(new ImageIcon(plain.getPath()));
		File over = new File(dir + imageName + ".over.png");
		if (over.isFile()) setRolloverIcon(new ImageIcon(over.getPath()));
		File down = new File(dir + imageName + ".down.png");
		if (down.isFile()) setPressedIcon(new ImageIcon(down.getPath()));
		setText(null);
		setBorderPainted(false);
		setContentAreaFilled(false);
	}
}
