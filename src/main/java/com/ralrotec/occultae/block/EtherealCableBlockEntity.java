package com.ralrotec.occultae.block;

import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.util.AECableType;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.me.helpers.IGridConnectedBlockEntity;

import com.ralrotec.occultae.ModRegistry;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * An invisible AE2 conduit. Hosts an in-world {@link IManagedGridNode}
 * exposed on all sides, dense-capacity for the dense variant, and tracks
 * a coarse status for rendering.
 */
public class EtherealCableBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private static final GridFlags[] NORMAL = {};
    private static final GridFlags[] DENSE = {GridFlags.DENSE_CAPACITY};

    /**
     * The column's state as synced to the client. The refresh pushes a block
     * update only when this changes.
     */
    public enum Status {OFFLINE, ONLINE, FULL}

    private Status status = Status.OFFLINE;

    private final IManagedGridNode node;
    private boolean nodeCreationScheduled;

    /**
     * Neighbour bitmasks indexed by direction ordinal: faces touching a
     * cable, and faces touching a device.
     */
    private int cables;
    private int devices;

    /**
     * The masks are cached for the game time they were computed at.
     */
    private long maskTime;
    private boolean maskKnown;

    public EtherealCableBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.ETHEREAL_CABLE_BE.get(), pos, state);
        // Flags are fixed here from the block's dense flag. A state whose block is not an
        // EtherealCableBlock gets NORMAL.
        node = GridHelper.createManagedNode(this, Listener.INSTANCE)
                .setFlags(state.getBlock() instanceof EtherealCableBlock cable && cable.dense() ? DENSE : NORMAL)
                .setInWorldNode(true)
                .setExposedOnSides(EnumSet.allOf(Direction.class))
                .setVisualRepresentation(state.getBlock());
    }

    public Status status() {
        return status;
    }

    private void refreshStatus() {
        if (level == null || level.isClientSide()) return;
        IGridNode current = node.getNode();
        // A missing or inactive node is OFFLINE. A node using every channel (used ≥ max) is FULL.
        Status now = current == null || !current.isActive()
                ? Status.OFFLINE
                : current.getUsedChannels() >= current.getMaxChannels() ? Status.FULL : Status.ONLINE;
        if (now != status) {
            status = now;
            setChanged();
            // UPDATE_ALL notifies neighbours and sends the change to clients, which read the new
            // status from the update tag.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public boolean isDense() {
        return getBlockState().getBlock() instanceof EtherealCableBlock cable && cable.dense();
    }

    public int cableMask() {
        refreshMasks();
        return cables;
    }

    public int deviceMask() {
        refreshMasks();
        return devices;
    }

    /**
     * Recomputes the neighbour masks at most once per game time.
     */
    private void refreshMasks() {
        if (level == null) return;
        long now = level.getGameTime();
        // maskKnown keeps a fresh entity from treating the default maskTime of 0 as an already
        // cached tick 0.
        if (maskKnown && now == maskTime) return;
        maskKnown = true;
        maskTime = now;
        int[] masks = neighborMasks(level, worldPosition);
        cables = masks[0];
        devices = masks[1];
    }

    /**
     * Returns {cable bits, device bits}, one bit per direction ordinal.
     */
    static int[] neighborMasks(BlockGetter level, BlockPos pos) {
        int cableBits = 0;
        int deviceBits = 0;
        for (Direction side : Direction.values()) {
            BlockPos neighbor = pos.relative(side);
            BlockEntity other = level.getBlockEntity(neighbor);
            // The bus is checked first, so it adds at most one bit and never reaches the generic
            // host checks below.
            if (other instanceof CableBusBlockEntity bus) {
                // A cable bus with a centre cable counts as a cable.
                if (bus.getPart(null) != null) {
                    cableBits |= 1 << side.ordinal();
                } else {
                    // Otherwise only a part on the facing side that exposes
                    // an external node counts as a device.
                    IPart part = bus.getPart(side.getOpposite());
                    if (part != null && part.getExternalFacingNode() != null) {
                        deviceBits |= 1 << side.ordinal();
                    }
                }
            } else if (level.getBlockState(neighbor).getBlock() instanceof EtherealCableBlock) {
                cableBits |= 1 << side.ordinal();
            } else if (other instanceof IInWorldGridNodeHost || other instanceof IGridConnectedBlockEntity) {
                deviceBits |= 1 << side.ordinal();
            }
        }
        return new int[]{cableBits, deviceBits};
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The flag keeps a repeated onLoad from scheduling a second node creation.
        if (level != null && !level.isClientSide() && !nodeCreationScheduled) {
            nodeCreationScheduled = true;
            // The grid node is created on the first server tick.
            GridHelper.onFirstTick(this, be -> {
                // A block entity removed before its first tick gets no node.
                if (!be.isRemoved()) {
                    be.node.create(be.level, be.worldPosition);
                }
            });
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The node is destroyed on both removal and chunk unload, so neither path leaves it live.
        node.destroy();
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        node.destroy();
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        // The same node serves every side, since it is exposed on all six.
        return node.getNode();
    }

    public AECableType getCableConnectionType(Direction dir) {
        return isDense() ? AECableType.DENSE_SMART : AECableType.SMART;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        node.serialize(output);
        output.putInt("status", status.ordinal());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("status", status.ordinal());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Grid state is server-only; the client only takes the status.
        if (level == null || !level.isClientSide()) {
            node.deserialize(input);
        }
        // A missing status reads as OFFLINE. Out-of-range ordinals are clamped: 7 becomes FULL and
        // -1 becomes OFFLINE.
        status = Status.values()[Math.max(0, Math.min(Status.values().length - 1, input.getIntOr("status", 0)))];
    }

    private enum Listener implements IGridNodeListener<EtherealCableBlockEntity> {
        INSTANCE;

        @Override
        public void onSaveChanges(EtherealCableBlockEntity be, IGridNode node) {
            // Node data changes mark the block entity dirty so they are saved with the chunk.
            be.setChanged();
        }

        @Override
        public void onStateChanged(EtherealCableBlockEntity be, IGridNode node, State state) {
            be.refreshStatus();
        }

        @Override
        public void onGridChanged(EtherealCableBlockEntity be, IGridNode node) {
            be.refreshStatus();
        }
    }
}
