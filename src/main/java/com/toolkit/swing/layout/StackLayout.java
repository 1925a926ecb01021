package com.toolkit.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Lays the visible children out in one row, left to right in add order, hgap apart, each at its
 * preferred width (a label followed by its field or buttons). Width left over is shared among the
 * children that may grow (whose maximum width exceeds their preferred width, such as text
 * fields), so a field fills the rest of its row. Children are centred in the row's height.
 */
public class StackLayout extends FlowLayout {

    public StackLayout() {
        super(LEFT, 5, 0);
    }

    public Dimension preferredLayoutSize(Container target) {
        return layoutSize(target, true);
    }

    public Dimension minimumLayoutSize(Container target) {
        return layoutSize(target, false);
    }

    private Dimension layoutSize(Container target, boolean preferred) {
        synchronized (target.getTreeLock()) {
            int width = 0;
            int height = 0;
            int count = 0;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
                width += d.width;
                height = Math.max(height, d.height);
                count++;
            }
            if (count > 1) width += (count - 1) * getHgap();
            Insets insets = target.getInsets();
            return new Dimension(width + insets.left + insets.right,
                                 height + insets.top + insets.bottom + 2 * getVgap());
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int used = preferredLayoutSize(target).width - insets.left - insets.right;
            int free = target.getWidth() - insets.left - insets.right - used;
            int growing = 0;
            for (Component c : target.getComponents()) {
                if (c.isVisible() && c.getMaximumSize().width > c.getPreferredSize().width) growing++;
            }
            int height = target.getHeight() - insets.top - insets.bottom - 2 * getVgap();
            int x = insets.left;
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = c.getPreferredSize();
                int width = d.width;
                if (free > 0 && growing > 0 && c.getMaximumSize().width > d.width) {
                    width += free / growing;
                }
                int h = Math.min(height, d.height);
                c.setBounds(x, insets.top + getVgap() + (height - h) / 2, width, h);
                x += width + getHgap();
            }
        }
    }
}
