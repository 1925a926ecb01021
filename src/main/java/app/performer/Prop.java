package app.performer;

import app.core.Vec2;
import app.data.ImageShape;
import app.data.Marker;
import com.jme3.math.FastMath;
import common.util.FileUtil;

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
	private final com.jme3.scene.Node propNode = new com.jme3.scene.Node("Prop Node");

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
	private com.jme3.asset.AssetManager textureLoader;


	/**
	 * Rotation angles of the prop geometry, set by the shape builders.
	 */
	private float rotationX = 0;
	/**
	 * rebuild and setOffset re-apply these three angles, adding -height or -offset to rotationY.
	 */
	private float rotationY = 0;
	private float rotationZ = 0;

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
			com.jme3.scene.shape.Sphere c = new com.jme3.scene.shape.Sphere(30, 2, r, false, false);
			com.jme3.scene.Geometry geom = new com.jme3.scene.Geometry("Flat Circle Prop", c);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.setTexture("DiffuseMap", textureLoader.loadTexture(FileUtil.toAssetPath(textureName)));
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			geom.setMaterial(mat);

			geom.rotate(0, FastMath.PI, 0);

			// Keep these equal to the angles set just above, since rebuild and setOffset apply
			// them again.
			rotationX = 0;
			rotationY = FastMath.PI;
			rotationZ = 0;

			geom.setLocalTranslation(0, 0, 0);

			geom.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
			geom.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);

			propNode.attachChild(geom);

		} else {
			// Cylinder
			if (r == 0) {
				r = 0.25f;
			}
			com.jme3.scene.shape.Cylinder cylinder = new com.jme3.scene.shape.Cylinder(30,  30,  r, depth, true);
			com.jme3.scene.Geometry geom = new com.jme3.scene.Geometry("Cylinder Prop", cylinder);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.setTexture("DiffuseMap", textureLoader.loadTexture(FileUtil.toAssetPath(textureName)));

			geom.setMaterial(mat);

			// Raise the cylinder by half its depth.
			geom.setLocalTranslation(0, depth / 2, 0);
			geom.rotate(FastMath.HALF_PI,  0, FastMath.PI);

			rotationX = FastMath.HALF_PI;
			rotationY = 0;
			rotationZ = FastMath.PI;

			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			geom.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
			geom.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);

			propNode.attachChild(geom);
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
		com.jme3.texture.Texture texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "front");
		if (texture != null) {

			// Width is the x span and height is the depth.
			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0 - x1), depth);
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Front", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);

			
			node.setLocalTranslation(new com.jme3.math.Vector3f(x0, 0, y0));
			node.rotate(0, 0, 0);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Cast);

			propNode.attachChild(node);
		}

		// Look for ".back." texture for opposite side.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "back");
		if (texture != null) {

			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0 - x1), depth);
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Back", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);

			
			node.setLocalTranslation(new com.jme3.math.Vector3f(x1, 0, y0));
			node.rotate(0, FastMath.PI, 0);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Cast);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);

			propNode.attachChild(node);
		}
	}

	/**
	 * Make a vertical circle prop.
	 */
	private void addVerticalCircle(float depth, float height, Vec2 left, Vec2 right, String textureName) {
		// depth is the diameter here, so depth 4 gives a radius of 2.
		com.jme3.scene.shape.Sphere c = new com.jme3.scene.shape.Sphere(60, 2, depth / 2, false, false);
		com.jme3.scene.Geometry geom = new com.jme3.scene.Geometry("Vertical Circle Prop", c);

		// This is a prop object, so use the prop material.
		com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
		com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
		mat.setTexture("DiffuseMap", textureLoader.loadTexture(FileUtil.toAssetPath(textureName)));
		mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);

		geom.setMaterial(mat);
		geom.rotate(-FastMath.HALF_PI, FastMath.PI, 0);

		rotationX = -FastMath.HALF_PI;
		rotationY = FastMath.PI;
		rotationZ = 0;

		// Raising by the radius puts the lowest point of the circle at y = 0.
		geom.setLocalTranslation(0, depth / 2, 0);

		geom.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
		geom.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);

		propNode.attachChild(geom);
	}

	/**
	 * Make a sphere prop.
	 */
	private void addSphere(float depth, float height, Vec2 left, Vec2 right, String textureName) {
		// depth is the diameter, as for the vertical circle.
		com.jme3.scene.shape.Sphere c = new com.jme3.scene.shape.Sphere(60, 60, depth / 2, false, false);
		com.jme3.scene.Geometry geom = new com.jme3.scene.Geometry("Sphere Prop", c);

		// This is a prop object, so use the prop material.
		com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
		com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
		mat.setTexture("DiffuseMap", textureLoader.loadTexture(FileUtil.toAssetPath(textureName)));
		mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
		geom.setMaterial(mat);
		geom.rotate(-FastMath.HALF_PI, FastMath.PI, 0);

		rotationX = -FastMath.HALF_PI;
		rotationY = FastMath.HALF_PI;
		rotationZ = 0;

		geom.setLocalTranslation(0, depth / 2, 0);
		geom.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
		geom.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);

		propNode.attachChild(geom);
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
			com.jme3.texture.Texture texture;
			{
				texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "bottom");
				if (texture == null) {
					// Neither the bottom variant nor the base texture loaded, so this prop gets no
					// geometry.
					return;
				}

				com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0-x1), Math.abs(z0-z1));
				com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Bottom", quad);

				// This is a prop object, so use the prop material.
				com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
				com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
				mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
				mat.setTexture("DiffuseMap", texture);
				node.setMaterial(mat);

				// With centered corners (-2,-1) and (2,1), this face is anchored at x0 = -2, z1 =
				// 1.
				node.setLocalTranslation(new com.jme3.math.Vector3f(x0, 0, z1));
				node.rotate(-FastMath.HALF_PI, 0, 0);

				node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
				node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
				propNode.attachChild(node);
			}
			return;
		}

		// Look for ".bottom." texture for the bottom of the box.
		com.jme3.texture.Texture texture;
		{
			texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "bottom");
			if (texture == null) {
				// Every other side falls back to the same base texture, so if this lookup fails,
				// the box is left empty.
				return;
			}

			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0-x1), Math.abs(z0-z1));
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Bottom", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);

			node.setLocalTranslation(new com.jme3.math.Vector3f(x0, 0, z1));
			node.rotate(-FastMath.HALF_PI, 0, 0);

			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Receive);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			propNode.attachChild(node);
		}

		// Look for ".top." texture for the top of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "top");
		if (texture != null) {

			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0-x1), Math.abs(z0-z1));
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Top", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);

			// Same footprint as the bottom, raised by depth.
			node.setLocalTranslation(new com.jme3.math.Vector3f(x0, depth, z1));
			node.rotate(-FastMath.HALF_PI, 0, 0);

			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
			propNode.attachChild(node);
		}

		// Look for ".front." texture for the front side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "front");
		if (texture != null) {

			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0 - x1), depth);
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Front", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);

			
			node.setLocalTranslation(new com.jme3.math.Vector3f(x0, 0, z1));
			node.rotate(0, 0, 0);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
			propNode.attachChild(node);
		}

		// Look for ".left." texture for the left side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "left");
		if (texture != null) {

			// Left and right faces span z, not x.
			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(z0 - z1), depth);
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Left", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);

			
			node.setLocalTranslation(new com.jme3.math.Vector3f(x1, 0, z1));
			node.rotate(0, FastMath.HALF_PI, 0);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
			propNode.attachChild(node);
		}

		// Look for ".right." texture for the right side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "right");
		if (texture != null) {

			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(z0 - z1), depth);
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Right", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);


			// z1 - |z0 - z1| equals z0 when z1 >= z0. With centered corners (-2,-1) and (2,1) this
			// is 1 - 2 = -1.
			node.setLocalTranslation(new com.jme3.math.Vector3f(x0, 0, z1 - Math.abs(z0 - z1)));
			node.rotate(0, -FastMath.HALF_PI, 0);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			propNode.attachChild(node);
		}

		// Look for ".back." texture for the back side of the box.
		texture = loadSideTexture(textureLoader, FileUtil.toAssetPath(textureName), "back");
		if (texture != null) {

			com.jme3.scene.shape.Quad quad = new com.jme3.scene.shape.Quad(Math.abs(x0 - x1), depth);
			com.jme3.scene.Geometry node = new com.jme3.scene.Geometry("Prop Back", quad);

			// This is a prop object, so use the prop material.
			com.jme3.asset.AssetManager matLoader = context.owner.getAssetManager();
			com.jme3.material.Material mat = matLoader.loadMaterial("Models/props/prop.j3m");
			mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
			mat.setTexture("DiffuseMap", texture);
			node.setMaterial(mat);


			// Same z as the right face, with x taken from the far corner x1.
			node.setLocalTranslation(new com.jme3.math.Vector3f(x1, 0, z1 - Math.abs(z0 - z1)));
			node.rotate(0, FastMath.PI, 0);
			node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
			node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
			propNode.attachChild(node);
		}
	}

	/**
	 * Tries the name built from textureName and label, then textureName itself. It returns null
	 * only when both lookups throw. The parameter shadows the field of the same name.
	 */
	private com.jme3.texture.Texture loadSideTexture(com.jme3.asset.AssetManager textureLoader, String textureName, String label) {
		try {
			String sideName = FileUtil.stripExtension(FileUtil.stripExtension(textureName)) 
					+ "." + label + "." + FileUtil.getExtension(textureName); 
			return textureLoader.loadTexture(sideName);
		}
		catch (Exception e) { }

		// Look for default texture.
		try {
			return textureLoader.loadTexture(textureName);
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
				context.owner.setRotation(propNode.getChild(0), rotationX, -height + rotationY, rotationZ, false);
			} else {
				propNode.rotate(0, -height, 0);
			}
		}

		// Keep the node's x and z, and set its y to -0.01.
		{
			com.jme3.math.Vector3f bound = propNode.getLocalTranslation();
			propNode.setLocalTranslation(bound.x, -0.01f, bound.z);
		}
	}

	public int getSize() {
		// Exactly one of shape and lineSpec is set by the constructors; either one's drawable id
		// names the prop.
		return (shape != null) ? shape.id : lineSpec.id;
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
		// A line prop has no shape and turns as a whole.
		if (shape == null) {
			context.owner.setYaw(propNode, -offset, doAnimation);
			return;
		}
		// Mirrors the type split in rebuild, with -offset in place of -height.
		if ((shape.shapeType == 4) || (shape.shapeType == 2) || (shape.shapeType == 3)) {
			context.owner.setRotation(propNode.getChild(0), rotationX, -offset + rotationY, rotationZ, doAnimation);
		} else {
			context.owner.setYaw(propNode, -offset, doAnimation);
		}
	}

	public float getOffset() {
		return offset;
	}

	public com.jme3.scene.Node getPropNode() {
		return propNode;
	}

	@Override
	public String toString() {
		return "Prop: imageShape=" + ((shape != null) ? shape.getShapeType() : "line");
	}
}
