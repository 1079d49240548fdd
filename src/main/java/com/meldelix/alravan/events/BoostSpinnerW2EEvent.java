/*
 * A marker event with no data; its type alone is the message.
 */
package com.meldelix.alravan.events;

public class BoostSpinnerW2EEvent {
}
