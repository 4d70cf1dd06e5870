package com.ralrotec.occultae.block;

import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;

import net.minecraft.world.InteractionResult;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Right-clicking a Spirit while holding a spirit machine item with no Spirit
 * bound captures the Spirit into the item, cancelling the normal interaction.
 */
@EventBusSubscriber(modid = "occultae")
public final class SpiritMachineEvents {

    private SpiritMachineEvents() {
    }

    /**
     * HIGH priority runs ahead of default-priority listeners, so they see the event already
     * cancelled.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void captureSpirit(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof SpiritEntity spirit)) {
            return;
        }

        boolean holdsMachineItem = event.getItemStack().getItem() instanceof SpiritMachineItem;
        // A machine item that already holds a Spirit falls through and leaves the normal
        // interaction untouched.
        if (holdsMachineItem && SpiritMachineItem.spiritOf(event.getItemStack()) == null) {
            // The client only cancels; the capture itself happens on the server.
            if (event.getLevel().isClientSide()) {
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
                return;
            }
            // Capture happens only on the server.
            SpiritMachineItem.capture(event.getEntity(), event.getHand(), spirit);
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }
}
