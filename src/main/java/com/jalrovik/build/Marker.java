/*
 * Declares an empty final class with no members at all.
 */
package com.jalrovik.build;

public final class Marker {
}
