// Stand-in for Minecraft's Bootstrap: forces the vanilla content classes to initialise, registering their minecraft: entries.
package net.minecraft.server;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static final List<Class<?>> CONTENT = List.of(
            DataComponents.class, SoundEvents.class, ParticleTypes.class, MobEffects.class,
            Blocks.class, Items.class, EntityType.class);
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (done) {
            return;
        }
        done = true;
        for (Class<?> content : CONTENT) {
            try {
                // A class literal does not run the static initialiser; loading it with initialise=true does.
                Class.forName(content.getName(), true, content.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
