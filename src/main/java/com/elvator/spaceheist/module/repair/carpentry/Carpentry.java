/*
 * Runs a repair minigame for the other ship modules, with one selector per module laid out above a
 * target shape. Clicking a damaged module's selector creates four candidate shapes and builds the
 * target from two of them. Placing shapes on the target calls completedRepair, which repairs one
 * point and deals again until the module is fully repaired. Spending energy instead sends a full
 * repair over the network. The selected selector (`current`) is shared state: the selector click
 * handler, deselectModule, doEnergy, completedRepair and draw all read or change it.
 */
package com.elvator.spaceheist.module.repair.carpentry;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.ModuleBackground;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.module.repair.ModuleSelectorRepair;
import com.elvator.spaceheist.module.repair.RepairUtils;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.ui.EricLine;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

public class Carpentry extends Module implements EnergySpender {

	/**
	 * Points at the most recently constructed instance; the constructor assigns it.
	 */
	public static Carpentry self;

	private static final TextureRegion motif_top_left = loadImage(WordRepair.class, "motif_top_left");
	private static final TextureRegion motif_top_right = loadImage(WordRepair.class, "motif_top_right");
	private static final TextureRegion motif_bottom_left = loadImage(WordRepair.class, "motif_bottom_left");
	private static final TextureRegion motif_bottom_right = loadImage(WordRepair.class, "motif_bottom_right");

	private static final int ui_y = 20 * Spaceheist.SCALE;
	private static final int ui_x = GameScreen.leftMargin;
	private static final int ui_width =
		(MODULE_WIDTH) - GameScreen.leftMargin - GameScreen.rightMargin;

	/**
	 * Height of the inner frame: the module height less the progress bar height and the bottom
	 * offset ui_y.
	 */
	private static final int ui_height =
			(MODULE_HEIGHT) - GameScreen.progressHeight - ui_y; 
	
	private static final int TARGET_Y,HELP_TEXT_Y,SELECTOR_Y;
	
	/**
	 * The highlighted selector, or null when no module is chosen; completedRepair needs it
	 * non-null.
	 */
	ModuleSelectorRepair current;
	
	Array<ModuleSelectorRepair> selectors = new Array<ModuleSelectorRepair>();

	/**
	 * The four candidate shapes the player drags onto the target; the target is built from two of
	 * them.
	 */
	Array<Shape> potentials = new Array<Shape>();

	/**
	 * Kept parallel to selectors: init adds one line per selector in the same loop, so the same
	 * index finds a selector's line.
	 */
	Array<EricLine> selectorLines = new Array<EricLine>(); 
	
	Flasher targetFlasher = new Flasher(0, 0, 0, 0, Colours.green_2);
	
	final boolean smallMode;
	Shape target;
	
	// vertical layout from the bottom: target, help text, then the module selectors
	static {
		// Example with ui_height 200, BASE_HEIGHT 40 and MAX_OBJECTIVE_HEIGHT 80: gap is 20, so
		// TARGET_Y is ui_y+20 and HELP_TEXT_Y is ui_y+125. SELECTOR_Y is ui_y+150. The compound
		// `+= gap/4f` truncates back to int.
		int totalHeight = ui_height;
		totalHeight -= ModuleSelectorRepair.BASE_HEIGHT;
		int gap = (totalHeight  - Shape.MAX_OBJECTIVE_HEIGHT)/ 4;
		int current = ui_y + gap;
		TARGET_Y = current;
		current += Shape.MAX_OBJECTIVE_HEIGHT;
		current += gap;
		current += gap/4f;
		HELP_TEXT_Y = current;
		current += gap/4f;
		SELECTOR_Y = current + gap;
	}
	
	public Carpentry() {
		super("Carpentry");
		self = this;
		
		int panelWidth = Shape._t_panel_bg.getRegionWidth();
		int tileWidth = Shape._t_tiles.get(0).getRegionWidth();
		
		// small mode unless the panel and tiles fit across and the two shape rows don't overlap
		if ((panelWidth + tileWidth * 6) * Spaceheist.SCALE < ui_width) {
			// Compares the top of the lower shape row with the bottom of the upper row, each
			// reaching 1.5 tile heights from its centre; the `*0` and `*1` terms are the row
			// indices used in setupShapePosition.
			if (getY(0.23f)+getY(0.33f)*0+Shape._t_tiles.get(0).getRegionHeight() * Spaceheist.SCALE * 3 / 2 <= getY(0.23f)+getY(0.33f)*1-Shape._t_tiles.get(0).getRegionHeight() * Spaceheist.SCALE * 3 / 2) {
				smallMode = false;
			} else
				smallMode = true;
		} else
			smallMode=true;
		
		target = new Shape(smallMode);
		target.setTarget();
		target.setPosition((int)((getWidth()-target.getWidth())/2), TARGET_Y);
		// Drops any listeners Shape attached, so the target itself takes no input.
		target.clearListeners();
		
		addActor(new ModuleBackground(57));
		Actor frame = new UIFrame(new Color(21f / 255f, 13f / 255f, 10f / 255f, 1));
		frame.setBounds(ui_x, ui_y, ui_width, ui_height);
		addActor(frame);

		int inset = 2 * Spaceheist.SCALE;
		{ // motifs
			{ // motifs
				Actor c = new Image(motif_top_left);
				c.setScale(Spaceheist.SCALE);
				c.setPosition(ui_x + inset, ui_y + ui_height - inset - motif_top_left.getRegionHeight() * Spaceheist.SCALE);

				addActor(c);
			}

			{ // motifs2
				Actor c = new Image(motif_top_right);
				c.setScale(Spaceheist.SCALE);
				c.setPosition(ui_x + ui_width - inset - motif_top_right.getRegionWidth() * Spaceheist.SCALE, ui_y + ui_height - inset - motif_top_right
						.getRegionHeight() * Spaceheist.SCALE);

				addActor(c);
			}

			{ // motifs3
				Actor c = new Image(motif_bottom_left);
				c.setScale(Spaceheist.SCALE);
				c.setPosition(ui_x + inset, ui_y + inset);

				addActor(c);
			}

			{ // motifs4
				Actor c = new Image(motif_bottom_right);
				c.setScale(Spaceheist.SCALE);
				c.setPosition(ui_x + ui_width - inset - motif_bottom_right.getRegionWidth() * Spaceheist.SCALE, ui_y +
						inset);

				addActor(c);
			}
		}
		
		addActor(target);
	}

	@Override
	public void activate() {
		
	}

	@Override
	public void deactivate() {
		// Leaving the module clears the shapes and the selection, so reactivating starts with
		// nothing chosen.
		deselectModule();
	}

	@Override
	public void init() {
		for (Module m : GameScreen.self.modules) {
			ModuleSelectorRepair msr = new ModuleSelectorRepair(m);
			selectors.add(msr);
		}
	
		InputListener moduleListener = new InputListener() {
			
			@Override
			public boolean touchDown(InputEvent event, float x1, float y1, int pointer, int button) {
				// Every listener here is added to a selector in init, so the event target is
				// always a ModuleSelectorRepair.
				ModuleSelectorRepair clicked = (ModuleSelectorRepair) event.getTarget();
				if (clicked == current) {
					deselectModule();
				}
				else {
					// Modules with nothing to repair can't be selected.
					if(clicked.module.getRepairableAmount() == 0) return false;
					
					// Deselect first so the old shapes, lines and highlight are cleared before new
					// shapes are dealt; deselect also hides the energy crystals, which are then
					// shown again.
					deselectModule();
					generateShapes();
					GameScreen.self.showEnergyCrystals(true);
					
					for (ModuleSelectorRepair msr : selectors) {
						if (msr == clicked) {
							current = msr;
							msr.setHighlight(true);
							
							selectorLines.get(selectors.indexOf(msr, true)).setActive(true);
						}
					}
					
					Sounds.playSound(Sounds.SELECT);
					return false;
				}
				return false;
			};
			
		};
		
		for (int i = 0; i < selectors.size; i++) {
			
			ModuleSelectorRepair msr = selectors.get(i);
			// Selector position depends on its index and the total count.
			msr.setOriginalPosition(i, selectors.size, SELECTOR_Y);
			addActor(msr);
			msr.addListener(moduleListener);
			
			EricLine line = new EricLine(msr, EricLine.Side.Bot, target, EricLine.Side.Top);
			selectorLines.add(line);
			addActor(line);
		}
	}
	
	void disableLines() {
		for (EricLine l : selectorLines) {
			l.setActive(false);
		}
	}
	
	/**
	 * Resets the selection and board to their empty state.
	 */
	void deselectModule() {
		clearShapes();
		disableLines();
		
		for (ModuleSelectorRepair msr : selectors) {
			msr.setHighlight(false);
		}
		
		current = null;
		GameScreen.self.showEnergyCrystals(false);
	}
	
	protected void clearShapes() {
		for (Shape s : potentials) {
			// Old shapes fade out for 0.1s before removal, and lock() is called on them at once.
			s.addAction(Actions.sequence(Actions.fadeOut(0.1f), Actions.removeActor()));
			s.lock();
		}
		potentials.clear();
		if (target != null) target.clearTiles();
	}
	
	void generatePotentials(){
		for (Shape s : potentials) {
			// Removed immediately, with no fade, because these shapes are replaced right away.
			s.remove();
		}
		potentials.clear();
		
		for (int i = 0; i < 4; i++) {
			Shape s = new Shape(smallMode);
			// Gives areas 3, 3, 4, 4 for i = 0 to 3.
			s.setArea(3 + i / 2);
			s.fadeIn();
			s.toFront();
			potentials.add(s);
			setupShapePosition(s, i);
		}
	}
	
	void generateShapes() {
		
		generatePotentials();
		
		generateTarget();
		
		addActor(target);
		
		for (Shape s : potentials) {
			addActor(s);
		}
	}
	
	public void setupShapePosition(Shape s, int i){
		// shapes 0/1 go in the left column, 2/3 in the right; even indices in the lower row
		float panel_width =  (smallMode ? Shape._t_panel_bg_small.getRegionWidth() : Shape._t_panel_bg.getRegionWidth()) 
				* Spaceheist.SCALE;
		// Column centres sit a quarter of the space beside the panel in from each frame edge. For
		// example, with ui_width 400 and a 200-wide panel, available_space is 50. Then j=0 gives
		// midx ui_x+50, and j=1 gives ui_x+400-50 = ui_x+350.
		float available_space = (ui_width - panel_width) / 4;
		
		int j = i/2;
		float midx = ui_x + ui_width * j  - ( j*2 - 1 ) * available_space;
		s.setOriginalPosition((int) (midx - s.getWidth()/2), (int) (getY(0.23f)+getY(0.33f)*(i%2) - s.getHeight()/2));
		
	}
	
	void generateTarget() {
		
		boolean good = false;
		int tries = 0;
		//loop till a good target is found
		while(!good) {
			// After 19 failed pairings, a fresh set of four candidates is dealt and the count
			// restarts.
			if (++tries == 20) {
				generatePotentials();
				tries = 0;
			}
			
			Shape s1 = potentials.get((int)(Math.random()*potentials.size));
			
			Shape s2 = s1;
			// Redraws until the two picks differ; with four candidates this ends.
			while (s2 == s1) 
				s2 = potentials.get((int)(Math.random()*potentials.size)); 
			
			// Fills the target from the two chosen shapes and reports whether the result is
			// usable.
			good = BigShapeGenerator.generateShape(target, s1, s2);
		}
		
		targetFlasher.setSize(target.getWidth(), target.getHeight());
		target.addActor(targetFlasher);
		
	}
	
	public void releaseShape(Shape s) {
		
		// The target decides how the released shape fits into it.
		target.snap(s);
		
	}
	
	@Override
	protected CharSequence serialise() {
		return null;
	}
	
	@Override
	protected void deserialise(CharSequence s) {

	}
	
	@Override
	public boolean doEnergy() {
		
		// Returns false when no module is selected; true is returned after the repair is sent.
		if (current == null) {
			return false;
		}
		else {
			// A negative damage amount repairs the selected module by MAX_DAMAGE, fully.
			Instruction.damageModule(-MAX_DAMAGE, DamageFlasher.DamageCause.Ignore, current.module.getClassname()).send();
			deselectModule();
			return true;
		}
		
	}
	
	
	@Override
	protected void malfunctionEffect(boolean active) {
		
	}
	
	public void completedRepair() {
		
		// Repairs one point of the selected module; the flag says whether the module is now fully
		// repaired.
		boolean fullyRepaired = RepairUtils.repairModule(current.module, 1);
		
		if (!fullyRepaired) {
			// Still damaged: deal a new target and candidates for the same module.
			generateShapes();
		}
		else {
			deselectModule();
		}
		
		targetFlasher.flash();
		
	}
	
	
	@Override
	public void serverTick(float delta) {
		
		super.serverTick(delta);

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		
		// Help text is drawn after the children, so it appears over them.
		super.draw(batch, parentAlpha);
		
		batch.setColor(Colours.light);
		
		int damageToRepair = RepairUtils.getTotalRepairable();
		
		// The no-damage message takes priority. When a module is selected and damage remains, no
		// help text is drawn.
		if (damageToRepair==0) {
			TannFont.font.draw(batch,RepairUtils.noDmgString, (int) (getX()+getWidth()/2), HELP_TEXT_Y,Align.center);
		}
		else if(current==null) {
			TannFont.font.draw(batch,RepairUtils.selectModuleString, (int) (getX()+getWidth()/2), HELP_TEXT_Y,Align.center);
		}
	}

	@Override
	public boolean stuffToDo() {
		return GameScreen.self.getTotalDamage() > 0;
	}

}
