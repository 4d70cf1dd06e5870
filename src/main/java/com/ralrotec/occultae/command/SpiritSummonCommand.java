/*
 * Registers a gamemaster-only "occultae spirit" command with one literal per chamber tier except
 * EMPTY. Each literal optionally takes a job id, with suggestions drawn from the Occultism job
 * registry. summon uses the executing entity as owner when it is a player and delegates to spawn,
 * which is public. spawn validates the job before creating anything, then spawns the tier's entity
 * type at the source's block, tames it to the owner and assigns the job.
 */
package com.ralrotec.occultae.command;

import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.spirit.CapturedSpirit;
import com.klikli_dev.occultism.common.entity.job.SpiritJobFactory;
import com.klikli_dev.occultism.common.entity.spirit.SpiritEntity;
import com.klikli_dev.occultism.registry.OccultismSpiritJobs;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/**
 * {@code /occultae spirit <tier> [job]} — summons a spirit of the given tier,
 * without a job or with one already assigned.
 */
public final class SpiritSummonCommand {

	private SpiritSummonCommand() {}

	public static void register(RegisterCommandsEvent event) {
		LiteralArgumentBuilder<CommandSourceStack> spirit = Commands.literal("spirit");

		for (ChamberTier tier : ChamberTier.values()) {
			// EMPTY gets no literal, so CapturedSpirit.ofTier is never asked for that tier.
			if (tier == ChamberTier.EMPTY)
				continue;

			spirit.then(Commands.literal(tier.getSerializedName())
					.executes(ctx -> summon(ctx.getSource(), tier, null))
					.then(Commands.argument("job", IdentifierArgument.id())
							.suggests((ctx, builder) -> SharedSuggestionProvider.suggestResource(
									OccultismSpiritJobs.REGISTRY.keySet(), builder))
							.executes(ctx -> summon(ctx.getSource(), tier, IdentifierArgument.getId(ctx, "job")))));
		}

		event.getDispatcher().register(Commands.literal("occultae")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(spirit));
	}

	private static int summon(CommandSourceStack source, ChamberTier tier, @Nullable Identifier job) {
		Entity executor = source.getEntity();
		SpiritEntity spirit = spawn(source.getLevel(), BlockPos.containing(source.getPosition()), tier, job,
				executor instanceof Player player ? player : null);
		if (spirit == null) {
			// String.valueOf keeps this from throwing when job is null, which happens if the spawn
			// itself failed without a job.
			source.sendFailure(Component.translatable("commands.occultae.spirit.unknown_job", String.valueOf(job)));
			return 0;
		}

		source.sendSuccess(() -> job == null
				? Component.translatable("commands.occultae.spirit.summoned", spirit.getType().getDescription())
				: Component.translatable("commands.occultae.spirit.summoned_with_job",
						spirit.getType().getDescription(), job.toString()), true);
		return 1;
	}

	/**
	 * Spawn — and, given an owner, tame — one spirit, then assign the job if
	 * one is given. {@code null} when the job is unknown or the spawn fails.
	 */
	@Nullable
	public static SpiritEntity spawn(ServerLevel level, BlockPos at, ChamberTier tier, @Nullable Identifier job,
			@Nullable Player owner) {
		SpiritJobFactory factory = null;
		if (job != null) {
			// The lookup happens before spawning so that an unknown id leaves no entity in the
			// world.
			factory = OccultismSpiritJobs.REGISTRY.getValue(job);
			if (factory == null)
				return null;
		}

		EntityType<?> type = CapturedSpirit.ofTier(tier).entityType();
		// A null result, or an entity that is not a SpiritEntity, both make spawn return null.
		if (!(type.spawn(level, null, owner, at, EntitySpawnReason.COMMAND, false, false) instanceof SpiritEntity spirit))
			return null;

		if (owner != null)
			spirit.tame(owner);
		if (factory != null)
			spirit.setJob(factory.create(spirit));
		return spirit;
	}
}
