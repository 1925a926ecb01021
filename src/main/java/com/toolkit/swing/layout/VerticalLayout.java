package com.toolkit.swing.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

/**
 * Stacks the visible children top to bottom in the order they were added, each at its preferred
 * height. Children are stretched to the container's width (up to their maximum width), so
 * word-wrapping text areas and panels take the full width while buttons and labels keep theirs.
 * The alignment places the column: LEFT (0) at the top, CENTER (1) in the middle (narrow children
 * centred), RIGHT (2) at the bottom. Hgap is the margin left and right, vgap the space between
 * children.
 */
public class VerticalLayout extends FlowLayout {

    public VerticalLayout() {
        super(LEFT, 5, 5);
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
                width = Math.max(width, d.width);
                height += d.height;
                count++;
            }
            if (count > 1) height += (count - 1) * getVgap();
            Insets insets = target.getInsets();
            return new Dimension(width + insets.left + insets.right + 2 * getHgap(),
                                 height + insets.top + insets.bottom);
        }
    }

    public void layoutContainer(Container target) {
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int left = insets.left + getHgap();
            int available = target.getWidth() - left - insets.right - getHgap();
            int used = preferredLayoutSize(target).height - insets.top - insets.bottom;
            int free = target.getHeight() - insets.top - insets.bottom - used;
            int y = insets.top;
            if (getAlignment() == CENTER) y += Math.max(0, free / 2);
            else if (getAlignment() == RIGHT) y += Math.max(0, free);
            for (Component c : target.getComponents()) {
                if (!c.isVisible()) continue;
                Dimension d = c.getPreferredSize();
                int width = Math.min(available, Math.max(d.width, c.getMaximumSize().width));
                // A child that wraps its text to the width it gets may want another height now.
                if (width != c.getWidth()) {
                    c.setSize(width, d.height);
                    d = c.getPreferredSize();
                }
                int x = left;
                if (getAlignment() == CENTER) x += Math.max(0, (available - width) / 2);
                c.setBounds(x, y, width, d.height);
                y += d.height + getVgap();
            }
        }
    }
}
