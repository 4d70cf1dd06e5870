// Stand-in for AE2's AEKey: an immutable "what" (an item, a soul...) that storage counts amounts of.
package appeng.api.stacks;

import com.mojang.serialization.Codec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public abstract class AEKey {
    /** The key type's id under "#t", the key's own fields beside it. */
    public static final String TYPE_FIELD = "#t";
    public static final Codec<AEKey> CODEC = AEKeyType.CODEC.dispatch(TYPE_FIELD, AEKey::getType, AEKeyType::codec);

    @Nullable
    private Component displayName;

    public abstract AEKeyType getType();

    public abstract AEKey dropSecondary();

    public abstract void toTag(ValueOutput output);

    public abstract Object getPrimaryKey();

    public abstract Identifier getId();

    public abstract void writeToPacket(RegistryFriendlyByteBuf data);

    protected abstract Component computeDisplayName();

    public abstract void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos);

    public abstract boolean hasComponents();

    public boolean isTagged(TagKey<?> tag) {
        return false;
    }

    public final Component getDisplayName() {
        if (displayName == null) {
            displayName = computeDisplayName();
        }
        return displayName;
    }

    /** Same layout as {@link #CODEC}: the type id, then the key's own fields. */
    public final void toTagGeneric(ValueOutput output) {
        output.putString(TYPE_FIELD, getType().getId().toString());
        toTag(output);
    }

    @Nullable
    public static AEKey fromTagGeneric(ValueInput input) {
        Identifier typeId = Identifier.tryParse(input.getStringOr(TYPE_FIELD, ""));
        AEKeyType type = typeId == null ? null : AEKeyTypes.get(typeId);
        if (type == null) {
            return null;
        }
        return input.read(type.codec()).orElse(null);
    }

    /** Writes the type id, then the key's own packet form. */
    public final void writeKey(RegistryFriendlyByteBuf data) {
        // Writes the key type's full identifier, where AE2 writes a numeric registry id for the
        // type.
        data.writeIdentifier(getType().getId());
        writeToPacket(data);
    }

    public static AEKey readKey(RegistryFriendlyByteBuf data) {
        Identifier typeId = data.readIdentifier();
        AEKeyType type = AEKeyTypes.get(typeId);
        if (type == null) {
            // An unknown key type throws here, whereas AE2's readKey logs the error and returns
            // null.
            throw new IllegalArgumentException("Unknown key type " + typeId);
        }
        return type.readFromPacket(data);
    }
}
