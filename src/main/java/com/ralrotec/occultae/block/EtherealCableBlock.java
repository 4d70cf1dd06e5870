/*
 * Defines a network cable block that is never drawn, never collides and lets light through, and
 * shows an outline only to an entity with the Third Eye effect or Otherworld Goggles on its head.
 * For such an entity, getShape asks EtherealCableBlockEntity.neighborMasks for two six-bit masks,
 * one for touching cables and one for touching devices. shapeFor turns those masks into a core
 * cube with arms and caches the result in a static map shared by every instance. The dense flag,
 * set through the constructor or the codec, makes the core and the device arms wider.
 */
package com.ralrotec.occultae.block;

import com.klikli_dev.occultism.common.item.armor.OtherworldGogglesItem;
import com.klikli_dev.occultism.registry.OccultismEffects;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The invisible network conduit. A core column with an arm reaching toward
 * each touching cable or device. It is never collidable, and only entities
 * with a third eye (the Third Eye effect or Otherworld Goggles on the head)
 * get a selectable shape.
 */
public class EtherealCableBlock extends BaseEntityBlock {
    /**
     * The "dense" field is optional in serialized data and falls back to false.
     */
    public static final MapCodec<EtherealCableBlock> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    propertiesCodec(),
                    Codec.BOOL.optionalFieldOf("dense", false).forGetter(EtherealCableBlock::dense)
            ).apply(instance, EtherealCableBlock::new));

    private final boolean dense;

    public EtherealCableBlock(BlockBehaviour.Properties properties, boolean dense) {
        super(properties);
        this.dense = dense;
    }

    public boolean dense() {
        return dense;
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EtherealCableBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Any context that is not tied to an entity, or any entity that is not living, gets an
        // empty shape.
        if (context instanceof EntityCollisionContext entityContext && hasThirdEye(entityContext.getEntity())) {
            int[] masks = EtherealCableBlockEntity.neighborMasks(level, pos);
            // The masks are rebuilt from the world on every call, so the block entity's per-tick
            // cache is not used here.
            return shapeFor(this.dense, masks[0], masks[1]);
        }
        return Shapes.empty();
    }

    /**
     * Keys are limited to 2 × 64 × 64 combinations, so the cache stays bounded.
     */
    private static final Map<Integer, VoxelShape> SHAPES = new ConcurrentHashMap<>();

    /**
     * The block's selectable shape for a neighbour configuration: a core
     * column with an arm of core width toward each cable neighbour and a
     * thinner arm toward each device. Memoised per (dense, cables, devices).
     */
    private static VoxelShape shapeFor(boolean dense, int cables, int devices) {
        // The device bits sit in 0–5, the cable bits in 6–11 and the dense flag in bit 12, so keys
        // never collide; dense with cables DOWN|UP (3) and no devices gives 4096 | 192 = 4288.
        int key = (dense ? 1 << 12 : 0) | (cables << 6) | devices;
        return SHAPES.computeIfAbsent(key, k -> {
            // A normal core spans 5..11 (6 px) and a dense core spans 4..12 (8 px); device arms
            // are 4 px or 6 px wide.
            double coreLo = dense ? 4 : 5;
            double coreHi = 16 - coreLo;
            double deviceLo = dense ? 5 : 6;
            VoxelShape shape = box(coreLo, coreLo, coreLo, coreHi, coreHi, coreHi);
            for (Direction side : Direction.values()) {
                int bit = 1 << side.ordinal();
                // If a side has both bits set, the full-width cable arm wins.
                if ((cables & bit) != 0) {
                    shape = Shapes.or(shape, arm(side, coreLo, coreLo));
                } else if ((devices & bit) != 0) {
                    shape = Shapes.or(shape, arm(side, deviceLo, coreLo));
                }
            }
            // Merges the unioned boxes into a simpler shape before it is cached.
            return shape.optimize();
        });
    }

    private static VoxelShape arm(Direction side, double lo, double coreLo) {
        double hi = 16 - lo;
        // Every arm runs from the core face to the block edge, so a normal EAST arm spans x 11..16
        // and a WEST arm spans x 0..5; coreLo, not lo, sets this length.
        double near = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16 - coreLo : 0;
        double far = side.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 16 : coreLo;
        return switch (side.getAxis()) {
            case X -> box(near, lo, lo, far, hi, hi);
            case Y -> box(lo, near, lo, hi, far, hi);
            case Z -> box(lo, lo, near, hi, hi, far);
        };
    }

    /**
     * Because the occlusion shape is empty, the block never hides neighbouring faces.
     */
    @Override
    protected VoxelShape getOcclusionShape(BlockState state) {
        return Shapes.empty();
    }

    @Override
    protected boolean propagatesSkylightDown(BlockState state) {
        return true;
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        return 1.0F;
    }

    /**
     * The entity qualifies if it has either the effect or the goggles worn in the head slot.
     */
    public static boolean hasThirdEye(@Nullable Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living.hasEffect(OccultismEffects.THIRD_EYE)
                    || living.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof OtherworldGogglesItem;
        }
        return false;
    }
}
