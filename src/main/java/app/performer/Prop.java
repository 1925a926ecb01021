package app.performer;

import app.core.Vec2;
import app.data.ImageShape;
import app.data.Marker;
import util.FileUtil;

/**
 * A single prop that may be added to a stage scene.
 */
public class Prop {

	/**
	 * Its owner supplies the asset manager, the image directory and the setRotation, setPitchYaw
	 * and setYaw calls this prop relies on.
	 */
	private PanelList context;

	/**
	 * Prop node to hold geometry and texture.
	 */
	private final com.jme3.s.e propNode = new com.jme3.s.e("Prop Node");

	/**
	 * True if this prop is to be drawn as a line.
	 */
	private boolean lineMode;

	/**
	 * The image shape that the prop is representing.  Only non-null when
	 * lineMode == false
	 */
	private ImageShape shape;

	/**
	 * The marker associated with a line if lineMode == true.
	 */
	private Marker lineSpec;

	/**
	 * Last values passed to setPitchYaw; both start at 0, so a first call with (0, 0) does
	 * nothing.
	 */
	private float pitch;
	private float yaw;

	/**
	 * Rotation offset about the vertical axis.
	 */
	private float offset = 0;

	/**
	 * Taken from the owner's asset manager in both constructors and used for every texture lookup.
	 */
	private com.jme3.k.j textureLoader;


	/**
	 * Rotation angles of the prop geometry, set by the shape builders.
	 */
	private float bashAngle = 0;
	/**
	 * rebuild and setOffset re-apply these three angles, adding -height or -offset to bashCircle.
	 */
	private float bashCircle = 0;
	private float bashStand = 0;

	/**
	 * Constructor for ImageShape prop.
	 */
	public Prop(PanelList context, ImageShape shape) {
		// All fields must be set before rebuild, which reads lineMode, shape and textureLoader;
		// lineSpec stays null, which rebuild uses to pick the initial rotation.
		this.context = context;
		this.shape = shape;

		this.lineMode = false;

		// Get an asset loader for prop assets.
		this.textureLoader = context.owner.getAssetManager();

		// Render the prop object.
		rebuild();
	}

	/**
	 * Constructor for line prop.
	 */
	public Prop(PanelList context, Marker lineSpec) {
		// shape stays null on this path, so getSize falls through to lineSpec.
		this.context = context;
		this.lineSpec = lineSpec;

		this.lineMode = true;

		// Get an asset loader for prop assets.
		this.textureLoader = context.owner.getAssetManager();

		// Render the prop object.
		rebuild();
	}

	/**
	 * Returns the shorter side of the rectangle spanned by the corners; Vec2.y holds the z
	 * coordinate. Corners (0,0) and (4,2) give 2.
	 */
	private float minSpan(Vec2 left, Vec2 right) {
		float dx = Math.abs(right.x - left.x);
		float dz = Math.abs(right.y - left.y);
		return Math.min(dx, dz);
	}

	/**
	 * Make a flat circle or cylinder prop.
	 */
	private void addCylinderProp(float depth, float height, Vec2 left, Vec2 right, String textureName) {
		// The radius fits the shorter side, so corners (0,0) and (4,2) give r = 1.
		float r = minSpan(left, right) / 2;
		if (depth == 0) {
			// Circle
			if (r == 0) {
				// Corners sharing an x or z value give r = 0, so a radius of 0.25 is used instead
				// to keep the prop visible.
				r = 0.25f;
			}
			com.jme3.s.b.b_2 c = new com.jme3.s.b.b_2(30, 2, r, false, false);
			com.jme3.s.d_2 geom = new com.jme3.s.d_2("Flat Circle Prop", c);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.a("DiffuseMap", textureLoader.new_(FileUtil.toAssetPath(textureName)));
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			geom.a(mat);

			geom.byte_(0, 3.1415927f, 0);

			// Keep these equal to the angles set just above, since rebuild and setOffset apply
			// them again.
			bashAngle = 0;
			bashCircle = 3.1415927f;
			bashStand = 0;

			geom.char__2(0, 0, 0);

			geom.a(com.jme3.o.a.e.a_2.Receive);
			geom.a(com.jme3.o.a.e.b_2.Transparent);

			propNode.for_(geom);

		} else {
			// Cylinder
			if (r == 0) {
				r = 0.25f;
			}
			com.jme3.s.b.f cylinder = new com.jme3.s.b.f(30,  30,  r, depth, true);
			com.jme3.s.d_2 geom = new com.jme3.s.d_2("Cylinder Prop", cylinder);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.a("DiffuseMap", textureLoader.new_(FileUtil.toAssetPath(textureName)));

			geom.a(mat);

			// Raise the cylinder by half its depth.
			geom.char__2(0, depth / 2, 0);
			geom.byte_(1.5707964f,  0, 3.1415927f);

			bashAngle = 1.5707964f;
			bashCircle = 0;
			bashStand = 3.1415927f;

			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			geom.a(com.jme3.o.a.e.a_2.CastAndReceive);
			geom.a(com.jme3.o.a.e.b_2.Transparent);

			propNode.for_(geom);
		}
	}

	/**
	 * Make a plane for front/back prop.
	 */
	private void addFrontBackProps(float depth, float height, Vec2 left, Vec2 right, String textureName) {
		float x1 = right.x;
		float z1 = right.y;
		float x0 = left.x;
		float z0 = left.y;
		// rebuild centers the corners before this call, so z0 + z1 is about 0 and y0 is about 0.
		float y0 = (z0 + z1) / 2;
		// The locals were read first, so these updates change only the caller's Vec2 objects,
		// which rebuild does not read again.
		left.y += y0;
		right.y -= y0;

		// With no front variant, the base texture is used. A null result means no texture was
		// found, and this face is skipped.
		com.jme3.l.b_2 texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "front");
		if (texture != null) {

			// Width is the x span and height is the depth.
			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0 - x1), depth);
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Front", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);

			
			node.x(new com.jme3.math.b_2(x0, 0, y0));
			node.byte_(0, 0, 0);
			node.a(com.jme3.o.a.e.b_2.Transparent);
			node.a(com.jme3.o.a.e.a_2.Cast);

			propNode.for_(node);
		}

		// Look for ".back." texture for opposite side.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "back");
		if (texture != null) {

			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0 - x1), depth);
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Back", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);

			
			node.x(new com.jme3.math.b_2(x1, 0, y0));
			node.byte_(0, 3.1415927f, 0);
			node.a(com.jme3.o.a.e.a_2.Cast);
			node.a(com.jme3.o.a.e.b_2.Transparent);

			propNode.for_(node);
		}
	}

	/**
	 * Make a vertical circle prop.
	 */
	private void addVerticalCircle(float depth, float height, Vec2 left, Vec2 right, String textureName) {
		// depth is the diameter here, so depth 4 gives a radius of 2.
		com.jme3.s.b.b_2 c = new com.jme3.s.b.b_2(60, 2, depth / 2, false, false);
		com.jme3.s.d_2 geom = new com.jme3.s.d_2("Vertical Circle Prop", c);

		// This is a prop object, so use the prop material.
		com.jme3.k.j matLoader = context.owner.getAssetManager();
		com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
		mat.a("DiffuseMap", textureLoader.new_(FileUtil.toAssetPath(textureName)));
		mat.aR().a(com.jme3.j.a_2.b_2.Alpha);

		geom.a(mat);
		geom.byte_(-1.5707964f, 3.1415927f, 0);

		bashAngle = -1.5707964f;
		bashCircle = 3.1415927f;
		bashStand = 0;

		// Raising by the radius puts the lowest point of the circle at y = 0.
		geom.char__2(0, depth / 2, 0);

		geom.a(com.jme3.o.a.e.a_2.CastAndReceive);
		geom.a(com.jme3.o.a.e.b_2.Transparent);

		propNode.for_(geom);
	}

	/**
	 * Make a sphere prop.
	 */
	private void addSphere(float depth, float height, Vec2 left, Vec2 right, String textureName) {
		// depth is the diameter, as for the vertical circle.
		com.jme3.s.b.b_2 c = new com.jme3.s.b.b_2(60, 60, depth / 2, false, false);
		com.jme3.s.d_2 geom = new com.jme3.s.d_2("Sphere Prop", c);

		// This is a prop object, so use the prop material.
		com.jme3.k.j matLoader = context.owner.getAssetManager();
		com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
		mat.a("DiffuseMap", textureLoader.new_(FileUtil.toAssetPath(textureName)));
		mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
		geom.a(mat);
		geom.byte_(-1.5707964f, 3.1415927f, 0);

		bashAngle = -1.5707964f;
		bashCircle = 1.5707964f;
		bashStand = 0;

		geom.char__2(0, depth / 2, 0);
		geom.a(com.jme3.o.a.e.a_2.CastAndReceive);
		geom.a(com.jme3.o.a.e.b_2.Transparent);

		propNode.for_(geom);
	}

	/**
	 * Make a series of planes for the sides of a box prop.
	 */
	private void addBoxSides(float depth, Vec2 left, Vec2 right, String textureName) {
		float x1 = right.x;
		float z1 = right.y;
		float x0 = left.x;
		float z0 = left.y;

		// Line props and zero-depth props get only a bottom face.
		if (lineMode | (depth == 0)) {

			// Look for ".bottom." texture for the bottom of the box.
			com.jme3.l.b_2 texture;
			{
				texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "bottom");
				if (texture == null) {
					// Neither the bottom variant nor the base texture loaded, so this prop gets no
					// geometry.
					return;
				}

				com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0-x1), Math.abs(z0-z1));
				com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Bottom", quad);

				// This is a prop object, so use the prop material.
				com.jme3.k.j matLoader = context.owner.getAssetManager();
				com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
				mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
				mat.a("DiffuseMap", texture);
				node.a(mat);

				// With centered corners (-2,-1) and (2,1), this face is anchored at x0 = -2, z1 =
				// 1.
				node.x(new com.jme3.math.b_2(x0, 0, z1));
				node.byte_(-1.5707964f, 0, 0);

				node.a(com.jme3.o.a.e.a_2.Receive);
				node.a(com.jme3.o.a.e.b_2.Transparent);
				propNode.for_(node);
			}
			return;
		}

		// Look for ".bottom." texture for the bottom of the box.
		com.jme3.l.b_2 texture;
		{
			texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "bottom");
			if (texture == null) {
				// Every other side falls back to the same base texture, so if this lookup fails,
				// the box is left empty.
				return;
			}

			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0-x1), Math.abs(z0-z1));
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Bottom", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);

			node.x(new com.jme3.math.b_2(x0, 0, z1));
			node.byte_(-1.5707964f, 0, 0);

			node.a(com.jme3.o.a.e.a_2.Receive);
			node.a(com.jme3.o.a.e.b_2.Transparent);
			propNode.for_(node);
		}

		// Look for ".top." texture for the top of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "top");
		if (texture != null) {

			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0-x1), Math.abs(z0-z1));
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Top", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);

			// Same footprint as the bottom, raised by depth.
			node.x(new com.jme3.math.b_2(x0, depth, z1));
			node.byte_(-1.5707964f, 0, 0);

			node.a(com.jme3.o.a.e.b_2.Transparent);
			node.a(com.jme3.o.a.e.a_2.CastAndReceive);
			propNode.for_(node);
		}

		// Look for ".front." texture for the front side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "front");
		if (texture != null) {

			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0 - x1), depth);
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Front", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);

			
			node.x(new com.jme3.math.b_2(x0, 0, z1));
			node.byte_(0, 0, 0);
			node.a(com.jme3.o.a.e.b_2.Transparent);
			node.a(com.jme3.o.a.e.a_2.CastAndReceive);
			propNode.for_(node);
		}

		// Look for ".left." texture for the left side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "left");
		if (texture != null) {

			// Left and right faces span z, not x.
			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(z0 - z1), depth);
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Left", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);

			
			node.x(new com.jme3.math.b_2(x1, 0, z1));
			node.byte_(0, 1.5707964f, 0);
			node.a(com.jme3.o.a.e.b_2.Transparent);
			node.a(com.jme3.o.a.e.a_2.CastAndReceive);
			propNode.for_(node);
		}

		// Look for ".right." texture for the right side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "right");
		if (texture != null) {

			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(z0 - z1), depth);
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Right", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);


			// z1 - |z0 - z1| equals z0 when z1 >= z0. With centered corners (-2,-1) and (2,1) this
			// is 1 - 2 = -1.
			node.x(new com.jme3.math.b_2(x0, 0, z1 - Math.abs(z0 - z1)));
			node.byte_(0, -1.5707964f, 0);
			node.a(com.jme3.o.a.e.a_2.CastAndReceive);
			node.a(com.jme3.o.a.e.b_2.Transparent);
			propNode.for_(node);
		}

		// Look for ".back." texture for the back side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "back");
		if (texture != null) {

			com.jme3.s.b.d_2 quad = new com.jme3.s.b.d_2(Math.abs(x0 - x1), depth);
			com.jme3.s.d_2 node = new com.jme3.s.d_2("Prop Back", quad);

			// This is a prop object, so use the prop material.
			com.jme3.k.j matLoader = context.owner.getAssetManager();
			com.jme3.j.d_2 mat = matLoader.if__6("Models/props/prop.j3m");
			mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
			mat.a("DiffuseMap", texture);
			node.a(mat);


			// Same z as the right face, with x taken from the far corner x1.
			node.x(new com.jme3.math.b_2(x1, 0, z1 - Math.abs(z0 - z1)));
			node.byte_(0, 3.1415927f, 0);
			node.a(com.jme3.o.a.e.a_2.CastAndReceive);
			node.a(com.jme3.o.a.e.b_2.Transparent);
			propNode.for_(node);
		}
	}

	/**
	 * Tries the name built from textureName and label, then textureName itself. It returns null
	 * only when both lookups throw. The parameter shadows the field of the same name.
	 */
	private com.jme3.l.b_2 loadSideTexture(com.jme3.k.j textureLoader, String textureName, String label) {
		try {
			String sideName = FileUtil.stripExtension(FileUtil.stripExtension(textureName)) 
					+ "." + label + "." + FileUtil.getExtension(textureName); 
			return textureLoader.new_(sideName);
		}
		catch (Exception e) { }

		// Look for default texture.
		try {
			return textureLoader.new_(textureName);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 *  Rebuild the prop model.
	 */
	private void rebuild() {

		// This local shadows the field. Below, this.shape is the ImageShape and shape is its type
		// number.
		int shape;
		float depth;
		float height;
		Vec2 left;
		Vec2 right;

		String label;
		String textureName;

		if (lineMode) {
			left = new Vec2(lineSpec.ends[0]);
			right = new Vec2(lineSpec.ends[1]);

			// 0 matches no numbered branch, so a line always takes the box path and gets only a
			// bottom face.
			shape = 0;
			depth = 0;
			height = 0;

			label = lineSpec.getLabel();
			textureName = lineSpec.getImageName();

		} else {
			left = new Vec2(this.shape.ends[0]);
			right = new Vec2(this.shape.ends[1]);

			depth = this.shape.depth;
			// height carries the shape's rotation and is applied negated as the initial yaw below.
			height = this.shape.rotation;

			label = this.shape.getLabel();
			textureName = this.shape.getImageName();
			shape = this.shape.getShapeType();
		}

		// Use the logo image when there is no label.
		if (label == null) {
			// A missing label replaces any image name with the logo from the owner's image
			// directory.
			textureName = context.owner.getImageDirectory() + "logo.3d.100x64.png";
		}
		if (textureName != null) {
			context.owner.addImageDirectory(FileUtil.getDirectory(textureName));
		}

		// Centering places faces relative to the prop's origin. For example, (0,0) and (4,2)
		// become (-2,-1) and (2,1).
		if (shape == 1) {

			// Center the corners on the origin.
			float x2 = (right.x + left.x) / 2;
			float z2 = (right.y + left.y) / 2;
			left.x -= x2; left.y -= z2;
			right.x -= x2; right.y -= z2;
			addFrontBackProps(depth, height, left, right, textureName);

		} else if (shape == 3) {

			// Center the corners on the origin.
			float x2 = (right.x + left.x) / 2;
			float z2 = (right.y + left.y) / 2;
			left.x -= x2; left.y -= z2;
			right.x -= x2; right.y -= z2;
			addVerticalCircle(depth, height, left, right, textureName);

		} else if (shape == 2) {
			// No centering here: the cylinder uses only the span of the corners, and the sphere
			// ignores them.
			addCylinderProp(depth, height, left, right, textureName);
		} else if (shape == 4) {
			addSphere(depth, height, left, right, textureName);
		} else {

			// Center the corners on the origin.
			float x2 = (right.x + left.x) / 2;
			float z2 = (right.y + left.y) / 2;
			left.x -= x2; left.y -= z2;
			right.x -= x2; right.y -= z2;
			addBoxSides(depth, left, right, textureName);
		}

		// Rotate an image shape prop into its initial orientation.
		if (lineSpec == null) {
			// These types pass the builder's recorded angles to the owner, with -height added to
			// the middle one. Other types get -height directly.
			if ((this.shape.shapeType == 4) || (this.shape.shapeType == 2) || (this.shape.shapeType == 3)) {
				context.owner.setRotation(propNode.h(0), bashAngle, -height + bashCircle, bashStand, false);
			} else {
				propNode.byte_(0, -height, 0);
			}
		}

		// Keep the node's x and z, and set its y to -0.01.
		{
			com.jme3.math.b_2 bound = propNode.bm();
			propNode.char__2(bound.ah, -0.01f, bound.ad);
		}
	}

	public int getSize() {
		// Exactly one of shape and lineSpec is set by the constructors. The cast truncates, so 2.9
		// gives 2.
		return (shape != null) ? (int) shape.getSize() : (int) lineSpec.getSize();	
	}

	public ImageShape getShape() {
		return shape;
	}

	/**
	 * Return the line spec if in line mode.
	 * @return the line spec if in line mode.
	 */
	public Marker getLineSpec() {
		return lineSpec;
	}

	/**
	 * Return true if this prop is in line mode.
	 * @return true if this prop is in line mode
	 */
	public boolean isLineMode() {
		return lineMode;
	}

	/**
	 * Set the pitch and yaw of the prop node, if they changed.
	 */
	public void setPitchYaw(float pitch, float yaw, boolean doAnimation) {
		// Exact float comparison; an unchanged pair skips the owner call entirely.
		if ((this.pitch == pitch) && (this.yaw == yaw)) {
			return;
		}

		this.pitch = pitch;
		this.yaw = yaw;
		context.owner.setPitchYaw(propNode, pitch, yaw, doAnimation);
	}

	public void setOffset(float offset, boolean doAnimation) {
		// Exact float comparison, as in setPitchYaw.
		if (this.offset == offset) {
			return;
		}

		this.offset = offset;
		// Mirrors the type split in rebuild, with -offset in place of -height.
		if ((shape.shapeType == 4) || (shape.shapeType == 2) || (shape.shapeType == 3)) {
			context.owner.setRotation(propNode.h(0), bashAngle, -offset + bashCircle, bashStand, doAnimation);
		} else {
			context.owner.setYaw(propNode, -offset, doAnimation);
		}
	}

	public float getOffset() {
		return offset;
	}

	public com.jme3.s.e getPropNode() {
		return propNode;
	}

	@Override
	public String toString() {
		return "Prop: imageShape=" + shape.getShapeType();
	}
}
