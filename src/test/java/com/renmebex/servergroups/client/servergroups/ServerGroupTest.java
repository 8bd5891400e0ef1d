/*
 * Checks how a group's ARGB colour for position i of n is picked from its colour stops.
 */
package com.renmebex.servergroups.client.servergroups;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ServerGroupTest {
    @Test
    void gradientColourRunsThroughItsStopsAndABadColourIsWhite() {
        ServerGroup group = new ServerGroup("Hello", "#000000");
        group.colors = List.of("#000000", "#FF0000", "0000FF");
        // Without gradient, every index takes the first stop.
        assertEquals(0xFF000000, group.argbColorAt(2, 5));
        group.gradient = true;
        assertEquals(0xFF000000, group.argbColorAt(0, 5));
        // Index 1 of 5 is a quarter of the way along three stops, halfway from black to red: 255 /
        // 2 truncates to 0x7F.
        assertEquals(0xFF7F0000, group.argbColorAt(1, 5));
        assertEquals(0xFFFF0000, group.argbColorAt(2, 5));
        assertEquals(0xFF0000FF, group.argbColorAt(4, 5));
        group.colors = List.of("red", "#12345");
        assertEquals(0xFFFFFFFF, group.argbColorAt(0, 5));
        assertEquals(0xFFFFFFFF, group.argbColorAt(4, 5));
    }
}
