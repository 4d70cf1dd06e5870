// Stand-in for Minecraft's ArrowItem: arrow ammunition.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public class ArrowItem extends Item {
    public ArrowItem(Properties properties) {
        super(properties);
    }

    /** NeoForge's hook: true when shooting this arrow from the bow uses none up. */
    public boolean isInfinite(ItemStack ammo, ItemStack bow, LivingEntity shooter) {
        return shooter.level() instanceof ServerLevel level && EnchantmentHelper.processAmmoUse(level, bow, ammo, 1) == 0;
    }
}
