// Stand-in for Minecraft's TamableAnimal: a mob that can be tamed by and belong to a player.
package net.minecraft.world.entity;

import net.minecraft.core.UUIDUtil;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public class TamableAnimal extends Mob {
    private boolean tame;
    private @Nullable EntityReference<LivingEntity> owner;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() {
        return tame;
    }

    public void setTame(boolean tame) {
        this.tame = tame;
    }

    /**
     * Sets only the flag and owner, unlike Minecraft, which also triggers the tame-animal
     * advancement for a server player.
     */
    public void tame(Player player) {
        setTame(true);
        setOwnerReference(EntityReference.of(player));
    }

    public @Nullable EntityReference<LivingEntity> getOwnerReference() {
        return owner;
    }

    public void setOwnerReference(@Nullable EntityReference<LivingEntity> owner) {
        this.owner = owner;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("Tame", tame);
        if (owner != null) {
            output.store("Owner", UUIDUtil.CODEC, owner.getUUID());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        tame = input.getBooleanOr("Tame", false);
        owner = input.read("Owner", UUIDUtil.CODEC).map(EntityReference::<LivingEntity>of).orElse(null);
    }
}
