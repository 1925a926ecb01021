package shared.text;

import javax.swing.JTextArea;

/**
 * A text area for explanatory text on the pages: it wraps at word boundaries to the width it is
 * given.
 */
public class WrappedTextArea extends JTextArea {

    public WrappedTextArea() {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
    }
}
