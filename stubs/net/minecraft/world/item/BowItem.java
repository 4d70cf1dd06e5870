// Stand-in for Minecraft's BowItem: the bow item kind (shooting itself is the host's part).
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
