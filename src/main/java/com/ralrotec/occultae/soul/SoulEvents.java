package com.ralrotec.occultae.soul;

import com.ralrotec.occultae.chamber.ChamberMaterials;
import com.ralrotec.occultae.pattern.RitualCache;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.TagsUpdatedEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingExperienceDropEvent;
import net.neoforged.neoforge.event.entity.living.MobSplitEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Cancels drops from soul-summoned entities, passes summoned status on through
 * splits and conversions, cancels XP from fake-player kills and summoned
 * entities, handles Soul Designator entity clicks, and invalidates tag caches.
 */
@EventBusSubscriber(modid = "occultae")
public final class SoulEvents {

    private SoulEvents() {
    }

    /** Soul-summoned entities drop nothing. */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        // Cancelling drops the whole drop list, not single items.
        if (SoulSummons.isSoulSummoned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /** Split children of summoned parents stay summoned. */
    @SubscribeEvent
    public static void onMobSplit(MobSplitEvent event) {
        // inherit only marks a child when the parent is summoned. Children of unsummoned parents
        // are untouched.
        event.getChildren().forEach(child -> SoulSummons.inherit(event.getParent(), child));
    }

    /** Conversion outcomes of summoned entities stay summoned. */
    @SubscribeEvent
    public static void onConversion(LivingConversionEvent.Post event) {
        // The Post event is used because the outcome entity only exists after the conversion.
        SoulSummons.inherit(event.getEntity(), event.getOutcome());
    }

    /** No XP from fake-player kills or from soul-summoned entities. */
    @SubscribeEvent
    public static void onExperienceDrop(LivingExperienceDropEvent event) {
        if (OccultaeFakePlayer.is(event.getAttackingPlayer())
                || SoulSummons.isSoulSummoned(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    /**
     * Soul Designator right-click on a living entity: add (or, when sneaking,
     * remove) its type in the linked Reliquary's filter. The event is always
     * cancelled with SUCCESS, and only acts on the server.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        ItemStack stack = event.getItemStack();
        // Other items and non-living targets fall through to normal interaction.
        if (!(stack.getItem() instanceof SoulDesignatorItem)
                || !(event.getTarget() instanceof LivingEntity target)) {
            return;
        }
        // Cancelling on both sides, whether or not the filter changes, stops the entity's own
        // interaction from also running.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!event.getLevel().isClientSide()) {
            // Sneaking selects removal, otherwise the type is added.
            SoulDesignatorItem.designate(event.getEntity(), stack, target,
                    event.getEntity().isShiftKeyDown());
        }
    }

    /** Datapack tag edits invalidate every derived tag-cache. */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        ChamberMaterials.clearCache();
        RitualCache.clear();
    }
}
