package app.performer;

import app.util.IniFile;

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
   private com.jme3.s.j        node;
   private com.jme3.math.b_2   translation;
   private com.jme3.math.b_2   rotation;
   private com.jme3.math.b_2   scale;

   public ViewAsset(GameContext world)
   {
      this.world = world;
   }
   
   
   public ViewAsset(GameContext world, IniFile ini, String section) throws Exception
   {
      this.world = world;
      // An ID is required; -1 means the section lacks one, so this throws. Title defaults to
      // "Untitled", and every other value defaults to null.
      this.id = ini.getInt(section, "ID", -1);
      if (id == -1)
         throw new Exception("Information in realViewAsset.ini for " + section +
            " not found.");
      this.title = ini.getString(section, "Title", "Untitled");      
      this.path = ini.getString(section, "Path", null);
      this.materialPath = ini.getString(section, "MaterialPath", null);
      this.texturePath = ini.getString(section, "TexturePath", null);      
      this.translation = ini.getVector(section, "Translation", (com.jme3.math.b_2)null);
      this.rotation = ini.getVector(section, "Rotation", (com.jme3.math.b_2)null);
      this.scale = ini.getVector(section, "Scale", (com.jme3.math.b_2)null);

      build();
   }

   
   private void build() throws Exception
   {
      // With no path, or an empty one, no node is built and getNode() returns null.
      if (path == null) return;
      if (path.isEmpty()) return;

      com.jme3.k.j assetManager = world.getAssetManager();
      node = assetManager.for_(path);
      // When a path is set, Rotation and Scale must be present, since their components are read
      // directly.
      node.x(translation);
      node.byte_(rotation.ah, rotation.af, rotation.ad);
      node.else__2(scale.ah, scale.af, scale.ad);
      
      com.jme3.j.d_2 mat = null;
      mat = assetManager.if__6(materialPath);
      mat.aR().a(com.jme3.j.a_2.b_2.Alpha);
      mat.a("DiffuseMap", assetManager.new_(texturePath));
      // Drawn in the transparent bucket with alpha blending.
      node.a(com.jme3.o.a.e.b_2.Transparent);
      node.a(mat);
      node.a(com.jme3.o.a.e.a_2.Cast);
   }


   // Access

   public String getTitle()
   {
      return title;
   }


   public com.jme3.s.j getNode()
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
