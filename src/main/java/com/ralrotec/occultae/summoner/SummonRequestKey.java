/*
 * Wraps a SummonTarget as an AE2 key so soul and ritual summons can be requested and tracked like
 * stored stacks. Every way of getting a key (direct calls, the map codec and packet reads) goes
 * through of, so each target has a single shared instance. Saving to tags goes through
 * SummonTarget.save, while packets write the soul flag and then the id, and read them back in that
 * order. Equality, hashing and the primary key all come from the target alone.
 */
package com.ralrotec.occultae.summoner;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * One craftable target as AE2 sees it: a soul (keyed by mob type) or a ritual
 * (keyed by ritual id).
 *
 * Keys are interned: {@link #of} returns one instance per target.
 */
public final class SummonRequestKey extends AEKey {

    /**
     * Decoding goes through of rather than the constructor, so a key loaded from saved data is the
     * same interned instance that live code already holds for that target.
     */
    public static final MapCodec<SummonRequestKey> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i
        .group(
            Codec.BOOL.fieldOf("soul").forGetter(k -> k.target.soul()),
            Identifier.CODEC.fieldOf("id").forGetter(k -> k.target.id()))
        .apply(i, (soul, id) -> of(new SummonTarget(soul, id))));

    /** Intern table: one key per target. */
    private static final Map<SummonTarget, SummonRequestKey> CACHE = new ConcurrentHashMap<>();

    private final SummonTarget target;

    private SummonRequestKey(SummonTarget target) {
        this.target = target;
    }

    public static SummonRequestKey of(SummonTarget target) {
        // computeIfAbsent on the concurrent map builds at most one key per target even under
        // parallel calls; nothing removes entries, so the table grows with each distinct target
        // ever seen.
        return CACHE.computeIfAbsent(target, SummonRequestKey::new);
    }

    public SummonTarget target() {
        return target;
    }

    /** The entity type named by the target id; meaningful for soul targets. */
    public EntityType<?> soulType() {
        return BuiltInRegistries.ENTITY_TYPE.getValue(target.id());
    }

    @Override
    public AEKeyType getType() {
        return SummonRequestKeyType.INSTANCE;
    }

    @Override
    public AEKey dropSecondary() {
        // There is no secondary data to strip, so the key is its own reduced form.
        return this;
    }

    @Override
    public void toTag(ValueOutput output) {
        target.save(output);
    }

    @Override
    public Object getPrimaryKey() {
        return target;
    }

    @Override
    public Identifier getId() {
        return target.id();
    }

    public void writeToPacket(RegistryFriendlyByteBuf buffer) {
        // The write order must match readFromPacket, which reads the boolean first and then the
        // identifier.
        buffer.writeBoolean(target.soul());
        buffer.writeIdentifier(target.id());
    }

    static SummonRequestKey readFromPacket(RegistryFriendlyByteBuf buffer) {
        boolean soul = buffer.readBoolean();
        // Packet-decoded keys are also routed through of, so they compare identical to keys built
        // locally.
        return of(new SummonTarget(soul, buffer.readIdentifier()));
    }

    @Override
    protected Component computeDisplayName() {
        if (target.soul()) {
            return Component.translatable("key.occultae.summon_soul", soulType().getDescription());
        }
        // For a ritual the inner name comes from RitualNames, so an id of
        // occultism:ritual/summon_foliot becomes the key
        // item.occultism.ritual_dummy.summon_foliot.
        return Component.translatable("key.occultae.summon_ritual", RitualNames.of(target.id()));
    }

    /**
     * Left empty, so a summon request never turns into items when AE2 asks for drops.
     */
    @Override
    public void addDrops(long amount, List<ItemStack> drops, Level level, BlockPos pos) {}

    @Override
    public boolean hasComponents() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing by target keeps equality consistent with the intern table, and it also holds
        // for any key not obtained through of.
        return o instanceof SummonRequestKey other && other.target.equals(target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        return "SummonRequestKey[" + (target.soul() ? "soul " : "ritual ") + target.id() + "]";
    }
}
