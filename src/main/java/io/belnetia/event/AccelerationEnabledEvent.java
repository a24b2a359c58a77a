package io.belnetia.event;

/**
 * More acceleration data was granted.
 */
public class AccelerationEnabledEvent {
}
