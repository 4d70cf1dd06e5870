// Stand-in for JEI's ISubtypeInterpreter: the data that splits one item into several JEI entries.
package mezz.jei.api.ingredients.subtypes;

import org.jetbrains.annotations.Nullable;

public interface ISubtypeInterpreter<T> {
    @Nullable
    Object getSubtypeData(T ingredient, UidContext context);
}
