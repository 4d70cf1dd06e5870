// Stand-in for Minecraft's DamageSource: a damage type with the entity (and weapon) behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final Holder<DamageType> type;
    private final @Nullable Entity causingEntity;
    private final @Nullable ItemStack weapon;

    public DamageSource(Holder<DamageType> type, @Nullable Entity causingEntity, @Nullable ItemStack weapon) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.weapon = weapon;
    }

    public boolean is(TagKey<DamageType> tag) {
        return type.is(tag);
    }

    /** The entity responsible (the shooter for a projectile). */
    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    public @Nullable ItemStack getWeaponItem() {
        return weapon;
    }
}
