/*
 * Draws one module's selector panel on the game screen and animates its state. draw() paints the
 * panel art, the hazard icon, the lock overlay and the explosive fuse from the Module and the
 * screen's current module. It then lets child actors draw on top through super.draw: the plus
 * flasher, a floating switch note and pooled flying damage icons. updateSlideState picks In, Out
 * or Locked, and slide() tweens the group sideways to match. act() runs a one-second timer that
 * draw() uses to cycle through several hazards. damage() and repair() push and pop icons on a
 * stack, so the newest icon is repaired first.
 */
package com.elvator.spaceheist.screens.game_screen.boring_ui_stuff;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.FlyingDamageIcon;
import com.elvator.spaceheist.threat.internal.annoyance.Explosive;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;
import com.elvator.ui.Flasher;
import com.elvator.ui.PlusFlasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

public class ModuleSelectorGameScreen extends Group {

	private final Module module;
	private static final float TELETEXT_TIME = 1;
	private static final TextureRegion t_arrow = Spaceheist.atlas.findRegion("icon/arrow");
	private static final TextureRegion t_module_bg = Spaceheist.atlas.findRegion("gameui/module/bg");
	private static final TextureRegion t_module_locked_bg = Spaceheist.atlas.findRegion("gameui/module/bg_locked");
	private static final TextureRegion t_module_bg_active = Spaceheist.atlas.findRegion("gameui/module/bg_active");
	private static final TextureRegion t_module_bg_occupied = Spaceheist.atlas.findRegion("gameui/module/bg_occupied");
	private static final TextureRegion t_module_holder = Spaceheist.atlas.findRegion("gameui/module/holder_left");
	private static final TextureRegion t_module_holder_occupied = Spaceheist.atlas.findRegion("gameui/module/holder_left_occupied");
	private static final TextureRegion t_module_outline = Spaceheist.atlas.findRegion("gameui/module/outline");
	private static final TextureRegion t_damage = Spaceheist.atlas.findRegion("gameui/damage/inactive");
	public static final TextureRegion t_damage_occupied = Spaceheist.atlas.findRegion("gameui/damage/occupied");

	/**
	 * Seconds since hazardIndex last advanced; kept below 1 while the module has hazards.
	 */
	private float tick = 0;
	/**
	 * Grows by one each second a hazard is present; draw() takes it modulo the hazard count, so it
	 * needs no wrapping here.
	 */
	private int hazardIndex = 0;
	Color spriteColour = Colours._white;
	/**
	 * Icons in the damage slots, in order of arrival; an icon's index picks its slot row, and
	 * repair() removes from the end.
	 */
	Array<FlyingDamageIcon> damageIcons = new Array<FlyingDamageIcon>();

	private static final String switchText = Strings.get("game.Switch");
	SwitchNotifier switchNote = new SwitchNotifier();

	/**
	 * Horizontal shift applied to all panel art except the glow outline and lock overlay, which
	 * draw at the actor's own x.
	 */
	public static final int SELECTOR_OFFSET = 3 * Spaceheist.SCALE;

	/**
	 * Last state passed to slide().
	 */
	SlideState state = SlideState.Out;

	/**
	 * Selects the occupied holder and background art and greys the module icon.
	 */
	boolean disabled;

	/**
	 * Selects the active background and adds the outline; for the background it wins over
	 * disabled.
	 */
	boolean glow;

	private final Flasher plusFlasher;

	ModuleSelectorGameScreen(Module m) {
		this.module = m;
		this.setSize(61 * Spaceheist.SCALE, 55 * Spaceheist.SCALE);
		switchNote.setPosition(getWidth() + 2 * Spaceheist.SCALE, getHeight() / 2 - switchNote.getHeight() / 2);
		plusFlasher = new PlusFlasher(false, true);
		// Centred on the panel, then moved left by SELECTOR_OFFSET, the offset draw() applies to
		// the panel art.
		plusFlasher.setPosition((getWidth() - plusFlasher.getWidth()) / 2 - SELECTOR_OFFSET, (getHeight() - plusFlasher.getHeight()) / 2);

		this.addActor(plusFlasher);

	}

	/**
	 * Adds or re-adds the note at full opacity; a non-permanent note fades for three seconds and
	 * removes itself, while a permanent one stays until clearSwitchNote.
	 */
	public void addSwitchNote(boolean permanent) {
		addActor(switchNote);
		// An earlier note's fade would otherwise carry on and remove this one.
		switchNote.clearActions();
		// Restores full alpha after a fade that was cut short.
		switchNote.setColor(1, 1, 1, 1);

		if (!permanent) {
			switchNote.fade();
		}
	}

	/**
	 * Removes the note whether or not it is mid-fade.
	 */
	public void clearSwitchNote() {
		this.switchNote.clearActions();
		this.switchNote.remove();
	}

	Module getModule() {
		return this.module;
	}

	enum SlideState {
		Out, In, Locked
	}

	/**
	 * Order sets priority: a Lock hazard on the player's current module beats occupancy. For
	 * example, a module held by another player (playerId 2, own id 0) slides In unless that lock
	 * applies, in which case every selector goes to Locked.
	 */
	public void updateSlideState() {
		Module current = GameScreen.self.currentModule;
		if (current != null && current.hasHazard(Hazard.HazardType.Lock)) {
			slide(SlideState.Locked);
		}
		else if (module.playerId >= 0 && module.playerId != Spaceheist.self.id) {
			slide(SlideState.In);
		}
		else {
			slide(SlideState.Out);
		}
	}

	/**
	 * Targets are in scaled pixels: Out at x 0, In at -13 and Locked at -47, so Locked hides most
	 * of the 61-wide panel.
	 */
	void slide(SlideState state) {
		int x = 0;
		switch (state) {
		case In:
			x = -13 * Spaceheist.SCALE;
			break;
		case Out:
			x = 0;
			break;
		case Locked:
			x = Spaceheist.SCALE * -47;
			break;
		default:
			break;
		}

		this.state = state;
		// Only x is tweened; the 0.18 s pow2Out move starts fast and eases into place.
		this.addAction(Actions.moveTo(x, this.getY(), 0.18f, Interpolation.pow2Out));

	}

	@Override
	public void act(float delta) {
		super.act(delta);

		// Cycles the shown hazard once per second while any exist.
		if (module.getHazards().size > 0) {
			tick += delta;

			if (tick > 1) {
				tick -= 1;
				hazardIndex++;
			}
		}
		else {
			// Resetting means the first hazard shows again when a new one arrives.
			tick = 0;
			hazardIndex = 0;

		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// The art is drawn SELECTOR_OFFSET left of the actor's x.
		int offset = SELECTOR_OFFSET;

		batch.setColor(Colours._white);
		TextureRegion holder;

		holder = disabled ? t_module_holder_occupied : t_module_holder;
		Draw.drawScaled(batch, holder, getX() - offset, getY());

		//bg
		TextureRegion bg;
		if (glow) {
			bg = t_module_bg_active;
		}
		else {
			bg = disabled ? t_module_bg_occupied : t_module_bg;
		}
		// The background sits 10 across and 7 up, in scaled units, from the shifted origin; the
		// icons below are centred on it.
		Draw.drawScaled(batch, bg, getX() + 10 * Spaceheist.SCALE - offset, getY() + 7 * Spaceheist.SCALE);
		if (glow) {
			Draw.drawScaled(batch, t_module_outline, getX(), getY() - 2 * Spaceheist.SCALE);

		}

		//damage
		float y = getY() + 7 * Spaceheist.SCALE;
		// Three slots stacked 14 apart from 7 up, so rows sit at 7, 21 and 35 scaled; x is 52
		// minus the 3-unit offset, which is 49, the same point damage() flies icons to.
		for (int i = 0; i < 3; i++) {
			TextureRegion damage;
			damage = t_damage;

			Draw.drawScaled(batch, damage, getX() + 52 * Spaceheist.SCALE - offset, y);
			y += 14 * Spaceheist.SCALE;
		}

		// Grey tint applies only to the module icon; the colour is reset to white right after.
		if (disabled) {
			batch.setColor(0.5f, 0.5f, 0.5f, 1);
		}
		// The centre is the background origin plus half its region size, rounded down in texels
		// and then scaled, so the icon lands on whole art pixels.
		Draw.drawCenteredScaled(batch, module.getIcon(), getX() + 10 * Spaceheist.SCALE - offset + (int) (t_module_bg.getRegionWidth() / 2.0) * Spaceheist.SCALE, getY() + 7 * Spaceheist.SCALE + (int) (t_module_bg.getRegionHeight() / 2.0) * Spaceheist.SCALE);

		batch.setColor(1, 1, 1, 1);

		//hazard
		if (module.getHazards().size > 0) {
			// With 3 hazards and hazardIndex 4, hazard 1 is shown.
			Hazard h = module.getHazards().get(hazardIndex % module.getHazards().size);
			if (h.getIcon() != null) {
				// The hazard icon is drawn over the module icon at the same centre.
				Draw.drawCenteredScaled(batch, h.getIcon(), getX() + 10 * Spaceheist.SCALE - offset + (int) (t_module_bg.getRegionWidth() / 2.0) * Spaceheist.SCALE, getY() + 7 * Spaceheist.SCALE + (int) (t_module_bg.getRegionHeight() / 2.0) * Spaceheist.SCALE);
			}
		}
		// The lock overlay shows on this panel only when this module is locked and the player is
		// on some other module.
		if (module.hasHazard(Hazard.HazardType.Lock) && GameScreen.self.currentModule != null && GameScreen.self.currentModule != module) {
			Draw.drawScaled(batch, t_module_locked_bg, getX(), getY());
		}
		// fuse
		Explosive exp = this.module.getExplosive();
		if (exp != null) {

			// ratio scales the fuse length; at 0.5 the bar is 10 scaled units long and the spark
			// sits 15 units past the panel's right edge.
			float ratio = exp.ratio;

			int fuseThickness = 2 * Spaceheist.SCALE;
			int fuseLength = 20 * Spaceheist.SCALE;

			int fuseStart = (int) (getX() + getWidth());
			// Centres the fuse bar vertically on the panel.
			int fuseStartY = (int) (getY() + getHeight() / 2 - (fuseThickness / 2));

			// fuse
			Draw.fillRectangle(batch, fuseStart, fuseStartY, fuseLength * ratio, fuseThickness);

			// spark
			TextureAtlas.AtlasRegion f = Draw.getFrame(Explosive.SPARK_ANIMATION, 10f);

			float x = fuseStart + fuseLength * ratio + 5 * Spaceheist.SCALE;
			// The spark frame is turned a quarter turn and sits 5 scaled units past the end of the
			// fuse.
			Draw.drawCenteredRotatedScaled(batch, f, x, getY() + getHeight() / 2, Spaceheist.SCALE, Spaceheist.SCALE, MathUtils.PI / 2);
		}

		// Children draw after the panel so flashers, notes and damage icons appear on top.
		super.draw(batch, parentAlpha);
	}

	/**
	 * Each hit takes a pooled icon, starts it at the screen's damage flasher point (subtracting
	 * this group's position converts it to local coordinates) and flies it to the row matching its
	 * index. With two icons already present, the next goes to y (2*14+7) = 35 scaled. instant uses
	 * a zero-length move.
	 */
	public void damage(int i, boolean instant) {
		for (int j = 0; j < i; j++) {
			int index = damageIcons.size;
			FlyingDamageIcon fdi = Pools.obtain(FlyingDamageIcon.class);
			damageIcons.add(fdi);

			fdi.getColor().a = 1;
			fdi.setPosition(-getX() + GameScreen.DAMAGE_FLASHER_X, -getY() + GameScreen.DAMAGE_FLASHER_Y, Align.center);
			addActor(fdi);
			fdi.addAction(Actions.moveTo(49 * Spaceheist.SCALE, (index * 14 + 7) * Spaceheist.SCALE, (instant ? 0 : 0.6f), Interpolation.pow2Out));

		}
	}

	/**
	 * Pops the newest icons first; if fewer icons exist than requested, it logs and repairs only
	 * those there are.
	 */
	public void repair(int i) {
		for (int j = 0; j < i; j++) {
			if (damageIcons.size == 0) {
				Spaceheist.self.log("trying to repair " + module.getName() + " for " + i + " but not enough damageicons");
				break;
			}
			FlyingDamageIcon fdi = damageIcons.removeIndex(damageIcons.size - 1);
			fdi.repair();
		}
	}

	/**
	 * Brought to front so the flash covers damage icons added after it.
	 */
	public void gainEnergyAnimation() {
		plusFlasher.toFront();
		plusFlasher.flash();
	}

	/**
	 * The actor is sized to the arrow only; the label box draws to its right, outside those
	 * bounds, and touches pass through it.
	 */
	private static class SwitchNotifier extends Actor {

		private int textWidth;

		public SwitchNotifier() {
			// The text is fixed, so its width is measured once.
			this.textWidth = TannFont.font.getWidth(switchText);
			this.setSize(t_arrow.getRegionWidth() * Spaceheist.SCALE, t_arrow.getRegionHeight() * Spaceheist.SCALE);
			this.setTouchable(Touchable.disabled);
		}

		public void fade() {
			// Fades for three seconds, then detaches itself from the selector.
			this.addAction(Actions.sequence(Actions.fadeOut(3), Actions.removeActor()));
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			super.draw(batch, parentAlpha);

			// Alpha comes from the actor's colour, so fade() dims the box, arrow and text
			// together.
			Colours.setBatchColour(batch, Colours.orange_0, getColor().a);
			int gap = 6 * Spaceheist.SCALE;
			int textX = (t_arrow.getRegionWidth()) * Spaceheist.SCALE + gap;
			// The box starts where the arrow ends (textX minus gap) and pads the text by gap on
			// every side.
			Draw.fillRectangle(batch, getX() + textX - gap, getY() + getHeight() / 2 - TannFont.font.getHeight() / 2 - gap, textWidth + gap * 2, TannFont.font.getHeight() + gap * 2);
			Colours.setBatchColour(batch, Colours.orange_2, getColor().a);
			Draw.drawScaled(batch, t_arrow, getX(), getY());

			TannFont.font.draw(batch, switchText, (int) (getX() + textX), (int) (getY() + getHeight() / 2 - TannFont.font.getHeight() / 2));

		}

	}
}
