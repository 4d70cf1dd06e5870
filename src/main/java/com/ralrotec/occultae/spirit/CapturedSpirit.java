package com.ralrotec.occultae.spirit;

import com.ralrotec.occultae.chamber.ChamberTier;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;
import com.klikli_dev.occultism.registry.OccultismEntities;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.storage.TagValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * A snapshot of a captured spirit: its type, custom name, skin, bound job and its
 * full save data minus the transient fields (position, UUID, passengers, ...).
 */
public record CapturedSpirit(Identifier type, String name, int skin, CompoundTag data, String job) {

    /**
     * Only "type" is required. A missing name, skin, data or job decodes as "", 0, an empty tag or
     * "", so saves with fewer fields still load.
     */
    public static final Codec<CapturedSpirit> CODEC = RecordCodecBuilder.create(i -> i
        .group(
            Identifier.CODEC.fieldOf("type").forGetter(CapturedSpirit::type),
            Codec.STRING.optionalFieldOf("name", "").forGetter(CapturedSpirit::name),
            Codec.INT.optionalFieldOf("skin", 0).forGetter(CapturedSpirit::skin),
            CompoundTag.CODEC.optionalFieldOf("data", new CompoundTag()).forGetter(CapturedSpirit::data),
            Codec.STRING.optionalFieldOf("job", "").forGetter(CapturedSpirit::job))
        .apply(i, CapturedSpirit::new));

    /**
     * Fields go over the wire in record order. Writer and reader share this list, so reordering it
     * changes the packet format for both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CapturedSpirit> STREAM_CODEC = StreamCodec.composite(
        Identifier.STREAM_CODEC, CapturedSpirit::type,
        ByteBufCodecs.STRING_UTF8, CapturedSpirit::name,
        ByteBufCodecs.VAR_INT, CapturedSpirit::skin,
        ByteBufCodecs.COMPOUND_TAG, CapturedSpirit::data,
        ByteBufCodecs.STRING_UTF8, CapturedSpirit::job,
        CapturedSpirit::new);

    /** A capture without a bound job. */
    public CapturedSpirit(Identifier type, String name, int skin, CompoundTag data) {
        this(type, name, skin, data, "");
    }

    /** A capture without save data or job. */
    public CapturedSpirit(Identifier type, String name, int skin) {
        this(type, name, skin, new CompoundTag(), "");
    }

    /** Save-data fields dropped from a capture. */
    private static final String[] TRANSIENT = {"UUID", "Pos", "Motion", "Rotation", "Passengers", "FallDistance"};

    /**
     * Only these four spirit types can be captured. The map holds suppliers, and the entity types
     * are fetched only when a lookup runs.
     */
    private static final Map<ChamberTier, Supplier<? extends EntityType<?>>> TYPES =
        Map.of(
            ChamberTier.FOLIOT, OccultismEntities.FOLIOT,
            ChamberTier.DJINNI, OccultismEntities.DJINNI,
            ChamberTier.AFRIT, OccultismEntities.AFRIT,
            ChamberTier.MARID, OccultismEntities.MARID);

    /** An empty capture of the given tier's spirit type. */
    public static CapturedSpirit ofTier(ChamberTier tier) {
        // A tier with no entry here makes TYPES.get return null, and this line then throws.
        return new CapturedSpirit(BuiltInRegistries.ENTITY_TYPE.getKey(TYPES.get(tier).get()), "", 0);
    }

    /** Only Occultism spirits of a type with a chamber tier can be captured. */
    public static boolean canCapture(Entity entity) {
        // Both checks are needed: a SpiritEntity whose type has no chamber tier is refused.
        return entity instanceof SpiritEntity && tierOf(entity.getType()) != null;
    }

    /** Snapshots from a live spirit, or null if it can't be captured. */
    public static @Nullable CapturedSpirit of(Entity entity) {
        if (!canCapture(entity)) {
            return null;
        }
        SpiritEntity spirit = (SpiritEntity) entity;
        Component custom = spirit.getCustomName();
        // Problems during the save are discarded rather than reported.
        TagValueOutput dumped = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, spirit.registryAccess());
        spirit.saveWithoutId(dumped);
        CompoundTag data = dumped.buildResult();
        // Strips identity, placement and riders from the save data, so the stored data names no
        // particular live entity.
        for (String key : TRANSIENT) {
            data.remove(key);
        }
        return new CapturedSpirit(
            BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()),
            custom == null ? "" : custom.getString(),
            spirit.getEntityData().get(SpiritEntity.SKIN),
            data,
            spirit.getJobID());
    }

    /** The owner's UUID, or null if there is no owner. */
    public static @Nullable UUID ownerOf(TamableAnimal spirit) {
        EntityReference<LivingEntity> owner = spirit.getOwnerReference();
        return owner == null ? null : owner.getUUID();
    }

    /**
     * Compares entity types by identity across the four entries. Null means the type has no tier.
     */
    private static @Nullable ChamberTier tierOf(EntityType<?> type) {
        for (var entry : TYPES.entrySet()) {
            if (entry.getValue().get() == type) {
                return entry.getKey();
            }
        }
        return null;
    }

    public EntityType<?> entityType() {
        return BuiltInRegistries.ENTITY_TYPE.getValue(type);
    }

    public ChamberTier tier() {
        var tier = tierOf(entityType());
        // A type with no tier, such as a decoded id that isn't one of the four spirits, counts as
        // FOLIOT.
        return tier == null ? ChamberTier.FOLIOT : tier;
    }

    /** The custom name, or the entity type's name when there is none. */
    public Component displayName() {
        return name.isEmpty() ? entityType().getDescription() : Component.literal(name);
    }
}
