/*
 * A pooled damage icon from the "gameui/damage/active" region, with a full-size green Flasher as
 * its child. repair starts the flash while fading the icon out over 0.6 s, after which it removes
 * itself and goes back to the pool.
 */
package com.elvator.spaceheist.screens.game_screen.damage_stuff;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class FlyingDamageIcon extends Group {

	public static TextureRegion DAMAGE = Spaceheist.atlas.findRegions("gameui/damage/active").first();
	private final Flasher flasher;

	private FlyingDamageIcon()
	{
		super();
		setSize(DAMAGE.getRegionWidth() * SCALE, DAMAGE.getRegionHeight() * SCALE);
		flasher = new Flasher(0, 0, getWidth(), getHeight(), Colours.green_2, 0.3f);
		addActor(flasher);
	}

	@Override
	public boolean remove() {
		// Returned to the pool before it is detached from its parent.
		Pools.free(this);
		return super.remove();
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {

		// The icon is drawn before super.draw, so the flasher child appears on top of it.
		batch.setColor(getColor());
		Draw.drawScaled(batch, DAMAGE, getX(), getY());
		super.draw(batch, parentAlpha);
	}

	public void repair() {
		addAction(Actions.sequence(Actions.fadeOut(0.6f), Actions.removeActor()));
		flasher.flash();
	}
}
