// Stand-in for NeoForge's RegisterCapabilitiesEvent: binds capability providers to block entity types, keeping the bindings made.
package net.neoforged.neoforge.capabilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterCapabilitiesEvent extends Event implements IModBusEvent {
    private final List<Binding> bindings = new ArrayList<>();

    public <T, C, BE extends BlockEntity> void registerBlockEntity(BlockCapability<T, C> capability,
            BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        capability.register(type, provider);
        bindings.add(new Binding(capability, type));
    }

    /**
     * Holds one binding per call in call order, repeats included; NeoForge's event has no such
     * list.
     */
    public List<Binding> getBindings() {
        return Collections.unmodifiableList(bindings);
    }

    public record Binding(BlockCapability<?, ?> capability, BlockEntityType<?> type) {
    }
}
