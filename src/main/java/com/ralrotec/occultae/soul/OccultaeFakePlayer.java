package com.ralrotec.occultae.soul;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * The mod's fake player, with one fixed profile whose UUID is derived from a
 * constant name.
 */
public final class OccultaeFakePlayer {

    /**
     * The UUID is name-based on fixed bytes, so it is the same on every start. is() depends on
     * this.
     */
    public static final GameProfile PROFILE = new GameProfile(
            UUID.nameUUIDFromBytes("occultae:reliquary".getBytes()), "[Occult AE]");

    private OccultaeFakePlayer() {}

    public static FakePlayer get(ServerLevel level) {
        return FakePlayerFactory.get(level, PROFILE);
    }

    /** Whether the entity is this fake player; checks the type and the UUID, never the name. */
    public static boolean is(Object entity) {
        // Matching by UUID means another fake player with the same display name is not taken for
        // this one.
        return entity instanceof FakePlayer fake && PROFILE.id().equals(fake.getUUID());
    }
}
