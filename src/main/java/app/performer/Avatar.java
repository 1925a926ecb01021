/*
 * Holds one character body as three level-of-detail models, indexed 0 to 2 by the level constants,
 * which share one alpha-blended material. The models are animated together through channel sets
 * for the upper body, lower body and carried equipment, and one spine bone is set by code. The INI
 * constructor loads the models, while copy clones them and builds the channel sets and spine aim.
 * The level field picks the visible model, and setLevel carries transform and animation state
 * across when it changes. Equipment and hats hang as clones on bone attachment nodes of every
 * level, and release tears all of this down before marking the instance disposed.
 */
package app.performer;

import app.data.PoseState;
import common.util.FileUtil;
import common.util.IniFile;

import java.util.Vector;

public class Avatar
{
   /**
    * Level values index the models array and every per-level channel. LEVEL_NONE (-1) marks no
    * visible model, so setLevel neither captures nor applies state for it.
    */
   public static final int LEVEL_HIGH   = 2;
   public static final int LEVEL_MEDIUM = 1;
   public static final int LEVEL_LOW    = 0;
   public static final int LEVEL_NONE   = -1;

   private GameContext             world         = null;
   private BodyAssetInfo           definition;
   /**
    * Starts at the medium model, and only setLevel changes it.
    */
   private int                     level         = LEVEL_MEDIUM;
   /**
    * One model per level, loaded by initModels or cloned by copy: index 0 is the low detail model
    * and 2 the high one.
    */
   private final com.jme3.scene.Spatial[]    models        = new com.jme3.scene.Spatial[3];
   /**
    * Once applyTextures assigns this material, all three models share it, so a texture change
    * shows on every level.
    */
   private com.jme3.material.Material          material;
   /**
    * Upper channels drive Spine1 and the bones below it, and lower channels drive the two toe
    * bones and their ancestors up to the root (see copy).
    */
   private AnimSet                 upperAnim     = null;
   private AnimSet                 lowerAnim     = null;
   private SpineAim                spineAim      = null;
   /**
    * Stays set even when the item's model is not loaded, so playEquipAnim can still use its
    * animation prefix.
    */
   private EquipItem               equipItem     = null;
   private AnimSet                 equipAnim     = null;
   /**
    * Holds the attachment of the equipment clones. hatBinding does the same for a hat, which gets
    * no animation set.
    */
   private EquipBinding            equipBinding  = null;
   private EquipBinding            hatBinding    = null;


   /**
    * Keeps the given definition without loading models. copy uses this and then fills every model
    * and channel itself.
    */
   public Avatar(GameContext world, BodyAssetInfo def)
   {
      this.world = world;
      this.definition = def;
   }


   /**
    * Reads the definition from the INI section and loads the three models, but builds no animation
    * channels or spine aim. Those come from copy.
    */
   public Avatar(GameContext _world, IniFile ini, String section) throws Exception
   {
      this.world = _world;
      this.definition = new BodyAssetInfo(this, ini, section);
      initModels();
   }


   /**
    * Loads the texture without a vertical flip and sets it as DiffuseMap on the shared material. A
    * null path or any load failure returns false and leaves the material unchanged.
    */
   private boolean applyDiffuse(String texturePath)
   {
      if (texturePath == null) return false;

      try {
         com.jme3.texture.Texture tex = world.getAssetManager().loadTexture(new com.jme3.asset.TextureKey(texturePath, false));
         material.setTexture("DiffuseMap", tex);
         return true;
      } catch (Exception ex) { return false; }
   }


   private void initModels()
   {
      com.jme3.asset.AssetManager assetManager = world.getAssetManager();

      material = world.getAssetManager().loadMaterial(definition.materialPath);
      material.getAdditionalRenderState().setBlendMode(com.jme3.material.RenderState.BlendMode.Alpha);

      for (int i = 0; i < 3; i++) {
         // Each level's model is scaled by definition.scale and then rotated by
         // definition.rotation as angles in radians. This needs three LOD paths in the definition.
         com.jme3.scene.Spatial model = assetManager.loadModel(definition.lodPaths[i]);
         model.setLocalScale(
            definition.scale.x,
            definition.scale.y,
            definition.scale.z);
         model.rotate(
            definition.rotation.x,
            definition.rotation.y,
            definition.rotation.z);
         // Every level casts and receives shadows and draws in the opaque bucket. The material is
         // assigned in applyTextures, not here.
         model.setShadowMode(com.jme3.renderer.queue.RenderQueue.ShadowMode.CastAndReceive);
         model.setCullHint(com.jme3.scene.Spatial.CullHint.Dynamic);
         model.setQueueBucket(com.jme3.renderer.queue.RenderQueue.Bucket.Opaque);
         models[i] = model;
      }
   }


   private void clearEquipment(boolean immediate)
   {
      // The world is nulled only at the very end of release(), so release() can still run this.
      if (isDisposed()) return;

      // The binding is restored before the animation set is cleared, which detaches and releases
      // the equipment clones on all three models.
      if (equipBinding != null) {
         equipBinding.restore(immediate);
         equipBinding = null;
      }
      if (equipAnim != null) {
         equipAnim.clear();
         equipAnim = null;
      }
      equipItem = null;
   }

   
   private void clearHat(boolean immediate)
   {
      if (isDisposed()) return;

      if (hatBinding != null) {
         hatBinding.restore(immediate);
         hatBinding = null;
      }
   }


   void playUpperBody(String animName, float blendTime)
   {
      // A blendTime of -1 passes through, so playOn plays at normal speed. Any other value is
      // raised to at least 0.001, so 0 becomes 0.001 and a 1-second clip then gets channel speed
      // 1000.
      if (blendTime != -1)
         blendTime = Math.max(0.001f, blendTime);

      // Only the channel of the current level changes. A missing animation, or any other
      // exception, is reported only in debug mode and skips the equipment channel.
      try {
         upperAnim.playOn(level, animName, blendTime, com.jme3.animation.LoopMode.DontLoop);
      } catch (Exception ex) {
         if (GameContext.DEBUG)
            System.out.println("ERROR - Upper body animation \"" + animName +
               "\" not found for \"" + getName() + "\".");
         return;
      }

      // The equipment model plays the animation of the same name. Failures are ignored, including
      // when no equipment animation set exists.
      try {
         equipAnim.playOn(level, animName, blendTime, com.jme3.animation.LoopMode.DontLoop);
      } catch (Exception ex2) { /* (it's ok)*/ }
   }


   void playLowerBody(String animName, float blendTime, com.jme3.animation.LoopMode mode)
   {
      // Uses the same blend-time rule as playUpperBody, but the caller picks the loop mode.
      if (blendTime != -1)
         blendTime = Math.max(0.001f, blendTime);

      try {
         lowerAnim.playOn(level, animName, blendTime, mode);
      } catch (Exception ex) {
         if (GameContext.DEBUG)
            System.out.println("ERROR - Lower body animation \"" + animName +
               "\" not found for \"" + getName() + "\".");
      }
   }


   void playEquipAnim(int state, float blendTime)
   {
      if (equipItem == null) return;

      // The name is the item's prefix plus the file name for the pose state, e.g. prefix p gives
      // p. followed by that name. Without equipment nothing plays.
      playUpperBody(equipItem.getPathPrefix() +
         PoseState.animationFileFor(state), blendTime);
   }


   void updateSpine(float tpf)
   {
      // The value passed in is used directly as the spine's angle in radians about X.
      spineAim.aim(tpf);
   }


   com.jme3.scene.Spatial getActiveModel()
   {
      // LEVEL_NONE is clamped to 0, so with nothing visible the low model is returned.
      return models[Math.max(0, level)];
   }


   Avatar copy() throws Exception
   {
      // The copy shares the definition object but gets its own material clone and model clones.
      Avatar av = new Avatar(world, definition); // i.e. become a NEW instance of the same avatar...
      av.material = material.clone();

      for (int i = 0; i < 3; i++)
         av.models[i] = world.cloneModel(models[i]);

      // Upper channels take Spine1 and its descendants, and lower channels take both toe end bones
      // with every ancestor up to the root. A model without an AnimControl makes AnimSet throw,
      // and the exception leaves copy.
      av.upperAnim = new AnimSet(av.models);
      av.upperAnim.play("Bip01 Spine1");

      av.lowerAnim = new AnimSet(av.models);
      av.lowerAnim.crossFade("Bip01 R Toe0Nub");
      av.lowerAnim.crossFade("Bip01 L Toe0Nub");
      // The spine aim puts Spine1 under user control on every level, so its rotation comes from
      // aim rather than from animation.
      av.spineAim = new SpineAim(av.models, "Bip01 Spine1");
      return av;
   }


   void setBodyPose(int itemId, boolean immediate)
   {
      // Previous equipment is always removed first, so an itemId of zero or less just leaves the
      // avatar unequipped.
      clearEquipment(immediate);
      if (itemId <= 0) return;

      equipItem = world.getEquipmentList().findById(itemId);
      if (equipItem == null) {
         // Unlike the hat lookup, this message prints even outside debug mode.
         System.out.println("Equipment ID " + itemId +
            " not found in equipment list");
         return;
      }

      // Item 1 also resets the upper body to idle with a zero blend time.
      if (itemId == 1)
         playUpperBody("idle", 0);

      // An item without a loaded model keeps equipItem set but gets no binding or animation set.
      if (!equipItem.isLoaded()) return;

      equipBinding = new EquipBinding(equipItem, immediate);

      try {
         equipAnim = new AnimSet(equipBinding.equipModels);
      } catch (Exception ex) {
         if (GameContext.DEBUG)
            System.out.println(ex.getMessage());
         ex.printStackTrace();
      }
   }


   void setStance(int hatId, boolean immediate)
   {
      // Works like setBodyPose, but a missing ID is reported only in debug mode and no animation
      // set is built.
      clearHat(immediate);
      if (hatId <= 0) return;

      EquipItem hat = world.getEquipmentList().findById(hatId);
      if (hat == null) {
         if (GameContext.DEBUG) System.out.println("Hat ID " + hatId +
            " not found in equipment list");
         return;
      }
      if (!hat.isLoaded()) return;

      hatBinding = new EquipBinding(hat, immediate);
   }


   void applyTextures(Vector texturePaths, TextureList textureList)
   {      
      // Looks up the texture entry for this body's definition id, then tries each search path in
      // order until one both exists and loads.
      TextureEntry entry = textureList.findByModelId(definition.id);
      boolean diffuseApplied = false;
      String fullPath = null;
      if (entry != null) {
         for (int i = 0; i < texturePaths.size() && !diffuseApplied; i++) {
            String path = (String)texturePaths.elementAt(i);
            // An empty search path means the entry's stored full path, and any other path gets the
            // entry's file name appended. For example, paths "" then "dir/" try the stored path
            // first and then dir/ plus the file name.
            if ("".equals(path)) fullPath = entry.getFullPath();
            else fullPath = path + entry.getFileName ();

            if (FileUtil.exists(fullPath)) {
               // The file's root folder is registered as an asset location before loading. On
               // success the entry remembers the path that worked.
               world.addAssetLocation(FileUtil.toRootPath(fullPath));
               if (applyDiffuse(FileUtil.toAssetPath(fullPath))) {
                  entry.setFullPath(fullPath);
                  diffuseApplied = true;
               }
            }
         }
      }
      
      // fall back to default texture...
      if (!diffuseApplied) {
         // If both the search and the definition's default texture fail, the material is not
         // assigned to the models.
         if (!applyDiffuse(definition.texturePath)) return;
      }

      for (int i = 0; i < 3; i++)
         models[i].setMaterial(material);
   }


   public boolean isDefinitionType(int id)
   {
      if (definition.id == id) return true;
      return false;
   }


   public int getDefinitionType()
   {
      return definition.id;
   }


   public boolean isLevel(int level)
   {
      if (this.level == level) return true;
      return false;
   }


   public int getLevel()
   {
      return level;
   }


   /**
    * Setting the current level again does nothing.
    */
   void setLevel(int level)
   {
      if (this.level == level) return;

      // to maximize accuracy, don't record the bone state 
      // unless we have been visible for a level before
      BoneState bs = this.level != -1 ? new BoneState(this.level) : null;
      // State is read from the old model before the level changes. For example, going from 1 to 2
      // copies model 1's transform and channel state onto model 2, while a change to or from -1
      // copies nothing.
      this.level = level;
      if (bs != null && this.level != -1)
         bs.apply(this.level);
   }


   public boolean isNamed(String name)
   {
      return definition.title.equals(name);
   }


   public String getName()
   {
      return definition.title;
   }


   public BodyAssetInfo getDefinition()
   {
      return definition;
   }


   public boolean isDisposed()
   {
      return world == null;
   }


   void release(boolean immediate)
   {
      // Runs before the models are released, because the bindings detach from them, and before
      // the world is nulled, because both clear methods return early once disposed.
      clearEquipment(immediate);
      clearHat(immediate);

      if (models != null)
         for (int i = 0; i < 3; i++) {
            // Each model is detached from its parent and handed back to the world before its slot
            // is cleared.
            models[i].removeFromParent();
            world.releaseModel(models[i]);
            models[i] = null;
         }

      if (upperAnim != null) upperAnim.clear();
      upperAnim = null;

      if (lowerAnim != null) lowerAnim.clear();
      lowerAnim = null;

      if (spineAim != null) spineAim.clear();
      spineAim = null;

      // The definition's body resources are released before the reference is dropped. Nulling
      // world last makes isDisposed return true.
      if (definition != null) definition.releaseBody();
      definition = null;

      material = null;      
      world = null;
   }


   @Override
   public String toString()
   {
      return getName();
   }


   // Nested Classes

   private class AnimSet
   {
      /**
       * One channel per level, each created on that level's AnimControl, so the index matches the
       * level number.
       */
      private final com.jme3.animation.AnimChannel[] channels = new com.jme3.animation.AnimChannel[3];
      /**
       * Records whether the last playOn name was treated as a blend animation.
       */
      private boolean blending     = false;

      // Operations

      AnimSet(com.jme3.scene.Spatial[] models) throws Exception
      {
         // Throws, naming the model, as soon as one of the three has no AnimControl.
         for (int i = 0; i < 3; i++) {
            com.jme3.scene.Spatial parent = models[i];
            com.jme3.animation.AnimControl control = (com.jme3.animation.AnimControl)parent.getControl(com.jme3.animation.AnimControl.class);

            if(control == null)
               throw new Exception("Unable to get an AnimControl with model " + parent.getName());
            channels[i] = control.createChannel();
         }
      }


      void play(String anim)
      {
         // Limits every channel to the named bone and its descendants.
         for (com.jme3.animation.AnimChannel ch : channels)
            ch.addFromRootBone(anim);
      }


      void crossFade(String anim)
      {
         // Adds the named bone and its ancestors up to the root to every channel.
         for (com.jme3.animation.AnimChannel ch : channels)
            ch.addToRootBone(anim);
      }


      void loop(String anim)
      {
         // Adds only the named bone to every channel.
         for (com.jme3.animation.AnimChannel ch : channels)
            ch.addBone(anim);
      }


      com.jme3.animation.AnimChannel getChannel(int i)
      {
         return channels[i];
      }


      /**
       * For names that FileUtil.contains matches with blend, speed is the blend time. Otherwise it
       * is a target duration: the clip is set with a 0.001 blend and the speed scaled to maxTime /
       * speed, so a 2-second clip with 0.5 plays at speed 4. A value of -1 means speed 1, and 0 or
       * another negative value keeps the channel's speed.
       */
      void playOn(int index, String anim, float speed, com.jme3.animation.LoopMode loopMode) throws Exception
      {
         blending = FileUtil.contains(anim, "blend");
         com.jme3.animation.AnimChannel channel = channels[index];
         if (blending) {
            channel.setAnim(anim, Math.max(speed, 0.001f)); // (no zero)
         } else {
            channel.setAnim(anim, 0.001f);
            if (speed == -1)
               channel.setSpeed(1);
            if (speed > 0)
               channel.setSpeed(channel.getAnimMaxTime() / speed);
            // The loop mode is set only for non-blend animations.
            channel.setLoopMode(loopMode);
         }
      }


      void clear()
      {
         // Drops only the references held here.
         for (int i = 0; i < 3; i++)
            channels[i] = null;
      }
   }


   /**
    * Captures one channel's animation, time, speed and loop mode at one level so they can be
    * replayed on the channel of another level.
    */
   private class AnimSnapshot
   {
      private String animName = null;
      /**
       * speed holds the channel's time and weight holds its speed. apply restores them in the same
       * crossed way, so both round-trip correctly.
       */
      private float  speed, weight;
      private com.jme3.animation.LoopMode loopMode;


      AnimSnapshot(AnimSet animSet, int lod)
      {
         // A missing set, such as equipAnim with no equipment, leaves animName null, so apply does
         // nothing.
         if(animSet == null) return;

         com.jme3.animation.AnimChannel chan = animSet.getChannel(lod);
         animName = chan.getAnimationName();
         speed    = chan.getTime();
         weight   = chan.getSpeed();
         loopMode = chan.getLoopMode();
      }


      void apply(AnimSet animSet, int lod)
      {
         if(animSet == null) return;

         com.jme3.animation.AnimChannel chan = animSet.getChannel(lod);
         if (animName == null) return;

         try {
            // The near-zero blend switches at once, then speed, time and loop mode are restored.
            // Errors, such as a name unknown on the new channel, are ignored.
            chan.setAnim(animName, 0.001f);
            chan.setSpeed(weight);
            chan.setTime(speed);
            chan.setLoopMode(loopMode);
         } catch (Exception ex) { /* (nothing to do) */ }
      }
   }


   private class BoneState // this is the Avatar's transform state information, NOT the real bone transform state
   {
      private com.jme3.math.Vector3f  translation;
      private com.jme3.math.Quaternion    rotation;
      private com.jme3.math.Vector3f  scale;
      private AnimSnapshot       lowerSnap, upperSnap, hatSnap;

      BoneState(int level) // (level is which model is visible)
      {
         // Reads the visible model's local transform and takes snapshots of all three channel sets
         // at that level. The equipment set is stored under hatSnap.
         com.jme3.scene.Spatial visibleModel = models[level];
         translation = visibleModel.getLocalTranslation();
         rotation    = visibleModel.getLocalRotation();
         scale       = visibleModel.getLocalScale();

         lowerSnap = new AnimSnapshot(lowerAnim, level);
         upperSnap = new AnimSnapshot(upperAnim, level);
         hatSnap   = new AnimSnapshot(equipAnim, level);
      }

      void apply(int level)
      {
         // Writes the saved transform onto the new level's model, then replays each snapshot on
         // the matching set's channel at that level.
         com.jme3.scene.Spatial visibleModel = models[level];
         visibleModel.setLocalTranslation(translation);
         visibleModel.setLocalRotation(rotation);
         visibleModel.setLocalScale(scale);

         lowerSnap.apply(lowerAnim, level);
         upperSnap.apply(upperAnim, level);
         hatSnap.apply(equipAnim, level);
      }
   }


   private class SpineAim
   {
      private final com.jme3.animation.Bone[]    aimBones = new com.jme3.animation.Bone[3];

      // Operations

      SpineAim(com.jme3.scene.Spatial[] models, String boneName) throws Exception
      {
         // Throws when a level's model has no AnimControl or no bone of that name. Each found bone
         // is put under user control so aim can set it.
         for (int i = 0; i < 3; i++) {
            com.jme3.scene.Spatial parent = models[i];
            com.jme3.animation.AnimControl control = (com.jme3.animation.AnimControl)parent.getControl(com.jme3.animation.AnimControl.class);

            if(control == null)
               throw new Exception("Unable to get an AnimControl with model " + parent.getName());
            aimBones[i] = control.getSkeleton().getBone(boneName);
            if(aimBones[i] == null)
               throw new Exception("Unable to find " + boneName + " in model " +
                  parent.getName());

            aimBones[i].setUserControl(true);
         }
      }

      void aim(float angle)
      {
         // Gives every level's bone a zero translation, the scale of the low model's bone and a
         // rotation of angle radians about X.
         com.jme3.math.Vector3f loc = new com.jme3.math.Vector3f(0, 0, 0);
         com.jme3.math.Vector3f scale = aimBones[0].getLocalScale(); // (base model)
         com.jme3.math.Quaternion rotation = new com.jme3.math.Quaternion(0,0,0,0).fromAngleAxis(angle, com.jme3.math.Vector3f.UNIT_X);
         rotation.normalizeLocal();
         for (com.jme3.animation.Bone bone : aimBones)
            bone.setUserTransforms(loc, rotation, scale);
      }

      void clear()
      {
         for (int i = 0; i < 3; i++)
            aimBones[i] = null;
      }
   }


   private class EquipBinding
   {
      /**
       * Per level, the bone attachment node and the item clone hung on it. A null entry means that
       * level is not bound.
       */
      private com.jme3.scene.Node[]   bindBones   = new com.jme3.scene.Node[3];
      private com.jme3.scene.Spatial[]   equipModels = new com.jme3.scene.Spatial[3];

      // Operations

      EquipBinding(EquipItem item, boolean immediate)
      {
         // The item's connecting body part names the bone looked up on each level's skeleton.
         String apath = item.getPath();
         for (int i = 0; i < 3; i++) {
            com.jme3.scene.Spatial body  = models[i];
            com.jme3.animation.SkeletonControl armature = (com.jme3.animation.SkeletonControl)body.getControl(com.jme3.animation.SkeletonControl.class);
            
            // A missing bone stops the loop, which leaves earlier levels bound and later ones
            // empty. restore skips the empty ones.
            if (armature.getSkeleton().getBone(apath) == null) {
               if (GameContext.DEBUG)
                  System.out.println("Unable to find the bone " + apath + " in the model " +
                     definition);
               return; // (abort)
            }
   
            // iterate through each of the models and get the appropriate bone and attach the attachment
            com.jme3.scene.Node bone  = armature.getAttachmentsNode(apath);
            // Every level gets its own clone of the item's model.
            com.jme3.scene.Spatial item2 = item.getNode();
   
            // The body is cast to Node, so each level's model must be a Node.
            world.attach((com.jme3.scene.Node) body, bone, immediate);
            world.attach(bone, item2, immediate);
            bindBones[i]   = bone;
            equipModels[i] = item2;
         }
      }

      void restore(boolean immediate)
      {
         // Undoes the constructor in reverse: the clone comes off the bone node, the bone node
         // comes off the body, and the clone is released to the world.
         for (int i = 0; i < 3; i++) {
            if (equipModels[i] == null) continue;
            equipModels[i].removeFromParent();
            world.detach(bindBones[i], equipModels[i], immediate);
            world.detach((com.jme3.scene.Node)models[i], bindBones[i], immediate);
            world.releaseModel(equipModels[i]);
            equipModels[i] = null;
            bindBones[i] = null;
         }
      }
   }
}
