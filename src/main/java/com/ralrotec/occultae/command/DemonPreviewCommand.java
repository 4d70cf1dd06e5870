/*
 * Registers a gamemaster-only command under "occultae" that sets or clears the demon preview on
 * the closest throne block entity. Two spellings of the command are registered. Each branches into
 * one sub-literal per demon id plus a clear word, and every branch ends in show. show calls
 * nearest, then setPreview on the throne it found. nearest only looks at chunks that are already
 * loaded, so a throne in an unloaded chunk counts as absent.
 */
package com.ralrotec.occultae.command;

import com.ralrotec.occultae.block.ConclaveThroneBlockEntity;
import com.ralrotec.occultae.conclave.Demon;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

import org.jetbrains.annotations.Nullable;

/** {@code /occultae demon <name>|none} — points a nearby throne at a demon. */
public final class DemonPreviewCommand {

	/**
	 * Search radius in blocks. It sets the squared-distance cutoff in nearest and is also passed
	 * to the failure message.
	 */
	private static final int RADIUS = 16;

	private DemonPreviewCommand() {}

	public static void register(RegisterCommandsEvent event) {
		event.getDispatcher().register(Commands.literal("occultae")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(preview("demon", "none"))
				.then(preview("demonio", "nenhum")));
	}

	/** One literal per demon, plus {@code clear} to remove the preview. */
	private static LiteralArgumentBuilder<CommandSourceStack> preview(String literal, String clear) {
		LiteralArgumentBuilder<CommandSourceStack> demon = Commands.literal(literal);
		for (Demon d : Demon.values()) {
			// Each lambda captures its own d, so every demon literal runs show with the demon it
			// was built for.
			demon.then(Commands.literal(d.id()).executes(ctx -> show(ctx.getSource(), d)));
		}
		// The clear literal passes null, which show forwards to setPreview to remove the preview.
		return demon.then(Commands.literal(clear).executes(ctx -> show(ctx.getSource(), null)));
	}

	private static int show(CommandSourceStack source, @Nullable Demon demon) {
		// BlockPos.containing rounds the source's fractional position down to the block it
		// occupies.
		ConclaveThroneBlockEntity throne = nearest(source.getLevel(), BlockPos.containing(source.getPosition()));
		if (throne == null) {
			source.sendFailure(Component.translatable("commands.occultae.demon.no_throne", RADIUS));
			return 0;
		}

		throne.setPreview(demon);
		String where = throne.getBlockPos().toShortString();
		// Passing true also broadcasts the feedback to other operators. The supplier picks the
		// cleared or shown message by whether demon is null.
		source.sendSuccess(() -> demon == null
				? Component.translatable("commands.occultae.demon.cleared", where)
				: Component.translatable("commands.occultae.demon.shown", demon.displayName(), where), true);
		return 1;
	}

	/**
	 * The closest throne within {@link #RADIUS} blocks of {@code origin}, found by
	 * scanning the block entities of the loaded chunks around it.
	 */
	@Nullable
	static ConclaveThroneBlockEntity nearest(ServerLevel level, BlockPos origin) {
		ConclaveThroneBlockEntity best = null;
		// Starting at RADIUS squared (256) means only thrones within a 16-block sphere qualify,
		// not every throne in the scanned chunk box.
		double bestDistance = (double) RADIUS * RADIUS;

		// Only the horizontal corners matter because a chunk spans the full height. For example,
		// origin x = 5 gives corners at -11 and 21, which covers chunk columns -1 through 1.
		ChunkPos min = ChunkPos.containing(origin.offset(-RADIUS, 0, -RADIUS));
		ChunkPos max = ChunkPos.containing(origin.offset(RADIUS, 0, RADIUS));
		for (int x = min.x(); x <= max.x(); x++) {
			for (int z = min.z(); z <= max.z(); z++) {
				LevelChunk chunk = level.getChunkSource().getChunkNow(x, z); // never loads a chunk
				if (chunk == null)
					continue;
				for (BlockEntity be : chunk.getBlockEntities().values()) {
					double distance = be.getBlockPos().distSqr(origin);
					// Because the test is <=, a tie goes to whichever throne is iterated later.
					if (be instanceof ConclaveThroneBlockEntity throne && distance <= bestDistance) {
						best = throne;
						bestDistance = distance;
					}
				}
			}
		}
		return best;
	}
}
