package com.ralrotec.occultae.client.emi;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.block.SpiritMachineItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.client.SoulReliquaryScreen;
import com.ralrotec.occultae.client.SpiritMachineScreen;
import com.ralrotec.occultae.client.SummonerScreen;
import com.ralrotec.occultae.client.jei.ChamberLevelEntry;
import com.ralrotec.occultae.feature.Feature;
import com.ralrotec.occultae.menu.SoulReliquaryMenu;
import com.ralrotec.occultae.network.SetMachineFilterPayload;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.integration.emi.impl.OccultismEmiPlugin;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.recipe.VanillaEmiRecipeCategories;
import dev.emi.emi.api.stack.Comparison;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.Bounds;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * EMI integration.
 *
 * <ul>
 *   <li>Stacks that {@link Feature} does not allow are removed from the index.</li>
 *   <li>Spirit machines compare by the captured spirit type (or "empty").</li>
 *   <li>Chamber levels: one category page per level, with every chamber item and the summoner
 *       as workstations.</li>
 *   <li>Spirit machines are workstations for Occultism's and vanilla categories.</li>
 *   <li>Recipe transfer into the Summoner, and drag-and-drop onto reliquary and machine filters.</li>
 * </ul>
 */
@EmiEntrypoint
public class OccultaeEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        // This applies to the whole index, so disallowed items show up nowhere in EMI, not only in
        // this plugin's categories.
        registry.removeEmiStacks(stack -> !Feature.allows(stack.getItemStack().getItem()));

        // Comparing by spirit key makes machines with different captured spirit types separate
        // stacks. All machines without a spirit compare equal under "empty".
        registry.setDefaultComparison(ModRegistry.SPIRIT_MILL_ITEM.get(),
            Comparison.compareData(stack -> spiritOf(stack.getItemStack())));
        registry.setDefaultComparison(ModRegistry.SPIRIT_FURNACE_ITEM.get(),
            Comparison.compareData(stack -> spiritOf(stack.getItemStack())));
        registry.setDefaultComparison(ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get(),
            Comparison.compareData(stack -> spiritOf(stack.getItemStack())));
        registry.setDefaultComparison(ModRegistry.SPIRIT_TRADER_ITEM.get(),
            Comparison.compareData(stack -> spiritOf(stack.getItemStack())));

        // Chamber levels category, shown with the Marid chamber icon; pages need a loaded level.
        EmiRecipeCategory levels = new EmiRecipeCategory(
            Identifier.fromNamespaceAndPath("occultae", "chamber_levels"),
            EmiStack.of(ModRegistry.RITUAL_CHAMBER_ITEMS.get(ChamberTier.MARID).get()));
        registry.addCategory(levels);
        // Pages exist only if a client level is loaded when EMI registers. Otherwise the category
        // is added with no recipes.
        Level level = Minecraft.getInstance().level;
        if (level != null) {
            List<ChamberLevelEntry> pages = ChamberLevelEntry.all(level);
            for (int i = 0; i < pages.size(); i++) {
                // Recipe ids come from the page's position in the list, so they stay unique but
                // depend on the order ChamberLevelEntry.all returns.
                registry.addRecipe(new ChamberLevelEmiRecipe(levels,
                    Identifier.fromNamespaceAndPath("occultae", "/chamber_levels/" + i), pages.get(i)));
            }
        }
        // Every chamber tier item opens the levels category, not only the Marid icon item.
        ModRegistry.RITUAL_CHAMBER_ITEMS.values()
            .forEach(chamber -> registry.addWorkstation(levels, EmiStack.of(chamber.get())));
        registry.addWorkstation(levels, EmiStack.of(ModRegistry.SUMMONER_ITEM.get()));

        // Spirit machines as workstations for the matching Occultism and vanilla categories.
        registry.addWorkstation(OccultismEmiPlugin.CRUSHING_CATEGORY,
            EmiStack.of(ModRegistry.SPIRIT_MILL_ITEM.get()));
        registry.addWorkstation(VanillaEmiRecipeCategories.SMELTING,
            EmiStack.of(ModRegistry.SPIRIT_FURNACE_ITEM.get()));
        // The spirit furnace serves both smelting and blasting.
        registry.addWorkstation(VanillaEmiRecipeCategories.BLASTING,
            EmiStack.of(ModRegistry.SPIRIT_FURNACE_ITEM.get()));
        registry.addWorkstation(OccultismEmiPlugin.CRYSTALLIZE_CATEGORY,
            EmiStack.of(ModRegistry.SPIRIT_CRYSTALLIZER_ITEM.get()));
        registry.addWorkstation(OccultismEmiPlugin.TRADER_CATEGORY,
            EmiStack.of(ModRegistry.SPIRIT_TRADER_ITEM.get()));
        registry.addRecipeHandler(ModRegistry.SUMMONER_MENU.get(), new SummonerEmiHandler());

        // The summoner screen's bounds are its GUI rectangle.
        registry.addScreenBoundsProvider(SummonerScreen.class, screen -> new Bounds(
            screen.getGuiLeft(), screen.getGuiTop(), screen.getXSize(), screen.getYSize()));

        // Returning false leaves the drop unhandled. True is returned only when a type was
        // actually requested.
        registry.addDragDropHandler(SoulReliquaryScreen.class, (screen, ingredient, mx, my) -> {
            // Dropping an item that holds an entity onto the filter area adds that entity type.
            Optional<EntityType<?>> type = itemOf(ingredient).flatMap(SoulReliquaryMenu::entityOf);
            // The drop counts only if the item yields an entity type and lands inside the filter
            // area.
            if (!type.isEmpty() && screen.filterArea().contains(mx, my)) {
                screen.requestAdd(type.get());
                return true;
            }
            return false;
        });

        registry.addDragDropHandler(SpiritMachineScreen.class, (screen, ingredient, mx, my) -> {
            Optional<ItemStack> stack = itemOf(ingredient);
            // An ingredient with no non-empty item stack is not handled.
            if (stack.isEmpty()) return false;
            // Dropping onto a filter slot asks the server to set that slot's filter item.
            for (int slot = 0; slot < 9; slot++) {
                // The first of the nine slot areas containing the point wins. Only the item's
                // registry key is sent, so the stack's count and data are not carried over.
                if (screen.filterSlotArea(slot).contains(mx, my)) {
                    ClientPacketDistributor.sendToServer(new SetMachineFilterPayload(
                        screen.getMenu().containerId, slot,
                        BuiltInRegistries.ITEM.getKey(stack.get().getItem())));
                    return true;
                }
            }
            return false;
        });
    }

    private static String spiritOf(ItemStack stack) {
        CapturedSpirit spirit = SpiritMachineItem.spiritOf(stack);
        // Every machine with no captured spirit maps to the same key.
        return spirit == null ? "empty" : spirit.type().toString();
    }

    private static Optional<ItemStack> itemOf(EmiIngredient ingredient) {
        // For an ingredient with several alternatives, the first non-empty item stack is used.
        return ingredient.getEmiStacks().stream()
            .map(EmiStack::getItemStack)
            .filter(stack -> !stack.isEmpty())
            .findFirst();
    }
}
