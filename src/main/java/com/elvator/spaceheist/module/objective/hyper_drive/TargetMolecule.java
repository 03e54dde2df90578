/*
 * Parses one data line of the form key:type:letters into a target molecule. The key picks the
 * display name, the type picks fixed positions and links, and each letter becomes one inactive
 * atom. The atoms are then reversed and added as children. The first atom's hackyHash is kept, and
 * player atoms are matched against it.
 */
package com.elvator.spaceheist.module.objective.hyper_drive;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Strings;

public class TargetMolecule extends Group
{
	public enum MoleculeType
	{
		cross, tee, hexagon, triangle, hexad, construct, triad, pair;
	}

	MoleculeType type;
	public static final int targetHeight = Objective.OBJECTIVE_HEIGHT;
	public static final int targetWidth = Spaceheist.SCALE * 50;
	public static final int xPos = Spaceheist.SCALE * 35;
	public static final int targetAtomSize = Spaceheist.SCALE * 20;

	public Array<Atom> atoms = new Array<Atom>();

	String name;

	public int hash;

	public TargetMolecule(String input)
	{
		setSize(targetWidth, targetHeight);
		setPosition(xPos, getHeight() / 2);

		// The switch reads fixed indices, so the number of letters must suit the type: 5 for
		// cross, 4 for tee, 6 for hexagon, 3 for triangle, 7 for hexad, 8 for construct, 4 for
		// triad and 2 for pair. Fewer letters throw an exception.
		String[] split = input.split(":");

		name = Strings.get("game.hyperdrive.molecule." + split[0]);
		type = MoleculeType.valueOf(split[1]);

		for (char c : split[2].toCharArray())
		{
			atoms.add(new Atom(Atom.AtomType.valueOf(c + ""), false, -1));
		}

		int gap = Spaceheist.SCALE;

		// These are the spans left for positions after one atom's size and a gap: with a scale of
		// 2, w = 100-40-2 = 58 and h = 80-40-2 = 38.
		int w = (int) getWidth() - targetAtomSize - gap;
		int h = (int) getHeight() - targetAtomSize - gap;

		switch (type)
		{
		case cross:
			atoms.get(0).setPosition(0, 0);
			atoms.get(1).setPosition(w / 2, 0);
			atoms.get(2).setPosition(-w / 2, 0);
			atoms.get(3).setPosition(0, h / 2);
			atoms.get(4).setPosition(0, -h / 2);

			for (int i = 1; i < 5; i++)
			{
				connect(0, i);
			}
			break;
		case tee:
			atoms.get(0).setPosition(0, h / 3);
			atoms.get(1).setPosition(w / 2, h / 3);
			atoms.get(2).setPosition(-w / 2, h / 3);
			atoms.get(3).setPosition(0, -h / 3);

			for (int i = 1; i < 4; i++)
			{
				connect(0, i);
			}

			break;
		case hexagon:
			for (int i = 0; i < 6; i++)
			{
				// Places six atoms at 60-degree steps on an ellipse with semi-axes w/2 and h/2,
				// linking each to the next and the last back to the first.
				double angle = (Math.PI / 3) * i;

				atoms.get(i).setPosition((float) Math.cos(angle) * w / 2, (float) Math.sin(angle) * h / 2);

				connect(i, (i + 1) % 6);
			}
			break;
		case triangle:
			atoms.get(0).setPosition(0, h / 2);
			atoms.get(1).setPosition(-w / 2, -h / 2);
			atoms.get(2).setPosition(w / 2, -h / 2);

			for (int i = 1; i < 3; i++)
			{
				connect(0, i);
			}

			break;
		case hexad:
			atoms.get(0).setPosition(0, 0);

			for (int i = 1; i < 7; i++)
			{
				double angle = (Math.PI / 3) * i;

				// These are the same six ring positions, starting at 60 degrees instead of 0, each
				// linked to the centre atom.
				atoms.get(i).setPosition((float) Math.cos(angle) * w / 2, (float) Math.sin(angle) * h / 2);

				connect(0, i);
			}

			break;
		case construct:
			atoms.get(0).setPosition(-w / 2, 0);

			atoms.get(1).setPosition(-w / 2 + w / 3, 0);
			atoms.get(2).setPosition(-w / 2 + w / 3, -h / 3);
			atoms.get(3).setPosition(-w / 2 + w / 3, h / 3);

			atoms.get(4).setPosition(-w / 2 + (w / 3) * 2, 0);
			atoms.get(5).setPosition(-w / 2 + (w / 3) * 2, -h / 3);
			atoms.get(6).setPosition(-w / 2 + (w / 3) * 2, h / 3);

			atoms.get(7).setPosition(w / 2, 0);

			connect(1, 0);
			connect(1, 2);
			connect(1, 3);
			connect(1, 4);

			connect(4, 5);
			connect(4, 6);
			connect(4, 7);
			break;
		case triad:
			atoms.get(0).setPosition(0, h / 12);
			atoms.get(1).setPosition(0, -h / 2);
			atoms.get(2).setPosition(w / 2, h / 2);
			atoms.get(3).setPosition(-w / 2, h / 2);

			connect(0, 1);
			connect(0, 2);
			connect(0, 3);

			break;
		case pair:
			atoms.get(0).setPosition(-w / 2, 0);
			atoms.get(1).setPosition(w / 2, 0);

			connect(0, 1);
			break;

		}

		// After reversal the last laid-out atom comes first and is the one hashed; for construct
		// this is the atom at w/2.
		atoms.reverse();

		for (Atom a : atoms)
		{
			addActor(a);
		}

		hash = atoms.get(0).hackyHash();
	}

	void connect(int a, int b)
	{
		atoms.get(a).connect(atoms.get(b));
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		for (Atom atom : atoms)
		{
			// Every atom's preDraw runs before any atom is drawn as a child, so whatever preDraw
			// draws lies beneath all the atoms.
			atom.preDraw(batch, true);
		}

		super.draw(batch, parentAlpha);
	}
}
