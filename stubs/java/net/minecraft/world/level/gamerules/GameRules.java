// Stand-in for Minecraft's GameRules.
package net.minecraft.world.level.gamerules;

import java.util.*;

public class GameRules {
    public static final GameRule<Boolean> LIMITED_CRAFTING = new GameRule<>("limitedCrafting", false);

    /**
     * Nothing sets values, so get always gives defaults.
     */
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) { return (T) values.getOrDefault(rule, rule.defaultValue()); }
}
