// Stand-in for Occultism's OccultismItems: the plain Occultism items the mod looks up by id, registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class OccultismItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Occultism.MODID);

    public static final DeferredItem<Item> SOUL_GEM = ITEMS.registerSimpleItem("soul_gem");

    private OccultismItems() {}
}
