/*
 * Shows a centred credits panel as an overlay: a logo and a two-line caption in the upper half, a
 * heading with a rule on each side at mid-height, and two or three labelled credit columns below.
 * The panel's size and its small-mode choice are fixed once, when get first builds the single
 * instance, from the screen width at that moment. The touch listener uses the same halves and the
 * same column width as draw, so each tap zone lines up with the column drawn there.
 */
package com.elvator.spaceheist.screens.menu_screen.credits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.UIFrame;
import com.elvator.spaceheist.screens.overlays.Overlays;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

public class Credits extends Overlays.Overlay
{
	
	private static Credits self;
	
	private static final TextureRegion	t_pockethop	= Spaceheist.atlas.findRegion("icon/pockethop");
	private static final TextureRegion	t_libgdx	= Spaceheist.atlas.findRegion("icon/libgdx");
	
	private static final String	createdByPockethop	= Strings.get("game.credits.CreatedByPockethop");
	private static final String	thanksText			= Strings.get("game.credits.ThanksTo");
	private static final String	artText				= Strings.get("game.credits.Art");
	private static final String	soundText			= Strings.get("game.credits.Sound");
	private static final String	engineText			= Strings.get("game.credits.Engine");
	
	/**
	 * Builds the panel on the first call and returns that same instance afterwards, so its layout
	 * reflects the screen size at first use.
	 */
	public static Credits get()
	{
		if (self == null)
			self = new Credits();
		return self;
	}
	
	/**
	 * True when the panel is narrower than its target width; then the columns are halves rather
	 * than thirds and the engine column is neither drawn nor reachable by touch.
	 */
	private boolean smallMode = false;
	
	private Credits()
	{
		// The panel aims for 400 scaled units wide but keeps at least 50 scaled units free on each
		// side; e.g. SCALE 2 on a 900-pixel screen gives min(900 - 200, 800) = 700, which is under
		// 800, so smallMode is set.
		int targetWidth = Spaceheist.SCALE * 400;
		float width = Math.min(
				Gdx.graphics.getWidth() - Spaceheist.SCALE * 100,
				targetWidth
			);
			
		smallMode = width < targetWidth;
		
		setSize(width, Spaceheist.SCALE * 200);
		// Centred on the screen, with the position cast to whole pixels.
		setPosition(
				(int) (Gdx.graphics.getWidth() / 2 - getWidth() / 2),
				(int) (Gdx.graphics.getHeight() / 2 - getHeight() / 2)
			);
		UIFrame frame = new UIFrame(Colours._black);
		frame.setSize(getWidth(), getHeight());
		addActor(frame);
		
		// Touches in the upper half open one page; the lower half picks a link by horizontal
		// column.
		addListener(new InputListener() {
			
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				if (y > getHeight() / 2)
				{
					Gdx.net.openURI("http://studio.example/");
				}
				else
				{
					// In small mode the column width is half the panel, so x > third * 2 would
					// need a touch past the panel's right edge, and only the two left columns
					// respond.
					float third = getWidth()/(smallMode ? 2 : 3); 
					
					if (x > third * 2)
						Gdx.net.openURI("https://libgdx.badlogicgames.com/");
					else if (x > third)
						Gdx.net.openURI("http://twitter.com/SamJonesSound");
					else
						Gdx.net.openURI("http://www.artist.example");
					
				}
				
				// The base listener returns false, so this listener receives no drag or release
				// events for the touch, and the link opens on press.
				return super.touchDown(event, x, y, pointer, button);
			}
		});
		
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		super.draw(batch, parentAlpha);
		
		int scale	= Spaceheist.SCALE;
		float cx	= getX() + getWidth() / 2;
		
		// The logo's bottom edge: the panel top minus the scaled logo height, so the logo sits
		// flush with the top. The caption lines go one and two line heights below it, and the logo
		// is drawn 2 scaled units left of true centre.
		float logoy = getY() + getHeight() - t_pockethop.getRegionHeight() * scale;
		Draw.drawScaled(batch, t_pockethop, cx - (t_pockethop.getRegionWidth() * Spaceheist.SCALE / 2 + scale * 2), logoy);
		
		TannFont.font.draw(batch, createdByPockethop, (int) cx, (int) logoy - TannFont.font.getLineHeight(), Align.center);
		TannFont.font.draw(batch, "(Chris + Robin)", (int) cx, (int) logoy - TannFont.font.getLineHeight() * 2, Align.center);
		
		TannFont.font.draw(batch, thanksText, (int) cx, (int) (getY() + getHeight() / 2), Align.center);
		// The two rules at mid-height fill the space on each side of the heading. Each stops 20
		// scaled units from the panel edge and 20 from the heading text, and each is 2 scaled
		// units thick.
		Draw.drawLine(batch, scale * 20 + getX(), (int) (getY() + getHeight() / 2), cx - TannFont.font.getWidth(thanksText) / 2 - scale * 20, (int) (getY() + getHeight() / 2), scale * 2);
		Draw.drawLine(batch, scale * 20 + (TannFont.font.getWidth(thanksText) / 2 + cx), (int) (getY() + getHeight() / 2), getX() + getWidth() - scale * 20, (int) (getY() + getHeight() / 2), scale * 2);
		
		// Baseline for the column labels: one line height plus 20 scaled units below the middle.
		// The names sit 1.5 and 2.5 line heights lower, and the engine logo is centred 2 line
		// heights lower.
		float top = getY() + getHeight() / 2 - TannFont.font.getLineHeight() - scale * 20;
		
		float third = getWidth()/(smallMode ? 2 : 3); 
		
		// Column centres are at third / 2 and third * 1.5 from the left edge; in small mode these
		// become the quarter and three-quarter points of the panel.
		TannFont.font.draw(batch, "Alex", (int) (getX() + third / 2.0f), (int) (top - 1.5 * TannFont.font.getLineHeight()), Align.center);
		TannFont.font.draw(batch, "Smith", (int) (getX() + third / 2.0f), (int) (top - 2.5 * TannFont.font.getLineHeight()), Align.center);
		TannFont.font.draw(batch, "Sam", (int) (getX() + third + third / 2.0f), (int) (top - 1.5 * TannFont.font.getLineHeight()), Align.center);
		TannFont.font.draw(batch, "Jones", (int) (getX() + third + third / 2.0f), (int) (top - 2.5 * TannFont.font.getLineHeight()), Align.center);
		
		if (!smallMode)
		{
			Draw.drawCenteredScaled(batch, t_libgdx, getX() + 2 * third + third / 2, top - TannFont.font.getLineHeight() * 2);
		}
		
		batch.setColor(Colours.green_2);
		TannFont.font.draw(batch, artText, (int) (getX() + third / 2.0f), (int) top, Align.center);
		TannFont.font.draw(batch, soundText, (int) (getX() + third + third / 2.0f), (int) top, Align.center);
		
		if (!smallMode)
			TannFont.font.draw(batch, engineText, (int) (getX() + 2 * third + third / 2.0f), (int) top, Align.center);
	}
}
