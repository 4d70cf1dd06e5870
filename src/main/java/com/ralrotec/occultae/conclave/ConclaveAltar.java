package com.ralrotec.occultae.conclave;

import com.ralrotec.occultae.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The altar around a Conclave throne: a floor of conclave stone beneath it and
 * pillars of the pillar block, each with a candle on its head. Kings call for
 * the greater altar, every other rank for the lesser one.
 */
public final class ConclaveAltar {

	/**
	 * Radius r gives a floor of 2r + 1 by 2r + 1 blocks: 2 → 5x5, 3 → 7x7.
	 */
	public enum Size {
		/** Four pillars at the corners of the 5x5 floor. */
		LESSER(2, 2),
		/** Eight pillars: the corners and edge midpoints of the 7x7 floor. */
		GREATER(3, 3);

		private final int radius;
		private final int pillarHeight;

		Size(int radius, int pillarHeight) {
			this.radius = radius;
			this.pillarHeight = pillarHeight;
		}

		public int radius() {
			return radius;
		}

		public int pillarHeight() {
			return pillarHeight;
		}

		/** Which altar a ritual of this rank calls for. */
		public static Size of(Demon.Rank rank) {
			// Kings need the greater altar; every other rank the lesser one.
			return rank.isKing() ? GREATER : LESSER;
		}

		public Component displayName() {
			return Component.translatable("conclave.occultae.altar." + name().toLowerCase());
		}

		/** The pillar columns, relative to the throne, at the throne's level (y = 0). */
		public List<BlockPos> pillarOffsets() {
			List<BlockPos> offsets = new ArrayList<>();
			int r = radius;
			// The four corners at (±r, ±r); the greater altar adds the four edge midpoints, for
			// eight.
			for (int dx : new int[] { -r, r }) {
				for (int dz : new int[] { -r, r }) {
					offsets.add(new BlockPos(dx, 0, dz));
				}
			}
			if (this == GREATER) {
				offsets.add(new BlockPos(0, 0, -r));
				offsets.add(new BlockPos(0, 0, r));
				offsets.add(new BlockPos(-r, 0, 0));
				offsets.add(new BlockPos(r, 0, 0));
			}
			return offsets;
		}
	}

	private ConclaveAltar() {}

	/**
	 * {@code null} when the altar is whole; otherwise what is missing, ready to
	 * show.
	 */
	@Nullable
	public static Component problem(Level level, BlockPos throne, Size size) {
		Block stone = ModRegistry.CONCLAVE_STONE.get();
		Block pillar = ModRegistry.CONCLAVE_PILLAR.get();

		int r = size.radius();
		int missingFloor = 0;
		for (int dx = -r; dx <= r; dx++) {
			for (int dz = -r; dz <= r; dz++) {
				// The floor is the layer just below the throne, including the block under the
				// throne itself: 25 blocks lesser, 49 greater.
				if (!level.getBlockState(throne.offset(dx, -1, dz)).is(stone))
					missingFloor++;
			}
		}
		// The floor is reported first; pillars are checked only once the floor is complete.
		if (missingFloor > 0) {
			return Component.translatable("conclave.occultae.problem.floor", missingFloor, 2 * r + 1, 2 * r + 1);
		}

		int missingPillars = 0;
		for (BlockPos offset : size.pillarOffsets()) {
			BlockPos base = throne.offset(offset);
			boolean ok = true;
			// Pillar blocks fill y = 0 to pillarHeight - 1 and the candle sits at pillarHeight,
			// e.g. greater: pillars at 0 to 2, candle at 3.
			for (int y = 0; y < size.pillarHeight(); y++) {
				ok &= level.getBlockState(base.above(y)).is(pillar);
			}
			ok &= level.getBlockState(base.above(size.pillarHeight())).is(BlockTags.CANDLES);
			// A column counts as one missing pillar, whether a block or only its candle is wrong.
			if (!ok)
				missingPillars++;
		}
		if (missingPillars > 0) {
			return Component.translatable("conclave.occultae.problem.pillars",
					missingPillars, size.pillarOffsets().size(), size.pillarHeight());
		}

		return null;
	}
}
