// Stand-in for Minecraft's EntityRenderDispatcher: picks an entity's renderer (a plain one, or a
// living one for living entities), extracts its state, and submits it to the collector (which draws nothing).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>() {
        @Override
        public EntityRenderState createRenderState() {
            return new EntityRenderState();
        }
    };
    private final EntityRenderer<LivingEntity, LivingEntityRenderState> living = new EntityRenderer<>() {
        @Override
        public LivingEntityRenderState createRenderState() {
            return new LivingEntityRenderState();
        }

        @Override
        public void extractRenderState(LivingEntity entity, LivingEntityRenderState state, float partialTick) {
            super.extractRenderState(entity, state, partialTick);
            state.bodyRot = entity.yBodyRot;
            // Angles are taken as they stand; Minecraft blends them by the partial tick and wraps
            // the head angle into -180 to 180.
            state.yRot = entity.yHeadRot - entity.yBodyRot;
            state.xRot = entity.getXRot();
        }
    };

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        return (EntityRenderer<? super T, ?>) (entity instanceof LivingEntity ? living : plain);
    }

    public <E extends Entity> EntityRenderState extractEntity(E entity, float partialTick) {
        return getRenderer(entity).createRenderState(entity, partialTick);
    }

    public <S extends EntityRenderState> void submit(S state, CameraRenderState camera, double x, double y, double z,
            PoseStack pose, SubmitNodeCollector collector) {
        // The camera and x, y, z are ignored and the pose is not moved; Minecraft translates it to
        // the entity before the renderer submits.
        collector.submitEntity(pose, state);
    }
}
