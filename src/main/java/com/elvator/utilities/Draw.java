/*
 * Shared drawing helpers that all end in Batch.draw on a TextureRegion: solid shapes stretch,
 * rotate or repeat the 1x1 pixel region, and ellipses stretch circle150. getSq reads the pixel
 * region from Spaceheist.atlas on first use, so shapes can only be drawn once the atlas has
 * loaded. getPixmap keeps one Pixmap per texture for code that reads pixels.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;

/**
 * Static drawing helpers. Everything is drawn in the batch's current colour; sizes are the
 * region's pixels times the given scale.
 */
public class Draw
{
	/** A white disc, set once the atlas has loaded. Stretched to draw ellipses. */
	public static TextureRegion circle150;
	
	private static AtlasRegion sq;
	/**
	 * Grows with every new texture asked for; nothing here removes or disposes an entry.
	 */
	private static final ObjectMap<Texture, Pixmap> pixmaps = new ObjectMap<Texture, Pixmap>();
	
	/** A 1x1 opaque white region: pass the width and height as the scale. */
	public static AtlasRegion getSq()
	{
		if (sq == null)
			sq = Spaceheist.atlas.findRegion("pixel");
		return sq;
	}
	
	public static AtlasRegion getFrame(Array<AtlasRegion> frames, float fps)
	{
		// The frame index is ticks times fps, truncated and wrapped by the frame count: ticks 2.5
		// at 4 fps over 3 frames gives 10 % 3 = 1. An empty array throws ArithmeticException.
		return frames.get((int) (Spaceheist.self.ticks * fps) % frames.size);
	}
	
	/** The pixels of the region's whole texture page, read once and kept. */
	public static Pixmap getPixmap(TextureRegion region)
	{
		Texture texture = region.getTexture();
		Pixmap pixmap = pixmaps.get(texture);
		if (pixmap == null)
		{
			TextureData data = texture.getTextureData();
			// consumePixmap needs prepared data, so the data is prepared here when it is not.
			if (!data.isPrepared())
				data.prepare();
			pixmap = data.consumePixmap();
			pixmaps.put(texture, pixmap);
		}
		return pixmap;
	}
	
	public static void setBatchColour(Batch batch, Color c, float alpha)
	{
		Colours.setBatchColour(batch, c, alpha);
	}
	
	public static void drawScaled(Batch batch, TextureRegion t, float x, float y)
	{
		drawScaled(batch, t, x, y, Spaceheist.SCALE, Spaceheist.SCALE);
	}
	
	/** A negative scale mirrors the region back from (x, y). */
	public static void drawScaled(Batch batch, TextureRegion t, float x, float y, float scaleX, float scaleY)
	{
		batch.draw(t, x, y, t.getRegionWidth() * scaleX, t.getRegionHeight() * scaleY);
	}
	
	/** Mirrored in place: the flipped region covers the same rectangle. */
	public static void drawScaledFlipped(Batch batch, TextureRegion t, float x, float y, float scaleX, float scaleY, boolean flipX, boolean flipY)
	{
		float w = t.getRegionWidth() * scaleX;
		float h = t.getRegionHeight() * scaleY;
		// Flipping moves the start to the far edge and negates that size: flipX with w 20 at x 100
		// draws from 120 back to 100.
		batch.draw(t, flipX ? x + w : x, flipY ? y + h : y, flipX ? -w : w, flipY ? -h : h);
	}
	
	public static void drawCenteredScaled(Batch batch, TextureRegion t, float x, float y)
	{
		drawCenteredScaled(batch, t, x, y, Spaceheist.SCALE, Spaceheist.SCALE);
	}
	
	public static void drawCenteredScaled(Batch batch, TextureRegion t, float x, float y, float scaleX, float scaleY)
	{
		float w = t.getRegionWidth() * scaleX;
		float h = t.getRegionHeight() * scaleY;
		batch.draw(t, x - w / 2, y - h / 2, w, h);
	}
	
	/** Rotated about its centre, (x, y), by radians. */
	public static void drawCenteredRotatedScaled(Batch batch, TextureRegion t, float x, float y, float scaleX, float scaleY, float radians)
	{
		float w = t.getRegionWidth();
		float h = t.getRegionHeight();
		// Position and origin use the unscaled size, and Batch scales and rotates about the
		// origin, so the centre stays at (x, y) whatever the scale.
		batch.draw(t, x - w / 2, y - h / 2, w / 2, h / 2, w, h, scaleX, scaleY, radians * MathUtils.radiansToDegrees);
	}
	
	/** Scaled by SCALE and rotated about (x, y), the unrotated bottom-left corner. */
	public static void drawRotatedScaled(Batch batch, TextureRegion t, float x, float y, float radians)
	{
		batch.draw(t, x, y, 0, 0, t.getRegionWidth(), t.getRegionHeight(), Spaceheist.SCALE, Spaceheist.SCALE,
				radians * MathUtils.radiansToDegrees);
	}
	
	public static void drawLine(Batch batch, float x1, float y1, float x2, float y2, float width)
	{
		float dx = x2 - x1;
		float dy = y2 - y1;
		// atan2 gives the direction and the hypotenuse the length: from (0, 0) to (3, 4) that is
		// about 0.927 radians and 5.
		drawAngledLine(batch, x1, y1, MathUtils.atan2(dy, dx), (float) Math.sqrt(dx * dx + dy * dy), width);
	}
	
	/** A solid segment from (x, y), width thick and centred on its axis, with flat ends. */
	public static void drawAngledLine(Batch batch, float x, float y, float radians, float length, float width)
	{
		// The rectangle starts at y - width / 2 and rotates about its origin (0, width / 2), which
		// is (x, y), so the segment's axis passes through (x, y) at any angle.
		batch.draw(getSq(), x, y - width / 2, 0, width / 2, length, width, 1, 1, radians * MathUtils.radiansToDegrees);
	}
	
	/** Dashes as long as the gaps between them, each spacing long. */
	public static void drawDottedLine(Batch batch, float x1, float y1, float x2, float y2, float width, float spacing)
	{
		float dx = x2 - x1;
		float dy = y2 - y1;
		float length = (float) Math.sqrt(dx * dx + dy * dy);
		float angle = MathUtils.atan2(dy, dx);
		// Each dash starts spacing * 2 after the last, and the last is cut at the end: length 10
		// with spacing 3 gives dashes over 0-3 and 6-9. A zero length draws nothing.
		for (float d = 0; d < length; d += spacing * 2)
		{
			drawAngledLine(batch, x1 + dx * d / length, y1 + dy * d / length, angle, Math.min(spacing, length - d), width);
		}
	}
	
	/** An outline drawn inside the bounds. */
	public static void drawRectangle(Batch batch, float x, float y, float width, float height, float lineWidth)
	{
		// Top and bottom span the full width and the sides fit between them, so no pixel is
		// covered twice.
		fillRectangle(batch, x, y, width, lineWidth);
		fillRectangle(batch, x, y + height - lineWidth, width, lineWidth);
		fillRectangle(batch, x, y + lineWidth, lineWidth, height - lineWidth * 2);
		fillRectangle(batch, x + width - lineWidth, y + lineWidth, lineWidth, height - lineWidth * 2);
	}
	
	public static void fillRectangle(Batch batch, float x, float y, float width, float height)
	{
		batch.draw(getSq(), x, y, width, height);
	}
	
	/** Centred on (x, y); width and height are the diameters. */
	public static void fillEllipse(Batch batch, float x, float y, float width, float height)
	{
		// Stretches circle150 over the bounding box; circle150 must be set before the first call.
		batch.draw(circle150, x - width / 2, y - height / 2, width, height);
	}
}
