// Stand-in for Minecraft's Items: the vanilla items the mod and its tests name (a bow, a pickaxe, food and ores among them), registered under minecraft ids.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;

public final class Items {
    /**
     * Minecraft registers air as an item tied to the air block; here it is a plain Item,
     * recognised only by identity checks such as ItemStack.isEmpty.
     */
    public static final Item AIR = register("air", Item::new);
    public static final Item ARROW = register("arrow", ArrowItem::new);
    public static final Item BOW = register("bow", BowItem::new, new Item.Properties().durability(384));
    public static final Item NETHER_STAR = register("nether_star", Item::new);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new,
            new Item.Properties().durability(250).tool(BlockTags.MINEABLE_WITH_PICKAXE));
    public static final Item BREWING_STAND = registerBlockNamed("brewing_stand");
    public static final Item EMERALD_BLOCK = registerBlockNamed("emerald_block");
    public static final Item GOLD_BLOCK = registerBlockNamed("gold_block");
    public static final Item RAW_GOLD_BLOCK = registerBlockNamed("raw_gold_block");
    public static final Item RAW_IRON_BLOCK = registerBlockNamed("raw_iron_block");
    public static final Item SOUL_LANTERN = registerBlockNamed("soul_lantern");
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg", props -> new SpawnEggItem(EntityType.ZOMBIE, props));
    public static final Item RAW_IRON = register("raw_iron", Item::new);
    public static final Item IRON_INGOT = register("iron_ingot", Item::new);
    public static final Item BEEF = register("beef", Item::new);
    public static final Item COOKED_BEEF = register("cooked_beef", Item::new);
    public static final Item POTATO = register("potato", Item::new);
    public static final Item BAKED_POTATO = register("baked_potato", Item::new);

    private Items() {}

    private static <T extends Item> T register(String name, Function<Item.Properties, T> factory) {
        return register(name, factory, new Item.Properties());
    }

    /** Items of blocks the stand-in has no block for: plain items keeping the block's name key. */
    private static Item registerBlockNamed(String name) {
        return register(name, Item::new, new Item.Properties().useBlockDescriptionPrefix());
    }

    private static <T extends Item> T register(String name, Function<Item.Properties, T> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), factory.apply(properties.setId(key)));
    }
}
