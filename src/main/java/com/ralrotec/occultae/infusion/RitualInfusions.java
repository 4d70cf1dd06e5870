package com.ralrotec.occultae.infusion;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGrid;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.StorageHelper;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.AbstractGridBlockEntity;
import com.ralrotec.occultae.block.SoulReliquaryBlockEntity;
import com.ralrotec.occultae.soul.OccultaeFakePlayer;
import com.ralrotec.occultae.soul.SoulCosts;
import com.ralrotec.occultae.soul.SoulKey;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArrowItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Behavioural logic for the ritual infusions. Effects that need a network draw on the AE2 grid of
 * the machine the item is linked to, paying power and souls out of that grid.
 */
@EventBusSubscriber(modid = "occultae")
public final class RitualInfusions {

    private RitualInfusions() {
    }

    // ---------------------------------------------------------------------
    // Shared plumbing
    // ---------------------------------------------------------------------

    /**
     * Binds an infusion item to the given machine's grid. Returns {@code true} only if it was
     * bound.
     */
    public static boolean link(ItemStack stack, AbstractGridBlockEntity machine) {
        RitualInfusion infusion = RitualInfusion.of(stack);
        // A machine with no level has no position to record.
        if (infusion == null || !infusion.needsLink() || machine.getLevel() == null) return false;
        stack.set(ModRegistry.INFUSION_LINK.get(),
                GlobalPos.of(machine.getLevel().dimension(), machine.getBlockPos()));
        return true;
    }

    /** The AE2 grid of the bound machine, or {@code null} if missing, unloaded or inactive. */
    @Nullable
    public static IGrid linkedGrid(Level level, ItemStack stack) {
        GlobalPos bound = stack.get(ModRegistry.INFUSION_LINK.get());
        if (bound == null || !(level instanceof ServerLevel server)) return null;
        // The bound machine must be in the same dimension and in a loaded chunk; the lookup never
        // loads chunks.
        if (!bound.dimension().equals(server.dimension()) || !server.isLoaded(bound.pos())) return null;
        if (!(server.getBlockEntity(bound.pos()) instanceof AbstractGridBlockEntity machine)) return null;
        // An inactive or missing node has no usable grid.
        if (!machine.isNodeActive() || machine.getActionableNode() == null) return null;
        return machine.getActionableNode().getGrid();
    }

    /** Shift-right-clicking a machine binds a linkable infusion to it. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onLinkClick(PlayerInteractEvent.RightClickBlock event) {
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        RitualInfusion infusion = RitualInfusion.of(held);
        if (!player.isShiftKeyDown() || infusion == null || !infusion.needsLink()) return;
        if (!(event.getLevel().getBlockEntity(event.getPos()) instanceof AbstractGridBlockEntity machine)) return;

        // Cancelled on both sides so the block's own right-click does not run; the link itself is
        // written only on the server.
        event.setCanceled(true);
        event.setCancellationResult(net.minecraft.world.InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide() && link(held, machine)) {
            var pos = event.getPos();
            player.sendOverlayMessage(Component.translatable("message.occultae.infusion.linked",
                    event.getLevel().getBlockState(pos).getBlock().getName(),
                    pos.getX(), pos.getY(), pos.getZ()));
        }
    }

    // ---------------------------------------------------------------------
    // Auto-Smelt (smelting tool — drops are smelted as they fall)
    // ---------------------------------------------------------------------

    /** The smelted result of a single item, or {@code EMPTY} when there is no furnace recipe. */
    public static ItemStack smeltingResult(ServerLevel level, ItemStack stack) {
        SingleRecipeInput input = new SingleRecipeInput(stack);
        return level.recipeAccess().getRecipeFor(RecipeType.SMELTING, input, level)
                .map(holder -> holder.value().assemble(input))
                .orElse(ItemStack.EMPTY);
    }

    /** Turns raw drops into their smelted form when the tool carries the smelting infusion. */
    public static void smeltDrops(ServerLevel level, ItemStack tool, java.util.List<ItemEntity> drops) {
        if (!RitualInfusion.has(tool, RitualInfusion.SMELTING_TOOL)) return;

        boolean any = false;
        for (ItemEntity itemEntity : drops) {
            ItemStack stack = itemEntity.getItem();
            // Empty stacks are skipped without a recipe lookup.
            ItemStack smelted = stack.isEmpty() ? ItemStack.EMPTY : smeltingResult(level, stack);
            if (smelted.isEmpty()) continue;

            // Scaled by the stack size but clamped to one stack; for example 2 results per item
            // times 40 items is 80, clamped to 64.
            int count = Math.min(smelted.getCount() * stack.getCount(), smelted.getMaxStackSize());
            itemEntity.setItem(smelted.copyWithCount(count));
            any = true;
        }
        if (any) {
            // Reached only when at least one drop was smelted, so the list is non-empty here.
            var first = drops.getFirst();
            level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
                    first.getX(), first.getY() + 0.2, first.getZ(), 6, 0.2, 0.2, 0.2, 0.01);
        }
    }

    // ---------------------------------------------------------------------
    // Auto-Collect (bound tool — drops go straight to the network)
    // ---------------------------------------------------------------------

    /** Attempts to deliver every drop into the network, removing what was inserted. */
    public static void deliverDrops(Player player, ItemStack tool, java.util.List<ItemEntity> drops) {
        if (!RitualInfusion.has(tool, RitualInfusion.BOUND_TOOL)) return;
        IGrid grid = linkedGrid(player.level(), tool);
        if (grid == null) return;

        IActionSource source = IActionSource.ofPlayer(player);
        java.util.Iterator<ItemEntity> it = drops.iterator();
        while (it.hasNext()) {
            ItemStack stack = it.next().getItem();
            if (stack.isEmpty()) continue;
            // poweredInsert charges network power for what it inserts and returns the amount
            // actually stored.
            long inserted = StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(),
                    AEItemKey.of(stack), stack.getCount(), source);
            // A fully stored drop is removed from the list so it never spawns; a partly stored one
            // keeps the remainder.
            if (inserted >= stack.getCount()) {
                it.remove();
            } else if (inserted > 0) {
                // The cast is safe because inserted is below the stack count here.
                stack.shrink((int) inserted);
            }
        }
    }

    /**
     * LOW runs after onBlockDropsSmelt at NORMAL, so drops are already smelted when they reach the
     * network.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onBlockDrops(net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        Player player = event.getBreaker() instanceof Player p ? p : null;
        // Fake players are skipped, so only real players' breaks feed the network.
        if (player == null || OccultaeFakePlayer.is(player)) return;
        deliverDrops(player, event.getTool(), event.getDrops());
    }

    // ---------------------------------------------------------------------
    // Reaping (bound blade — kills capture the victim's soul into the network)
    // ---------------------------------------------------------------------

    /** Attempts to spill a soul from {@code victim}. Returns whether the blade reaped them. */
    public static boolean reap(Player killer, ItemStack weapon, LivingEntity victim) {
        if (!RitualInfusion.has(weapon, RitualInfusion.REAPING_BLADE)) return false;
        if (!SoulReliquaryBlockEntity.yieldsSoul(victim)) return false;

        IGrid grid = linkedGrid(killer.level(), weapon);
        if (grid == null) return false;

        double power = SoulCosts.strike(victim.getType());
        IEnergyService energy = grid.getEnergyService();
        // The simulated draw must cover the cost within 0.01 to absorb floating-point rounding; a
        // zero cost skips the energy check.
        if (power > 0.0
                && energy.extractAEPower(power, Actionable.SIMULATE, PowerMultiplier.CONFIG) < power - 0.01) {
            return false;
        }

        SoulKey key = SoulKey.of(victim.getType());
        // The soul is inserted before power is charged, so a full network costs no power.
        long inserted = grid.getStorageService().getInventory().insert(key, 1, Actionable.MODULATE,
                IActionSource.ofPlayer(killer));
        if (inserted < 1) return false;

        // Charged only after the soul was accepted; the simulation above checked the amount was
        // available.
        energy.extractAEPower(power, Actionable.MODULATE, PowerMultiplier.CONFIG);
        com.ralrotec.occultae.soul.SoulSummons.markSoulTaken(victim);

        if (killer.level() instanceof ServerLevel server) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                    victim.getX(), victim.getY() + victim.getBbHeight() / 2.0F, victim.getZ(),
                    6, 0.2, 0.3, 0.2, 0.02);
        }
        return true;
    }

    // ---------------------------------------------------------------------
    // Soul Aegis (soul-woven chestplate)
    // ---------------------------------------------------------------------

    public static int aegisSouls() {
        return com.ralrotec.occultae.Config.INFUSION_AEGIS_SOULS.get();
    }

    /** Whether to cheat death for this player. Call from {@code LivingDeathEvent}. */
    public static boolean tryAegis(Player player, DamageSource source) {
        ItemStack aegis = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!RitualInfusion.has(aegis, RitualInfusion.SOUL_AEGIS)) return false;
        // Damage that ignores invulnerability is never cheated, whatever souls are available.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;

        long now = player.level().getGameTime();
        // A missing timestamp reads as 0, so a fresh chestplate is ready at once.
        if (now < aegis.getOrDefault(ModRegistry.INFUSION_READY_AT.get(), 0L)) return false;

        IGrid grid = linkedGrid(player.level(), aegis);
        if (grid == null) return false;
        // Souls are paid before the cooldown is written, so a failed payment leaves no cooldown
        // and the death goes ahead.
        if (!takeSouls(grid, aegisSouls(), IActionSource.ofPlayer(player))) return false;

        // The configured cooldown is multiplied by 20 ticks per second; for example 300 gives 6000
        // ticks.
        aegis.set(ModRegistry.INFUSION_READY_AT.get(),
                now + com.ralrotec.occultae.Config.INFUSION_AEGIS_COOLDOWN.get() * 20L);

        // Cancelling the death alone leaves health at zero; restoring one health point keeps the
        // player alive.
        player.setHealth(1.0f);
        player.removeAllEffects();
        // Amplifier 1 is level II; 900 ticks is 45 s of regeneration and 100 ticks is 5 s of
        // absorption.
        player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 900, 1));
        player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 100, 1));
        player.level().playSound(null, player.blockPosition(), SoundEvents.SOUL_ESCAPE.value(), SoundSource.PLAYERS, 1.5f, 0.8f);
        if (player.level() instanceof ServerLevel server) {
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL,
                    player.getX(), player.getY() + 1.0, player.getZ(), 30, 0.4, 0.6, 0.4, 0.05);
        }
        player.sendOverlayMessage(Component.translatable("message.occultae.infusion.aegis_saved",
                aegisSouls()).withStyle(net.minecraft.ChatFormatting.AQUA));
        return true;
    }

    /** Takes {@code count} souls from the grid; returns whether the payment succeeded. */
    static boolean takeSouls(IGrid grid, int count, IActionSource source) {
        return com.ralrotec.occultae.soul.SoulPayments.take(grid, count, source, true);
    }

    /**
     * HIGH runs before onDeathReap at LOWEST, so a death cancelled here is never reaped.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.level().isClientSide()) return;

        if (entity instanceof Player player && tryAegis(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    // ---------------------------------------------------------------------
    // Reaping Blade — runs at LOWEST, after the aegis check, and skips cancelled deaths.
    // ---------------------------------------------------------------------

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeathReap(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // A death cancelled by the aegis or another handler yields no soul.
        if (event.isCanceled() || entity.level().isClientSide()) return;

        if (event.getSource().getEntity() instanceof net.minecraft.server.level.ServerPlayer killer
                && !OccultaeFakePlayer.is(killer)) {
            ItemStack weapon = event.getSource().getWeaponItem();
            // Falls back to the main hand when the damage source carries no weapon stack.
            if (weapon == null || weapon.isEmpty()) weapon = killer.getMainHandItem();
            reap(killer, weapon, entity);
        }
    }

    // ---------------------------------------------------------------------
    // Third Eye crown — keeps a refreshed, full Third Eye while worn.
    // ---------------------------------------------------------------------

    /** Length, in ticks, of the effect re-applied by the Third Eye crown (~15 s). */
    static final int THIRD_EYE_TICKS = 300;

    /** Keeps the Occultism Third Eye effect topped up while wearing the crown. */
    public static void tickThirdEye(Player player) {
        MobEffectInstance existing = player.getEffect(com.klikli_dev.occultism.registry.OccultismEffects.THIRD_EYE);
        if (wearsThirdEyeHelm(player)) {
            // Re-apply whenever missing or running low, so the vision stays continuously on.
            if (existing == null || existing.getDuration() < THIRD_EYE_TICKS - 40) {
                // Ambient, no particles and no icon: these flags are what isFromHelm uses to
                // recognise the helm's own effect.
                player.addEffect(new MobEffectInstance(
                        com.klikli_dev.occultism.registry.OccultismEffects.THIRD_EYE,
                        THIRD_EYE_TICKS, 0, true, false, false));
            }
        } else if (existing != null && isFromHelm(existing)) {
            // Only clear the effect the helm granted: ambient, without icon, and no longer than
            // the helm's own duration.
            player.removeEffect(com.klikli_dev.occultism.registry.OccultismEffects.THIRD_EYE);
        }
    }

    /** Whether the player is wearing the Third Eye Helm. */
    public static boolean wearsThirdEyeHelm(Player player) {
        return RitualInfusion.has(player.getItemBySlot(EquipmentSlot.HEAD), RitualInfusion.THIRD_EYE_HELM);
    }

    /** Whether this active Third Eye was granted by the helm rather than another source. */
    public static boolean isFromHelm(MobEffectInstance effect) {
        // An effect with a visible icon or running longer than 300 ticks came from elsewhere and
        // is left in place.
        return effect.isAmbient() && !effect.showIcon() && effect.getDuration() <= THIRD_EYE_TICKS;
    }

    @SubscribeEvent
    public static void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        // Server only, and only once per second, to limit effect updates.
        if (player.level().isClientSide() || player.tickCount % 20 != 0) return;
        tickThirdEye(player);
    }

    // ---------------------------------------------------------------------
    // Ethereal Boots — negate fall damage while worn.
    // ---------------------------------------------------------------------

    /** Whether the wearer is wearing Ethereal Boots. */
    public static boolean wearsEtherealBoots(LivingEntity entity) {
        return RitualInfusion.has(entity.getItemBySlot(EquipmentSlot.FEET), RitualInfusion.ETHEREAL_BOOTS);
    }

    @SubscribeEvent
    public static void onFall(net.neoforged.neoforge.event.entity.living.LivingFallEvent event) {
        if (wearsEtherealBoots(event.getEntity())) {
            // A zero multiplier removes the damage while the fall event still goes through.
            event.setDamageMultiplier(0.0f);
        }
    }

    // ---------------------------------------------------------------------
    // Anima Bow — draws straight from the linked network (no inventory arrows needed).
    // ---------------------------------------------------------------------

    /**
     * Transient marker: the network arrow conjured by {@link #onGetProjectile} for the in-progress
     * loose, so {@link #onArrowLoose} can tell a network pull from one out of the inventory.
     */
    @Nullable
    private static ItemStack networkArrow;

    /**
     * Extracts a single arrow, charging network power for it.
     */
    private static long extractArrows(IGrid grid, Player player, Actionable mode) {
        return StorageHelper.poweredExtraction(grid.getEnergyService(), grid.getStorageService().getInventory(),
                AEItemKey.of(Items.ARROW), 1, IActionSource.ofPlayer(player), mode);
    }

    // Conjures a network arrow when nothing is in the inventory; onArrowLoose decides whether the
    // loose is actually permitted.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        ItemStack weapon = event.getProjectileWeaponItemStack();
        if (!event.getProjectileItemStack().isEmpty()
                || !(event.getEntity() instanceof Player player)
                || !(weapon.getItem() instanceof BowItem)
                || !RitualInfusion.has(weapon, RitualInfusion.ANIMA_BOW)) return;

        if (player.level().isClientSide()) {
            // The client cannot query the network; show an arrow whenever the bow is linked and
            // leave the real decision to the server.
            if (weapon.has(ModRegistry.INFUSION_LINK.get())) event.setProjectileItemStack(new ItemStack(Items.ARROW));
            return;
        }

        IGrid grid = linkedGrid(player.level(), weapon);
        // Only simulated here, so merely drawing the bow takes nothing from the network; the arrow
        // is extracted at loose time.
        if (grid == null || extractArrows(grid, player, Actionable.SIMULATE) != 1) return;
        // Kept so onArrowLoose can recognise this exact instance when the same lookup runs again
        // at loose time.
        networkArrow = new ItemStack(Items.ARROW);
        event.setProjectileItemStack(networkArrow);
    }

    // Permits the draw only when an arrow really came out of the network, then takes it from the
    // network unless the shot is free.
    @SubscribeEvent
    public static void onArrowLoose(net.neoforged.neoforge.event.entity.player.ArrowLooseEvent event) {
        Player player = event.getEntity();
        ItemStack weapon = event.getBow();
        if (!(event.getLevel() instanceof ServerLevel level)
                || !RitualInfusion.has(weapon, RitualInfusion.ANIMA_BOW)) return;
        // getProjectile below fires LivingGetProjectileEvent again, so onGetProjectile reassigns
        // the marker during this very call.
        networkArrow = null; // cleared so only an arrow conjured by the lookup below can match
        ItemStack ammo = player.getProjectile(weapon);
        // The identity check, not an equality check, is what separates the conjured arrow from an
        // ordinary arrow stack with the same contents.
        boolean fromNetwork = !ammo.isEmpty() && ammo == networkArrow;
        // Cleared again so a later loose from another bow or player cannot match a stale stack.
        networkArrow = null;
        if (!fromNetwork) return;

        // A shot counts as free in creative, with an infinite arrow, or when enchantments reduce
        // ammo use to zero; a free shot never touches the network.
        boolean free = player.hasInfiniteMaterials()
                || (ammo.getItem() instanceof ArrowItem arrow && arrow.isInfinite(ammo, weapon, player))
                || EnchantmentHelper.processAmmoUse(level, weapon, ammo, 1) == 0;

        // Cancel the shot when the network can no longer supply the arrow.
        IGrid grid = linkedGrid(level, weapon);
        // The arrow is taken for real only now; an unlinked, unloaded or empty network cancels the
        // shot.
        if (!free && (grid == null || extractArrows(grid, player, Actionable.MODULATE) < 1)) event.setCanceled(true);
    }

    // ---------------------------------------------------------------------
    // Auto-Smelt — replace block drops with their smelted form.
    // ---------------------------------------------------------------------

    @SubscribeEvent
    public static void onBlockDropsSmelt(net.neoforged.neoforge.event.level.BlockDropsEvent event) {
        Player player = event.getBreaker() instanceof Player p ? p : null;
        if (player == null || OccultaeFakePlayer.is(player)) return;
        smeltDrops(event.getLevel(), event.getTool(), event.getDrops());
    }

    // ---------------------------------------------------------------------
    // Gathering Greaves — picked-up items go into the linked network.
    // ---------------------------------------------------------------------

    /** Whether the player wears the Gathering Greaves. */
    public static boolean wearsGatheringGreaves(Player player) {
        return RitualInfusion.has(player.getItemBySlot(EquipmentSlot.LEGS), RitualInfusion.GATHERING_GREAVES);
    }

    /**
     * Sucks {@code item} into the linked network. Returns {@code true} when it was consumed (fully)
     * so the caller can cancel the vanilla pickup.
     */
    public static boolean gather(Player player, ItemEntity item) {
        ItemStack stack = item.getItem();
        // Sneaking opts out, and items still under pickup delay are left alone.
        if (stack.isEmpty() || player.isShiftKeyDown() || !wearsGatheringGreaves(player) || item.hasPickUpDelay()) return false;
        // An item reserved for another player is never gathered.
        if (item.getTarget() != null && !item.getTarget().equals(player.getUUID())) return false;

        IGrid grid = linkedGrid(player.level(), player.getItemBySlot(EquipmentSlot.LEGS));
        if (grid == null) return false;

        // The cast fits because the insert is capped at the stack count.
        int inserted = (int) StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(),
                AEItemKey.of(stack), stack.getCount(), IActionSource.ofPlayer(player));
        if (inserted <= 0) return false;

        // Plays the pickup for the amount actually stored.
        player.take(item, inserted);
        if (inserted >= stack.getCount()) {
            item.discard();
            return true;
        }
        // The remainder stays on the ground, and false lets vanilla pickup try to take it.
        ItemStack rest = stack.copyWithCount(stack.getCount() - inserted);
        item.setItem(rest);
        return false;
    }

    @SubscribeEvent
    public static void onItemPickup(net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer().level().isClientSide() || OccultaeFakePlayer.is(event.getPlayer())) return;
        // FALSE blocks vanilla pickup once the whole stack went into the network.
        if (gather(event.getPlayer(), event.getItemEntity())) event.setCanPickup(net.minecraft.util.TriState.FALSE);
    }
}
