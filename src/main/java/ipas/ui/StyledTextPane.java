package ipas.ui;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * A text pane with named styles and tab stops for performer text.
 */
public class StyledTextPane extends JTextPane {
	/**
	 * Style names passed to append; each must match a style added in defineStyles.
	 */
	public static String performerStyle = "PERFORMER";
	public static String drillTitleStyle = "DRILL_TITLE";
	public static String coordHeaderStyle = "COORD_HDR";
	public static String coordLineStyle = "COORD_LINE";
	public static String coordLine2Style = "COORD_LINE2";
	private StyledDocument document = new DefaultStyledDocument();
	private Color backgroundColor = new Color(232, 232, 232); 
	
	/**
	 * Construct an empty styled text pane.
	 */
	public StyledTextPane() {
		super();
		// The pane's own document is installed first, so the styles defined next live in the same
		// document that append writes to.
		this.setDocument(document);
		defineStyles();
	}
	
	/**
	 * Define the five named styles [PERFORMER, DRILL_TITLE, COORD_HDR,
	 * COORD_LINE, COORD_LINE2] and the tab stops of the logical style.
	 */
	private void defineStyles() {
		// Styles are added with no parent, so each carries only the attributes set on it here.
		Style style = document.addStyle(performerStyle, null);
		StyleConstants.setBold(style, true);
		StyleConstants.setFontFamily(style, "Dialog");
		StyleConstants.setFontSize(style, 13);
		style = document.addStyle(drillTitleStyle, null);
		StyleConstants.setBold(style, true);
		StyleConstants.setFontFamily(style, "Dialog");
		StyleConstants.setFontSize(style, 13);
		style = document.addStyle(coordHeaderStyle, null);
		StyleConstants.setBold(style, true);
		StyleConstants.setFontFamily(style, "Dialog");
		StyleConstants.setFontSize(style, 12);
		style = document.addStyle(coordLineStyle, null);
		StyleConstants.setBold(style, false);
		StyleConstants.setFontFamily(style, "Dialog");
		StyleConstants.setFontSize(style, 12);
		style = document.addStyle(coordLine2Style, null);
		StyleConstants.setBold(style, false);
		StyleConstants.setFontFamily(style, "Dialog");
		StyleConstants.setFontSize(style, 12);
		// Only COORD_LINE2 has the light grey background; otherwise it matches COORD_LINE.
		StyleConstants.setBackground(style, backgroundColor);
		// We need to set tab stops now to provide alignment
		List<TabStop> tabStops = new ArrayList<TabStop>();
		// Positions are in points from the left edge and are kept in ascending order. Text before
		// the right-aligned stops at 65 and 95 ends at that position; the stops at 100 and 325
		// start left-aligned columns.
		tabStops.add(new TabStop(65, TabStop.ALIGN_RIGHT, TabStop.LEAD_NONE));
		tabStops.add(new TabStop(95, TabStop.ALIGN_RIGHT, TabStop.LEAD_NONE));
		tabStops.add(new TabStop(100, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
		tabStops.add(new TabStop(325, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
		TabStop[] tabs = tabStops.toArray(new TabStop[0]);
		TabSet tabSet = new TabSet(tabs);
		// Tab stops are a paragraph attribute, so they go on the logical style rather than on the
		// named character styles.
		Style parent = this.getLogicalStyle();
		StyleConstants.setTabSet(parent, tabSet);
		this.setLogicalStyle(parent);
	}
	
	/**
	 * Append text to the end of styled document.
	 * @param text Content to append.
	 * @param style Named style to use, or null to use default.
	 */
	public void append(String text, String style) {
		// A null style inserts text with no attributes. A name with no defined style makes
		// getStyle return null, so that text is also inserted unstyled. A BadLocationException is
		// ignored.
		try {
			if (style == null) {
				document.insertString(document.getLength(), text, null);
			} else {
				document.insertString(document.getLength(), text, document.getStyle(style));
			}
		} catch (BadLocationException e) {
		}
	}

	/**
	 * Append a linefeed to the end of styled document.
	 */
	public void appendNewline() {
		append("\n", null);
	}
}
