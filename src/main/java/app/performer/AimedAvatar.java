/*
 * Camera controller that, after the inherited update and only when a target exists, turns the
 * camera to the target's hip angle about the Y axis, or keeps the camera's current rotation when
 * the target's step level is 0.
 */
package app.performer;

public class AimedAvatar extends ChaseCam
{
   public AimedAvatar(GameContext world, com.jme3.renderer.Camera cam, com.jme3.scene.Spatial model)
   {
      super(world, cam, model);
      this.enabled = true;
   }

   
   @Override
   protected void updateCamera(float tpf)
   {
      super.updateCamera(tpf);
      if (target == null) return;
      else {
         com.jme3.math.Quaternion rot = new com.jme3.math.Quaternion(0,0,0,0);
         if (target.getStepLevel() == 0)
            rot =  cam.getRotation();
         else rot.fromAngleAxis(target.getHipAngle(), com.jme3.math.Vector3f.UNIT_Y);
         cam.setRotation(rot);
      }
   }
}
