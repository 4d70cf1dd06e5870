/*
 * Collects the methods of OccultaeGameTests annotated with GameTest and registers each one as a
 * test function under the occultae namespace, named by its lowercased method name. The register
 * method must be given the mod bus so that the deferred function entries are attached and the
 * RegisterGameTestsEvent listener is added. When that event fires, each collected method becomes a
 * test in one shared default environment, using its annotation's template and timeout. At run time
 * the method is invoked reflectively, and its exception is unwrapped so the framework sees the
 * original failure.
 */
package com.ralrotec.occultae.gametest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.FunctionGameTestInstance;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.TestData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registers the mod's game tests, one per {@link GameTest}-annotated method. */
public final class OccultaeGameTestRegistry {
    private static final DeferredRegister<Consumer<GameTestHelper>> FUNCTIONS =
            DeferredRegister.create(Registries.TEST_FUNCTION, "occultae");
    /**
     * Sorting by name gives a stable registration order, since getDeclaredMethods returns methods
     * in no fixed order.
     */
    private static final List<Method> TESTS = Arrays.stream(OccultaeGameTests.class.getDeclaredMethods())
            .filter(method -> method.isAnnotationPresent(GameTest.class))
            .sorted(Comparator.comparing(Method::getName))
            .toList();

    static {
        for (var method : TESTS) {
            // Each supplier captures its own method, so every registered function runs only its
            // matching test.
            FUNCTIONS.register(name(method), () -> helper -> run(method, helper));
        }
    }

    private OccultaeGameTestRegistry() {
    }

    public static void register(IEventBus modBus) {
        FUNCTIONS.register(modBus);
        modBus.addListener(OccultaeGameTestRegistry::registerTests);
    }

    private static void registerTests(RegisterGameTestsEvent event) {
        var environment = event.registerEnvironment(Identifier.fromNamespaceAndPath("occultae", "default"));
        for (var method : TESTS) {
            var test = method.getAnnotation(GameTest.class);
            var id = Identifier.fromNamespaceAndPath("occultae", name(method));
            var data = new TestData<>(
                    environment,
                    Identifier.fromNamespaceAndPath("occultae", test.template()),
                    test.timeoutTicks(),
                    0,
                    true
            );
            // The function key is built from the same id as the name registered in the static
            // block, so both must come from name().
            event.registerTest(id, new FunctionGameTestInstance(ResourceKey.create(Registries.TEST_FUNCTION, id), data));
        }
    }

    private static String name(Method method) {
        // Locale.ROOT keeps the id the same whatever the default locale of the system is.
        return method.getName().toLowerCase(Locale.ROOT);
    }

    private static void run(Method method, GameTestHelper helper) {
        try {
            // The null receiver means each test method must be static and take the helper as its
            // only argument.
            method.invoke(null, helper);
        } catch (InvocationTargetException e) {
            // Assertion failures and errors are rethrown unchanged; only checked causes are
            // wrapped in IllegalStateException.
            if (e.getCause() instanceof RuntimeException runtimeException) {
                throw runtimeException;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
