/*
 * A draggable atom in the hyperdrive puzzle drifts around the atom box under its own momentum and
 * bonds to other atoms into molecules. Bonds are stored on both atoms, so the atoms and their
 * bonds form an undirected graph. Dropping an atom bonds it to a nearby atom and asks the
 * objective to re-check. Each frame while free, act runs bond springs, repulsion, a speed cap and
 * drag, and wall bounces, then moves the atom. Breadth-first walks over the bond graph score a
 * molecule, destroy it and spawn particles. Active or dead state is saved and restored through
 * strings that AtomBox joins together.
 */
package com.elvator.spaceheist.module.objective.hyper_drive;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.disenchant.Blob;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

public class Atom extends Actor
{
	/**
	 * Kind of element; its enum id also feeds the molecule score in hackyHash.
	 */
	public AtomType type;
	public static final int size = Spaceheist.SCALE * 49;
	/**
	 * Velocity in box units per second. It is replaced on every randomiseMomentum call, and
	 * connected atoms have it overwritten.
	 */
	Pair momentum;
	
	/**
	 * Fraction of speed kept after one full second; limitSpeed raises it to the power delta.
	 */
	public static final float drag = 0.75f;
	
	/**
	 * Position on the previous frame while dragging; on release, the gap to the current position
	 * gives the throw direction.
	 */
	Pair previousPosition = Pair.newInstance();

	
	/**
	 * Bond list, kept symmetric by connect and unlink: if A lists B, B lists A.
	 */
	Array<Atom> connections = new Array<Atom>();
	
	int id;

	boolean active;
	boolean dragging;
	/**
	 * Set once the atom is doomed, even before its fade finishes; AtomBox leaves such atoms out of
	 * the usable count.
	 */
	boolean destroying;


	/**
	 * Slot in the dead list, set only when an inactive atom is restored in deserialise and used
	 * there to keep that list in order.
	 */
	int index;
	
	public static final float startingSpeed = 100;
	public static final float dropSpeed = 50;


	public enum AtomType
	{
		h("hydrogen", 2),
		o("oxygen", 3),
		c("carbon", 5);
		
		TextureRegion image;
		TextureRegion smallImage;
		
		int id;
		AtomType(String filename, int id)
		{
			// Each type loads a full-size image for the box and a "_small" image for inactive
			// drawing.
			this.image = HyperDrive.loadImage(HyperDrive.class, filename);
			this.smallImage = HyperDrive.loadImage(HyperDrive.class, filename + "_small");
			this.id = id;
		}
	}

	public Atom(AtomType type, boolean active, int id)
	{
		super();
		this.id = id;
		this.type = type;
		
		
		// Set size before anything reads getWidth, such as init's random placement.
		setActive(active);
		
		this.addListener(new InputListener()
		{
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				dragging = true;
				Sounds.playSound(Sounds.HYPERDRIVE_PICKUP);
				
				// Stopping the event keeps AtomBox's own touchDown from starting a swipe when the
				// press lands on an atom.
				event.stop();
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button)
			{
				dragging = false;

				// previousPosition is last frame's spot, so this difference is the final frame of
				// motion under the pointer.
				float xDiff = getX() - previousPosition.x;
				float yDiff = getY() - previousPosition.y;
				
				// A release with no motion is a drop: random direction at dropSpeed. Otherwise the
				// atom is thrown along its last movement at startingSpeed.
				if(xDiff == 0 && yDiff == 0)
				{
					randomiseMomentum(0, dropSpeed);
				}
				else
				{
					double angle = Math.atan2(getY() - previousPosition.y, getX() - previousPosition.x);
					randomiseMomentum(angle, startingSpeed);
				}
				
				boolean connected = false;
				
				// Bonds to the first active atom whose corner lies within one width and which is
				// not already bonded, then stops; a drop makes at most one new bond.
				for(Atom a: AtomBox.self.activeAtoms)
				{
					if(a == Atom.this)
					{
						continue;
					}
					
					// Comparing bottom-left corners gives the same distance as comparing centres,
					// because active atoms all share one size.
					if (getDistance(a) < getWidth())
					{
						if(a.connections.contains(Atom.this, true))
						{
							continue;
						}

						connect(a);
						
						if(HyperDrive.self.isCurrentModule())
						{
							Sounds.playSound(Sounds.HYPERDRIVE_CONNECT);
						}
						
						connected = true;
						break;
					}
				}

				
				if (!connected)
				{
					Sounds.playSound(Sounds.HYPERDRIVE_PICKUP);
				}

				// Any new bond can change whether the target molecule is built, so the objective
				// re-checks after every drop.
				HyperDrive.self.objective.check();

				// Limit to boundaries
				if (getX() < 0f)
					setX(0f);
				if (getX() > AtomBox.boxWidth - getWidth())
					setX(AtomBox.boxWidth - getWidth());
				if (getY() < 0f)
					setY(0f);
				if (getY() > AtomBox.boxHeight - getHeight())
					setY(AtomBox.boxHeight - getHeight());
			}
		});
	}

	public void setActive(boolean active)
	{
		this.active = active;
		// Inactive atoms take TargetMolecule's atom size instead of the box size.
		float s = active ? Atom.size : TargetMolecule.targetAtomSize;
		this.setSize(s, s);
	}

	public void init()
	{
		// Clears leftover fade or scale actions and restores scale, because a recycled atom may
		// have been shrunk to 0.3 by destroyAll.
		this.clearActions();
		this.setScale(1f);
		
		randomiseMomentum(0, startingSpeed);
		
		// Random spot that keeps the whole atom inside the box; the atom's size must already be
		// set.
		setPosition((float) Math.random() * (AtomBox.boxWidth - getWidth()), (float) Math.random() * (AtomBox.boxHeight - getHeight()));

		dragging = false;
		destroying = false;
	}
	
	public void fadeIn()
	{
		this.setScale(0f);
		this.addAction(Actions.scaleTo(1, 1, 0.3f));
	}

	/**
	 * Walks the bond graph from this atom, so the whole molecule is destroyed together. toRemove
	 * works as both the queue and the visited set.
	 */
	protected void destroyAll(boolean instant)
	{
		Array<Atom> toRemove = new Array<Atom>();
		
		toRemove.add(this);
		
		int index = 0;
		
		while(index < toRemove.size)
		{
			Atom a = toRemove.get(index);

			for(Atom c: a.connections)
			{
				if(!toRemove.contains(c, true))
				{
					toRemove.add(c);
				}
			}

			index++;
		}
		
		for(Atom a: toRemove)
		{
			a.destroying = true;
			
			// Instant removal skips the animation. Otherwise the atom fades and shrinks for 0.5 s,
			// then a queued action calls destroy.
			if(instant)
				a.destroy();
			else
			{
				a.addAction(Actions.fadeOut(0.5f));
				a.addAction(Actions.sequence(Actions.scaleTo(0.3f, 0.3f, 0.5f), Actions.run(new Runnable()
				{
					
					@Override
					public void run()
					{
						a.destroy();
					}
				})));
			}
		}
	}

	/**
	 * Returns the atom to the dead pool: off the stage, out of activeAtoms, appended to deadAtoms.
	 */
	protected void destroy()
	{
		this.active = false;
		
		// Only this side's list is cleared; in destroyAll every atom of the molecule clears its
		// own list in turn.
		this.connections.clear();
		
		this.remove();
		AtomBox.self.activeAtoms.removeValue(this, true);

		AtomBox.self.deadAtoms.add(this);

		HyperDrive.self.objective.refreshDeadAtoms();
		
		this.clearActions();
		// fadeOut left alpha at zero, so full colour is restored for when the atom is reused.
		this.setColor(1, 1, 1, 1);

	}
	
	public void connect(Atom a)
	{
		// The check on this side alone keeps the pair from duplicating, since connect and unlink
		// always update both lists.
		if (!connections.contains(a, true))
		{
			connections.add(a);
			a.connections.add(this);
		}
	}
	
	private void randomiseMomentum(double angle, float speed)
	{
		// An angle of 0 means "pick at random", so a throw straight to the right, whose atan2 is
		// 0, also gets a random direction.
		if(angle == 0)
		{
			angle = Math.random() * Math.PI * 2;
		}
		
		momentum = Pair.newInstance((float) Math.cos(angle), (float) Math.sin(angle)).multiply(speed);

		// Directly bonded atoms take the same velocity, so a thrown atom drags its neighbours
		// along.
		for(Atom a: connections)
		{
			a.momentum.x = momentum.x;
			a.momentum.y = momentum.y;

		}
	}

	
	/*  Actor implementation  */
	@Override
	public void act(float delta)
	{
		// Inactive atoms neither run actions nor move.
		if (active)
		{
			super.act(delta);
			
			if (dragging)
			{
				previousPosition.x = getX();
				previousPosition.y = getY();
				// Follows the pointer: screen y is flipped, then the frame offset is removed and
				// the atom is centred on the pointer.
				setPosition(Gdx.input.getX() - HyperDrive.FRAME_X - getWidth() / 2, Gdx.graphics.getHeight() - Gdx.input.getY() - HyperDrive.FRAME_Y - getHeight() / 2);
			}
			else
			{
				// Forces first, then cap and drag, then the wall check, which uses the final
				// momentum to predict the next step before moving.
				checkConnections(delta);
				checkOtherAtoms();
				limitSpeed(delta);
				checkWallCollision(delta);
				
				setPosition(getX() + momentum.x * delta, getY() + momentum.y * delta);
			}
		}
	}

	private void checkConnections(float delta)
	{
		for (Atom a: connections)
		{
			float xDiff = a.getX() - this.getX();
			float yDiff = a.getY() - this.getY();
			float dist = (float) Math.max(0, Math.sqrt(xDiff * xDiff + yDiff * yDiff));
			// Dividing by the square root of scale shortens the measured distance when the atom is
			// scaled up, changing the spring's rest length.
			dist /= Math.pow(getScaleX(), 0.5);

			float targetDist = Spaceheist.SCALE * 100;

			float distDiff = targetDist - dist;
			int sign = (int) Math.signum(distDiff);
			// Squares the error but keeps its sign. Example: 10 units too far gives distDiff -10,
			// then -100, which adds xDiff*delta to momentum.x (with factor 0.01) and pulls toward
			// the partner. Too close pushes away.
			distDiff = (float) Math.pow(distDiff, 2) * sign;
			
			float factor = 0.01f;

			momentum.x += -xDiff * distDiff * delta * factor;
			momentum.y += -yDiff * distDiff * delta * factor;
		}
	}

	public void checkWallCollision(float delta)
	{
		// Bounce off the box edges
		float newX = getX() + momentum.x * delta;
		float newY = getY() + momentum.y * delta;
		// A step that would cross an edge flips that velocity component, so the atom stays inside
		// instead of being clamped.
		if (newX < 0f || newX > AtomBox.boxWidth - getWidth())
			momentum.x = -momentum.x;
		if (newY < 0f || newY > AtomBox.boxHeight - getHeight())
			momentum.y = -momentum.y;
	}

	public void checkOtherAtoms()
	{
		// Repel from other atoms
		for (Atom a : AtomBox.self.activeAtoms)
		{
			if (a == this)
				continue;
			
			// An atom held by the pointer exerts no push.
			if (a.dragging)
				continue;

			float xDiff = a.getX() - this.getX();
			float yDiff = a.getY() - this.getY();
			// Takes half an atom's size off the gap and floors it at 1, which keeps the
			// inverse-fourth-power push finite when atoms overlap.
			float dist = (float) Math.max(1, Math.sqrt(xDiff * xDiff + yDiff * yDiff) - Atom.size / 2);

			// Falls off sharply with distance: at a gap of 10 the factor is 50000/10000 = 5 per
			// unit of offset, and at a gap of 20 it is about 0.31. Bonded atoms are repelled too.
			float factor = (float) (1 / Math.pow(dist, 4)) * 50000;

			momentum.x += -xDiff * factor;
			momentum.y += -yDiff * factor;
		}
	}

	public float getDistance(Atom a)
	{
		float xDiff = a.getX() - this.getX();
		float yDiff = a.getY() - this.getY();
		return (float) Math.max(0, Math.sqrt(xDiff * xDiff + yDiff * yDiff));
	}

	public void limitSpeed(float delta)
	{
		float spd = this.momentum.getDistance();

		float limit = 200;
		
		// Bonded atoms may move faster: 300 instead of 200.
		if(connections.size > 0)
			limit = 300;
		
		
		if (spd > limit)
		{
			float factor = limit / spd;
			momentum.x *= factor;
			momentum.y *= factor;
		}

		// Frame-rate independent decay: over one second of frames the speed falls to 0.75 of its
		// value.
		momentum.x *= Math.pow(drag, delta);
		momentum.y *= Math.pow(drag, delta);
		
		if(connections.size > 0)
		{
			// Extra damping for bonded atoms, applied once per call and not scaled by delta.
			float linkedDrag = 0.9f;
			momentum.x *= linkedDrag;
			momentum.y *= linkedDrag;
		}
	}

	public void preDraw(Batch batch, boolean target)
	{

		// Alpha is squared, so bond lines fade faster than atoms; at alpha 0.5 the lines draw at
		// 0.25.
		Colours.setBatchColour(batch, Colours.light, getColor().a * getColor().a);

		float xOffset;
		// Target mode offsets the line ends by TargetMolecule's layout values instead of the
		// atom's own half size.
		if (target)
		{
			xOffset = TargetMolecule.xPos;
		}
		else
		{
			xOffset = getWidth() / 2;
		}
		
		float yOffset;
		if (target)
		{
			yOffset = TargetMolecule.targetHeight / 2;
		}
		else
		{
			yOffset = getHeight() / 2;
		}

		for (Atom a: connections)
		{


			float startX = xOffset + getX();
			float startY = yOffset + getY();
			float endX = xOffset + a.getX();
			float endY = yOffset + a.getY();

			
			float lineScale = Spaceheist.SCALE;

			Draw.drawLine(batch, startX,  startY, endX, endY, getScaleX() * lineScale);
		}

	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		batch.setColor(getColor());
		
		boolean draw = true;
		
		if(!active)
		{
			// An inactive atom with no bonds is hidden except in the Normal help stage.
			if(connections.size == 0 && HyperDrive.self.getHelpStage() != HyperDrive.HelpStage.Normal)
			{
				draw = false;
			}
		}

		if(draw)
		{
			if (active)
			{
				Draw.drawCenteredScaled(batch, type.image, (getX() + getWidth() / 2), (getY() + getHeight() / 2), getScaleX() * Spaceheist.SCALE, getScaleY() * Spaceheist.SCALE);
				super.draw(batch, parentAlpha);
			}
			else
			{
				Draw.drawCenteredScaled(batch, type.smallImage, (getX()), (getY()));
				super.draw(batch, parentAlpha);
			}
		}
	}

	/**
	 * Scratch lists shared by hackyHash and createBlobParticles; each method clears them before
	 * use.
	 */
	static Array<Atom> checkList = new Array<Atom>();
	static Array<Atom> checked = new Array<Atom>();
	/**
	 * Scores the molecule this atom belongs to. Each atom adds its type id times its neighbours'
	 * ids, then every atom adds 29 times its id. Water from either end: O gives 3*2*2 = 12, each H
	 * gives 2*3 = 6, plus 29*(3+2+2) = 203, total 227.
	 */
	public int hackyHash()
	{
		int total = 0;

		checkList.clear();
		checked.clear();

		checkList.add(this);

		checked.add(this);

		

		while(checkList.size > 0)
		{

			Atom checkMe = checkList.removeIndex(0);

			int atomScore = checkMe.type.id;
			for(Atom connectedAtom: checkMe.connections)
			{
				atomScore *= connectedAtom.type.id;
				if(!checked.contains(connectedAtom, true))
				{
					checked.add(connectedAtom);
					checkList.add(connectedAtom);
				}
			}
			
			total += atomScore;
		}
		
		for(Atom a: checked)
		{
			total += a.type.id * 29;
		}


		
		return total;
	}




	public void unlink(Atom c)
	{
		connections.removeValue(c, true);
		c.connections.removeValue(this, true);
	}

	/**
	 * Active atoms write "active~"; inactive atoms write "inactive~" followed by their slot in the
	 * dead list.
	 */
	public String serialise()
	{
		String output = "";

		if (active)
		{
			output += "active";
			output += "~";
		}
		else
		{
			output += "inactive";
			output += "~";
			output += AtomBox.self.deadAtoms.indexOf(this, true);
		}
		return output;
	}

	public void deserialise(String string)
	{

		String[] split = string.split("~");
		if (split[0].equals("active"))
		{
			setActive(true);
			
			HyperDrive.self.atomBox.addAtom(this, false);

			// Fields after the first are read as atom ids, each looked up in allAtoms and bonded.
			for (int i = 1; i < split.length; i++)
			{
				String s = split[i];
				Atom a = AtomBox.self.getAtom(Integer.valueOf(s));

				connect(a);
			}
		}
		else if(split[0].equals("inactive"))
		{
			int index = Integer.valueOf(split[1]);
			this.index = index;
			
			setActive(false);


			int i = 0;
			
			// Inserts before the first dead atom with a larger saved index, so restored atoms end
			// up in saved order. Slots 0 and 2 present, inserting 1, gives position 1.
			while (i < AtomBox.self.deadAtoms.size)
			{ 
				  Atom a = AtomBox.self.deadAtoms.get(i);

				  if (a.index > index)
				    break;
				  
				  i++;
			}
			
			AtomBox.self.deadAtoms.insert(i, this);
			
			
			
		}
	}

	/**
	 * Same walk as hackyHash, then one pooled Blob per atom in the molecule, starting at the
	 * atom's centre in frame coordinates. Its other arguments come from how far the game has
	 * progressed across the module width.
	 */
	public void createBlobParticles()
	{
		checked.clear();
		checkList.clear();
		checkList.add(this);
		checked.add(this);
		
		while(checkList.size > 0)
		{
			Atom checkMe = checkList.removeIndex(0);
			
			for(Atom connectedAtom: checkMe.connections)
			{
				if(!checked.contains(connectedAtom, true))
				{
					checked.add(connectedAtom);
					checkList.add(connectedAtom);
				}
			}
		}
		
		for(Atom a: checked)
		{
			Blob b = Pools.obtain(Blob.class);
			b.setup(HyperDrive.self, HyperDrive.FRAME_X + a.getX() + Atom.size / 2, HyperDrive.FRAME_Y + a.getY() + Atom.size / 2, 
					Module.MODULE_WIDTH * (GameScreen.self.gameProgress / GameScreen.self.mission.gameLength), 
					Module.MODULE_HEIGHT + GameScreen.progressHeight);
			
			HyperDrive.self.addParticle(b);
		}
	}
}
