/*
 * Handles JEI's transfer button on ritual recipes while a summoner menu is open.
 * RecipeTransfer.decide compares the menu's entries with the recipe id and the max-transfer flag
 * and yields a status, a target and a count. Two statuses become user-facing errors. Any other
 * status succeeds: on a real transfer it sends a summon request to the server and selects the
 * target on the open SummonerScreen. JEI's preview calls, with doTransfer false, only run the
 * check and send nothing.
 */
package com.ralrotec.occultae.client.jei;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.client.SummonerScreen;
import com.ralrotec.occultae.menu.SummonerMenu;
import com.ralrotec.occultae.network.SummonRequestPayload;
import com.ralrotec.occultae.summoner.RecipeTransfer;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.integration.jei.impl.JeiRecipeTypes;

import java.util.Optional;

import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

/** Lets JEI's transfer button on a ritual recipe request that summon from an open summoner.
 * Entries the summoner does not list or cannot run yet report an error; otherwise the
 * request is sent and the entry selected on the screen. */
public class SummonerTransferHandler implements IRecipeTransferHandler<SummonerMenu, RecipeHolder<RitualRecipe>> {
    /**
     * Supplied by JEI at registration and used only to build the error results.
     */
    private final IRecipeTransferHandlerHelper helper;

    public SummonerTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends SummonerMenu> getContainerClass() {
        return SummonerMenu.class;
    }

    @Override
    public Optional<MenuType<SummonerMenu>> getMenuType() {
        // Tells JEI which menu this handler applies to, alongside the container class above.
        return Optional.of(ModRegistry.SUMMONER_MENU.get());
    }

    @Override
    public IRecipeType<RecipeHolder<RitualRecipe>> getRecipeType() {
        return JeiRecipeTypes.RITUAL;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(SummonerMenu container, RecipeHolder<RitualRecipe> recipe,
                                                         IRecipeSlotsView recipeSlots, Player player,
                                                         boolean maxTransfer, boolean doTransfer) {
        // The recipe's identifier is what gets matched against the summoner's listed entries.
        RecipeTransfer.Outcome outcome = RecipeTransfer.decide(
            container.entries(), recipe.id().identifier(), maxTransfer);

        return switch (outcome.status()) {
            // A user error lets JEI show the button as unavailable, with this tooltip as the
            // reason.
            case NOT_LISTED -> helper.createUserErrorWithTooltip(Component.translatable("jei.occultae.summoner.not_listed"));
            case NOT_READY -> helper.createUserErrorWithTooltip(Component.translatable("jei.occultae.summoner.not_ready"));
            // Every status other than the two above counts as success.
            default -> {
                // JEI calls this first with doTransfer false to check the button, so the packet is
                // sent only on the real click.
                if (doTransfer) {
                    // The server performs the summon; only the request is sent.
                    ClientPacketDistributor.sendToServer(new SummonRequestPayload(
                        container.containerId, outcome.target(), outcome.count(), false));

                    // Select the target entry on the open summoner screen.
                    if (Minecraft.getInstance().screen instanceof SummonerScreen screen) {
                        // The selection happens only if the current screen is a SummonerScreen.
                        // Any other screen is left as it is.
                        screen.select(outcome.target());
                    }
                }
                // A null result is JEI's signal that the transfer succeeded.
                yield null;
            }
        };
    }
}
