package ipas.core;

import java.awt.Color;
import java.awt.Font;
import javax.swing.JComponent;

/** The colours and font of the current skin, applied to panels that follow the theme. */
public class ThemeProvider {

    public Color foregroundColor = Color.black;
    public String fontName = "Dialog";

    /** Gives the component the theme's font in the given size, keeping its style. */
    public void applyFont(JComponent component, int size) {
        Font font = component.getFont();
        component.setFont(new Font(fontName, font == null ? Font.PLAIN : font.getStyle(), size));
        component.setForeground(foregroundColor);
    }
}
