/*
 * Builds a centred overlay window for one ship: a left column of module icons stacked vertically
 * and, to its right, a ManualEntry with the selected module's picture and help text. getManual
 * caches one Manual per ShipJSON and reselects the last (top-most) icon each time it is returned.
 * Clicking an icon calls back into setupEntry, which swaps out the entry actor. Opening or closing
 * the window during a game sends a pause instruction.
 */
package com.elvator.spaceheist.screens.manual;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

/**
 * Displays the list of modules on the ship.
 */
public class Manual extends Overlays.Overlay
{
	static final int COLUMNS = 1;
	static final int GAP = 7*SCALE;
	/**
	 * Icon column width is the icon plus a GAP margin on each side, i.e. 54*SCALE; the divider
	 * line in draw and the entry's x offset both use it.
	 */
	static final int COLUMN_WIDTH = ManualIcon.SIZE + GAP*2;
	static final int TITLE_HEIGHT = 5*TannFont.font.getHeight();
	
	/**
	 * With the entry's 350*SCALE this makes the window 404*SCALE wide and 249*SCALE high.
	 */
	static final int WIDTH = ManualEntry.WIDTH + COLUMN_WIDTH;
	static final int HEIGHT = ManualEntry.HEIGHT;

	/**
	 * Cache keyed by the ShipJSON object, so repeated opens reuse the icons already built for that
	 * ship.
	 */
	static ObjectMap<ShipJSON, Manual> shipMap = new ObjectMap<ShipJSON, Manual>();
	
	ManualIcon activeIcon;
	ManualEntry selected;
	
	Array<ManualIcon> icons = new Array<ManualIcon>();
	
	String title;
	
	private Manual()
	{
		setSize(WIDTH, HEIGHT);
		UIFrame frame = new UIFrame(null);
		frame.setSize(getWidth(), getHeight());
		addActor(frame);
		// Centres the window on the screen, truncated to whole pixels.
		this.setPosition((int)(Gdx.graphics.getWidth()/2 - getWidth()/2f), (int)(Gdx.graphics.getHeight()/2 - getHeight()/2f));
	}

	/**
	 * Returns the manual for the given ship, creating it on first use.
	 */
	public static Manual getManual(ShipJSON ship)
	{
		Manual manual = shipMap.get(ship);
		if(manual == null)
		{
			manual = new Manual();
			manual.setup(ship);
			shipMap.put(ship, manual);
		}
		// Runs on cached and new manuals alike, so each open starts on the top-most icon.
		manual.reset();
		return manual;
	}
	
	private void setup(ShipJSON ship) 
	{
		int numModules = ship.modules.length;
		// Spreads the icons evenly: the free height is split into numModules+1 equal gaps. With
		// SCALE 1 and 4 modules: (249 - 14 - 160) / 5 = 15, giving icon y positions 22, 77, 132
		// and 187. If the icons don't fit, gap goes negative and they overlap.
		float gap = (getHeight()-GAP*2 - (ManualIcon.SIZE*numModules))/(numModules+1);
		float yPosition = gap + GAP;
		for(int y = 0; y < numModules; y++)
		{
			ManualIcon icon = new ManualIcon(ship.modules[y]);
			icon.setPosition(GAP - SCALE, yPosition);
			yPosition += ManualIcon.SIZE + gap;
			this.addActor(icon);
			icons.add(icon);
		}
		reset();		
	}
	
	public void setupEntry(Class<? extends Module> mClass)
	{
		for(ManualIcon i: icons)
		{
			if(i.moduleClass == mClass)
			{
				setupEntry(i);
				break;
			}
		}
	}
	
	void setupEntry(ManualIcon clicked)
	{
		// Removes the previous entry actor and clears its icon's highlight before the new one is
		// shown.
		if(selected != null)
		{
			selected.remove();
			activeIcon.active = false;
		}
		
		activeIcon = clicked;
		clicked.active = true;
		if(clicked.moduleClass != null)
		{
			selected = new ManualEntry(clicked.moduleClass);
			Manual.this.addActor(selected);
		}
		
		title = clicked.getTitle();
	}
	
	void reset()
	{
		// y grows upward in scene2d, so the last icon added is the one drawn at the top.
		setupEntry(icons.get(icons.size-1));
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) 
	{
		// Background and divider are drawn before super.draw so the frame, icons and entry render
		// on top of them.
		Colours.setBatchColour(batch, Colours.dark, getColor().a);
		Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		Colours.setBatchColour(batch, Colours.teal_1, getColor().a);
		Draw.drawLine(batch, getX() + COLUMN_WIDTH, getY(), getX() + COLUMN_WIDTH, getY()+getHeight(), 1*SCALE);
		
		super.draw(batch, parentAlpha);
	}
	
	@Override
	public void onOpen() 
	{
		if(GameScreen.self.inGame)
			Instruction.pause(true).send();	
	}
	
	@Override
	public void onClose()
	{
		if(GameScreen.self.inGame)
			Instruction.pause(false).send();
	}
}
