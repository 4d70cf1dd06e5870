// Stand-in for Minecraft's SoundType: a block's sound group; sounds play nothing here, so it carries nothing.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType WOOL = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType AMETHYST_CLUSTER = new SoundType();
    public static final SoundType SMALL_AMETHYST_BUD = new SoundType();
    public static final SoundType MEDIUM_AMETHYST_BUD = new SoundType();
    public static final SoundType LARGE_AMETHYST_BUD = new SoundType();
    public static final SoundType SCULK_CATALYST = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
    public static final SoundType DEEPSLATE_BRICKS = new SoundType();

    /**
     * The constructor is private and empty here, so no new groups can be made. Minecraft's
     * constructor is public and takes a volume, a pitch and sounds.
     */
    private SoundType() {
    }
}
