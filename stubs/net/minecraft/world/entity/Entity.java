// Stand-in for Minecraft's Entity: an object in a level with a type, UUID, position, rotation, name and saved data.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps an entity's state in plain fields; the bounding box is rebuilt from the type's size on
 * each call, so pose and scale never change it as they do in Minecraft.
 */
public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private boolean removed;
    private boolean shiftKeyDown;
    private @Nullable Component customName;
    private final CompoundTag persistentData = new CompoundTag();
    private final SynchedEntityData entityData = new SynchedEntityData(this);
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    public int tickCount;
    public float yRotO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void snapTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        // Leaves yRotO as it was until the next tick, where Minecraft's snapTo also resets the
        // previous rotation.
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public double distanceToSqr(Vec3 point) {
        double dx = x - point.x;
        double dy = y - point.y;
        double dz = z - point.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    public AABB getBoundingBox() {
        double half = getBbWidth() / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + getBbHeight(), z + half);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isRemoved() {
        return removed;
    }

    /** Marks the entity removed; the level drops removed entities. */
    public void discard() {
        removed = true;
    }

    public void tick() {
        tickCount++;
        yRotO = yRot;
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    /** NeoForge's per-entity data, saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public <T> void setComponent(DataComponentType<T> type, T value) {
        // Stores any component type in the map, where Minecraft applies only the types an entity
        // handles and ignores the rest.
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    /** Writes everything but the type id: position, rotation, UUID, name, NeoForge data and the subclass's data. */
    public void saveWithoutId(ValueOutput output) {
        // Only these fields are written, while Minecraft also saves motion, fall distance, fire,
        // air, tags and more.
        output.store("Pos", Codec.DOUBLE.listOf(), List.of(x, y, z));
        output.store("Rotation", Codec.FLOAT.listOf(), List.of(yRot, xRot));
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.storeNullable("CustomName", ComponentSerialization.CODEC, customName);
        if (!persistentData.isEmpty()) {
            output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        }
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        // Non-finite coordinates and angles are accepted here, where Minecraft's load throws on an
        // invalid position or rotation.
        input.read("Pos", Codec.DOUBLE.listOf()).filter(pos -> pos.size() == 3)
                .ifPresent(pos -> setPos(pos.get(0), pos.get(1), pos.get(2)));
        input.read("Rotation", Codec.FLOAT.listOf()).filter(rotation -> rotation.size() == 2)
                .ifPresent(rotation -> {
                    setYRot(rotation.get(0));
                    setXRot(rotation.get(1));
                });
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        customName = input.read("CustomName", ComponentSerialization.CODEC).orElse(null);
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(data -> {
            for (String key : List.copyOf(persistentData.keySet())) {
                persistentData.remove(key);
            }
            persistentData.merge(data);
        });
        readAdditionalSaveData(input);
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }
}
