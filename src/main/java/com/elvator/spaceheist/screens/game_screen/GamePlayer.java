/*
 * Holds only a public integer player id.
 */
package com.elvator.spaceheist.screens.game_screen;

public class GamePlayer{
	public int id;
}
