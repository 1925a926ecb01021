package app.performer;

import app.util.FileUtil;
import app.util.IniFile;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Equipment asset loaded from a single model file.
 */
public class EquipItem
{
   // instance members
   private EquipmentList     host;
   private AssetInfo         def;
   private com.jme3.s.j      node = null;
   private com.jme3.j.d_2    material;
   private com.jme3.k.d_2    textureKey;
   private com.jme3.l.b_2    texture;
   private Hashtable         animValues = new Hashtable();

   /**
    * The definition is read from the section, then the model is loaded at once.
    */
   public EquipItem(EquipmentList parent, IniFile ini, String section) throws Exception
   {
      this.host = parent;
      this.def = new AssetInfo(this, ini, section);
      build();
   }

   
   private void build() throws Exception
   {
      // With no path, node stays null and isLoaded() returns false.
      if (def.path == null) return;

      com.jme3.k.j assetManager;
      assetManager = host.host.getAssetManager();
      node = assetManager.for_(def.path);
      node.x (def.translation);
      node.byte_(def.rotation.ah, def.rotation.af, def.rotation.ad);
      node.else__2(def.scale.ah, def.scale.af, def.scale.ad);

      com.jme3.k.j matAManager;
      matAManager = host.host.getAssetManager();
      material = matAManager.if__6(def.materialPath);
      material.aR().a(com.jme3.j.a_2.b_2.Alpha);
      textureKey = new com.jme3.k.d_2(def.texturePath, false);
      texture    = matAManager.a(textureKey);
      material.a("DiffuseMap", texture);
      node.a(com.jme3.o.a.e.b_2.Transparent);
      node.a(material);
      node.a(com.jme3.o.a.e.a_2.Cast);

      // cache a value per animation, skipping the blend animations...
      com.jme3.r.i ac = (com.jme3.r.i)node.if__3(com.jme3.r.i.class);
      // Keys are full animation names including any prefix. Names ending ".blend" are skipped, so
      // getAnimSpeed returns -1 for them.
      for (String name : (Collection<String>)ac.cC()) {
         if (name.endsWith(".blend")) continue;
         animValues.put(name, new Float(ac.i(name)));
      }
   }


   boolean isLoaded()
   {
      if (node != null) return true;
      return false;
   }


   /**
    * Returns a new clone on every call, so each caller owns its copy.
    */
   synchronized com.jme3.s.j getNode()
   {
      return host.host.cloneModel(node);
   }


   public boolean hasId(int id)
   {
      if (def.assetId == id) return true;
      return false;
   }


   public int getId()
   {
      return def.assetId;
   }


   public boolean hasType(int type)
   {
      if (def.groupId == type) return true;
      return false;
   }


   public int getType()
   {
      return def.groupId;
   }


   String getPath() // (for binding)
   {
      return def.connectingBodyPart;
   }


   public AssetInfo getDef()
   {
      return def;
   }


   public boolean isCategory(String title)
   {
      return def.title.equals(title);
   }
   

   public String getCategory()
   {
      return def.title;
   }


   String getPathPrefix()
   {
      String ret = def.animationPrefix;
      // No prefix gives "", otherwise a dot is appended. For example, "sword" becomes "sword.".
      return ret == null ? "" : ret + ".";
   }


   private boolean applyTexture(String texturePath)
   {
      if (texturePath == null) return false;

      try {
         com.jme3.l.b_2 tex = host.host.getAssetManager().a(new com.jme3.k.d_2(texturePath, false));
         material.a("DiffuseMap", tex);
         return true;   
      } catch (Exception ex) { return false; }
   }


   /**
    * Tries each search path in order; an empty path reuses the entry's stored full path. The first
    * texture that loads is recorded back on the entry.
    */
   void applyTextures(Vector texturePaths, TextureList textureList)
   {      
      TextureEntry entry = textureList.findByModelId(def.assetId);
      boolean diffuseApplied = false;
      String fullPath = null;      
      if (entry != null) {
         for (int i = 0; i < texturePaths.size() && !diffuseApplied; i++) {
            String path = (String)texturePaths.elementAt(i);
            if ("".equals(path)) fullPath = entry.getFullPath();
            else fullPath = path + entry.getFileName ();

            if (FileUtil.exists(fullPath)) {
               host.host.addAssetLocation(FileUtil.toRootPath(path));
               if (applyTexture(FileUtil.toAssetPath(fullPath))) {
                  entry.setFullPath(fullPath);
                  diffuseApplied = true;
               }
            }
         }
      }
      
      // fall back to default texture...
      if (!diffuseApplied) {
         // If even the default texture fails, the node keeps its current material settings.
         if (!applyTexture(def.texturePath)) return;
      }
      
      node.a(material);
   }


   /**
    * Looks up the prefixed name. For example, prefix "sword" and name "idle" give "sword.idle".
    * Returns -1 when there is no value, the same marker playUpperBody passes through.
    */
   public float getAnimSpeed(String name)
   {
      String realName = getPathPrefix();
      realName += name;
      
      Float speed = ((Float)animValues.get(realName));
      return speed == null ? -1 : speed.floatValue();
   }


   @Override
   public String toString()
   {
      return getCategory();
   }
}
