// Stand-in for AE2's StorageCellModels: the drive model id registered for each storage cell item.
package appeng.api.client;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public final class StorageCellModels {
    private static final Map<Item, Identifier> MODELS = new LinkedHashMap<>();

    private StorageCellModels() {
    }

    public static void registerModel(ItemLike item, Identifier model) {
        MODELS.put(item.asItem(), model);
    }

    public static Map<Item, Identifier> models() {
        return Collections.unmodifiableMap(MODELS);
    }
}
