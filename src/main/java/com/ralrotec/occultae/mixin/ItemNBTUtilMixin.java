package com.ralrotec.occultae.mixin;

import com.ralrotec.occultae.spirit.SpiritNames;
import com.klikli_dev.occultism.util.ItemNBTUtil;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces Occultism's {@code generateBoundSpiritName} with the canonical name when one
 * resolves for the stack; the generator is cancelled and the canonical name is bound
 * instead. Stacks with no resolved name keep Occultism's generated name.
 */
@Mixin(value = ItemNBTUtil.class, remap = false)
public abstract class ItemNBTUtilMixin {
    /**
     * Runs at HEAD so that, when canonicalFor finds a name, it is bound and the generator is
     * cancelled before it runs. When canonicalFor is empty, Occultism's method runs unchanged.
     */
    @Inject(method = "generateBoundSpiritName", at = @At("HEAD"), cancellable = true)
    private static void occultae$useCanonicalName(final ItemStack stack, final CallbackInfo ci) {
        SpiritNames.canonicalFor(stack).ifPresent(name -> {
            ItemNBTUtil.setBoundSpiritName(stack, name);
            ci.cancel();
        });
    }
}
