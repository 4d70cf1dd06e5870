// Stand-in for AE2's item key type (ae2:i): the built-in key type of AEItemKey.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Item tags are not listed here, because getTagNames keeps the base class's empty stream, unlike
 * AE2's item key type, which lists the item registry's tag names.
 */
final class AEItemKeyType extends AEKeyType {
    static final AEItemKeyType INSTANCE = new AEItemKeyType();

    private AEItemKeyType() {
        super(Identifier.fromNamespaceAndPath("ae2", "i"), AEItemKey.class, Component.translatable("gui.ae2.items"));
    }

    @Override
    public MapCodec<? extends AEKey> codec() {
        return AEItemKey.MAP_CODEC;
    }

    @Override
    public AEKey readFromPacket(RegistryFriendlyByteBuf input) {
        return AEItemKey.readFromPacket(input);
    }
}
