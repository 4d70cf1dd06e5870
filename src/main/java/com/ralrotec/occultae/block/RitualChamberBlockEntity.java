package com.ralrotec.occultae.block;

import appeng.api.config.FuzzyMode;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.IGrid;
import appeng.api.networking.crafting.ICraftingCPU;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.chamber.ChamberMaterials;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.chamber.MaterialAllocation;
import com.ralrotec.occultae.menu.RitualChamberMenu;
import com.ralrotec.occultae.pattern.NetworkRitualInputs;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.pattern.RitualCache;
import com.ralrotec.occultae.pattern.RitualPatternDetails;
import com.ralrotec.occultae.pattern.SoulGemFillPattern;
import com.ralrotec.occultae.pattern.SpiritFirePattern;
import com.ralrotec.occultae.soul.OccultaeFakePlayer;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.summoner.SummonTarget;
import com.klikli_dev.occultism.crafting.recipe.RitualRecipe;
import com.klikli_dev.occultism.registry.OccultismParticles;
import com.klikli_dev.occultism.registry.OccultismSounds;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * The ritual chamber: runs Occultism rituals as AE2 crafting jobs, evolves into
 * the next {@link ChamberTier} from the materials it embeds, and learns
 * {@link ChamberTrack} levels that unlock further pentacles.
 *
 * @see RitualChamberBlock
 */
public class RitualChamberBlockEntity extends AbstractRitualHostBlockEntity implements MenuProvider {
	public static final int STORAGE_SLOTS = 27;
	public static final int UPGRADE_SLOTS = 2;

	/** Length of the transmutation into the next tier, in ticks. */
	public static final int EVOLVE_TICKS = 100;

	/** Item icons spiralled above the chamber while it evolves: enough to read
	    as "this is what is being spent on this", not enough to flood the screen. */
	private static final int MAX_EVOLVE_ICONS = 12;

	/** How long a seen repair target, worn lamp type or soul type is remembered, in ticks. */
	private static final long SEEN_MEMORY_TICKS = 20 * 60 * 5;

	/**
	 * Exact damaged lamps recently seen in the ME network. These get an exact
	 * one-lamp repair pattern: using the normal maximum repair count would fail
	 * when most of the stack is undamaged.
	 */
	private final Map<AEItemKey, Long> exactRepairsSeen = new LinkedHashMap<>();

	/** Worn lamp types seen recently, with the tick they were last seen. */
	private final Map<Item, Long> wornTypesSeen = new HashMap<>();

	/** Soul types seen in the network recently, with one pattern instance per type. */
	private final Map<EntityType<?>, Long> soulGemSeen = new LinkedHashMap<>();
	private final Map<EntityType<?>, SoulGemFillPattern> soulGemPatterns = new HashMap<>();

	/** A present target is remembered per repair ritual even when its pattern failed to generate, so
	    that it is not generated again on every pattern refresh. */
	private final Map<AEItemKey, Map<Identifier, Optional<RitualPatternDetails>>> exactRepairPatterns = new HashMap<>();

	/** The materials the chamber has absorbed, by material key. */
	private final Map<Identifier, Integer> embedded = new HashMap<>();

	/**
	 * The level each track has been bought to, advanced by {@link #upgradeTrack}.
	 * Null when nothing was stored: the levels are then derived from the tier and
	 * the embedded materials on first access.
	 */
	@Nullable
	private Map<ChamberTrack, Integer> trackLevels = new EnumMap<>(ChamberTrack.class);

	private final ItemStackHandler storage = new ItemStackHandler(STORAGE_SLOTS) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			// Only what the next tier or a track's next level asks for.
			return isUsefulMaterial(stack);
		}

		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};

	private final ItemStackHandler upgrades = new ItemStackHandler(UPGRADE_SLOTS) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			if (!(stack.getItem() instanceof ThaumaturgicCardItem)) {
				return false;
			}
			int sameType = 0;
			for (int other = 0; other < getSlots(); other++) {
				if (other != slot && getStackInSlot(other).is(stack.getItem())) {
					sameType += getStackInSlot(other).getCount();
				}
			}
			// A card type may sit in only one slot. With the one-item slot limit, the two slots
			// hold two different cards.
			return sameType < 1;
		}

		@Override
		public int getSlotLimit(int slot) {
			// One card per slot.
			return 1;
		}

		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};

	/** Insert-only view of {@link #storage} for automation; see {@link InsertOnlyHandler}. */
	private final IItemHandler automationStorage = new InsertOnlyHandler();

	/** Insert-only resource handler over {@link #storage} for the transfer API. */
	private final ResourceHandler<ItemResource> automationHandler =
			AutomationInput.insertOnly(storage);

	private final List<Running> running = new ArrayList<>();

	/** While the chamber transmutes, the tick the transmutation finishes. -1 while idle. */
	private long evolveEndTime = -1L;

	/** Tier the chamber is becoming mid-transmutation. Saved, so it survives a reload. */
	@Nullable
	private ChamberTier evolveTarget;

	/** Items spiralling above it during the transmutation: what is being spent. */
	private final List<ItemStack> evolveIcons = new ArrayList<>();

	/** Set while a tier change replaces this block: not a break. */
	private boolean transferring;

	public RitualChamberBlockEntity(BlockPos pos, BlockState state) {
		// The last argument grows by two per tier ordinal: ordinal 0 gives 1, ordinal 3 gives 7.
		super(ModRegistry.RITUAL_CHAMBER_BE.get(), pos, state, EnumSet.allOf(Direction.class),
				1 + 2 * tierOf(state).ordinal());
	}

	/** The tier a chamber state belongs to, as the constructor and {@link #tier()} read it. */
	private static ChamberTier tierOf(BlockState state) {
		return state.getBlock() instanceof RitualChamberBlock chamber ? chamber.tier() : ChamberTier.EMPTY;
	}

	/** The tier of this block, read from its own state. */
	public ChamberTier tier() {
		return tierOf(getBlockState());
	}

	public ItemStackHandler storage() {
		return storage;
	}

	public IItemHandler automationStorage() {
		return automationStorage;
	}

	/** The insert-only face for hoppers, pipes, and anything using the transfer API. */
	public ResourceHandler<ItemResource> automationHandler() {
		return automationHandler;
	}

	public ItemStackHandler upgrades() {
		return upgrades;
	}

	/**
	 * The effect of the installed card with the highest speedup, or null when
	 * there is none.
	 */
	@Nullable
	public ThaumaturgicCardItem.Effect bestCard() {
		ThaumaturgicCardItem.Effect best = null;
		for (int slot = 0; slot < upgrades.getSlots(); slot++) {
			if (upgrades.getStackInSlot(slot).getItem() instanceof ThaumaturgicCardItem card
					&& (best == null || card.effect().speedup() > best.speedup())) {
				best = card.effect();
			}
		}
		return best;
	}

	/**
	 * A job's duration: the recipe's own time, scaled by {@link Config#CHAMBER_DURATION_MULTIPLIER}
	 * and then by the best installed card, the base never less than one tick.
	 */
	public int ritualTicks(RitualRecipe recipe) {
		// Duration × 20 × multiplier, rounded up: 30 × 20 × 0.5 = 300 ticks. A zero duration still
		// gives 1 tick.
		int base = Math.max(1, (int) Math.ceil(recipe.getDuration() * 20 * Config.CHAMBER_DURATION_MULTIPLIER.get()));
		ThaumaturgicCardItem.Effect card = bestCard();
		return card == null ? base : card.apply(base);
	}

	/** The next tier's materials allocated against the embedded ones and storage, by line;
	    empty at the top tier. */
	public List<MaterialAllocation.Line> nextTierLines() {
		ChamberTier target = tier().next();
		return target != null && level != null
				? MaterialAllocation.allocate(ChamberMaterials.forTier(target, level), embedded, storage, false)
				: List.of();
	}

	/** What is still missing for the next tier, by material. */
	public Map<ChamberMaterials.Material, Integer> missingMaterials() {
		return missingOf(nextTierLines());
	}

	/** What is still missing for a track's next level, by the same method. */
	public Map<ChamberMaterials.Material, Integer> missingForTrack(ChamberTrack track) {
		return missingOf(trackLines(track));
	}

	private static Map<ChamberMaterials.Material, Integer> missingOf(List<MaterialAllocation.Line> lines) {
		Map<ChamberMaterials.Material, Integer> missing = new LinkedHashMap<>();
		for (MaterialAllocation.Line line : lines) {
			if (line.missing() > 0) {
				missing.put(line.material(), line.missing());
			}
		}
		return missing;
	}

	/** The map backing {@link #trackLevels}, derived from the tier and the embedded
	    materials the first time it is asked for: see the field for why it is lazy. */
	private Map<ChamberTrack, Integer> levels() {
		if (trackLevels == null) {
			trackLevels = deriveTrackLevels();
		}
		return trackLevels;
	}

	/**
	 * Read the levels back out of what the chamber contains: a track counts each
	 * level, in order, whose tier this chamber has reached and whose materials
	 * are all embedded.
	 */
	private Map<ChamberTrack, Integer> deriveTrackLevels() {
		Map<ChamberTrack, Integer> derived = new EnumMap<>(ChamberTrack.class);
		if (level == null) {
			return derived;
		}
		for (ChamberTrack track : ChamberTrack.values()) {
			int reached = 0;
			for (ChamberTrack.Level step : track.levels()) {
				// Levels count strictly in order. A later level whose materials are embedded is
				// not counted while an earlier one is not.
				if (tier().ordinal() < step.minTier().ordinal() || !covers(step.pentacle())) {
					break;
				}
				reached++;
			}
			derived.put(track, reached);
		}
		return derived;
	}

	/** Whether the embedded materials cover everything this pentacle's level requires. */
	private boolean covers(Identifier pentacle) {
		return ChamberMaterials.forTrackLevel(pentacle, level).stream()
				.allMatch(m -> embedded.getOrDefault(m.key(), 0) >= m.required());
	}

	/** What this chamber has learnt about a track. */
	public int trackLevel(ChamberTrack track) {
		return levels().getOrDefault(track, 0);
	}

	/** The level the chamber is learning about next; empty once it has all of them. */
	public Optional<ChamberTrack.Level> nextLevel(ChamberTrack track) {
		int reached = trackLevel(track);
		return reached < track.levels().size() ? Optional.of(track.levels().get(reached)) : Optional.empty();
	}

	/** The next level's allocation, by line: see {@link #nextTierLines()}. */
	public List<MaterialAllocation.Line> trackLines(ChamberTrack track) {
		return nextLevel(track)
				.filter(next -> level != null)
				.map(next -> MaterialAllocation.allocate(ChamberMaterials.forTrackLevel(next.pentacle(), level),
						embedded, storage, false))
				.orElse(List.of());
	}

	/** Whether the next level is learnable now: the tier has been reached, the
	    materials for it are held, and this chamber is not mid-transmutation. */
	public boolean canUpgrade(ChamberTrack track) {
		Optional<ChamberTrack.Level> next = nextLevel(track);
		return next.isPresent()
				&& !isEvolving()
				&& tier().ordinal() >= next.get().minTier().ordinal()
				&& MaterialAllocation.complete(trackLines(track));
	}

	/** Learn a track's next level, paying for it out of {@link #storage}. */
	public boolean upgradeTrack(ChamberTrack track) {
		if (level == null || level.isClientSide() || !canUpgrade(track)) {
			return false;
		}

		ChamberTrack.Level next = nextLevel(track).orElseThrow();
		for (MaterialAllocation.Line line : MaterialAllocation.allocate(
				ChamberMaterials.forTrackLevel(next.pentacle(), level), embedded, storage, true)) {
			// The allocation with true takes the items out of storage. Only the amount from
			// storage is added to embedded.
			embedded.merge(line.material().key(), line.fromStorage(), Integer::sum);
		}
		// Reading trackLevel first makes levels() derive the map before the increment.
		levels().put(track, trackLevel(track) + 1);

		// A new level unlocks a pentacle, so the pattern list changes.
		markPatternsDirty();
		level.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.0f, 1.0f);
		if (level instanceof ServerLevel server) {
			server.sendParticles(spiritFlame(), worldPosition.getX() + 0.5, worldPosition.getY() + 1.1,
					worldPosition.getZ() + 0.5, 30, 0.4, 0.2, 0.4, 0.02);
		}
		setChanged();
		syncToClient();
		return true;
	}

	/**
	 * The pentacles this chamber will run: its tier's standard ones plus the
	 * tracks' unlocks.
	 */
	public Set<Identifier> unlockedPentacles() {
		Set<Identifier> unlocked = new HashSet<>(tier().unlockedPentacles());
		for (ChamberTrack track : ChamberTrack.values()) {
			// Capped at the number of levels, so a level past the end selects nothing extra.
			track.levels().subList(0, Math.min(trackLevel(track), track.levels().size()))
					.forEach(step -> unlocked.add(step.pentacle()));
		}
		return unlocked;
	}

	/**
	 * Whether {@code stack} is accepted by any material of the next tier's bill or
	 * of a track's next level.
	 */
	public boolean isUsefulMaterial(ItemStack stack) {
		// Nothing is accepted before the chamber has a level, so the storage refuses every item
		// until then.
		if (stack.isEmpty() || level == null) {
			return false;
		}
		List<ChamberMaterials.Material> materials = new ArrayList<>();
		ChamberTier target = tier().next();
		if (target != null) {
			materials.addAll(ChamberMaterials.forTier(target, level));
		}
		for (ChamberTrack track : ChamberTrack.values()) {
			nextLevel(track).ifPresent(next -> materials.addAll(ChamberMaterials.forTrackLevel(next.pentacle(), level)));
		}
		return materials.stream().anyMatch(m -> m.accepts().test(stack));
	}

	/**
	 * Insert into {@link #storage}, spread across slots like an ordinary container
	 * would. Shrinks {@code stack} by what the chamber took and returns that amount.
	 */
	public int insertMaterial(ItemStack stack) {
		// Works on a copy, so each slot's remainder feeds the next slot and the caller's stack
		// shrinks once, by the total taken.
		ItemStack remaining = stack.copy();
		for (int slot = 0; slot < storage.getSlots() && !remaining.isEmpty(); slot++) {
			remaining = storage.insertItem(slot, remaining, false);
		}
		int inserted = stack.getCount() - remaining.getCount();
		stack.shrink(inserted);
		return inserted;
	}

	// region Evolution (transmutation into the next tier)

	public boolean isEvolving() {
		return evolveEndTime >= 0;
	}

	/** Whether the bill for the next tier is met and nothing is running or transforming. */
	public boolean canEvolve() {
		// Transmutation waits until no ritual is running.
		return tier().next() != null
				&& !isEvolving()
				&& running.isEmpty()
				&& MaterialAllocation.complete(nextTierLines());
	}

	/**
	 * Consume the next tier's materials out of storage, embedding them, and start
	 * transmuting into it.
	 */
	public boolean startEvolution() {
		if (level == null || level.isClientSide() || !canEvolve()) {
			return false;
		}
		ChamberTier target = tier().next();
		List<MaterialAllocation.Line> consumed =
				MaterialAllocation.allocate(ChamberMaterials.forTier(target, level), embedded, storage, true);
		evolveIcons.clear();
		for (MaterialAllocation.Line line : consumed) {
			// Only materials actually drawn from storage get an icon, at most MAX_EVOLVE_ICONS of
			// them.
			if (line.fromStorage() > 0 && evolveIcons.size() < MAX_EVOLVE_ICONS) {
				evolveIcons.add(line.material().icon().copyWithCount(1));
			}
			// Only the part taken from storage is added, so material that was already embedded is
			// not counted twice.
			embedded.merge(line.material().key(), line.fromStorage(), Integer::sum);
		}

		evolveTarget = target;
		evolveEndTime = level.getGameTime() + EVOLVE_TICKS;

		level.playSound(null, worldPosition, OccultismSounds.START_RITUAL.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
		level.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.6f, 1.4f);
		setChanged();
		syncToClient();
		return true;
	}

	/**
	 * Start the transmutation into the next tier and finish it right away,
	 * skipping the animation.
	 */
	public boolean evolveInstantly() {
		// startEvolution refuses on the client, so finishEvolution only ever runs here with a
		// target set.
		if (!startEvolution()) {
			return false;
		}
		finishEvolution();
		return true;
	}

	/**
	 * The transmutation sequence: a tightening spiral of spirit fire, sparks and
	 * the spent materials' icons, finishing once the time is up.
	 */
	private void tickEvolution(ServerLevel server) {
		long left = evolveEndTime - server.getGameTime();
		// Runs from 0 to 1, with left clamped at 0. With 25 ticks left, progress is 0.75 and the
		// radius is 1.6 × 0.25 + 0.2 = 0.6. The radius runs from 1.8 down to 0.2.
		float progress = 1.0f - Math.max(0, left) / (float) EVOLVE_TICKS;
		double cx = worldPosition.getX() + 0.5;
		double cy = worldPosition.getY() + 1.2;
		double cz = worldPosition.getZ() + 0.5;
		double radius = 1.6 * (1.0f - progress) + 0.2; // tightens as it completes
		// The spin speeds up from 0.25 to 1.05 radians per tick over the transmutation.
		double angle = server.getGameTime() * (0.25 + progress * 0.8);

		for (int i = 0; i < 4; i++) {
			// Four flames, a quarter turn apart.
			double particleAngle = angle + i * Math.PI / 2.0;
			server.sendParticles(spiritFlame(), cx + Math.cos(particleAngle) * radius, cy + progress * 0.4,
					cz + Math.sin(particleAngle) * radius, 1, 0.0, 0.0, 0.0, 0.0);
		}
		if (left % 4 == 0) { // counter-spiral of sparks
			server.sendParticles(ae2Spark(), cx + Math.cos(-angle) * radius, cy, cz + Math.sin(-angle) * radius,
					3, 0.05, 0.05, 0.05, 0.05);
		}
		if (!evolveIcons.isEmpty() && left % 3 == 0) { // a material being spent
			// The shown icon changes every three ticks, cycling through the list.
			ItemStack icon = evolveIcons.get((int) ((server.getGameTime() / 3) % evolveIcons.size()));
			server.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, ItemStackTemplate.fromNonEmptyStack(icon)),
					cx + Math.cos(angle) * radius, cy, cz + Math.sin(angle) * radius, 2, 0.05, 0.05, 0.05, 0.02);
		}
		// Once a second, skipping the final tick. The pitch rises from 0.6 to 1.6.
		if (left % 20 == 0 && left > 0) {
			server.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.BLOCKS, 0.8f,
					0.6f + progress);
		}

		// Finishes on the first tick at or past the end time, which includes a chamber loaded
		// after it.
		if (left <= 0) {
			finishEvolution();
		}
	}

	/** Swap the block to {@link #evolveTarget}'s and play the reveal. */
	private void finishEvolution() {
		// Nothing happens on the client or without a target.
		if (!(level instanceof ServerLevel server) || evolveTarget == null) {
			return;
		}
		ChamberTier target = evolveTarget;
		// Clear the transmutation before the data is copied across: saveEvolution only writes it
		// while evolveEndTime is non-negative, so the new chamber does not start transmuting
		// again.
		evolveEndTime = -1;
		evolveTarget = null;
		evolveIcons.clear();

		// The reveal effects use the position taken before the swap.
		BlockPos pos = worldPosition;
		upgradeTo(target);

		server.playSound(null, pos, OccultismSounds.POOF.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
		server.playSound(null, pos, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.5f, 1.6f);
		server.sendParticles(ColorParticleOption.create(ParticleTypes.FLASH, 0xFFFFFFFF),
				pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5, 1, 0.0, 0.0, 0.0, 0.0);
		server.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
				40, 0.3, 0.3, 0.3, 0.12);
		server.sendParticles(spiritFlame(), pos.getX() + 0.5, pos.getY() + 1.1, pos.getZ() + 0.5,
				40, 0.5, 0.2, 0.5, 0.04);
	}

	/**
	 * Become {@code target}'s chamber, carrying this one's saved data across.
	 * {@link #transferring} keeps the replaced block entity from dropping its contents.
	 */
	private void upgradeTo(ChamberTier target) {
		Level world = level;
		BlockPos pos = worldPosition;
		// Flushed first: setBlock flushes the buffer into ME again, so the tag must not carry what
		// that flush delivers.
		flushReturnBuffer();
		// Saved before setBlock, because setBlock replaces this block entity. The tag carries the
		// embedded materials, tracks, storage, cards and running jobs.
		CompoundTag data = saveWithoutMetadata(world.registryAccess());
		BlockState upgradedState = ModRegistry.RITUAL_CHAMBERS.get(target).get().defaultBlockState()
				.setValue(RitualChamberBlock.FACING, getBlockState().getValue(RitualChamberBlock.FACING));
		// Set before setBlock, so that getDropsOnRemoval, called while this entity is replaced,
		// returns nothing.
		transferring = true;
		world.setBlock(pos, upgradedState, Block.UPDATE_ALL);
		// The new block's entity takes the copied data. Its tier comes from its new state, not
		// from the tag.
		if (world.getBlockEntity(pos) instanceof RitualChamberBlockEntity upgraded) {
			upgraded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, world.registryAccess(), data));
			upgraded.setChanged();
			upgraded.syncToClient();
		}
	}

	/** Occultism's spirit fire flame particle. */
	private static ParticleOptions spiritFlame() {
		return OccultismParticles.SPIRIT_FIRE_FLAME.get();
	}

	private static ParticleOptions ae2Spark() {
		// AE2's lightning particle when it is registered, otherwise vanilla's electric spark.
		ParticleType<?> type = BuiltInRegistries.PARTICLE_TYPE.getValue(
				Identifier.fromNamespaceAndPath("ae2", "lightning"));
		// Vanilla's electric spark is used when "ae2:lightning" is absent or not a simple particle
		// type.
		return type instanceof SimpleParticleType simple ? simple : ParticleTypes.ELECTRIC_SPARK;
	}

	// endregion

	public int coprocessorsInNetwork() {
		IGrid grid = mainNode.getGrid();
		if (grid == null) {
			return 0;
		}
		int total = 0;
		for (ICraftingCPU cpu : grid.getCraftingService().getCpus()) {
			total += cpu.getCoProcessors();
		}
		return total;
	}

	/**
	 * Concurrent ritual capacity: the network's coprocessors not taken by other
	 * chambers' running rituals, but never more than the tier allows.
	 */
	public int ritualCapacity() {
		IGrid grid = mainNode.getGrid();
		if (grid == null) {
			return 0;
		}
		int usedByOthers = 0;
		for (RitualChamberBlockEntity other : grid.getMachines(RitualChamberBlockEntity.class)) {
			if (other != this) {
				usedByOthers += other.runningCount();
			}
		}
		// With a tier limit of 4, 10 coprocessors and 8 taken by other chambers, this gives min(4,
		// 2) = 2. It is clamped at 0 when others use more than the network has.
		return Math.max(0, Math.min(tierParallelLimit(), coprocessorsInNetwork() - usedByOthers));
	}

	/**
	 * How many rituals this tier alone will run at once: the configured base,
	 * doubled for each tier above {@link ChamberTier#FOLIOT}, or
	 * {@link Integer#MAX_VALUE} when the base is not positive.
	 */
	public int tierParallelLimit() {
		int base = Config.CHAMBER_PARALLEL_BASE.get();
		if (base <= 0) {
			return Integer.MAX_VALUE;
		}
		// Base 2 gives 2 at FOLIOT and below, and 8 two tiers above it.
		return base << Math.max(0, tier().ordinal() - ChamberTier.FOLIOT.ordinal());
	}

	/** Power one ritual costs: the configured base scaled by its pentacle's spirit factor. */
	public static int ritualPowerCost(RitualRecipe recipe) {
		// Rounded to the nearest whole unit: a base of 100 with factor 1.5 costs 150.
		return (int) Math.round(Config.CHAMBER_POWER_PER_RITUAL.get() * ChamberTrack.spiritFactor(recipe.getPentacleId()));
	}

	/** How many rituals are running in this chamber. */
	public int runningCount() {
		return running.size();
	}

	// region AE2 (crafting CPU)

	/** The soonest-finishing running ritual, which is the bar that is actually shown. */
	@Nullable
	private Running nextRitual() {
		Running next = null;
		for (var ritual : running) {
			if (next == null || ritual.remaining < next.remaining) {
				next = ritual;
			}
		}
		return next;
	}

	/**
	 * The soonest-finishing running ritual's progress, in permille for integer crossing
	 * to the client: 0 when nothing runs, otherwise how far that one has got.
	 */
	public int nextRitualPermille() {
		Running next = nextRitual();
		// A job with total 200 and 50 remaining reads 750.
		return next == null || next.total <= 0
				? 0
				: Math.max(0, Math.min(1000, (int) ((next.total - next.remaining) * 1000L / next.total)));
	}

	/** Ticks left on that same running ritual, 0 when nothing runs. */
	public int nextRitualRemainingTicks() {
		Running next = nextRitual();
		return next == null ? 0 : Math.max(0, next.remaining);
	}

	@Override
	protected List<IPatternDetails> computePatterns() {
		Set<Identifier> unlocked = unlockedPentacles();
		if (unlocked.isEmpty() || level == null) {
			return List.of();
		}

		List<IPatternDetails> patterns = new ArrayList<>();
		Set<AEItemKey> exactRepairs = exactRepairTargets();
		for (var holder : RitualCache.chamberRecipes(level)
				.stream()
				.filter(r -> unlocked.contains(r.value().getPentacleId()))
				.toList()) {
			if (RitualPatternDetails.isLampRepair(holder.value())) {
				// One exact pattern per damaged lamp its pentacle can mend (cached per lamp and ritual);
				// the consolidating BULK pattern for each worn lamp *type* seen; and no
				// untargeted repair.
				for (AEItemKey repaired : exactRepairs) {
					// A generation that returns null is stored as empty, so that lamp is not
					// retried until it leaves exactRepairsSeen.
					exactRepairPatterns
							.computeIfAbsent(repaired, key -> new HashMap<>())
							.computeIfAbsent(Recipes.id(holder), id -> Optional.ofNullable(
									RitualPatternDetails.createExactRepair(holder, level, repaired)))
							.ifPresent(patterns::add);
				}
				for (RitualPatternDetails repair : RitualCache.repairs(holder, level)) {
					if (wornTypesSeen.containsKey(repair.outputKey().getItem())) {
						patterns.add(repair);
					}
				}
			}
		}
		patterns.addAll(ritualPatterns(r -> unlocked.contains(r.getPentacleId())));
		if (Config.CHAMBER_SOUL_GEM_PATTERNS.get()) {
			for (EntityType<?> type : soulGemTargets()) {
				patterns.add(soulGemPatterns.computeIfAbsent(type, SoulGemFillPattern::create));
			}
		}
		if (Config.CHAMBER_SPIRIT_FIRE_PATTERNS.get()) {
			patterns.addAll(SpiritFirePattern.all(level));
		}
		return patterns;
	}

	/**
	 * The soul types worth offering gem fills for: only while this chamber has a
	 * tier, and only for souls that were in the network recently.
	 */
	private Set<EntityType<?>> soulGemTargets() {
		IGrid grid = mainNode.getGrid();
		if (grid == null || level == null || tier() == ChamberTier.EMPTY) {
			return Set.of();
		}
		long now = level.getGameTime();
		for (var entry : grid.getStorageService().getCachedInventory()) {
			// Only soul types with a positive stored amount are recorded.
			if (entry.getKey() instanceof SoulKey soul && entry.getLongValue() > 0) {
				soulGemSeen.put(soul.entityType(), now);
			}
		}
		// A type whose filled gem is still being requested stays listed past its memory window.
		soulGemSeen.entrySet().removeIf(e -> now - e.getValue() > SEEN_MEMORY_TICKS
				&& !grid.getCraftingService().isRequesting(SoulGemFillPattern.filledGem(e.getKey())));
		// Cached fill patterns are kept only for types still listed.
		soulGemPatterns.keySet().retainAll(soulGemSeen.keySet());
		return new LinkedHashSet<>(soulGemSeen.keySet());
	}

	/**
	 * The crafting CPU's answer to a soul-gem fill job: queue one filled gem for
	 * return to the network.
	 */
	private boolean pushSoulGemFill(SoulGemFillPattern fill) {
		// A fill is refused while the chamber is inactive, mid-transmutation or untiered. It does
		// not count against capacity or take power.
		if (level == null || !mainNode.isActive() || isEvolving() || tier() == ChamberTier.EMPTY) {
			return false;
		}
		queueReturn(fill.outputKey(), 1);
		setChanged();
		return true;
	}

	/**
	 * The crafting CPU's answer to a spirit-fire job: pay {@link Config#CHAMBER_SPIRIT_FIRE_POWER}
	 * per input item and return the pattern's output once per input item.
	 */
	private boolean pushSpiritFire(SpiritFirePattern fire, KeyCounter[] inputHolder) {
		if (level == null || !mainNode.isActive() || isEvolving() || tier() == ChamberTier.EMPTY) {
			return false;
		}
		long items = 0;
		for (KeyCounter counter : inputHolder) {
			for (var entry : counter) {
				items += entry.getLongValue();
			}
		}
		// A per-item cost of 5 for 16 items costs 80. No items is charged as one.
		double cost = Config.CHAMBER_SPIRIT_FIRE_POWER.get() * Math.max(1, items);
		if (!consumePower(cost)) {
			lastProblem = Component.translatable("message.occultae.chamber.no_power", (int) Math.ceil(cost));
			return false;
		}
		// The output amount is multiplied by the same item count, at least once.
		queueReturn(fire.outputKey(), fire.outputAmount() * Math.max(1, items));
		setChanged();
		return true;
	}

	/**
	 * Worn lamps recently seen in the network, or those whose one-lamp repair
	 * output is still requested by the crafting service or being made here.
	 */
	private Set<AEItemKey> exactRepairTargets() {
		IGrid grid = mainNode.getGrid();
		if (grid == null || level == null) {
			return Set.of();
		}
		long now = level.getGameTime();
		for (Item lampItem : RitualCache.repairableLampTypes(level)) {
			for (var stack : grid.getStorageService().getCachedInventory()
					.findFuzzy(AEItemKey.of(lampItem), FuzzyMode.IGNORE_ALL)) {
				// IGNORE_ALL matches every variant of the lamp item. Only damaged stacks mark the
				// type as worn.
				if (stack.getKey() instanceof AEItemKey key && key.getReadOnlyStack().getDamageValue() > 0) {
					wornTypesSeen.put(lampItem, now);
					if (RitualPatternDetails.needsExactRepair(key.getReadOnlyStack(), level)) {
						// Remembered by its repaired key, the output the exact pattern makes.
						exactRepairsSeen.put(RitualPatternDetails.repairedKey(key.getReadOnlyStack(), level), now);
					}
				}
			}
		}
		exactRepairsSeen.entrySet().removeIf(entry -> now - entry.getValue() > SEEN_MEMORY_TICKS
				&& !grid.getCraftingService().isRequesting(entry.getKey())
				&& running.stream().noneMatch(r -> entry.getKey().equals(r.output)));
		// A worn type stays while it was seen recently, its repaired lamp is requested,
		// or a repair of it is running here.
		wornTypesSeen.entrySet().removeIf(entry -> {
			// The repaired key of a new stack of the type, which is what a request or a running
			// repair of it would name.
			AEItemKey fresh = RitualPatternDetails.repairedKey(new ItemStack(entry.getKey()), level);
			return now - entry.getValue() > SEEN_MEMORY_TICKS
					&& !grid.getCraftingService().isRequesting(fresh)
					&& running.stream().noneMatch(r -> fresh.equals(r.output));
		});
		// Cached exact patterns are kept only for lamps still remembered.
		exactRepairPatterns.keySet().retainAll(exactRepairsSeen.keySet());
		return new LinkedHashSet<>(exactRepairsSeen.keySet());
	}

	/** Busy while evolving, or at the chamber's concurrency limit for the coprocessors present. */
	public boolean isBusy() {
		// A capacity of 0, with no grid or no free coprocessors, keeps the chamber always busy.
		return isEvolving() || running.size() >= ritualCapacity();
	}

	public boolean pushPattern(IPatternDetails details, KeyCounter[] inputHolder) {
		// Soul gem fills and spirit fire are answered before the busy check. They never enter
		// running, so they take no ritual capacity.
		if (details instanceof SoulGemFillPattern fill) {
			return pushSoulGemFill(fill);
		}
		if (details instanceof SpiritFirePattern fire) {
			return pushSpiritFire(fire, inputHolder);
		}
		if (isBusy() || level == null || !mainNode.isActive() || !(details instanceof RitualPatternDetails ritual)) {
			// Only the no-coprocessor case is reported. Other refusals leave lastProblem as it
			// was.
			if (level != null && !isEvolving() && coprocessorsInNetwork() == 0) {
				lastProblem = Component.translatable("message.occultae.chamber.no_coprocessors");
			}
			return false;
		}

		RitualRecipe recipe = ritual.recipe().value();
		// A pattern for a pentacle this chamber has not unlocked is refused.
		if (!unlockedPentacles().contains(recipe.getPentacleId())) {
			return false;
		}
		// The AE-bound items: every non-soul input, counted as written so repeated
		// ingredients keep all their copies.
		List<ItemStack> inputs = new ArrayList<>();
		for (KeyCounter counter : inputHolder) {
			for (var entry : counter) {
				if (entry.getKey() instanceof AEItemKey key) {
					// The long amount is narrowed to an int stack size.
					inputs.add(key.toStack((int) entry.getLongValue()));
				} else if (!(entry.getKey() instanceof SoulKey)) {
					return false;
				}
			}
		}

		// The ritual's power is paid up front.
		int cost = ritualPowerCost(recipe);
		// Power is taken only after every check has passed, so a refusal costs nothing.
		if (!consumePower(cost)) {
			lastProblem = Component.translatable("message.occultae.chamber.no_power", cost);
			return false;
		}

		int total = ritualTicks(recipe);
		// Total and remaining both start at the full duration. The stored consumed stacks are what
		// a break drops.
		running.add(new Running(Recipes.id(ritual.recipe()), ritual.outputKey(), ritual.getPrimaryOutput().amount(),
				total, total, inputs));
		lastProblem = null;
		setChanged();
		syncToClient();
		return true;
	}

	@Override
	protected void tickRitual() {
		if (!(level instanceof ServerLevel server)) {
			return;
		}
		if (isEvolving()) {
			tickEvolution(server);
			return;
		}
		if (running.isEmpty()) {
			return;
		}
		boolean finished = false;
		var runningItr = running.iterator();
		while (runningItr.hasNext()) {
			Running ritual = runningItr.next();
			// Pre-decrement: the tick takes one off first. Witch particles appear whenever the new
			// value is a multiple of 20, including 0.
			if (--ritual.remaining % 20 == 0) {
				server.sendParticles(ParticleTypes.WITCH, worldPosition.getX() + 0.5, worldPosition.getY() + 1.1,
						worldPosition.getZ() + 0.5, 3, 0.3, 0.1, 0.3, 0.0);
			}
			if (ritual.remaining > 0) {
				continue;
			}

			// Output is queued before the loot roll, and rollSummonLoot deducts exactly this count
			// from the loot.
			queueReturn(ritual.output, ritual.count);
			// A loot summon also rolls the summoned creature's loot table at completion.
			recipe(ritual.recipeId)
					.filter(r -> RitualPatternDetails.isLootSummon(r, level))
					.ifPresent(r -> rollSummonLoot(r, ritual).forEach(this::queueReturn));
			// Removal through the iterator, so several jobs may finish in the same tick.
			runningItr.remove();
			finished = true;
		}
		if (finished) {
			level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1.0f, 1.0f);
			setChanged();
			syncToClient();
			// Returns are flushed once, after every job that finished this tick has queued its
			// output.
			flushReturnBuffer();
		}
	}

	/**
	 * Roll the summoned creature's own loot table as if a player had killed it: a
	 * fake player stands in for the killer, so player-only drops fire.
	 *
	 * <p>Rolled items of the ritual's output type are reduced by the count already
	 * delivered as its output, so that count is not given twice.
	 */
	private List<ItemStack> rollSummonLoot(RitualRecipe recipe, Running ritual) {
		if (!(level instanceof ServerLevel server)
				|| !(recipe.getEntityToSummon().create(server, EntitySpawnReason.LOAD) instanceof LivingEntity spirit)) {
			return List.of();
		}
		spirit.snapTo(worldPosition.getX() + 0.5, worldPosition.getY() + 1, worldPosition.getZ() + 0.5);
		FakePlayer killer = OccultaeFakePlayer.get(server);
		LootParams params = new LootParams.Builder(server)
				.withParameter(LootContextParams.THIS_ENTITY, spirit)
				.withParameter(LootContextParams.ORIGIN, spirit.position())
				.withParameter(LootContextParams.DAMAGE_SOURCE, server.damageSources().playerAttack(killer))
				.withOptionalParameter(LootContextParams.ATTACKING_ENTITY, killer)
				.withOptionalParameter(LootContextParams.DIRECT_ATTACKING_ENTITY, killer)
				.withParameter(LootContextParams.LAST_DAMAGE_PLAYER, killer)
				.withLuck(killer.getLuck())
				.create(LootContextParamSets.ENTITY);
		if (spirit.getLootTable().isEmpty()) {
			spirit.discard();
			return List.of();
		}
		LootTable table = server.getServer().reloadableRegistries()
				.getLootTable(spirit.getLootTable().get());
		List<ItemStack> loot = new ArrayList<>(table.getRandomItems(params));
		spirit.discard();

		// Loot of the output item is reduced by the count already delivered. Count 1 with a rolled
		// stack of 3 leaves 2. Stacks emptied this way are removed below.
		long alreadyDelivered = ritual.count;
		for (ItemStack stack : loot) {
			if (alreadyDelivered > 0 && stack.is(ritual.output.getItem())) {
				int deduct = (int) Math.min(alreadyDelivered, stack.getCount());
				stack.shrink(deduct);
				alreadyDelivered -= deduct;
			}
		}
		loot.removeIf(ItemStack::isEmpty);
		return loot;
	}

	private Optional<RitualRecipe> recipe(Identifier id) {
		if (level == null) {
			return Optional.empty();
		}
		return Recipes.byKey(level, id).map(RecipeHolder::value).filter(RitualRecipe.class::isInstance)
				.map(RitualRecipe.class::cast);
	}

	/** Ticks left on the first running ritual, 0 when nothing runs. */
	public int remainingTicks() {
		// The first job in the list, which is not necessarily the soonest to finish;
		// nextRitualRemainingTicks gives that one.
		return running.isEmpty() ? 0 : running.getFirst().remaining;
	}

	/**
	 * Breaking the chamber drops each running ritual's consumed inputs along with
	 * its storage and cards; nothing drops while it is being replaced by the next tier.
	 */
	@Override
	public List<ItemStack> getDropsOnRemoval() {
		if (transferring) {
			return List.of();
		}
		List<ItemStack> drops = new ArrayList<>(super.getDropsOnRemoval());
		// A broken chamber drops the inputs of jobs that were still running. The power already
		// paid is not returned.
		running.forEach(r -> drops.addAll(r.consumed));
		for (ItemStackHandler handler : List.of(storage, upgrades)) {
			for (int slot = 0; slot < handler.getSlots(); slot++) {
				if (!handler.getStackInSlot(slot).isEmpty()) {
					drops.add(handler.getStackInSlot(slot).copy());
				}
			}
		}
		return drops;
	}

	// region Pre-rituals (summoned through a linked summoner)

	/**
	 * The pre-rituals this chamber's unlocked pentacles allow, sorted by pentacle path.
	 */
	public List<RecipeHolder<RitualRecipe>> preRituals() {
		if (level == null) {
			return List.of();
		}
		Set<Identifier> unlocked = unlockedPentacles();
		return RitualCache.preRituals(level).stream()
				.filter(holder -> unlocked.contains(holder.value().getPentacleId()))
				.sorted(Comparator.comparing(holder -> holder.value().getPentacleId().getPath()))
				.toList();
	}

	/**
	 * Which of {@code pre}'s circle entries the network cannot pay, as
	 * {@link NetworkRitualInputs#plan} defines it. {@code -1} when there is no grid.
	 */
	public int preRitualMissingMask(RecipeHolder<RitualRecipe> pre) {
		IGrid grid = mainNode.getGrid();
		if (grid == null || level == null) {
			return -1;
		}
		return NetworkRitualInputs.plan(grid, pre.value(), level).missingMask();
	}

	/**
	 * Which of {@code pre}'s unstocked circle entries the network could craft;
	 * bit 30 marks a missing activation item that could be crafted.
	 */
	public int preRitualCraftableMask(RecipeHolder<RitualRecipe> pre) {
		IGrid grid = mainNode.getGrid();
		if (grid == null || level == null) {
			return 0;
		}
		RitualRecipe recipe = pre.value();
		NetworkRitualInputs.Plan plan = NetworkRitualInputs.plan(grid, recipe, level);
		ICraftingService crafting = grid.getCraftingService();
		List<IPatternDetails.IInput> inputs = RitualPatternDetails.ritualInputs(recipe, level);
		int mask = 0;
		// Bits 0 to 29 cover the circle entries. Capping at 30 keeps bit 30 free for the
		// activation item. A null plan key marks an unstocked entry.
		for (int i = 0; i < inputs.size() && i < plan.keys().size() && i < 30; i++) {
			if (plan.keys().get(i) != null) {
				continue; // stocked: nothing to craft
			}
			for (GenericStack possible : inputs.get(i).getPossibleInputs()) {
				// Souls are never counted as craftable.
				if (!(possible.what() instanceof SoulKey) && crafting.isCraftable(possible.what())) {
					mask |= 1 << i;
					break;
				}
			}
		}
		if (!plan.catalystPresent()) {
			for (ItemStack option : Recipes.stacks(recipe.getItemToUse())) {
				if (crafting.isCraftable(AEItemKey.of(option))) {
					mask |= 1 << 30;
					break;
				}
			}
		}
		return mask;
	}

	/**
	 * Order a summon for {@code recipeId} by delegating to the least-loaded
	 * summoner in the network.
	 */
	public boolean requestPreRitual(Identifier recipeId, @Nullable Player player) {
		IGrid grid = mainNode.getGrid();
		if (grid == null || preRituals().stream().noneMatch(h -> Recipes.id(h).equals(recipeId))) {
			return false;
		}
		// The summoner with the fewest pending requests takes the order.
		SummonerBlockEntity summoner = summoners(grid).stream()
				.min(Comparator.comparingInt(SummonerBlockEntity::pendingCount))
				.orElse(null);
		if (summoner == null) {
			lastProblem = Component.translatable("message.occultae.chamber.pre_ritual_no_summoner");
			return false;
		}

		boolean queued = summoner.request(new SummonTarget(false, recipeId), 1, player);
		// Success clears the standing problem; failure shows the summoner's own.
		lastProblem = queued ? null : summoner.lastProblem();
		return queued;
	}

	/** Whether the network holds any summoner. */
	public boolean hasSummoner() {
		IGrid grid = mainNode.getGrid();
		return grid != null && !summoners(grid).isEmpty();
	}

	private static Set<SummonerBlockEntity> summoners(IGrid grid) {
		return grid.getMachines(SummonerBlockEntity.class);
	}

	// endregion
	// region MenuProvider (the UI menu)

	@Override
	public Component getDisplayName() {
		return getBlockState().getBlock().getName();
	}

	@Override
	public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new RitualChamberMenu(containerId, inventory, this);
	}

	// endregion
	// region Status / display (abstract base contracts)

	@Override
	boolean statusStartsWithTitle() {
		return false;
	}

	/**
	 * What the screen displays, one line apiece: the tier, coprocessor use, the
	 * next tier with its missing materials, each track's progress, the network
	 * status and the standing problem if there is one.
	 */
	@Override
	List<Component> describeStatus() {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.translatable("message.occultae.chamber.tier", tier().displayName()));
		lines.add(Component.translatable("message.occultae.chamber.coprocessors", coprocessorsInNetwork(),
				running.size(), ritualCapacity()));
		ChamberTier target = tier().next();
		if (target == null) {
			lines.add(Component.translatable("message.occultae.chamber.max_tier"));
		} else {
			lines.add(Component.translatable("message.occultae.chamber.needs", target.displayName()));
			missingMaterials().forEach((material, left) ->
					lines.add(Component.translatable(
							material.chalk() ? "message.occultae.chamber.missing_chalk" : "message.occultae.chamber.missing",
							left, material.icon().getHoverName())));
		}
		for (ChamberTrack track : ChamberTrack.values()) {
			int reached = trackLevel(track);
			lines.add(Component.translatable("message.occultae.chamber.track", track.displayName(),
					reached == 0 ? Component.translatable("gui.occultae.chamber.track_none")
							: track.levels().get(reached - 1).displayName(),
					reached, track.levels().size()));
		}
		addNetworkStatus(lines);
		if (lastProblem != null) {
			lines.add(lastProblem);
		}
		return lines;
	}

	/**
	 * Fraction of the upgrade transmutation complete, or a negative value when
	 * the chamber is not mid-transmutation.
	 */
	public float evolutionProgress(float partialTick) {
		if (level == null || evolveEndTime < 0) {
			return -1f;
		}
		// The partial tick makes the progress change smoothly between game ticks.
		float left = evolveEndTime - (level.getGameTime() + partialTick);
		return Mth.clamp(1.0f - left / EVOLVE_TICKS, 0.0f, 1.0f);
	}

	/** Items spiralling during the transmutation: what is being spent. */
	public List<ItemStack> evolutionIcons() {
		return evolveIcons;
	}

	/** The tier being become. */
	@Nullable
	public ChamberTier evolutionTarget() {
		return evolveTarget;
	}

	/** Render bounds: the block grown by two in every direction. */
	public AABB renderBounds() {
		return new AABB(worldPosition).inflate(2.0, 2.0, 2.0);
	}

	// endregion
	// region Persistence (saveAdditional / loadAdditional)

	private static final Codec<Map<Identifier, Integer>> MATERIALS_CODEC =
			Codec.unboundedMap(Identifier.CODEC, Codec.INT);

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		output.store("materials", MATERIALS_CODEC, Map.copyOf(embedded));
		saveTracks(output);
		storage.serialize(output.child("storage"));
		upgrades.serialize(output.child("upgrades"));
		ValueOutput.ValueOutputList runningList = output.childrenList("running");
		for (Running ritual : running) {
			ritual.save(runningList.addChild());
		}
		saveEvolution(output);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		loadEmbedded(input);
		loadTracks(input);
		input.child("storage").ifPresent(storage::deserialize);
		// Read into a separate handler, which takes its size from the data. A card in a slot
		// beyond UPGRADE_SLOTS is returned instead of lost.
		input.child("upgrades").ifPresent(savedUpgrades -> {
			ItemStackHandler saved = new ItemStackHandler();
			saved.deserialize(savedUpgrades);
			for (int slot = 0; slot < saved.getSlots(); slot++) {
				ItemStack card = saved.getStackInSlot(slot);
				if (slot < upgrades.getSlots()) {
					upgrades.setStackInSlot(slot, card);
				} else if (!card.isEmpty()) {
					queueReturn(card); // no slot left for it: back to the network, not the void
				}
			}
		});
		// Cleared first so that a reload into a live entity does not duplicate jobs.
		running.clear();
		for (ValueInput entry : input.childrenListOrEmpty("running")) {
			Running.load(entry).ifPresent(running::add);
		}
		loadEvolution(input);
		// A saved pre-ritual activation item goes back to the network.
		input.child("preRitual")
				.flatMap(pre -> pre.read("activation", ItemStack.CODEC))
				.ifPresent(this::queueReturn);
	}

	private void saveEvolution(ValueOutput output) {
		// Written only while both are set. Otherwise load reads the defaults and the chamber stays
		// idle.
		if (evolveEndTime >= 0 && evolveTarget != null) {
			output.putLong("evolveEnd", evolveEndTime);
			output.putString("evolveTarget", evolveTarget.getSerializedName());
			saveStacks(output, "evolveIcons", evolveIcons);
		}
	}

	private void loadEvolution(ValueInput input) {
		evolveEndTime = input.getLongOr("evolveEnd", -1L);
		evolveTarget = null;
		String target = input.getStringOr("evolveTarget", "");
		// An unknown or empty tier name leaves evolveTarget null, and the end time is then reset.
		// The materials embedded when it started stay embedded.
		for (ChamberTier tier : ChamberTier.values()) {
			if (tier.getSerializedName().equals(target)) {
				evolveTarget = tier;
			}
		}
		if (evolveTarget == null) {
			evolveEndTime = -1L;
		}
		loadStacks(input, "evolveIcons", evolveIcons);
	}

	private void loadEmbedded(ValueInput input) {
		embedded.clear();
		input.read("materials", MATERIALS_CODEC).ifPresent(embedded::putAll);
	}

	/** The embedded materials travel with the block item as a component. */
	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		if (!embedded.isEmpty()) {
			components.set(ModRegistry.CHAMBER_MATERIALS.get(), Map.copyOf(embedded));
		}
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		Map<Identifier, Integer> stored = components.get(ModRegistry.CHAMBER_MATERIALS.get());
		if (stored != null) {
			embedded.clear();
			embedded.putAll(stored);
			trackLevels = null; // re-derive the track levels from the new materials
		}
	}

	private void saveTracks(ValueOutput output) {
		if (trackLevels == null) {
			// Writes no "tracks" child while the levels are underived, so loadTracks gets null
			// back and the levels are derived again later.
			return; // not derived yet: nothing to write down
		}
		ValueOutput tracks = output.child("tracks");
		trackLevels.forEach((track, reached) -> tracks.putInt(track.id(), reached));
	}

	private void loadTracks(ValueInput input) {
		trackLevels = input.child("tracks")
				.map(tracks -> {
					Map<ChamberTrack, Integer> levels = new EnumMap<>(ChamberTrack.class);
					for (ChamberTrack track : ChamberTrack.values()) {
						// Clamped to 0 up to the track's level count, so an out-of-range saved
						// value cannot index past the levels.
						levels.put(track, Math.clamp(tracks.getIntOr(track.id(), 0), 0, track.levels().size()));
					}
					return levels;
				})
				.orElse(null);
	}

	/** The materials are carried as a component, so they are dropped from the tag. */
	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		// The materials travel as a component, so they are removed from the tag here.
		output.discard("materials");
	}

	// endregion
	// region Network synchronization (client rendering of the embedded materials)

	/** Sends the block's update tag to nearby clients. */
	private void syncToClient() {
		if (level != null && !level.isClientSide()) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		output.store("materials", MATERIALS_CODEC, Map.copyOf(embedded));
		levels(); // resolve the lazy derivation before it is shipped
		saveTracks(output);
		output.putInt("running", running.size());
		saveEvolution(output); // the animation is a fact about the block-entity, so every viewer sees it
		return output.buildResult();
	}

	@Override
	public void handleUpdateTag(ValueInput input) {
		// The client receives materials, tracks and transmutation state, not storage or cards.
		loadEmbedded(input);
		loadTracks(input);
		loadEvolution(input);
	}

	@Override
	public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public void onDataPacket(Connection net, ValueInput input) {
		handleUpdateTag(input);
	}

	// endregion

	/** One running job: its recipe, what it makes, the input stacks it consumed, and how long remains. */
	private static final class Running {
		final Identifier recipeId;
		final AEItemKey output;
		final long count;
		final int total;
		int remaining;
		final List<ItemStack> consumed;

		Running(Identifier recipeId, AEItemKey output, long count, int total, int remaining, List<ItemStack> consumed) {
			this.recipeId = recipeId;
			this.output = output;
			this.count = count;
			this.total = total;
			this.remaining = remaining;
			// Copied, so later changes to the caller's list do not reach the job.
			this.consumed = new ArrayList<>(consumed);
		}

		void save(ValueOutput output) {
			output.putString("recipe", recipeId.toString());
			output.store("output", ItemStack.CODEC, this.output.toStack());
			output.putLong("count", count);
			output.putInt("total", total);
			output.putInt("remaining", remaining);
			AbstractGridBlockEntity.saveStacks(output, "consumed", consumed);
		}

		static Optional<Running> load(ValueInput input) {
			// An entry without a parsable recipe id or an output is dropped. A missing "remaining"
			// reads as 0, so that job finishes on the next tick: the pre-decrement takes it to -1.
			Identifier id = Identifier.tryParse(input.getStringOr("recipe", ""));
			Optional<ItemStack> output = input.read("output", ItemStack.CODEC);
			if (id == null || output.isEmpty()) {
				return Optional.empty();
			}
			List<ItemStack> consumed = new ArrayList<>();
			AbstractGridBlockEntity.loadStacks(input, "consumed", consumed);
			return Optional.of(new Running(id, AEItemKey.of(output.get()), input.getLongOr("count", 0L),
					input.getIntOr("total", 0), input.getIntOr("remaining", 0), consumed));
		}
	}

	/**
	 * Exposes {@link #storage} to automation as input-only: inserting materials is
	 * fine, but extracting them is refused.
	 */
	private final class InsertOnlyHandler implements IItemHandler {
		@Override
		public int getSlots() {
			return storage.getSlots();
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return storage.getStackInSlot(slot);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			return storage.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// Extraction always returns nothing, so automation can never take materials out.
			return ItemStack.EMPTY;
		}

		@Override
		public int getSlotLimit(int slot) {
			return storage.getSlotLimit(slot);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return storage.isItemValid(slot, stack);
		}
	}
}
