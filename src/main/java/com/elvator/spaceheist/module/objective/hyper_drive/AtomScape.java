/*
 * Fills the hyperdrive frame with thirty randomly chosen atom images that drift at constant speed
 * and wrap around its edges. Drawing is clipped to a scissor rectangle built from the frame's
 * offsets, so atoms crossing an edge are cut off instead of spilling over the module.
 */
package com.elvator.spaceheist.module.objective.hyper_drive;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class AtomScape extends Group
{
	static Rectangle scissorRect;

	static final Array<TextureAtlas.AtlasRegion> IMAGES = Spaceheist.atlas.findRegions("module/hyperdrive/background");

	public AtomScape()
	{
		setSize(HyperDrive.FRAME_WIDTH, HyperDrive.FRAME_HEIGHT);

		scissorRect = new Rectangle(HyperDrive.FRAME_X, HyperDrive.FRAME_Y, getWidth(), getHeight());

		for (int i = 0; i < 30; i++)
		{
			addActor(new BackGroundAtom());
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		// The batch is flushed before the push so sprites queued earlier are drawn unclipped. It
		// is flushed again before the pop so the children's sprites are drawn while the scissor is
		// still active.
		batch.flush();
		ScissorStack.pushScissors(scissorRect);
		super.draw(batch, parentAlpha);
		batch.flush();
		ScissorStack.popScissors();
	}

	class BackGroundAtom extends Actor
	{
		TextureRegion image = IMAGES.get((int) ((Math.random() * IMAGES.size)));
		float dx, dy;

		static final float baseSpeed = 2;
		static final float randomFactor = 8;

		public BackGroundAtom()
		{
			setSize(image.getRegionWidth() * Spaceheist.SCALE, image.getRegionHeight() * Spaceheist.SCALE);
			// The speed on each axis is 2 to 10 units per second: for example, a random value of
			// 0.5 gives 0.5*8+2 = 6. A coin flip then sets the sign.
			dx = (float) (Math.random() * randomFactor + baseSpeed);
			dy = (float) (Math.random() * randomFactor + baseSpeed);

			dx *= (Math.random() > 0.5 ? 1 : -1);
			dy *= (Math.random() > 0.5 ? 1 : -1);

			setPosition((float) Math.random() * HyperDrive.FRAME_WIDTH, (float) Math.random() * HyperDrive.FRAME_HEIGHT);
		}

		@Override
		public void act(float delta)
		{
			setPosition(getX() + dx * delta, getY() + dy * delta);

			// An atom wraps only once it is more than half its size past an edge. For example,
			// with width 40 in a 600-wide frame, an x below -20 jumps to 620.
			if (getX() < -getWidth() / 2) setX(HyperDrive.FRAME_WIDTH + getWidth() / 2);
			if (getX() > HyperDrive.FRAME_WIDTH + getWidth() / 2) setX(-getWidth() / 2);
			if (getY() < -getHeight() / 2) setY(HyperDrive.FRAME_HEIGHT + getHeight() / 2);
			if (getY() > HyperDrive.FRAME_HEIGHT + getHeight() / 2) setY(-getHeight() / 2);

			super.act(delta);
		}

		@Override
		public void draw(Batch batch, float parentAlpha)
		{
			batch.setColor(1, 1, 1, 0.2f);
			Draw.drawCenteredScaled(batch, image, getX(), getY());
			super.draw(batch, parentAlpha);
		}
	}
}
