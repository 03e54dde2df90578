/*
 * A pooled, non-touchable marker that flashes where damage landed: a red disc with the cause's
 * icon on top, which fades out over 0.7 s and then removes itself, and removing it returns it to
 * the Pools pool.
 */
package com.elvator.spaceheist.screens.game_screen.damage_stuff;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.spaceheist.threat.external.BigAsteroid;
import com.elvator.spaceheist.threat.external.Comet;
import com.elvator.spaceheist.threat.external.projectile.Shot;
import com.elvator.spaceheist.threat.internal.annoyance.Explosive;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class DamageFlasher extends Actor {

	DamageCause cause;

	private DamageFlasher()
	{
		this.setSize(60 * SCALE, 60 * SCALE);
		this.setTouchable(Touchable.disabled);
	}

	/**
	 * Call this after every obtain, because a reused instance keeps the previous cause and its
	 * faded alpha; setting alpha back to 1 restarts the fade from full.
	 */
	public void setup(DamageCause cause)
	{
		this.cause = cause;
		this.getColor().a = 1;
		this.addAction(Actions.sequence(Actions.fadeOut(0.7f), Actions.removeActor()));
	}

	@Override
	public boolean remove() {
		// The removeActor step at the end of the fade lands here, which frees the instance before
		// it is detached.
		Pools.free(this);
		return super.remove();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);


		// The disc and the icon both use the actor's alpha, so they fade together.
		Draw.setBatchColour(batch, Colours.red_0, this.getColor().a);
		Draw.fillEllipse(batch, getX() + getWidth()/2, getY() + getHeight()/2, getWidth(), getHeight());


		batch.setColor(getColor());
		TextureRegion tr = null;
		// Ignore leaves tr null, so only the disc is drawn.
		switch(cause)
		{
			case Asteroid: 		tr = Asteroid.asteroids.get(0); break;
			case Big_Asteroid: tr = BigAsteroid.texture; break;
			case Comet:			tr = Comet.textures.get(0); break;
			case Fire: 			tr = Warning.WarningType.Fire.hazardPic; break;
			case Shot: 			tr = Shot.textures.get(0); break;
			case Explosive: tr = Explosive.IMAGE; break;
			case Ignore: tr = null; break;
		}
		if (tr != null)
			Draw.drawCenteredScaled(batch, tr, getX() + getWidth() / 2, getY() + getHeight() / 2);

	}





	public enum DamageCause
	{
		Asteroid,
		Fire,
		Shot,
		Comet,
		Explosive,
		Big_Asteroid,
		Ignore;
	}

}
