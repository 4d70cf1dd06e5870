package com.ralrotec.occultae.block;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;

import com.ralrotec.occultae.Config;
import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.card.ThaumaturgicCardItem;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.menu.SpiritMachineMenu;
import com.ralrotec.occultae.spirit.CapturedSpirit;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.IntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

/**
 * The base of every spirit powered machine: nine filter slots, three input and three
 * output slots, and two card slots.
 * <p>
 * A subclass decides what an item turns into, how long the spirit takes to do it, and how
 * many items make up an operation, through the {@link #jobFor(ItemStack)},
 * {@link #operationCount()}, {@link #defaultSpiritTicks()} and {@link #chainBit()} hooks.
 * The filters, the chain, the network and the cards are shared.
 */
public abstract class SpiritMachineBlockEntity extends AbstractGridBlockEntity
	implements MenuProvider, MemoryCardConfigurable {

	public static final int FILTER_SLOTS = 9;
	public static final int INPUT_SLOTS = 3;
	public static final int OUTPUT_SLOTS = 3;
	public static final int UPGRADE_SLOTS = 2;

	public static final int PROBLEM_NONE = 0;
	public static final int PROBLEM_NO_INPUT = 1;
	public static final int PROBLEM_NO_POWER = 2;
	public static final int PROBLEM_OUTPUT_FULL = 3;
	public static final int PROBLEM_DISABLED = 4;
	public static final int PROBLEM_OFFLINE = 5;
	public static final int PROBLEM_NO_SPIRIT = 6;
	public static final int PROBLEM_WRONG_SPIRIT = 7;
	private static final int WORKING_LINGER = 10;

	/** Where results go after processing. */
	public enum OutputMode {
		/** Neighbouring machines first, then the ME network, then the output slots. */
		CHAIN,
		/** The ME network first, then the output slots. */
		NETWORK,
		/** Only the output slots, left for other mods to read. */
		EXTERNAL;

		public OutputMode next() {
			// The order wraps from EXTERNAL back to CHAIN.
			return values()[(ordinal() + 1) % values().length];
		}
	}

	/**
	 * What a processable input turns into: the spirit-ticks of work it costs, and a
	 * function from the number of operations performed to the item stacks it yields.
	 */
	protected record Job(double spiritTicks, IntFunction<List<ItemStack>> result) {}

	private final ItemStackHandler filter = new ItemStackHandler(FILTER_SLOTS);
	private final ItemStackHandler input = new ItemStackHandler(INPUT_SLOTS) {
		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};
	private final ItemStackHandler output = new ItemStackHandler(OUTPUT_SLOTS) {
		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};
	private final ItemStackHandler upgrades = new ItemStackHandler(UPGRADE_SLOTS) {
		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			// Only cards are accepted, and never the same card item in both slots, because their
			// speedups multiply.
			if (!(stack.getItem() instanceof ThaumaturgicCardItem)) {
				return false;
			}
			for (int other = 0; other < getSlots(); other++) {
				if (other != slot && getStackInSlot(other).is(stack.getItem())) {
					return false;
				}
			}
			return true;
		}

		@Override
		public int getSlotLimit(int slot) {
			return 1;
		}

		@Override
		protected void onContentsChanged(int slot) {
			setChanged();
		}
	};
	/** Input on slots 0–2, output on 3–5. */
	private final ExternalHandler external = new ExternalHandler();
	private final ResourceHandler<ItemResource> externalResource = AutomationInput.inOut(external);

	private boolean enabled = true;
	private OutputMode outputMode = OutputMode.CHAIN;
	/** The input slot being worked, or -1 between them. */
	private int workingSlot = -1;
	private int progress;
	/** Total ticks for the current item, zero when nothing is being worked. */
	private int total;
	/** Keeps the working state shown for a few ticks after work stops. */
	private int lingerTicks;
	private long processed;
	private int problem = PROBLEM_NONE;
	/** The spirit animating the machine. */
	@Nullable
	private CapturedSpirit spirit;
	@Nullable
	private CapturedSpirit syncedSpirit;

	protected SpiritMachineBlockEntity(
		BlockEntityType<?> type,
		BlockPos pos,
		BlockState state) {

		super(type, pos, state, EnumSet.allOf(Direction.class), 2);
	}

	@Nullable
	protected abstract Job jobFor(ItemStack input);
	/** Base number of items one operation consumes, before the configured multiplier. */
	protected abstract int operationCount();
	/** Whether the spirit on the block suits this machine at all. */
	protected boolean spiritSuits() {
		return true;
	}
	/** The spirit-ticks shown in the speed readout when no input is queued. */
	protected abstract double defaultSpiritTicks();
	public abstract int chainBit();
	/** Neighbours with lower values are offered chained output first. */
	protected abstract int chainPriority();
	protected abstract String titleKey();
	/** Particles and ambience while working. */
	protected abstract void playEffects(ServerLevel level, int progress);

	@Nullable
	public CapturedSpirit spirit() {
		return spirit;
	}

	public void setSpirit(@Nullable CapturedSpirit value) {
		spirit = value;
		resetWork();
		setChanged();
		syncSpirit();
	}

	/**
	 * Releases the spirit above the block. If the release fails, the spirit stays in the
	 * machine.
	 */
	public boolean releaseSpirit(Player player) {
		if (spirit == null || !(level instanceof ServerLevel server)) {
			return false;
		}
		CapturedSpirit freed = spirit;
		// The spirit is cleared only after a successful release, so a failed release leaves it in
		// place.
		if (!SpiritMachineItem.release(server, freed, Vec3.atBottomCenterOf(worldPosition.above()), player)) {
			return false;
		}
		setSpirit(null);
		return true;
	}

	private void syncSpirit() {
		// syncedSpirit holds the spirit last sent to clients. An update is sent only when the
		// spirit differs from it.
		if (level != null && !level.isClientSide()
			&& !Objects.equals(spirit, syncedSpirit)) {
			syncedSpirit = spirit;
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
		}
	}

	@Override
	public ChamberTier ascension() {
		// A machine without a spirit reports the FOLIOT tier.
		return spirit == null ? ChamberTier.FOLIOT : spirit.tier();
	}

	@Override
	protected Component machineName() {
		Component name = getBlockState().getBlock().getName();
		return spirit == null ? name : Component.translatable(
			"gui.occultae.ascended_name", name, Ascension.tierName(spirit.tier()));
	}

	public boolean canProcess(ItemStack stack) {
		return spirit != null && !stack.isEmpty() && jobFor(stack) != null;
	}

	/** The product of the speedups of the installed cards. */
	public long cardSpeedup() {
		long speedup = 1L;
		for (int slot = 0; slot < upgrades.getSlots(); slot++) {
			if (upgrades.getStackInSlot(slot).getItem() instanceof ThaumaturgicCardItem card) {
				// Example: cards with speedups 2 and 3 give 6. With no cards the result is 1.
				speedup *= card.effect().millSpeedup();
			}
		}
		return speedup;
	}

	/** Ticks a job takes at the configured speed and card speedup, never below one. */
	protected int ticksFor(double spiritTicks) {
		double effective = Config.MACHINE_SPEED_MULTIPLIER.get() * cardSpeedup();
		// The 0.001 is taken off before rounding up so that a quotient a hair above a whole number
		// does not cost an extra tick. Example: 40 spirit-ticks at a multiplier of 2 and a card
		// speedup of 1 gives 20 ticks. At a card speedup of 6 it gives ceil(3.333) = 4 ticks. Any
		// result is at least 1.
		return Math.max(1, (int) Math.ceil(spiritTicks / effective - 0.001D));
	}

	/** Items consumed by one operation, capped by the stack size and at least one. */
	public int operationsFor(ItemStack stack) {
		// Example: an operationCount of 2 with 4 items per operation gives 8. A stack of 5 yields
		// 5, and an empty stack still yields 1.
		return Math.max(1, Math.min(operationCount() * Config.MACHINE_ITEMS_PER_OPERATION.get(), stack.getCount()));
	}

	@Override
	protected void tickWork(int tickCounter) {
		if (!(level instanceof ServerLevel server)) {
			return;
		}

		boolean advanced = false;

		syncSpirit();

		// The checks run in this order, and the first failing one decides the problem that is
		// shown.
		if (!mainNode.isActive()) {
			problem = PROBLEM_OFFLINE;
		} else if (spirit == null) {
			problem = PROBLEM_NO_SPIRIT;
		} else if (!spiritSuits()) {
			problem = PROBLEM_WRONG_SPIRIT;
		} else if (!enabled) {
			problem = PROBLEM_DISABLED;
		} else {
			// Every tenth tick the output slots drain into the network. EXTERNAL mode skips this
			// so that other mods can read those slots.
			if (tickCounter % 10 == 0 && outputMode != OutputMode.EXTERNAL) {
				drainOutput();
			}

			if (tickCounter % Config.MACHINE_PULL_INTERVAL.get() == 0) {
				pullFromNetwork();
			}

			advanced = work(server);
		}

		// Idle ticks count lingerTicks down, so the working state stays on for WORKING_LINGER
		// ticks after the last progress.
		if (advanced) {
			lingerTicks = WORKING_LINGER;
		} else if (lingerTicks > 0) {
			lingerTicks--;
		}

		boolean working = lingerTicks > 0;
		BlockState state = getBlockState();
		// The block state is written only when the flag flips. UPDATE_ALL notifies neighbours and
		// updates clients.
		if (state.getValue(SpiritMachineBlock.WORKING) != working) {
			server.setBlock(worldPosition, state.setValue(SpiritMachineBlock.WORKING, working), Block.UPDATE_ALL);
		}
	}

	/**
	 * Advances a timed job by one tick, or finishes up to the configured number of
	 * instant jobs within this tick.
	 */
	private boolean work(ServerLevel server) {
		boolean advanced = false;
		int left = Config.MACHINE_INSTANT_PER_TICK.get();

		// A saved or unfinished job in workingSlot is resumed before any new one starts.
		// startWork() has already paid the power by the time it returns true.
		while (workingSlot >= 0 || startWork()) {
			// An index at or above INPUT_SLOTS, for example one read back from saved data, reads
			// as empty. The job is then dropped.
			ItemStack stack = workingSlot < INPUT_SLOTS ? input.getStackInSlot(workingSlot) : ItemStack.EMPTY;
			Job job = stack.isEmpty() ? null : jobFor(stack);
			// The stack may have changed since the job started, through automation or a player. If
			// it is no longer processable, the job is cleared and the loop ends.
			if (job == null) {
				resetWork();
				break;
			}

			problem = PROBLEM_NONE;
			advanced = true;

			// A job of one tick or less is not timed. It finishes in the same tick and counts
			// against the instant budget, so several can run per tick. Longer jobs advance by
			// exactly one tick per call and then stop the loop.
			if (total > 1) {
				progress++;

				playEffects(server, progress);

				if (progress >= total) {
					finishWork(job, stack);
				}

				break;
			}

			finishWork(job, stack);
			left--;

			// Effects for instant jobs play at most once every four game ticks, and only for the
			// first job finished in a tick.
			if (server.getGameTime() % 4L == 0L && left == Config.MACHINE_INSTANT_PER_TICK.get() - 1) {
				playEffects(server, 1);
			}

			if (left <= 0) {
				break;
			}
		}

		if (advanced) {
			setChanged();
			// Work done this tick is not idling, even when the loop's last look found no input.
			if (problem == PROBLEM_NO_INPUT) {
				problem = PROBLEM_NONE;
			}
		}

		return advanced;
	}

	/**
	 * Takes on the first processable input if its results can be stored and its power
	 * paid; otherwise records why not.
	 *
	 * @return whether work started
	 */
	private boolean startWork() {
		for (int slot = 0; slot < INPUT_SLOTS; slot++) {
			ItemStack stack = input.getStackInSlot(slot);
			Job job = stack.isEmpty() ? null : jobFor(stack);
			if (job == null) {
				continue;
			}
			int operations = operationsFor(stack);

			// Work starts only if every non-empty result of the operation has somewhere to go. The
			// first result that does not fit stops the search with PROBLEM_OUTPUT_FULL, even if a
			// later slot holds other input.
			for (ItemStack result : job.result().apply(operations)) {
				if (!result.isEmpty() && !canStore(result)) {
					problem = PROBLEM_OUTPUT_FULL;
					return false;
				}
			}

			// Power is charged once, when the job starts, scaled by the number of items the
			// operation consumes.
			if (!consumePower(Config.MACHINE_POWER_PER_ITEM.get() * operations)) {
				problem = PROBLEM_NO_POWER;
				return false;
			}

			workingSlot = slot;
			progress = 0;
			total = ticksFor(job.spiritTicks());
			return true;
		}

		// Reached only when no input slot holds a processable item.
		problem = PROBLEM_NO_INPUT;
		return false;
	}

	/**
	 * Consumes the input and routes each result: to chained neighbours, then the network,
	 * then the output slots. The chain path is stripped once the stack leaves the chain;
	 * whatever is left over is queued for return.
	 */
	private void finishWork(Job job, ItemStack stack) {
		// This is computed again from the stack now in the slot. It is not carried over from
		// startWork.
		int operations = operationsFor(stack);
		// The path is the bits already on the stack plus this machine's bit. Example: 0b001 |
		// 0b100 = 0b101. A neighbour whose bit is already set refuses the stack, so it never
		// cycles back.
		int path = chainOf(stack) | chainBit();
		List<ItemStack> results = job.result().apply(operations);

		// The input is consumed before any result is routed.
		input.extractItem(workingSlot, operations, false);

		for (ItemStack result : results) {
			if (result.isEmpty()) {
				continue;
			}
			ItemStack left = result;

			if (outputMode == OutputMode.CHAIN) {
				left = passToNeighbors(withChain(left, path), false);
			}
			// The path is removed before the stack reaches the network or the output slots. Stacks
			// that differ in a component do not merge, so it must not linger there.
			left = stripChain(left);

			if (outputMode != OutputMode.EXTERNAL && mainNode.isActive()) {
				left = insertIntoNetwork(left, Actionable.MODULATE);
			}
			left = ItemHandlerHelper.insertItemStacked(output, left, false);
			queueReturn(left);
		}

		// The count tracks items consumed, not results produced.
		processed += operations;
		resetWork();
	}

	private void resetWork() {
		workingSlot = -1;
		progress = 0;
		total = 0;
	}

	/** Whether the result fits entirely in one destination, without inserting it. */
	private boolean canStore(ItemStack result) {
		// The simulation marks the result with this machine's bit only. Each result is checked
		// alone, and it must fit wholly in one destination.
		if (outputMode == OutputMode.CHAIN && passToNeighbors(withChain(result, chainBit()), true).isEmpty()) {
			return true;
		}
		if (outputMode != OutputMode.EXTERNAL && mainNode.isActive()
			&& insertIntoNetwork(result, Actionable.SIMULATE).isEmpty()) {
			return true;
		}
		return ItemHandlerHelper.insertItemStacked(output, result, true).isEmpty();
	}

	/** Bitmask of the machine kinds a stack has already passed through. */
	public static int chainOf(ItemStack stack) {
		return stack.getOrDefault(ModRegistry.CHAIN_PATH.get(), 0);
	}

	public static ItemStack withChain(ItemStack stack, int path) {
		ItemStack copy = stack.copy();
		if (path == 0) {
			copy.remove(ModRegistry.CHAIN_PATH.get());
		} else {
			copy.set(ModRegistry.CHAIN_PATH.get(), path);
		}
		return copy;
	}

	public static ItemStack stripChain(ItemStack stack) {
		return withChain(stack, 0);
	}

	/**
	 * Offers the stack to adjacent machines of other kinds, in priority order, until
	 * nothing is left.
	 *
	 * @return what nothing would take
	 */
	private ItemStack passToNeighbors(ItemStack stack, boolean simulate) {
		if (level == null) {
			return stack;
		}

		List<SpiritMachineBlockEntity> neighbors = new ArrayList<>(3);
		for (Direction direction : Direction.values()) {
			// Machines of the same kind share a chainBit and are skipped, so results are never
			// handed to a twin.
			if (level.getBlockEntity(worldPosition.relative(direction)) instanceof SpiritMachineBlockEntity other
				&& other.chainBit() != chainBit()) {
				neighbors.add(other);
			}
		}
		// Ascending priority. The sort is stable, so ties keep the Direction order.
		neighbors.sort(Comparator.comparingInt(SpiritMachineBlockEntity::chainPriority));

		ItemStack left = stack;
		for (SpiritMachineBlockEntity neighbor : neighbors) {
			if (left.isEmpty()) {
				break;
			}
			left = neighbor.acceptChained(left, simulate);
		}

		return left;
	}

	private ItemStack acceptChained(ItemStack stack, boolean simulate) {
		// A machine refuses a chained stack if it has no spirit, is disabled or offline, has
		// already handled this stack (its bit is in the path), or cannot process the item.
		if (spirit == null || !enabled || !isNodeActive() || (chainOf(stack) & chainBit()) != 0
			|| jobFor(stack) == null) {
			return stack;
		}

		// The stack keeps its path component in the input slot, so this machine's finishWork()
		// extends the path rather than starting a new one.
		return ItemHandlerHelper.insertItemStacked(input, stack, simulate);
	}

	/** Powered insert into the grid storage, returning the remainder. */
	private ItemStack insertIntoNetwork(ItemStack stack, Actionable mode) {
		IGrid grid = mainNode.getGrid();
		if (grid == null || stack.isEmpty()) {
			return stack;
		}

		long inserted = StorageHelper.poweredInsert(grid.getEnergyService(), grid.getStorageService().getInventory(),
			AEItemKey.of(stack), stack.getCount(), IActionSource.ofMachine(this), mode);
		// The remainder is below the stack count, so the cast to int cannot overflow.
		return inserted >= stack.getCount() ? ItemStack.EMPTY
			: stack.copyWithCount((int) (stack.getCount() - inserted));
	}

	/** Pulls filtered items from the grid storage into the input slots. */
	private void pullFromNetwork() {
		IGrid grid = mainNode.getGrid();
		if (grid == null) {
			return;
		}

		MEStorage storage = grid.getStorageService().getInventory();
		IActionSource source = IActionSource.ofMachine(this);

		for (int i = 0; i < FILTER_SLOTS; i++) {
			ItemStack wanted = filter.getStackInSlot(i);
			if (wanted.isEmpty() || !canProcess(wanted)) {
				continue;
			}

			// The probe is capped at both the pull batch and the item's max stack size. The
			// simulated insert then shows how much the input slots can take.
			ItemStack probe = wanted.copyWithCount(Math.min(Config.MACHINE_PULL_BATCH.get(), wanted.getMaxStackSize()));
			int room = probe.getCount() - ItemHandlerHelper.insertItemStacked(input, probe, true).getCount();
			if (room <= 0) {
				continue;
			}

			long taken = StorageHelper.poweredExtraction(grid.getEnergyService(), storage,
				AEItemKey.of(wanted), room, source);
			if (taken > 0) {
				ItemStack left = ItemHandlerHelper.insertItemStacked(input, wanted.copyWithCount((int) taken), false);
				// Anything the input did not accept after extraction is queued for return rather
				// than lost.
				queueReturn(left);
			}
		}
	}

	/** Moves the contents of the output slots into the grid storage. */
	private void drainOutput() {
		IGrid grid = mainNode.getGrid();
		if (grid == null) {
			return;
		}

		MEStorage storage = grid.getStorageService().getInventory();
		IActionSource source = IActionSource.ofMachine(this);

		for (int slot = 0; slot < OUTPUT_SLOTS; slot++) {
			ItemStack stack = output.getStackInSlot(slot);
			if (stack.isEmpty()) {
				continue;
			}

			long inserted = StorageHelper.poweredInsert(grid.getEnergyService(), storage,
				AEItemKey.of(stack), stack.getCount(), source);
			if (inserted > 0) {
				output.extractItem(slot, (int) inserted, false);
			}
		}
	}

	public ItemStackHandler filter() {
		return filter;
	}

	public ItemStackHandler input() {
		return input;
	}

	public ItemStackHandler output() {
		return output;
	}

	public ItemStackHandler upgrades() {
		return upgrades;
	}

	public ResourceHandler<ItemResource> externalHandler() {
		return externalResource;
	}

	public IItemHandlerModifiable externalItems() {
		return external;
	}

	public void setFilter(int slot, ItemStack stack) {
		if (slot >= 0 && slot < FILTER_SLOTS) {
			// A filter holds a single-item copy. An empty stack clears the slot.
			filter.setStackInSlot(slot, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
			setChanged();
		}
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean value) {
		enabled = value;
		setChanged();
	}

	public OutputMode outputMode() {
		return outputMode;
	}

	public void setOutputMode(OutputMode mode) {
		outputMode = mode;
		setChanged();
	}

	@Override
	public String settingsKind() {
		return "spirit_machine";
	}

	@Override
	public void exportSettings(ValueOutput out) {
		filter.serialize(out.child("filter"));
		out.putString("outputMode", outputMode.name());
		MemoryCardSupport.exportUpgrades(upgrades, out);
	}

	@Override
	public void importSettings(ValueInput in, Player player) {
		in.child("filter").ifPresent(filter::deserialize);
		// An unknown mode name keeps the current mode.
		try {
			outputMode = OutputMode.valueOf(in.getStringOr("outputMode", outputMode.name()));
		} catch (IllegalArgumentException ignored) {
		}

		MemoryCardSupport.importUpgrades(upgrades, in, player);
		setChanged();
	}

	public int progress() {
		return progress;
	}

	public int totalTicks() {
		return total;
	}

	public long processed() {
		return processed;
	}

	public int problem() {
		return problem;
	}

	/** How fast the first processable input would be done, or the default job if none. */
	public Component speedLabel() {
		double spiritTicks = defaultSpiritTicks();
		for (int slot = 0; slot < INPUT_SLOTS; slot++) {
			ItemStack stack = input.getStackInSlot(slot);
			Job job = stack.isEmpty() ? null : jobFor(stack);
			if (job != null) {
				spiritTicks = job.spiritTicks();
				break;
			}
		}

		int ticks = ticksFor(spiritTicks);
		return ticks <= 1 ? Component.translatable("message.occultae.mill.instant")
			: Component.translatable("message.occultae.mill.ticks", ticks);
	}

	public boolean isWorking() {
		return lingerTicks > 0;
	}

	/**
	 * The machine's sides: automation inserts processable items on slots 0–2 while the
	 * machine is online and enabled, and extracts from slots 3–5.
	 */
	private final class ExternalHandler implements IItemHandlerModifiable {
		@Override
		public int getSlots() {
			return INPUT_SLOTS + OUTPUT_SLOTS;
		}

		@Override
		public void setStackInSlot(int slot, ItemStack stack) {
			if (slot < INPUT_SLOTS) {
				input.setStackInSlot(slot, stack);
			} else {
				output.setStackInSlot(slot - INPUT_SLOTS, stack);
			}
		}

		@Override
		public ItemStack getStackInSlot(int slot) {
			return slot < INPUT_SLOTS ? input.getStackInSlot(slot) : output.getStackInSlot(slot - INPUT_SLOTS);
		}

		@Override
		public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
			// Automation may insert only into input slots, and only while the machine is online,
			// enabled, and able to process the stack.
			if (slot >= INPUT_SLOTS || !isNodeActive() || !enabled || !canProcess(stack)) {
				return stack;
			}
			return input.insertItem(slot, stack, simulate);
		}

		@Override
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			// Input slots are never extracted through this handler.
			return slot < INPUT_SLOTS ? ItemStack.EMPTY : output.extractItem(slot - INPUT_SLOTS, amount, simulate);
		}

		@Override
		public int getSlotLimit(int slot) {
			return slot < INPUT_SLOTS ? input.getSlotLimit(slot) : output.getSlotLimit(slot - INPUT_SLOTS);
		}

		@Override
		public boolean isItemValid(int slot, ItemStack stack) {
			return slot < INPUT_SLOTS && canProcess(stack);
		}
	}

	@Override
	public Component getDisplayName() {
		return machineName();
	}

	@Override
	@Nullable
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		return new SpiritMachineMenu(containerId, inventory, this);
	}

	@Override
	public List<ItemStack> getDropsOnRemoval() {
		List<ItemStack> drops = new ArrayList<>(super.getDropsOnRemoval());
		for (ItemStackHandler handler : List.of(input, output, upgrades)) {
			for (int slot = 0; slot < handler.getSlots(); slot++) {
				if (!handler.getStackInSlot(slot).isEmpty()) {
					// The chain path is removed so that dropped items stack with plain ones.
					drops.add(stripChain(handler.getStackInSlot(slot)));
				}
			}
		}
		return drops;
	}

	@Override
	List<Component> describeStatus() {
		List<Component> lines = new ArrayList<>();
		lines.add(Component.translatable(titleKey()));
		lines.add(spirit == null ? Component.translatable("message.occultae.mill.no_spirit")
			: Component.translatable("message.occultae.mill.spirit", spirit.displayName(),
			Ascension.tierName(spirit.tier())));
		lines.add(Component.translatable("message.occultae.mill.stats", processed));
		lines.add(Component.translatable("message.occultae.mill.speed", speedLabel(),
			Config.MACHINE_ITEMS_PER_OPERATION.get() * operationCount()));

		if (total > 1) {
			// Integer percent. Example: progress 5 of 20 shows 25.
			lines.add(Component.translatable("message.occultae.mill.progress", progress * 100 / total));
		}
		if (!enabled) {
			lines.add(Component.translatable("message.occultae.mill.disabled"));
		}

		addNetworkStatus(lines);

		if (problem == PROBLEM_OUTPUT_FULL) {
			lines.add(Component.translatable("message.occultae.mill.output_full"));
		} else if (problem == PROBLEM_NO_POWER) {
			lines.add(Component.translatable("message.occultae.mill.no_power"));
		} else if (problem == PROBLEM_WRONG_SPIRIT) {
			lines.add(Component.translatable("message.occultae.mill.wrong_spirit"));
		}

		return lines;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		filter.serialize(output.child("filter"));
		input.serialize(output.child("input"));
		this.output.serialize(output.child("output"));
		upgrades.serialize(output.child("upgrades"));
		output.putBoolean("enabled", enabled);
		output.putString("outputMode", outputMode.name());
		output.putInt("workingSlot", workingSlot);
		output.putInt("progress", progress);
		output.putInt("total", total);
		output.putLong("processed", processed);
		if (spirit != null) {
			output.store("spirit", CapturedSpirit.CODEC, spirit);
		}
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Clients receive only the spirit and a "synced" marker, not the inventories or progress.
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
		output.putBoolean("synced", true);
		if (spirit != null) {
			output.store("spirit", CapturedSpirit.CODEC, spirit);
		}
		return output.buildResult();
	}

	@Override
	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		if (spirit != null) {
			components.set(ModRegistry.CAPTURED_SPIRIT.get(), spirit);
		}
	}

	@Override
	protected void applyImplicitComponents(DataComponentGetter components) {
		super.applyImplicitComponents(components);
		spirit = components.get(ModRegistry.CAPTURED_SPIRIT.get());
		// Clearing this makes the next syncSpirit() resend whenever a spirit was applied.
		syncedSpirit = null;
	}

	@Override
	public void removeComponentsFromTag(ValueOutput output) {
		super.removeComponentsFromTag(output);
		// The spirit travels as the CAPTURED_SPIRIT component (see collectImplicitComponents), so
		// the tag copy is dropped.
		output.discard("spirit");
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		input.child("filter").ifPresent(filter::deserialize);
		input.child("input").ifPresent(this.input::deserialize);
		input.child("output").ifPresent(output::deserialize);
		input.child("upgrades").ifPresent(upgrades::deserialize);
		enabled = input.getBooleanOr("enabled", true);

		// If there is no outputMode, a stored false for outputToNetwork maps to EXTERNAL.
		// Otherwise the mode is CHAIN. An unknown name also leaves CHAIN.
		outputMode = OutputMode.CHAIN;
		Optional<String> mode = input.getString("outputMode");
		if (mode.isPresent()) {
			try {
				outputMode = OutputMode.valueOf(mode.get());
			} catch (IllegalArgumentException ignored) {
			}
		} else if (!input.getBooleanOr("outputToNetwork", true)) {
			outputMode = OutputMode.EXTERNAL;
		}

		workingSlot = input.getIntOr("workingSlot", -1);
		progress = input.getIntOr("progress", 0);
		total = input.getIntOr("total", 0);
		// Falls back to the "crushed" key and then to 0.
		processed = input.getLongOr("processed", input.getLongOr("crushed", 0L));
		spirit = input.read("spirit", CapturedSpirit.CODEC).orElse(null);
	}
}
