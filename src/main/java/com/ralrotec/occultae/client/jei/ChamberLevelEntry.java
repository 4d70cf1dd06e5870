/*
 * Gathers every chamber level into flat records for JEI. The four crafting tiers come first, under
 * a shared craft-track label, followed by each ChamberTrack's levels in enum order. Each record
 * carries its 1-based position within its own line, so the page can show "n of total". Materials
 * and unlocks are looked up against the given Level when the list is built.
 */
package com.ralrotec.occultae.client.jei;

import com.ralrotec.occultae.chamber.ChamberMaterials;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.chamber.ChamberTrack;
import com.ralrotec.occultae.chamber.ChamberUnlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

/** One rung on the ladder, reduced to what the page needs. Built from the connected level. */
public record ChamberLevelEntry(
        Identifier pentacle,
        Component line,
        Component levelName,
        int index,
        int total,
        ChamberTier minTier,
        List<ChamberMaterials.Material> materials,
        List<ChamberUnlocks.Unlock> unlocks) {

    /** Every level: the four crafting tiers, then each track's levels in order. */
    public static List<ChamberLevelEntry> all(Level level) {
        List<ChamberLevelEntry> entries = new ArrayList<>();

        // A fixed order that sets each crafting tier's index, so Foliot is 1 of 4 and Marid is 4
        // of 4.
        List<ChamberTier> craftLine = List.of(ChamberTier.FOLIOT, ChamberTier.DJINNI,
                                              ChamberTier.AFRIT, ChamberTier.MARID);
        for (int i = 0; i < craftLine.size(); i++) {
            ChamberTier tier = craftLine.get(i);
            // A crafting tier is its own minimum tier, while track levels take theirs from the
            // rung.
            entries.add(new ChamberLevelEntry(tier.pentacle(), Component.translatable("track.occultae.craft"),
                tier.displayName(), i + 1, craftLine.size(), tier,
                ChamberMaterials.forTier(tier, level), ChamberUnlocks.forPentacle(tier.pentacle(), level)));
        }

        for (ChamberTrack track : ChamberTrack.values()) {
            for (int i = 0; i < track.levels().size(); i++) {
                ChamberTrack.Level rung = track.levels().get(i);
                // The index restarts at 1 for each track, and the total is that track's own level
                // count.
                entries.add(new ChamberLevelEntry(rung.pentacle(), track.displayName(),
                    rung.displayName(), i + 1, track.levels().size(), rung.minTier(),
                    ChamberMaterials.forTrackLevel(rung.pentacle(), level),
                    ChamberUnlocks.forPentacle(rung.pentacle(), level)));
            }
        }

        return entries;
    }
}
