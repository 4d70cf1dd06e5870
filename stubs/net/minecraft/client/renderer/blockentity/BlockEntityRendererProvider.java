// Stand-in for Minecraft's BlockEntityRendererProvider: builds a block entity renderer from the
// client's model layers and item model resolver.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    record Context(EntityModelSet entityModelSet, ItemModelResolver itemModelResolver) {
        public ModelPart bakeLayer(ModelLayerLocation location) {
            return entityModelSet.bakeLayer(location);
        }
    }
}
