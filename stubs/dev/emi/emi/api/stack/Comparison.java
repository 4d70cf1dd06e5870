// Stand-in for EMI's Comparison: decides whether two stacks of one item count as the same.
package dev.emi.emi.api.stack;

import java.util.Objects;
import java.util.function.Function;

public final class Comparison {
    private final Function<EmiStack, Object> data;

    private Comparison(Function<EmiStack, Object> data) {
        this.data = data;
    }

    public static Comparison compareData(Function<EmiStack, Object> data) {
        return new Comparison(data);
    }

    public boolean compare(EmiStack a, EmiStack b) {
        return Objects.equals(data.apply(a), data.apply(b));
    }
}
