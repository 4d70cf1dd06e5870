/*
 * Moves tamed spirits between the world and item form, with one item serving as both the empty and
 * the filled unit: a stack is filled exactly when it carries the captured-spirit data component
 * that spiritOf reads. capture checks the held stack and the target, drops everything the spirit
 * carries, takes a CapturedSpirit snapshot, removes the entity and gives the player a filled stack
 * of the same item. release goes the other way: it creates an entity of the stored type, loads the
 * saved data, then sets position, owner, skin and name before adding it to the level. The glint
 * and the tooltip both depend on whether spiritOf finds the component.
 */
package com.ralrotec.occultae.block;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.ItemStacksResourceHandler;

import org.jetbrains.annotations.Nullable;

/** The capture/spawn item for {@link SpiritMachineBlock hosts}. An empty unit and a filled
 *  unit are the SAME item; the captured spirit rides a data component. */
public class SpiritMachineItem extends BlockItem {

    public SpiritMachineItem(SpiritMachineBlock block, Properties properties) {
        super(block, properties);
    }

    /** The captured identity riding this stack, or null when it is an empty unit. */
    public static @Nullable CapturedSpirit spiritOf(ItemStack stack) {
        return stack.get(ModRegistry.CAPTURED_SPIRIT.get());
    }

    /**
     * Builds a one-item stack of the given item with the spirit attached; capture passes the held
     * item, so the filled unit is the same item as the empty one it replaces.
     */
    public static ItemStack filled(ItemLike item, CapturedSpirit spirit) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModRegistry.CAPTURED_SPIRIT.get(), spirit);
        return stack;
    }

    /** Capture rules: tamed spirits only, the owner (or creative) only, and everything they
     *  carry drops first. Success consumes the held unit and hands back a filled one in its
     *  place. */
    public static boolean capture(Player player, InteractionHand hand, SpiritEntity spirit) {
        ItemStack held = player.getItemInHand(hand);
        // Refuses without a message if the held item is not a machine unit, already holds a
        // spirit, the spirit cannot be captured, the entity is not on the server, or it is dead.
        // The pattern binding also supplies the ServerLevel that the drops and effects below need.
        if (!(held.getItem() instanceof SpiritMachineItem)
                || spiritOf(held) != null
                || !CapturedSpirit.canCapture(spirit)
                || !(spirit.level() instanceof ServerLevel server)
                || !spirit.isAlive()) {
            return false;
        }
        // This is the only refusal that tells the player why. It parses as untamed OR (not owner
        // AND not creative), so an untamed spirit is refused even in creative mode.
        if (!spirit.isTame()
                || !(player.getUUID().equals(CapturedSpirit.ownerOf(spirit))
                || player.getAbilities().instabuild)) {
            player.sendOverlayMessage(Component.translatable(
                    "message.occultae.mill.not_yours").withStyle(ChatFormatting.RED));
            return false;
        }
        ItemStacksResourceHandler inventory = spirit.getInventory();
        // Empties every inventory slot into the world before the entity is discarded, so the items
        // are not lost with it. A non-positive amount becomes a zero-count stack, which is empty
        // and is skipped.
        for (int slot = 0; slot < inventory.size(); slot++) {
            ItemResource resource = inventory.getResource(slot);
            ItemStack stack = resource.toStack(
                    inventory.getAmountAsLong(slot) > 0 ? (int) inventory.getAmountAsLong(slot) : 0);
            if (!stack.isEmpty()) {
                spirit.spawnAtLocation(server, stack);
                inventory.set(slot, ItemResource.EMPTY, 0);
            }
        }
        // The main-hand item is handled separately. A copy is dropped, then the hand is cleared.
        if (!spirit.getMainHandItem().isEmpty()) {
            spirit.spawnAtLocation(server, spirit.getMainHandItem().copy());
            spirit.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }
        // The snapshot is taken from the live entity after its items have been dropped and before
        // discard removes it.
        CapturedSpirit captured = CapturedSpirit.of(spirit);
        Vec3 at = spirit.position();
        spirit.discard();
        ItemStack filled = filled(held.getItem(), captured);
        // Creative players keep their empty unit; everyone else uses one up.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        // When that was the last unit, the filled one takes its place in the same hand. Otherwise
        // it goes into the inventory, or drops at the player when the inventory is full. A
        // creative player's stack never shrinks here, so in creative the filled unit always takes
        // the inventory path.
        if (held.isEmpty()) {
            player.setItemInHand(hand, filled);
        } else if (!player.getInventory().add(filled)) {
            player.drop(filled, false);
        }
        server.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 0.9F, 1.4F);
        server.sendParticles(ParticleTypes.PORTAL, at.x, at.y + 0.8, at.z,
                30, 0.3, 0.5, 0.3, 0.4);
        player.sendOverlayMessage(Component.translatable(
                "message.occultae.mill.captured", captured.displayName())
                .withStyle(ChatFormatting.GREEN));
        return true;
    }

    /** Release a trapped spirit as a live spirit entity at the given spot, tamed to the
     *  releaser if not already theirs. Returns false only when the entity cannot be created. */
    public static boolean release(ServerLevel level, CapturedSpirit spirit, Vec3 at, Player owner) {
        EntityType<?> type = spirit.entityType();
        // Any result that is not a SpiritEntity, null included, returns false before the level is
        // touched.
        if (!(type.create(level, EntitySpawnReason.LOAD) instanceof SpiritEntity entity)) {
            return false;
        }
        // Loads from a copy of the stored tag, so the CapturedSpirit record itself is left
        // unchanged. Empty data keeps the fresh entity's defaults.
        if (!spirit.data().isEmpty()) {
            entity.load(TagValueInput.create(ProblemReporter.DISCARDING,
                    level.registryAccess(), spirit.data().copy()));
        }
        // Runs after the load, so the release point replaces any position in the saved data. Yaw
        // is random in [0, 360) and pitch is 0.
        entity.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360F, 0F);
        // Tames only when the loaded owner is someone else, so a spirit released by its own owner
        // keeps the taming state it was loaded with.
        if (!owner.getUUID().equals(CapturedSpirit.ownerOf(entity))) {
            entity.tame(owner);
        }
        // The skin is written after the NBT load.
        entity.getEntityData().set(SpiritEntity.SKIN, spirit.skin());
        // An empty stored name leaves any custom name that came from the loaded data.
        if (!spirit.name().isEmpty()) {
            entity.setCustomName(Component.literal(spirit.name()));
        }
        level.addFreshEntity(entity);
        level.sendParticles(ParticleTypes.PORTAL, at.x, at.y + 0.8, at.z,
                30, 0.3, 0.5, 0.3, 0.4);
        return true;
    }

    /**
     * Filled units glint and empty ones do not.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return spiritOf(stack) != null;
    }

    /**
     * Empty units get one gray line. Filled units get the spirit's display name and the name of
     * its tier, followed by a darker release hint.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        CapturedSpirit spirit = spiritOf(stack);
        if (spirit == null) {
            tooltip.accept(Component.translatable(
                    "item.occultae.spirit_mill.empty").withStyle(ChatFormatting.GRAY));
        } else {
            tooltip.accept(Component.translatable(
                    "item.occultae.spirit_mill.captured", spirit.displayName(),
                    Ascension.tierName(spirit.tier())).withStyle(ChatFormatting.GRAY));
            tooltip.accept(Component.translatable(
                    "item.occultae.spirit_mill.release").withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
