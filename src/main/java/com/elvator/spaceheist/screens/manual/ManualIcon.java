/*
 * Draws one square, clickable module icon for the manual's left column, over a background that
 * switches to a highlighted version when active is set. A touch tells the parent Manual to show
 * this icon's module, so the icon must be a child of a Manual. The title and description come from
 * the module class given to the constructor.
 */
package com.elvator.spaceheist.screens.manual;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.module.Module;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class ManualIcon extends Actor 
{
	/**
	 * Loaded when the class is first initialised, so Spaceheist.atlas must already be loaded by
	 * then.
	 */
	private static final TextureRegion t_bg = Spaceheist.atlas.findRegion("gameui/module/bg");
	private static final TextureRegion t_bg_active = Spaceheist.atlas.findRegion("gameui/module/bg_active");

	static final int SIZE = 40*SCALE;
	
	public boolean active;
	
	/** If this is null, then the icon represents a module. */ 
	public ShipJSON ship; 
	
	String title = "none";
	String description = "none";
	
	public Class<? extends Module> moduleClass;
	
	TextureRegion icon;
	ManualIcon(Class<? extends Module> module)
	{
		moduleClass = module;
		icon = Module.loadImage(module, "icon");
		setSize(SIZE, SIZE);
		
		// ship is not assigned anywhere in this class, so at this point it is always null and the
		// module branch runs.
		if(ship == null)
		{
			addListener(new InputListener()
			{
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
				{
					((Manual)getParent()).setupEntry(ManualIcon.this);
					// Returning false means this listener receives no further drag or touchUp
					// events for this touch.
					return false;
				}
			});
			this.title = "Module: " + module.getSimpleName();
			description = Module.getDescription(module);
		}
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		Colours.setBatchColour(batch, Colours._white, parentAlpha);
    	Draw.drawCenteredScaled(batch, active ? t_bg_active : t_bg, getX() + getWidth()/2f, getY() + getHeight()/2f);
		// The icon is drawn one SCALE below the background's centre.
		Draw.drawCenteredScaled(batch, icon, getX() + getWidth()/2f, getY() + getHeight()/2f - SCALE);

	}
	
	public String getTitle()
	{
		return title;
	}

	
}
