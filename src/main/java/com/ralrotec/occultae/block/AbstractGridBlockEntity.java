package com.ralrotec.occultae.block;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageHelper;
import appeng.api.util.AECableType;

import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.menu.MachineStatusMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Base block entity for every machine: hosts an in-world {@link IManagedGridNode},
 * runs its work on a server tick, drains power from the grid, and buffers
 * finished outputs until the grid can take them.
 */
public abstract class AbstractGridBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IActionHost {

    /**
     * Created here but joined to the world only on the first server tick after load; it is
     * destroyed again on removal or chunk unload.
     */
    protected final IManagedGridNode mainNode;

    /**
     * Holds at most one entry per key, because queueReturn merges amounts into an existing entry.
     * It is saved with the block entity.
     */
    private final List<GenericStack> returnBuffer = new ArrayList<>();

    private int tickCounter;
    /**
     * Ensures repeated onLoad calls schedule node creation only once. It is never reset.
     */
    private boolean nodeCreationScheduled;

    protected AbstractGridBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state,
            Set<Direction> exposedSides, double idlePower) {
        super(type, pos, state);
        // Because a channel is required, a machine on a grid with no free channel stays inactive
        // and keeps its outputs buffered.
        this.mainNode = GridHelper.createManagedNode(this, NodeListener.INSTANCE)
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setIdlePowerUsage(idlePower)
                .setInWorldNode(true)
                .setExposedOnSides(exposedSides)
                .setVisualRepresentation(state.getBlock());
    }

    // ------------------------------------------------------------------
    // Tick model
    // ------------------------------------------------------------------

    /** Runs every server tick with an incrementing counter. */
    protected abstract void tickWork(int tickCounter);

    /**
     * Short, human-readable lines describing what this machine is doing, used
     * by both the Jade overlay and the status screen.
     *
     * <p>When {@link #statusStartsWithTitle()} is true the first line is the
     * machine's title, which {@link #jadeStatus()} and {@link #screenStatus()}
     * strip.</p>
     */
    abstract List<Component> describeStatus();

    /** Whether {@link #describeStatus()} leads with the machine's title. */
    boolean statusStartsWithTitle() {
        return true;
    }

    /**
     * {@link #describeStatus()} minus its title, led by the tier line for
     * blocks that carry an ascension property.
     */
    public List<Component> jadeStatus() {
        List<Component> lines = describeStatus();
        // The title is dropped only from a non-empty list. The result may be a subList view of the
        // list that describeStatus returned.
        lines = statusStartsWithTitle() && !lines.isEmpty() ? lines.subList(1, lines.size()) : lines;
        if (getBlockState().hasProperty(Ascension.PROPERTY)) {
            List<Component> withTier = new ArrayList<>(lines.size() + 1);
            withTier.add(Ascension.line(ascension()));
            withTier.addAll(lines);
            return withTier;
        }
        return lines;
    }

    /**
     * {@link #describeStatus()} minus its title, as shown in
     * {@link com.ralrotec.occultae.menu.MachineStatusMenu}.
     */
    public List<Component> screenStatus() {
        List<Component> lines = describeStatus();
        // Copied so the screen does not keep a view of the describeStatus list. When no title is
        // stripped, that list itself is returned.
        return statusStartsWithTitle() && !lines.isEmpty() ? List.copyOf(lines.subList(1, lines.size())) : lines;
    }

    /**
     * Opens a {@link MachineStatusMenu} for this machine, titled with
     * {@link #screenTitle()}.
     */
    public MenuProvider statusMenu() {
        return new SimpleMenuProvider(
                (id, inventory, player) -> new MachineStatusMenu(id, inventory, this),
                screenTitle());
    }

    /** The status screen's title. */
    public Component screenTitle() {
        return machineName();
    }

    /** An integer value synced to the status screen; none by default. */
    public int screenData(int setting) {
        return 0;
    }

    /**
     * A button press sent by the status screen. Returns whether anything changed.
     */
    public boolean screenButton(Player player, int buttonId) {
        return false;
    }

    // ------------------------------------------------------------------
    // Ascension
    // ------------------------------------------------------------------

    /**
     * The machine's tier, read from its block state; see {@link Ascension}.
     */
    public ChamberTier ascension() {
        return Ascension.of(getBlockState());
    }

    /**
     * The block's name, with its tier added for blocks that carry an
     * ascension property.
     */
    protected Component machineName() {
        Component name = getBlockState().getBlock().getName();
        return getBlockState().hasProperty(Ascension.PROPERTY)
                ? Component.translatable("gui.occultae.ascended_name", name, Ascension.tierName(ascension()))
                : name;
    }

    /**
     * Server tick entry point; flushes the return buffer every ten ticks.
     */
    void serverTick() {
        tickCounter++;
        tickWork(tickCounter);
        // The counter is incremented before use, so the first flush attempt is on tick 10, then
        // 20, 30 and so on.
        if (!returnBuffer.isEmpty() && tickCounter % 10 == 0) {
            flushReturnBuffer();
        }
    }

    // ------------------------------------------------------------------
    // Node lifecycle
    // ------------------------------------------------------------------

    @Override
    public void onLoad() {
        super.onLoad();
        // Runs only on the server.
        if (level != null && !level.isClientSide() && !nodeCreationScheduled) {
            nodeCreationScheduled = true;
            GridHelper.onFirstTick(this, be -> {
                // The entity may be removed before its first tick. Creating the node then would
                // leave it attached after setRemoved has already run.
                if (!be.isRemoved()) {
                    be.mainNode.create(be.level, be.worldPosition);
                }
            });
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Destroyed on both removal and chunk unload so the grid stops seeing a node whose host is
        // gone.
        mainNode.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        mainNode.destroy();
    }

    void setOwner(Player player) {
        mainNode.setOwningPlayer(player);
    }

    @Nullable
    @Override
    public IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    @Nullable
    @Override
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    public boolean isNodeActive() {
        return mainNode.isActive();
    }

    /**
     * Draws {@code amount} AE power from the grid's energy service.
     *
     * @return true if the full amount was available and withdrawn, or if
     *         nothing was asked for and a grid is present.
     */
    protected boolean consumePower(double amount) {
        IGrid grid = mainNode.getGrid();
        // With no grid this returns false for any amount. With a grid, an amount of 0 or less
        // returns true and nothing is extracted.
        if (grid == null || amount <= 0) {
            return grid != null;
        }
        double available = grid.getEnergyService()
                .extractAEPower(amount, Actionable.SIMULATE, PowerMultiplier.CONFIG);
        // The 0.01 slack absorbs floating-point shortfall. Asking for 5.0 with 4.995 available
        // still passes, and then the full 5.0 is extracted.
        if (available < amount - 0.01) {
            return false;
        }
        // Simulating first means a partial supply draws nothing at all.
        grid.getEnergyService().extractAEPower(amount, Actionable.MODULATE, PowerMultiplier.CONFIG);
        return true;
    }

    // ------------------------------------------------------------------
    // Outputs / return buffer
    // ------------------------------------------------------------------

    protected void queueReturn(ItemStack stack) {
        if (!stack.isEmpty()) {
            queueReturn(AEItemKey.of(stack), stack.getCount());
        }
    }

    protected void queueReturn(AEKey key, long amount) {
        if (amount <= 0) {
            return;
        }
        // Merges by key, so queueing 16 and then 8 of the same item gives one entry of 24.
        ListIterator<GenericStack> it = returnBuffer.listIterator();
        while (it.hasNext()) {
            GenericStack existing = it.next();
            if (existing.what().equals(key)) {
                it.set(new GenericStack(key, existing.amount() + amount));
                setChanged();
                return;
            }
        }
        returnBuffer.add(new GenericStack(key, amount));
        setChanged();
    }

    protected boolean hasPendingReturns() {
        return !returnBuffer.isEmpty();
    }

    /** Attempts to push buffered outputs into the grid; partial inserts are retained. */
    protected void flushReturnBuffer() {
        IGrid grid = mainNode.getGrid();
        // With no grid or an inactive node, everything stays buffered for a later attempt.
        if (grid == null || !mainNode.isActive()) {
            return;
        }
        MEStorage storage = grid.getStorageService().getInventory();
        IActionSource source = IActionSource.ofMachine(this);
        ListIterator<GenericStack> it = returnBuffer.listIterator();
        while (it.hasNext()) {
            GenericStack stack = it.next();
            long inserted = StorageHelper.poweredInsert(grid.getEnergyService(), storage,
                    stack.what(), stack.amount(), source);
            // With 64 buffered, inserting 40 leaves 24. Inserting 0 leaves the entry unchanged.
            if (inserted >= stack.amount()) {
                it.remove();
            } else if (inserted > 0) {
                it.set(new GenericStack(stack.what(), stack.amount() - inserted));
            }
        }
        // Marks the entity changed even when nothing was inserted.
        setChanged();
    }

    /** A copy of the buffered outputs still waiting to be inserted. */
    public List<GenericStack> getPendingKeys() {
        return List.copyOf(returnBuffer);
    }

    /**
     * Buffered keys that are items, each as one stack whose count is capped
     * at {@link Integer#MAX_VALUE}.
     */
    public List<ItemStack> getPendingReturns() {
        List<ItemStack> items = new ArrayList<>();
        for (GenericStack stack : returnBuffer) {
            if (stack.what() instanceof AEItemKey item) {
                // Amounts above Integer.MAX_VALUE are clamped to it. The count is not split by the
                // item's maximum stack size here.
                items.add(item.toStack((int) Math.min(Integer.MAX_VALUE, stack.amount())));
            }
        }
        return items;
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Last chance to push buffered outputs into the grid before the
        // block entity (and its buffer) is discarded; whatever still cannot
        // be inserted (e.g. no grid nearby) is dropped.
        if (level != null && !level.isClientSide()) {
            flushReturnBuffer();
        }
        if (level != null) {
            for (ItemStack stack : getDropsOnRemoval()) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), stack);
            }
        }
    }

    /**
     * Items dropped when the block is removed: by default the buffered item
     * outputs still owed.
     */
    public List<ItemStack> getDropsOnRemoval() {
        return getPendingReturns();
    }

    protected void addNetworkStatus(List<Component> lines) {
        lines.add(Component.translatable(
                mainNode.isActive() ? "message.occultae.status.online" : "message.occultae.status.offline"));
        if (!returnBuffer.isEmpty()) {
            // Counts distinct buffered keys, not total items.
            lines.add(Component.translatable("message.occultae.status.buffer", returnBuffer.size()));
        }
    }

    // ------------------------------------------------------------------
    // NBT
    // ------------------------------------------------------------------

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        mainNode.serialize(output);
        output.store("returnBuffer", GenericStack.FAULT_TOLERANT_LIST_CODEC, List.copyOf(returnBuffer));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        mainNode.deserialize(input);
        returnBuffer.clear();
        // Cleared first so loading into an existing entity replaces the buffer rather than
        // appending to it. A missing key leaves it empty.
        input.read("returnBuffer", GenericStack.FAULT_TOLERANT_LIST_CODEC).ifPresent(returnBuffer::addAll);
    }

    protected static void saveStacks(ValueOutput output, String name, List<ItemStack> stacks) {
        ValueOutput.TypedOutputList<ItemStack> list = output.list(name, ItemStack.CODEC);
        for (ItemStack stack : stacks) {
            // Empty stacks are never written.
            if (!stack.isEmpty()) {
                list.add(stack);
            }
        }
    }

    protected static void loadStacks(ValueInput input, String name, List<ItemStack> into) {
        // The target list is cleared first; a missing list leaves it empty.
        into.clear();
        input.listOrEmpty(name, ItemStack.CODEC).stream().forEach(into::add);
    }

    // ------------------------------------------------------------------

    private enum NodeListener implements IGridNodeListener<AbstractGridBlockEntity> {
        INSTANCE;

        @Override
        public void onSaveChanges(AbstractGridBlockEntity be, IGridNode node) {
            // A node state change marks the entity dirty so mainNode.serialize runs on the next
            // save.
            be.setChanged();
        }
    }

}
