// Stand-in for AE2's PatternDetailsHelper: the registry of pattern decoders, asked in registration order.
package appeng.api.crafting;

import appeng.api.stacks.AEItemKey;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PatternDetailsHelper {
    private static final List<IPatternDetailsDecoder> DECODERS = new CopyOnWriteArrayList<>();

    private PatternDetailsHelper() {
    }

    /** Registering the same decoder again is harmless. */
    public static void registerDecoder(IPatternDetailsDecoder decoder) {
        if (!DECODERS.contains(decoder)) {
            DECODERS.add(decoder);
        }
    }

    public static List<IPatternDetailsDecoder> getDecoders() {
        return List.copyOf(DECODERS);
    }

    public static boolean isEncodedPattern(ItemStack stack) {
        return DECODERS.stream().anyMatch(decoder -> decoder.isEncodedPattern(stack));
    }

    /** The first decoder that knows the item decodes it; null when none does. */
    @Nullable
    public static IPatternDetails decodePattern(ItemStack stack, Level level) {
        AEItemKey what = AEItemKey.of(stack);
        if (what == null) {
            return null;
        }
        for (IPatternDetailsDecoder decoder : DECODERS) {
            if (decoder.isEncodedPattern(stack)) {
                return decoder.decodePattern(what, level);
            }
        }
        return null;
    }
}
