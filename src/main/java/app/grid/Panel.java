package app.grid;

import app.drill.grid.GridController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A panel showing a field: its background image is the field grid painted for the panel's
 * GridView. Each change of the view marks it changed; subclasses load it again before drawing.
 */
@SuppressWarnings("serial")
public class Panel extends JPanel implements GridListener {
    protected GridView view = null;
    private GridController grid = null;
    private Image backgroundImage = null;
    private boolean backgroundChanged = true;

    public Panel() {
    }

    public Panel(GridView view, GridModel model) {
        this.view = view;
        grid = new GridController(view, model);
        view.addListener(this);
    }

    @Override
    public void gridChanged(GridEvent e) {
        backgroundChanged = true;
    }

    public boolean isBackgroundChanged() {
        return backgroundChanged;
    }

    /**
     * Paints the field background at the view's size.
     */
    public void loadBackgroundImage() {
        backgroundChanged = false;
        if (view == null) {
            backgroundImage = null;
            return;
        }
        Dimension size = view.getViewSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
        grid.refresh();
        grid.paintGrid(g);
        g.dispose();
        backgroundImage = image;
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Marks the background for repainting and repaints.
     */
    public void refresh() {
        backgroundChanged = true;
        repaint();
    }
}
