// Stand-in for NeoForge's ArrowLooseEvent: a player releasing a drawn bow; cancelling fires no arrow.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Unlike NeoForge's event, which also reports whether the player has ammo through hasAmmo, this
 * one has no such flag.
 */
public class ArrowLooseEvent extends PlayerEvent implements ICancellableEvent {
    private final ItemStack bow;
    private final Level level;
    private int charge;

    public ArrowLooseEvent(Player player, ItemStack bow, Level level, int charge) {
        super(player);
        this.bow = bow;
        this.level = level;
        this.charge = charge;
    }

    public ItemStack getBow() {
        return bow;
    }

    public Level getLevel() {
        return level;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }
}
