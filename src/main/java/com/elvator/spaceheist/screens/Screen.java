/*
 * Base for screens that fill the stage: each is sized to the stage when built, and subclasses get
 * empty hooks for layout, keys and transition animation.
 */
package com.elvator.spaceheist.screens;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elvator.spaceheist.Spaceheist;

public abstract class Screen extends Group{
	public boolean transitioning;
	
	public Screen(){
		setSize(Spaceheist.self.stage.getWidth(), Spaceheist.self.stage.getHeight());
	}
	
	public abstract void back();
	public void layout(){};
	public void keyPressed(int keycode){};
	public float animateAway(){
		return 0;
	}
	public void animateIn(boolean immediate) {
	}
}
