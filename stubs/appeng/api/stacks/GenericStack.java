// Stand-in for AE2's GenericStack: an amount of one key, with a save codec, a fault-tolerant list codec and a packet codec.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public record GenericStack(AEKey what, long amount) {
    public static final Codec<GenericStack> CODEC = RecordCodecBuilder.create(i -> i.group(
            AEKey.CODEC.fieldOf("what").forGetter(GenericStack::what),
            Codec.LONG.fieldOf("amount").forGetter(GenericStack::amount)
    ).apply(i, GenericStack::new));

    /** A list whose unreadable entries (an unknown key type, a missing item...) are left out instead of failing the whole list. */
    public static final Codec<List<GenericStack>> FAULT_TOLERANT_LIST_CODEC = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<GenericStack> input) {
            return CODEC.listOf().encodeStart(ops, input);
        }

        public <T> DataResult<List<GenericStack>> parse(DynamicOps<T> ops, T input) {
            return ops.getStream(input).map(stream -> {
                List<GenericStack> stacks = new ArrayList<>();
                stream.forEach(element -> CODEC.parse(ops, element).result().ifPresent(stacks::add));
                return stacks;
            });
        }
    };

    public static final StreamCodec<RegistryFriendlyByteBuf, GenericStack> STREAM_CODEC = StreamCodec.of(
            (buffer, stack) -> {
                stack.what().writeKey(buffer);
                buffer.writeLong(stack.amount());
            },
            buffer -> new GenericStack(AEKey.readKey(buffer), buffer.readLong()));

    public GenericStack {
        if (what == null) {
            throw new IllegalArgumentException("GenericStack needs a key");
        }
    }

    /** Null for an empty stack. */
    @Nullable
    public static GenericStack fromItemStack(ItemStack stack) {
        AEItemKey key = AEItemKey.of(stack);
        return key == null ? null : new GenericStack(key, stack.getCount());
    }
}
