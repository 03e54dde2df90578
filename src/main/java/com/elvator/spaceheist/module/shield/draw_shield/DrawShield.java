/*
 * Runs the shield module: the player places short shield segments on a ring around the origin, and
 * enemies that touch or are about to cross an active segment are destroyed. The touch listener
 * either grabs an on-screen shield or spends a fully charged slot to place a new one. It drags the
 * shield with moveShieldTo and sets it active on release. gameLogic, run from act or serverTick,
 * refills charge for slots whose shield is off screen, ages on-screen shields and tests each enemy
 * with pointToShield. The charge array and the shields array share slot indices, and
 * serialise/deserialise carry both across the network.
 */
package com.elvator.spaceheist.module.shield.draw_shield;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.EnergySpender;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Rule;
import com.elvator.spaceheist.spacescape.SpaceItems;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class DrawShield extends Module implements SpaceItems, EnergySpender {

	final static int BASE_SHIELDS = 3;

	final static float CHARGE_TIME = 2.5f;

	public static DrawShield self;

	private static final TextureRegion t_bubble_holder = Module.loadImage(DrawShield.class, "holder");

	private static final TextureRegion t_empty = Module.loadImage(DrawShield.class, "empty");

	private static final TextureRegion t_highlights = Module.loadImage(DrawShield.class, "highlights");

	private static final TextureRegion t_full = Module.loadImage(DrawShield.class, "full");

	private static final TextureRegion t_outline_full = Module.loadImage(DrawShield.class, "outline_full");

	private static final TextureRegion t_outline_empty = Module.loadImage(DrawShield.class, "outline_empty");

	private static final TextureRegion t_shield = Spaceheist.atlas.findRegion("module/drawshield/shield");

	static Array<TextureAtlas.AtlasRegion> SHIELD_ANIM = Spaceheist.atlas.findRegions("module/drawshield/animation/shield_spawn3");

	static public final float PAUSE_TIME = 7f;

	/**
	 * A segment from (sx,sy) to (ex,ey) in unscaled space coordinates; only active shields bounce
	 * enemies and are serialised, while onScreen controls drawing and stops charge refilling for
	 * its slot.
	 */
	public class Shield {
		boolean active;

		float time;
		int strength;
		boolean special;
		float sx, sy, ex, ey;
		boolean onScreen;

		public void reset() {
			time = 0f;
			strength = 1;
			active = false;
			special = false;
			onScreen = false;
		}

		/**
		 * time drives the spawn animation in drawSpaceItems, which plays for the first 0.35 s.
		 */
		public void update(float delta) {
			time+= delta;
		}
	}

	/**
	 * The shield being dragged; non-null from a successful touchDown until touchUp, and it blocks
	 * a second touch from grabbing another shield.
	 */
	Shield current;

	float touchDownTime;

	/**
	 * Pointer index of the dragging touch, so touchDragged ignores other fingers; set to -1 on
	 * release.
	 */
	int touched;

	int currentShields = BASE_SHIELDS;

	private final Rectangle scissor = new Rectangle();

	public static float DOUGHNUT_DISTANCE;

	/**
	 * Per-slot charge, where 1 means ready; placing a shield resets its slot to 0, and it only
	 * refills while that slot's shield is off screen.
	 */
	float[] charge;

	public static final float MAX_LENGTH = 30f;

	Shield[] shields;

	boolean pickingBoost;

	private final Flasher flasher;

	public DrawShield() {
		super("Shields");

		// Every slot starts fully charged, so BASE_SHIELDS shields can be placed at once.
		charge = new float[BASE_SHIELDS]; for(int i=0; i<charge.length; i++) charge[i] = 1;

		shields = new Shield[BASE_SHIELDS];

		self = this;

		for(int i=0; i<BASE_SHIELDS; i++) {
			shields[i] = new Shield();
		}

		// The ring radius comes from the ship texture, so Spacescape.self.ship must exist before
		// this module is built.
		DOUGHNUT_DISTANCE = 1.2f*Spacescape.self.ship.shipTexture.getRegionWidth();

		addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning false from touchDown means scene2d sends this touch no touchDragged or
				// touchUp.
				if(Spacescape.self.fire(event)) return false;
				if(pickingBoost) {
					pickBoost(x);
					showEnergyDescription(false);
					return false;
				}
				// Only one shield can be dragged at a time.
				if(current != null) return false;
				Vector3 touchLoc = Spacescape.self.unproject(Gdx.input.getX(pointer), Gdx.input.getY(pointer));
				Shield tapped = null;
				for(int i=0; i<shields.length; i++) {
					Shield s = shields[i];
					if(s.onScreen) {
						// Shield endpoints are unscaled, so the centre is multiplied by SCALE to
						// compare with the unprojected touch; a touch within SCALE*MAX_LENGTH of a
						// centre grabs that shield.
						float centerX = Spaceheist.SCALE * (s.ex+s.sx)/2;
						float centerY = Spaceheist.SCALE * (s.ey+s.sy)/2;
						float xDiff = touchLoc.x - centerX;
						float yDiff = touchLoc.y - centerY;
						double dist = Math.sqrt(xDiff*xDiff + yDiff*yDiff);
						if(dist < Spaceheist.SCALE*MAX_LENGTH) {
							tapped = s;
							break;
						}
					}
				}
				if(tapped != null) {
					moveShieldTo(tapped, touchLoc.x, touchLoc.y);
					current = tapped;
					touched = pointer;
					return true;
				}
				Shield available = null;
				// Takes the lowest-index slot with charge at least 1.
				for(int i=0; i<charge.length; i++) {
					if(charge[i] >= 1) {
						available = shields[i];
						charge[i] = 0;
						break;
					}
				}
				if(available != null) {
					if(isCurrentModule()) {
						Sounds.playSound(Sounds.SHIELD_PLACE);
					}
					available.strength = 1;
					available.active = false;
					available.special = false;
					available.onScreen = true;
					moveShieldTo(available, touchLoc.x, touchLoc.y);
					current = available;
					touched = pointer;
				} else redBox();
				event.stop();
				// Returning true keeps the later drag and release events for this listener.
				return true;
			};

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				if(current != null) {
					// Release arms the shield; it cannot bounce enemies while it is being dragged.
					current.active = true;
					current = null;
				}
				touched = -1;
				event.stop();
			};

			@Override
			public void touchDragged(InputEvent event, float x, float y,
					int pointer) {
				if(pointer == touched) {
					if(current != null) {
						Vector3 touchLoc = Spacescape.self.unproject(Gdx.input.getX(pointer), Gdx.input.getY(pointer));
						moveShieldTo(current, touchLoc.x, touchLoc.y);
					}
				}
				event.stop();
			};
		});

		// Same holder position as draw computes, so the flasher frames the charge bars with a
		// 4*SCALE margin.
		final float ypos = (int) ((getHeight()-t_bubble_holder.getRegionHeight()*Spaceheist.SCALE)/2);

		final float xpos = (int) (getWidth()-Spaceheist.SCALE*80-t_bubble_holder.getRegionWidth()*Spaceheist.SCALE);

		final float gap = Spaceheist.SCALE*4;

		final float height = t_bubble_holder.getRegionHeight()*Spaceheist.SCALE;
		final float width = t_bubble_holder.getRegionWidth()*Spaceheist.SCALE;

		flasher = new Flasher(
				xpos-gap, ypos-gap,
				width+gap*2, height+gap*2,
				Colours.red_2, Spaceheist.SCALE*2, 0.5f);

		addActor(flasher);
	}

	protected void redBox() {
		flasher.flash();
	}

	@Override
	public void init() {
	}

	@Override
	public CharSequence serialise() {
		// Format: charges each followed by "&", then "@", then one field per shield separated by
		// "&", empty for inactive ones. For example, charges 1.0, 0.5, 1.0 with only shield 1
		// active give "1.0&0.5&1.0&@&sx%sy%ex%ey%1%false".
		String state = "";
		for(float value : charge) {
			state += value + "&";
		}
		state += "@";
		for(int i=0; i<shields.length; i++) {
			Shield s = shields[i];
			if(s.active)
				state += s.sx + "%" + s.sy + "%" + s.ex + "%" + s.ey + "%" + s.strength + "%" + s.special;
			if(i < shields.length-1) state += "&";
		}
		return state;
	}

	void clearShields() {
		for(Shield s : shields) {
			s.reset();
		}
	}

	@Override
	public void deserialise(CharSequence cs) {
		// String.split drops trailing empty strings, so the trailing "&" adds no charge entry, and
		// an empty shield section leaves bits with length 1.
		String[] bits = cs.toString().split("@");
		String[] charges = bits[0].split("&");
		int j = 0;
		for (String c : charges) {
			charge[j++] = Float.parseFloat(c);
		}

		// Shields not named in the message stay reset; field i maps to slot i, and empty or
		// malformed fields are skipped by the length-6 check.
		clearShields();

		if(bits.length == 1) return;

		String[] shieldStrings = bits[1].split("&");

		if(bits.length > 1) {
			for (int i = 0; i < shieldStrings.length; i++) {
				String line = shieldStrings[i];
				String[] coords = line.split("%");
				if(coords.length != 6) continue;
				Shield shield = shields[i];
				shield.sx = Float.parseFloat(coords[0]);
				shield.sy = Float.parseFloat(coords[1]);
				shield.ex = Float.parseFloat(coords[2]);
				shield.ey = Float.parseFloat(coords[3]);
				shield.strength = Integer.parseInt(coords[4]);
				shield.special = Boolean.parseBoolean(coords[5]);
				shield.active = true;
				shield.onScreen = true;
				// Restored shields start past the 0.35 s spawn animation so they draw as finished
				// segments.
				shield.time = 5f;
			}
		}
	}

	@Override
	public boolean doEnergy() {
		// Toggles boost-picking mode; the next tap on the module picks a side in pickBoost instead
		// of placing a shield.
		pickingBoost = !pickingBoost;
		if(pickingBoost) Sounds.playSound(Sounds.SELECT);
		else Sounds.playSound(Sounds.BACK);
		showEnergyDescription(pickingBoost);
		GameScreen.self.energyButton.active = pickingBoost;
		return false;
	}

	private void pickBoost(float x) {
		GameScreen.self.energyButton.active = false;
		// Taps left of half the screen width pause the left side, and the rest pause the right,
		// each for PAUSE_TIME.
		int side = x < Gdx.graphics.getWidth()/2 ? 0 : 1;
		pickingBoost = false;
		Instruction.addRule(side == 0 ? Rule.RuleType.PauseLeft : Rule.RuleType.PauseRight, PAUSE_TIME).send();
		spendEnergy();
	}

	private void moveShieldTo(Shield s, float x, float y) {
		// Projects the point onto the ring of radius DOUGHNUT_DISTANCE, so any scale on the input
		// cancels out; the point must not be the origin, since distance is the divisor.
		final float distance = (float) Math.sqrt(x*x + y*y);
		final float ratio = DOUGHNUT_DISTANCE / distance;
		final float tx = x * ratio;
		final float ty = y * ratio;
		// With θ = atan2(ty,tx), sin(π−θ)=sinθ and cos(π−θ)=−cosθ, so the segment runs along
		// (sinθ, −cosθ), perpendicular to the radius, and is centred on the ring point. For
		// example, tx=D, ty=0 gives endpoints (D,−15) and (D,15).
		final float angle = (float) (Math.PI - Math.atan2(ty, tx));
		s.sx = (float) Math.sin(angle)*MAX_LENGTH/2+tx;
		s.sy = (float) Math.cos(angle)*MAX_LENGTH/2+ty;
		s.ex = tx-(float) Math.sin(angle)*MAX_LENGTH/2;
		s.ey = ty-(float) Math.cos(angle)*MAX_LENGTH/2;
	}

	private float pointToShield(Shield s, float x, float y, float padding) {
		final float uy = s.ey-s.sy;
		final float ux = s.ex-s.sx;
		final float l = (float) Math.sqrt(uy*uy + ux*ux);
		// r is how far the point's projection lies before the end point along the segment. Only
		// points whose projection falls within the segment extended by padding get a signed
		// perpendicular distance; the sign tells the side.
		float r = -((x-s.ex)*ux+(y-s.ey)*uy)/l;
		// Example: segment (D,−15)→(D,15) and point (D+5,0) give r=15 and a return of −5, so
		// points outside the ring come out negative.
		if(r>-padding && r < l+padding) return (-(x-s.sx)*uy+(y-s.sy)*ux)/l;
		else return Float.MAX_VALUE;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.setColor(1, 1, 1, 1);
		float ypos = (int) ((getHeight()-t_bubble_holder.getRegionHeight()*Spaceheist.SCALE)/2);
		float xpos = (int) (getWidth()-Spaceheist.SCALE*80-t_bubble_holder.getRegionWidth()*Spaceheist.SCALE);

		Draw.drawScaled(batch, t_bubble_holder, xpos, ypos);

		for(int i=0; i<currentShields; i++) {
			Draw.drawScaled(batch, t_empty, xpos+2*Spaceheist.SCALE, ypos+2*Spaceheist.SCALE);
			// Flushing before pushing the scissor keeps earlier draws unclipped, and the flush
			// before popping applies the clip to the fill.
			batch.flush();
			// The fill is clipped to charge times its height, so charge 0.5 shows the bottom half.
			float height = t_full.getRegionHeight()*Spaceheist.SCALE*charge[i];
			scissor.set(
					0, ypos+Spaceheist.SCALE*4,
					getWidth(), height);
			if(ScissorStack.pushScissors(scissor)) {
				Draw.drawScaled(batch, t_full, xpos+4*Spaceheist.SCALE, ypos+4*Spaceheist.SCALE);
				batch.flush();
				ScissorStack.popScissors();
			}
			Draw.drawScaled(batch, t_highlights, xpos+7*Spaceheist.SCALE, ypos+7*Spaceheist.SCALE);
			Draw.drawScaled(batch, charge[i] >= 1 ? t_outline_full : t_outline_empty, xpos, ypos);
			// Bars stack upward, each one texture width plus 8 scaled pixels above the last.
			ypos += ((t_empty.getRegionWidth()+8)*Spaceheist.SCALE);
		}

		if(pickingBoost) {
			Colours.setBatchColour(batch, Colours.blue_2, 0.15f);
			Draw.drawScaled(batch, Draw.getSq(), 0, 0, getWidth(), getHeight());
		}

		drawParticles(batch);
	}

	public void drawSpaceItems(Batch batch) {
		batch.setColor(1,1,1,1);
		for(Shield s : shields) {
			if(s.onScreen) {
				final float animationTime = 0.35f;
				if(s.time < animationTime) {
					final float cenX = (s.ex + s.sx)/2*Spaceheist.SCALE;
					final float cenY = (s.ey + s.sy)/2*Spaceheist.SCALE;
					Draw.drawCenteredRotatedScaled(
							batch,
							SHIELD_ANIM.get((int)(SHIELD_ANIM.size * (s.time/animationTime))),
							cenX, cenY,
							Spaceheist.SCALE, Spaceheist.SCALE, (float)Math.atan2(cenY, cenX));
				} else drawShield(batch, s.sx, s.sy, s.ex, s.ey);
			}
		}
	}

	public static void drawShield(Batch batch, float sx, float sy, float ex, float ey) {
		final float centerX = (ex+sx)/2;
		final float centerY = (ey+sy)/2;
		// Rotating by the centre's polar angle keeps the shield sprite tangent to the ring.
		Draw.drawCenteredRotatedScaled(
				batch, t_shield,
				centerX*Spaceheist.SCALE, centerY*Spaceheist.SCALE,
				Spaceheist.SCALE, Spaceheist.SCALE, (float) Math.atan2(centerY, centerX));
	}

	@Override
	public void activate() {
		pickingBoost = false;
		GameScreen.self.showEnergyCrystals(true);
		GameScreen.self.showSpacescape(true);
	}

	@Override
	public void deactivate() {
		GameScreen.self.showEnergyCrystals(false);
		GameScreen.self.showSpacescape(false);
	}

	@Override
	public boolean canMalfunction() {
		return true;
	}

	@Override
	protected void malfunctionEffect(boolean activate) {

	}

	@Override
	public void act(float delta) {
		super.act(delta);
		if(getPlayer() >= 0 || GameScreen.self.getPlayerId() > 0) gameLogic(delta);
	}

	@Override
	public void serverTick(float delta) {
		super.serverTick(delta);
		gameLogic(delta);
	}

	void gameLogic(float delta) {
		for(int i=0; i<currentShields; i++) {
			// An off-screen slot gains delta/CHARGE_TIME per tick, so a freshly spent slot is
			// ready again after 2.5 s.
			if(shields[i].onScreen) shields[i].update(delta);
			else charge[i] += delta/CHARGE_TIME;
		}

		DelayedRemovalArray<Enemy> enemies = Spacescape.self.getEnemies();
		// DelayedRemovalArray defers removals until end(), so destroyAction can run inside the
		// loop.
		enemies.begin();
		for(Enemy e : enemies) {
			// Only check if enemy is affected by shields
			if (e.affectedBy(WeaponType.Shield)) {
				for (int i = shields.length - 1; i >= 0; i--) {
					final Shield s = shields[i];
					if (!s.active) continue;
					if (e.isDead()) continue;
					// The padding is half the enemy size, so an enemy counts as touching the line
					// when its centre is within that distance.
					final float padding = e.getSize() / 2;
					final float d = pointToShield(s, e.getX(), e.getY(), padding);
					boolean bounced = false;

					// Bounce if enemy is inside shield line
					if (Math.abs(d) < padding) {
						bounced = true;
					} else {
						// If the enemy crosses the shield line on its next step,
						// move it onto the line
						final float leeway = 1.1f;
						final float dx = e.getX() - e.oldX;
						final float dy = e.getY() - e.oldY;
						// Predicts the next position by repeating the last step with 10% extra, so
						// fast enemies that would jump over the line are still caught.
						final float nx = e.getX() + dx * leeway;
						final float ny = e.getY() + dy * leeway;
						final float nextD = pointToShield(s, nx, ny, padding);
						// Only a sign change with both distances finite counts as a crossing;
						// Float.MAX_VALUE means the point is beyond the segment's ends.
						if (d > 0 != nextD > 0 && d < Float.MAX_VALUE && nextD < Float.MAX_VALUE) {
							final float absd = Math.abs(d);
							final float absD = Math.abs(nextD);
							final float modulus = absd + absD;
							float x = e.getX() * absd + nx * absD;
							float y = e.getY() * absd + ny * absD;
							// Places the enemy between its current and predicted positions,
							// weighted by the two distances.
							e.setPosition(x / modulus, y / modulus);
							bounced = true;
						}
					}

					if (bounced) {
						if (isCurrentModule()) {
							Sounds.playSound(Sounds.SHIELD_USE);
						}
						Instruction.destroyEnemy(e.id, Enemy.Deathrattle.ShieldBounced).send();
						e.destroyAction(Enemy.Deathrattle.ShieldBounced);
						// Placed shields start with strength 1, so one bounce resets the shield
						// and lets its slot recharge.
						if(--s.strength <= 0) shields[i].reset();
					}
				}
			}
		}
		enemies.end();

		// During a malfunction every shield drifts around the ring by delta/2 radians per tick;
		// the unit vector is rescaled onto the ring by moveShieldTo.
		if(getMalfunction()) {
			for(Shield s : shields) {
				double angle = Math.atan2((s.ey+s.sy)/2, (s.sx+s.ex)/2);
				angle += delta/2;
				moveShieldTo(s, (float)Math.cos(angle), (float) Math.sin(angle));
			}
		}

	}

	@Override
	public boolean stuffToDo() {
		return Spacescape.self.getNumberOfEnemies() > 0;
	}

}
