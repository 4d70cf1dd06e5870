// Stand-in for Minecraft's ItemStack: an item, a count, a damage value and data components, with its save codecs.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.jetbrains.annotations.Nullable;

public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0, new LinkedHashMap<>(), 0);
    /** Saves a non-empty stack as {id, count, damage, components}; an empty stack is an error. */
    public static final Codec<ItemStack> CODEC = new StackCodec(false).codec();
    /** Like CODEC but also stores the empty stack (as an empty map). */
    public static final Codec<ItemStack> OPTIONAL_CODEC = new StackCodec(true).codec();

    private final @Nullable Item item;
    private int count;
    /**
     * Damage lives in its own field and is saved under its own "damage" key, while Minecraft keeps
     * it as the damage data component inside the component map.
     */
    private int damage;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item.asItem(), count, new LinkedHashMap<>(), 0);
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    private ItemStack(@Nullable Item item, int count, Map<DataComponentType<?>, Object> components, int damage) {
        this.item = item;
        this.count = count;
        this.components = components;
        this.damage = damage;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) {
            this.count = count;
        }
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Takes up to amount items off this stack into a new stack. */
    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, new LinkedHashMap<>(components), damage);
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = copy();
        copy.setCount(count);
        return copy;
    }

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        return !isEmpty() && getItem().builtInRegistryHolder().is(tag);
    }

    public int getMaxStackSize() {
        return getItem().getDefaultMaxStackSize();
    }

    /**
     * Only the max stack size counts here, while Minecraft also refuses to stack a damageable item
     * once it has taken any damage.
     */
    public boolean isStackable() {
        return getMaxStackSize() > 1;
    }

    public boolean isDamageableItem() {
        return getItem().getMaxDamage() > 0;
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        if (this != EMPTY) {
            // This clamps at 0 only, while Minecraft also caps the value at the item's maximum
            // damage.
            this.damage = Math.max(0, damage);
        }
    }

    public Component getHoverName() {
        return getItem().getName(this);
    }

    /** The tooltip: the name, the lines the item adds, then what ItemTooltipEvent listeners make of them. */
    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // This always passes TooltipDisplay.DEFAULT rather than the stack's own display component
        // and adds no component or advanced lines, unlike Minecraft.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, lines));
        return lines;
    }

    /** The hover name in square brackets, as chat shows an item. */
    public Component getDisplayName() {
        // Unlike Minecraft, this applies no rarity colour and no hover event to the bracketed
        // name.
        return Component.literal("[").append(getHoverName()).append(Component.literal("]"));
    }

    /** The stand-in has no enchantment system, so no stack carries enchantments. */
    public ItemEnchantments getEnchantments() {
        return ItemEnchantments.EMPTY;
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return getItem().getCraftingRemainder();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    /** Sets a component (null removes it); returns the previous value. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T set(DataComponentType<T> type, @Nullable T value) {
        if (this == EMPTY) {
            return null;
        }
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T remove(DataComponentType<? extends T> type) {
        return this == EMPTY ? null : (T) components.remove(type);
    }

    public DataComponentMap getComponents() {
        DataComponentMap.Builder builder = DataComponentMap.builder();
        components.forEach((type, value) -> putUnchecked(builder, type, value));
        return builder.build();
    }

    @SuppressWarnings("unchecked")
    private static <T> void putUnchecked(DataComponentMap.Builder builder, DataComponentType<T> type, Object value) {
        builder.set(type, (T) value);
    }

    public static boolean isSameItem(ItemStack first, ItemStack second) {
        return first.getItem() == second.getItem();
    }

    public static boolean isSameItemSameComponents(ItemStack first, ItemStack second) {
        if (first.isEmpty() || second.isEmpty()) {
            return first.isEmpty() && second.isEmpty();
        }
        return first.item == second.item && first.damage == second.damage && first.components.equals(second.components);
    }

    /** Same item, components and count. */
    public static boolean matches(ItemStack first, ItemStack second) {
        return first == second || first.getCount() == second.getCount() && isSameItemSameComponents(first, second);
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }

    private static final class StackCodec extends MapCodec<ItemStack> {
        private final boolean allowEmpty;

        StackCodec(boolean allowEmpty) {
            this.allowEmpty = allowEmpty;
        }

        @Override
        public <T> DataResult<ItemStack> decode(DynamicOps<T> ops, Map<String, T> input) {
            // With allowEmpty, a map that lacks id, or that names air or an unknown item, decodes
            // to EMPTY whatever else it holds; Minecraft's optional codec treats only an empty map
            // as empty and fails on the rest.
            if (!input.containsKey("id")) {
                return allowEmpty ? DataResult.success(EMPTY) : DataResult.error(() -> "No key id");
            }
            DataResult<Identifier> id = Identifier.CODEC.parse(ops, input.get("id"));
            if (id.isError()) {
                return DataResult.error(() -> "Bad item id");
            }
            Item item = BuiltInRegistries.ITEM.getValue(id.getOrThrow());
            if (item == null || item == Items.AIR) {
                return allowEmpty ? DataResult.success(EMPTY) : DataResult.error(() -> "Unknown item " + id.getOrThrow());
            }
            // Any integer count is accepted, zero and negatives included, while Minecraft's codec
            // limits the count to 1 through 99; a count of 0 here yields a stack that isEmpty
            // reports as empty.
            int count = input.containsKey("count") ? Codec.INT.parse(ops, input.get("count")).orElse(1) : 1;
            int damage = input.containsKey("damage") ? Codec.INT.parse(ops, input.get("damage")).orElse(0) : 0;
            Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
            if (input.containsKey("components")) {
                DataResult<Map<String, T>> entries = ops.getMap(input.get("components"));
                if (entries.isError()) {
                    return DataResult.error(() -> "Bad components");
                }
                for (Map.Entry<String, T> entry : entries.getOrThrow().entrySet()) {
                    DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(entry.getKey()));
                    if (type == null || type.codec() == null) {
                        return DataResult.error(() -> "Unknown component " + entry.getKey());
                    }
                    DataResult<?> value = type.codec().parse(ops, entry.getValue());
                    if (value.isError()) {
                        return DataResult.error(() -> "Bad component " + entry.getKey());
                    }
                    components.put(type, value.getOrThrow());
                }
            }
            return DataResult.success(new ItemStack(item, count, components, damage));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(ItemStack stack, DynamicOps<T> ops, Map<String, T> prefix) {
            if (stack.isEmpty()) {
                return allowEmpty ? DataResult.success(prefix) : DataResult.error(() -> "Empty stack");
            }
            prefix.put("id", ops.createString(BuiltInRegistries.ITEM.getKey(stack.item).toString()));
            prefix.put("count", ops.createInt(stack.count));
            if (stack.damage != 0) {
                prefix.put("damage", ops.createInt(stack.damage));
            }
            Map<String, T> encoded = new LinkedHashMap<>();
            for (Map.Entry<DataComponentType<?>, Object> entry : stack.components.entrySet()) {
                if (entry.getKey().codec() == null) {
                    continue; // transient component: not saved
                }
                DataResult<T> value = encodeComponent(entry.getKey(), entry.getValue(), ops);
                if (value.isError()) {
                    return DataResult.error(() -> "Cannot encode component " + entry.getKey());
                }
                encoded.put(Objects.toString(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(entry.getKey())), value.getOrThrow());
            }
            if (!encoded.isEmpty()) {
                prefix.put("components", ops.createMap(encoded));
            }
            return DataResult.success(prefix);
        }

        @SuppressWarnings("unchecked")
        private static <T, V> DataResult<T> encodeComponent(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
            return type.codec().encodeStart(ops, (V) value);
        }
    }
}
