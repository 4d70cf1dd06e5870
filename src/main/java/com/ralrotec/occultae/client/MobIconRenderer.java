/*
 * Draws a mob type as a GUI icon. It builds one client-side living entity per type, caches it, and
 * renders it with the entity render dispatcher under a fixed tilt and a slow spin, scaled to fit
 * the slot. The cache is tied to the current client level and emptied when that level changes. A
 * type that does not create a living entity, or that throws while being created or drawn, is added
 * to FALLBACK. From then on it is drawn as its spawn egg, or a soul lantern when it has no egg.
 * FALLBACK is never cleared by this code.
 */
package com.ralrotec.occultae.client;

import com.ralrotec.occultae.OccultAE;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.feline.CatVariants;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.Level;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Draws a small spinning model of a mob type as an icon, falling back to its spawn egg. */
public final class MobIconRenderer {
    /** Pixels of a 16-pixel slot that the model may fill. */
    private static final float FIT = 14.0F;
    /**
     * Forward tilt of the model. It is used both in the rotation and in the fit calculation in
     * drawEntity.
     */
    private static final float TILT = (float) Math.toRadians(20.0D);
    /**
     * One full turn every 6 seconds of wall-clock time.
     */
    private static final long SPIN_PERIOD_MS = 6_000L;
    /**
     * Cached entities per type. They are valid only for cachedLevel.
     */
    private static final Map<EntityType<?>, LivingEntity> ENTITIES = new HashMap<>();
    private static final Set<EntityType<?>> FALLBACK = new HashSet<>();
    private static Level cachedLevel;

    private MobIconRenderer() {
    }

    public static ItemStack eggIcon(EntityType<?> type) {
        return SpawnEggItem.byId(type).map(ItemStack::new).orElseGet(() -> new ItemStack(Items.SOUL_LANTERN));
    }

    public static void draw(GuiGraphicsExtractor graphics, EntityType<?> type, int x, int y) {
        draw(graphics, type, x, y, 16);
    }

    /**
     * The model path and the egg path both fill a square of size pixels at (x, y). The egg is used
     * when no entity could be built or drawing it failed this frame.
     */
    public static void draw(GuiGraphicsExtractor graphics, EntityType<?> type, int x, int y, int size) {
        LivingEntity entity = entity(type);
        if (entity == null || !drawEntity(graphics, entity, x, y, size)) {
            // `GuiGraphicsExtractor.item` is authored for 16x16 and has no size parameter, so scale
            // it around the slot's top-left corner when a caller asks for a different footprint.
            graphics.pose().pushMatrix();
            graphics.pose().translate(x, y);
            // For example, size 32 gives a scale of 2.0, and size 8 gives 0.5.
            graphics.pose().scale(size / 16.0F, size / 16.0F);
            graphics.item(eggIcon(type), 0, 0);
            graphics.pose().popMatrix();
        }
    }

    private static LivingEntity entity(EntityType<?> type) {
        Level level = Minecraft.getInstance().level;
        if (level == null || FALLBACK.contains(type)) {
            return null;
        }
        // Entities are created in a specific level, so a new level throws away every cached entity
        // before any lookup.
        if (level != cachedLevel) {
            ENTITIES.clear();
            cachedLevel = level;
        }
        LivingEntity cached = ENTITIES.get(type);
        if (cached != null) {
            return cached;
        }
        try {
            // Any non-living result, such as an item or projectile type, goes to FALLBACK so later
            // calls skip creation.
            Entity created = type.create(level, EntitySpawnReason.LOAD);
            if (!(created instanceof LivingEntity living)) {
                FALLBACK.add(type);
                return null;
            }
            // Old and current body and head yaw are all set to the same 180 degrees, so no
            // interpolation turns the model between frames.
            living.setYRot(180.0F);
            living.setXRot(0.0F);
            living.yBodyRotO = 180.0F;
            living.yBodyRot = 180.0F;
            living.yHeadRotO = 180.0F;
            living.yHeadRot = 180.0F;
            // Cats are given the tabby variant. If that variant is not in the registry, the
            // default one is kept.
            if (living instanceof Cat cat) {
                level.registryAccess()
                        .lookupOrThrow(Registries.CAT_VARIANT)
                        .get(CatVariants.TABBY)
                        .ifPresent(tabby -> cat.setComponent(DataComponents.CAT_VARIANT, tabby));
            }
            ENTITIES.put(type, living);
            return living;
        } catch (RuntimeException e) {
            OccultAE.LOGGER.warn("Não foi possível criar {} para o ícone de alma; usando o ovo", EntityType.getKey(type), e);
            FALLBACK.add(type);
            return null;
        }
    }

    /**
     * Returns true when the model was submitted. It returns false after a failure so that draw()
     * shows the egg in the same frame.
     */
    private static boolean drawEntity(GuiGraphicsExtractor graphics, LivingEntity entity, int x, int y, int size) {
        try {
            EntityRenderDispatcher dispatcher = Minecraft.getInstance().getEntityRenderDispatcher();
            EntityRenderer<? super LivingEntity, ?> renderer = dispatcher.getRenderer(entity);
            EntityRenderState state = renderer.createRenderState(entity, 1.0F);
            // Shadow pieces and outline are removed, and the living rotations are fixed. Because
            // of this, only the rotation quaternion below moves the model.
            state.shadowPieces.clear();
            state.outlineColor = 0;
            if (state instanceof LivingEntityRenderState living) {
                living.bodyRot = 180.0F;
                living.yRot = 0.0F;
                living.xRot = 0.0F;
            }
            // Use the real bounding box and its largest on-screen extent after the tilt, so the
            // model stays inside the slot at every angle of the spin.
            float height = entity.getBbHeight();
            // Width times √2 is the diagonal of the square footprint, which is the widest the box
            // gets while spinning.
            float diameter = entity.getBbWidth() * (float) Math.sqrt(2.0D);
            float onScreen = height * (float) Math.cos(TILT) + diameter * (float) Math.sin(TILT);
            // Example: a box 2.0 high and 0.6 wide gives diameter 0.849 and onScreen 2.0·0.940 +
            // 0.849·0.342 ≈ 2.17, so at size 16 the scale is 14 / 2.17 ≈ 6.45. The 0.1 floor keeps
            // tiny boxes from producing a huge scale.
            float scale = FIT * size / 16.0F / Math.max(0.1F, Math.max(diameter, onScreen));
            // Advance the base rotation over time, while the local tilt keeps the same
            // perspective at every moment of the spin.
            float spin = (Util.getMillis() % SPIN_PERIOD_MS) / (float) SPIN_PERIOD_MS * (float) (Math.PI * 2.0D);
            Quaternionf tilt = new Quaternionf().rotateX(TILT);
            Quaternionf rotation = new Quaternionf().rotateZ((float) Math.PI).mul(tilt).rotateY(spin);
            // The pivot is half the box height, so the model turns around its middle inside the
            // x..x+size, y..y+size area.
            graphics.entity(
                    state,
                    scale,
                    new Vector3f(0.0F, height / 2.0F, 0.0F),
                    rotation,
                    tilt,
                    x,
                    y,
                    x + size,
                    y + size
            );
            return true;
        } catch (RuntimeException e) {
            OccultAE.LOGGER.warn(
                    "Erro ao desenhar {} no ícone de alma; usando o ovo",
                    EntityType.getKey(entity.getType()),
                    e
            );
            // After a draw error the type is dropped from the cache and marked as fallback, so it
            // is not built again.
            FALLBACK.add(entity.getType());
            ENTITIES.remove(entity.getType());
            return false;
        }
    }
}
