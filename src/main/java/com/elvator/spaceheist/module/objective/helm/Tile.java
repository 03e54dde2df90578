/*
 * Each Tile is one square cell of the helm map grid. It draws grid lines, a border, an optional
 * checkerboard, a hazard image, a direction arrow and overlays, and it passes taps up to its
 * parent Map. Its arrowType sets the step that getNextTile takes through self.map.tiles. activate
 * turns the tile's contents into network instructions. serialise and deserialise carry only the
 * arrow and the asteroid-swept flag, as "arrow~swept".
 */
package com.elvator.spaceheist.module.objective.helm;

import static com.elvator.spaceheist.Spaceheist.SCALE;
import static com.elvator.spaceheist.module.Module.loadImage;
import static com.elvator.spaceheist.module.objective.helm.Helm.self;
import static com.elvator.spaceheist.threat.Warning.WarningType.AsteroidField0;
import static com.elvator.spaceheist.threat.Warning.WarningType.AsteroidField2;
import static com.elvator.utilities.Colours.green_2;
import static com.elvator.utilities.Colours.red_2;
import static com.elvator.utilities.Colours.setBatchColour;
import static com.elvator.utilities.Draw.drawCenteredScaled;
import static com.elvator.utilities.Draw.drawLine;
import static com.elvator.utilities.Draw.drawRectangle;
import static com.elvator.utilities.Draw.drawScaled;
import static com.elvator.utilities.Draw.fillRectangle;
import static com.elvator.utilities.Draw.getSq;
import static com.elvator.utilities.Pair.get;
import static com.elvator.utilities.Utils.mid;
import static com.elvator.utilities.sound.Sounds.ERROR;
import static java.lang.Math.min;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.mission.tutorial.Tutorial.GameAction;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.ui.Flasher;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

public class Tile extends Group {

	static TextureRegion energyContent = loadImage(Helm.class, "energy");
	public static TextureRegion[] arrows = new TextureRegion[] { loadImage(Helm.class, "downarrow"),
			loadImage(Helm.class, "rightarrow"), loadImage(Helm.class, "uparrow"), loadImage(Helm.class, "doublearrow") };

	/**
	 * Tiles are square, so size is the smaller of two fits: 88% of the usable width per visible
	 * column, or the height below the progress bar per row. It is computed once, when the class
	 * loads.
	 */
	public static int size = (int) min(
			(Gdx.graphics.getWidth() - GameScreen.leftMargin - GameScreen.rightMargin) * 0.88f / Map.visibleColumns,
			(Gdx.graphics.getHeight() - GameScreen.progressHeight) / Map.rows);

	static float border = 1 * SCALE;
	static int numBoxes = 8;

	public boolean locked;
	public int gridX, gridY;
	TileContents contents;
	TextureRegion contentPic;
	/**
	 * Index into arrows. getDelta maps 0 to (1,-1), 1 to (1,0), 2 to (1,1), and 3 to (-1,0), the
	 * double arrow.
	 */
	int arrowType = 1;
	float lastTouchLocation, lastTouchLocationX;
	int touchDownPointer;
	boolean touchOveride;
	long touchDownTime;
	float touchDownX, touchDownY;
	public boolean arrowVisible;
	public boolean asteroidSwept;
	boolean checkerBoard;
	Flasher flash;

	public Tile(int x, int y) {
		setTransform(false);
		setSize(size, size);
		setPosition(size * x, size * y + Map.gridStart);

		gridX = x;
		gridY = y;

		addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

				if (Tutorial.allowAction(GameAction.DragArrow)) {
					Map m = (Map) getParent();
					// When a boost is being picked, a tap anywhere in a column chooses that column
					// and only the ship's rotation is refreshed; otherwise the exact cell is
					// tapped.
					if (m.pickingBoost) {
						m.pickColumn(gridX);
						m.shippy.updateRotation(false);
					}
					else
						m.tapTile(gridX, gridY);
				}

				// Returning false means this listener does not claim the touch, so it gets no
				// later drag or touchUp events for it.
				return false;
			}
		});

		// The flasher is a child actor, so local (0,0) makes it cover the whole tile.
		flash = new Flasher(0, 0, getWidth(), getHeight());
		addActor(flash);
		// 0.3 is the resting alpha that setArrow's animation fades back to.
		setColor(1, 1, 1, 0.3f);
	}

	public void checkerBoard() {
		clearHazards();
		checkerBoard = true;
	}

	public void clearHazards() {
		contents = null;
	}

	@Override
	public void act(float delta) {
		// A locked tile skips super.act, which freezes its fade action and its flasher.
		if (!locked)
			super.act(delta);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		if (!isVisible())
			return;
		super.draw(batch, parentAlpha);

		int b = SCALE;

		// With fraction = size/6, five thin lines each way split the tile into a 6x6 grid; for
		// size 60 they fall at 10, 20, 30, 40 and 50, each shifted back by b/2 to centre it.
		float fraction = size / 6f;

		{

			batch.setColor(Helm.helmBorderThin);

			for (int i = 1; i <= 5; i++)
				fillRectangle(batch, getX() + (i * fraction) - b / 2, getY(), b, size);

			for (int i = 1; i <= 5; i++)
				fillRectangle(batch, getX(), getY() + (i * fraction) - b / 2, size, b);
		}

		batch.setColor(Helm.helmBorderThick);
		drawRectangle(batch, getX(), getY(), size, size, Spaceheist.SCALE);

		batch.setColor(Colours.light);

		if (checkerBoard) {
			// Fills every cell of an 8x8 grid where i+j is odd, then returns early, so a
			// checkerboard tile never shows contents, arrow or overlays.
			float actualSize = getWidth() / numBoxes;
			for (int i = 0; i < numBoxes; i++) {
				for (int j = 0; j < numBoxes; j++) {
					if ((i + j) % 2 != 0) {
						drawScaled(batch, getSq(), i * actualSize + getX(), j * actualSize + getY(), actualSize,
								actualSize);
					}
				}
			}
			return;
		}

		if (contents != null) {
			drawCenteredScaled(batch, contentPic, (int) getX() + size / 2, (int) getY() + size / 2, Spaceheist.SCALE,
					Spaceheist.SCALE);
		}

		if (arrowVisible) {
			batch.setColor(1f, 1f, 1f, 1f);
			drawCenteredScaled(batch, arrows[arrowType], getX() + size / 2, getY() + size / 2, SCALE, SCALE);
		}

		// Drawn after the arrow, this 90% dark fill mostly hides a double-arrow tile.
		if (arrowType == 3) {
			setBatchColour(batch, Colours.dark, 0.9f);
			fillRectangle(batch, getX(), getY(), size, size);
		}

		if (asteroidSwept) {
			setBatchColour(batch, Colours.green_2, 0.3f);
			fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
		}

		if (touchDownTime > 0) {
			// Input y counts from the top of the screen, so it is flipped to meet the batch's
			// bottom-left origin.
			drawLine(batch, getX() + touchDownX, getY() + touchDownY, Gdx.input.getX(),
					Gdx.graphics.getHeight() - Gdx.input.getY(), 3 * SCALE);
		}
	}

	public void setArrow(int arrow, boolean animate) {
		arrowType = arrow;
		if (animate) {
			setColor(1, 1, 1, 1);
			clearActions();
			addAction(Actions.alpha(0.3f, 0.3f));
		}
	}

	public void cycleArrow() {
		// (t+2)%3 steps 1→0→2→1, and a double arrow (3) becomes 2.
		arrowType = (arrowType + 2) % 3;
		setArrow(arrowType, true);
	}

	public float getCenterY() {
		// Taken from gridY and gridStart, as the constructor places the tile, rather than from
		// getY.
		return gridY * size + Map.gridStart + size / 2;
	}

	public float getCenterX() {
		return getX() + size / 2;
	}

	public void activate() {
		if (contents == TileContents.Energy) {
			Instruction.gainRandomEnergy(1).send();
		} else if (contents != null) {
			Instruction i1 = null, i2 = null;
			// Small asteroids send warning AsteroidField0 with an Asteroid spawn request of 6; big
			// ones send AsteroidField2 with 12. Both go in one multiple instruction.
			switch (contents) {
			case SmallAsteroid:
				i1 = Instruction.warning(AsteroidField0);
				i2 = Instruction.requestSpawnEnemy(Asteroid.class, 6);
				break;
			case BigAsteroid:
				i1 = Instruction.warning(AsteroidField2);
				i2 = Instruction.requestSpawnEnemy(Asteroid.class, 12);
				break;
			default:
				break;

			}
			Instruction.multiple(i1, i2).send();
		}

	}

	public Pair getDelta() {
		return arrowType == 3 ? get(-1f, 0f) : get(1f, arrowType - 1);
	}

	public Tile getNextTile() {
		// Every arrow moves one column right; a double arrow (x = -1) is also sent to gridX+1. The
		// row moves by the delta y and is clamped to 0..rows-1.
		int i = (int) (gridX + getDelta().x);

		if (getDelta().x == -1)
			i = gridX + 1;

		int y1 = (int) getDelta().y;
		int y = gridY + y1;
		y = mid(0, y, Map.rows - 1);

		if (gridX + getDelta().x > Map.columns)
			return null;

		// Double-arrow tiles are passed over, continuing in the original direction
		Tile t = self.map.tiles[i][y];
		// Example: from (2,3) with arrow 2 the next cell is (3,4); if (3,4) holds a double arrow,
		// the walk moves on to (4,5), keeping the same row drift y1.
		while (t.getDelta().x == -1) {
			i++;
			y += y1;
			y = mid(0, y, Map.rows - 1);
			t = self.map.tiles[i][y];

		}
		return t;
	}

	public void setHazard(TileContents content) {
		contents = content;
		contentPic = null;

		if (content != null) {
			// If the tile is narrower than 70% of the scaled big-asteroid image, the _small
			// variants are used instead.
			boolean small = size < 0.7f * Warning.WarningType.AsteroidField2.hazardPic.getRegionWidth()
					* Spaceheist.SCALE;

			switch (content) {
			case BigAsteroid:
				if (small)
					contentPic = Helm.t_bigAsteroid_small;
				else
					contentPic = Warning.WarningType.AsteroidField2.hazardPic;

				break;
			case Energy:
				contentPic = energyContent;
				break;
			case SmallAsteroid:
				if (small)
					contentPic = Helm.t_smallAsteroid_small;
				else
					contentPic = Warning.WarningType.AsteroidField0.hazardPic;
				break;

			default:
				break;
			}

		}
	}

	public static enum TileContents {
		SmallAsteroid, BigAsteroid, Energy
	}

	public String serialise() {
		// Example: a tile with arrow 2 that has been swept gives "2~true".
		return arrowType + "~" + asteroidSwept;
	}

	public void deserialise(String s) {
		String[] split = s.split("~");
		// The arrow is set without animation. A "false" flag leaves asteroidSwept as it is rather
		// than clearing it.
		setArrow(Integer.parseInt(split[0]), false);
		if(Boolean.parseBoolean(split[1]))
			removeAsteroids();
	}
	
	/**
	 * Clears any hazard, including energy, and marks the tile swept, which draws the green
	 * overlay.
	 */
	public void removeAsteroids() {
		contents = null;
		asteroidSwept = true;
	}
	
	/**
	 * Unlike greenFlash, this also plays the error sound.
	 */
	public void redFlash() {
		flash.setFlasherColour(red_2);
		flash.flash(0.5f);
		Sounds.playSound(ERROR);
	}
	
	public void greenFlash() {
		flash.setFlasherColour(green_2);
		flash.flash(0.5f);		
	}
}
