package io.belnetia.event;

/**
 * The videos found in the current page changed.
 */
public class ListUpdatedEvent {
}
