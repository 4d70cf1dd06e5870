// Stand-in for Minecraft's LivingEntityRenderState: adds body yaw, head yaw (relative) and pitch.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
}
