// Stand-in for Minecraft's EntityReference: a reference to an entity by its UUID.
package net.minecraft.world.entity;

import java.util.UUID;

/**
 * Holds only the UUID and cannot look up the entity, unlike Minecraft's reference.
 */
public final class EntityReference<T extends Entity> {
    private final UUID uuid;

    private EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public static <T extends Entity> EntityReference<T> of(UUID uuid) {
        return new EntityReference<>(uuid);
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID());
    }

    public UUID getUUID() {
        return uuid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof EntityReference<?> reference && reference.uuid.equals(uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
