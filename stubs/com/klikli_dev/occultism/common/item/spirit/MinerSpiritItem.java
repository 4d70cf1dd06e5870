// Stand-in for Occultism's MinerSpiritItem: a miner spirit lamp; crafting one binds a generated spirit name.
package com.klikli_dev.occultism.common.item.spirit;

import com.klikli_dev.occultism.util.ItemNBTUtil;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class MinerSpiritItem extends Item {
    public MinerSpiritItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public void onCraftedBy(ItemStack stack, Player player) {
        super.onCraftedBy(stack, player);
        ItemNBTUtil.generateBoundSpiritName(stack);
    }
}
