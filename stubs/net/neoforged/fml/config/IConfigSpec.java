// Stand-in for NeoForge's IConfigSpec: a config definition the loader fills with values.
package net.neoforged.fml.config;

import java.util.Map;

public interface IConfigSpec {
    /** Loads values by dotted path; missing or invalid ones take their defaults. */
    void load(Map<String, ?> values);

    boolean isLoaded();
}
