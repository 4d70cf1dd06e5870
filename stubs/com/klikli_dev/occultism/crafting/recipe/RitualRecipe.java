// Stand-in for Occultism's RitualRecipe: the data of one ritual (pentacle, type, items, entities, result) and its ritual.
package com.klikli_dev.occultism.crafting.recipe;

import com.klikli_dev.modonomicon.api.ModonomiconAPI;
import com.klikli_dev.modonomicon.api.multiblock.Multiblock;
import com.klikli_dev.occultism.common.ritual.Ritual;
import com.klikli_dev.occultism.common.ritual.RitualFactory;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.klikli_dev.occultism.registry.OccultismRituals;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class RitualRecipe implements Recipe<SingleRecipeInput> {
    private final Identifier pentacleId;
    private final Identifier ritualType;
    private final ItemStack result;
    private final List<Ingredient> ingredients;
    private final Ingredient activationItem;
    private final int duration;
    private final @Nullable EntityType<?> entityToSummon;
    private final @Nullable TagKey<EntityType<?>> entityToSacrifice;
    private final String entityToSacrificeDisplayName;
    private final @Nullable Ingredient itemToUse;
    private @Nullable Ritual ritual;

    /** {@code entityToSacrifice} and {@code itemToUse} are null when the ritual needs no sacrifice or item use. */
    public RitualRecipe(Identifier pentacleId, Identifier ritualType, ItemStack result, List<Ingredient> ingredients,
                        Ingredient activationItem, int duration, @Nullable EntityType<?> entityToSummon,
                        @Nullable TagKey<EntityType<?>> entityToSacrifice, String entityToSacrificeDisplayName,
                        @Nullable Ingredient itemToUse) {
        this.pentacleId = pentacleId;
        this.ritualType = ritualType;
        this.result = result;
        this.ingredients = List.copyOf(ingredients);
        this.activationItem = activationItem;
        this.duration = duration;
        this.entityToSummon = entityToSummon;
        this.entityToSacrifice = entityToSacrifice;
        this.entityToSacrificeDisplayName = entityToSacrificeDisplayName;
        this.itemToUse = itemToUse;
    }

    @Override
    public boolean matches(SingleRecipeInput input, Level level) {
        return activationItem.test(input.item());
    }

    @Override
    public ItemStack assemble(SingleRecipeInput input) {
        return result.copy();
    }

    @Override
    public RecipeType<RitualRecipe> getType() {
        return OccultismRecipes.RITUAL_TYPE.get();
    }

    public Identifier getPentacleId() {
        return pentacleId;
    }

    /** The pentacle multiblock registered with Modonomicon under the pentacle id, or null. */
    public @Nullable Multiblock getPentacle() {
        return ModonomiconAPI.get().getMultiblock(pentacleId);
    }

    public Identifier getRitualType() {
        return ritualType;
    }

    /** The ritual made by the factory registered under the ritual type. */
    public Ritual getRitual() {
        if (ritual == null) {
            RitualFactory factory = OccultismRituals.REGISTRY.getValue(ritualType);
            if (factory == null) {
                throw new IllegalStateException("No ritual factory registered for " + ritualType);
            }
            ritual = factory.create(this);
        }
        return ritual;
    }

    public ItemStack getResult() {
        return result;
    }

    public List<Ingredient> getIngredients() {
        return ingredients;
    }

    public Ingredient getActivationItem() {
        return activationItem;
    }

    public int getDuration() {
        return duration;
    }

    public @Nullable EntityType<?> getEntityToSummon() {
        return entityToSummon;
    }

    public boolean requiresSacrifice() {
        return entityToSacrifice != null;
    }

    public @Nullable TagKey<EntityType<?>> getEntityToSacrifice() {
        return entityToSacrifice;
    }

    public String getEntityToSacrificeDisplayName() {
        return entityToSacrificeDisplayName;
    }

    public boolean requiresItemUse() {
        return itemToUse != null;
    }

    /** The item to use; an ingredient matching nothing when none is required. */
    public Ingredient getItemToUse() {
        return itemToUse == null ? Ingredient.of() : itemToUse;
    }
}
