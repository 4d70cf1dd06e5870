// Stand-in for AE2's AEKeyType: one kind of storable key (items, souls...), with its codec and packet reader.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.stream.Stream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;

public abstract class AEKeyType {
    /** Encodes a key type by its id, looked up in {@link AEKeyTypes}. */
    public static final Codec<AEKeyType> CODEC = Identifier.CODEC.flatXmap(id -> {
        AEKeyType type = AEKeyTypes.get(id);
        return type != null ? DataResult.success(type) : DataResult.error(() -> "Unknown key type " + id);
    }, type -> DataResult.success(type.getId()));

    private final Identifier id;
    private final Class<? extends AEKey> keyClass;
    private final Component description;

    protected AEKeyType(Identifier id, Class<? extends AEKey> keyClass, Component description) {
        this.id = id;
        this.keyClass = keyClass;
        this.description = description;
    }

    public final Identifier getId() {
        return id;
    }

    public final Class<? extends AEKey> getKeyClass() {
        return keyClass;
    }

    public Component getDescription() {
        return description;
    }

    public abstract MapCodec<? extends AEKey> codec();

    public abstract AEKey readFromPacket(RegistryFriendlyByteBuf input);

    /** How many units of this type fit in one storage byte. */
    public int getAmountPerByte() {
        return 8;
    }

    public Stream<TagKey<?>> getTagNames() {
        return Stream.empty();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
