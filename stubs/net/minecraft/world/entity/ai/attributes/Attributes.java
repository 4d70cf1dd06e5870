// Stand-in for Minecraft's Attributes: the vanilla attributes the mod and the stand-ins read.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute("attribute.name.max_health", 20.0));
    public static final Holder<Attribute> LUCK = Holder.direct(new Attribute("attribute.name.luck", 0.0));

    private Attributes() {
    }
}
