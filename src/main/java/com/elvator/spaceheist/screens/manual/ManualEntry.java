/*
 * Draws the right-hand pane of the manual for one module class: an image loaded from an unpacked
 * texture named after the class, and below it a localised help string wrapped and centred in a
 * fixed-height strip. Manual creates one when an icon is selected and removes it when another is
 * chosen.
 */
package com.elvator.spaceheist.screens.manual;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

/**
 * This is the right-hand side of the manual window. 
 */
public class ManualEntry extends Actor
{
	public static final int WIDTH = 350*SCALE;
	public static final int TEXT_HEIGHT = 50*SCALE;
	public static final int HEIGHT = 199*SCALE + TEXT_HEIGHT;
	
	TextureRegion image;
	
	String text;
	
	public ManualEntry(Class<? extends Module> mClass) 
	{
		if(mClass != null)
		{
			// A class named Laser would load "laser_manual"; the help key below would be
			// "game.laser.Help".
			image = Spaceheist.self.getUnpackedTexture(mClass.getSimpleName().toLowerCase() + "_manual");
		}
		
		text = Strings.get("game." + mClass.getSimpleName().toLowerCase() + ".Help");
		
		setup();
	}
	
	void setup()
	{
		// Positioned relative to the Manual, just right of the icon column.
		this.setPosition(Manual.COLUMN_WIDTH, 0);
		setSize(WIDTH, HEIGHT);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		super.draw(batch, parentAlpha);
		Colours.setBatchColour(batch, Colours._white, parentAlpha);
		// The image sits above the text strip; without one the whole pane is filled with the
		// current white colour instead.
		if(image != null)
			Draw.drawScaled(batch, image, getX(), getY() + TEXT_HEIGHT);
		else
			Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		
		Colours.setBatchColour(batch, Colours.light, parentAlpha);
		// Text is centred in the bottom TEXT_HEIGHT strip and wrapped 10*SCALE narrower than the
		// pane, leaving 5*SCALE on each side.
		TannFont.font.drawWrapped(batch, text, (int)(getX() + getWidth()/2f), (int)(getY() + TEXT_HEIGHT/2), getWidth() - SCALE*10, Align.center);
	}
}
