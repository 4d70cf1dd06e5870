// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays, registered under minecraft: ids.
package net.minecraft.sounds;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariant;
import net.minecraft.world.entity.animal.wolf.WolfSoundVariants;

/**
 * Registers each listed vanilla sound as a variable-range event under its minecraft id when the
 * class loads; only these sounds exist here, far fewer than in Minecraft.
 */
public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("block.amethyst_block.resonate");
    public static final SoundEvent ANVIL_USE = register("block.anvil.use");
    public static final Holder.Reference<SoundEvent> ARMOR_EQUIP_GOLD = registerForHolder("item.armor.equip_gold");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select");
    public static final SoundEvent BLAZE_AMBIENT = register("entity.blaze.ambient");
    public static final SoundEvent CAMEL_AMBIENT = register("entity.camel.ambient");
    public static final SoundEvent ENDER_DRAGON_GROWL = register("entity.ender_dragon.growl");
    public static final SoundEvent END_PORTAL_SPAWN = register("block.end_portal.spawn");
    public static final SoundEvent EVOKER_CAST_SPELL = register("entity.evoker.cast_spell");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("entity.evoker.prepare_summon");
    public static final SoundEvent FIRECHARGE_USE = register("item.firecharge.use");
    public static final SoundEvent FURNACE_FIRE_CRACKLE = register("block.furnace.fire_crackle");
    public static final SoundEvent POLAR_BEAR_WARNING = register("entity.polar_bear.warning");
    public static final SoundEvent RAVAGER_AMBIENT = register("entity.ravager.ambient");
    public static final SoundEvent RAVAGER_ROAR = register("entity.ravager.roar");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("block.respawn_anchor.charge");
    public static final Holder.Reference<SoundEvent> SOUL_ESCAPE = registerForHolder("particle.soul_escape");
    public static final Holder.Reference<SoundEvent> UI_BUTTON_CLICK = registerForHolder("ui.button.click");
    public static final SoundEvent VILLAGER_TRADE = register("entity.villager.trade");
    public static final SoundEvent WITHER_SPAWN = register("entity.wither.spawn");
    public static final Map<WolfSoundVariants.SoundSet, WolfSoundVariant> WOLF_SOUNDS = wolfSounds();

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.registerForHolder(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    private static Map<WolfSoundVariants.SoundSet, WolfSoundVariant> wolfSounds() {
        Map<WolfSoundVariants.SoundSet, WolfSoundVariant> sounds = new EnumMap<>(WolfSoundVariants.SoundSet.class);
        for (WolfSoundVariants.SoundSet set : WolfSoundVariants.SoundSet.values()) {
            String prefix = set == WolfSoundVariants.SoundSet.CLASSIC ? "entity.wolf" : "entity.wolf_" + set.name().toLowerCase(java.util.Locale.ROOT);
            WolfSoundVariant.WolfSoundSet adult = new WolfSoundVariant.WolfSoundSet(
                    registerForHolder(prefix + ".ambient"), registerForHolder(prefix + ".growl"));
            WolfSoundVariant.WolfSoundSet baby = new WolfSoundVariant.WolfSoundSet(
                    registerForHolder("entity.baby_" + prefix.substring("entity.".length()) + ".ambient"),
                    registerForHolder("entity.baby_" + prefix.substring("entity.".length()) + ".growl"));
            sounds.put(set, new WolfSoundVariant(adult, baby));
        }
        return Map.copyOf(sounds);
    }
}
