/*
 * Holds a registered flag that starts false, and unregister only ever sets it back to false.
 */
package lib.core.event;

/**
 * A screen's own EventBus registration state, for screens that keep one beside BaseActivity's.
 * Nothing registers through it, so it reports unregistered until then.
 */
public final class EventHelper {
    private boolean registered;

    public boolean isRegistered() {
        return registered;
    }

    public void unregister() {
        registered = false;
    }
}
