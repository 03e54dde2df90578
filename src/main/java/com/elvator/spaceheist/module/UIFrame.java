/*
 * Draws a decorative frame over its own bounds and then draws its children on top. The frame is an
 * optional filled background, edge textures tiled along all four sides and rotated to face each
 * side, and four corner textures pushed out past the bounds. The corner and edge regions are
 * static and looked up from the shared atlas once, when the class is first loaded. Touches pass
 * through the frame itself to its children only.
 */
package com.elvator.spaceheist.module;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class UIFrame extends Group {
	
	
	private static TextureRegion corner_t = Spaceheist.atlas.findRegion("gameui/corner"), 
								edge_t = Spaceheist.atlas.findRegion("gameui/edge");
	
	private Color backgroundColour = null;
	
	
	public UIFrame(Color backgroundColour) {
		// The frame itself never claims a touch, so input over it still reaches whatever its
		// children or the actors beneath handle.
		setTouchable(Touchable.childrenOnly);
		this.backgroundColour = backgroundColour;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// The scaled corner width shifts each corner back along one axis, and gap pushes every
		// corner 10 scaled units outside the bounds.
		float cornerOffset = corner_t.getRegionWidth() * Spaceheist.SCALE;
		float gap = 10 * Spaceheist.SCALE;
		
		// A null colour, as Helm passes, skips the fill so only the border is drawn over the
		// content.
		if (backgroundColour != null) {
			Colours.setBatchColour(batch, backgroundColour, parentAlpha);
			Draw.fillRectangle(batch, 
					getX(), 
					getY(), 
					getWidth(), 
					getHeight());
		}
		
		Colours.setBatchColour(batch, Colours._white, parentAlpha);

		// Edge along getY()
		float drawX = 0;
		// The step is added before the test, so the first tile sits one edge-width in and no tile
		// starts at or beyond the width; for a width of 100 and a scaled edge of 16, tiles land at
		// 16, 32, 48, 64, 80 and 96.
		while ((drawX += edge_t.getRegionWidth() * Spaceheist.SCALE) < getWidth()) {
			Draw.drawRotatedScaled(batch, edge_t,
					getX() + drawX,
					getY(),
					MathUtils.PI);
		}
		
		// Edge along getY() + getHeight()
		drawX = 0;
		while ((drawX += edge_t.getRegionWidth() * Spaceheist.SCALE) < getWidth()) {
			Draw.drawRotatedScaled(batch, edge_t,
					getX() + drawX,
					getY() + getHeight(),
					0);
		}
		
		// Draw left
		float drawY = 0;
		while ((drawY += edge_t.getRegionWidth() * Spaceheist.SCALE) < getHeight()) {
			Draw.drawRotatedScaled(batch, edge_t,
					getX(),
					getY() + drawY,
					MathUtils.HALF_PI);
		}
		
		// Draw right
		drawY = 0;
		while ((drawY += edge_t.getRegionWidth() * Spaceheist.SCALE) < getHeight()) {
			Draw.drawRotatedScaled(batch, edge_t,
					getX() + getWidth(),
					getY() + drawY,
					MathUtils.PI + MathUtils.HALF_PI);
		}
		
		// corners
		Draw.drawRotatedScaled(batch, corner_t, 
				getX() - gap, // x
				getY() + gap + getHeight() - cornerOffset, // y
				0);
		
		Draw.drawRotatedScaled(batch, corner_t,
				getX() + gap + getWidth() - cornerOffset, // x
				getY() + gap + getHeight(), // y
				MathUtils.PI + MathUtils.HALF_PI);
		
		Draw.drawRotatedScaled(batch, corner_t,
				getX() + gap + getWidth(), // x
				getY() - gap + cornerOffset, // y
				MathUtils.PI);
		
		Draw.drawRotatedScaled(batch, corner_t,
				getX() - gap + cornerOffset, // x
				getY() - gap, // y
				MathUtils.HALF_PI);
		
		// Children are drawn last, so they appear over the background and the border.
		super.draw(batch, parentAlpha);
	}

}
