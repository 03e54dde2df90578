/*
 * A timed bomb actor placed at a random spot in the middle half of a module. Each tick drains
 * ratio from 1 towards 0 over eleven seconds, and if it runs out before a tap, detonate plays a
 * sound, sends a damage instruction of 2 and then calls extinguish. A tap and a detonation both
 * end in extinguish, which marks the actor dead, fades and removes it, counts a Defuse in the user
 * profile and sends a fix instruction. draw shortens the fuse as ratio falls, and ratio is the
 * only state that serialisation carries.
 */
package com.elvator.spaceheist.threat.internal.annoyance;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elvator.particle.Particle;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher.DamageCause;
import com.elvator.spaceheist.userdata.UserProfile;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class Explosive extends Annoyance {

	public static TextureRegion IMAGE = Spaceheist.atlas.findRegion("hazard/explosive");
	public static Array<AtlasRegion> SPARK_ANIMATION = Spaceheist.atlas.findRegions("effect/dynamite_spark");
	public static Array<AtlasRegion> DIAL_ANIMATION = Spaceheist.atlas.findRegions("hazard/dial");

	public static final Color BURNT_COLOUR = Colours.make(37, 36, 51);
	public static final Color FUSE_COLOUR = Colours.make(113, 232, 245);
	public static final Color EXP_RED = Colours.make(255, 0, 17);

	static final int FUSE_WIDTH = 6, FUSE_HEIGHT = 32;
	static final int EXTRA_GAP = 4 * Spaceheist.SCALE;
	/**
	 * Fuse x offset in unscaled pixels, centred on the image and shifted right by the padding that
	 * is added on each side of the actor.
	 */
	static final int FUSE_START_X = IMAGE.getRegionWidth() / 2 - FUSE_WIDTH/2 + EXTRA_GAP;
	static final int FUSE_START_Y = EXTRA_GAP + 4;
	static final float SECONDS_TO_DEFUSE = 11f;

	boolean extinguished;
	
	static final TextureRegion TAP = Spaceheist.atlas.findRegion("icon/tap");


	public float ratio;

	/**
	 * Actor size is the image plus EXTRA_GAP on both sides, all multiplied by SCALE.
	 */
	private Explosive(){
		setSize((IMAGE.getRegionWidth() + EXTRA_GAP*2) * Spaceheist.SCALE, (IMAGE.getRegionHeight() + EXTRA_GAP*2) * Spaceheist.SCALE);

		addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// extinguish disables touch, so a second tap cannot reach this listener and the
				// extinguish steps run only once per tap.
				extinguish();
				
				event.stop();
				// Returning false means scene2d sends no touchUp or drag for this touch, and stop
				// keeps the event from other listeners.
				return false;
			};

		});
	}



	@Override
	public void init(){

		ratio = 1f;

		// Clearing actions and restoring alpha undoes a fade-and-remove left over from an earlier
		// extinguish, so the same instance can be set up again.
		clearActions();
		getColor().a = 1f;

		extinguished = false;
		setTouchable(Touchable.enabled);


		// Places the actor's centre in the middle half of the module; for example, with a module
		// width of 400 and an actor width of 40, x falls between 80 and 280.
		int xPos = (int) (Math.random() * (Module.MODULE_WIDTH/2) + Module.MODULE_WIDTH/4 - getWidth()/2);
		int yPos = (int) (Math.random() * (Module.MODULE_HEIGHT/2) + Module.MODULE_HEIGHT/4 - getHeight()/2);

		setPosition(xPos, yPos);
	}

	@Override
	public void tick(float delta) {

		// Ratio falls by 1/11 per second, so a delta of 0.5 takes it from 1 to about 0.955. It
		// keeps falling after extinguishing, and the guard below makes sure the bomb detonates
		// only once.
		ratio -= delta / SECONDS_TO_DEFUSE;

		if (!extinguished && ratio <= 0)
			detonate();

	}

	private void detonate(){
		
		// The sound plays only when the player is viewing this bomb's module.
		if (GameScreen.self.currentModule == mod)
			Sounds.playSound(Sounds.EXPLOSIVE_EXPLODE);

		// Extinguishing here also counts a Defuse and sends the fix instruction before the damage
		// instruction is sent.
		extinguish();
		Instruction.damageModule(2, DamageCause.Explosive, mod.getClassname()).send();
	}

	public void extinguish(){
		
		if (GameScreen.self.currentModule == mod)
			Sounds.playSound(Sounds.EXPLOSIVE_DEFUSE);

		dead = true;
		// The actor is flagged dead at once but leaves the stage only after the 0.3 second fade.
		addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));

		extinguished = true;
		setTouchable(Touchable.disabled);

		UserProfile.get().incrementSaveableAction(UserProfile.SaveableAction.Defuse);

		Instruction.fixAnnoyance(mod.getClassname()).send();
		
	}


	@Override
	public void draw(Batch batch, float parentAlpha) {

		// Remaining fuse length in screen pixels; at ratio 0.5 this is 16 * SCALE, truncated to an
		// int.
		int fuseBurntLength = (int) (FUSE_HEIGHT * ratio * Spaceheist.SCALE);

		Colours.setBatchColour(batch, Colours._white, getColor().a);
		Draw.drawScaled(batch, IMAGE, getX() + getWidth()/2f - (IMAGE.getRegionWidth() / 2 * Spaceheist.SCALE), getY() + EXTRA_GAP * Spaceheist.SCALE);

		Draw.drawScaled(batch, Draw.getFrame(DIAL_ANIMATION, 8f), getX() + getWidth()/2f + (-IMAGE.getRegionWidth() / 2 + 18)* Spaceheist.SCALE, getY() + (EXTRA_GAP + 17) * Spaceheist.SCALE);


		// Draw red fuse part
		Colours.setBatchColour(batch, EXP_RED, getColor().a);


		// Three nested rectangles draw the fuse: a red border, a dark body and a teal core, each
		// narrower by one scaled pixel per side. All of them extend downward from the fuse start
		// by the remaining length, and the red one is 2 scaled pixels shorter, clamped to zero
		// height.
		Draw.fillRectangle(batch, getX() + FUSE_START_X * Spaceheist.SCALE, getY() + (FUSE_START_Y-1) * Spaceheist.SCALE - fuseBurntLength, FUSE_WIDTH * Spaceheist.SCALE, Math.max(0, fuseBurntLength - 2 * Spaceheist.SCALE));

		Colours.setBatchColour(batch, Colours.dark, getColor().a);
		Draw.fillRectangle(batch, getX() + (FUSE_START_X + 1) * Spaceheist.SCALE, getY() + (FUSE_START_Y-1) * Spaceheist.SCALE - fuseBurntLength, (FUSE_WIDTH-2) * Spaceheist.SCALE, fuseBurntLength);

		Colours.setBatchColour(batch, Colours.teal_2, getColor().a);
		Draw.fillRectangle(batch, getX() + (FUSE_START_X + 2) * Spaceheist.SCALE, getY() + FUSE_START_Y * Spaceheist.SCALE - fuseBurntLength, (FUSE_WIDTH-4) * Spaceheist.SCALE, fuseBurntLength);

		Colours.setBatchColour(batch, Colours._white, getColor().a);
		if (!extinguished){
			AtlasRegion frame = Draw.getFrame(SPARK_ANIMATION, 8f);
			// The spark animation follows the far end of the fuse, centred horizontally on the
			// actor.
			Draw.drawScaled(batch, frame, getX() + getWidth()/2f - ((SPARK_ANIMATION.get(0).getRegionWidth())+1) * Spaceheist.SCALE/2f, getY() + FUSE_START_Y * Spaceheist.SCALE - fuseBurntLength - 11*Spaceheist.SCALE );
		}
		
		
		// Tap hints appear below the bomb, at one sixth and five sixths of its width, until the
		// profile has recorded two defuses.
		if (UserProfile.get().getSaveableAction(UserProfile.SaveableAction.Defuse) < 2){
			Draw.drawScaled(batch, TAP, getX() + getWidth()/6f - TAP.getRegionWidth()/2 * Spaceheist.SCALE, getY() - TAP.getRegionHeight() * Spaceheist.SCALE);
			Draw.drawScaled(batch, TAP, getX() + getWidth()/6f*5f - TAP.getRegionWidth()/2 * Spaceheist.SCALE, getY() - TAP.getRegionHeight() * Spaceheist.SCALE);
		}

		super.draw(batch, parentAlpha);

	}


	static class Spark extends Particle{

		Color c;
		static final float startingSpeed = 70f;

		public void init(float x, float y){
			dead = false;

			// Colour odds are 40% orange_2, 30% orange_0 and 30% red_1.
			double random = Math.random();
			if (random > 0.6)
				c = Colours.orange_2;
			else if (random > 0.3)
				c = Colours.orange_0;
			else
				c = Colours.red_1;

			this.positionX = x;
			this.positionY = y;
			this.size = Spaceheist.SCALE;

			setLife(0.8f);

			// Horizontal speed lies in the range -35 to 35, and vertical speed from 0 to 35, so
			// sparks only drift upward.
			vectorX = (float) ((Math.random()-0.5) * startingSpeed);
			vectorY = (float) (Math.random()/2f * startingSpeed);

		}


		@Override
		public void update(float delta) {
			positionX += vectorX * delta;
			positionY += vectorY * delta;

			// Each update call damps velocity by 1%.
			vectorX *= 0.99f;
			vectorY *= 0.99f;

			sortLife(delta);
		}


		@Override
		public void render(Batch batch, float offsetX, float offsetY) {
			if (life <= 0)
				return;
			
			// Remaining life is used as the alpha, so sparks fade as they age.
			Colours.setBatchColour(batch, c, life);

			Draw.fillRectangle(batch, positionX, positionY, size, size);

		}


	}


	@Override
	public String serialise() {
		// the remaining fuse ratio
		return ratio + "";
	}


	@Override
	public void deserialise(String s) {

		// init runs first to reset state and choose a new random position, so only the fuse ratio
		// is restored from the string.
		init();

		ratio = Float.parseFloat(s);
	}

}
