/*
 * Client-only event handlers that attach the mod's screens, renderers, model layers, tints and
 * tooltips to the game's client. They also hook into Occultism's third-eye effect and AE2 key
 * rendering. Each client tick, the handlers copy whether the local player has the third eye into
 * ThirdEyeState. Every frame, they hide Occultism's third-eye HUD layer while the helm is worn.
 * Recipes received from the server are stored in Recipes and reset to an empty map on logout.
 * One-time AE2 registrations run inside the client setup work queue.
 */
package com.ralrotec.occultae;

import appeng.api.client.StorageCellModels;
import appeng.client.api.AEKeyRendering;

import com.ralrotec.occultae.ascension.Ascension;
import com.ralrotec.occultae.block.EtherealCableBlock;
import com.ralrotec.occultae.chamber.ChamberTier;
import com.ralrotec.occultae.client.ConclaveScreen;
import com.ralrotec.occultae.client.ConclaveThroneRenderer;
import com.ralrotec.occultae.client.EtherealCableRenderer;
import com.ralrotec.occultae.client.MachineStatusScreen;
import com.ralrotec.occultae.client.RitualChamberRenderer;
import com.ralrotec.occultae.client.RitualChamberScreen;
import com.ralrotec.occultae.client.RitualTerminalScreen;
import com.ralrotec.occultae.client.SoulReliquaryScreen;
import com.ralrotec.occultae.client.SpiritMachineRenderer;
import com.ralrotec.occultae.client.SpiritMachineScreen;
import com.ralrotec.occultae.client.SummonerScreen;
import com.ralrotec.occultae.client.ThirdEyeState;
import com.ralrotec.occultae.client.model.DemonModel;
import com.ralrotec.occultae.client.model.JsonModelLoader;
import com.ralrotec.occultae.conclave.Demon;
import com.ralrotec.occultae.infusion.RitualInfusion;
import com.ralrotec.occultae.infusion.RitualInfusions;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.soul.SoulKey;
import com.ralrotec.occultae.soul.SoulKeyRenderHandler;
import com.ralrotec.occultae.soul.SoulKeyType;
import com.ralrotec.occultae.summoner.SummonRequestKey;
import com.ralrotec.occultae.summoner.SummonRequestKeyRenderHandler;
import com.ralrotec.occultae.summoner.SummonRequestKeyType;
import com.klikli_dev.occultism.common.effect.ThirdEyeEffect;
import com.klikli_dev.occultism.registry.OccultismEffects;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.crafting.RecipeMap;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Registered only on the physical client, so the game bus finds these static handlers without
 * loading them on a dedicated server.
 */
@EventBusSubscriber(modid = "occultae", value = Dist.CLIENT)
public final class OccultAEClient {

    /**
     * Holds static handlers only and is never instantiated.
     */
    private OccultAEClient() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each factory just forwards the menu, player inventory and title to the matching screen's
        // constructor.
        event.register(ModRegistry.RITUAL_CHAMBER_MENU.get(),
                (menu, inventory, title) -> new RitualChamberScreen(menu, inventory, title));
        event.register(ModRegistry.SOUL_RELIQUARY_MENU.get(),
                (menu, inventory, title) -> new SoulReliquaryScreen(menu, inventory, title));
        event.register(ModRegistry.SUMMONER_MENU.get(),
                (menu, inventory, title) -> new SummonerScreen(menu, inventory, title));
        event.register(ModRegistry.RITUAL_TERMINAL_MENU.get(),
                (menu, inventory, title) -> new RitualTerminalScreen(menu, inventory, title));
        event.register(ModRegistry.SPIRIT_MACHINE_MENU.get(),
                (menu, inventory, title) -> new SpiritMachineScreen(menu, inventory, title));
        event.register(ModRegistry.MACHINE_STATUS_MENU.get(),
                (menu, inventory, title) -> new MachineStatusScreen(menu, inventory, title));
        event.register(ModRegistry.CONCLAVE_MENU.get(),
                (menu, inventory, title) -> new ConclaveScreen(menu, inventory, title));
    }

    /**
     * Client-side mirror of the third-eye rule for Ethereal cables
     * ({@link ThirdEyeState}), refreshed every client tick.
     */
    @SubscribeEvent
    public static void trackThirdEye(ClientTickEvent.Post event) {
        // The player is null outside a world, for example on the title screen, and the state is
        // then set to false rather than left over from the last session.
        LocalPlayer player = Minecraft.getInstance().player;
        ThirdEyeState.set(player != null && EtherealCableBlock.hasThirdEye(player));
    }

    /**
     * Hides Occultism's third-eye HUD layer while the player wears a third eye helm.
     */
    @SubscribeEvent
    public static void onRenderLayer(RenderGuiLayerEvent.Pre event) {
        // This check runs for every layer on every frame, so taking the helm off brings the layer
        // back on the next frame.
        LocalPlayer player = Minecraft.getInstance().player;
        if (event.getName().equals(OCCULTISM_THIRD_EYE)
                && player != null && RitualInfusions.wearsThirdEyeHelm(player)) {
            // Cancelling the Pre event skips drawing just this layer.
            event.setCanceled(true);
        }
    }

    /**
     * Compared by equality against the layer name in onRenderLayer.
     */
    private static final Identifier OCCULTISM_THIRD_EYE = Identifier.fromNamespaceAndPath("occultism", "third_eye");

    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        ThirdEyeEffect eye = OccultismEffects.THIRD_EYE.get();
        // Leave any extensions already registered for the effect in place.
        if (event.isMobEffectRegistered(eye)) {
            return;
        }
        // Hide the effect icon when the effect was granted by the helm.
        event.registerMobEffect(new IClientMobEffectExtensions() {
            @Override
            public boolean isVisibleInInventory(MobEffectInstance effect) {
                // Inventory and GUI use the same test, so an effect instance granted by the helm
                // is hidden in both places, while an instance from any other source still shows.
                return !RitualInfusions.isFromHelm(effect);
            }

            @Override
            public boolean isVisibleInGui(MobEffectInstance effect) {
                return !RitualInfusions.isFromHelm(effect);
            }
        }, eye);
    }

    @SubscribeEvent
    public static void registerBlockTints(RegisterColorHandlersEvent.BlockTintSources event) {
        // The source ignores the block state and returns one constant, so every state of the anima
        // chalk glyph gets the same colour.
        event.register(List.of((BlockTintSource) state -> ModRegistry.ANIMA_CHALK_COLOR),
                ModRegistry.CHALK_GLYPH_ANIMA.get());
    }

    @SubscribeEvent
    public static void onRecipesReceived(RecipesReceivedEvent event) {
        // Keeps the server's recipe map so client-side code in Recipes can look recipes up.
        Recipes.setClientRecipes(event.getRecipeMap());
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets to the empty map so that, until the next server sends its own recipes, the
        // following session has no recipes rather than the last server's.
        Recipes.setClientRecipes(RecipeMap.EMPTY);
    }

    @SubscribeEvent
    public static void onItemTooltip(ItemTooltipEvent event) {
        // ofItem returns null when the stack has no block-state component or no ascension value;
        // FOLIOT is the floor tier, so it adds no line.
        ChamberTier tier = Ascension.ofItem(event.getItemStack());
        if (tier != null && tier != ChamberTier.FOLIOT) {
            // Inserting at 1 puts lines right after the item name. The infusion lines below also
            // insert at 1, 2 and 3, so they push this line down. For an infused, linked item with
            // an ascension, the order is name, infusion title, description, link status, then
            // ascension.
            event.getToolTip().add(1, Ascension.line(tier));
        }
        RitualInfusion infusion = RitualInfusion.of(event.getItemStack());
        if (infusion != null) {
            event.getToolTip().add(1, infusion.title().copy().withColor(infusion.color()));
            event.getToolTip().add(2, infusion.description().copy()
                    .withStyle(net.minecraft.ChatFormatting.GRAY));
            if (infusion.needsLink()) {
                // A null link means the item has not been bound yet, and this is shown in red.
                // Otherwise the tooltip shows the block coordinates and the dimension id.
                net.minecraft.core.GlobalPos link = event.getItemStack()
                        .get(ModRegistry.INFUSION_LINK.get());
                event.getToolTip().add(3, link == null
                        ? Component.translatable("tooltip.occultae.infusion.unlinked")
                                .withStyle(net.minecraft.ChatFormatting.RED)
                        : Component.translatable("tooltip.occultae.infusion.linked",
                                link.pos().getX(), link.pos().getY(), link.pos().getZ(),
                                link.dimension().identifier().toString())
                                .withStyle(net.minecraft.ChatFormatting.DARK_AQUA));
            }
        }
        // Appended at the end, after any lines inserted above; the 3 is passed as the
        // translation's argument.
        if (event.getItemStack().is(ModRegistry.SPIRIT_GEODE_ITEM.get())) {
            event.getToolTip().add(Component.translatable("tooltip.occultae.spirit_geode",
                    3).withColor(0xFF8EF4E2));
        }
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers one layer per Demon. The supplier defers loading each demon's JSON model,
        // looked up by its id, until the game bakes layer definitions.
        for (Demon demon : Demon.values()) {
            event.registerLayerDefinition(DemonModel.layer(demon), () -> JsonModelLoader.load(demon.id()));
        }
    }

    @SubscribeEvent
    public static void registerCableModels(ModelEvent.RegisterStandalone event) {
        // Registration of the standalone models is left to the cable renderer itself.
        EtherealCableRenderer.register(event);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModRegistry.RITUAL_CHAMBER_BE.get(), RitualChamberRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.CONCLAVE_THRONE_BE.get(), ConclaveThroneRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.ETHEREAL_CABLE_BE.get(), EtherealCableRenderer::new);
        // The four spirit machine block entities share one renderer class.
        event.registerBlockEntityRenderer(ModRegistry.SPIRIT_MILL_BE.get(), SpiritMachineRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.SPIRIT_FURNACE_BE.get(), SpiritMachineRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.SPIRIT_CRYSTALLIZER_BE.get(), SpiritMachineRenderer::new);
        event.registerBlockEntityRenderer(ModRegistry.SPIRIT_TRADER_BE.get(), SpiritMachineRenderer::new);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the body on the main thread after the parallel setup phase instead of
        // on a setup worker thread.
        event.enqueueWork(() -> {
            // Lets AE2 draw and name the mod's soul and summon-request keys in its screens.
            AEKeyRendering.register(SoulKeyType.INSTANCE, SoulKey.class, new SoulKeyRenderHandler());
            // Same registration for summon request keys, with their own render handler.
            AEKeyRendering.register(SummonRequestKeyType.INSTANCE, SummonRequestKey.class,
                    new SummonRequestKeyRenderHandler());
            // Each soul cell size gets its own drive model.
            ModRegistry.SOUL_CELLS.forEach((kb, cell) -> StorageCellModels.registerModel(cell.get(),
                    Identifier.fromNamespaceAndPath("occultae",
                            "block/drive/cells/" + kb + "k_soul_cell")));
        });
    }
}
