// Stand-in for Minecraft's ItemStackTemplate: an immutable description of a non-empty stack that makes fresh copies.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public final class ItemStackTemplate {
    public static final Codec<ItemStackTemplate> CODEC =
            ItemStack.CODEC.xmap(ItemStackTemplate::fromNonEmptyStack, ItemStackTemplate::create);
    /** Sent as the CODEC's compound tag. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStackTemplate> STREAM_CODEC = StreamCodec.of(
            (buf, template) -> ByteBufCodecs.COMPOUND_TAG.encode(buf,
                    (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, template).getOrThrow()),
            buf -> CODEC.parse(NbtOps.INSTANCE, ByteBufCodecs.COMPOUND_TAG.decode(buf)).getOrThrow());

    private final ItemStack stack;

    private ItemStackTemplate(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Empty stack has no template");
        }
        return new ItemStackTemplate(stack.copy());
    }

    public Item item() {
        return stack.getItem();
    }

    public int count() {
        return stack.getCount();
    }

    public ItemStack create() {
        return stack.copy();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemStackTemplate template && ItemStack.matches(stack, template.stack);
    }

    @Override
    public int hashCode() {
        return item().hashCode() * 31 + count();
    }

    @Override
    public String toString() {
        return stack.toString();
    }
}
