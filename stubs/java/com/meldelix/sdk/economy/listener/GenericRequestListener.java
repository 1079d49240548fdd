/*
 * Stand-in for the maker's SDK interface com.meldelix.sdk.economy.listener.GenericRequestListener
 * (not served by any registry): the completion callback of an economy server request. The game
 * only passes it along, so it declares nothing.
 */
package com.meldelix.sdk.economy.listener;

public interface GenericRequestListener {
}
