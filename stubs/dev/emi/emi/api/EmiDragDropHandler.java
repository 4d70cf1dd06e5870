// Stand-in for EMI's EmiDragDropHandler: handles an ingredient dropped on a screen at a point.
package dev.emi.emi.api;

import dev.emi.emi.api.stack.EmiIngredient;

@FunctionalInterface
public interface EmiDragDropHandler<T> {
    boolean dropStack(T screen, EmiIngredient stack, int x, int y);
}
