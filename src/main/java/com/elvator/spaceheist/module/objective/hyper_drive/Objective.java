/*
 * Runs the target bar at the top of the frame. It loads the molecule list from a data file, checks
 * active atoms against the current target, and tracks progress. Targets come from a shuffled bag
 * of indices that is refilled when empty. However, while fewer than four molecules have been made,
 * setMolecule substitutes the molecule at that count's position. Finishing a target adds 0.05
 * progress per atom and sends the new total. The bar also lines the atom box's dead atoms up as a
 * queue at its right end, and its state serialises as the current index, the progress and the
 * remaining bag, joined by '&'.
 */
package com.elvator.spaceheist.module.objective.hyper_drive;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.StringBuilder;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.ui.EricBox;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

public class Objective extends Group
{
	static final int OBJECTIVE_WIDTH = HyperDrive.FRAME_WIDTH;
	static final int OBJECTIVE_HEIGHT = 40 * Spaceheist.SCALE;
	static final float PROGRESS_PER_ATOM = 0.05f;
	/**
	 * The molecule group is placed at x = xPos and its atoms are laid out around that origin, so
	 * doubling it gives equal space on both sides.
	 */
	static final int TARGET_MOLECULE_SECTION = TargetMolecule.xPos * 2;
	static final int QUEUE_GAP = 3 * Spaceheist.SCALE;

	static final int MAIN_SECTION = OBJECTIVE_WIDTH - TARGET_MOLECULE_SECTION;

	public TargetMolecule currentMolecule;

	Array<TargetMolecule> allMolecules = new Array<>();
	IntArray indexBag = new IntArray();

	float instructionTicker;
	float progress;

	StringBuilder output = new StringBuilder();

	static final TextureRegion ATOM_HIGHLIGHT = Module.loadImage(HyperDrive.class, "atom_highlight");
	private static final String queueText = Strings.get("game.hyperdrive.Queue");

	private boolean smallMode;

	public Objective(boolean smallMode)
	{
		this.smallMode = smallMode;

		FileHandle f = Gdx.files.internal("data/misc/molecules.data");

		// Splits on LF or CRLF line endings; blank lines are skipped below, and every other line
		// must parse as a TargetMolecule.
		Array<String> allStrings = new Array<String>(f.readString().split("\\r?\\n"));

		for (String s : allStrings)
		{
			if (s.isEmpty()) continue;
			allMolecules.add(new TargetMolecule(s));
		}

		setSize(OBJECTIVE_WIDTH, OBJECTIVE_HEIGHT);
		setPosition(0, HyperDrive.FRAME_HEIGHT - OBJECTIVE_HEIGHT);

		nextMolecule(false);

		setColor(Colours.green_0);
	}

	public void refreshDeadAtoms()
	{
		for (int i = 0; i < AtomBox.self.deadAtoms.size; i++)
		{
			Atom a = AtomBox.self.deadAtoms.get(i);
			a.setActive(false);
			addActor(a);
			// Atom i sits i+1 atom widths left of the right edge minus the gap, shifted half a
			// width right. With width 40 and gap 6 on a 600-wide bar, atom 0 lands at 574 and atom
			// 1 at 534.
			a.setPosition(getWidth() - QUEUE_GAP - a.getWidth() * (i + 1) + a.getWidth() / 2, TargetMolecule.targetAtomSize / 2 + QUEUE_GAP);
		}
	}

	private boolean check(Atom a)
	{
		// The target's hash is its first atom's hackyHash, taken after the atoms were reversed.
		return a.hackyHash() == currentMolecule.hash;
	}

	public void setMolecule(TargetMolecule m)
	{
		int moleculesMade = UserProfile.get().getSaveableAction(UserProfile.SaveableAction.MoleculesMade);

		// In the first four makes the passed molecule is ignored, so the earliest targets follow
		// file order; the bag still loses an index.
		if (moleculesMade < 4)
		{
			m = allMolecules.get(moleculesMade);
		}

		// Finishing a previous target flashes the bar and awards progress by atom count; for
		// example, a 6-atom hexagon adds 0.3. The constructor's first call and deserialise have no
		// previous target here, so they award nothing.
		if (currentMolecule != null)
		{
			currentMolecule.remove();
			flash();
			addProgress(currentMolecule.atoms.size * PROGRESS_PER_ATOM);
		}

		currentMolecule = m;

		addActor(m);
	}

	public void nextMolecule(boolean updateDoneness)
	{
		if (indexBag.size == 0)
		{
			setupIndices();
		}

		// Takes from the front of the shuffled bag, so consecutive calls walk it in shuffled
		// order.
		setMolecule(allMolecules.get(indexBag.removeIndex(0)));

		if (updateDoneness)
		{
			HyperDrive.self.atomBox.updateDoneNess();
		}
	}

	private void setupIndices()
	{
		for (int i = 0; i < allMolecules.size; i++)
		{
			indexBag.add(i);
		}

		indexBag.shuffle();
	}

	@Override
	public void act(float delta)
	{
		super.act(delta);
		instructionTicker += delta;
	}

	public void addProgress(float f)
	{
		progress += f;
		updateProgress();
	}

	public void updateProgress()
	{
		// Sends the accumulated total, not the increment.
		Instruction.setProgress(progress).send();
	}

	public void flash()
	{
		setColor(Colours.green_2);
		addAction(Actions.sequence(Actions.delay(0.3f), Actions.color(Colours.dark, 0.5f)));
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		EricBox.draw(batch, getX(), getY(), TARGET_MOLECULE_SECTION, getHeight(), 1);
		EricBox.draw(batch, getX() + TARGET_MOLECULE_SECTION - 1 * Spaceheist.SCALE, getY(), MAIN_SECTION, getHeight(), 1);

		batch.setColor(Colours.light);

		HyperDrive.HelpStage stage = HyperDrive.self.getHelpStage();

		// During the help stages, the hint text replaces the name, the queue label and the queue
		// highlight.
		if (stage != HyperDrive.HelpStage.Normal)
		{
			int gap = 5 * Spaceheist.SCALE;

			String s = stage == HyperDrive.HelpStage.Basic ? Strings.get("game.hyperdrive.Hint1") : Strings.get("game.hyperdrive.Hint2");

			TannFont.font.drawWrapped(batch, s, (int) (getX() + TARGET_MOLECULE_SECTION + gap), (int) (getY() + getHeight() / 2 - TannFont.font.getHeight() / 2), HyperDrive.FRAME_WIDTH - TARGET_MOLECULE_SECTION - gap * 2, Align.left);
		}
		else
		{

			// Small mode, which HyperDrive selects for frames under 300 scaled units wide, omits
			// the name.
			if (!smallMode) TannFont.font.draw(batch, currentMolecule.name, (int) (getX() + TargetMolecule.xPos + TargetMolecule.targetWidth), (int) (getY() + getHeight() / 2 - TannFont.font.getHeight() / 2));

			TannFont.font.draw(batch, queueText, (int) (getX() + OBJECTIVE_WIDTH - TannFont.font.getWidth(queueText) - QUEUE_GAP * 2), (int) (getY() + getHeight() - TannFont.font.getHeight() - 4 * Spaceheist.SCALE));

			if (AtomBox.self.deadAtoms.size > 0)
			{
				Draw.drawCenteredScaled(batch, ATOM_HIGHLIGHT, getX() + getWidth() - QUEUE_GAP - TargetMolecule.targetAtomSize / 2, getY() + QUEUE_GAP + TargetMolecule.targetAtomSize / 2);
			}
		}

		super.draw(batch, parentAlpha);
	}

	public String serialise()
	{
		output.setLength(0);
		// For example, target 3, progress 0.25 and bag 5,1,7 give "3&0.25&5%1%7"; an empty bag
		// leaves the last field empty.
		output.append(allMolecules.indexOf(currentMolecule, true));
		output.append("&");
		output.append(progress);
		output.append("&");

		for (int i = 0; i < indexBag.size; i++)
		{
			output.append(indexBag.get(i));

			if (i < indexBag.size - 1)
			{
				output.append("%");
			}
		}

		return output.toString();
	}

	public void deserialise(String string)
	{
		String[] split = string.split("&", -1);

		if (currentMolecule != null)
		{
			currentMolecule.remove();
			currentMolecule = null;
		}

		// Progress is overwritten right after, and during the first four makes setMolecule swaps
		// in the file-order target regardless of the saved index.
		setMolecule(allMolecules.get(Integer.valueOf(split[0])));
		progress = Float.parseFloat(split[1]);
		indexBag.clear();

		for (String s : split[2].split("%"))
		{
			// An empty bag field splits into one empty string, which this skips.
			if (s.length() == 0) continue;
			indexBag.add(Integer.valueOf(s));
		}
	}

	public void check()
	{
		// Only the first matching atom counts. The loop stops after one molecule is made, calls
		// destroyAll on that atom and advances to the next target, updating doneness.
		for (Atom a : AtomBox.self.activeAtoms)
		{
			boolean removed = HyperDrive.self.objective.check(a);

			if (!removed) continue;

			if (HyperDrive.self.isCurrentModule()) Sounds.playSound(Sounds.HYPERDRIVE_MAKE);

			UserProfile.get().incrementSaveableAction(UserProfile.SaveableAction.MoleculesMade);

			a.createBlobParticles();

			a.destroyAll(false);
			HyperDrive.self.objective.nextMolecule(true);

			break;
		}
	}
}
