/*
 * Builds the jME scene pieces for one grid wall or line: flat, unshaded quads lying in the ground
 * plane, plus optional text labels. Each wall keeps its orientation, kind and position in raw grid
 * units, and turns raw coordinates into scene coordinates through board.scaleValue and the static
 * GridRenderer edges. getSpatials picks the pieces by kind. For BOUNDARY and SIDE walls it scans
 * the board's shapes to place short pieces where this wall crosses perpendicular END or DOUBLE_END
 * walls. Every call builds fresh geometries, materials and labels.
 */
package app.performer;

import static com.jme3.math.FastMath.HALF_PI;
import static com.jme3.math.FastMath.PI;

import app.grid.EdgeKind;
import app.grid.GridView;
import com.jme3.font.BitmapFont;
import com.jme3.font.BitmapText;
import com.jme3.material.Material;
import com.jme3.math.ColorRGBA;
import com.jme3.math.Vector2f;
import com.jme3.math.Vector3f;
import com.jme3.renderer.queue.RenderQueue;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Spatial;
import com.jme3.scene.VertexBuffer;
import com.jme3.util.BufferUtils;
import java.util.Vector;

public class WallRenderer {

	/**
	 * Supplies scaleValue, the asset loader used for materials and fonts, the label offsets, and
	 * the shape list that crossing pieces are built from.
	 */
	private GridRenderer board;
	/**
	 * Gates both the END labels and the HALF target marks in getSpatials.
	 */
	private boolean labelsOn = true;
	/**
	 * Package-visible switches read by getSpatials: doubleSided lets DOUBLE_END walls draw their
	 * full-length wall, and sideOn lets SIDE walls draw their crossing pieces.
	 */
	boolean doubleSided = true;
	boolean sideOn = true;

	private int orientation;
	/**
	 * One of the EdgeKind constants; it decides which pieces getSpatials builds.
	 */
	private int kind;
	/**
	 * Raw grid coordinate of the wall line: an x value for VERTICAL walls and a z value for
	 * HORIZONTAL ones, scaled only when geometry is built.
	 */
	private float position;
	private ColorRGBA color = ColorRGBA.White;
	private String labelText;
	/**
	 * Static, so setLabelSize changes the size of labels built afterwards by every instance.
	 */
	private static float labelSize = 3;
	float thickness = 0.15f;
	/**
	 * Computed once from the initial thickness, 0.15 / 2 = 0.075; assigning thickness later does
	 * not update it.
	 */
	float halfThickness = thickness / 2;


	/**
	 * The int third argument becomes kind and the float value becomes position; labelsOn stays
	 * true and labelText stays null.
	 */
	public WallRenderer(GridRenderer board, int orientation, int position,
			ColorRGBA color, float value)
	{
		super();
		this.position = value;
		this.orientation = orientation;
		this.kind = position;
		this.color = color;
		this.board = board;
	}

	/**
	 * Same as the five-argument form, then sets the label text and whether labels and HALF target
	 * marks are drawn.
	 */
	public WallRenderer(GridRenderer board,  int orientation,
			int position, ColorRGBA color, float value, String text, boolean showLabels)
	{
		this(board, orientation, position, color, value);
		this.labelsOn = showLabels;
		this.labelText = text;
	}

	public WallRenderer(GridRenderer board,  int orientation, int position,
			ColorRGBA color, float value, String text)
	{
		this(board, orientation, position, color, value, text, true);
	}

	private boolean isKind(int type)
	{
		return this.kind == type;
	}

	// create a flat quad that runs along a wall
	private Geometry createSideQuad(float x1raw, float z1raw, float x2raw, float z2raw) {

		// get coords in jme space
		float x1 = board.scaleValue(x1raw);
		// Both coordinates are negated again when written into the vertices, so x ends as
		// -scaleValue(x) and z as -scaleValue(-z).
		float z1 = board.scaleValue(-z1raw);
		float x2 = board.scaleValue(x2raw);
		float z2 = board.scaleValue(-z2raw);


		Mesh mesh = new Mesh();
		Vector3f[] vertices = new Vector3f[4];
		// The quad is thickness wide across the wall: VERTICAL walls widen along x, others along
		// z; vertices 0 and 1 sit at the first endpoint, 2 and 3 at the second.
		if (orientation == EdgeKind.VERTICAL) {
			vertices[0] = new Vector3f(-x1 + thickness / 2, 0, -z1);
			vertices[1] = new Vector3f(-x1 - thickness / 2, 0, -z1);
			vertices[2] = new Vector3f(-x2 + thickness / 2, 0, -z2);
			vertices[3] = new Vector3f(-x2 - thickness / 2, 0, -z2);
		}
		else {
			vertices[0] = new Vector3f(-x1, 0, -z1 + thickness / 2);
			vertices[1] = new Vector3f(-x1, 0, -z1 - thickness / 2);
			vertices[2] = new Vector3f(-x2, 0, -z2 + thickness / 2);
			vertices[3] = new Vector3f(-x2, 0, -z2 - thickness / 2);
		}
		Vector2f[] texCoord = new Vector2f[4];
		texCoord[ 0] = new Vector2f(0, 0);
		texCoord[ 1] = new Vector2f(1, 0);
		texCoord[ 2] = new Vector2f(0, 1);
		texCoord[ 3] = new Vector2f(1, 1);
		// index[1] keeps Java's default 0, giving triangles 2-0-1 and 1-3-2 that cover the quad.
		int[] index = new int[3 * 2];
		index[ 0] = 2;
		index[ 2] = 1;
		index[ 3] = 1;
		index[ 4] = 3;
		index[ 5] = 2;

		mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
		mesh.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(texCoord));
		mesh.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(index));
		mesh.updateBound();

		// Named after the raw position, so every piece from one wall shares a name.
		Geometry geom = new Geometry("" + position, mesh);
		Geometry wallQuad = geom;
		Material mat = new Material(board.getRoot(), "Common/MatDefs/Misc/Unshaded.j3md");
		mat.setColor("Color", this.color);

		geom.setMaterial(mat);
		// CullHint.Never keeps the renderer from culling this strip by its bounds.
		geom.setCullHint(Spatial.CullHint.Never);
		geom.setShadowMode(RenderQueue.ShadowMode.Receive);
		geom.setQueueBucket(RenderQueue.Bucket.Opaque);
		geom.rotateUpTo(new Vector3f(0,1,0));
		return wallQuad;
	}

	// Create a flat square that runs along a wall
	private Geometry createQuad(float x1raw, float z1raw, float x2raw, float z2raw) {

		// get coords in jme space
		float x1 = board.scaleValue(x1raw);
		float z1 = board.scaleValue(-z1raw);
		float x2 = board.scaleValue(x2raw);
		float z2 = board.scaleValue(-z2raw);


		Mesh mesh = new Mesh();
		Vector3f[] vertices = new Vector3f[4];
			// Unlike createSideQuad, the width is always applied along x whatever the orientation;
			// addTargetMarks only calls this with a constant x and a z range.
			vertices[3] = new Vector3f(-x2 + thickness / 2, 0, -z2);
			vertices[2] = new Vector3f(-x2 - thickness / 2, 0, -z2);
			vertices[1] = new Vector3f(-x1 + thickness / 2, 0, -z1);
			vertices[0] = new Vector3f(-x1 - thickness / 2, 0, -z1);

			Vector2f[] texCoord = new Vector2f[4];
			texCoord[ 0] = new Vector2f(0, 0);
			texCoord[ 1] = new Vector2f(1, 0);
			texCoord[ 2] = new Vector2f(0, 1);
			texCoord[ 3] = new Vector2f(1, 1);
			int[] index = new int[3 * 2];
			// index[1] stays 0, so the triangles are 1-0-2 and 2-3-1.
			index[ 0] = 1;
			index[ 2] = 2;
			index[ 3] = 2;
			index[ 4] = 3;
			index[ 5] = 1;

			mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
			mesh.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(texCoord));
			mesh.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(index));
			mesh.updateBound();

			Geometry geom = new Geometry("" + position, mesh);
			Geometry wallQuad = geom;
			Material mat = new Material(board.getRoot(), "Common/MatDefs/Misc/Unshaded.j3md");
			mat.setColor("Color", this.color);
			geom.setMaterial(mat);
			geom.setCullHint(Spatial.CullHint.Never);
			geom.setShadowMode(RenderQueue.ShadowMode.Receive);
			geom.setQueueBucket(RenderQueue.Bucket.Opaque);
			geom.rotateUpTo(new Vector3f(0,1,0));
			return wallQuad;
	}

	private Geometry createEndWall() {

		float x1;
		float z1;
		float x2;
		float z2;

		// A VERTICAL wall spans z from the right edge to the top edge at its own x, a HORIZONTAL
		// wall spans x from the left edge to the bottom edge at its own z; after the vertex
		// negation, z values come out as scaleValue of the edge or position while x values come
		// out negated.
		if (orientation == EdgeKind.VERTICAL) {
			float v = board.scaleValue(position);
			x1 = v;
			z1 = -board.scaleValue(GridRenderer.right);
			x2 = v;
			z2 = -board.scaleValue(GridRenderer.top);
		} else {
			float v = board.scaleValue(position);
			x1 = board.scaleValue(GridRenderer.left);
			z1 = -v;
			x2 = board.scaleValue(GridRenderer.bottom);
			z2 = -v;
		}
		// END walls get the full 0.15 width; DOUBLE_END walls, the only other kind getSpatials
		// sends here, get halfThickness, 0.075.
		float t = (this.isKind(EdgeKind.END) ? this.thickness : halfThickness);
		Mesh mesh = new Mesh();
		Vector3f[] vertices = new Vector3f[4];
		if (orientation == EdgeKind.VERTICAL) {
			vertices[0] = new Vector3f(-x1 + t / 2, 0, -z1);
			vertices[1] = new Vector3f(-x1 - t / 2, 0, -z1);
			vertices[2] = new Vector3f(-x2 + t / 2, 0, -z2);
			vertices[3] = new Vector3f(-x2 - t / 2, 0, -z2);
		}
		else {
			vertices[0] = new Vector3f(-x1, 0, -z1 + t / 2);
			vertices[1] = new Vector3f(-x1, 0, -z1 - t / 2);
			vertices[2] = new Vector3f(-x2, 0, -z2 + t / 2);
			vertices[3] = new Vector3f(-x2, 0, -z2 - t / 2);
		}
		Vector2f[] texCoord = new Vector2f[4];
		texCoord[ 0] = new Vector2f(0, 0);
		texCoord[ 1] = new Vector2f(1, 0);
		texCoord[ 2] = new Vector2f(0, 1);
		texCoord[ 3] = new Vector2f(1, 1);
		int[] index = new int[3 * 2];
		// Same winding as createSideQuad: triangles 2-0-1 and 1-3-2.
		index[ 0] = 2;
		index[ 2] = 1;
		index[ 3] = 1;
		index[ 4] = 3;
		index[ 5] = 2;

		mesh.setBuffer(VertexBuffer.Type.Position, 3, BufferUtils.createFloatBuffer(vertices));
		mesh.setBuffer(VertexBuffer.Type.TexCoord, 2, BufferUtils.createFloatBuffer(texCoord));
		mesh.setBuffer(VertexBuffer.Type.Index, 1, BufferUtils.createIntBuffer(index));
		mesh.updateBound();

		Geometry geom = new Geometry("" + position, mesh);
		Geometry wallQuad = geom;
		Material mat = new Material(board.getRoot(), "Common/MatDefs/Misc/Unshaded.j3md");
		mat.setColor("Color", this.color);

		geom.setMaterial(mat);
		geom.setCullHint(Spatial.CullHint.Never);
		geom.setShadowMode(RenderQueue.ShadowMode.Receive);
		geom.setQueueBucket(RenderQueue.Bucket.Opaque);
		geom.rotateUpTo(Vector3f.UNIT_Y);

		return wallQuad;
	}


	private BitmapText createLabel(String text, float x, float y, boolean leftAligned, float labelSize) {
		BitmapFont font = board.getRoot().loadFont("Interface/Fonts/Default.fnt");

		BitmapText label = new BitmapText(font, false);
		label.setSize(labelSize);
		label.setText(text);
		label.setQueueBucket(RenderQueue.Bucket.Translucent);
		label.setShadowMode(RenderQueue.ShadowMode.Off);
		label.setColor(color);
		// Half the text width and height are used to centre the label on the given point instead
		// of placing its corner there.
		float w2 = label.getLineWidth() / 2;
		float h2 = label.getHeight() / 2;
		// HORIZONTAL labels ignore leftAligned; they are laid flat by a -90 degree turn about X.
		if (orientation == EdgeKind.HORIZONTAL) {
			label.setLocalTranslation(x - w2, 0, y - h2);
			label.rotate(-HALF_PI, 0, 0);
		}
		else {
			// VERTICAL labels use negated coordinates, matching the negated x of the wall
			// vertices; a leftAligned label also turns 180 degrees about Y so it reads from the
			// opposite side, and its centring offsets flip sign.
			if (leftAligned) {
				label.setLocalTranslation(-x + w2, 0, -y + h2);
				label.rotate(-HALF_PI, PI, 0);
			}
			else {
				label.setLocalTranslation(-x - w2, 0, -y - h2);
				label.rotate(-HALF_PI, 0, 0);
			}
		}
		return label;
	}

	/**
	 * Steps outward from raw x = 0 by markLength both ways, adding a one-unit mark across the wall
	 * at each step, while the previous step is still inside the left and bottom edges. Example:
	 * left = -3, bottom = 3 gives marks at x = ±1, ±2, ±3, then stops because -3 > -3 is false. If
	 * left is not below 0 or bottom not above 0, no marks are added.
	 */
	private void addTargetMarks(Vector vector) {
				if (this.orientation == EdgeKind.HORIZONTAL) {
					int markLength = 1;
					float v = position;
					float d = 0.5f;
					float xmin = 0;
					float xmax = 0;
					while (xmin > GridRenderer.left && xmax < GridRenderer.bottom) {
						xmin -= markLength;
						xmax += markLength;
						vector.add(createQuad(xmin, v - d, xmin, v + d));
						vector.add(createQuad(xmax, v - d, xmax, v + d));
					}
				}
	}

	/**
	 * For each END wall on the board that is perpendicular to this wall, adds a one-unit piece of
	 * this wall centred on the crossing point; parallel walls and other kinds add nothing.
	 */
	private void addBoundaryQuads(Vector vector) {
		for (int i = 0;i < board.getShapeCount(); ++i) {
			WallRenderer s = board.getMarker(i);
			if (s.kind == EdgeKind.END) {
				if (s.orientation == EdgeKind.HORIZONTAL) {
					if (this.orientation == EdgeKind.VERTICAL) {
						// with a flat quad
						vector.add(createSideQuad(this.position, s.position - 0.5f, this.position,
								s.position + 0.5f));
					}
				}
				// For a HORIZONTAL wall the x range comes from the other wall and z from this one,
				// so the arguments swap roles.
				if (s.orientation == EdgeKind.VERTICAL) {
					if (this.orientation == EdgeKind.HORIZONTAL) {
						// with a flat quad
						vector.add(createSideQuad(s.position - 0.5f, this.position, s.position + 0.5f,
								this.position));
					}
				}
			}
		}
	}

	/**
	 * Same crossing scan as addBoundaryQuads, but matching DOUBLE_END walls instead of END walls;
	 * getSpatials uses it for SIDE walls.
	 */
	private void addSideQuads(Vector vector) {
		for (int i = 0;i < board.getShapeCount(); ++i) {
			WallRenderer s = board.getMarker(i);
			if (s.kind == EdgeKind.DOUBLE_END) {
				if (s.orientation == EdgeKind.HORIZONTAL) {
					if (this.orientation == EdgeKind.VERTICAL) {
						// with a flat quad
						vector.add(createSideQuad(this.position, s.position - 0.5f, this.position,
								s.position + 0.5f));
					}
				}
				if (s.orientation == EdgeKind.VERTICAL) {
					if (this.orientation == EdgeKind.HORIZONTAL) {
						// with a flat quad
						vector.add(createSideQuad(s.position - 0.5f, this.position, s.position + 0.5f,
								this.position));
					}
				}
			}
		}
	}

	/**
	 * Places two copies of the label text, one near each end of the wall: VERTICAL walls at z
	 * offset by markW from the right edge and by markY from the top edge, HORIZONTAL walls at x
	 * offset by markX from the left and bottom edges. Only the second VERTICAL label follows
	 * board.mirrorLabels.
	 */
	private void addLabels(Vector vector) {
		float xOffset = 0;
		float zOffset = 0;
		if (orientation == EdgeKind.VERTICAL) {
			float x = board.scaleValue(position);
			float z = board.scaleValue(GridRenderer.right + board.markW);

			BitmapText textLabel = createLabel(this.labelText, x, z, false, labelSize);
			if (textLabel != null) {
				vector.add(textLabel);
			}

			x = board.scaleValue(position);
			z = board.scaleValue(GridRenderer.top - board.markY);
			textLabel = createLabel(this.labelText, x, z, board.mirrorLabels, labelSize);
			if (textLabel != null) {
				vector.add(textLabel);
			}


		} else {

			float x = board.scaleValue(GridRenderer.left + board.markX);
			float z = board.scaleValue(position);
			BitmapText textLabel = createLabel(this.labelText, x, z, false, labelSize);
			if (textLabel != null) {
				vector.add(textLabel);
			}

			x = board.scaleValue(GridRenderer.bottom - board.markX);
			z = board.scaleValue(position);
			textLabel = createLabel(this.labelText, x, z, false, labelSize);
			if (textLabel != null) {
				vector.add(textLabel);
			}

		}

	}

	public void onEvent(GridView array) {
	}


	/**
	 * Tests kinds in a fixed order: END and doubleSided DOUBLE_END walls get the full-length wall,
	 * BOUNDARY walls and sideOn SIDE walls get crossing pieces, and labelsOn HALF walls get target
	 * marks. A DOUBLE_END with doubleSided off, or a SIDE with sideOn off, falls through to the
	 * later tests.
	 */
	public Spatial[] getSpatials() {
		Vector vector = new Vector();

		if (this.isKind(EdgeKind.END)) {
			vector.add(createEndWall());
		}
		else {
			if (this.isKind(EdgeKind.DOUBLE_END) && this.doubleSided) {
				vector.add(createEndWall());
			}
			else {
				if (this.isKind(EdgeKind.BOUNDARY)) {
					// draw the side quads for boundaries
					addBoundaryQuads(vector);

				} else {
					if (this.isKind(EdgeKind.SIDE) && this.sideOn) {
						addSideQuads(vector);
					} else {
						if (this.isKind(EdgeKind.HALF) && this.labelsOn) {
							addTargetMarks(vector);
						}
					}
				}
			}
		}
		// Labels are added only for END walls and after the wall itself, so the wall is first in
		// the returned array.
		if (this.isKind(EdgeKind.END)) {
			if (this.labelsOn) {
				addLabels(vector);
			}
		}
		// When no case matches, the result is an empty array.
		Spatial[] geoms = new Spatial[vector.size()];
		vector.copyInto(geoms);
		return geoms;
	}


	/**
	 * Affects only labels built after the call; spatials already returned keep their size.
	 */
	public static void setLabelSize(float f) {
		WallRenderer.labelSize = f;
	}
}
