// Stand-in for Occultism's OccultismItems: the Occultism items the mod and its tests look up by id (soul gem, essence, bound book, miner spirits), registered with occultism: ids.
package com.klikli_dev.occultism.registry;

import com.klikli_dev.occultism.Occultism;
import com.klikli_dev.occultism.common.item.spirit.MinerSpiritItem;

import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Only seven items are registered here. Occultism itself registers many more, such as its chalks,
 * and this class does not provide them.
 */
public final class OccultismItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(Occultism.MODID);

    public static final DeferredItem<Item> SOUL_GEM = ITEMS.registerSimpleItem("soul_gem");
    public static final DeferredItem<Item> MARID_ESSENCE = ITEMS.registerSimpleItem("marid_essence");
    public static final DeferredItem<Item> BOOK_OF_BINDING_BOUND_DJINNI = ITEMS.registerSimpleItem("book_of_binding_bound_djinni");
    public static final DeferredItem<MinerSpiritItem> MINER_FOLIOT_UNSPECIALIZED = ITEMS.registerItem("miner_foliot_unspecialized",
            MinerSpiritItem::new, properties -> properties.durability(400));
    public static final DeferredItem<MinerSpiritItem> MINER_DJINNI_ORES = ITEMS.registerItem("miner_djinni_ores",
            MinerSpiritItem::new, properties -> properties.durability(800));
    public static final DeferredItem<MinerSpiritItem> MINER_AFRIT_DEEPS = ITEMS.registerItem("miner_afrit_deeps",
            MinerSpiritItem::new, properties -> properties.durability(1600));
    public static final DeferredItem<MinerSpiritItem> MINER_MARID_MASTER = ITEMS.registerItem("miner_marid_master",
            MinerSpiritItem::new, properties -> properties.durability(3200));

    private OccultismItems() {}
}
