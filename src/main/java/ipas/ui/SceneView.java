package ipas.ui;

import app.core.Vec2;
import app.data.Annotations;
import app.drill.data.DisplayMode;
import app.data.Drawable;
import app.data.DrillDocument;
import app.data.ImageShape;
import app.data.LabelPainter;
import app.data.Page;
import app.data.Performer;
import app.drill.data.Polyline;
import app.drill.grid.GridController;
import app.grid.GridView;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import javax.swing.JPanel;

/**
 * Controls the rendering of data from one page into a
 * Java graphics context for printing.
 */
public class SceneView extends JPanel {

	/**
	 * Leaves scene and camera unset; print needs both.
	 */
	public SceneView() {
		try {
			initialize();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void initialize() throws Exception {
	}

	private DrillDocument scene; 
	private int frameIndex;
	private int markerFrame;
	private int displayMode;
	private boolean showMarkers;
	private boolean showNotes;
	private GridController camera = null; 
	private GridView projection = null;
	private float scale = 1.0f;
	private boolean showVertexMarks = false;
	private boolean centered = false;
	private boolean showLabels = true;
	private boolean useDefaultColor = true;
	private boolean scaleLines = true;
	private boolean showFaces = true;
	private int pointSize = 2;
	private int pointRadius = 1;
	private Color pointColor = Color.black;
	private Font labelFont; // name label
	private Font textFont; // symbol label
	private String overlayText = ""; // letters L, P, S, T select what the bounds fit
	private Vec2[] outline = null;

	/**
	 * Construct a view onto the parent document.
	 * @param scene Page information source.
	 * @param primaryPageIndex Page to draw.
	 * @param secondaryPageIndex Second page for markers and ranges, or -1.
	 * @param displayMode How the second page is shown.
	 * @param showMarkers Plot the performers of the second page.
	 * @param showNotes Draw the SAMPLE watermark.
	 */
	public SceneView(DrillDocument scene, int primaryPageIndex, int secondaryPageIndex,
				int displayMode, boolean showMarkers, boolean showNotes
	) {
		super();
		this.scene = scene;
		this.frameIndex = primaryPageIndex;
		this.markerFrame = secondaryPageIndex;
		this.displayMode = displayMode;
		this.showNotes = showNotes;
		this.showMarkers = showMarkers;

		// Meant for printing: there is no double buffer, no own background and no layout manager.
		this.setDoubleBuffered(false);
		this.setOpaque(false);
		this.setLayout(null);
		// setScale reads fonts from the scene, so it must run after scene is assigned.
		this.setScale(scale);
	}

	/**
	 * Find the limits that fit the data selected by the overlay letters
	 * and fit the projection to them.
	 */
	private void computeBounds() {
		// The box starts inverted, so the first point sets both limits. If no letter adds a point,
		// the limits stay at plus and minus Float.MAX_VALUE and are passed on unchanged.
		float x1 = Float.MAX_VALUE;
		float x2 = -Float.MAX_VALUE;
		float y1 = Float.MAX_VALUE;
		float y2 = -Float.MAX_VALUE;
		Page page;
		Performer performer;
		if (overlayText.indexOf('L') != -1) {
			// L makes the top limit at least the camera pixel height plus 1.5; points added later
			// can only raise it.
			y2 = camera.getPixelHeight() + 1.5f;
		}
		if (overlayText.indexOf('P') != -1) {
			page = scene.getPage(frameIndex);
			int performerCount = page.size();
			for (int performerIndex=0; performerIndex<performerCount; performerIndex++) {
				performer = page.jointAt(performerIndex);
				// Hidden performers do not widen the box.
				if (performer.isHidden()) continue;
				if (x1 > performer.position.x) x1 = performer.position.x;
				if (x2 < performer.position.x) x2 = performer.position.x;
				if (y1 > performer.position.y) y1 = performer.position.y;
				if (y2 < performer.position.y) y2 = performer.position.y;
			}
		}
		// S uses the performers of the second page and applies only when a second page is set.
		if (overlayText.indexOf('S') != -1 && markerFrame != -1) {
			page = scene.getPage(markerFrame);
			int performerCount = page.size();
			for (int performerIndex=0; performerIndex<performerCount; performerIndex++) {
				performer = page.jointAt(performerIndex);
				if (performer.isHidden()) continue;
				if (x1 > performer.position.x) x1 = performer.position.x;
				if (x2 < performer.position.x) x2 = performer.position.x;
				if (y1 > performer.position.y) y1 = performer.position.y;
				if (y2 < performer.position.y) y2 = performer.position.y;
			}
		}
		if (overlayText.indexOf('T') != -1) {
			// Polylines for pathways
			Annotations annotations = scene.getPage(frameIndex).getAnnotations();
			if (annotations != null) {
				int addonCount = annotations.size();
				for (int addonIndex=0; addonIndex<addonCount; addonIndex++) {
					Drawable addon = annotations.get(addonIndex);
					// Each annotation is prepared against the projection before its vertices are
					// read.
					addon.prepare(projection);
					if (addon.isKind(2)) { // polyline
						Polyline pathway = (Polyline)addon;
						for (int pointIndex=0; pointIndex<pathway.vertices.length; pointIndex++) {
							if (x1 > pathway.vertices[pointIndex].x) x1 = pathway.vertices[pointIndex].x;
							if (x2 < pathway.vertices[pointIndex].x) x2 = pathway.vertices[pointIndex].x;
							if (y1 > pathway.vertices[pointIndex].y) y1 = pathway.vertices[pointIndex].y;
							if (y2 < pathway.vertices[pointIndex].y) y2 = pathway.vertices[pointIndex].y;
						}
					}
				}
			}
		}
		projection.fitToBounds(x1, y1, x2, y2, 2.5f);
		// Halving happens after truncation toward zero. Example: x1 = -3.5 and x2 = 10 sum to 6.5,
		// which truncates to 6 and halves to 3. Mirrored views take the centre as it is; others
		// take it negated.
		int xCenter = new Float(x1 + x2).intValue() / 2;
		int yCenter = new Float(y1 + y2).intValue() / 2;
		if (centered) {
			projection.setCursor(xCenter, yCenter);
		} else {
			projection.setCursor(-xCenter, -yCenter);
		}
		camera.refresh();
	}

	/**
	 * Draw the image annotations of a page.
	 */
	private void drawOverlays(Graphics g, Page page) {
		Annotations annotations = page.getAnnotations();
		if (annotations == null) return;
		g.setColor(Color.black);
		int addonCount = annotations.size();
		for (int addonIndex=0; addonIndex<addonCount; addonIndex++) {
			Drawable addon = annotations.get(addonIndex);
			if (addon == null) continue;
			// Only image annotations, kind 4, are drawn in this background pass.
			if (addon.getType() == 4) { // image
				ImageShape picture = (ImageShape)addon;
				picture.prepare(projection);
				picture.drawOnPage(g, page, projection);
			}
		}
	}

	private void drawFrame(Graphics g, int pageIndex) {
		Page page = scene.getPage(pageIndex);
		if (page == null) return;
		// Mirroring is set first, because each pass recomputes performer screen positions against
		// the current projection.
		projection.setMirrored(centered);
		// Background layer
		drawOverlays(g, page);
		// Foreground layer
		int performerCount = page.size();
		if (showLabels) {
			LabelPainter labels = scene.getLabels();
			g.setFont(labelFont);
			g.setColor(Color.black);
			for (int performerIndex=0; performerIndex<performerCount; performerIndex++) {
				Performer performer = page.jointAt(performerIndex);
				performer.updateScreenPosition(projection);
				labels.drawLabel(g, projection, performer, scene.boldLabel);
			}
		}
		g.setFont(textFont);
		FontMetrics metric = g.getFontMetrics();
		// Half the symbol width and half the ascent, less one, are passed to drawSymbol as
		// offsets.
		int halfAscent = metric.getAscent() / 2;
		g.setColor(Color.black);
		for (int performerIndex=0; performerIndex<performerCount; performerIndex++) {
			Performer performer = page.jointAt(performerIndex);
			performer.updateScreenPosition(projection);
			// Show bearings
			performer.drawAimMarker(g, projection);
			// Label in its color
			if (!useDefaultColor) {
				// The colour set here stays in effect for the following performers; with the
				// default colour, all symbols are black.
				g.setColor(page.itemColor(performer));
			}
			int halfWidth = metric.stringWidth("" + performer.symbol) / 2;
			performer.drawSymbol(g, projection, halfWidth, halfAscent - 1);
		}
	}

	/**
	 * Draw a SAMPLE watermark over the page.
	 */
	private void drawSampleWatermark(Graphics g) {
		// The watermark is always drawn unmirrored.
		projection.setMirrored(false);
		// Draw backdrop
		int symbolWidth = new Float(projection.pixelsPerX * 10.0f).intValue();
		Point offset = projection.toScreen(new Vec2(-25.0f, -10.0f));
		g.setColor(Color.white);
		g.fillRect(offset.x + 1, offset.y + 1, symbolWidth * 5 - 1, symbolWidth * 2 - 1);
		g.setColor(Color.black);
		g.setFont(new Font("Dialog", Font.BOLD, 72));
		FontMetrics metric = g.getFontMetrics();
		offset = projection.toScreen(new Vec2(0.0f, 0.0f));
		// The text is centred horizontally on the origin; the baseline drops by half of ascent
		// minus leading to centre the letters vertically.
		g.drawString("SAMPLE", offset.x - metric.stringWidth("SAMPLE") / 2, offset.y + (metric.getAscent() - metric.getLeading()) / 2);
	}

	/**
	 * Draw the annotations of a page, scaling polyline widths if enabled.
	 */
	private void drawGeometry(Graphics g, int pageIndex) {
		if (!showFaces) return;
		Page page = scene.getPage(pageIndex);
		if (page == null) return;
		Annotations annotations = page.getAnnotations();
		if (annotations == null) return;
		projection.setMirrored(centered);
		// Background layer
		g.setColor(Color.black);
		int addonCount = annotations.size();
		for (int addonIndex=0; addonIndex<addonCount; addonIndex++) {
			Drawable addon = annotations.get(addonIndex);
			addon.prepare(projection);
			// The stroke width is scaled only for this draw and then restored, so the stored
			// annotation keeps its own width. Example: width 3 at scale 1.5 draws at round(4.5) =
			// 5.
			if (scaleLines && addon.isKind(2)) { // polyline
				Polyline pathway = (Polyline)addon;
				int lineWidth = pathway.lineWidth;
				pathway.lineWidth = Math.round(pathway.lineWidth * scale);
				addon.draw(g, projection);
				pathway.lineWidth = lineWidth;
			} else if (addon.isKind(4)) { // image
				// Image annotations also need the page to draw.
				addon.drawOnPage(g, page, projection);
			} else {
				addon.draw(g, projection);
			}
		}
	}

	/**
	 * Plot a marker for each performer at this page.
	 */
	private void drawPoints(Graphics g, int pageIndex) {
		Page page = scene.getPage(pageIndex);
		if (page == null) return;
		if (useDefaultColor) {
			g.setColor(Color.black);
		} else {
			g.setColor(pointColor);
		}
		projection.setMirrored(centered);
		int performerCount = page.size();
		for (int performerIndex=0; performerIndex<performerCount; performerIndex++) {
			Performer performer = page.jointAt(performerIndex);
			performer.updateScreenPosition(projection);
			Point screenOffset = performer.screenPointFor(projection);
			// The oval starts pointRadius up and to the left of the performer's screen point.
			g.fillOval(screenOffset.x - pointRadius, screenOffset.y - pointRadius, pointSize, pointSize);
		}
	}

	/**
	 * Draw the outline path with a box at its start and a dot at its end.
	 * @param g Graphics context to paint.
	 * @param pageIndex Page to work with.
	 */
	private void drawOutline(Graphics g, int pageIndex) {
		if (outline == null) return;
		if (outline.length == 0) return;
		Performer item = scene.findItem(scene.getSelectedPerformerId(), pageIndex);
		Point reference = new Point(0, 0);
		// With no selected item, the reference point is (0, 0).
		if (item != null) {
			reference = item.screenPointFor(projection);
		}
		int width = 20;
		int offset = width / 2;
		g.setColor(Color.red);
		Point current;
		Point previous;
		// Each segment joins consecutive vertices; a single vertex draws no line.
		for (int pointIndex=1; pointIndex<outline.length; pointIndex++) {
			current = projection.toScreen(outline[pointIndex]);
			previous = projection.toScreen(outline[pointIndex-1]);
			g.drawLine(current.x, current.y, previous.x, previous.y);
		}
		current = projection.toScreen(outline[0]);
		// The start box and the end dot are skipped where they coincide with the reference point.
		if (!reference.equals(current)) {
			g.drawRect(current.x - offset, current.y - offset, width, width);
		}
		current = projection.toScreen(outline[outline.length-1]);
		if (!reference.equals(current)) {
			g.fillOval(current.x - offset, current.y - offset, width, width);
		}
	}

	/**
	 * Plot a small dot for each performer at this page.
	 */
	private void drawVertexMarks(Graphics g, int pageIndex) {
		Page page = scene.getPage(pageIndex);
		if (page == null) return;
		if (useDefaultColor) {
			g.setColor(Color.black);
		} else {
			g.setColor(pointColor);
		}
		projection.setMirrored(centered);
		int performerCount = page.size();
		for (int performerIndex=0; performerIndex<performerCount; performerIndex++) {
			Performer performer = page.jointAt(performerIndex);
			performer.updateScreenPosition(projection);
			Point screenOffset = performer.screenPointFor(projection);
			// A 2 by 1 pixel dot whose corner, not centre, is at the position.
			g.fillOval(screenOffset.x, screenOffset.y, 2, 1);
		}
	}

	/**
	 * Circle the current selected item in red.
	 * @param pageIndex Page to go.
	 */
	private void drawTargetMarker(Graphics g, int pageIndex) {
		if (scene.getSelectedPerformerId() == -1) return;
		int width = 30;
		int offset = width / 2;
		Performer item = scene.findItem(scene.getSelectedPerformerId(), pageIndex);
		// the selected performer may be missing from this page
		if (item == null) return;
		Point location = item.screenPointFor(projection);
		g.setColor(Color.red);
		// Four nested ovals, each one pixel further in and two pixels smaller (30, 28, 26, 24
		// wide), form a 4 pixel red ring.
		for (int rim=0; rim<4; rim++) {
			g.drawOval(location.x - offset + rim, location.y - offset + rim, width - rim * 2, width - rim * 2);
		}
	}

	/**
	 * Draw the contents of this view into a graphics context.
	 * Only one chart page is represented.
	 */
	@Override
	public void print(Graphics g) {
		// Bounds are fitted before anything is drawn. Passes run back to front: grid, frame,
		// marks, points, geometry, outline, target, then the watermark on top.
		if (overlayText.length() > 0) computeBounds();
		if (camera != null) {
			camera.reset();
			camera.paintGrid(g);
		}
		drawFrame(g, frameIndex);
		if (showVertexMarks) drawVertexMarks(g, frameIndex);
		// In range mode, only pages strictly between the two ends get dot marks. Example: frame 7
		// and marker 3 mark pages 4, 5 and 6.
		if (displayMode == DisplayMode.RANGE && markerFrame != -1) {
			int startFrame = Math.min(frameIndex, markerFrame);
			int endFrame = Math.max(frameIndex, markerFrame);
			for (int i=startFrame+1; i<endFrame; i++) {
				drawVertexMarks(g, i); 
			}
		}
		if (showMarkers) drawPoints(g, markerFrame);
		if (displayMode == DisplayMode.MIDPOINT) {
			// Integer division happens before Math.round, so the midpoint truncates. Example:
			// pages 3 and 6 give page 4.
			drawPoints(g, Math.round((frameIndex + markerFrame) / 2));
		}
		drawGeometry(g, frameIndex);
		drawOutline(g, frameIndex);
		drawTargetMarker(g, frameIndex);
		// The non-short-circuit | evaluates both flags; either one draws the watermark.
		if (scene.showSymbols | showNotes) drawSampleWatermark(g);
	}

	/**
	 * Store the controller and its projection for use while rendering.
	 * @param c Control to store for use while rendering.
	 */
	public void setCamera(GridController c) {
		camera = c;
		// c must not be null; its view is kept as the projection used by every pass.
		projection = c.getView();
	}

	/**
	 * @return GridController associated with this view.
	 */
	public GridController getCamera() {
		return camera;
	}

	/**
	 * Plot small dots for the performers of this page.
	 */
	public void setShowVertexMarks(boolean showVertexMarks) {
		this.showVertexMarks = showVertexMarks;
	}

	/**
	 * Display performer labels.
	 * @param enabled True enables label rendering.
	 */
	public void setShowLabels(boolean enabled) {
		this.showLabels = enabled;
	}

	/**
	 * Mark all items with foreground color.
	 * @param enabled True enables default.
	 */
	public void setUseDefaultColor(boolean enabled) {
		this.useDefaultColor = enabled;
	}

	/**
	 * Mirror the projection and keep the cursor sign of the fitted center.
	 * @param enabled True mirrors the projection.
	 */
	public void setCentered(boolean enabled) {
		this.centered = enabled;
	}

	/**
	 * Scales the stroke widths when drawing polylines.
	 * @param enabled True makes line weight proportional to zoom.
	 */
	public void setScaleLines(boolean enabled) {
		this.scaleLines = enabled;
	}

	/**
	 * Draw the page's annotations.
	 * @param enabled True shows lines and surfaces.
	 */
	public void setShowFaces(boolean enabled) {
		this.showFaces = enabled;
	}

	/**
	 * Select the content the view bounds are fitted to.
	 * @param enabled True enables fitting.
	 * @param parameters Characters declaring what to fit.
	 */
	public void setOverlayText(boolean enabled, String parameters) {
		// Disabling clears the letters, so print skips fitting. When enabled, parameters must not
		// be null, because print reads its length.
		if (!enabled) {
			overlayText = "";
		} else {
			overlayText = parameters;
		}
	}

	/**
	 * Draw markers at performer location.
	 * This only affects points.
	 * @param pointColor Color of the markers.
	 * @param pointSize Diameter of bullet.
	 */
	public void setPointStyle(Color pointColor, int pointSize) {
		this.pointColor = pointColor;
		this.pointSize = pointSize;
		// The radius rounds down. Example: size 5 gives radius 2.
		this.pointRadius = pointSize / 2;
	}

	/**
	 * Store the zoom factor in order to scale line widths
	 * and fonts uniformly.
	 * @param scale Multiply template line rendering.
	 */
	public void setScale(float scale) {
		this.scale  = scale;
		// Fonts are rebuilt from the scene on every call, so scene must already be set.
		textFont = scene.scaledSymbolFont(this.scale);
		labelFont = scene.scaledLabelFont(this.scale);
	}

	/**
	 * Set the path drawn in red over the page.
	 * @param outline Vertices of the path.
	 */
	public void setOutline(Vec2[] outline) {
		this.outline = outline;
	}

} // end of class
