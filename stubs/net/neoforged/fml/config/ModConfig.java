// Stand-in for NeoForge's ModConfig: a config spec registered by a mod for one config type.
package net.neoforged.fml.config;

public record ModConfig(ModConfig.Type type, IConfigSpec spec, String modId) {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER
    }
}
