/*
 * Builds a dark frame that holds the drifting backdrop, the atom box and the objective bar, seeds
 * four atoms, and passes game logic and energy spending to the atom box. The static block computes
 * the frame geometry once, and the other classes read it to size themselves. Saved state is the
 * objective's string and the atom box's string joined by '@'.
 */
package com.elvator.spaceheist.module.objective.hyper_drive;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.ModuleBackground;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class HyperDrive extends Module implements EnergySpender
{
	public enum HelpStage
	{
		Basic, Advanced, Normal
	}

	public static final int FRAME_WIDTH;
	public static final int FRAME_HEIGHT;
	public static final int FRAME_X;
	public static final int FRAME_Y;

	private static final int GAP = Spaceheist.SCALE * 18;

	/**
	 * Holds the most recently constructed instance; the other classes reach this module's parts
	 * through it.
	 */
	public static HyperDrive self;

	public boolean done;

	UIFrame frame;

	AtomBox atomBox;
	final Objective objective;

	static
	{
		// The width removes both screen margins and a gap on each side. The frame starts one gap
		// past the left margin and 1.3 gaps up: with a scale of 2, the gap is 36 and FRAME_Y is
		// 46.
		FRAME_WIDTH = MODULE_WIDTH - GameScreen.rightMargin - GameScreen.leftMargin - GAP * 2;
		FRAME_HEIGHT = MODULE_HEIGHT - GameScreen.progressHeight - GAP * 2;
		FRAME_X = GameScreen.leftMargin + GAP;
		FRAME_Y = (int) (GAP * 1.3f);
	}

	public HyperDrive()
	{
		super("Hyperdrive");

		self = this;

		addActor(new ModuleBackground(70));

		frame = new UIFrame(Colours.dark);
		frame.setSize(FRAME_WIDTH, FRAME_HEIGHT);
		frame.setPosition(FRAME_X, FRAME_Y);
		addActor(frame);

		frame.addActor(new AtomScape());

		atomBox = new AtomBox();
		frame.addActor(atomBox);

		objective = new Objective(FRAME_WIDTH < 300 * Spaceheist.SCALE);
		frame.addActor(objective);

		for (int i = 0; i < 4; i++)
		{
			atomBox.addAtom(false);
		}

		// Runs after the four atoms are added, so any of them in the box's dead list are placed in
		// the objective's queue.
		objective.refreshDeadAtoms();
	}

	@Override
	public void activate()
	{
		GameScreen.self.showEnergyCrystals(true);
	}

	@Override
	public void deactivate()
	{
		GameScreen.self.showEnergyCrystals(true);
	}

	@Override
	public void init()
	{
	}

	@Override
	protected CharSequence serialise()
	{
		atomBox.deactivate();
		com.badlogic.gdx.utils.StringBuilder output = new com.badlogic.gdx.utils.StringBuilder();

		output.append(objective.serialise());
		output.append("@");
		output.append(atomBox.serialise());

		return output.toString();
	}

	@Override
	protected void deserialise(CharSequence s)
	{
		atomBox.reset();

		// The limit of -1 keeps trailing empty parts, so an empty atom-box half still yields
		// split[1].
		String[] split = s.toString().split("@", -1);

		objective.deserialise(split[0]);
		atomBox.deserialise(split[1]);

		// The objective re-queues dead atoms only after both halves are restored, because
		// deserialising the box may change that list.
		objective.refreshDeadAtoms();
	}

	@Override
	public boolean doEnergy()
	{
		return atomBox.spendEnergy();
	}

	@Override
	protected void malfunctionEffect(boolean activate)
	{
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		batch.setColor(Colours.dark);
		Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		super.draw(batch, parentAlpha);
		drawParticles(batch);
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		// Logic runs locally when getPlayer() is non-negative or the local player id is above
		// zero; serverTick runs it unconditionally.
		if (getPlayer() >= 0 || GameScreen.self.getPlayerId() > 0)
		{
			atomBox.gameLogic(delta);
		}
	}

	@Override
	public void serverTick(float delta)
	{
		super.serverTick(delta);
		atomBox.gameLogic(delta);
	}

	@Override
	public boolean stuffToDo()
	{
		return !done;
	}

	public HelpStage getHelpStage()
	{
		int moleculesMade = UserProfile.get().getSaveableAction(UserProfile.SaveableAction.MoleculesMade);
		// Fewer than 2 molecules made gives Basic, 2 or 3 gives Advanced, and 4 or more gives
		// Normal.
		return moleculesMade < 2 ? HelpStage.Basic : moleculesMade < 4 ? HelpStage.Advanced : HelpStage.Normal;
	}
}
