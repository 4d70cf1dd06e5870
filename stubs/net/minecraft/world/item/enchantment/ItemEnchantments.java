// Stand-in for Minecraft's ItemEnchantments: enchantment levels on a stack, by enchantment id.
package net.minecraft.world.item.enchantment;

import it.unimi.dsi.fastutil.objects.Object2IntLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2IntMap;
import java.util.Set;
import net.minecraft.resources.Identifier;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(new Object2IntLinkedOpenHashMap<>());

    /**
     * Keyed by Identifier here, whereas Minecraft keys levels by Holder<Enchantment>.
     */
    private final Object2IntMap<Identifier> levels;

    public ItemEnchantments(Object2IntMap<Identifier> levels) {
        this.levels = new Object2IntLinkedOpenHashMap<>(levels);
    }

    public Set<Object2IntMap.Entry<Identifier>> entrySet() {
        return levels.object2IntEntrySet();
    }
}
