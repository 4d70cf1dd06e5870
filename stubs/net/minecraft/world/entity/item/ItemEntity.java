// Stand-in for Minecraft's ItemEntity: a dropped item stack lying in the level, picked up by players touching it.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import org.jetbrains.annotations.Nullable;

public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    private @Nullable UUID target;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    public void setPickUpDelay(int ticks) {
        pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public @Nullable UUID getTarget() {
        return target;
    }

    public void setTarget(@Nullable UUID target) {
        this.target = target;
    }

    /** ItemEntityPickupEvent.Pre decides (FALSE: no, TRUE: despite delay and target); else not during the delay nor for another's target. */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) {
            return;
        }
        TriState canPickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        boolean forced = canPickup == TriState.TRUE;
        if (canPickup == TriState.FALSE || isRemoved() || !forced && (hasPickUpDelay() || target != null && !target.equals(player.getUUID()))) {
            return;
        }
        int before = item.getCount();
        player.getInventory().add(item);
        if (item.getCount() < before) {
            player.take(this, before - item.getCount());
            if (item.isEmpty()) {
                discard();
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Counts down even a delay of 32767 and ages every item, unlike Minecraft, where that
        // delay means never picked up and an age of -32768 never despawns; no item-expire event is
        // posted either.
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        if (item.isEmpty() || ++age >= LIFETIME) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        output.putInt("Age", age);
        output.putInt("PickupDelay", pickupDelay);
        if (!item.isEmpty()) {
            output.store("Item", ItemStack.CODEC, item);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        age = input.getIntOr("Age", 0);
        pickupDelay = input.getIntOr("PickupDelay", 0);
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }
}
