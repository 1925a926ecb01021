/*
 * Builds the blank placeholder models and texture under Models/placeholder in the folder given as
 * the first argument. A white 2x2 PNG is written first. The body is one skinned mesh made from
 * boxes, each bound whole to one bone of a fixed skeleton, carrying a clip for every step and
 * equipment name. The flag gets a one-bone skeleton with the equipment clips; the hat has no
 * animation, and the venue is two stands. Every model is saved with BinaryExporter as a .j3o file,
 * and all share the jME Lighting material.
 */
package app.performer;

import com.jme3.animation.AnimControl;
import com.jme3.animation.Animation;
import com.jme3.animation.Bone;
import com.jme3.animation.BoneTrack;
import com.jme3.animation.Skeleton;
import com.jme3.animation.SkeletonControl;
import com.jme3.asset.AssetManager;
import com.jme3.export.binary.BinaryExporter;
import com.jme3.material.Material;
import com.jme3.math.FastMath;
import com.jme3.math.Quaternion;
import com.jme3.math.Vector3f;
import com.jme3.scene.Geometry;
import com.jme3.scene.Mesh;
import com.jme3.scene.Node;
import com.jme3.scene.VertexBuffer;
import com.jme3.scene.VertexBuffer.Type;
import com.jme3.scene.shape.Box;
import com.jme3.system.JmeSystem;
import com.jme3.util.BufferUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Writes the blank placeholder art named in realViewAsset.ini (run once, by hand, with the
 * resources folder as argument): a box figure skinned to the bones and carrying the clip names the
 * view looks up, a flag on a pole with its own clips, a hat with no animation, a venue of two
 * stands and a white texture.
 */
public class PlaceholderArt {

    /**
     * BONES, PARENT and AT are parallel arrays: PARENT holds each bone's parent index (-1 for the
     * root) and AT its absolute bind position. Each parent index is smaller than its child's,
     * which skeleton() relies on.
     */
    static final String[] BONES = { "Bip01", "Bip01 Pelvis", "Bip01 Spine1", "Bip01 Head",
            "Bip01 R UpperArm", "Bip01 R Hand", "Bip01 L UpperArm", "Bip01 R Thigh",
            "Bip01 R Toe0Nub", "Bip01 L Thigh", "Bip01 L Toe0Nub" };
    static final int[] PARENT = { -1, 0, 1, 2, 2, 4, 2, 1, 7, 1, 9 };
    static final float[][] AT = { { 0, 0, 0 }, { 0, 1, 0 }, { 0, 1.3f, 0 }, { 0, 1.75f, 0 },
            { -0.28f, 1.62f, 0 }, { -0.28f, 1.05f, 0 }, { 0.28f, 1.62f, 0 }, { -0.12f, 1, 0 },
            { -0.12f, 0, 0.15f }, { 0.12f, 1, 0 }, { 0.12f, 0, 0.15f } };

    /**
     * Clip names added to the body; the idle clip has no swing, and the rest swing the thighs.
     */
    static final String[] STEPS = { "idle", "march in place", "highstep march in place",
            "4 to 5 front", "6 to 5 front", "8 to 5 front", "16 to 5 front", "24 to 5 front",
            "6 to 5 backwards", "8 to 5 backwards", "16 to 5 backwards", "24 to 5 backwards",
            "highstep 6 to 5 front", "highstep 8 to 5 front", "highstep 16 to 5 front",
            "highstep 24 to 5 front", "Crabstep 6 to 5 L", "Crabstep 8 to 5 L",
            "Crabstep 16 to 5 L", "Crabstep 6 to 5 R", "Crabstep 8 to 5 R", "Crabstep 16 to 5 R" };
    /**
     * Equipment clip names, added to both the body and the flag.
     */
    static final String[] MOVES = { "flag.idle", "flag.attention.blend", "flag.toss1", "flag.spin" };

    public static void main(String[] args) throws Exception {
        // Creates the output folder if it is missing; args[0] must be given, or the array access
        // throws.
        File dir = new File(args[0], "Models/placeholder");
        dir.mkdirs();
        // Builds a desktop asset manager from jME's Desktop.cfg on the context class loader, which
        // the Material constructors below need.
        AssetManager am = JmeSystem.newAssetManager(
                Thread.currentThread().getContextClassLoader().getResource("com/jme3/asset/Desktop.cfg"));
        BufferedImage white = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        // An int of -1 has every bit set, which reads as white in RGB.
        white.setRGB(0, 0, 2, 2, new int[] { -1, -1, -1, -1 }, 0, 2);
        ImageIO.write(white, "png", new File(dir, "blank.png"));

        // Body: one mesh, each box bound whole to one bone.
        Skeleton sk = skeleton();
        Mesh body = new Mesh();
        List<float[]> parts = new ArrayList<float[]>();
        // Each row is centre x, y, z, then half-extents x, y, z, then a bone index: 2 for the
        // spine, 3 the head, 4 and 6 the upper arms, 7 and 9 the thighs. The torso, centred at 1.3
        // with half-height 0.3, spans 1.0 to 1.6.
        parts.add(new float[] { 0, 1.3f, 0, 0.2f, 0.3f, 0.12f, 2 });
        parts.add(new float[] { 0, 1.85f, 0, 0.12f, 0.12f, 0.12f, 3 });
        parts.add(new float[] { -0.28f, 1.35f, 0, 0.06f, 0.3f, 0.06f, 4 });
        parts.add(new float[] { 0.28f, 1.35f, 0, 0.06f, 0.3f, 0.06f, 6 });
        parts.add(new float[] { -0.12f, 0.5f, 0, 0.08f, 0.5f, 0.08f, 7 });
        parts.add(new float[] { 0.12f, 0.5f, 0, 0.08f, 0.5f, 0.08f, 9 });
        boxes(body, parts);
        Node figure = new Node("Placeholder Body");
        Geometry g = new Geometry("Body", body);
        g.setMaterial(new Material(am, "Common/MatDefs/Light/Lighting.j3md"));
        figure.attachChild(g);
        AnimControl ac = new AnimControl(sk);
        // Step clips swing thigh 7 forward and thigh 9 back by 0.5 rad; idle uses angle 0.
        for (String s : STEPS) ac.addAnim(swing(s, s.equals("idle") ? 0 : 0.5f, 7, 9));
        // Equipment clips swing the right upper arm (bone 4) alone by 1.2 rad; flag.idle uses 0.
        for (String s : MOVES) ac.addAnim(swing(s, s.equals("flag.idle") ? 0 : 1.2f, 4, -1));
        figure.addControl(ac);
        // The SkeletonControl does the skinning of the mesh through the same skeleton the
        // AnimControl poses.
        figure.addControl(new SkeletonControl(sk));
        BinaryExporter.getInstance().save(figure, new File(dir, "body.j3o"));

        // Flag on a pole, held at the hand, with the same equipment clips on its own bone.
        Node flag = new Node("Placeholder Flag");
        Geometry pole = new Geometry("Pole", new Box(0.02f, 1.1f, 0.02f));
        pole.setLocalTranslation(0, 0.3f, 0);
        Geometry cloth = new Geometry("Cloth", new Box(0.01f, 0.35f, 0.45f));
        cloth.setLocalTranslation(0, 1.0f, 0.45f);
        flag.attachChild(pole);
        flag.attachChild(cloth);
        flag.setMaterial(new Material(am, "Common/MatDefs/Light/Lighting.j3md"));
        Bone root = new Bone("Bip01");
        // The flag's lone root bone sits at the origin, so its clips, with angle 0, carry the
        // names and leave the flag still.
        root.setBindTransforms(Vector3f.ZERO, Quaternion.IDENTITY, Vector3f.UNIT_XYZ);
        AnimControl fc = new AnimControl(new Skeleton(new Bone[] { root }));
        for (String s : MOVES) fc.addAnim(swing(s, 0, 0, -1));
        flag.addControl(fc);
        BinaryExporter.getInstance().save(flag, new File(dir, "flag.j3o"));

        Node hat = new Node("Placeholder Hat");
        Geometry crown = new Geometry("Crown", new Box(0.13f, 0.1f, 0.13f));
        crown.setLocalTranslation(0, 0.18f, 0);
        hat.attachChild(crown);
        hat.setMaterial(new Material(am, "Common/MatDefs/Light/Lighting.j3md"));
        BinaryExporter.getInstance().save(hat, new File(dir, "hat.j3o"));

        Node venue = new Node("Placeholder Venue");
        // Runs for side -1 and 1 only, placing one stand at z -40 and one at z 40.
        for (int side = -1; side <= 1; side += 2) {
            Geometry stand = new Geometry("Stand", new Box(60, 4, 5));
            stand.setLocalTranslation(0, 4, side * 40);
            venue.attachChild(stand);
        }
        venue.setMaterial(new Material(am, "Common/MatDefs/Light/Lighting.j3md"));
        BinaryExporter.getInstance().save(venue, new File(dir, "venue.j3o"));
    }

    static Skeleton skeleton() {
        Bone[] bones = new Bone[BONES.length];
        for (int i = 0; i < bones.length; i++) {
            bones[i] = new Bone(BONES[i]);
            Vector3f at = new Vector3f(AT[i][0], AT[i][1], AT[i][2]);
            if (PARENT[i] >= 0) {
                // Bind transforms are relative to the parent, so the parent's absolute spot is
                // subtracted: the head at (0, 1.75, 0) under the spine at (0, 1.3, 0) becomes (0,
                // 0.45, 0).
                at.subtractLocal(AT[PARENT[i]][0], AT[PARENT[i]][1], AT[PARENT[i]][2]);
                // The parent already exists, because every parent index comes before its child.
                bones[PARENT[i]].addChild(bones[i]);
            }
            bones[i].setBindTransforms(at, Quaternion.IDENTITY, Vector3f.UNIT_XYZ);
        }
        return new Skeleton(bones);
    }

    /** A one-second clip swinging bone a (and bone b the other way) about x by the angle. */
    static Animation swing(String name, float angle, int a, int b) {
        Animation anim = new Animation(name, 1f);
        // Three keys over one second; only the middle one is rotated, so each bone swings out and
        // returns to rest.
        float[] times = { 0, 0.5f, 1 };
        for (int k = 0; k < 2; k++) {
            int bone = k == 0 ? a : b;
            // A negative index, as the equipment clips pass for b, adds no second track.
            if (bone < 0) continue;
            // Bone b gets the same angle with the opposite sign.
            float sign = k == 0 ? 1 : -1;
            Vector3f[] move = { new Vector3f(), new Vector3f(), new Vector3f() };
            Quaternion[] turn = { new Quaternion(), new Quaternion().fromAngles(sign * angle, 0, 0),
                    new Quaternion() };
            anim.addTrack(new BoneTrack(bone, times, move, turn));
        }
        return anim;
    }

    /** Boxes {cx, cy, cz, ex, ey, ez, bone} merged into one skinned mesh. */
    static void boxes(Mesh mesh, List<float[]> parts) {
        // Each jME Box has 24 vertices and 36 indices, so the buffers are sized per part; vertex
        // numbers must stay within a short for the index buffer.
        int n = parts.size() * 24;
        FloatBuffer pos = BufferUtils.createFloatBuffer(n * 3);
        FloatBuffer nrm = BufferUtils.createFloatBuffer(n * 3);
        FloatBuffer tex = BufferUtils.createFloatBuffer(n * 2);
        ShortBuffer idx = BufferUtils.createShortBuffer(parts.size() * 36);
        byte[] boneIdx = new byte[n * 4];
        float[] weights = new float[n * 4];
        int v = 0;
        for (float[] p : parts) {
            Box box = new Box(p[3], p[4], p[5]);
            FloatBuffer bp = box.getFloatBuffer(Type.Position);
            for (int i = 0; i < 24; i++) {
                // Shifts the box's local vertices by the part's centre.
                pos.put(bp.get(i * 3) + p[0]).put(bp.get(i * 3 + 1) + p[1]).put(bp.get(i * 3 + 2) + p[2]);
                // Each vertex takes the full weight of its part's bone in the first of four slots;
                // the other slots stay empty.
                boneIdx[(v + i) * 4] = (byte) p[6];
                weights[(v + i) * 4] = 1;
            }
            nrm.put(box.getFloatBuffer(Type.Normal));
            tex.put(box.getFloatBuffer(Type.TexCoord));
            ShortBuffer bi = box.getShortBuffer(Type.Index);
            // Indices are shifted by the vertices already written, so each box points at its own
            // vertices.
            for (int i = 0; i < 36; i++) idx.put((short) (bi.get(i) + v));
            v += 24;
        }
        // Flipping puts each buffer back at its start with its limit at what was written, ready
        // for the mesh.
        mesh.setBuffer(Type.Position, 3, (FloatBuffer) pos.flip());
        mesh.setBuffer(Type.Normal, 3, (FloatBuffer) nrm.flip());
        mesh.setBuffer(Type.TexCoord, 2, (FloatBuffer) tex.flip());
        // The index buffer is given three components per element: one triangle each.
        mesh.setBuffer(Type.Index, 3, (ShortBuffer) idx.flip());
        mesh.setBuffer(Type.BoneIndex, 4, boneIdx);
        mesh.setBuffer(Type.BoneWeight, 4, weights);
        // Adds empty HWBoneIndex and HWBoneWeight buffers marked CPU-only, alongside the bone
        // index and weight buffers.
        for (Type hw : new Type[] { Type.HWBoneIndex, Type.HWBoneWeight }) {
            VertexBuffer vb = new VertexBuffer(hw);
            vb.setUsage(VertexBuffer.Usage.CpuOnly);
            mesh.setBuffer(vb);
        }
        // One weight per vertex, matching the single slot filled above.
        mesh.setMaxNumWeights(1);
        // Copies the current positions and normals as the bind pose that skinning deforms from;
        // the bound is then worked out from those positions.
        mesh.generateBindPose();
        mesh.updateBound();
    }
}
