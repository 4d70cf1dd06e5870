/*
 * Connects the mod to JEI at the points JEI calls during its setup. It hides items of disabled
 * features and splits the four spirit machine items by the spirit they hold. It registers the
 * chamber-level category and, when a world is loaded, its entries. It adds catalysts, wires ritual
 * recipe transfer to SummonerTransferHandler, and registers two ghost-drop handlers. Both ghost
 * handlers only ask for a change: the reliquary handler goes through the screen, and the machine
 * handler sends a filter packet to the server.
 */
package com.ralrotec.occultae.client.jei;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SpiritMachineItem;
import com.ralrotec.occultae.client.SoulReliquaryScreen;
import com.ralrotec.occultae.client.SpiritMachineScreen;
import com.ralrotec.occultae.feature.Feature;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.ralrotec.occultae.network.SetMachineFilterPayload;
import com.klikli_dev.occultism.integration.jei.impl.JeiRecipeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.ingredients.subtypes.ISubtypeInterpreter;
import mezz.jei.api.ingredients.subtypes.UidContext;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import mezz.jei.api.registration.ISubtypeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** JEI integration: chamber level pages, spirit-machine subtypes and catalysts, recipe
 * transfer into the summoner, and ghost-ingredient filters.
 *
 * Each level comes from ChamberMaterials (the rite's ledger) and ChamberUnlocks (its grant
 * table). */
@JeiPlugin
public class OccultaeJeiPlugin implements IModPlugin {
    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("occultae", "jei");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Items whose feature is disabled are hidden from the ingredient list.
        List<ItemStack> hidden = BuiltInRegistries.ITEM.stream()
                .filter(item -> !Feature.allows(item))
                .map(ItemStack::new).toList();
        // The removal call is skipped entirely when no feature is disabled.
        if (!hidden.isEmpty()) {
            runtime.getIngredientManager().removeIngredientsAtRuntime(VanillaTypes.ITEM_STACK, hidden);
        }
    }

    @Override
    public void registerItemSubtypes(ISubtypeRegistration registration) {
        // Machine items differ by the spirit they hold; without this JEI would merge them.
        ISubtypeInterpreter<ItemStack> bySpirit = new ISubtypeInterpreter<>() {
            @Override
            public Object getSubtypeData(ItemStack stack, UidContext context) {
                // JEI treats two stacks of the same machine item as distinct entries when this
                // value differs.
                return spiritOf(stack);
            }

            private String spiritOf(ItemStack stack) {
                var spirit = SpiritMachineItem.spiritOf(stack);
                // Every machine stack without a spirit shares the subtype "empty" and so shows as
                // a single entry per item.
                return spirit == null ? "empty" : spirit.type().toString();
            }
        };
        // One interpreter instance serves all four machine items, since it reads only the stack.
        registration.registerSubtypeInterpreter(ModRegistry.SPIRIT_MILL_ITEM.get(), bySpirit);
        registration.registerSubtypeInterpreter(ModRegistry.SPIRIT_FURNACE_ITEM.get(), bySpirit);
        registration.registerSubtypeInterpreter(ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(), bySpirit);
        registration.registerSubtypeInterpreter(ModRegistry.SPIRIT_TRADER_ITEM.get(), bySpirit);
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(new ChamberLevelCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Entries need a level to resolve materials and unlocks. If JEI registers recipes with no
        // world loaded, the category exists but has no pages.
        Level level = Minecraft.getInstance().level;
        if (level != null) {
            registration.addRecipes(ChamberLevelCategory.TYPE, ChamberLevelEntry.all(level));
        }
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Ritual recipes can be sent from JEI to an open summoner.
        registration.addRecipeTransferHandler(
            new SummonerTransferHandler(registration.getTransferHelper()), JeiRecipeTypes.RITUAL);
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // The chamber blocks and the summoner are catalysts for the level pages.
        ModRegistry.RITUAL_CHAMBER_ITEMS.values().forEach(chamber ->
            registration.addRecipeCatalyst(chamber.get(), ChamberLevelCategory.TYPE));
        // The summoner becomes a catalyst alongside every chamber item from the registry map.
        registration.addRecipeCatalyst(ModRegistry.SUMMONER_ITEM.get(), ChamberLevelCategory.TYPE);

        // The non-ritual machines' verbs, over the machine they run.
        registration.addRecipeCatalyst(ModRegistry.SPIRIT_MILL_ITEM.get(), JeiRecipeTypes.CRUSHING);
        // The furnace is a catalyst for both vanilla smelting and blasting.
        registration.addRecipeCatalyst(ModRegistry.SPIRIT_FURNACE_ITEM.get(), RecipeTypes.SMELTING);
        registration.addRecipeCatalyst(ModRegistry.SPIRIT_FURNACE_ITEM.get(), RecipeTypes.BLASTING);
        registration.addRecipeCatalyst(ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(), JeiRecipeTypes.CRYSTALLIZE);
        registration.addRecipeCatalyst(ModRegistry.SPIRIT_TRADER_ITEM.get(), JeiRecipeTypes.SPIRIT_TRADE);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Ghost drops fill the reliquary's catch filter and the machines' item filters.
        registration.addGhostIngredientHandler(SoulReliquaryScreen.class, new ReliquaryFilterHandler());
        registration.addGhostIngredientHandler(SpiritMachineScreen.class, new MillFilterHandler());
    }

    /** Drop any ghost-able item onto the reliquary's panel to add its spirit to the catch
     * filter. Items without an entity type have no target. */
    private static final class ReliquaryFilterHandler implements IGhostIngredientHandler<SoulReliquaryScreen> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(SoulReliquaryScreen screen, ITypedIngredient<I> ingredient, boolean doStart) {
            // Only item ingredients that map to an entity type get a target. Fluids and other
            // ingredient types return an empty Optional here.
            Optional<EntityType<?>> type = ingredient.getItemStack().flatMap(SoulReliquaryMenu::entityOf);
            if (type.isEmpty()) return List.of();
            return List.of(new Target<>() {
                // The area is read from the screen on each call, so it follows the screen's
                // current layout.
                @Override public Rect2i getArea() { return screen.filterArea(); }

                @Override
                public void accept(I ignored) {
                    screen.requestAdd(type.get());
                }
            });
        }

        /**
         * Nothing needs doing after a drag ends, because each drop already acted in accept.
         */
        @Override public void onComplete() {}
    }

    /** Drop any item onto one of a machine's nine filter slots to request it as that slot's filter. */
    private static final class MillFilterHandler implements IGhostIngredientHandler<SpiritMachineScreen> {
        @Override
        public <I> List<Target<I>> getTargetsTyped(SpiritMachineScreen screen, ITypedIngredient<I> ingredient, boolean doStart) {
            Optional<ItemStack> stack = ingredient.getItemStack();
            if (stack.isEmpty()) return List.of();
            List<Target<I>> targets = new ArrayList<>();
            // Offers all nine slots for any item, and the index is copied into a final for capture
            // by the inner class.
            for (int slot = 0; slot < 9; slot++) {
                final int index = slot;
                targets.add(new Target<>() {
                    @Override public Rect2i getArea() { return screen.filterSlotArea(index); }

                    @Override
                    public void accept(I ignored) {
                        // Sends only the open menu's container id, the slot index and the item's
                        // registry key, so the stack's count and components do not travel.
                        ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(
                            screen.getMenu().containerId, index, BuiltInRegistries.ITEM.getKey(stack.get().getItem())));
                    }
                });
            }
            return targets;
        }

        @Override public void onComplete() {}
    }
}
