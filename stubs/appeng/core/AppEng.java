// Stand-in for AE2's mod class: registers the AE2 content the mod reaches by id or class: the engineering processor and
// the pattern provider, molecular assembler and inscriber machines, whose block entities host in-world grid nodes.
package appeng.core;

import appeng.api.AECapabilities;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.blockentity.crafting.MolecularAssemblerBlockEntity;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.InscriberBlockEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(AppEng.MOD_ID)
public class AppEng {
    public static final String MOD_ID = "ae2";
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);

    /**
     * Only this item is registered here; AE2 also registers a block item for each of the three
     * machines below.
     */
    public static final DeferredItem<Item> ENGINEERING_PROCESSOR = ITEMS.registerSimpleItem("engineering_processor");
    public static final DeferredBlock<MachineBlock> PATTERN_PROVIDER = machine("pattern_provider",
            (pos, state) -> new PatternProviderBlockEntity(AppEng.PATTERN_PROVIDER_BE.get(), pos, state));
    public static final DeferredBlock<MachineBlock> MOLECULAR_ASSEMBLER = machine("molecular_assembler",
            (pos, state) -> new MolecularAssemblerBlockEntity(AppEng.MOLECULAR_ASSEMBLER_BE.get(), pos, state));
    public static final DeferredBlock<MachineBlock> INSCRIBER = machine("inscriber",
            (pos, state) -> new InscriberBlockEntity(AppEng.INSCRIBER_BE.get(), pos, state));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PatternProviderBlockEntity>> PATTERN_PROVIDER_BE =
            BLOCK_ENTITIES.register("pattern_provider", () -> new BlockEntityType<>(
                    (pos, state) -> new PatternProviderBlockEntity(AppEng.PATTERN_PROVIDER_BE.get(), pos, state), PATTERN_PROVIDER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MolecularAssemblerBlockEntity>> MOLECULAR_ASSEMBLER_BE =
            BLOCK_ENTITIES.register("molecular_assembler", () -> new BlockEntityType<>(
                    (pos, state) -> new MolecularAssemblerBlockEntity(AppEng.MOLECULAR_ASSEMBLER_BE.get(), pos, state), MOLECULAR_ASSEMBLER.get()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<InscriberBlockEntity>> INSCRIBER_BE =
            BLOCK_ENTITIES.register("inscriber", () -> new BlockEntityType<>(
                    (pos, state) -> new InscriberBlockEntity(AppEng.INSCRIBER_BE.get(), pos, state), INSCRIBER.get()));

    public AppEng(IEventBus modBus) {
        BLOCKS.register(modBus);
        ITEMS.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> List.of(PATTERN_PROVIDER_BE, MOLECULAR_ASSEMBLER_BE, INSCRIBER_BE)
                .forEach(type -> event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, type.get(),
                        (be, context) -> (IInWorldGridNodeHost) be)));
    }

    private static DeferredBlock<MachineBlock> machine(String name, BlockEntityType.BlockEntitySupplier<?> factory) {
        return BLOCKS.registerBlock(name, properties -> new MachineBlock(properties, factory), properties -> properties);
    }

    /** A machine block: its block entity comes from the factory. */
    public static final class MachineBlock extends Block implements EntityBlock {
        private final BlockEntityType.BlockEntitySupplier<?> factory;

        MachineBlock(BlockBehaviour.Properties properties, BlockEntityType.BlockEntitySupplier<?> factory) {
            super(properties);
            this.factory = factory;
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return factory.create(pos, state);
        }
    }
}
