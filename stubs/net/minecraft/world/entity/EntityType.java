// Stand-in for Minecraft's EntityType: a registered kind of entity with its size and a factory creating its entities.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jetbrains.annotations.Nullable;

/**
 * Registers each listed vanilla entity type with its width and height when the class loads; create
 * and spawn make entities through the stored factory, and the player type has none.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Entity> ARROW = register("arrow", Entity::new, 0.5F, 0.5F, 0);
    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand", ArmorStand::new, 0.5F, 1.975F, 20);
    public static final EntityType<Mob> BLAZE = register("blaze", Mob::new, 0.6F, 1.8F, 20);
    public static final EntityType<Cat> CAT = register("cat", Cat::new, 0.6F, 0.7F, 10);
    public static final EntityType<Mob> CAVE_SPIDER = register("cave_spider", Mob::new, 0.7F, 0.5F, 12);
    public static final EntityType<Mob> COW = register("cow", Mob::new, 0.9F, 1.4F, 10);
    public static final EntityType<Mob> DROWNED = register("drowned", Mob::new, 0.6F, 1.95F, 20);
    public static final EntityType<Mob> ENDERMAN = register("enderman", Mob::new, 0.6F, 2.9F, 40);
    public static final EntityType<Mob> EVOKER = register("evoker", Mob::new, 0.6F, 1.95F, 24);
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", ExperienceOrb::new, 0.5F, 0.5F, 0);
    public static final EntityType<Mob> GHAST = register("ghast", Mob::new, 4.0F, 4.0F, 10);
    public static final EntityType<Mob> HOGLIN = register("hoglin", Mob::new, 1.3965F, 1.4F, 40);
    public static final EntityType<Mob> HUSK = register("husk", Mob::new, 0.6F, 1.95F, 20);
    public static final EntityType<Mob> IRON_GOLEM = register("iron_golem", Mob::new, 1.4F, 2.7F, 100);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F, 0);
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", Mob::new, 1.04F, 1.04F, 16);
    public static final EntityType<Mob> PIGLIN = register("piglin", Mob::new, 0.6F, 1.95F, 16);
    public static final EntityType<Mob> PILLAGER = register("pillager", Mob::new, 0.6F, 1.95F, 24);
    public static final EntityType<Player> PLAYER = register("player", null, 0.6F, 1.8F, 20);
    public static final EntityType<Mob> SKELETON = register("skeleton", Mob::new, 0.6F, 1.99F, 20);
    public static final EntityType<Mob> SPIDER = register("spider", Mob::new, 1.4F, 0.9F, 16);
    public static final EntityType<Mob> VILLAGER = register("villager", Mob::new, 0.6F, 1.95F, 20);
    public static final EntityType<Mob> VINDICATOR = register("vindicator", Mob::new, 0.6F, 1.95F, 24);
    public static final EntityType<Mob> WITCH = register("witch", Mob::new, 0.6F, 1.95F, 26);
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", Mob::new, 0.7F, 2.4F, 20);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new, 0.6F, 1.95F, 20);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin", Mob::new, 0.6F, 1.95F, 20);

    private final @Nullable EntityFactory<T> factory;
    private final float width;
    private final float height;

    /** A type whose entities the factory makes; a null factory (players) can't be created from the type. */
    public EntityType(@Nullable EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable EntityFactory<T> factory,
                                                           float width, float height, double maxHealth) {
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.withDefaultNamespace(name),
                new EntityType<>(factory, width, height));
        // Types with a positive health get default attributes of only max health and luck, so
        // ZOMBIE gets 20 and ARROW gets none; Minecraft's mobs have more defaults, such as
        // movement speed.
        if (maxHealth > 0) {
            DefaultAttributes.put(type, AttributeSupplier.builder().add(Attributes.MAX_HEALTH, maxHealth)
                    .add(Attributes.LUCK).build());
        }
        return type;
    }

    public static Identifier getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    public static Optional<EntityType<?>> byString(String id) {
        Identifier key = Identifier.tryParse(id);
        return key == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(key);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public String getDescriptionId() {
        Identifier key = getKey(this);
        return "entity." + key.getNamespace() + "." + key.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public Optional<ResourceKey<LootTable>> getDefaultLootTable() {
        Identifier key = getKey(this);
        return Optional.of(ResourceKey.create(Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath(key.getNamespace(), "entities/" + key.getPath())));
    }

    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // There is no feature-flag check here, unlike Minecraft, and the reason is not used.
        return factory == null ? null : factory.create(this, level);
    }

    /** Creates the entity centred on the block, facing a random way, and adds it to the level. */
    public @Nullable T spawn(ServerLevel level, @Nullable ItemStack stack, @Nullable LivingEntity user, BlockPos pos,
                             EntitySpawnReason reason, boolean alignPosition, boolean invertY) {
        // The stack, user, reason, alignPosition and invertY are ignored, where Minecraft applies
        // the stack's data, aligns the height and finalizes mobs.
        T entity = create(level, reason);
        if (entity == null) {
            return null;
        }
        // The yaw stays in 0 to 360, where Minecraft wraps it: a roll of 0.75 gives 270 here and
        // -90 there.
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        return level.addFreshEntity(entity) ? entity : null;
    }

    @Override
    public String toString() {
        Identifier key = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "EntityType[" + key + "]";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
