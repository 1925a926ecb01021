package app.performer;

public class AimedAvatar extends ChaseCam
{
   public AimedAvatar(GameContext world, com.jme3.o.a_2 cam, com.jme3.s.j model)
   {
      super(world, cam, model);
      this.enabled = true;
   }

   
   /**
    * With no target, the aim follows the camera. With a target, the camera is used only when the
    * target check returns zero.
    */
   @Override
   protected void updateAim(float tpf)
   {
      super.updateAim(tpf);
      if (target == null) aimNode.e(camera.by());
      else {
         com.jme3.math.e rot = new com.jme3.math.e(0,0,0,0);
         if (target.if__10() == 0)
            rot =  camera.by();
         else rot.int__2(target.try_(), com.jme3.math.b_2.ab);
         aimNode.e(rot);
      }
   }
}
