// Stand-in for NeoForge's ICondition: a data-load condition with its registered codec.
package net.neoforged.neoforge.common.conditions;

import com.mojang.serialization.MapCodec;

public interface ICondition {
    boolean test(IContext context);

    MapCodec<? extends ICondition> codec();

    /** What a condition may consult while data loads; the mod's condition needs nothing from it. */
    interface IContext {
    }
}
