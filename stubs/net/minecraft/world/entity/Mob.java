// Stand-in for Minecraft's Mob: a living entity that can be spawned as a creature (vanilla mobs are plain Mobs here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }
}
