package com.ralrotec.occultae.block;

import appeng.api.implementations.items.IMemoryCard;
import appeng.api.implementations.items.MemoryCardMessages;
import appeng.util.InteractionUtil;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Despacha o uso de cartões de memória do AE2 em máquinas configuráveis.
 *
 * O clique da mão principal usa o cartão da mão principal ou, se ela não tiver um, o da mão
 * secundária. O clique da mão secundária é ignorado quando a principal já segura um cartão,
 * para o cartão não ser aplicado duas vezes na mesma interação.
 */
@EventBusSubscriber(modid = "occultae")
public final class MemoryCardEvents
{
    private MemoryCardEvents() {}

    /**
     * High priority lets this handler take the click before normal-priority handlers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void useMemoryCard(PlayerInteractEvent.RightClickBlock event)
    {
        Player player = event.getEntity();
        ItemStack card = event.getItemStack();
        if (event.getHand() == InteractionHand.OFF_HAND)
        {
            if (player.getMainHandItem().getItem() instanceof IMemoryCard) return;
        }
        else if (!(card.getItem() instanceof IMemoryCard))
        {
            card = player.getOffhandItem();
        }
        Level level = event.getLevel();
        // Without a card, or on a block that is not configurable, the event is left untouched and
        // the normal interaction goes ahead.
        if (!(card.getItem() instanceof IMemoryCard memoryCard)
                || !(level.getBlockEntity(event.getPos()) instanceof MemoryCardConfigurable target))
        {
            return;
        }

        // Cancela a interação normal nos dois lados; só o servidor aplica o cartão.
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
        if (level.isClientSide()) return;

        MemoryCardMessages result = MemoryCardSupport.use(card, target,
                level.getBlockState(event.getPos()).getBlock().getName(), player,
                InteractionUtil.isInAlternateUseMode(player), level.registryAccess());
        memoryCard.notifyUser(player, result);
    }
}
