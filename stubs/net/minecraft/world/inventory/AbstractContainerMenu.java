// Stand-in for Minecraft's AbstractContainerMenu: a menu's slots, cursor stack, clicks, shift-moves, and the sync of slots, cursor and data slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private final List<ContainerData> dataSets = new ArrayList<>();
    private final List<Integer> lastSentData = new ArrayList<>();
    private final List<ItemStack> lastSentSlots = new ArrayList<>();
    private @Nullable ItemStack lastSentCarried;
    private @Nullable ContainerSynchronizer synchronizer;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    protected void addDataSlots(ContainerData data) {
        dataSets.add(data);
        for (int i = 0; i < data.getCount(); i++) {
            lastSentData.add(null);
        }
    }

    /** Sets a data slot by its index across every data set added, in order (the client side of a sync). */
    public void setData(int index, int value) {
        for (ContainerData data : dataSets) {
            if (index < data.getCount()) {
                data.set(index, value);
                return;
            }
            index -= data.getCount();
        }
    }

    private int dataValue(int index) {
        for (ContainerData data : dataSets) {
            if (index < data.getCount()) {
                return data.get(index);
            }
            index -= data.getCount();
        }
        throw new IndexOutOfBoundsException(index);
    }

    /** Sets where changes go and sends it every slot, the cursor stack and every data slot. */
    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        lastSentData.replaceAll(value -> null);
        lastSentSlots.clear();
        lastSentCarried = null;
        sendChanges();
    }

    /** Sends every slot, the cursor stack and every data slot that changed since it was last sent. */
    public void broadcastChanges() {
        sendChanges();
    }

    private void sendChanges() {
        while (lastSentSlots.size() < slots.size()) {
            lastSentSlots.add(null);
        }
        for (int i = 0; i < slots.size(); i++) {
            ItemStack stack = slots.get(i).getItem();
            ItemStack last = lastSentSlots.get(i);
            if (last == null || !ItemStack.matches(last, stack)) {
                lastSentSlots.set(i, stack.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, i, stack.copy());
                }
            }
        }
        if (lastSentCarried == null || !ItemStack.matches(lastSentCarried, carried)) {
            lastSentCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
        for (int i = 0; i < lastSentData.size(); i++) {
            int value = dataValue(i);
            Integer last = lastSentData.get(i);
            if (last == null || last != value) {
                lastSentData.set(i, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, i, value);
                }
            }
        }
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** The menu closed: the cursor stack goes back to the player's inventory. */
    public void removed(Player player) {
        // Minecraft does this only for a server player, and it drops the stack instead when that
        // player has left. This stub always puts the stack back into the inventory, on either
        // side.
        if (!carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        this.carried = stack;
    }

    /** A click on a slot: button 0 is left, 1 is right; for SWAP it is the hotbar slot. slotId -999 is outside. */
    public void clicked(int slotId, int button, ContainerInput clickType, Player player) {
        // This stub has only pickup, quick-move and swap clicks. Minecraft also handles clone,
        // throw, drag and double-click collect clicks.
        if (clickType == ContainerInput.PICKUP) {
            if (slotId == -999) {
                if (!carried.isEmpty()) {
                    player.drop(button == 0 ? carried : carried.split(1), true);
                    if (button == 0) {
                        carried = ItemStack.EMPTY;
                    }
                }
                return;
            }
            if (slotId < 0) {
                return;
            }
            pickup(slots.get(slotId), button, player);
        } else if (clickType == ContainerInput.QUICK_MOVE) {
            if (slotId < 0) {
                return;
            }
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) {
                return;
            }
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ContainerInput.SWAP && slotId >= 0) {
            Container inventory = player.getInventory();
            Slot slot = slots.get(slotId);
            ItemStack held = inventory.getItem(button);
            ItemStack inSlot = slot.getItem();
            if (held.isEmpty() && inSlot.isEmpty()) {
                return;
            }
            if (!inSlot.isEmpty() && !slot.mayPickup(player) || !held.isEmpty() && !slot.mayPlace(held)) {
                return;
            }
            // When the held stack is larger than the slot allows, Minecraft places as many as fit
            // and returns the rest to the inventory. This stub refuses the whole swap instead.
            if (!held.isEmpty() && held.getCount() > slot.getMaxStackSize(held)) {
                return;
            }
            inventory.setItem(button, inSlot.isEmpty() ? ItemStack.EMPTY : slot.remove(inSlot.getCount()));
            slot.setByPlayer(held);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        // Minecraft first lets the cursor stack and the slot stack act on each other, as bundles
        // do. This stub skips that step.
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                carried = slot.safeTake(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack taken = slot.remove(inSlot.getCount());
                    slot.setByPlayer(carried);
                    carried = taken;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                int room = carried.getMaxStackSize() - carried.getCount();
                ItemStack taken = slot.safeTake(Math.min(room, inSlot.getCount()), player);
                carried.grow(taken.getCount());
            }
        }
    }

    /** Merges the stack into slots [start, end): first onto matching stacks, then into empty slots. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
                Slot slot = slots.get(i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    int count = Math.min(room, stack.getCount());
                    if (count > 0) {
                        stack.shrink(count);
                        target.grow(count);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
            Slot slot = slots.get(i);
            if (!slot.getItem().isEmpty() || !slot.mayPlace(stack)) {
                continue;
            }
            int count = Math.min(slot.getMaxStackSize(stack), stack.getCount());
            if (count > 0) {
                slot.setByPlayer(stack.split(count));
                moved = true;
            }
        }
        return moved;
    }
}
