/*
 * Event with no fields: its class alone is the whole message.
 */
package com.meldelix.alravan.events;

public class W2EGachaItemSelectedEvent {
}
