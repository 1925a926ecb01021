/*
 * Describes a scene asset read from an INI section: id, title, model, material and texture paths,
 * and placement vectors. A missing ID fails construction. When a model path is present, the model
 * is loaded, placed, given an alpha-blended textured material, drawn in the transparent bucket and
 * set to cast shadows. It is then exposed through getNode.
 */
package app.performer;

import common.util.IniFile;

/**
 * Basic asset loaded from a single model file.
 */
public class ViewAsset
{
   // instance members
   private GameContext         world;
   private int                 id;
   private String              title;
   private String              path;
   private String              materialPath;
   private String              texturePath;
   private com.jme3.scene.Spatial        node;
   private com.jme3.math.Vector3f   translation;
   private com.jme3.math.Vector3f   rotation;
   private com.jme3.math.Vector3f   scale;

   public ViewAsset(GameContext world)
   {
      this.world = world;
   }
   
   
   public ViewAsset(GameContext world, IniFile ini, String section) throws Exception
   {
      this.world = world;
      this.id = ini.getInt(section, "ID", -1);
      // -1 is the default for a missing ID key and makes the constructor throw with the section
      // name.
      if (id == -1)
         throw new Exception("Information in realViewAsset.ini for " + section +
            " not found.");
      this.title = ini.getString(section, "Title", "Untitled");      
      this.path = ini.getString(section, "Path", null);
      this.materialPath = ini.getString(section, "MaterialPath", null);
      this.texturePath = ini.getString(section, "TexturePath", null);      
      // These vectors default to null, and build reads rotation and scale, so a section with a
      // model path must give Rotation and Scale.
      this.translation = ini.getVector(section, "Translation", (com.jme3.math.Vector3f)null);
      this.rotation = ini.getVector(section, "Rotation", (com.jme3.math.Vector3f)null);
      this.scale = ini.getVector(section, "Scale", (com.jme3.math.Vector3f)null);

      build();
   }

   
   private void build() throws Exception
   {
      // A null or empty path leaves node null, so getNode returns null.
      if (path == null) return;
      if (path.isEmpty()) return;

      com.jme3.asset.AssetManager assetManager = world.getAssetManager();
      node = assetManager.loadModel(path);
      node.setLocalTranslation(translation);
      node.rotate(rotation.x, rotation.y, rotation.z);
      node.setLocalScale(scale.x, scale.y, scale.z);
      
      com.jme3.material.Material mat = null;
      // Each asset loads its own material, blends it with alpha and sets the texture at
      // texturePath as its DiffuseMap.
      mat = assetManager.loadMaterial(materialPath);
      mat.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
      mat.setTexture("DiffuseMap", assetManager.loadTexture(texturePath));
      node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
      node.setMaterial(mat);
      node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Cast);
   }


   // Access

   public String getTitle()
   {
      return title;
   }


   public com.jme3.scene.Spatial getNode()
   {
      return node;
   }


   public boolean hasId(int id)
   {
      if (this.id == id) return true;
      return false;
   }


   public int getId()
   {
      return id;
   }


   @Override
   public String toString()
   {
      return title;
   }
}
