/*
 * Draws fixed text through the shared TannFont, centred in a box sized from the font's measures;
 * setupTextures must run before the first constructor, because font is null until then.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

/**
 * Plain wrapped text, sized at construction from the text and the wrap width.
 */
public class TextBox extends Actor
{
	private static TannFont font;
	
	private final String text;
	private final int wrapWidth;
	
	/** Picks the font once the atlas it is read from has loaded. */
	public static void setupTextures()
	{
		font = TannFont.font;
	}
	
	public TextBox(String text, int wrapWidth)
	{
		this.text = text;
		this.wrapWidth = wrapWidth;
		// The width is the text's width capped at wrapWidth; the height is the wrapped line count
		// times the line height.
		setSize(Math.min(font.getWidth(text), wrapWidth), font.getNumLines(text, wrapWidth) * font.getLineHeight());
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		batch.setColor(getColor());
		font.drawWrapped(batch, text, (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), wrapWidth, Align.center);
	}
}
