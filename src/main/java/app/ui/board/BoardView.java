package app.ui.board;

import app.data.Annotations;
import app.data.Constants;
import app.data.Drawable;
import app.data.DrillDocument;
import app.data.Event;
import app.data.EventAdapter;
import app.data.ImageShape;
import app.data.LabelPainter;
import app.data.Marker;
import app.data.Page;
import app.data.Performer;
import app.core.PropertyStore;
import app.grid.GridView;
import app.grid.Panel;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Class that draws all board components.
 */
public class BoardView extends Panel {
    // primary and secondary page selection
    private int primaryId = 0;
    private int secondaryId = -1;

    private DrillDocument model;                //!< Our model
    private Graphics offscreen = null;          //!< Offscreen buffer graphic
    private Image offscreenImage = null;        //!< Offscreen buffer image
    private boolean dirty = true;

    // drawing mode; 0 draws the selected pages, otherwise a single frame
    private int mode = 0;

    // third selection value, stored but not used for drawing
    private int selectionIndex = 0;

    // page drawn in frame mode
    private int count = 0;

    // draw the performer labels
    private boolean showLabels = true;

    // draw the line and mark annotations
    private boolean showMarkers = true;

    // draw the image and marker annotations
    private boolean showSpots = true;

    // draw the cursor marks between the selected pages
    private boolean showHints = true;

    // draw the red arrow on each performer
    private boolean showIndices = false;

    // color performers by frame in frame mode
    private boolean altColors = true;

    // cache values derived from configuration
    private int symbolSize = 2;

    /**
     * Must be recomputed whenever symbolSize changes; integer halving gives 2 / 2 = 1 here, and a
     * size of 5 gives 2.
     */
    private int symbolRadius = symbolSize / 2;

    private Color secondaryColor = Color.blue;

    private int frame = 0;
    private int subFrame = 0;

    // log for performer positions and stats
    private BufferedWriter writer = null;

    /**
     * Construct the {@code BoardView}.
     */
    public BoardView() {
        try {
            initLayout();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * An existing log is closed before the new one replaces it; if closing throws, the old writer
     * stays in place.
     */
    public void setWriter(BufferedWriter bw) throws IOException {
        // close file if it's open
        if (writer != null)
            writer.close();

        writer = bw;
    }

    /**
     * Construct a new {@code BoardView}.
     *
     * @param g The grid view owning self.
     * @param doc The document to draw.
     */
    public BoardView(GridView g, DrillDocument doc) {
        super(g, doc.getGrid());
        model = doc;

        // Exceptions are only printed, so a failure in applyConfig also skips bindModel and leaves
        // the view without listeners.
        try {
            initLayout();
            applyConfig(doc.getSettings());
            bindModel(doc);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
}

    private void initLayout() throws Exception {
        // A null layout leaves any child components at the positions set on them.
        this.setLayout(null);
    }

    private void applyConfig(PropertyStore config) {
        symbolSize = config.getConfigInt("SECONDARY_SYMBOL_SIZE");
        secondaryColor = config.getConfigColor("SECONDARY_SYMBOL_COLOR");

        // Kept in step with symbolSize so the dots stay centered.
        symbolRadius = symbolSize / 2;
    }

    private void bindModel(DrillDocument doc) {
        doc.addListener(new EventAdapter() {
            @Override
            public void onItemSelected(Event event) {
                applyConfig(event.getConfig());
                markDirty();
            }

            @Override
            public void onItemChanged(Event event) {
                // mark ourselves dirty if primary or secondary selection
                final boolean update = (event.getId() == primaryId)
                | (event.getId() == secondaryId);

                // Only events for the primary or secondary page cause a redraw.
                if (update)
                    markDirty();
            }

            @Override
            public void onItemMoved(Event event) {
                applyConfig(event.getSource().getSettings());
                markDirty();
            }

            @Override
            public void onItemExported(Event event) {
                markDirty();
            }

            @Override
            public void onItemShown(Event event) {
                // Ignored while spots are hidden, since nothing shown would change.
                if (showSpots)
                    markDirty();
            }

            @Override
            public void onItemUnlocked(Event event) {
                markDirty();
            }
        });
    }

    private void createBuffer() {
        if (view == null)
            return;

        // create graphics context if it hasn't been created for this size
        if ((offscreenImage != null)
            && (offscreenImage.getWidth(null) == view.getViewSize().width)
            && (offscreenImage.getHeight(null) == view.getViewSize().height))
            return;

        // Any graphics left without an image is disposed before a new one is made.
        if (offscreen != null)
            offscreen.dispose();

        offscreenImage = new BufferedImage(view.getViewSize().width,
            view.getViewSize().height, BufferedImage.TYPE_INT_RGB);
        offscreen = offscreenImage.getGraphics();
    }

    private void drawMarkers(Graphics offscreen, Page page) {
        if (!showMarkers)
            return;

        final Annotations notes = page.getAnnotations();

        if (notes == null)
            return;

        final int count = notes.size();

        offscreen.setColor(Color.black);

        // draw everything but images and highlights
        for (int i = 0; i < count; i += 1) {
            final Drawable n = notes.get(i);

            // don't draw images here // or highlights
            if (n != null) {
                final int type = n.getType();

                // Images and highlights are drawn by drawOverlays and drawActiveShapes instead.
                if ((type == 2) |
                    (type == Constants.MARK_TYPE))
                    n.draw(offscreen, view);
            }
        }
    }

    /**
     * Draws the image shapes of the ground layer and the marker annotations.
     */
    private void drawOverlays(Graphics offscreen, Page page) {
        if (!showSpots)
            return;

        final Annotations notes = page.getAnnotations();

        if (notes == null)
            return;

        offscreen.setColor(Color.black);

        final int count = notes.size();

        for (int i = 0; i < count; i += 1) {
            final Drawable n = notes.get(i);

            // Type 4 items are cast to ImageShape, so any item reporting 4 must be one; layer 0
            // goes here, before performers.
            if ((n != null) && (n.getType() == 4)) {
                final ImageShape p = (ImageShape) n;

                // prepare if not yet done
                if (p.cache == null)
                    p.prepare(view);

                // only shapes on the ground layer are drawn here
                if (p.layer == 0.0F)
                    // draw the image
                    n.drawOnPage(offscreen, page, view);
            }

            // Type 8 items are cast to Marker and are always drawn under the performers.
            if ((n != null) && (n.getType() == 8)) {
                final Marker p = (Marker) n;

                // refresh if needed
                if (p.point == null)
                    p.prepare(view);

                // draw the highlight
                n.drawOnPage(offscreen, page, view);
            }
        }
    }

    /**
     * Draws the image shapes above the ground layer.
     */
    private void drawActiveShapes(Graphics offscreen, Page page) {
        if (!showSpots)
            return;

        final Annotations notes = page.getAnnotations();

        if (notes == null)
            return;

        offscreen.setColor(Color.black);

        final int count = notes.size();

        for (int i = 0; i < count; i += 1) {
            final Drawable n = notes.get(i);

            // Only layers above 0 are drawn here, after performers; a negative layer is drawn by
            // neither method.
            if ((n != null) && (n.getType() == 4)) {
                final ImageShape p = (ImageShape) n;

                // prepare if not yet done
                if (p.cache == null)
                    p.prepare(view);

                // only shapes above the ground layer are drawn here
                if (p.layer > 0.0F)
                    // draw the image
                    n.drawOnPage(offscreen, page, view);
            }
        }
    }

    /**
     * Highlight piece with a circle.
     */
    private void highlightPiece(Graphics offscreen, Performer i, int distance) {
        // The ring radius differs by caller: 16 on a page, 20 in a frame, 12 under dots.
        offscreen.setColor(Color.orange);

        // draw at default position
        i.drawCircle(offscreen, view, distance);
    }

    /**
     * Highlights piece based on position.
     *
     * @see #highlightPiece
     */
    private void highlightPieceAt(Graphics offscreen, Performer i,
        int distance, int offset) {
        offscreen.setColor(Color.orange);

        i.drawCircleAt(offscreen, view, distance, offset);
    }

    /**
     * Draw an arrow around this piece.
     */
    private void markPiece(Graphics offscreen, Performer i, int rotation) {
        offscreen.setColor(Color.red);
        i.drawArrow(offscreen, view, rotation);
    }

    /**
     * Draw the entire page.
     *
     * @param offscreen The graphics context to draw on.
     * @param page The data to draw.
     * @param labels A LabelPainter object with the draw method.
     */
    private void drawLayer(Graphics offscreen, Page page, LabelPainter labels) {
        if (page == null)
            return;

        // draw the overlays first
        drawOverlays(offscreen, page);

        // markers next
        drawMarkers(offscreen, page);

        // Order matters, since later drawing covers earlier: overlays, markers, labels, symbols,
        // raised shapes.
        final int count = page.size();

        // draw the labels
        if (showLabels && (labels != null)) {
            // use the bold label
            offscreen.setFont(model.labelFont);

            for (int p = 0; p < count; p += 1)
                labels.drawLabel(offscreen, view,
                    page.jointAt(p), 0, model.boldLabel);
        }

        // use the symbol font for shapes
        offscreen.setFont(model.symbolFont);

        // half the symbol size, for centering
        final FontMetrics fm = offscreen.getFontMetrics();
        // Half the glyph size, for centering; e.g. width 11 and ascent 13 give 5 and 6, then
        // vertical is 7 if mirrored and 5 otherwise.
        final int wide = (fm.stringWidth("X") / 2);
        final int high = (fm.getAscent() / 2);

        // vertical is off slightly from center, depending on mirror
        int vertical = high;

        if (view.isMirrored())
            vertical ++;
        else
            vertical --;

        final char[] symbol = { 'X' };

        // draw the symbols over the labels
        for (int p = 0; p < count; p += 1) {
            // The positions log gets one line per performer on every render, not only when data
            // changes.
            final Performer i = page.jointAt(p);

            // redirect to the positions log
            i.writeLine(writer);

            // highlight selected performers
            if (model.isSelected(i))
                highlightPiece(offscreen, i, 16);

            // Highlight and arrow change the color, so it is set again below for each performer.
            if (showIndices)
                markPiece(offscreen, i, 0);

            // directional indicator
            i.drawAimMarker(offscreen, view);

            // set the color before drawing the symbol
            offscreen.setColor(page.itemColor(i));

            // draw the symbol
            i.drawSymbolWithMarker(offscreen, view,
                wide, vertical, symbol);
        }

        // raised image shapes last
        drawActiveShapes(offscreen, page);
    }

    /**
     * Draw the entire page at one frame.
     *
     * @param offscreen The graphics context to draw on.
     * @param page The data to draw.
     * @param loop The frame to draw.
     * @param layers The number of frames.
     * @param labels A LabelPainter object with the draw method.
     */
    private void drawLayerAt(Graphics offscreen, Page page,
        int loop, int layers, LabelPainter labels) {
        // don't waste time drawing single layer same as normal layer
        if (page == null)
            return;
        else if (layers <= 1) {
            // With one frame or fewer, the normal page drawing is used and the frame index is
            // ignored.
            drawLayer(offscreen, page, labels);
            return;
        }

        // draw the overlays first
        drawOverlays(offscreen, page);

        // use the symbol font for shapes
        offscreen.setFont(model.symbolFont);

        // half the symbol size, for centering
        final FontMetrics fm = offscreen.getFontMetrics();
        final int wide = (fm.stringWidth("X") / 2);
        final int high = (fm.getAscent() / 2);

        // vertical is off slightly from center, depending on mirror
        int vertical = high;

        if (view.isMirrored())
            vertical ++;
        else
            vertical --;

        final int count = page.size();

        // draw the labels
        if (showLabels && (labels != null)) {
            // use the bold label
            offscreen.setFont(model.labelFont);

            for (int p = 0; p < count; p += 1)
                labels.drawLabel(offscreen, view,
                    page.jointAt(p), loop, model.boldLabel);
        }

        // use the symbol font for shapes
        offscreen.setFont(model.symbolFont);

        // The font is set again above because the labels switched to the label font.
        final char[] symbol = { 'X' };

        // draw the symbols over the labels
        for (int p = 0; p < count; p += 1) {
            final Performer i = page.jointAt(p);

            // redirect to the positions log
            i.writeLine(writer);

            // highlight selected performers
            if (model.isSelected(i))
                highlightPieceAt(offscreen, i, 20, loop);

            if (showIndices)
                markPiece(offscreen, i, loop);

            // directional indicator
            i.drawAimMarker(offscreen, view);

            // set the color before drawing the symbol
            if (altColors)
                offscreen.setColor(page.itemColorAt(i, loop));
            else
                offscreen.setColor(page.itemColor(i));

            // draw the symbol
            i.drawSymbolAt(offscreen, view,
                wide, vertical, symbol, loop);
        }

        // raised image shapes last
        drawActiveShapes(offscreen, page);
    }

    /**
     * Draw the dots on the field.
     *
     * @param offscreen The graphics context to draw on.
     * @param page The data to draw.
     */
    private void drawDots(Graphics offscreen, Page page) {
        if (page == null)
            return;

        offscreen.setColor(secondaryColor);

        final int count = page.size();

        for (int p = 0; p < count; p += 1) {
            final Performer i = page.jointAt(p);

            // Only this method skips performers that are not visible.
            if (i.isInteractive()) {
                if (model.isSelected(i)) {
                    highlightPiece(offscreen, i, 12);
                    // Restores the dot color after the orange highlight.
                    offscreen.setColor(secondaryColor);
                }

                Point point = i.screenPointFor(view);
                // Centered dot; e.g. size 4 and radius 2 cover x-2 to x+2.
                offscreen.fillOval(point.x - symbolRadius,
                    point.y - symbolRadius, symbolSize, symbolSize);
            }
        }
    }

    /**
     * Draw the selection points of the pages in a range.
     *
     * @param offscreen The graphics context to draw on.
     * @param first The first page, inclusive.
     * @param last The last page, exclusive.
     */
    private void drawCursorMarks(Graphics offscreen, int first, int last) {
        // without a secondary page (-1) there is no range to mark
        if (!showHints | !model.hasSelection() | (first < 0))
            return;

        final short selected = model.getSelectedPerformerId();

        // The range is empty when first is not below last, so nothing is drawn if the secondary
        // page comes after the primary.
        for (int i = first; i < last; i += 1) {
            final Performer counterpart = model.getPage(i).findById(selected);

            if (counterpart != null) {
                Point p = counterpart.screenPointFor(view);
                offscreen.setColor(Color.orange);
                // An orange 4-pixel dot with a 2-pixel black center.
                offscreen.fillOval(p.x - 2, p.y - 2, 4, 4);

                offscreen.setColor(Color.black);
                offscreen.fillOval(p.x - 1, p.y - 1, 2, 2);
            }
        }
    }

    private void writeStats(BufferedWriter bw) {
        if (bw == null)
            return;

        try {
            // Writes the page index used in frame mode, not a number of performers.
            bw.write("Count=" + count);
            bw.newLine();

            bw.write("Frame=" + frame);
            bw.newLine();
        }
        catch (IOException exception) {
            exception.printStackTrace();
        }
    }

    // renders the board into the offscreen buffer
    private void renderBoard() {
        // The buffer is made on first render and again for a new view size.
        createBuffer();

        // reload the background image if it changed
        if (isBackgroundChanged())
            loadBackgroundImage();

        // The background goes down first, beneath everything else.
        if (getBackgroundImage() != null)
            offscreen.drawImage(getBackgroundImage(), 0, 0, this);
        else {
            offscreen.setColor(getBackground());
            offscreen.fillRect(0, 0, offscreenImage.getWidth(null),
                offscreenImage.getHeight(null));
        }

        // set antialiasing hints
        final Graphics2D draw2D = (Graphics2D) offscreen;

        draw2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        draw2D.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,
            RenderingHints.VALUE_FRACTIONALMETRICS_ON);

        draw2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

         draw2D.setRenderingHint(RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);

        // Dots from the secondary page are drawn first so the primary page's symbols and the
        // cursor marks sit on top.
        if (mode == 0) {
            // draw dots using the secondary selection, if possible
            drawDots(offscreen, model.getPage(secondaryId));

            // draw labels and symbols using the primary selection
            drawLayer(offscreen, model.getPage(primaryId),
                model.getLabels());

            // mark the pages between the selections
            drawCursorMarks(offscreen, secondaryId, primaryId);
        }
        else {
            // write stats to the log
            writeStats(writer);

            // draw labels and symbols of the frame's page
            drawLayerAt(offscreen,
                model.getPage(count), frame, subFrame,
                model.getLabels());
        }

        // Cleared only after a full render; paint() redraws the buffer only while this is set.
        dirty = false;
    }

    /**
     * Marks the board for redrawing and repaints it.
     */
    public void markDirty() {
        dirty = true;

        // Only flags the change; the buffer is redrawn on the next paint().
        repaint();
    }

    @Override
    public void paint(Graphics g) {
        // The component background is painted only when there is no image or it has changed.
        if ((getBackgroundImage() == null) | isBackgroundChanged())
            super.paint(g);

        if (dirty | isBackgroundChanged())
            renderBoard();

        // The buffer is always copied, so repaints with no change skip rendering.
        g.drawImage(offscreenImage, 0, 0, this);
    }

    public void setMode(int mode) {
        this.mode = mode;

        // repaint self under new settings
        markDirty();
    }

    public int getMode() {
        return mode;
    }

    public void setShowSpots(boolean flag) {
        showSpots = flag;

        markDirty();
    }

    public void setShowIndices(boolean flag) {
        showIndices = flag;

        markDirty();
    }

    public void setShowLabels(boolean flag) {
        showLabels = flag;

        markDirty();
    }

    public void setShowMarkers(boolean flag) {
        showMarkers = flag;

        markDirty();
    }

    public void setShowHints(boolean flag) {
        showHints = flag;

        markDirty();
    }

    public void setAltColors(boolean flag) {
        altColors = flag;

        markDirty();
    }

    public boolean isAltColors() {
        return altColors;
    }

    @Override
    public void refresh() {
        super.refresh();

        markDirty();
    }

    public void setSymbolStyle(int size, Color color) {
        // we only care if there is a change in either parameter
        int oldSize = symbolSize;
        Color oldColor = secondaryColor;

        // The new values are always stored, but a redraw happens only if size or color changed.
        symbolSize = size;
        symbolRadius = symbolSize / 2;

        secondaryColor = color;

        if ((oldSize == symbolSize) && (oldColor.equals(color)))
            return;

        markDirty();
    }

    public void setSelection(int id, int last, int now) {
        primaryId = id;
        secondaryId = last;
        // Stored only; drawing does not use it.
        selectionIndex = now;

        // reset the frame position
        frame = 0;
        subFrame = 0;

        markDirty();
    }

    public void setFrameInfo(int count, int beat, int div) {
        this.count = count;
        frame = beat;
        subFrame = div;

        markDirty();
    }
}
