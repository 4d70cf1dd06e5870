package com.ralrotec.occultae.soul;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Soul-summon marking and inheritance, via the entity's persistent data.
 */
public final class SoulSummons {

    /**
     * Keys are namespaced so they cannot collide with other mods' persistent data.
     */
    private static final String TAG = "occultae:soul_summoned";
    /** Long-encoded BlockPos of the Summoner owning this mob. */
    private static final String OWNER = "occultae:summoner";
    private static final String TAKEN = "occultae:soul_taken";

    private SoulSummons() {
    }

    public static void mark(Entity entity) {
        entity.getPersistentData().putBoolean(TAG, true);
    }

    public static boolean isSoulSummoned(Entity entity) {
        // An entity without the flag reads as not summoned.
        return entity.getPersistentData().getBooleanOr(TAG, false);
    }

    /** Flags the entity as having already given up its soul. */
    public static void markSoulTaken(Entity entity) {
        entity.getPersistentData().putBoolean(TAKEN, true);
    }

    public static boolean isSoulTaken(Entity entity) {
        return entity.getPersistentData().getBooleanOr(TAKEN, false);
    }

    /** Writes the soul-summoned flag into a saved entity's NBT. */
    public static void markSaved(CompoundTag entityData) {
        // The compound is put back after writing, so the flag lands even when the saved data had
        // no such compound yet.
        CompoundTag persistent = entityData.getCompoundOrEmpty("NeoForgeData");
        persistent.putBoolean(TAG, true);
        entityData.put("NeoForgeData", persistent);
    }

    /** Children inherit summoned status from their parent (split, conversion). */
    public static void inherit(Entity parent, Entity child) {
        // Only sets the flag, never clears it. Owner and soul-taken marks are not passed on.
        if (isSoulSummoned(parent)) {
            mark(child);
        }
    }

    /** Stamps the position of the owning Summoner. */
    public static void markOwner(Entity entity, BlockPos summoner) {
        entity.getPersistentData().putLong(OWNER, summoner.asLong());
    }

    public static boolean isOwnedBy(Entity entity, BlockPos summoner) {
        // The contains check is needed because the default of 0 is the packed value of 0,0,0.
        // Without it, an unmarked mob would count as owned by a Summoner there.
        return entity.getPersistentData().contains(OWNER)
                && entity.getPersistentData().getLongOr(OWNER, 0L) == summoner.asLong();
    }
}
