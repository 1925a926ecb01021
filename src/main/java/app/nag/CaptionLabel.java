/*
 * Shows one line of text. Its padding is an empty border, rebuilt each time either inset changes.
 * When decorated, a rule is painted after the label's own painting. The left and right padding
 * stay fixed at 8 pixels, and setDecorated only repaints because the border does not depend on it.
 */
package app.nag;

import java.awt.Color;
import java.awt.Graphics;
import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A caption: a line of text over a panel, decorated (by default) with a rule under it,
 * with room above and below.
 */
public class CaptionLabel extends JLabel {

    private boolean decorated = true;
    private int topInset = 6;
    private int bottomInset = 6;

    public CaptionLabel() {
        updateBorder();
    }

    public void setCaption(String caption) {
        setText(caption);
    }

    public void setDecorated(boolean decorated) {
        this.decorated = decorated;
        repaint();
    }

    public void setTopInset(int inset) {
        this.topInset = inset;
        updateBorder();
    }

    public void setBottomInset(int inset) {
        this.bottomInset = inset;
        updateBorder();
    }

    private void updateBorder() {
        setBorder(BorderFactory.createEmptyBorder(topInset, 8, bottomInset, 8));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (decorated) {
            // The rule takes the label's foreground colour, or gray when none is set. It runs from
            // x 4 to four pixels short of the right edge, two pixels above the bottom, so it sits
            // inside the bottom inset.
            g.setColor(getForeground() == null ? Color.gray : getForeground());
            g.drawLine(4, getHeight() - 2, getWidth() - 5, getHeight() - 2);
        }
    }
}
