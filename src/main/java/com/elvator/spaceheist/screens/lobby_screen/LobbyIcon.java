/*
 * Holds only the threat's instruction key, fixed at construction and read within the package.
 */
package com.elvator.spaceheist.screens.lobby_screen;

/**
 * One threat of a mission, named by its instruction key (null for an unnamed one).
 */
public class LobbyIcon {
    final String name;

    public LobbyIcon(String name) {
        this.name = name;
    }
}
