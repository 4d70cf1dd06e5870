/*
 * Keeps two independent links on the item stack as data components, each a dimension-qualified
 * position: one to a Reliquary and one to a Summoner. useOn handles sneak-clicks on blocks: it
 * writes one of the links, or sends anchor blocks to pointAnchor. designate is called by the
 * entity-interaction event handler and works through the Reliquary link. Both private resolvers
 * check the link again on every use (set, same dimension, loaded, right block entity), message the
 * player in red and return null on failure. The tooltip reads both links back.
 */
package com.ralrotec.occultae.soul;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.block.SummonerBlockEntity;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Soul Designator. Shift + right-clicking a Soul Reliquary links the tool to
 * it; from then on, right-clicking a living entity adds that entity's mob type
 * to the linked Reliquary's filter, and sneaking + right-clicking removes it.
 * Shift + right-clicking a Summoner links the tool to it, and shift +
 * right-clicking a summon anchor toggles that anchor on the linked Summoner.
 */
public class SoulDesignatorItem extends Item {

    public SoulDesignatorItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockEntity blockEntity = level.getBlockEntity(pos);

        // Anchors are recognised by block state, not by block entity, so the test below accepts
        // them whatever getBlockEntity returns, including null.
        boolean anchorBlock = level.getBlockState(pos).is(ModRegistry.SUMMON_ANCHOR.get());
        // Any other click returns PASS, so nothing is consumed. That covers a missing player, a
        // player who is not sneaking, or a block that is not a Reliquary, Summoner or anchor.
        if (player == null || !player.isShiftKeyDown()
                || !(blockEntity instanceof SoulReliquaryBlockEntity)
                        && !(blockEntity instanceof SummonerBlockEntity)
                        && !anchorBlock) {
            return InteractionResult.PASS;
        }
        // Only the server writes links or toggles anchors. The client skips this block but still
        // reaches the SUCCESS return, so both sides treat the click as handled.
        if (!level.isClientSide()) {
            ItemStack stack = context.getItemInHand();
            if (blockEntity instanceof SoulReliquaryBlockEntity) {
                // This overwrites any earlier Reliquary link and leaves the Summoner link alone.
                // Storing the dimension lets linkedReliquary reject use from another dimension.
                stack.set(ModRegistry.LINKED_RELIQUARY.get(),
                        GlobalPos.of(level.dimension(), pos));
                player.sendOverlayMessage(Component.translatable(
                        "message.occultae.designator.linked",
                        pos.getX(), pos.getY(), pos.getZ()
                ).withStyle(ChatFormatting.AQUA));
                // The chime pitch tells the actions apart: 1.2 for a Reliquary link, 1.1 for a
                // Summoner link and 1.3 for an anchor toggle.
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 1.0f, 1.2f);
            } else if (blockEntity instanceof SummonerBlockEntity) {
                stack.set(ModRegistry.LINKED_SUMMONER.get(),
                        GlobalPos.of(level.dimension(), pos));
                player.sendOverlayMessage(Component.translatable(
                        "message.occultae.designator.summoner_linked",
                        pos.getX(), pos.getY(), pos.getZ()
                ).withStyle(ChatFormatting.AQUA));
                level.playSound(null, pos, SoundEvents.AMETHYST_BLOCK_CHIME,
                        SoundSource.PLAYERS, 1.0f, 1.1f);
            } else {
                // This branch is reached only for anchor blocks whose block entity is neither a
                // Reliquary nor a Summoner, because those two branches are tested first.
                pointAnchor(player, stack, pos);
            }
        }
        return InteractionResult.SUCCESS;
    }

    /** Toggles an anchor on the linked Summoner. */
    public static boolean pointAnchor(Player player, ItemStack stack, BlockPos anchor) {
        // linkedSummoner has already told the player why it failed, so this returns false without
        // a message of its own.
        SummonerBlockEntity summoner = linkedSummoner(player, stack);
        if (summoner == null) {
            return false;
        }
        // Clicking the anchor that equals selectedAnchor unlinks it, and clicking any other anchor
        // tries to link it. Clearing skips the unlock check below, so an anchor can always be
        // cleared.
        if (anchor.equals(summoner.selectedAnchor())) {
            summoner.unlinkAnchor(anchor);
            player.sendOverlayMessage(Component.translatable(
                            "message.occultae.designator.anchor_cleared")
                    .withStyle(ChatFormatting.GOLD));
        } else {
            if (!summoner.anchorsUnlocked()) {
                player.sendOverlayMessage(Component.translatable(
                                "message.occultae.designator.anchor_needs_afrit")
                        .withStyle(ChatFormatting.RED));
                return false;
            }
            if (!summoner.linkAnchor(anchor)) {
                // MAX_ANCHORS is only a message argument. Whether the anchor fits is decided
                // solely by linkAnchor's result.
                player.sendOverlayMessage(Component.translatable(
                                "message.occultae.designator.anchor_full",
                                SummonerBlockEntity.MAX_ANCHORS)
                        .withStyle(ChatFormatting.RED));
                return false;
            }
            player.sendOverlayMessage(Component.translatable(
                            "message.occultae.designator.anchor_selected",
                            anchor.getX(), anchor.getY(), anchor.getZ())
                    .withStyle(ChatFormatting.GREEN));
        }
        // Both success paths, clearing and linking, end here. Every failure returned earlier
        // without a sound.
        player.level().playSound(null, anchor, SoundEvents.AMETHYST_BLOCK_CHIME,
                SoundSource.PLAYERS, 1.0f, 1.3f);
        return true;
    }

    @Nullable
    private static SummonerBlockEntity linkedSummoner(Player player, ItemStack stack) {
        GlobalPos linked = stack.get(ModRegistry.LINKED_SUMMONER.get());
        if (linked == null) {
            player.sendOverlayMessage(Component.translatable(
                            "message.occultae.designator.no_summoner")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        // One message covers three failures: a link in another dimension, an unloaded position, or
        // no Summoner at that spot. The dimension is compared first, so the position is looked up
        // only in the level it was recorded for.
        if (!linked.dimension().equals(player.level().dimension())
                || !player.level().isLoaded(linked.pos())
                || !(player.level().getBlockEntity(linked.pos()) instanceof SummonerBlockEntity summoner)) {
            player.sendOverlayMessage(Component.translatable(
                            "message.occultae.designator.summoner_unavailable")
                    .withStyle(ChatFormatting.RED));
            return null;
        }
        return summoner;
    }

    /**
     * Adds {@code target}'s type to, or with {@code remove} removes it from,
     * the filter of the tool's linked Reliquary. Returns whether the filter
     * changed.
     */
    public static boolean designate(Player player, ItemStack stack,
            LivingEntity target, boolean remove) {
        // linkedReliquary sends its own failure message, so a null result needs no more reporting.
        SoulReliquaryBlockEntity reliquary = linkedReliquary(player, stack);
        if (reliquary == null) {
            return false;
        }
        boolean changed;
        if (remove) {
            // The result of removeFromFilter picks both the message key and its colour: gold with
            // the "removed" text, or yellow when the type was not in the filter.
            changed = reliquary.removeFromFilter(target.getType());
            player.sendOverlayMessage(Component.translatable(
                    changed ? "message.occultae.filter.removed"
                            : "message.occultae.filter.not_listed",
                    target.getType().getDescription()
            ).withStyle(changed ? ChatFormatting.GOLD : ChatFormatting.YELLOW));
        } else {
            // When adding, addAndReport decides whether the filter changed and sends the message
            // itself.
            changed = SoulReliquaryMenu.addAndReport(reliquary, target.getType(), player);
        }
        // Effects play only when the filter really changed. The particles appear at mid-height, so
        // a mob at Y 64 with height 1.8 gets them at 64.9. A removal plays the sound at pitch 0.7
        // and an add at 1.3.
        if (changed && player.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL, target.getX(),
                    target.getY() + target.getBbHeight() / 2.0f, target.getZ(),
                    8, 0.3, 0.4, 0.3, 0.02);
            sl.playSound(null, target.blockPosition(),
                    SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS,
                    0.6f, remove ? 0.7f : 1.3f);
        }
        return changed;
    }

    @Nullable
    private static SoulReliquaryBlockEntity linkedReliquary(Player player, ItemStack stack) {
        // The failures are tested in order (no link, other dimension, unloaded, no Reliquary
        // there) and each has its own message key. Only a Reliquary returns early, so problem is
        // always non-null when the message line is reached.
        GlobalPos linked = stack.get(ModRegistry.LINKED_RELIQUARY.get());
        String problem = null;
        if (linked == null) {
            problem = "message.occultae.designator.not_linked";
        } else if (!linked.dimension().equals(player.level().dimension())) {
            problem = "message.occultae.designator.other_dimension";
        } else if (!player.level().isLoaded(linked.pos())) {
            problem = "message.occultae.designator.unloaded";
        } else if (player.level().getBlockEntity(linked.pos()) instanceof SoulReliquaryBlockEntity reliquary) {
            return reliquary;
        } else {
            problem = "message.occultae.designator.missing";
        }
        player.sendOverlayMessage(Component.translatable(problem).withStyle(ChatFormatting.RED));
        return null;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
            TooltipDisplay tooltipDisplay, Consumer<Component> lines, TooltipFlag flag) {
        // The Reliquary line always appears: aqua with position and dimension id when linked, red
        // otherwise. The Summoner line appears only when that link exists. The five grey usage
        // lines always follow.
        GlobalPos linked = stack.get(ModRegistry.LINKED_RELIQUARY.get());
        if (linked != null) {
            BlockPos pos = linked.pos();
            lines.accept(Component.translatable(
                    "tooltip.occultae.designator.linked",
                    pos.getX(), pos.getY(), pos.getZ(), linked.dimension().identifier().toString()
            ).withStyle(ChatFormatting.AQUA));
        } else {
            lines.accept(Component.translatable("tooltip.occultae.designator.unlinked")
                    .withStyle(ChatFormatting.RED));
        }
        GlobalPos summoner = stack.get(ModRegistry.LINKED_SUMMONER.get());
        if (summoner != null) {
            BlockPos pos = summoner.pos();
            lines.accept(Component.translatable(
                    "tooltip.occultae.designator.summoner",
                    pos.getX(), pos.getY(), pos.getZ(), summoner.dimension().identifier().toString()
            ).withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        lines.accept(Component.translatable("tooltip.occultae.designator.usage_link")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.occultae.designator.usage_add")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.occultae.designator.usage_remove")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.occultae.designator.usage_summoner")
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.occultae.designator.usage_anchor")
                .withStyle(ChatFormatting.GRAY));
    }
}
