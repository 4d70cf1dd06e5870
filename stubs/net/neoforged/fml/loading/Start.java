// Stand-in for NeoForge's client launch: loads the mods with the client side and prints what the declared mods registered.
package net.neoforged.fml.loading;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.AEKeyTypes;

import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) {
        Loader loader = Loader.load(Dist.CLIENT);
        List<String> mods = loader.declaredMods();
        System.out.println("Loaded " + loader.mods().keySet() + " with the client side; registered by " + mods + ":");
        print("blocks", ids(BuiltInRegistries.BLOCK, mods));
        print("items", ids(BuiltInRegistries.ITEM, mods));
        print("block entity types", ids(BuiltInRegistries.BLOCK_ENTITY_TYPE, mods));
        print("data components", ids(BuiltInRegistries.DATA_COMPONENT_TYPE, mods));
        print("menus with their screens", ids(BuiltInRegistries.MENU, mods).stream().map(id -> id + " -> "
                + (loader.screens().getMenuTypes().contains(BuiltInRegistries.MENU.getValue(Identifier.parse(id))) ? "screen" : "no screen")).toList());
        print("payloads to the server", ofMods(PayloadRegistrar.registered(true), mods));
        print("payloads to the client", ofMods(PayloadRegistrar.registered(false), mods));
        List<String> commands = new ArrayList<>();
        loader.server().getCommands().getDispatcher().getRoot().getChildren().forEach(node -> commands(node, "/", commands));
        print("commands", commands);
        print("game tests", loader.gameTests().getTests().entrySet().stream().map(test -> test.getKey() + " (template "
                + test.getValue().info().structure() + ", " + test.getValue().info().maxTicks() + " ticks)").toList());
        print("AE2 key types", AEKeyTypes.getAll().stream().map(AEKeyType::getId).map(Identifier::toString).toList());
        print("AE2 pattern decoders", PatternDetailsHelper.getDecoders().stream().map(decoder -> decoder.getClass().getName()).toList());
        print("capabilities", loader.capabilities().getBindings().stream().map(binding -> binding.capability().name() + " -> "
                + BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(binding.type())).toList());
        print("block entity renderers", loader.renderers().entrySet().stream().map(renderer -> BuiltInRegistries.BLOCK_ENTITY_TYPE
                .getKey(renderer.getKey()) + " -> " + renderer.getValue().getClass().getName()).toList());
        print("layer definitions", loader.layerDefinitions().getLayerDefinitions().keySet().stream().map(Object::toString).toList());
    }

    private static List<String> ids(Registry<?> registry, List<String> mods) {
        return ofMods(registry.keySet(), mods);
    }

    private static List<String> ofMods(Collection<Identifier> ids, List<String> mods) {
        return ids.stream().filter(id -> mods.contains(id.getNamespace())).map(Identifier::toString).toList();
    }

    /** Every command line that runs something, arguments in angle brackets. */
    private static void commands(CommandNode<?> node, String prefix, List<String> out) {
        String line = prefix + (node instanceof ArgumentCommandNode<?, ?> ? "<" + node.getName() + ">" : node.getName());
        if (node.getCommand() != null) {
            out.add(line);
        }
        node.getChildren().forEach(child -> commands(child, line + " ", out));
    }

    private static void print(String what, List<String> entries) {
        System.out.println(what + " (" + entries.size() + "):");
        entries.forEach(entry -> System.out.println("  " + entry));
    }
}
