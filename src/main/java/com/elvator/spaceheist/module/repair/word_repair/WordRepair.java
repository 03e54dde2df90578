/*
 * Runs a repair minigame in which the player picks a damaged module, then clicks four shuffled
 * pieces of a sentence in their correct order; each completed sentence repairs that module by one
 * step through RepairUtils. The module-click listener sets fixing and currentModuleSelector and
 * calls addWords, which fills words and the four WordHolders; the word-click listener grows
 * currentWords, and reposition either finishes the sentence or fails. A wrong click fades every
 * word and refills after a delay; back and reset undo the selection. init must run before any
 * click, because it builds the selectors, holders, answer holder and lines. Sentences are shared
 * statically and handed out in a reshuffled cycle.
 */
package com.elvator.spaceheist.module.repair.word_repair;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.mission.tutorial.Tutorial.GameAction;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.ModuleBackground;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.module.repair.ModuleSelectorRepair;
import com.elvator.spaceheist.module.repair.RepairUtils;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher.DamageCause;
import com.elvator.ui.EricLine;
import com.elvator.ui.EricLine.Side;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

public class WordRepair extends Module implements EnergySpender {

	/**
	 * Points at the most recently constructed instance; the constructor assigns it.
	 */
	public static WordRepair self;

	private final static TextureRegion motif_top_left = Module.loadImage(WordRepair.class, "motif_top_left");
	private final static TextureRegion motif_top_right = Module.loadImage(WordRepair.class, "motif_top_right");
	private final static TextureRegion motif_bottom_left = Module.loadImage(WordRepair.class, "motif_bottom_left");
	private final static TextureRegion motif_bottom_right = Module.loadImage(WordRepair.class, "motif_bottom_right");

	static final int ui_y = 20 * Spaceheist.SCALE;
	static final int ui_x = GameScreen.leftMargin;
	static final int ui_width = MODULE_WIDTH - GameScreen.leftMargin - GameScreen.rightMargin;

	static final int ui_height = MODULE_HEIGHT - GameScreen.progressHeight - ui_y;

	/**
	 * Vertical room left after two selector-height rows and the answer holder, split into eight
	 * equal gaps; the positions below use one gap under the answer holder and three above each of
	 * the next two rows, so seven of the eight.
	 */
	static final float GAP = (ui_height - ModuleSelectorRepair.BASE_HEIGHT - ModuleSelectorRepair.BASE_HEIGHT - AnswerHolder.HEIGHT) / 8;

	static final float BOTTOM_GAP_MULTIPLIER = 1;
	static final float MIDDLE_GAP_MULTIPLIER = 3;

	/**
	 * Centre of the answer holder, as init places it at this value minus half its height.
	 */
	static final int ANSWER_Y = (int) (ui_y + GAP * BOTTOM_GAP_MULTIPLIER + AnswerHolder.HEIGHT / 2);

	/**
	 * Centre of the central module, as init places it at this value minus half its height.
	 */
	static final int CENTRAL_MODULE_Y = (int) (ANSWER_Y + AnswerHolder.HEIGHT / 2 + GAP * MIDDLE_GAP_MULTIPLIER + ModuleSelectorRepair.BASE_HEIGHT
			/ 2);

	/**
	 * Passed to every selector's setOriginalPosition, three gaps plus half a base height above the
	 * central module's centre.
	 */
	static final int SELECTOR_Y = (int) (CENTRAL_MODULE_Y + GAP * MIDDLE_GAP_MULTIPLIER + ModuleSelectorRepair.BASE_HEIGHT / 2);

	static final int WORDHOLDER_Y_GAP = 50 * Spaceheist.SCALE;

	/**
	 * Static, so all instances walk the same shuffled cycle of sentences.
	 */
	static int sentenceIndex = 0;

	static Array<String> sentences = new Array<String>();
	static {
		// load sentences until the first entry without a comma
		for (int i = 1;; i++) {
			// Keys start at repair.1 and count up with no gap; each accepted entry must contain a
			// comma.
			String s = Strings.get("repair." + (i));
			if (s.indexOf(',') < 0) {
				break;
			}
			sentences.add(s);
		}
		// Shuffled once at class load; randomSentence reshuffles after each full cycle.
		sentences.shuffle();
	}

	AnswerHolder answerHolder;

	ModuleSelectorRepair centralModule;
	ModuleSelectorRepair currentModuleSelector;

	String currentSentence;

	EricLine[] ericLineModuleSelectors;
	EricLine ericLinetoAnswer;
	EricLine[] ericLineWordHolder = new EricLine[4];
	EricLine[] ericLineRefreshButton = new EricLine[2];

	/**
	 * True while a module is chosen and words are showing; a selector click in this state goes
	 * back instead of choosing.
	 */
	boolean fixing;
	/**
	 * When false, both click listeners return false without consuming the touch.
	 */
	boolean enabled = true;

	/**
	 * Index i here matches ericLineModuleSelectors[i], which activateEricLines depends on; only
	 * clear and add touch it, so order holds.
	 */
	Array<ModuleSelectorRepair> moduleSelectors = new Array<ModuleSelectorRepair>(false, 6);
	/**
	 * All four Word actors of the current sentence, in shuffled order.
	 */
	Array<Word> words = new Array<Word>(true, 4);
	/**
	 * Words placed so far, in click order; its size is the position the next click must match.
	 */
	Array<Word> currentWords = new Array<Word>(true, 4);

	private final WordHolder[] wordHolders = new WordHolder[4];
	/**
	 * The words.size check also keeps a refill from doubling up if words were already reloaded
	 * during the delay, for example by refreshWord.
	 */
	private final Runnable addWordsRunnable = new Runnable() {
		public void run() {
			// Going back or leaving the station during the delay cancels the refill.
			if (fixing && words.size == 0) addWords();
		}
	};

	/**
	 * True when the frame is too narrow for the base selector width plus two holders side by side;
	 * the central module and lines are then left off the stage and holders sit in a 2x2 grid.
	 */
	private boolean smallMode;

	InputListener moduleClick;

	InputListener wordClick;

	private final Flasher flasher;

	public WordRepair() {
		super("Repair");
		self = this;

		addActor(new ModuleBackground(5));

		Actor frame = new UIFrame(new Color(21f / 255f, 13f / 255f, 10f / 255f, 1));
		frame.setBounds(ui_x, ui_y, ui_width, ui_height);
		addActor(frame);

		// Fixed at construction, since it depends only on static sizes.
		smallMode = ui_width - ModuleSelectorRepair.BASE_WIDTH < WordHolder.WIDTH * 2;

		// add motifs
		int inset = 2 * Spaceheist.SCALE;

		// setScale does not change an Image's width or height, so the right and top offsets
		// multiply the region size by SCALE by hand.
		Actor top_left = new Image(motif_top_left);
		top_left.setScale(Spaceheist.SCALE);
		top_left.setPosition(ui_x + inset, ui_y + ui_height - inset - motif_top_left.getRegionHeight() * Spaceheist.SCALE);
		addActor(top_left);

		Actor top_right = new Image(motif_top_right);
		top_right.setScale(Spaceheist.SCALE);
		top_right.setPosition(ui_x + ui_width - inset - motif_top_right.getRegionWidth() * Spaceheist.SCALE,
				ui_y + ui_height - inset - motif_top_right.getRegionHeight() * Spaceheist.SCALE);
		addActor(top_right);

		Actor bottom_left = new Image(motif_bottom_left);
		bottom_left.setScale(Spaceheist.SCALE);
		bottom_left.setPosition(ui_x + inset, ui_y + inset);
		addActor(bottom_left);

		Actor bottom_right = new Image(motif_bottom_right);
		bottom_right.setScale(Spaceheist.SCALE);
		bottom_right.setPosition(ui_x + ui_width - inset - motif_bottom_right.getRegionWidth() * Spaceheist.SCALE, ui_y + inset);
		addActor(bottom_right);

		moduleClick = new InputListener() {

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Restores the dark tint set back from the teal highlight shown on press.
				ModuleSelectorRepair clicked = (ModuleSelectorRepair) event.getTarget();
				clicked.setColor(Colours.dark);
			}

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				boolean consumed = false;
				if (!enabled) {
					return false;
				}

				ModuleSelectorRepair clicked = (ModuleSelectorRepair) event.getTarget();
				// The tutorial may refuse the action; the touch is then left unconsumed.
				if (Tutorial.allowAction(GameAction.SelectInRepair, clicked.module.getClass())) {
					clicked.setColor(Colours.teal_0);
					if (fixing) {
						back();
						Sounds.playSound(Sounds.BACK);
					} else {

						// Damage and hazard count are summed, so a module with hazards but no
						// damage still counts as needing repair.
						if (clicked.module.getDamage() + clicked.module.getHazards().size > 0) {
							Sounds.playSound(Sounds.SELECT);
							fixing = true;
							// Stops every selector's running actions and finds the clicked one to
							// bind to the central module and light its line.
							for (ModuleSelectorRepair m : moduleSelectors) {
								m.clearActions();
								if (clicked == m) {
									currentModuleSelector = m;
									centralModule.setModule(currentModuleSelector.module);

									int index = moduleSelectors.indexOf(m, true);
									activateEricLines(index, true);
								}
							}
							addWords();
							clicked.setHighlight(true);
							Tutorial.action(GameAction.SelectInRepair, clicked.module.getClass());
						} else
							Spaceheist.self.log("That module has taken no damage!");
					}
					event.stop();
					consumed = true;
				}

				return consumed;
			}
		};

		wordClick = new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				boolean consumed = false;
				if (!enabled) {
					return false;
				}
				Word clicked = (Word) event.getTarget();
				// Faded or already placed words are ignored, since clearWords and a placed word
				// set isUp false.
				if (clicked.ready && clicked.isUp) {
					clicked.setColor(1, 1, 1, 1);

					// Accepts only the next word: with two words placed, only the word whose
					// position is 2 is taken, and any other word triggers failure.
					if (clicked.position == currentWords.size) {
						currentWords.add(clicked);
						clicked.isUp = false;

						reposition();
					} else {
						failure();
					}

					event.stop();
					consumed = true;
				}
				return consumed;
			}

		};

		// Bounds are read in the constructor; the colour is red_1 darkened to 40% of each channel.
		flasher = new Flasher(getX(), getY(), getWidth(), getHeight(), new Color(Colours.red_1.r * 0.4f, Colours.red_1.g * 0.4f,
				Colours.red_1.b * 0.4f, 1));
		addActor(flasher);
	}

	/**
	 * Called when the user makes an error
	 */
	protected void failure() {
		// A second wrong click during the fade finds words already empty and does nothing.
		if (words.size == 0) {
			return;
		}
		clearWords();
		for (WordHolder wh : wordHolders) {
			wh.failure();
		}
		// The fade in clearWords lasts 0.2 s, so the refill arrives after the old words are gone.
		addAction(Actions.delay(0.6f, Actions.run(addWordsRunnable)));
		Sounds.playSound(Sounds.TYPE_FAIL);
	}

	/**
	 * Turns off every selector line, then sets only the given one; word holder lines follow active
	 * as well. back passes index 0, so at least one selector must exist.
	 */
	protected void activateEricLines(int index, boolean active) {
		for (EricLine e : ericLineModuleSelectors) {
			e.setActive(false);
		}
		ericLineModuleSelectors[index].setActive(active);

		for (EricLine e : ericLineWordHolder) {
			e.setActive(active);
		}

	}

	/**
	 * Returns the next sentence in the shuffled order; after the last one the index wraps to 0 and
	 * the list reshuffles, so the same sentence can come twice in a row across a wrap.
	 */
	static String randomSentence() {
		String sentence = sentences.get(sentenceIndex++);
		if (sentenceIndex == sentences.size) {
			sentenceIndex = 0;
			sentences.shuffle();
		}

		return sentence;
	}

	void failureFlash() {
		flasher.flash();
	}

	@Override
	public void init() {

		moduleSelectors.clear();

		// One selector per module on the game screen, all sharing the moduleClick listener.
		for (Module m : GameScreen.self.modules) {
			ModuleSelectorRepair ms = new ModuleSelectorRepair(m);
			ms.addListener(moduleClick);
			moduleSelectors.add(ms);
			addActor(ms);
		}

		for (int i = 0; i < moduleSelectors.size; i++) {
			ModuleSelectorRepair msr = moduleSelectors.get(i);
			msr.setOriginalPosition(i, moduleSelectors.size, SELECTOR_Y);
		}

		// The central module doubles in size unless the width left after two selector widths and
		// two holders is under 80 * SCALE.
		int scale = 2;
		if (ui_width - ModuleSelectorRepair.BASE_WIDTH * 2 - WordHolder.WIDTH * 2 < 80 * Spaceheist.SCALE) {
			scale = 1;
		}

		centralModule = new ModuleSelectorRepair(null, scale);
		if (!smallMode) {
			addActor(centralModule);
		}
		centralModule.setPosition((int) (ui_x + ui_width / 2f - centralModule.getWidth() / 2f), CENTRAL_MODULE_Y - centralModule.getHeight() / 2f);

		answerHolder = new AnswerHolder();
		addActor(answerHolder);
		answerHolder.setWidth(ui_width);
		answerHolder.setPosition(ui_x, ANSWER_Y - answerHolder.getHeight() / 2f);

		// Horizontal space not used by the central module and two holders, split into four gaps.
		int wordScreenGap = (int) ((ui_width - centralModule.getWidth() - WordHolder.WIDTH * 2) / 4f);

		// Vertical room between the answer holder's top and the selector row.
		float availableheight = SELECTOR_Y - (answerHolder.getY() + answerHolder.getHeight());

		for (int i = 0; i < 4; i++) {

			WordHolder ws = new WordHolder();
			wordHolders[i] = ws;
			if (smallMode) {
				float halfHeight = ws.getHeight() / 2f;
				// Holders 0 and 1 sit above the middle line and 2 and 3 below; i % 2 puts even
				// holders at three quarters of the width, odd at one quarter.
				float offsety = (halfHeight + (5 * Spaceheist.SCALE)) * (i / 2 == 0 ? 1 : -1);
				float midy = answerHolder.getY() + answerHolder.getHeight() + availableheight / 2f + offsety;
				float midx = getX() + ui_x + (i % 2 == 0 ? 3 * (ui_width / 4) : 1 * (ui_width / 4));

				// Each holder takes half the frame width minus 7 * SCALE.
				float availablewidth = (ui_width - (14 * Spaceheist.SCALE)) / 2;
				ws.setSize(availablewidth, ws.getHeight());

				ws.setupOriginalPosition((int) midx, (int) midy);
			} else {
				// Takes away half the room between the central module's top and SELECTOR_Y; 35% of
				// what two holder heights leave becomes the gap at top and bottom.
				float realAvailableHeight = availableheight - (SELECTOR_Y - centralModule.getY() - centralModule.getHeight()) / 2f;
				float answerTop = answerHolder.getY() + answerHolder.getHeight();
				float gap = (realAvailableHeight - 2 * ws.getHeight()) * 0.35f;

				float top = answerTop + realAvailableHeight - ws.getHeight() / 2f - gap;
				float bottom = ws.getHeight() / 2f + answerTop + gap;
				int halfWordWidth = (int) ws.getWidth() / 2;
				// Even holders sit on the left, odd on the right; adding half a width turns the
				// left edge into the centre x that setupOriginalPosition takes.
				int wordX = i % 2 == 0 ? ui_x + wordScreenGap : ui_x + ui_width - wordScreenGap - WordHolder.WIDTH;
				wordX += halfWordWidth;
				if (i / 2 == 0) {
					ws.setupOriginalPosition(wordX, (int) top);
				} else {
					ws.setupOriginalPosition(wordX, (int) bottom);
				}
			}
			addActor(ws);

			// Kept even in smallMode so activateEricLines can toggle it while it is off the stage.
			ericLineWordHolder[i] = ws.ericLine;
			if (!smallMode) {
				addActor(ws.ericLine);
			}
		}

		ericLineModuleSelectors = new EricLine[moduleSelectors.size];
		for (int i = 0; i < moduleSelectors.size; i++) {
			ModuleSelectorRepair msr = moduleSelectors.get(i);
			EricLine e = new EricLine(msr, Side.Bot, centralModule, Side.Top);
			ericLineModuleSelectors[i] = e;
			if (!smallMode) {
				addActor(e);
			}
		}

		// Keeps the failure flash drawn above actors added after the constructor.
		flasher.toFront();
	}

	private void addWords() {
		GameScreen.self.showEnergyCrystals(true);
		currentSentence = randomSentence();

		for (int i = 0; i < 4; i++) {
			// Pooled words are reused, so old listeners are cleared before wordClick is added.
			Word word = Pools.obtain(Word.class);
			// The index given here is the word's correct position in the sentence.
			word.setup(currentSentence, i);
			addActor(word);
			words.add(word);

			word.clearListeners();
			word.addListener(wordClick);
		}
		// Shuffling before filling holders randomises where each word appears, while its position
		// still records the right order.
		words.shuffle();
		for (int i = 0; i < wordHolders.length; i++) {
			wordHolders[i].setWord(words.get(i));
		}

		flasher.toFront();
	}

	/**
	 * Clearing fixing also turns any pending refill in addWordsRunnable into a no-op.
	 */
	private void back() {
		for (ModuleSelectorRepair msr : moduleSelectors) {
			msr.setHighlight(false);
		}
		centralModule.setModule(null);

		GameScreen.self.showEnergyCrystals(false);

		fixing = false;
		clearWords();
		currentModuleSelector = null;
		activateEricLines(0, false);
	}

	/**
	 * Removes words at once without the fade, then runs back to drop the selection; called when
	 * the module deactivates.
	 */
	private void reset() {
		for (Word w : words) {
			removeActor(w);
		}
		words.clear();
		currentWords.clear();
		for (ModuleSelectorRepair m : moduleSelectors) {
			m.clearActions();
		}

		back();
		fixing = false;
	}

	/**
	 * Counts words whose position matches their slot in click order; because wordClick only
	 * accepts the next position, this equals currentWords.size, so order 4 means positions 0, 1,
	 * 2, 3 were placed.
	 */
	private void reposition() {
		int order = 0;
		for (Word w : currentWords) {
			if (w.position == order) {
				order++;
			}
		}
		if (currentWords.size > 0)
			drawLine();

		if (order == 4) {
			// sentence complete
			for (Word w : currentWords) {
				w.ready = false;
			}
			repairCurrent();
		} else
			Sounds.playSound(Sounds.TYPE_SUCCEED);
	}

	/**
	 * Repairs one step; a partly repaired module gets a fresh sentence, a fully repaired one ends
	 * selection. RepairDamage reaches the tutorial in both cases, after FullyRepair.
	 */
	private void repairCurrent() {
		Module m = currentModuleSelector.module;
		currentModuleSelector.flash();

		boolean fullyRepaired = RepairUtils.repairModule(m, 1);
		if (!fullyRepaired) {
			clearWords();
			addWords();
		} else {
			Tutorial.action(GameAction.FullyRepair, m.getClass());
			back();
		}
		Tutorial.action(GameAction.RepairDamage, m.getClass());
	}

	/**
	 * Centres the placed words with 5 * SCALE gaps: widths 40, 60 and 50 at SCALE 1 give 150 + 10
	 * = 160, so the first word starts at half the module width minus 80.
	 */
	private void drawLine() {
		float width = 0;
		for (Word ww : currentWords) {
			width += ww.getWidth();
		}
		float wordGap = 5 * Spaceheist.SCALE;
		// The gaps between the words count towards the width that is centred.
		float startx = getWidth() / 2 - (width + wordGap * (currentWords.size - 1)) / 2;

		for (Word ww : currentWords) {
			ww.clearActions();
			ww.addAction(Actions.moveTo(startx, answerHolder.getWordY() - ww.getHeight() / 2, 0.2f, Interpolation.pow2Out));
			startx += ww.getWidth() + wordGap;
		}
	}

	/**
	 * Both lists empty at once so new words can be added while the old ones still fade; each faded
	 * word returns to the pool.
	 */
	private void clearWords() {
		for (final Word w : words) {
			// A fading word can no longer be placed.
			w.isUp = false;
			w.addAction(Actions.sequence(Actions.alpha(0, 0.2f), Actions.run(new Runnable() {
				public void run() {
					removeActor(w);
					Pools.free(w);
				}
			})));
		}
		words.clear();
		currentWords.clear();
	}

	/**
	 * Prompt text is drawn after the children so it sits over the answer area; none shows while a
	 * module is selected and damage remains.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		int damageToRepair = RepairUtils.getTotalRepairable();
		if (damageToRepair == 0) {
			batch.setColor(Colours.light);
			TannFont.font.draw(batch, RepairUtils.noDmgString, (int) (getX() + getWidth() / 2f), answerHolder.getWordY(), Align.center);
		} else if (currentModuleSelector == null) {
			batch.setColor(Colours.light);
			TannFont.font.draw(batch, RepairUtils.selectModuleString, (int) (getX() + getWidth() / 2f), answerHolder.getWordY(), Align.center);
		}
		drawParticles(batch);
	}

	@Override
	public void serverTick(float delta) {
		super.serverTick(delta);
	}

	@Override
	public CharSequence serialise() {
		return "";
	}

	@Override
	public void deserialise(CharSequence s) {
	}

	/**
	 * Returns false on every path; spendEnergy runs only in the branch that sends the repair
	 * instruction.
	 */
	@Override
	public boolean doEnergy() {
		boolean isClear = true;

		for (Module m : GameScreen.self.modules) {
			if (m.getDamage() > 0 || m.getHazards().size > 0) {
				isClear = false;
				break;
			}
		}

		// A full repair instruction is sent only for a selected module with repairable damage;
		// otherwise the energy description flashes only while some module is still damaged or
		// hazarded.
		if (currentModuleSelector != null && currentModuleSelector.module.getRepairableAmount() != 0) {
			Instruction.damageModule(-MAX_DAMAGE, DamageCause.Ignore, currentModuleSelector.module.getClassname()).send();
			spendEnergy();
			back();

		} else {
			if (!isClear) {
				flashEnergyDescription();
			}
		}

		return false;
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
		// Leaving the station drops any selection and the words on screen.
		reset();
	}

	@Override
	public boolean stuffToDo() {
		return GameScreen.self.getTotalDamage() > 0;
	}

	/**
	 * Replaces the sentence without the failure sound, flashes or delay.
	 */
	public void refreshWord() {
		clearWords();
		addWords();
	}

	@Override
	public boolean canMalfunction() {
		return true;
	}

	@Override
	protected void malfunctionEffect(boolean activate) {
	}

	/**
	 * Matches the exact class, not subclasses, and returns the first match or null.
	 */
	public ModuleSelectorRepair getModuleSelectorByClass(Class<? extends Module> moduleClass) {
		for (ModuleSelectorRepair rms : moduleSelectors) {
			if (rms.module.getClass() == moduleClass) {
				return rms;
			}
		}
		return null;
	}
}
