// Stand-in for Occultism's mod class: registers Occultism's registers on the mod bus, its server config and its
// third-eye HUD layer (a tint while the player has the effect; draws nothing here).
package com.klikli_dev.occultism;

import com.klikli_dev.occultism.config.OccultismServerConfig;
import com.klikli_dev.occultism.registry.OccultismBlockEntities;
import com.klikli_dev.occultism.registry.OccultismBlocks;
import com.klikli_dev.occultism.registry.OccultismEffects;
import com.klikli_dev.occultism.registry.OccultismEntities;
import com.klikli_dev.occultism.registry.OccultismItems;
import com.klikli_dev.occultism.registry.OccultismParticles;
import com.klikli_dev.occultism.registry.OccultismRecipes;
import com.klikli_dev.occultism.registry.OccultismRituals;
import com.klikli_dev.occultism.registry.OccultismSounds;
import com.klikli_dev.occultism.registry.OccultismSpiritJobs;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

@Mod(Occultism.MODID)
public class Occultism {
    public static final String MODID = "occultism";

    private static final ModConfigSpec.Builder SERVER_BUILDER = new ModConfigSpec.Builder();
    public static final OccultismServerConfig SERVER_CONFIG = new OccultismServerConfig(SERVER_BUILDER);
    public static final ModConfigSpec SERVER_CONFIG_SPEC = SERVER_BUILDER.build();

    /**
     * Menus and creative tabs are not registered here, unlike Occultism's mod class, which
     * registers them with the rest.
     */
    public Occultism(IEventBus modBus, ModContainer container) {
        OccultismBlocks.BLOCKS.register(modBus);
        OccultismBlocks.ITEMS.register(modBus);
        OccultismItems.ITEMS.register(modBus);
        OccultismBlockEntities.BLOCK_ENTITIES.register(modBus);
        OccultismEntities.ENTITIES.register(modBus);
        OccultismEffects.EFFECTS.register(modBus);
        OccultismSounds.SOUNDS.register(modBus);
        OccultismParticles.PARTICLES.register(modBus);
        OccultismRecipes.RECIPE_TYPES.register(modBus);
        OccultismRituals.RITUAL_FACTORIES.register(modBus);
        OccultismSpiritJobs.JOBS.register(modBus);
        container.registerConfig(ModConfig.Type.SERVER, SERVER_CONFIG_SPEC);
        modBus.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(
                Identifier.fromNamespaceAndPath(MODID, "third_eye"), (graphics, partialTick) -> {
                    var player = Minecraft.getInstance().player;
                    if (player != null && player.hasEffect(OccultismEffects.THIRD_EYE)) {
                        graphics.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0x20FFC841);
                    }
                }));
    }
}
