// Stand-in for NeoForge's TagsUpdatedEvent: fired after tag bindings were (re)loaded.
package net.neoforged.neoforge.event;

import net.neoforged.bus.api.Event;

public class TagsUpdatedEvent extends Event {
}
