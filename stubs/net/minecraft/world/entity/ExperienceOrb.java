// Stand-in for Minecraft's ExperienceOrb: experience lying in the level, worth its value.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public int getValue() {
        return value;
    }

    /** Adds one orb worth the amount at the position; nothing for none. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        if (amount > 0) {
            ExperienceOrb orb = new ExperienceOrb(EntityType.EXPERIENCE_ORB, level);
            orb.setPos(pos.x, pos.y, pos.z);
            orb.value = amount;
            level.addFreshEntity(orb);
        }
    }
}
