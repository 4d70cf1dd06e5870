/*
 * Checks, with the game loaded client side, how Ascension reads a tier from a block state or from
 * a block item's stored properties, how many steps each tier counts, and the message key of a
 * tier's line. Every test builds its states and stacks from ModRegistry entries, so the one-time
 * load must run before any of them.
 */
package com.ralrotec.occultae.ascension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.ralrotec.occultae.ModRegistry;
import com.ralrotec.occultae.chamber.ChamberTier;

import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Loader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** AS-2: reading a machine's ascension from its block state or item, and the steps it has climbed. */
class AscensionRulesTest {
    @BeforeAll
    static void load() {
        // Loads the game once for the class, so the ModRegistry suppliers can be resolved.
        Loader.load(Dist.CLIENT);
    }

    @Test
    void aBlockWithoutAscensionCountsAsFoliot() {
        // The conclave stone's default state reads as FOLIOT. The lamp warden's state, once set to
        // AFRIT through Ascension.PROPERTY, reads back as AFRIT.
        assertEquals(ChamberTier.FOLIOT, Ascension.of(ModRegistry.CONCLAVE_STONE.get().defaultBlockState()));
        assertEquals(ChamberTier.AFRIT, Ascension.of(ModRegistry.LAMP_WARDEN.get().defaultBlockState().setValue(Ascension.PROPERTY, ChamberTier.AFRIT)));
        // EMPTY and FOLIOT both count zero steps, while MARID counts three.
        assertEquals(0, Ascension.steps(ChamberTier.EMPTY));
        assertEquals(0, Ascension.steps(ChamberTier.FOLIOT));
        assertEquals(3, Ascension.steps(ChamberTier.MARID));
    }

    @Test
    void aMachineItemCarriesItsAscensionInItsBlockState() {
        ItemStack machine = new ItemStack(ModRegistry.LAMP_WARDEN.get().asItem());
        // A fresh stack with no BLOCK_STATE component yields null, not a default tier.
        assertNull(Ascension.ofItem(machine));
        // The tier is stored by property name and the lowercase value string, the form a block
        // item keeps its block state in.
        machine.set(DataComponents.BLOCK_STATE, new BlockItemStateProperties(Map.of("ascension", "djinni")));
        assertEquals(ChamberTier.DJINNI, Ascension.ofItem(machine));
        assertEquals("message.occultae.ascension.tier", ((TranslatableContents) Ascension.line(ChamberTier.DJINNI).getContents()).getKey());
    }
}
