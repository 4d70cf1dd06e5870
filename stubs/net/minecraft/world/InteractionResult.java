// Stand-in for Minecraft's InteractionResult: the outcome of using an item or block.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS,
    TRY_WITH_EMPTY_HAND;

    public boolean consumesAction() {
        return this == SUCCESS;
    }
}
