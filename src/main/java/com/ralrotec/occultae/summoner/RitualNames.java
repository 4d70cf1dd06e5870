package com.ralrotec.occultae.summoner;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * The display name of a ritual, taken from the translation key of its ritual dummy item.
 */
public final class RitualNames {
    private RitualNames() {}

    public static Component of(Identifier recipeId) {
        String path = recipeId.getPath();
        if (path.startsWith("ritual/")) {
            path = path.substring("ritual/".length());
        }
        // Only a leading "ritual/" is dropped, and the remaining slashes become dots. For example,
        // "occultism:ritual/summon/foliot" gives the key
        // "item.occultism.ritual_dummy.summon.foliot".
        return Component.translatable("item." + recipeId.getNamespace() + ".ritual_dummy." + path.replace('/', '.'));
    }
}
