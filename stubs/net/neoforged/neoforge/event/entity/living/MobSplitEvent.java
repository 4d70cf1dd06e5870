// Stand-in for NeoForge's MobSplitEvent: a mob (e.g. a slime) splitting into children on death.
package net.neoforged.neoforge.event.entity.living;

import java.util.List;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.Event;

public class MobSplitEvent extends Event {
    private final Mob parent;
    private final List<Mob> children;

    public MobSplitEvent(Mob parent, List<Mob> children) {
        this.parent = parent;
        this.children = children;
    }

    public Mob getParent() {
        return parent;
    }

    public List<Mob> getChildren() {
        return children;
    }
}
