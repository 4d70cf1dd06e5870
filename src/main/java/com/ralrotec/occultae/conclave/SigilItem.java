/*
 * Ties one Demon to the item for its lifetime and, on hover, appends two tinted lines after the
 * base item's tooltip: the demon's rank title, then its boon.
 */
package com.ralrotec.occultae.conclave;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A demon's sigil: an unstackable item bound to one {@link Demon}, whose tooltip shows the demon's rank
 * and boon.
 */
public class SigilItem extends Item {

    private final Demon demon;

    public SigilItem(Item.Properties properties, Demon demon) {
        // stacksTo(1) is applied after the caller builds the properties, so it overrides any stack
        // size they set.
        super(properties.stacksTo(1));
        this.demon = demon;
    }

    public Demon demon() {
        return demon;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // copy() gives a mutable component for withStyle to restyle.
        tooltip.accept(demon.rank().displayName().copy().withStyle(ChatFormatting.GRAY));
        tooltip.accept(demon.boon().copy().withStyle(ChatFormatting.DARK_PURPLE));
    }
}
