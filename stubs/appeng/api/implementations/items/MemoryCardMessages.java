// Stand-in for AE2's MemoryCardMessages: what a memory card tells the player after a use.
package appeng.api.implementations.items;

import net.minecraft.network.chat.Component;

public enum MemoryCardMessages {
    SETTINGS_SAVED("chat.ae2.SettingsSaved"),
    SETTINGS_LOADED("chat.ae2.SettingsLoaded"),
    INVALID_MACHINE("chat.ae2.InvalidMachine");

    private final String translationKey;

    MemoryCardMessages(String translationKey) {
        this.translationKey = translationKey;
    }

    public Component text() {
        return Component.translatable(translationKey);
    }
}
