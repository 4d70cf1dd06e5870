// Stand-in for Minecraft's client: the one client instance with its player, level, open screen,
// game mode, font, held keys and the render/model/sound managers (which draw and play nothing); it joins
// the integrated server as one server player, ticks, and renders frames into a GuiGraphicsExtractor.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.ShapeRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class Minecraft {
    /** GUI size of the stand-in window: 854 x 480 at GUI scale 2. */
    public static final int GUI_WIDTH = 427;
    public static final int GUI_HEIGHT = 240;
    @Nullable
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    @Nullable
    public Screen screen;
    @Nullable
    public MultiPlayerGameMode gameMode;
    public final Font font = new Font();
    public final Gui gui = new Gui();
    @Nullable
    private ClientPacketListener connection;
    /** GLFW key codes currently held down. */
    public final Set<Integer> heldKeys = new HashSet<>();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();

    public static Minecraft getInstance() {
        if (instance == null) {
            instance = new Minecraft();
        }
        return instance;
    }

    /**
     * Joins the integrated server as serverPlayer (leaving any earlier server): a client level and local player
     * that mirror it, the game mode and the payload network; recipes, chunks and the player's state arrive now.
     */
    public LocalPlayer connect(ServerPlayer serverPlayer) {
        disconnect();
        connection = new ClientPacketListener(this, serverPlayer);
        level = connection.getLevel();
        player = connection.getPlayer();
        gameMode = new MultiPlayerGameMode(serverPlayer);
        connection.join();
        return player;
    }

    /** Leaves the server (ClientPlayerNetworkEvent.LoggingOut first); the client keeps no level, player or screen. */
    public void disconnect() {
        if (connection == null) {
            return;
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        setScreen(null);
        connection.leave();
        connection = null;
        player = null;
        level = null;
        gameMode = null;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** One client tick: the open screen ticks (a container screen's containerTick), then ClientTickEvent.Post. */
    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /**
     * One frame: the block entities near the camera (the player) through their renderers, the AfterTranslucentBlocks
     * stage, the HUD layers, then the open screen; returns the graphics holding what was drawn.
     */
    public GuiGraphicsExtractor render(int mouseX, int mouseY) {
        float partialTick = 0.0F;
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        ShapeRenderer.startFrame();
        if (level != null && player != null) {
            LevelRenderState levelState = new LevelRenderState();
            levelState.cameraRenderState.pos = player.position();
            blockEntityRenderDispatcher.render(level.getBlockEntities(), levelState.cameraRenderState, partialTick);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(levelState, new PoseStack()));
            gui.render(graphics, partialTick);
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
        return graphics;
    }

    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
        return blockEntityRenderDispatcher;
    }

    public void setScreen(@Nullable Screen next) {
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(GUI_WIDTH, GUI_HEIGHT);
        }
    }

    public boolean hasShiftDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_SHIFT) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    public boolean hasControlDown() {
        return heldKeys.contains(GLFW.GLFW_KEY_LEFT_CONTROL) || heldKeys.contains(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }
}
