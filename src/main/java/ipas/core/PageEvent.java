package ipas.core;

import java.awt.Frame;
import java.util.EventObject;

/**
 * The current display: the main window and the folder of the skin the pages take their images
 * from. Panels apply it when they are shown and when the skin changes.
 */
public class PageEvent extends EventObject {

	private final Frame frame;

	private final String resourceDir;

	public PageEvent(Frame frame, String resourceDir) {
		super(frame);
		this.frame = frame;
		this.resourceDir = resourceDir;
	}

	public Frame getFrame() {
		return frame;
	}

	/** @return the skin folder, ending with a separator */
	public String getResourceDir() {
		return resourceDir;
	}

	public void setTitle(String title) {
		frame.setTitle(title);
	}
}
