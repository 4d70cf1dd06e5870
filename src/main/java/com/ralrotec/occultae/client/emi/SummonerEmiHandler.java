/*
 * Lets EMI send Occultism ritual recipes to an open summoner. Every check runs through decide,
 * which passes the menu's entries, the recipe id and whether more than one is wanted to
 * RecipeTransfer. canCraft, craft and getTooltip each recompute that outcome rather than caching
 * it. craft sends the outcome's target and count to the server and then selects that target on the
 * screen.
 */
package com.ralrotec.occultae.client.emi;

import com.ralrotec.occultae.client.SummonerScreen;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.network.SummonRequestPayload;
import com.ralrotec.occultae.summoner.RecipeTransfer;
import com.klikli_dev.occultism.integration.emi.impl.OccultismEmiPlugin;

import dev.emi.emi.api.recipe.EmiPlayerInventory;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.handler.EmiCraftContext;
import dev.emi.emi.api.recipe.handler.EmiRecipeHandler;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.tooltip.ClientTooltipComponent;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * EMI ritual recipe transfer into the Summoner: {@link RecipeTransfer} decides whether the
 * recipe can be requested, and a summon request is sent to the server.
 */
public class SummonerEmiHandler implements EmiRecipeHandler<SummonerMenu> {
    @Override
    public EmiPlayerInventory getInventory(AbstractContainerScreen<SummonerMenu> screen) {
        return new EmiPlayerInventory(Minecraft.getInstance().player);
    }

    @Override
    public boolean supportsRecipe(EmiRecipe recipe) {
        // A null id is rejected because the id is what RecipeTransfer matches against the menu's
        // entries.
        return recipe.getCategory() == OccultismEmiPlugin.RITUAL_CATEGORY && recipe.getId() != null;
    }

    @Override
    public boolean alwaysDisplaySupport(EmiRecipe recipe) {
        // Keeps the transfer button shown even when canCraft is false, so the tooltip can explain
        // why.
        return true;
    }

    @Override
    public boolean canCraft(EmiRecipe recipe, EmiCraftContext<SummonerMenu> context) {
        return decide(recipe, context).status() == RecipeTransfer.Status.OK;
    }

    @Override
    public boolean craft(EmiRecipe recipe, EmiCraftContext<SummonerMenu> context) {
        RecipeTransfer.Outcome outcome = decide(recipe, context);
        // The decision is taken again here, so no request is sent unless the status is OK at the
        // moment of crafting.
        if (outcome.status() != RecipeTransfer.Status.OK) return false;
        ClientPacketDistributor.sendToServer(new SummonRequestPayload(
            context.getScreenHandler().containerId, outcome.target(), outcome.count(), false));
        // Select the requested target in the open summoner screen.
        if (context.getScreen() instanceof SummonerScreen screen) {
            // Selection happens only on the client screen; the summon itself is carried by the
            // payload above.
            screen.select(outcome.target());
        }
        return true;
    }

    @Override
    public List<ClientTooltipComponent> getTooltip(EmiRecipe recipe, EmiCraftContext<SummonerMenu> context) {
        // Only NOT_LISTED and NOT_READY produce text. OK and any other status yield an empty
        // tooltip.
        String key = switch (decide(recipe, context).status()) {
            case NOT_LISTED -> "jei.occultae.summoner.not_listed";
            case NOT_READY -> "jei.occultae.summoner.not_ready";
            default -> null;
        };
        return key == null ? List.of()
            : List.of(ClientTooltipComponent.create(Component.translatable(key).getVisualOrderText()));
    }

    private static RecipeTransfer.Outcome decide(EmiRecipe recipe, EmiCraftContext<SummonerMenu> context) {
        // An amount of 2 or more passes true; an amount of 1 passes false.
        return RecipeTransfer.decide(context.getScreenHandler().entries(), recipe.getId(), context.getAmount() > 1);
    }
}
