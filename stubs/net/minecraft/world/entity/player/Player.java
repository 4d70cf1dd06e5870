// Stand-in for Minecraft's Player: a living entity with a profile, an inventory, abilities, an open menu and received messages;
// picks up touched items and interacts with entities.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final List<Component> overlayMessages = new ArrayList<>();
    private final List<Component> systemMessages = new ArrayList<>();
    public @Nullable AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        return abilities.instabuild;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    public float getLuck() {
        return (float) getAttributeBaseValue(Attributes.LUCK);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return inventory.getItem(inventory.slotOf(slot));
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        inventory.setItem(inventory.slotOf(slot), stack);
    }

    /** Shows a message above the hotbar; kept for reading. */
    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }

    /** A chat message to this player; kept for reading. */
    public void sendSystemMessage(Component message) {
        systemMessages.add(message);
    }

    public List<Component> getOverlayMessages() {
        return overlayMessages;
    }

    public List<Component> getSystemMessages() {
        return systemMessages;
    }

    /** Throws the stack from the player's eyes; returns the dropped item, or null for an empty stack. */
    public @Nullable ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        ItemEntity item = new ItemEntity(level(), getX(), getY() + getBbHeight() * 0.85 - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (includeThrowerName) {
            item.setTarget(getUUID());
        }
        level().addFreshEntity(item);
        return item;
    }

    /** The pickup animation for a taken item; draws nothing here. */
    public void take(Entity entity, int amount) {
    }

    /**
     * The ammunition a ranged weapon would use: arrows in the offhand, then the inventory; one arrow in creative. The
     * stack LivingGetProjectileEvent ends with is returned as it is.
     */
    public ItemStack getProjectile(ItemStack weapon) {
        return NeoForge.EVENT_BUS.post(new LivingGetProjectileEvent(this, weapon, findArrows())).getProjectileItemStack();
    }

    private ItemStack findArrows() {
        if (getOffhandItem().getItem() instanceof ArrowItem) {
            return getOffhandItem();
        }
        for (int slot = 0; slot < Inventory.INVENTORY_SIZE; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.getItem() instanceof ArrowItem) {
                return stack;
            }
        }
        return hasInfiniteMaterials() ? new ItemStack(Items.ARROW) : ItemStack.EMPTY;
    }

    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || getMainHandItem().getItem().isCorrectToolForDrops(getMainHandItem(), state);
    }

    /** A right click on an entity: PlayerInteractEvent.EntityInteract, whose result a cancelling listener sets; nothing else reacts here. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(this, hand, entity));
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** Also picks up the items it touches (server), then posts PlayerTickEvent.Post. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && isAlive()) {
            level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0, 0.5, 1.0)).forEach(item -> item.playerTouch(this));
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    public void closeContainer() {
        // Whatever the cursor still holds goes back to the inventory.
        if (containerMenu != null && !containerMenu.getCarried().isEmpty()) {
            inventory.placeItemBackInInventory(containerMenu.getCarried());
            containerMenu.setCarried(ItemStack.EMPTY);
        }
        containerMenu = null;
    }
}
