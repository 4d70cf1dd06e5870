// Stand-in for Minecraft's MinecraftServer: the integrated server holding the levels, players, commands and loot tables.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final RecipeManager recipeManager = new RecipeManager();
    private int tickCount;

    /** Adds a level to the server; the first one added is the overworld. */
    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    public ServerLevel overworld() {
        return levels.getFirst();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One server tick: counts it and ticks every level. */
    public void tickServer() {
        tickCount++;
        levels.forEach(ServerLevel::tick);
    }
}
