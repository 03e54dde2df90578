/*
 * Builds and runs the scrolling helm grid: a column count taken from the mission length, plus a
 * run of trailing columns whose first is a checkerboard and whose rest are cleared. A MapShip
 * steps along the grid on a timer, and the group shifts left so the ship stays near the left of a
 * fixed scissor window. Hazards come from a Random seeded with randomSeed, so peers that share the
 * seed get the same layout. Players steer by tapping a tile to set the arrows in the column before
 * it, and updatePath follows those arrows to decide whether any hazard lies on the route within
 * view. The whole state travels as an "@"-separated string.
 */
package com.elvator.spaceheist.module.objective.helm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.IdentityMap;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.mission.tutorial.Tutorial.GameAction;
import com.elvator.spaceheist.module.objective.helm.Tile.TileContents;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

import java.util.Random;

public class Map extends Group {
	
	/**
	 * The fixed on-screen clip window; the group scrolls beneath it while it stays put.
	 */
	public static Rectangle scissorRect;
	
	static int visibleColumns = 8,
				bonusVisibleColumns = 4,
				rows = 5;
	
	static float gap = 0f;
	
	public static float gridStart = gap;
	
	/**
	 * The grid's height in pixels, the five rows stacked.
	 */
	static int gridHeight = rows * Tile.size;
	public Tile[][] tiles;
	public static int columns;
	
	// scroll amount
	int index = 0;
	/**
	 * Static, so every Map shares one seed; deserialise compares against it to decide whether to
	 * rebuild hazards.
	 */
	static int randomSeed;

	boolean safePath;
	public boolean pickingBoost;

	private final TextureRegion bg_t;
	
	public Map() {
		bg_t = Spaceheist.self.getUnpackedTexture("helm_bg");
		
		setTransform(false);
	}
	
	MapShip shippy = new MapShip();
	
	float shipMovementTicker;
	
	public void setup() {
		randomSeed = (int) (Math.random() * 9999);
		// For example, a game length of 100 gives ceil(32.0) = 32 playable columns.
		columns = (int) Math.ceil(GameScreen.self.mission.gameLength * 0.32f);
		
		float mapWidth = visibleColumns * Tile.size;
		float mapHeight = (rows * Tile.size) + gap;
		
		float x = (Gdx.graphics.getWidth() - (Tile.size * visibleColumns)) / 2;
		// Centres the map vertically in the space above the progress bar, and horizontally on the
		// screen.
		float y = ((Gdx.graphics.getHeight() - GameScreen.progressHeight) / 2) - (mapHeight / 2);
		
		scissorRect = new Rectangle(
				x, 
				y,
				mapWidth,
				mapHeight);
		
		// The bounds are truncated to whole pixels, while scissorRect keeps the float values.
		setBounds(
				(int)(x), 
				(int)(y), 
				(int)mapWidth, 
				(int)mapHeight);
		
		// Twelve extra columns follow the playable ones, so the view never runs off the end of the
		// array.
		tiles = new Tile[columns + visibleColumns + bonusVisibleColumns][rows];
	
		for (int xval = 0; xval < columns; xval++) {
			for (int yval = 0; yval < rows; yval++) {
				Tile t = new Tile(xval, yval);
				tiles[xval][yval] = t;
				addActor(t);
			}
		}
		
		for (int xval = columns; xval < columns + visibleColumns + bonusVisibleColumns; xval++) {
			for (int yval = 0; yval < rows; yval++) {
				Tile t = new Tile(xval, yval);
				tiles[xval][yval] = t;
				
				// Of the extra columns, only the first becomes the checkerboard; MapShip.arrive
				// skips turning the ship on a checkerboard tile.
				if (xval == columns) {
					t.checkerBoard();
				} else {
					t.clearHazards();
				}
				addActor(t);
			}
		}
		
		addActor(shippy);
		// Setting both tiles to the middle row makes arrive's column difference 0, and
		// arrive(false) neither activates the tile nor advances the index.
		shippy.setNextTile(tiles[0][2]);
		shippy.currentTile = (tiles[0][2]);
		shippy.setRotation(MathUtils.PI); // point backwards
		shippy.arrive(false);
		
		updateVisibility();
	}

	public void updatePath(boolean updateServer) {
		// Arrows are cleared only on playable columns before the route is re-marked.
		for (int x = 0; x < columns; x++) {
			for (int y = 0; y < rows; y++) {
				tiles[x][y].arrowVisible = false;
			}
		}
		
		safePath = true;
		// Walks the arrow chain from the ship's tile until getNextTile returns null. A hazard
		// counts only within visibleColumns of the ship, so with the ship in column 3 only hazards
		// in columns 3 to 10 clear the flag.
		for (Tile nex = shippy.currentTile; nex != null; nex = nex.getNextTile()) {
			if (nex.contents != null && nex.gridX < shippy.currentTile.gridX + visibleColumns) {
				safePath = false;
			}
			nex.arrowVisible = true;
		}
		
		Helm.self.safe = safePath;
		
		if (safePath) Tutorial.action(GameAction.SafePath);
		
		// Only callers passing true broadcast the result; Helm.activate and local arrow changes
		// keep it local.
		if (updateServer) Instruction.setHelmSafety(safePath).send();
	}

	public void updateVisibility() {
		for (Tile[] ts : tiles) {
			// A whole column shares one visibility, judged from the gridX of its row-0 tile.
			boolean visible = isOnScreen(ts[0].gridX);
			for (Tile t : ts) {
				
				t.setVisible(visible);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(Colours.light);
		// Pending sprites are flushed before clipping starts and again before it ends, so only
		// this group's drawing is clipped.
		batch.flush();
		ScissorStack.pushScissors(scissorRect);
		
		// The background is anchored to scissorRect rather than getX(), so it stays still while
		// the group's x scrolls.
		Draw.drawScaled(batch, bg_t, scissorRect.x, scissorRect.y, getWidth()/bg_t.getRegionWidth(), getHeight()/bg_t.getRegionHeight());
		
		super.draw(batch, parentAlpha);
		
		if (pickingBoost) {
			batch.setColor(Colours.orange_2);
			// Outlines every column from index to index + 11 while a boost column is being chosen.
			for (int xpos = index; xpos < index + visibleColumns + bonusVisibleColumns; xpos++) {
				
				float mapX = getX();
				Draw.drawRectangle(
						batch, 
						mapX + (Tile.size * xpos), 
						getY(), 
						Tile.size, 
						getHeight(), 
						Spaceheist.SCALE);
			}
		}
		
		batch.flush();
		ScissorStack.popScissors();
	}

	public static final float shipSpeed = 0.32f;
	
	@Override
	public void act(float delta) {

		// At 0.32 per second the ticker passes 1 about every 3.1 seconds; the loop spends a large
		// delta as several moves.
		shipMovementTicker += shipSpeed * delta;
		while (shipMovementTicker > 1) {
			shipMovementTicker-=1;
			
			if (Tutorial.allowAction(GameAction.HelmMoveToNextTile)) {
				shippy.goTowardsNextTile();
			}
		}

		super.act(delta);
		
		// The ship's x is local to this group, so shifting by its negation keeps the ship half a
		// tile right of the window's left edge.
		setX((int) ((-shippy.getX()) + scissorRect.x + Tile.size/2));
	}
	
	final static int bonusBufferZone = 4;
	
	public boolean isOnScreen(int x) {
		// The integer difference must be at least -2, since -4 × 0.55 is -2.2, and at most 12;
		// with index 5, columns 3 to 17 are shown.
		return (x - index) >= -bonusBufferZone * 0.55f 
				&& (x - index) <=
			visibleColumns + bonusVisibleColumns;
	}
	
	public Tile getNextDestination() {
		return shippy.currentTile.getNextTile();
	}
	
	/**
	 * Only row 0 is written per column, because setCards and cycleCards set a column's tiles
	 * together; deserialise applies each string to every row.
	 */
	private String serialiseDirections() {
		String s = "";
		for (int x = 0; x < columns; x++) {	
			s += tiles[x][0].serialise();
			s += "&";
		}
		return s;
	}
	
	public String serialise() {
		// Fields in order: seed, index, ticker, arrow strings, ship row, moving flag, time moved;
		// deserialise reads them by these positions.
		return randomSeed 
				+ "@" 
				+ index
				+ "@"
				+ shipMovementTicker
				+ "@"
				+ serialiseDirections()
				+ "@"
				+ shippy.currentTile.gridY
				+ "@"
				+ shippy.moving
				+ "@"
				+ shippy.ticksMoved;
	}

	public void deserialise(String s) {
		String[] pieces = s.split("@");
		int newRandomSeed = Integer.parseInt(pieces[0]);
		
		// Hazards are regenerated only when the seed changed, so the same seed keeps the existing
		// layout.
		if (randomSeed != newRandomSeed) {
			randomSeed = newRandomSeed;
			setupRandomisedTiles();
		}
		
		index = Integer.parseInt(pieces[1]);
		shipMovementTicker = Float.parseFloat(pieces[2]);
		
		String[] arrowStrings = pieces[3].split("&");
		for (int x = 0; x < columns; x++) {	
			for (int y = 0; y < rows; y++) {
				tiles[x][y].deserialise(arrowStrings[x]);
			}
		}
		
		int shipY = Integer.parseInt(pieces[4]);
		// The ship is placed in column index, which arrive advances by the same number of columns
		// the ship moves.
		shippy.setup(index, shipY);
		
		boolean ticking = Boolean.parseBoolean(pieces[5]);
		// A move in progress is restarted from the ship's tile, and the recorded time is replayed
		// through act so it resumes partway.
		if (ticking) {
			shippy.goTowardsNextTile();
			float ticks = Float.parseFloat(pieces[6]);
			shippy.act(ticks);
		}
		
		updateVisibility();
	}
	

	public void setupRandomisedTiles() {
		
		r = new Random(randomSeed);
		
		// The first five columns never get hazards; with 32 columns, 27 × 5 = 135 tiles are
		// eligible.
		int totes = (columns - 5) * rows;
		
		IdentityMap<TileContents, Integer> wtCount = new IdentityMap<TileContents, Integer>();
		
		TileContents[] tcs = {
				TileContents.SmallAsteroid,
				TileContents.BigAsteroid,
				TileContents.Energy
				};
		
		float smallAsteroids = 0f, bigAsteroids = 0f, energy = 0f;
		
		// Any difficulty outside 0 to 7 leaves both shares at zero, so no asteroids are placed.
		switch (GameScreen.getMission().difficulty) {
		case 0:
			
			smallAsteroids = 0.28f;
			bigAsteroids = 0.00f;
			break;
		case 1:
			smallAsteroids = 0.20f;
			bigAsteroids = 0.13f;
			break;
		case 2:
			smallAsteroids = 0.13f;
			bigAsteroids = 0.20f;
			break;
		case 3:
			smallAsteroids = 0.10f;
			bigAsteroids = 0.27f;
			break;
		case 4:
			smallAsteroids = 0.11f;
			bigAsteroids = 0.33f;
			break;
		case 5:
			smallAsteroids = 0.12f;
			bigAsteroids = 0.38f;
			break;
		case 6:
			smallAsteroids = 0.12f;
			bigAsteroids = 0.40f;
			break;
		case 7:
			smallAsteroids = 0.12f;
			bigAsteroids = 0.42f;
			break;
		}
		
		// Counts are truncated; at difficulty 1 with 135 tiles that is 27 small and 17 big
		// asteroids.
		wtCount.put(TileContents.SmallAsteroid, (int) (totes * smallAsteroids));
		wtCount.put(TileContents.BigAsteroid, (int) (totes * bigAsteroids));
		wtCount.put(TileContents.Energy, (int) (totes * energy));
		
		int maxHazardsPerColumn = 4;
		
		int currentHazards;
		
		for (int x = 5; x < columns; x++) {
			
			currentHazards = 0;
			// A random starting row means the cap of four per column does not always leave the
			// same row empty.
			int startY = r.nextInt(rows);
			
			for (int yf = 0; yf < rows; yf++) {
				
				if (currentHazards == maxHazardsPerColumn) {
					break;
				}
				
				// A weighted draw over the tiles still to visit: the value falls into the small
				// band, then the big band, then the energy band, or past all three and places
				// nothing. Each placement shrinks its band, and totes drops once per tile visited.
				double tester = r.nextDouble() * totes;
				
				for (TileContents wt : tcs) {
					int numberAllowedCurrently = wtCount.get(wt);
					if (tester < numberAllowedCurrently) {
						tiles[x][(startY + yf) % rows].setHazard(wt);
						wtCount.put(wt, wtCount.get(wt) - 1);
						currentHazards++;
						break;
					} else {
						tester -= numberAllowedCurrently;
					}
				}
				totes--;
			}			
		}
		
		// The tutorial's fixed layout overwrites the first eight columns after random placement.
		if (Tutorial.active) {
			setTutorialSituation();
		}
	}

	public void setTutorialSituation() {
		for (int xpos = 0; xpos < visibleColumns; xpos++) {
			for (int ypos = 0; ypos < rows; ypos++) {
				tiles[xpos][ypos].setHazard(null);
			}
		}
		
		tiles[1][0].setHazard(TileContents.BigAsteroid);
		
		tiles[1][4].setHazard(TileContents.SmallAsteroid);
		tiles[2][0].setHazard(TileContents.SmallAsteroid);
		tiles[3][0].setHazard(TileContents.SmallAsteroid);
		tiles[3][2].setHazard(TileContents.SmallAsteroid);
		tiles[4][0].setHazard(TileContents.SmallAsteroid);
		tiles[4][4].setHazard(TileContents.SmallAsteroid);
		tiles[5][4].setHazard(TileContents.SmallAsteroid);
		tiles[5][3].setHazard(TileContents.SmallAsteroid);
		tiles[5][1].setHazard(TileContents.BigAsteroid);
		tiles[5][0].setHazard(TileContents.SmallAsteroid);
		tiles[6][2].setHazard(TileContents.SmallAsteroid);
		tiles[6][1].setHazard(TileContents.SmallAsteroid);
		tiles[6][0].setHazard(TileContents.BigAsteroid);
		tiles[7][2].setHazard(TileContents.SmallAsteroid);
		tiles[7][1].setHazard(TileContents.SmallAsteroid);
		
		
	}

	static Random r;

	public boolean spendEnergy() {

		// Each call toggles boost picking; it always returns false.
		pickingBoost = !pickingBoost;
		
		if (pickingBoost) {
			Sounds.playSound(Sounds.SELECT);
		} else {
			Sounds.playSound(Sounds.BACK);
		}
		
		GameScreen.self.energyButton.active = pickingBoost;
		Helm.self.showEnergyDescription(pickingBoost);
		
		return false;
	}
	
	public void selectColumn(int x, boolean on) {
		for (Tile t : tiles[x]) {
			// Unselected columns stay visible at 30% alpha.
			t.setColor(1,1,1,on ? 1 : 0.3f);
		}
	}

	public void cycleCards(int x) {
		for (Tile t : tiles[x]) {
			t.cycleArrow();
		}
		// While a move is under way the turn is left to arrive, which updates the rotation when
		// the ship lands.
		if (shippy.isMoving() == false) {
			shippy.updateRotation(false);
		}
	}
	
	public void setCards(int x, int dir) {
			for (Tile t : tiles[x]) {
				// In tapTile the direction is 0, 1 or 2, the row offset plus one, and the same
				// value picks the arrow sound.
				t.setArrow(dir, false);
			}
			if (shippy.isMoving() == false) {
				shippy.updateRotation(false);
			}
			
			updatePath(false);
			Sounds.playSound(Sounds.HELM_ARROW.get(dir));
	}

	public void incrementIndex(int amount) {
		index += amount;
		updateVisibility();

		// Only when the helm's playerId is -1 is the new route sent to the server.
		if (Helm.self.playerId == -1) {
			updatePath(true);
		}
	}

	public void pickColumn(int i) {
		
		// Picking the ship's own column does nothing.
		if (i == shippy.currentTile.gridX) {
			return;
		}
		
		Helm.self.showEnergyDescription(false);
		pickingBoost = false;
		
		Helm.self.spendEnergy();

		for (Tile t : tiles[i]) {
			// Clears the chosen column's asteroids, then recomputes the route without notifying
			// the server.
			t.removeAsteroids();
		}
		Helm.self.map.updatePath(false);
	}

	public void tapTile(int gridX, int gridY) {
		// Column 0 has no arrow column before it, and a locked column is one the ship has already
		// left, so both are rejected.
		if (gridX == 0) {
			tiles[gridX][gridY].redFlash();
		} else if (tiles[gridX - 1][gridY].locked) {
			tiles[gridX][gridY].redFlash();
		} else {
			int arrowLocationX = gridX - 1;
			int arrowLocationY = getArrowY(arrowLocationX);
			int diff = gridY - arrowLocationY;
			// The target may be at most one row from the previous column's arrow; with that arrow
			// in row 2, tapping row 3 gives diff 1 and setCards(x, 2), while row 0 gives -2 and
			// only flashes red.
			if (Math.abs(diff) > 1) {
				tiles[gridX][gridY].redFlash();
				return;
			} else {
				tiles[gridX][gridY].greenFlash();
			}
			
			setCards(arrowLocationX, diff + 1);
		}
	}

	/**
	 * Returns the first row whose arrow updatePath marked visible, or -1 when the column has none.
	 */
	public int getArrowY(int x) {
		for (int i = 0; i < rows; i++) {
			if (tiles[x][i].arrowVisible) {
				return i;
			}
		}
		
		return -1;
	}
}
