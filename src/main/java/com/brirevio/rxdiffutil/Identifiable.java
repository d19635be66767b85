/*
 * Items implementing this supply the key that pairs old and new entries.
 */
package com.brirevio.rxdiffutil;

/** An item that a diff matches by its id before comparing its content with equals. */
public interface Identifiable {
    Object getId();
}
