/*
 * Bitmap font that cuts glyphs out of an atlas image and draws them pixel-scaled. The constructor
 * scans three rows of the font image and cuts each glyph at the first column with no white pixel.
 * It maps each character, plus lowercase copies of the capital letters, to its region. Width, line
 * counting and wrapped drawing all walk the text glyph by glyph at scale = baseScale ×
 * Spaceheist.SCALE. drawWrapped relies on getNumLines having just filled the shared static word
 * list, and both reuse the builder sb. Missing glyphs are skipped and logged once through the
 * shared badChars list.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.StringBuilder;
import com.elvator.spaceheist.Spaceheist;

import java.util.HashMap;

public class TannFont
{
	/**
	 * Built during class initialization, so Spaceheist.atlas must already be loaded before any
	 * code touches TannFont.
	 */
	public static final TannFont
		VISITOR = new TannFont(Spaceheist.atlas.findRegion("font/visitor_ext"), 2),
		VISITOR2X = new TannFont(Spaceheist.atlas.findRegion("font/visitor_ext"), 4),
		VISITOR3X = new TannFont(Spaceheist.atlas.findRegion("font/visitor_ext"), 6),
		VISITOR8X = new TannFont(Spaceheist.atlas.findRegion("font/visitor_ext"), 15);
	
	public static TannFont font = VISITOR;
	/**
	 * Size ladder for bigger() and smaller(); VISITOR8X is not on it.
	 */
	private static final TannFont[] fonts = new TannFont[] { VISITOR, VISITOR2X, VISITOR3X };
	private static final int height = 8, gapAbove = 2;
	private static final int yoffset = 1;
	/**
	 * Shared by every font, so each missing character is logged only once per run.
	 */
	static CharArray badChars = new CharArray();
	
	/** map of characters to drawable glyphs */
	private HashMap<Character, TextureRegion> glyphs = new HashMap<Character, TextureRegion>();
	/**
	 * Font-pixel multiplier; the drawn scale is this times Spaceheist.SCALE.
	 */
	private int baseScale = 2;
	
	public TannFont(TextureRegion font, int baseScale)
	{
		this.baseScale = baseScale;
		Pixmap pixels = Draw.getPixmap(font);
		// Each string is one 8-pixel-high row of the atlas image, with its glyphs in left-to-right
		// order.
		String[] chars = new String[] { "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
				"1234567890().,!?@#%=+-_':¡¿ÍÌÏÎ",
				"ÁÀÂÄÉÈÊËÓÒÖÔÚÙÜÛÑ$€£¥Ç"};
		
		int x = 0;
		int y = 0;
		for(int r = 0; r < chars.length; r++)
		{
			for(char c : chars[r].toCharArray())
			{
				// a glyph ends at the first column without any white pixel
				int w = 0;
				while(true)
				{
					boolean empty = true;
					for(int v = 0; v < height; v++)
					{
						// -1 is the packed pixel value with every channel at 255, an opaque white
						// pixel.
						if(pixels.getPixel(font.getRegionX() + x + w, font.getRegionY() + y + v) == -1)
						{
							empty = false;
							break;
						}
					}
					if(empty) break;
					w++;
				}
				// The sub-region is relative to the font region, so x and y need no origin offset
				// here.
				TextureRegion t = new TextureRegion(font, x, y, w, height);
				// Capital letters and the accented capitals from À to Ü also answer for their
				// lowercase forms, because adding 'a' - 'A' (32) turns 'B' into 'b' and 'É' into
				// 'é'.
				if(c >= 'A' && c <= 'Z' || (c >= 'À' && c <= 'Ü')) glyphs.put((char)(c - 'A' + 'a'), t);
				glyphs.put(c, t);
				
				// Example: a glyph 5 columns wide found at x = 0 makes the next glyph's scan start
				// at x = 6.
				x += w + 1; // 1px gap
			}
			x = 0;
			y += height; 
		}
	}
	
	/**
	 * @param batch Batch
	 * @param text Characters to draw
	 * @param x Left pixel
	 * @param y Top pixel
	 */
	public void draw(Batch batch, CharSequence text, int x, int y)
	{
		drawInternal(batch, text, x, y, Align.left, true);
	}
	
	public void draw(Batch batch, CharSequence text, int x, int y, int align)
	{
		if(align == Align.center)
			drawInternal(batch, text, x - getWidth(text) / 2, y - getHeight() / 2, Align.left, true);
		else if(align == Align.left)
			drawInternal(batch, text, x, y, Align.left, true);
		else if(align == Align.top)
			drawInternal(batch, text, x - getWidth(text) / 2, y - getHeight(), Align.left, true);
		else if(align == Align.bottom)
			drawInternal(batch, text, x - getWidth(text) / 2, y, Align.left, true);
	}
	
	/**
	 * Width is width in pixels to wrap
	 */
	public void drawWrapped(Batch batch, CharSequence text, int x, int y, float width, int align)
	{
		if(getWidth(text) > width)
		{
			int lines = getNumLines(text, width) - 1;
			// Example with line height 16 and three lines: lines = 2, totalHeight = 32 and firstY
			// = -16, so the lines land at y+16, y and y-16 around the given centre.
			float totalHeight = getLineHeight() * lines; // total height of this many lines
			// y to place the start to make this many lines drawn for the passed height
			int firstY = -(int)(totalHeight / 2f);
			
			// convert bottom and top align into center alignment with various y-offsets
			if(align == Align.bottom)
			{
				// For the same three lines firstY = -40, so the lines sit at y+40, y+24 and y+8,
				// all above y.
				firstY = -(int)totalHeight - (getLineHeight() / 2);
				align = Align.center;
			}
			else if(align == Align.top)
			{
				align = Align.center;
				// For the same three lines the lines sit at y-8, y-24 and y-40, all below y.
				firstY = getLineHeight() / 2;
			}
			
			// Reads the words that getNumLines just split into _wordlist; another getNumLines call
			// in between would overwrite them.
			sb.setLength(0);
			final Array<StringBuilder> words = _wordlist;
			final int numwords = _numwords;
			for(int i = 0; i < numwords; i++)
			{
				final StringBuilder w = words.get(i);
				sb.append(w);
				if(getWidth(sb) > width)
				{
					// The overflowing word starts the next line, so a single word wider than width
					// still gets a line of its own.
					sb.setLength(sb.length - w.length); // remove the word we just appended
					if(sb.length > 0 && sb.charAt(sb.length-1) == ' ') sb.setLength(sb.length-1); // remove whitespace from end
					draw(batch, sb, x, y-firstY, align);
					y -= getLineHeight();
					sb.setLength(0);
					sb.append(w);
				}
				sb.append(' ');
			}
			if(sb.length > 0)
			{
				if(sb.charAt(sb.length-1) == ' ') sb.setLength(sb.length-1); // remove whitespace from end
				draw(batch, sb, x, y-firstY, align);
			}
		}
		else draw(batch, text, x, y, align);
	}
	
	public void unscaledDraw(Batch batch, CharSequence text, int x, int y)
	{
		drawInternal(batch, text, x, y, Align.left, false);
	}
	
	private void drawInternal(Batch batch, CharSequence text, int x, int y, int align, boolean scaled)
	{
		if(align == Align.center)
		{
			x -= getWidth(text) / 2;
			y -= getHeight() / 2;
		}
		
		// Unscaled drawing uses baseScale alone and ignores Spaceheist.SCALE.
		final int scale = scaled ? getScale() : baseScale;
		// Shifts the text down by one font pixel at the current scale.
		y -= yoffset * scale;
		
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			
			if(c == ' ') x += getSpaceWidth(); // TODO more fancy spacing
			else
			{
				TextureRegion t = glyphs.get(c);
				if(t == null)
				{
					if(!badChars.contains(c))
					{
						badChars.add(c);
						Spaceheist.self.log("can't find glyph " + c + " in the font");
					}
				}
				else
				{
					Draw.drawScaled(batch, t, x, y, scale, scale);
					// Kerning is baseScale × SCALE × 2, so dividing it by SCALE keeps the gap at
					// two font pixels when drawing unscaled.
					x += getKerning() / (scaled ? 1 : Spaceheist.SCALE); // apply kerning after the character
					x += t.getRegionWidth() * scale;
				}
			}
		}
	}
	
	public int getWidth(CharSequence text)
	{
		int w = 0;
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c == ' ')
			{
				w += getSpaceWidth(); // TODO more fancy spacing
			}
			else
			{
				TextureRegion g = glyphs.get(c);
				if(g == null)
				{
					if(!badChars.contains(c))
					{
						badChars.add(c);
						Spaceheist.self.log("can't find glyph " + c + " in the font");
					}
				}
				else 
				{
					w += g.getRegionWidth() * getScale();
					// Example at scale 4 with glyphs 5 and 3 wide: "AB" measures 20 + 8 + 12 = 40,
					// because kerning goes only between characters.
					if(i < text.length()-1) w += getKerning(); // apply kerning between characters
				}
			}
		}
		return w;
	}
	
	public int getNumLines(final CharSequence text, final float width)
	{
		int lines = 1;
		// Text that fits counts as one line and is never split into words.
		if(getWidth(text) > width)
		{
			sb.setLength(0);
			getWords(text); // fill _wordlist and _numwords
			final Array<StringBuilder> words = _wordlist;
			final int numwords = _numwords;
			for(int i = 0; i < numwords; i++)
			{
				final StringBuilder w = words.get(i);
				sb.append(w);
				if(getWidth(sb) > width)
				{
					sb.setLength(sb.length - w.length); // remove the word we just appended
					if(sb.length > 0 && sb.charAt(sb.length-1) == ' ') sb.setLength(sb.length-1); // remove whitespace from end
					lines++;
					sb.setLength(0);
					sb.append(w);
				}
				sb.append(' ');
			}							
		}
		return lines;
	}
	
	private static void getWords(CharSequence text)
	{
		// Every space starts a new word, so n spaces always give n + 1 entries and repeated spaces
		// give empty words.
		int numwords = 1;
		for(int i = 0; i < text.length(); i++)
			if(text.charAt(i) == ' ') numwords++;
		
		_numwords = numwords;
		
		final Array<StringBuilder> words = _wordlist;
		while(words.size < numwords) words.add(new StringBuilder());
		for(int i = 0; i < numwords; i++) words.get(i).setLength(0);

		int currword = 0;
		for(int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if(c == ' ') currword++;
			else words.get(currword).append(c);
		}
	}
	
	/** Width of a scale*1 render */
	public int getUnscaledWidth(CharSequence text)
	{
		// Integer division truncates, e.g. width 41 at SCALE 2 gives 20.
		return getWidth(text) / Spaceheist.SCALE;
	}
	
	/**
	 * Five font pixels, used for centring; it is smaller than the 8-pixel line height.
	 */
	public int getHeight() { return getScale() * 5; }
	public int getLineHeight() { return getScale() * height; }
	public int getSpaceWidth() { return getScale() * 8; }
	public int getKerning() { return getScale() * 2; }
	
	int getScale()
	{
		return baseScale * Spaceheist.SCALE;
	}
	
	private int getIndex()
	{
		for(int i = 0; i < fonts.length; i++)
		{
			if(fonts[i] == this) return i;
		}
		// A font that is not on the ladder is treated as the smallest, so its bigger() gives
		// VISITOR2X.
		return 0;
	}
	
	public TannFont bigger()
	{
		final int i = getIndex();
		return i + 1 < fonts.length?fonts[i+1]:this;
	}
	
	public TannFont smaller()
	{
		final int i = getIndex();
		return i-1 >= 0?fonts[i-1]:this;
	}

	/**
	 * Scratch builder shared by getNumLines and drawWrapped to assemble candidate lines.
	 */
	private StringBuilder sb = new StringBuilder();
	/** two levels of pooled arrays
	 * outer array doesn't really need to grow
	 * might as well use an array though
	 */
	private static final Array<StringBuilder> _wordlist = new Array<StringBuilder>();
	/**
	 * Number of valid entries in _wordlist from the last getWords call.
	 */
	private static int _numwords = 0;
}
