package ipas.page;

import ipas.core.AppContext;
import ipas.p.NamedButton;

/**
 * A skinned button with a tool tip, drawn from the current display's skin as soon as it is made.
 */
public class ImageButton extends NamedButton {

	public ImageButton(AppContext context, String imageName, String toolTip) {
		super(imageName);
		setToolTipText(toolTip);
		applySkin(context.getDisplay());
	}
}
