// Stand-in for Occultism's OccultismBlockEntities: block entity types of the golden bowl and the mineshaft, registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.common.blockentity.DimensionalMineshaftBlockEntity;
import com.klikli_dev.occultism.common.blockentity.GoldenSacrificialBowlBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, Occultism.MODID);

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GoldenSacrificialBowlBlockEntity>> GOLDEN_SACRIFICIAL_BOWL =
            BLOCK_ENTITIES.register("golden_sacrificial_bowl", () -> new BlockEntityType<>(GoldenSacrificialBowlBlockEntity::new,
                    OccultismBlocks.GOLDEN_SACRIFICIAL_BOWL.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DimensionalMineshaftBlockEntity>> DIMENSIONAL_MINESHAFT =
            BLOCK_ENTITIES.register("dimensional_mineshaft", () -> new BlockEntityType<>(DimensionalMineshaftBlockEntity::new,
                    OccultismBlocks.DIMENSIONAL_MINESHAFT.get()));

    private OccultismBlockEntities() {}
}
