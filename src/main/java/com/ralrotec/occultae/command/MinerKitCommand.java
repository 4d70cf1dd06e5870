/*
 * Registers a gamemaster-only "occultae minerkit" command. It gives the executing player the
 * activation item and ingredients of every Occultism ritual recipe whose ritual type is the
 * miner-spirit craft, optionally limited to one pentacle tier. give walks all ritual recipes and
 * collects one item per ingredient into a merged stack list through addFirst. It then places each
 * stack in the player's inventory and reports how many rituals and stacks it gave.
 */
package com.ralrotec.occultae.command;

import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.spirit.SpiritNames;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /occultae minerkit [tier]} — every ritual item for the Miner spirit
 * rituals, read straight out of the recipes. Tier filters by the pentacle
 * (foliot/djinni/afrit/marid); omit it for the whole kit.
 */
public final class MinerKitCommand {

	/** Ascending. */
	private static final List<String> TIERS = List.of("foliot", "djinni", "afrit", "marid");

	/**
	 * A ritual recipe is kept only when its ritual type equals this id.
	 */
	private static final Identifier MINER_RITUAL = Identifier.fromNamespaceAndPath("occultism", "craft_miner_spirit");

	private MinerKitCommand() {}

	public static void register(RegisterCommandsEvent event) {
		// The bare literal passes a null tier, which turns off pentacle filtering in give.
		var kit = Commands.literal("minerkit").executes(ctx -> give(ctx.getSource(), null));
		for (String tier : TIERS) {
			kit.then(Commands.literal(tier).executes(ctx -> give(ctx.getSource(), tier)));
		}

		event.getDispatcher().register(Commands.literal("occultae")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(kit));
	}

	private static int give(CommandSourceStack source, String tier) {
		ServerPlayer player = source.getPlayer();
		// getPlayer is null for non-player sources such as the server console.
		if (player == null) {
			source.sendFailure(Component.literal("Só um jogador recebe o kit."));
			return 0;
		}

		List<ItemStack> kit = new ArrayList<>();
		int rituals = 0;
		for (RecipeHolder<RitualRecipe> holder : Recipes.byType(source.getLevel(), OccultismRecipes.RITUAL_TYPE.get())) {
			RitualRecipe recipe = holder.value();
			if (!MINER_RITUAL.equals(recipe.getRitualType()))
				continue;

			String pentacle = recipe.getPentacleId().getPath();
			// The tier is matched against the pentacle path with a craft_ prefix, so the tier
			// djinni keeps only recipes whose pentacle path is craft_djinni.
			if (tier != null && !pentacle.equals("craft_" + tier))
				continue;

			rituals++;
			addFirst(kit, recipe.getActivationItem());
			for (Ingredient ingredient : recipe.getIngredients()) {
				addFirst(kit, ingredient);
			}
		}

		for (ItemStack stack : kit) {
			// Whatever does not fit in the inventory is dropped at the player rather than lost.
			player.getInventory().placeItemBackInInventory(stack);
		}

		// Copied into final locals for the message lambda. stacks counts merged stacks, not
		// individual items.
		int count = rituals;
		int stacks = kit.size();
		source.sendSuccess(() -> Component.literal("Kit de " + count + " ritual(is) de Miner: " + stacks + " itens."), false);
		return rituals;
	}

	/** Adds one of the ingredient's first option, merging into a matching stack that still has room. */
	private static void addFirst(List<ItemStack> kit, Ingredient ingredient) {
		ItemStack[] options = Recipes.stacks(ingredient);
		if (options.length == 0)
			return;

		// Only the first option of each ingredient is used, forced to a count of 1 before
		// canonicalize.
		ItemStack stack = SpiritNames.canonicalize(options[0].copyWithCount(1));
		for (ItemStack existing : kit) {
			// Merging only happens into a non-full stack. With a max size of 64, the 65th
			// identical item starts a new stack.
			if (ItemStack.isSameItemSameComponents(existing, stack) && existing.getCount() < existing.getMaxStackSize()) {
				existing.grow(1);
				return;
			}
		}
		kit.add(stack);
	}
}
