/*
 * A Slider that maps its 0–1 value onto an integer range and shows that integer on the bar, with
 * the title moved above the bar. Dragging and clamping come from Slider. Drawing reuses the
 * inherited clip rectangle to repaint the number in a dark colour over the filled part only, so
 * the digits change colour where the fill passes beneath them.
 */
package com.elvator.spaceheist.screens.options;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ProgressBar;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class IntegerSlider extends Slider
{
    
    /**
     * The range ends: start shows at value 0 and end at value 1.
     */
    int start, end;
    
    public IntegerSlider(String title, int start, int end)
    {
        // A new slider starts at the middle of its range.
        super(title, 0.5f);
        this.start = start;
        this.end = end;
        setSize(Spaceheist.SCALE * 150, Spaceheist.SCALE * 20);
    }
    
    public int getInt()
    {
        // The cast truncates toward zero: with start 0 and end 10, a value of 0.55 gives 5.5 and
        // shows 5, and end appears only at exactly 1.
        return (int)(start + (end - start) * getValue());
    }

    /**
     * Replaces Slider's draw entirely rather than extending it, so the bar, stripes and fill are
     * drawn here too.
     */
    @Override
	public void draw(Batch batch, float parentAlpha)
	{
    	int scale = Spaceheist.SCALE;
    	
		batch.setColor(Colours.light);
		// The title's baseline sits one font height above the top of the bar.
		TannFont.font.draw(batch, title, (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() + TannFont.font.getHeight()), Align.center);
			
		batch.setColor(ProgressBar.blueDark);
		Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		
		batch.setColor(ProgressBar.turquoiseDark);
		for (int i = scale; i < getHeight(); i += scale * 2)
		{
			Draw.fillRectangle(batch, getX(), getY() + i, getWidth(), scale);
		}
		
		batch.setColor(ProgressBar.turquoise);
		Draw.drawRectangle(batch, getX() + scale, getY() + scale, getWidth() - scale * 2, getHeight() - scale * 2, scale);
		
		batch.setColor(Colours.light);
		TannFont.font.draw(batch, getInt() + "", (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), Align.center);
		
		int availableWidth = (int) getWidth() - scale * 4;
		int fillWidth = (int) (getValue() * availableWidth);
		
		if (fillWidth > availableWidth) fillWidth = availableWidth;
		
		// At value 0 neither the fill nor the end marker is drawn.
		if (getValue() > 0)
		{
			batch.setColor(ProgressBar.yellow);
			Draw.drawRectangle(batch, getX() + scale * 2, getY() + scale * 2, fillWidth, getHeight() - scale * 4, scale);
			
			batch.setColor(ProgressBar.green);
			Draw.fillRectangle(batch, getX() + scale * 3, getY() + scale * 3, fillWidth - scale * 2, getHeight() - scale * 6);
			
			// A light vertical marker at the end of the fill, left out when the bar is full.
			if (fillWidth < availableWidth)
			{
				batch.setColor(Colours.light);
				Draw.fillRectangle(batch, getX() + fillWidth + scale * 2, getY() + scale * 2, scale, getHeight() - scale * 4);
			}
		}
			
		// Flushing first keeps draws already batched from being clipped. The clip width is value
		// times the full width, placed at the parent's position plus this actor's.
		batch.flush();
		clip.set(getParent().getX() + getX(), getParent().getY() + getY(), getValue() * getWidth(), getHeight());
		boolean added = ScissorStack.pushScissors(clip);
		// pushScissors returns false for an empty area, e.g. at value 0; nothing is then drawn or
		// popped.
		if (added)
		{
			batch.setColor(Colours.dark);
			TannFont.font.draw(batch, getInt() + "", (int) (getX() + getWidth() / 2), (int) (getY() + getHeight() / 2), Align.center);
			
			batch.flush();
			ScissorStack.popScissors();
		}
	}
}
