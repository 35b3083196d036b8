// Stand-in for NeoForge 21.1's ClientTickEvent (net.neoforged.neoforge.client.event): posted on the game bus each client tick.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/**
 * Only Post here; NeoForge also posts ClientTickEvent.Pre.
 */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    /** Posted after the client's tick. */
    public static class Post extends ClientTickEvent {
        public Post() {}
    }
}
