// Stand-in for Minecraft's EnchantmentHelper: the stand-in has no enchantments, so nothing changes the counts.
package net.minecraft.world.item.enchantment;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    /** How much ammo a shot uses after the weapon's enchantments: with none, the count asked for. */
    public static int processAmmoUse(ServerLevel level, ItemStack weapon, ItemStack ammo, int count) {
        return count;
    }
}
