/*
 * Renders the drill print views into in-memory images and checks pixel colours at worked-out
 * spots, along with label texts and text styles. drill() builds a three-page document against a
 * 400 by 300 view at zoom 100. The scene test's pixel positions follow from that view at 4 pixels
 * per unit around the centre (200,150), with y growing downward: A's page-0 spot (-20,-10) lands
 * at (120,110) and B's (20,10) at (280,190). count tolerates smoothed edges, render lays cards out
 * without a window, and every image is also saved as a PNG in the temp folder.
 */
package ipas.ui;

import static org.junit.jupiter.api.Assertions.*;

import app.core.Vec2;
import app.data.DrillDocument;
import app.data.Marker;
import app.data.Marker2;
import app.data.Page;
import app.data.Performer;
import app.drill.data.DisplayMode;
import app.drill.grid.GridController;
import app.grid.GridModel;
import app.grid.GridView;
import common.util.IniFile;
import ipas.core.PageEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.AttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The print views drawn into images as a printer's Graphics would receive them. */
class PrintViewsTest {
    static final File OUT = new File(System.getProperty("java.io.tmpdir"));

    @TempDir
    Path dir;

    /**
     * Shared by drill() and by the markers the tests make, so every position is converted with the
     * same size and zoom.
     */
    GridView view = new GridView();

    /** Three pages: A at (-20,-10), (-10,-10), (10,-10); B stays at (20,10). */
    DrillDocument drill() {
        GridModel grid = new GridModel();
        grid.addElement("GRID 8 5 8 5 0 4");
        grid.addElement("BORD -50 -26 50 26");
        grid.addElement("VTMJ 0 1");
        DrillDocument doc = new DrillDocument();
        doc.resetDocument(3, grid);
        doc.setTitle("Fall Show");
        view.setViewSizeXY(400, 300);
        view.setZoom(100);
        float[] ax = {-20, -10, 10};
        for (int n = 0; n < 3; n++) {
            Page page = doc.getPage(n);
            if (n == 0) {
                page.addJoint(new Performer(new Vec2(ax[0], -10), view));
                page.addJoint(new Performer(new Vec2(20, 10), view));
            } else {
                // Pages 1 and 2 start from copies of page 0's performers and then only A moves, so
                // B keeps (20,10) on every page.
                for (int i = 0; i < 2; i++) page.addJoint(new Performer(doc.getPage(0).jointAt(i)));
                page.jointAt(0).resetPosition(new Vec2(ax[n], -10), view);
            }
        }
        return doc;
    }

    static BufferedImage white(int w, int h) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return image;
    }

    static int count(BufferedImage image, Rectangle r, Color c) {
        int n = 0;
        for (int x = r.x; x < r.x + r.width; x++)
            for (int y = r.y; y < r.y + r.height; y++) {
                Color d = new Color(image.getRGB(x, y));
                // A sum of channel differences under 200 also counts near colours, so smoothed
                // edges and JPEG noise still match.
                if (Math.abs(d.getRed() - c.getRed()) + Math.abs(d.getGreen() - c.getGreen())
                    + Math.abs(d.getBlue() - c.getBlue()) < 200) n++;
            }
        return n;
    }

    static Rectangle around(int x, int y, int r) {
        // A square with sides of 2r+1 centred on (x,y); r = 5 gives 11 by 11 pixels starting at
        // (x-5,y-5).
        return new Rectangle(x - r, y - r, 2 * r + 1, 2 * r + 1);
    }

    BufferedImage print(SceneView scene) {
        BufferedImage image = white(400, 300);
        Graphics2D g = (Graphics2D) image.getGraphics();
        // smooth as on a printer's finer raster, where the 2x1 range marks show
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        scene.print(g);
        g.dispose();
        return image;
    }

    @Test
    void sceneViewPrintsGridPageRangeMarkersAndTarget() throws Exception {
        DrillDocument doc = drill();
        Marker note = new Marker(doc, new Vec2(5, 5), view);
        // The marker runs from (5,5) to (15,15), which is pixels (220,170) to (260,210); its top
        // edge is row 170, checked below with a 38-pixel strip from x = 221.
        note.setEnd(1, new Vec2(15, 15), view);
        doc.getPage(0).getAnnotations().add(note);
        // Selects A on page 0, so the red ring is looked for 13 pixels right of A's spot at
        // (120,110).
        doc.setSelectedPerformerId(doc.getPage(0).jointAt(0).getPerformerId(), 0);
        // Pages 0 to 2 in range mode: A's spots on pages 1 and 2 show as marks at (160,110) and
        // (240,110).
        SceneView scene = new SceneView(doc, 0, 2, DisplayMode.RANGE, true, false);
        scene.setCamera(new GridController(view, doc.getGrid()));
        BufferedImage image = print(scene);
        ImageIO.write(image, "png", new File(OUT, "sceneview.png"));

        assertTrue(count(image, new Rectangle(199, 60, 3, 100), Color.black) >= 100, "yard line at 0");
        assertTrue(count(image, around(120, 110, 5), Color.black) > 5, "A's symbol on page 0");
        assertTrue(count(image, around(280, 190, 5), Color.black) > 5, "B's symbol");
        assertTrue(count(image, around(160, 110, 1), Color.black) > 0, "page 1 mark of the range");
        assertTrue(count(image, around(240, 110, 1), Color.black) > 0, "page 2 point");
        assertTrue(count(image, around(120 + 13, 110, 1), Color.red) > 2, "target ring on the selected A");
        assertTrue(count(image, new Rectangle(221, 170, 38, 1), Color.gray) > 30, "marker outline");
        // The strip below the field centre must stay free of black in this view; the next view is
        // expected to fill it.
        assertEquals(0, count(image, new Rectangle(60, 130, 120, 40), Color.black), "no watermark");

        // With -1 in place of the second page, this view is asserted to draw the watermark and no
        // range mark.
        SceneView sample = new SceneView(doc, 0, -1, 0, false, true);
        sample.setCamera(new GridController(view, doc.getGrid()));
        image = print(sample);
        assertTrue(count(image, new Rectangle(60, 130, 120, 40), Color.black) > 200, "SAMPLE watermark");
        assertEquals(0, count(image, around(160, 110, 1), Color.black), "no range without a second page");
    }

    @Test
    void coordinateSheetTakesTheNamedStyles() {
        StyledTextPane sheet = new StyledTextPane();
        sheet.append("Fall Show", StyledTextPane.drillTitleStyle);
        sheet.appendNewline();
        sheet.append("1\t8\tOn 50 yd ln", StyledTextPane.coordLine2Style);
        StyledDocument text = sheet.getStyledDocument();
        // appendNewline adds one newline: "Fall Show" takes offsets 0 to 8, the newline is at 9,
        // and the second line starts at 10.
        assertEquals("Fall Show\n1\t8\tOn 50 yd ln", sheet.getText());
        assertTrue(StyleConstants.isBold(text.getCharacterElement(0).getAttributes()));
        // Offset 12 is the '8' of the coordinate line, inside the second style's run.
        AttributeSet line = text.getCharacterElement(12).getAttributes();
        assertFalse(StyleConstants.isBold(line));
        assertEquals(new Color(232, 232, 232), StyleConstants.getBackground(line));
        // Tab stops are a paragraph attribute, so they are read from the paragraph element.
        assertEquals(4, StyleConstants.getTabSet(text.getParagraphElement(12).getAttributes()).getTabCount());
    }

    static void layout(Container c) {
        // The card is never shown in a window, so layout is run down the whole tree by hand;
        // without it the children keep zero size and print nothing.
        c.doLayout();
        for (Component k : c.getComponents())
            if (k instanceof Container) layout((Container) k);
    }

    static BufferedImage render(JComponent card, int w, int h, String name) throws Exception {
        card.setSize(w, h);
        layout(card);
        BufferedImage image = white(w, h);
        Graphics g = image.getGraphics();
        card.print(g);
        g.dispose();
        ImageIO.write(image, "png", new File(OUT, name));
        return image;
    }

    static Rectangle boundsIn(Component c, Component top) {
        Rectangle r = new Rectangle(c.getBounds());
        // top must be an ancestor of c. The loop adds each parent's offset until it reaches top,
        // which turns c's bounds into top's coordinates.
        for (Container p = c.getParent(); p != top; p = p.getParent()) r.translate(p.getX(), p.getY());
        return r;
    }

    @Test
    void titleCardShowsTitleAndPerformer() throws Exception {
        DrillDocument doc = drill();
        TitleCard card = new TitleCard(doc, new Marker2((short) 1, "A1", "Pat Doe"));
        BufferedImage image = render(card, 400, 300, "titlecard.png");
        JLabel title = (JLabel) card.getComponent(0);
        // Index 3 is the name label in the card's component order.
        JLabel name = (JLabel) card.getComponent(3);
        assertEquals("Fall Show", title.getText());
        assertEquals("Pat Doe", name.getText());
        assertTrue(count(image, boundsIn(title, card), Color.black) > 50);
        assertTrue(count(image, boundsIn(name, card), Color.black) > 50);
        assertTrue(name.getY() > title.getY());
    }

    @Test
    void productionCardShowsIniTextAndLogo() throws Exception {
        BufferedImage logo = new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = logo.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 60, 40);
        g.dispose();
        // A solid red logo under this file name in the folder passed with the PageEvent; the red
        // count inside the logo label then shows that the card loaded and drew it.
        ImageIO.write(logo, "jpg", dir.resolve("Pyware.whiteback.smallest.jpg").toFile());
        IniFile production = new IniFile();
        production.setString("Wizard", "Title", "Fall Show");
        // Two description lines, which must give two labels.
        production.setString("Wizard", "Description", "Opener\nBallad");
        // The PageEvent needs a frame, which is disposed in the finally block even when an
        // assertion fails.
        Frame frame = new Frame();
        try {
            // The folder string ends with a separator so that a file name can follow it directly.
            ProductionCard card = new ProductionCard(new PageEvent(frame, dir.toString() + File.separator), production, "Pat Doe");
            BufferedImage image = render(card, 720, 540, "productioncard.png");
            assertEquals("Fall Show", card.titleLabel.getText());
            assertEquals("Pat Doe", card.nameLabel.getText());
            assertEquals(2, card.performersPanel.getComponentCount(), "one label per description line");
            assertEquals("Ballad", ((JLabel) card.performersPanel.getComponent(1)).getText());
            assertTrue(count(image, boundsIn(card.titleLabel, card), Color.black) > 50);
            assertTrue(count(image, boundsIn(card.logoLabel, card), Color.red) > 1000, "logo");
            assertTrue(card.dateLabel.getText().startsWith("Printed "));
        } finally {
            frame.dispose();
        }
    }
}
