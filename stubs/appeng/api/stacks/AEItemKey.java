// Stand-in for AE2's AEItemKey: an item plus its components (count-less), the key of item storage.
package appeng.api.stacks;

import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class AEItemKey extends AEKey {
    public static final MapCodec<AEItemKey> MAP_CODEC = ItemStack.CODEC.fieldOf("item")
            .xmap(AEItemKey::of, AEItemKey::toStack);

    /** A count-1 copy, never handed out for writing. */
    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
    }

    /** Null for an empty stack. */
    @Nullable
    public static AEItemKey of(@Nullable ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack.copyWithCount(1));
    }

    public static AEItemKey of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(ItemLike item) {
        return stack.getItem() == item.asItem();
    }

    public ItemStack getReadOnlyStack() {
        return stack;
    }

    public ItemStack toStack() {
        return stack.copy();
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public AEKeyType getType() {
        return AEItemKeyType.INSTANCE;
    }

    @Override
    public AEKey dropSecondary() {
        return of(stack.getItem());
    }

    @Override
    public void toTag(ValueOutput output) {
        output.store("item", ItemStack.CODEC, stack);
    }

    @Override
    public Object getPrimaryKey() {
        return stack.getItem();
    }

    @Override
    public Identifier getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public void writeToPacket(RegistryFriendlyByteBuf data) {
        // Sends the stack as an NBT compound encoded with plain NbtOps, where AE2 writes item keys
        // with ItemStack's stream codec; readFromPacket below expects this same compound form.
        ByteBufCodecs.COMPOUND_TAG.encode(data, (CompoundTag) ItemStack.CODEC.encodeStart(NbtOps.INSTANCE, stack).getOrThrow());
    }

    static AEItemKey readFromPacket(RegistryFriendlyByteBuf data) {
        return of(ItemStack.CODEC.parse(NbtOps.INSTANCE, ByteBufCodecs.COMPOUND_TAG.decode(data)).getOrThrow());
    }

    @Override
    protected Component computeDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {
        // Split into full stacks of the item's stack size.
        while (amount > 0) {
            int count = (int) Math.min(amount, stack.getMaxStackSize());
            drops.add(toStack(count));
            amount -= count;
        }
    }

    @Override
    public boolean hasComponents() {
        return !ItemStack.isSameItemSameComponents(stack, new ItemStack(stack.getItem()));
    }

    @Override
    public boolean isTagged(TagKey<?> tag) {
        return tag.cast(Registries.ITEM).map(stack::is).orElse(false);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AEItemKey other && ItemStack.isSameItemSameComponents(stack, other.stack);
    }

    @Override
    public int hashCode() {
        return stack.getItem().hashCode();
    }

    @Override
    public String toString() {
        return "AEItemKey[" + getId() + "]";
    }
}
