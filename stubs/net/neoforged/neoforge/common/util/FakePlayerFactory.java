// Stand-in for NeoForge's FakePlayerFactory: one fake player per level and profile, created on first use.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public final class FakePlayerFactory {
    private static final Map<ServerLevel, Map<GameProfile, FakePlayer>> PLAYERS = new WeakHashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile profile) {
        return PLAYERS.computeIfAbsent(level, key -> new HashMap<>())
                .computeIfAbsent(profile, key -> new FakePlayer(level, profile));
    }
}
