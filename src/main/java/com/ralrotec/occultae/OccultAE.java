/*
 * Wires the mod into NeoForge at load time: the constructor sets up deferred registries, game
 * tests and the common config, then attaches listeners to the mod bus and the game bus. Mod-bus
 * listeners register network payloads, the ritual pattern decoder, two custom AE key types with
 * their slot capacities, and block capabilities. Game-bus listeners add the commands and send
 * recipes to clients. Nothing here runs at gameplay time except the handlers it registers.
 */
package com.ralrotec.occultae;

import appeng.api.AECapabilities;
import appeng.api.behaviors.GenericSlotCapacities;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKeyTypes;

import com.ralrotec.occultae.command.DemonPreviewCommand;
import com.ralrotec.occultae.command.MinerKitCommand;
import com.ralrotec.occultae.command.SpiritSummonCommand;
import com.ralrotec.occultae.gametest.OccultaeGameTestRegistry;
import com.ralrotec.occultae.menu.MachineStatusPayload;
import com.ralrotec.occultae.network.AddReliquaryFilterPayload;
import com.ralrotec.occultae.network.AddReliquaryTagPayload;
import com.ralrotec.occultae.network.ConclaveStatePayload;
import com.ralrotec.occultae.network.RitualTerminalStatePayload;
import com.ralrotec.occultae.network.SetMachineFilterPayload;
import com.ralrotec.occultae.network.SummonRequestPayload;
import com.ralrotec.occultae.network.SummonerStatePayload;
import com.ralrotec.occultae.pattern.Recipes;
import com.ralrotec.occultae.pattern.RitualPatternDecoder;
import com.ralrotec.occultae.soul.SoulKeyType;
import com.ralrotec.occultae.summoner.SummonRequestKeyType;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;

/**
 * NeoForge builds this class once per load and passes in the mod event bus and the container. The
 * annotation value must equal the mod id declared in the mod metadata.
 */
@Mod(OccultAE.MODID)
public class OccultAE {
    /**
     * A compile-time constant, which lets the annotation above use it.
     */
    public static final String MODID = "occultae";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The constructor only registers things; every listener added here runs later, when its event
     * fires. addListener takes the event type from the parameter of each method reference, so one
     * bus can carry listeners for many event types.
     */
    public OccultAE(IEventBus modBus, ModContainer container) {
        ModRegistry.register(modBus);
        OccultaeGameTestRegistry.register(modBus);
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        modBus.addListener(this::commonSetup);
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::registerKeyTypes);
        modBus.addListener(this::registerPayloads);
        // These go on the game bus rather than the mod bus because command registration and
        // syncing data to joining players are in-game events.
        NeoForge.EVENT_BUS.addListener(DemonPreviewCommand::register);
        NeoForge.EVENT_BUS.addListener(Recipes::sendToClients);
        NeoForge.EVENT_BUS.addListener(SpiritSummonCommand::register);
        NeoForge.EVENT_BUS.addListener(MinerKitCommand::register);
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for this payload set. Change it when
        // any codec below changes, so that mismatched client and server builds refuse to connect
        // instead of misreading packets.
        PayloadRegistrar registrar = event.registrar("1");
        // playToServer payloads are sent from the client GUI to the server, which applies them.
        // The filter, tag and summon requests below follow the same pattern.
        registrar.playToServer(
                AddReliquaryFilterPayload.TYPE,
                AddReliquaryFilterPayload.STREAM_CODEC,
                (payload, context) -> AddReliquaryFilterPayload.handle(payload, context));
        registrar.playToServer(
                SetMachineFilterPayload.TYPE,
                SetMachineFilterPayload.STREAM_CODEC,
                (payload, context) -> SetMachineFilterPayload.handle(payload, context));
        registrar.playToServer(
                AddReliquaryTagPayload.TYPE,
                AddReliquaryTagPayload.STREAM_CODEC,
                (payload, context) -> AddReliquaryTagPayload.handle(payload, context));
        // playToClient payloads carry state from the server to open screens. Each one pairs a type
        // id with a stream codec and a static handler on the payload class.
        registrar.playToClient(
                MachineStatusPayload.TYPE,
                MachineStatusPayload.STREAM_CODEC,
                (payload, context) -> MachineStatusPayload.handle(payload, context));
        registrar.playToClient(
                ConclaveStatePayload.TYPE,
                ConclaveStatePayload.STREAM_CODEC,
                (payload, context) -> ConclaveStatePayload.handle(payload, context));
        registrar.playToServer(
                SummonRequestPayload.TYPE,
                SummonRequestPayload.STREAM_CODEC,
                (payload, context) -> SummonRequestPayload.handle(payload, context));
        registrar.playToClient(
                SummonerStatePayload.TYPE,
                SummonerStatePayload.STREAM_CODEC,
                (payload, context) -> SummonerStatePayload.handle(payload, context));
        registrar.playToClient(
                RitualTerminalStatePayload.TYPE,
                RitualTerminalStatePayload.STREAM_CODEC,
                (payload, context) -> RitualTerminalStatePayload.handle(payload, context));
    }

    /**
     * Common setup can run on worker threads in parallel with other mods. enqueueWork defers the
     * decoder registration to the main thread, so it does not race other mods that register into
     * AE2's shared decoder list.
     */
    private void commonSetup(FMLCommonSetupEvent evt) {
        evt.enqueueWork(() -> PatternDetailsHelper.registerDecoder(RitualPatternDecoder.INSTANCE));
    }

    /**
     * RegisterEvent fires once per registry. The BLOCK check makes the body run exactly once,
     * during the registration phase, before any block entity can hold these keys.
     */
    private void registerKeyTypes(RegisterEvent event) {
        if (event.getRegistryKey().equals(Registries.BLOCK)) {
            AEKeyTypes.register(SoulKeyType.INSTANCE);
            AEKeyTypes.register(SummonRequestKeyType.INSTANCE);
            // The capacity caps how much of a key one generic slot holds. With these values a slot
            // takes at most one summon request, while a slot of soul keys fills up at 64.
            GenericSlotCapacities.register(SummonRequestKeyType.INSTANCE, 1L);
            GenericSlotCapacities.register(SoulKeyType.INSTANCE, 64L);
        }
    }

    /**
     * Every grid-node lambda returns the block entity itself, so each listed block entity type
     * must implement the in-world grid node host interface. AE2 queries this capability to connect
     * the block to a grid.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The block entity itself is the grid node host.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.RITUAL_CHAMBER_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SOUL_RELIQUARY_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.LAMP_WARDEN_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SUMMONER_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SOUL_DISTILLER_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.ETHEREAL_CABLE_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SPIRIT_MILL_BE.get(),
                (be, context) -> be);
        // The side argument is ignored, so every face exposes the same external handler. Pipes on
        // any side reach identical slots.
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModRegistry.SPIRIT_MILL_BE.get(),
                (be, side) -> be.externalHandler());
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SPIRIT_FURNACE_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModRegistry.SPIRIT_FURNACE_BE.get(),
                (be, side) -> be.externalHandler());
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SPIRIT_CRYSTALLIZER_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModRegistry.SPIRIT_CRYSTALLIZER_BE.get(),
                (be, side) -> be.externalHandler());
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SPIRIT_TRADER_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModRegistry.SPIRIT_TRADER_BE.get(),
                (be, side) -> be.externalHandler());
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.RITUAL_TERMINAL_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.CONCLAVE_THRONE_BE.get(),
                (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST,
                ModRegistry.SOUL_EMITTER_BE.get(),
                (be, context) -> be);
        // Expose the chamber's automation handler as an item capability
        // so pipes can insert into and extract from it.
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModRegistry.RITUAL_CHAMBER_BE.get(),
                (be, side) -> be.automationHandler());
        // Expose the reliquary's soul-container handler as an item capability.
        event.registerBlockEntity(Capabilities.Item.BLOCK,
                ModRegistry.SOUL_RELIQUARY_BE.get(),
                (be, side) -> be.soulContainerHandler());
    }
}
