/*
 * A seal item that raises a machine block's ascension property by exactly one tier. A right-click
 * first reaches onItemUseFirst, which passes on blocks without the property and otherwise calls
 * apply. apply works out a Result on both sides. Only on the server does it rewrite the block, use
 * up the seal, play a sound, spawn particles and show the player an overlay message. The tooltip
 * shows the tier the seal goes from and the tier it goes to.
 */
package com.ralrotec.occultae.ascension;

import com.ralrotec.occultae.chamber.ChamberTier;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;

/**
 * The seal that raises a machine by one consecutive ascension tier. Using it on
 * a block with an ascension converts the block in place and spends the seal.
 */
public class AscensionSealItem extends Item {

    /**
     * The tier this seal raises to. The tooltip reads the tier just before it in ChamberTier, so
     * this tier must have a predecessor.
     */
    private final ChamberTier tier;

    public AscensionSealItem(Item.Properties properties, ChamberTier tier) {
        super(properties);
        this.tier = tier;
    }

    public ChamberTier tier() {
        return tier;
    }

    @Override
    public net.minecraft.world.InteractionResult onItemUseFirst(ItemStack stack,
            net.minecraft.world.item.context.UseOnContext context) {
        net.minecraft.world.level.Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        // PASS lets normal item and block use continue on blocks that carry no ascension.
        if (!state.hasProperty(Ascension.PROPERTY)) {
            return net.minecraft.world.InteractionResult.PASS;
        }
        Result result = apply(level, pos, stack, context.getPlayer());
        // Every outcome other than ASCENDED returns FAIL, which ends the click there.
        return result == Result.ASCENDED
                ? net.minecraft.world.InteractionResult.SUCCESS
                : net.minecraft.world.InteractionResult.FAIL;
    }

    /** Why a seal did, or did not, take. */
    public enum Result {ASCENDED, ALREADY, NEEDS_PREVIOUS, NOT_A_MACHINE}

    /**
     * Climbs the machine one tier if that is exactly the next consecutive step;
     * the actual use path.
     */
    public Result apply(net.minecraft.world.level.Level level, BlockPos pos,
            ItemStack stack, net.minecraft.world.entity.player.Player player) {
        net.minecraft.world.level.block.state.BlockState state =
                level.getBlockState(pos);
        if (!state.hasProperty(Ascension.PROPERTY)) {
            return Result.NOT_A_MACHINE;
        }
        ChamberTier current = state.getValue(Ascension.PROPERTY);
        Result result;
        // Take a block at FOLIOT. A seal for FOLIOT, or for any tier at or below it, gives
        // ALREADY. A seal for FOLIOT.next() gives ASCENDED. A seal two tiers above FOLIOT fails
        // the next() check and gives NEEDS_PREVIOUS.
        if (current.ordinal() >= tier.ordinal()) {
            result = Result.ALREADY;
        } else if (current.next() != tier) {
            result = Result.NEEDS_PREVIOUS;
        } else {
            result = Result.ASCENDED;
        }
        // The client returns its prediction from its own copy of the block state without changing
        // anything; the server does the real work.
        if (level.isClientSide()) {
            return result;
        }
        switch (result) {
            case ASCENDED -> {
                // setValue keeps the block's other properties. UPDATE_ALL notifies neighbours and
                // sends the change to clients.
                level.setBlock(pos, state.setValue(Ascension.PROPERTY, tier), Block.UPDATE_ALL);
                // Creative players keep the seal; when there is no player, the seal is always used
                // up.
                if (player == null || !player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
                // A null player means no one is left out, so every nearby client hears the sound.
                level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 0.8f, 1.2f);
                if (level instanceof net.minecraft.server.level.ServerLevel server) {
                    // 24 soul-fire particles, spread 0.45, 0.4 and 0.45 blocks around a point just
                    // above the block's centre, at speed 0.02.
                    server.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL_FIRE_FLAME,
                            pos.getX() + 0.5, pos.getY() + 0.6, pos.getZ() + 0.5,
                            24, 0.45, 0.4, 0.45, 0.02);
                }
                tell(player, Component.translatable("message.occultae.ascension.ascended",
                        state.getBlock().getName(), Ascension.tierName(tier)));
            }
            case ALREADY -> tell(player, Component.translatable("message.occultae.ascension.already",
                    Ascension.tierName(current)).withStyle(ChatFormatting.GRAY));
            case NEEDS_PREVIOUS -> tell(player,
                    Component.translatable("message.occultae.ascension.needs_previous",
                            Ascension.tierName(current.next()))
                            .withStyle(ChatFormatting.RED));
            // NOT_A_MACHINE has already returned above, so nothing else is left to handle here.
            default -> {}
        }
        return result;
    }

    /**
     * Shows the message in the overlay above the hotbar. Calls made without a player are skipped.
     */
    private static void tell(net.minecraft.world.entity.player.Player player, Component message) {
        if (player != null) {
            player.sendOverlayMessage(message);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, net.minecraft.world.item.component.TooltipDisplay display, Consumer<Component> lines,
            TooltipFlag flag) {
        super.appendHoverText(stack, context, display, lines, flag);
        // Picks the tier just before this seal's tier by ordinal, which is the tier a block must
        // be at for the seal to take.
        ChamberTier from = ChamberTier.values()[tier.ordinal() - 1];
        lines.accept(Component.translatable("item.occultae.ascension_seal.effect",
                Ascension.tierName(from), Ascension.tierName(tier)).withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("item.occultae.ascension_seal.hint")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
