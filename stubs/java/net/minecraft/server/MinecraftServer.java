// Stand-in for Minecraft's integrated server: one level, its players, the recipes.
package net.minecraft.server;

import java.util.*;
import net.minecraft.server.level.*;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    // Every ServerPlayer adds itself here (si).
    public final List<ServerPlayer> players = new ArrayList<>();
    private final RecipeManager recipes = new RecipeManager();
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

    public RecipeManager getRecipeManager() { return recipes; }
    public ServerLevel overworld() { return overworld; }

    public void tickServer() {
        for (ServerPlayer player : players) player.connection.processIncoming();
        overworld.tick();
        for (ServerPlayer player : players) player.tick();
    }
}
