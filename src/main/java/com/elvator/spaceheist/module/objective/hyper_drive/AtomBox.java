/*
 * A scene2d group owns a fixed pool of eight atoms and moves them between a dead queue and the
 * active set inside the box. gameLogic spawns atoms on a timer that boost mode speeds up, and
 * after each spawn it reports whether too few usable atoms remain. A swipe across the box cuts
 * every bond it crosses. draw layers the progress percentage, bond lines, swipe trail, boost
 * overlay and atoms. The static self, set on construction, is how each Atom reaches the shared
 * lists. serialise and deserialise round-trip atom state and the timers.
 */
package com.elvator.spaceheist.module.objective.hyper_drive;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Line;
import com.elvator.utilities.Pair;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

public class AtomBox extends Group
{
	static final int offset = 0;
	
	static final int boxWidth = HyperDrive.FRAME_WIDTH;
	/**
	 * The objective strip's height is taken off the frame height.
	 */
	static final int boxHeight = HyperDrive.FRAME_HEIGHT - Objective.OBJECTIVE_HEIGHT;

	public static AtomBox self;

	/**
	 * Spawn queue; addAtom takes from the front.
	 */
	public Array<Atom> deadAtoms = new Array<Atom>();
	public Array<Atom> activeAtoms = new Array<Atom>();
	/**
	 * Every atom, with list index equal to atom id; getAtom and deserialise rely on this.
	 */
	public Array<Atom> allAtoms = new Array<Atom>();

	/**
	 * Opacity of the last swipe line; set to 1 on release, then fades in act.
	 */
	float swipeAlpha = 0;
	Pair previous = Pair.newInstance();
	Pair current = Pair.newInstance();

	Line swipeLine = new Line();

	static final int hydrogenAtoms = 4;
	static final int oxygenAtoms = 2;
	static final int carbonAtoms = 2;
	
	static final float secondsPerAtom = 3f;
	
	static final float BOOST_RATE = 15f;
	private static final float BOOST_SECONDS = 5f;

	

	private static final String megaFlowText = Strings.get("game.hyperdrive.MegaFlow");
	public AtomBox()
	{
		// Set before setupAtomList so atoms and listeners can reach the box through AtomBox.self.
		self = this;
		this.setSize(boxWidth, boxHeight);

		setupAtomList();
		addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				// Only presses that miss every atom get here, since Atom stops its own touch
				// events.
				dragging = true;
				
				swipeLine.reset();
				swipeLine.setPair(x, y, 0);
				
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				dragging = false;
				
				swipeLine.setPair(x, y, 1);
				swipeAlpha = 1f;
				
				Line linkLine = new Line();
				
				for(Atom a: activeAtoms)
				{
					linkLine.setPair(a.getX() + a.getWidth() / 2, a.getY() + a.getHeight() / 2, 0);
					
					// Runs backwards because unlink removes from this list. Each bond is seen from
					// both ends; the second check finds it already gone.
					for(int i=a.connections.size - 1; i>=0; i--)
					{
						Atom c = a.connections.get(i);
						
						// The far end also uses a's width; active atoms share one size, so this is
						// c's centre.
						linkLine.setPair(c.getX() + a.getWidth() / 2, c.getY() + a.getHeight() / 2, 1);
						
						if(swipeLine.intersects(linkLine))
						{
							a.unlink(c);
						}
					}
				}
				
				HyperDrive.self.objective.check();
			}
		});
	}
	boolean dragging;
	public Atom getAtom(int id)
	{
		return allAtoms.get(id);
	}

	private void setupAtomList()
	{
		int id = 0;
		// Ids run 0 and 1 carbon, 2 and 3 oxygen, 4 to 7 hydrogen, matching their allAtoms
		// positions.
		for (int i = 0; i < carbonAtoms; i++)
		{
			setupAtom(new Atom(Atom.AtomType.c, false, id));
			id++;
		}
		for (int i = 0; i < oxygenAtoms; i++)
		{
			setupAtom(new Atom(Atom.AtomType.o, false, id));
			id++;

		}
		for (int i = 0; i < hydrogenAtoms; i++)
		{
			setupAtom(new Atom(Atom.AtomType.h, false, id));
			id++;

		}
		
		// Only the dead queue is shuffled, giving a random spawn order while allAtoms keeps id
		// order.
		deadAtoms.shuffle();
	}

	private void setupAtom(Atom a)
	{
		deadAtoms.add(a);
		allAtoms.add(a);
	}

	void addAtom(boolean fade)
	{
		// Once the pool is empty, spawning does nothing.
		if (deadAtoms.size == 0)
		{
			return;
		}

		Atom a = deadAtoms.removeIndex(0);
		addAtom(a, fade);
	}

	public void addAtom(Atom a, boolean fade)
	{
		activeAtoms.add(a);
		// Activated before init, so init places the atom using the full active size.
		a.setActive(true);
		addActor(a);
		a.init();
		
		if(fade)
		{
			a.fadeIn();
		}

		HyperDrive.self.objective.refreshDeadAtoms();
	}

	@Override
	public void act(float delta)
	{
		// Fades at 3 per second, so a fresh swipe line vanishes in about a third of a second.
		swipeAlpha -= 3f * delta;
		previous = current;
		super.act(delta);
	}

	

	float atomTick;
	float boostmode;
	
	void gameLogic(float delta)
	{
		// One atom per 3 s, or 15 times faster while boosting, which is one every 0.2 s. boostmode
		// drops from 1 to 0 over 5 s.
		atomTick += (boostmode > 0 ? BOOST_RATE : 1) * (delta / secondsPerAtom);
		
		boostmode -= delta / BOOST_SECONDS;

		if (atomTick >= 1f)
		{
			// Subtracting 1 keeps the leftover, so timing does not drift; at most one atom spawns
			// per call.
			atomTick -= 1f;
			
	        addAtom(true);

	        updateDoneNess();
		}
	}
	
	void updateDoneNess()
	{
		// Sends done when fewer than five active atoms are not being destroyed.
		Instruction.setHyperdriveDone(getUseableAtoms() < 5).send();
	}
	
	private int getUseableAtoms()
	{
		int total = 0;
		for(Atom a: activeAtoms)
		{
			if(!a.destroying)
			{
				total++;
			}
		}
		
		return total;
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		Draw.setBatchColour(batch, Colours.green_2, 0.3f);
		
		sb.setLength(0);
		
		// Pads with a leading zero below 10%: 0.05 shows as "05%".
		if(GameScreen.self.progressBar.getProgressPercentage() < 0.1f)
			sb.append('0');
		
		sb.append((int) (GameScreen.self.progressBar.getProgressPercentage() * 100));
		sb.append('%');
		
		TannFont.VISITOR8X.draw(batch, sb.toString(), (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), Align.center);

		for (Atom a : activeAtoms)
			a.preDraw(batch, false);
		
		if(swipeAlpha > 0)
		{
			Colours.setBatchColour(batch, Colours.blue_2, swipeAlpha);
			swipeLine.draw(batch, getX(), getY());
		}
		
		if(boostmode > 0)
		{
			Draw.setBatchColour(batch, Colours.energy_1, 1);
			TannFont.font.draw(batch, megaFlowText, (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), Align.center);


			Draw.setBatchColour(batch, Colours.energy_1, 0.3f);
			// Overlay height shrinks with the remaining boost time.
			Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight() * boostmode);
		}
		

		
		if(dragging)
		{
			// While dragging, a dotted line runs from the swipe start to the pointer, converted to
			// box space.
			Draw.drawDottedLine(batch, swipeLine.pairs[0].x, swipeLine.pairs[0].y, Gdx.input.getX() - getParent().getX(), Gdx.graphics.getHeight() - Gdx.input.getY() - getParent().getY(), Spaceheist.SCALE, Spaceheist.SCALE * 10);
		}

		
		// Children last, so atoms draw over the text, bonds and overlays.
		super.draw(batch, parentAlpha);
	}
	
	static com.badlogic.gdx.utils.StringBuilder sb = new com.badlogic.gdx.utils.StringBuilder();

	com.badlogic.gdx.utils.StringBuilder output = new com.badlogic.gdx.utils.StringBuilder();
	/**
	 * Format: atom strings in id order joined by "%", then "&atomTick&boostmode".
	 */
	public CharSequence serialise()
	{
		output.setLength(0);
		
		for(int i=0; i<allAtoms.size; i++)
		{
			Atom a = allAtoms.get(i);
			output.append(a.serialise());
			if(i < allAtoms.size - 1)
			{
				output.append("%");
			}
		}
		
		output.append("&");
		output.append(atomTick);
		output.append("&");
		output.append(boostmode);
		
		return output.toString();
	}


	public void deserialise(String input)
	{
		// A limit of -1 keeps trailing empty fields, so the atom count stays intact.
		String[] parts = input.split("&", -1);
		
		String[] atomParts = parts[0].split("%", -1);
		
		for(int i=0; i<atomParts.length; i++)
		{
			String s = atomParts[i];
			// The i-th string belongs to the atom with id i.
			Atom a = getAtom(i);
			a.deserialise(s);
		}
		
		atomTick = Float.parseFloat(parts[1]);
		boostmode = Float.parseFloat(parts[2]);
	}
	
	public static int getTotalAllAtoms()
	{
		return hydrogenAtoms + oxygenAtoms + carbonAtoms;
	}

	public void deactivate()
	{
		// Runs backwards because destroy removes from activeAtoms. Atoms still fading are finished
		// at once.
		for(int i=activeAtoms.size - 1; i>=0; i--)
		{
			Atom a = activeAtoms.get(i);
			if(a.destroying)
			{
				a.destroy();
			}
		}
	}


	public void reset()
	{
		for(Atom a: allAtoms)
		{
			a.connections.clear();
		}
		
		// Bonds are cleared first, then every active atom goes to the dead list, which is then
		// emptied. addAtom(boolean) adds nothing until deserialise refills it.
		for(int i=activeAtoms.size - 1; i>=0; i--)
		{
			activeAtoms.get(i).destroy();
		}
		
		deadAtoms.clear();
	}

	public boolean spendEnergy()
	{
		// Starts a boost only when none is running, and reports whether it did.
		if (boostmode > 0)
		{
			return false;
		}
		
		boostmode = 1;
		return true;
	}
	
}
