package ipas.threed;

import app.data.DrillDocument;
import app.data.Marker2;
import app.drill.data.DisplayMode;
import app.drill.grid.GridController;
import app.grid.GridView;

import common.util.IniFile;

import ipas.core.PageEvent;
import ipas.ui.ProductionCard;
import ipas.ui.SceneView;
import ipas.ui.TitleCard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * The printed drill: the production card (when the lesson has a production.ini), the title card
 * with the performer, then one chart per drill page, each with the way to the next page.
 */
public class DrillPrintout implements Printable {

	private final DrillDocument drill;

	private final Marker2 performer;

	private final IniFile production;

	private final PageEvent display;

	/** @param production the lesson's production.ini, or null for none */
	public DrillPrintout(DrillDocument drill, Marker2 performer, IniFile production, PageEvent display) {
		this.drill = drill;
		this.performer = performer;
		this.production = production;
		this.display = display;
	}

	public int print(Graphics graphics, PageFormat format, int pageIndex) {
		int cards = production != null ? 2 : 1;
		if (pageIndex >= cards + drill.getPageCount()) return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D) graphics.create();
		g.translate(format.getImageableX(), format.getImageableY());
		int width = (int) format.getImageableWidth();
		int height = (int) format.getImageableHeight();
		if (pageIndex < cards) {
			JComponent card = (production != null && pageIndex == 0)
					? new ProductionCard(display, production, performer.getName())
					: new TitleCard(drill, performer);
			card.setSize(width, height);
			layOut(card);
			card.print(g);
		} else {
			int page = pageIndex - cards;
			int next = page + 1 < drill.getPageCount() ? page + 1 : -1;
			GridView view = new GridView();
			view.setViewSizeXY(width, height);
			SceneView chart = new SceneView(drill, page, next, DisplayMode.RANGE, true, false);
			chart.setCamera(new GridController(view, drill.getGrid()));
			drill.getPage(page).applyTo(view);
			chart.print(g);
		}
		g.dispose();
		return PAGE_EXISTS;
	}

	/** Cards are printed without being shown, so they are laid out here. */
	private static void layOut(Container container) {
		container.doLayout();
		for (Component child : container.getComponents()) {
			if (child instanceof Container) layOut((Container) child);
		}
	}
}
