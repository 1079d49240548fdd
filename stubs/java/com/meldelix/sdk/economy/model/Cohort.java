/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.economy.model.Cohort (not served by any
 * registry): a player segment the economy server assigns. The game only lists them.
 */
package com.meldelix.sdk.economy.model;

public class Cohort {
}
