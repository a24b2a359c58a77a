package io.belnetia.event;

/**
 * Network acceleration started (enabled) or stopped.
 */
public class AccelerationStateEvent {

    public final boolean enabled;

    public AccelerationStateEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
