/*
 * Builds one equipment model from settings read from an INI section. It loads and places the
 * model, gives it an alpha-blended, textured material, and caches the length of each animation by
 * name. Avatar takes a fresh clone per level through getNode. getPathPrefix and getAnimSpeed turn
 * short animation names into prefixed keys, and applyTextures can swap the texture from a list of
 * search paths.
 */
package app.performer;

import common.util.FileUtil;
import common.util.IniFile;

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
   /**
    * Holds the section's settings: ids, title, model, material and texture paths, placement
    * vectors, connecting body part and animation prefix.
    */
   private AssetInfo         def;
   private com.jme3.scene.Spatial      node = null;
   private com.jme3.material.Material    material;
   private com.jme3.asset.TextureKey    textureKey;
   private com.jme3.texture.Texture    texture;
   /**
    * Maps each full animation name to its length in seconds, stored as a Float.
    */
   private Hashtable         animValues = new Hashtable();

   public EquipItem(EquipmentList parent, IniFile ini, String section) throws Exception
   {
      this.host = parent;
      this.def = new AssetInfo(this, ini, section);
      build();
   }

   
   private void build() throws Exception
   {
      // Without a model path no node is built, so isLoaded is false and Avatar binds nothing for
      // this item.
      if (def.path == null) return;

      com.jme3.asset.AssetManager assetManager;
      assetManager = host.host.getAssetManager();
      node = assetManager.loadModel(def.path);
      // Placement order is translation, then rotation in radians about X, Y and Z, then scale.
      node.setLocalTranslation(def.translation);
      node.rotate(def.rotation.x, def.rotation.y, def.rotation.z);
      node.setLocalScale(def.scale.x, def.scale.y, def.scale.z);

      material = assetManager.loadMaterial(def.materialPath);
      material.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);
      // The texture is loaded without a vertical flip, and its key is kept on the item.
      textureKey = new com.jme3.asset.TextureKey(def.texturePath, false);
      texture    = assetManager.loadTexture(textureKey);
      material.setTexture("DiffuseMap", texture);
      // Equipment draws in the transparent bucket and casts shadows but does not receive them.
      node.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Transparent);
      node.setMaterial(material);
      node.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.Cast);

      // cache a value per animation, skipping the blend animations...
      com.jme3.animation.AnimControl ac = (com.jme3.animation.AnimControl)node.getControl(com.jme3.animation.AnimControl.class);
      // Keys are full animation names including any prefix. Names ending ".blend" are skipped, so
      // getAnimSpeed returns -1 for them.
      // A model without animations, such as a hat, has no lengths to cache.
      if (ac != null)
      for (String name : (Collection<String>)ac.getAnimationNames()) {
         if (name.endsWith(".blend")) continue;
         animValues.put(name, new Float(ac.getAnimationLength(name)));
      }
   }


   boolean isLoaded()
   {
      if (node != null) return true;
      return false;
   }


   synchronized com.jme3.scene.Spatial getNode()
   {
      // Each call returns a new clone, so every bound level gets its own copy.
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
      // Null gives an empty prefix, and any other value gets a dot appended, so p becomes p. (with
      // the dot).
      return ret == null ? "" : ret + ".";
   }


   private boolean applyTexture(String texturePath)
   {
      if (texturePath == null) return false;

      try {
         com.jme3.texture.Texture tex = host.host.getAssetManager().loadTexture(new com.jme3.asset.TextureKey(texturePath, false));
         material.setTexture("DiffuseMap", tex);
         return true;   
      } catch (Exception ex) { return false; }
   }


   void applyTextures(Vector texturePaths, TextureList textureList)
   {      
      // Uses the same search as Avatar.applyTextures, keyed by the asset id. If both the search
      // and the default texture fail, the node's material is not reassigned.
      TextureEntry entry = textureList.findByModelId(def.assetId);
      boolean diffuseApplied = false;
      String fullPath = null;      
      if (entry != null) {
         for (int i = 0; i < texturePaths.size() && !diffuseApplied; i++) {
            String path = (String)texturePaths.elementAt(i);
            if ("".equals(path)) fullPath = entry.getFullPath();
            else fullPath = path + entry.getFileName ();

            if (FileUtil.exists(fullPath)) {
               host.host.addAssetLocation(FileUtil.toRootPath(fullPath));
               if (applyTexture(FileUtil.toAssetPath(fullPath))) {
                  entry.setFullPath(fullPath);
                  diffuseApplied = true;
               }
            }
         }
      }
      
      // fall back to default texture...
      if (!diffuseApplied) {
         if (!applyTexture(def.texturePath)) return;
      }
      
      node.setMaterial(material);
   }


   public float getAnimSpeed(String name)
   {
      // Looks up the prefixed name, e.g. prefix p and name walk give p.walk, and returns its
      // cached length in seconds, or -1 if it is absent.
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
