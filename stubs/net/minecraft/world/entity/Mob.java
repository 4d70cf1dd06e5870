// Stand-in for Minecraft's Mob: a living entity that can be spawned as a creature (vanilla mobs are plain Mobs here).
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    /** Experience for a player's kill: the game's monsters give 5. */
    protected int xpReward = 5;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        return xpReward;
    }
}
