/*
 * Lays out one selector per module in a vertical column whose height is the screen height minus
 * the progress bar, and turns a click on a free module into a switch through
 * GameScreen.startSwitch. All state comes from the shared GameScreen.self, so its modules must
 * already be filled before construction, because the layout and the selectors are built once from
 * them. refreshModuleOccupancy, showASwitchNotification and updateAllSlidiness recompute selector
 * flags from module state whenever they are called. While the current module has a Lock hazard,
 * draw covers the column with padlocks and touches that reach the sidebar raise an alert.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;

public class SideBar extends Group {


	public static int PADDING = SCALE * 10;
	public static final int WIDTH = 64 * SCALE;
	/**
	 * Assigned at the start of the constructor, so it refers to the most recently built sidebar.
	 */
	public static SideBar self;

	/**
	 * Filled in reverse module order: index k holds module numModules-1-k, which sits highest on
	 * screen, so index 0 is the top selector.
	 */
	public final Array<ModuleSelectorGameScreen> moduleSelectors;


	// Try to display switch notifications in this order:
	private IntArray checkOrder;

	private final float topY;
	private final float bottomY;

	public SideBar()
	{
		self = this;

		final int numModules = GameScreen.self.modules.size;
		float dy;
		float startY;

		moduleSelectors = new Array<ModuleSelectorGameScreen>(6);

		setSize(WIDTH, Gdx.graphics.getHeight() - GameScreen.progressHeight);

		// Each selector gets at most 92*SCALE of spacing, and with fewer modules they share the
		// height evenly. Example with SCALE 1, four modules and height 600: totalSize is min(368,
		// 600) = 368, dy is 73.6 and startY is 300 - 184 = 116, giving selector centres at 189.6,
		// 263.2, 336.8 and 410.4.
		float maxDy = 92 * SCALE; // 55 px height, 92 = 55 + 37
		{
			float totalSize = Math.min(numModules * maxDy, getHeight());
			dy = totalSize / (numModules + 1);
			startY = getY() + getHeight() / 2 - totalSize / 2;
		}

		// Padlock band for draw, running from the lowest selector centre (startY + dy) to the
		// highest (startY + numModules*dy), adjusted by half a 55*SCALE selector and small
		// offsets.
		bottomY = startY + dy - (55*SCALE) / 2 + 7 * SCALE;
		topY = numModules * dy + startY + (55*SCALE)/2 - 5*SCALE;

		{
			for (int i = numModules - 1; i >= 0; i--)
			{
				// First module at the top (so loop backwards)
				final Module m = GameScreen.self.modules.get(i);
				final ModuleSelectorGameScreen selector = new ModuleSelectorGameScreen(m);
				selector.setPosition(0, (int) ((i + 1) * dy + startY - selector.getHeight()/2));
				// onClickModuleSelector is an instance field, so it is already initialised by the
				// time the constructor body runs here.
				selector.addListener(onClickModuleSelector);

				moduleSelectors.add(selector);
				addActor(selector);
			}
		}

		// Block clicks on the sidebar while locked into the current module
		this.addListener(new InputListener() {
			@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				if (GameScreen.self.currentModule != null)
					if (GameScreen.self.currentModule.hasHazard(Hazard.HazardType.Lock))
					{
						Overlays.get().showAlert(Strings.get("game.LockedIn"));
						event.stop();
						return true;
					}

				return false;
			}
		});
	}

	/**
	 * Compares exact runtime classes, so a subclass of moduleClass does not match; returns the
	 * first match, or null if there is none.
	 */
	public ModuleSelectorGameScreen getByClass(Class<? extends Module> moduleClass)
	{
		for (final ModuleSelectorGameScreen ms : moduleSelectors)
		{
			if (ms.getModule().getClass() == moduleClass)
				return ms;
		}

		return null;
	}

	/**
	 * A playerId of zero or more means occupied. The local player's module glows and is raised in
	 * draw order, and modules held by others are disabled; x is reset to 0 before updateSlideState
	 * recomputes the slide.
	 */
	public void refreshModuleOccupancy()
	{
		// Grey out or highlight module selectors based on current occupancy
		for (final ModuleSelectorGameScreen ms : moduleSelectors)
		{
			final Module m = ms.getModule();
			final boolean occupiedByMe = m.playerId == Spaceheist.self.id;
			final boolean occupied = m.playerId >= 0;
			ms.glow = occupiedByMe;
			ms.disabled = occupied && !occupiedByMe;

			if (occupiedByMe)
				ms.setZIndex(1000);

			ms.setX(0);
			ms.updateSlideState();
		}
	}

	public void clearAllSwitchNotes()
	{
		for (final ModuleSelectorGameScreen ms : moduleSelectors)
		{
			ms.clearSwitchNote();
		}
	}

	/**
	 * Suggests at most one free module with work to switch to, and only in tutorial free play or
	 * in a non-tutorial mission of difficulty below 2. Notes are cleared before the current-module
	 * check, so while the current module still has work, no selector shows a note.
	 */
	public void showASwitchNotification()
	{
		boolean tutorialFreePlay;
		boolean regularEasyGame;
		boolean autoHighlightActive;

		tutorialFreePlay = Tutorial.getState() == Tutorial.TutorialState.f0FreePlay;
		regularEasyGame = !Tutorial.active && GameScreen.self.mission.difficulty < 2;

		autoHighlightActive = regularEasyGame || tutorialFreePlay;

		if (!autoHighlightActive)
			return;

		clearAllSwitchNotes();

		// Only suggest a switch once the current module has nothing left to do
		final Module current = GameScreen.self.currentModule;
		if (current == null || current.stuffToDo())
			return;

		// Default order: top to bottom
		if (checkOrder == null)
		{
			checkOrder = new IntArray();
			for (int i = 0; i < moduleSelectors.size; i++)
				checkOrder.add(i);
		}

		// The list is built once and then shuffled on every call, so the pick among qualifying
		// modules is random rather than top to bottom. A module counts as free only when its
		// playerId is exactly -1.
		checkOrder.shuffle();

		// Find first appropriate free module in order
		// Add switch note
		for (int orderIndex = 0; orderIndex < checkOrder.size; orderIndex++)
		{
			final int selectorIndex = checkOrder.get(orderIndex);
			final ModuleSelectorGameScreen selector = moduleSelectors.get(selectorIndex);
			final Module mod = selector.getModule();
			if (mod.playerId == -1 && mod.stuffToDo())
			{
				selector.addSwitchNote(false);
				return;
			}
		}
	}

	public void updateAllSlidiness()
	{
		for (final ModuleSelectorGameScreen selector : moduleSelectors)
			selector.updateSlideState();
	}

	@Override public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);

		Module current = GameScreen.self.currentModule;
		if (current != null && current.hasHazard(Hazard.HazardType.Lock))
		{
			batch.setColor(1,1,1,1);
			final float bottom = bottomY;
			final float top = topY;
			final int numModules = GameScreen.self.modules.size;
			// Example with four modules: 6 intervals give seven padlocks, drawn from bottom to top
			// inclusive at x = getX() + 30*SCALE.
			final int numPadlocks = (int)(numModules * 1.5f);
			final float dy = (top - bottom) / numPadlocks;

			for (int i = 0; i < numPadlocks + 1; i++)
			{
				Draw.drawCenteredScaled(batch, Warning.WarningType.Lock.hazardPic, getX() + 30*SCALE, (int) (i * dy + bottom));
			}
		}
	}

	private final InputListener onClickModuleSelector = new InputListener() {
		@Override public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
		{
			// One listener instance serves every selector; getListenerActor returns the selector
			// that the listener was attached to.
			final ModuleSelectorGameScreen ms = (ModuleSelectorGameScreen) event.getListenerActor();
			boolean ret = false;

			// Clicking starts a switch only when none is in progress, the target is unoccupied,
			// there is a current module that allows it and the tutorial permits it. Otherwise the
			// touch passes on.
			if (GameScreen.self.switchState == GameScreen.SwitchState.NONE && ms.getModule().playerId < 0 && GameScreen.self.currentModule != null && GameScreen.self.currentModule.allowSwitching()
						&& Tutorial.allowAction(Tutorial.GameAction.SwitchTo, ms.getModule().getClass()))
			{
				GameScreen.self.startSwitch(ms.getModule());
				event.stop();
				ret = true;
			}
			return ret;
		}
	};

}
