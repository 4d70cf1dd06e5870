// Stand-in for Occultism's ItemNBTUtil: reads and writes the spirit name bound to an item (component occultism:spirit_name).
package com.klikli_dev.occultism.util;

import com.mojang.serialization.Codec;

import java.util.concurrent.ThreadLocalRandom;
import java.util.function.BiConsumer;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class ItemNBTUtil {
    public static final DataComponentType<String> SPIRIT_NAME = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE,
            Identifier.fromNamespaceAndPath("occultism", "spirit_name"),
            DataComponentType.<String>builder().persistent(Codec.STRING).networkSynchronized(ByteBufCodecs.STRING_UTF8).build());

    private static final String[] SYLLABLES = {"ab", "ar", "ba", "dal", "el", "gor", "ith", "ka", "mor", "na", "ru", "sa", "thul", "va", "xe", "zor"};

    /**
     * Mixin stand-in hook: there is no mixin runtime, so generateBoundSpiritName calls this at its head with a
     * cancellable CallbackInfo, as the @Inject(at = HEAD, cancellable = true) handler listed in the mod's mixin
     * config would be called; a cancelled callback skips the generator. The loader sets
     * this hook to the mixin's handler when it applies the mod's mixin config.
     */
    public static BiConsumer<ItemStack, CallbackInfo> generateBoundSpiritNameHeadHook = (stack, callback) -> {};

    private ItemNBTUtil() {}

    public static void setBoundSpiritName(ItemStack stack, String name) {
        stack.set(SPIRIT_NAME, name);
    }

    public static @Nullable String getBoundSpiritName(ItemStack stack) {
        return stack.get(SPIRIT_NAME);
    }

    /** Binds a freshly generated spirit name to the stack. */
    public static void generateBoundSpiritName(ItemStack stack) {
        CallbackInfo callback = new CallbackInfo("generateBoundSpiritName", true);
        generateBoundSpiritNameHeadHook.accept(stack, callback);
        if (callback.isCancelled()) {
            return;
        }
        ThreadLocalRandom random = ThreadLocalRandom.current();
        StringBuilder name = new StringBuilder();
        for (int i = 2 + random.nextInt(2); i > 0; i--) {
            name.append(SYLLABLES[random.nextInt(SYLLABLES.length)]);
        }
        name.setCharAt(0, Character.toUpperCase(name.charAt(0)));
        setBoundSpiritName(stack, name.toString());
    }
}
