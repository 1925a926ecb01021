/*
 * Paints a one-pixel antialiased rounded outline and reserves the same inset on every side,
 * derived from the radius.
 */
package ipas.p;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.AbstractBorder;

/**
 * A one-pixel line around a panel with corners rounded by the given radius, in the panel's
 * foreground colour.
 */
public class RoundedBorder extends AbstractBorder {

	private final int radius;

	public RoundedBorder(int radius) {
		this.radius = radius;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(c.getForeground());
		// Width and height minus one keep the right and bottom lines inside the component; the arc
		// arguments are diameters, hence radius * 2.
		g2.drawRoundRect(x, y, width - 1, height - 1, radius * 2, radius * 2);
		g2.dispose();
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// Integer division: radius 10 gives 6, radius 1 gives 1.
		int inset = radius / 2 + 1;
		return new Insets(inset, inset, inset, inset);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		int inset = radius / 2 + 1;
		insets.set(inset, inset, inset, inset);
		return insets;
	}
}
