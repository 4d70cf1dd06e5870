// Stand-in for Minecraft's BlockEntity: per-position data of a block, with its save/load and component hooks.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    protected @Nullable Level level;
    protected boolean remove;
    private BlockState blockState;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        if (!type.isValid(state)) {
            throw new IllegalStateException("Invalid block entity " + getClass().getSimpleName() + " state at " + pos + ", got " + state);
        }
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    public BlockPos getBlockPos() {
        return worldPosition;
    }

    public BlockState getBlockState() {
        return blockState;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public @Nullable Level getLevel() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public boolean isRemoved() {
        return remove;
    }

    public void setRemoved() {
        this.remove = true;
    }

    public void clearRemoved() {
        this.remove = false;
    }

    /** Called once the block entity has joined its level. */
    public void onLoad() {
    }

    public void onChunkUnloaded() {
    }

    /** Called on the server just before the block entity is replaced or removed. */
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
    }

    /** Nothing saves chunks here, so there is nothing to mark. */
    public void setChanged() {
    }

    // ---- saving ----

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveWithoutMetadata(output);
        return output.buildResult();
    }

    public final void loadWithComponents(ValueInput input) {
        // Only loadAdditional runs here. Minecraft's version also reads the saved data components
        // of the block entity.
        loadAdditional(input);
    }

    // ---- client sync ----

    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return new CompoundTag();
    }

    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return null;
    }

    public void handleUpdateTag(ValueInput input) {
        loadWithComponents(input);
    }

    public void onDataPacket(Connection net, ValueInput input) {
        loadWithComponents(input);
    }

    // ---- data components carried by the block's item ----

    protected void collectImplicitComponents(DataComponentMap.Builder components) {
    }

    /** The components the block's item takes from this block entity (loot's copy_components). */
    public final DataComponentMap collectComponents() {
        // Only implicit components are gathered here. Minecraft's version also adds the components
        // the block entity kept from its item.
        DataComponentMap.Builder components = DataComponentMap.builder();
        collectImplicitComponents(components);
        return components.build();
    }

    protected void applyImplicitComponents(DataComponentGetter components) {
    }

    public void removeComponentsFromTag(ValueOutput output) {
    }

    public final void applyComponentsFromItemStack(ItemStack stack) {
        // Only the implicit components are applied. Minecraft also keeps the stack's remaining
        // components on the block entity.
        applyImplicitComponents(stack.getComponents());
    }
}
