/*
 * Holds the watched mob, a threshold and a comparison mode. Every INTERVAL ticks, evaluate() reads
 * the mob's count from the grid's cached inventory and writes the result into the block's POWERED
 * state. The same settings code serves both world saving and the memory card. For menu sync,
 * screenData exposes the mode, the threshold split into two 16-bit halves, and the powered flag.
 */
package com.ralrotec.occultae.block;

import appeng.api.networking.IGrid;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.soul.SoulKey;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/** Watches one mob total in the AE2 network and drives the block's output. */
public class SoulEmitterBlockEntity extends AbstractGridBlockEntity implements MemoryCardConfigurable {
    /**
     * Upper clamp for the threshold. The lower clamp is 1, both in screenButton and when loading.
     */
    public static final int MAX_THRESHOLD = 1_000_000;
    /**
     * Indexed by button number minus one, so buttons 1 to 6 add -100, -10, -1, 1, 10 or 100.
     */
    public static final int[] STEPS = {-100, -10, -1, 1, 10, 100};
    private static final int INTERVAL = 10; // half a second

    public enum Mode {
        AT_LEAST,
        BELOW;

        public Component displayName() {
            return Component.translatable("gui.occultae.emitter.mode." + name().toLowerCase(Locale.ROOT));
        }
    }

    @Nullable private EntityType<?> mob;
    private int threshold = 64;
    private Mode mode = Mode.AT_LEAST;
    /**
     * Last value read by evaluate(). It is not saved and is reset to 0 whenever the output cannot
     * be measured.
     */
    private long amount;

    public SoulEmitterBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SOUL_EMITTER_BE.get(), pos, state, EnumSet.allOf(Direction.class), 0.5);
    }

    public @Nullable EntityType<?> mob() {
        return mob;
    }

    /**
     * Re-evaluates at once, so the output follows the new mob without waiting for the next
     * interval.
     */
    public void setMob(@Nullable EntityType<?> mob) {
        this.mob = mob;
        setChanged();
        evaluate();
    }

    public int threshold() {
        return threshold;
    }

    public Mode mode() {
        return mode;
    }

    public long amount() {
        return amount;
    }

    public boolean powered() {
        return getBlockState().getValue(SoulEmitterBlock.POWERED);
    }

    @Override
    protected void tickWork(int tickCounter) {
        if (tickCounter % INTERVAL == 0) evaluate();
    }

    /**
     * Does nothing on the client. With no mob, no grid, or an inactive node, amount becomes 0 and
     * the output turns off. For example, with a threshold of 64 and a count of 64, AT_LEAST turns
     * on and BELOW stays off.
     */
    public void evaluate() {
        if (level == null || level.isClientSide()) return;
        IGrid grid = mainNode.getGrid();
        boolean on = false;
        amount = 0;
        if (mob != null && grid != null && mainNode.isActive()) {
            amount = grid.getStorageService().getCachedInventory().get(SoulKey.of(mob));
            on = mode == Mode.AT_LEAST ? amount >= threshold : amount < threshold;
        }
        BlockState state = getBlockState();
        // Writes the block state only on a change, which avoids a neighbour update every half
        // second.
        if (state.getValue(SoulEmitterBlock.POWERED) != on) {
            level.setBlock(worldPosition, state.setValue(SoulEmitterBlock.POWERED, on), Block.UPDATE_ALL);
        }
    }

    @Override
    public int screenData(int id) {
        return switch (id) {
            case 0 -> mode.ordinal();
            // The threshold can exceed 16 bits, so it is sent in halves. For example, 1_000_000 is
            // 0xF4240, which is sent as low 0x4240 (16960) and high 15. The receiver rebuilds it
            // as 15 × 65536 + 16960.
            case 1 -> threshold & 0xFFFF;
            case 2 -> threshold >>> 16;
            case 3 -> powered() ? 1 : 0;
            default -> 0;
        };
    }

    @Override
    public boolean screenButton(Player player, int button) {
        // Button 0 toggles the mode, buttons 1 to 6 apply a step, and button 7 clears the mob. For
        // example, a threshold of 5 with button 1 gives 5 - 100, which is clamped to 1. Any other
        // button returns false without changing anything.
        if (button == 0) {
            mode = mode == Mode.AT_LEAST ? Mode.BELOW : Mode.AT_LEAST;
        } else if (button >= 1 && button <= STEPS.length) {
            threshold = Math.max(1, Math.min(MAX_THRESHOLD, threshold + STEPS[button - 1]));
        } else if (button == STEPS.length + 1) {
            mob = null;
        } else {
            return false;
        }
        setChanged();
        evaluate();
        return true;
    }

    @Override
    List<Component> describeStatus() {
        Component watching = mob == null
                ? Component.translatable("message.occultae.emitter.no_mob")
                : mob.getDescription();
        return List.of(
                getBlockState().getBlock().getName(),
                Component.translatable("message.occultae.emitter.watching_line", watching),
                Component.translatable("message.occultae.emitter.amount", amount),
                Component.translatable(mode == Mode.AT_LEAST
                        ? "message.occultae.emitter.rule_at_least" : "message.occultae.emitter.rule_below",
                        threshold),
                Component.translatable(powered()
                        ? "message.occultae.emitter.on" : "message.occultae.emitter.off"));
    }

    @Override
    public String settingsKind() {
        return "soul_emitter";
    }

    @Override
    public void exportSettings(ValueOutput output) {
        saveSettings(output);
    }

    @Override
    public void importSettings(ValueInput input, Player player) {
        loadSettings(input);
        setChanged();
        evaluate();
    }

    private void saveSettings(ValueOutput tag) {
        // The mob key is written only when a mob is set. On load, a missing key means no mob.
        if (mob != null) tag.putString("mob", BuiltInRegistries.ENTITY_TYPE.getKey(mob).toString());
        tag.putInt("threshold", threshold);
        tag.putString("mode", mode.name());
    }

    private void loadSettings(ValueInput tag) {
        // Cleared first, so data without a valid mob id clears a previously watched mob instead of
        // keeping it.
        mob = null;
        Identifier id = tag.getString("mob").map(Identifier::tryParse).orElse(null);
        if (id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
            mob = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        }
        // Out-of-range values are clamped into 1..MAX_THRESHOLD, and a missing threshold falls
        // back to 64.
        threshold = Math.max(1, Math.min(MAX_THRESHOLD, tag.getIntOr("threshold", 64)));
        try {
            // An unknown mode name falls back to AT_LEAST instead of failing the load.
            mode = Mode.valueOf(tag.getStringOr("mode", "AT_LEAST"));
        } catch (IllegalArgumentException ignored) {
            mode = Mode.AT_LEAST;
        }
    }

    @Override
    protected void saveAdditional(ValueOutput tag) {
        super.saveAdditional(tag);
        saveSettings(tag);
    }

    @Override
    protected void loadAdditional(ValueInput tag) {
        super.loadAdditional(tag);
        loadSettings(tag);
    }
}
