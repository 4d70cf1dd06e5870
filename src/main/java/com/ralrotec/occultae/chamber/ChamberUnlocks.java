package com.ralrotec.occultae.chamber;

import com.ralrotec.occultae.pattern.RitualCache;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

/**
 * Rituals runnable on the Chamber's hexagon for a given pentacle, resolved
 * from the cached recipes.
 */
public final class ChamberUnlocks {

    private ChamberUnlocks() {
    }

    /**
     * An unlocked ritual. The icon is the recipe's result, reduced to the
     * bare item for loot summons that are not pre-rituals.
     */
    public record Unlock(RecipeHolder<RitualRecipe> recipe, ItemStack icon, boolean summoner) {
        public Component name() {
            return this.icon.getHoverName();
        }
    }

    /** Rituals of the pentacle: chamber first, then summoner, each sorted by name. */
    public static List<Unlock> forPentacle(Identifier pentacle, Level level) {
        var unlocks = new ArrayList<Unlock>();

        // Chamber recipes are not filtered by isChamberAutomatable here, unlike
        // ChamberMaterials.chamberRecipes.
        for (RecipeHolder<RitualRecipe> holder : RitualCache.chamberRecipes(level)) {
            if (holder.value().getPentacleId().equals(pentacle)) {
                unlocks.add(new Unlock(holder, icon(holder.value(), level), false));
            }
        }

        for (RecipeHolder<RitualRecipe> holder : RitualCache.summonerRecipes(level)) {
            if (holder.value().getPentacleId().equals(pentacle)) {
                unlocks.add(new Unlock(holder, icon(holder.value(), level), true));
            }
        }

        // false sorts before true, so chamber rituals come first. Names are compared as resolved
        // display strings, so order follows the active language.
        unlocks.sort(Comparator.comparing(Unlock::summoner).thenComparing(unlock -> unlock.name().getString()));
        return unlocks;
    }

    private static ItemStack icon(RitualRecipe recipe, Level level) {
        ItemStack result = recipe.getResult();

        // Loot summons show the bare item, with count 1 and no components. Pre-rituals keep their
        // full result.
        if (RitualPatternDetails.isLootSummon(recipe, level) && !RitualPatternDetails.isPreRitual(recipe)) {
            return new ItemStack(result.getItem());
        }

        // A copy, so holders of the icon cannot change the recipe's result.
        return result.copy();
    }
}
