/*
 * A draggable puzzle piece, or the target outline it must fill, built on a 3x3 tile grid for the
 * carpentry repair minigame and drawn as a scene2d group. Each cell of tiles is above zero when
 * filled and zero when empty; on the target a cell is minus one once a piece covers it, and get
 * treats only positive cells as filled. Pieces come from a given array or from randomise, which
 * grows a connected blob from the centre; shift then moves it to cell 0,0, because the width,
 * height and fitting loops all start there. While a piece is dragged, act follows the pointer and
 * draw previews where it would land on Carpentry.self.target. snap, called on the target, either
 * marks the covered cells and may complete the repair, or sends the piece back.
 */
package com.elvator.spaceheist.module.repair.carpentry;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Pair;
import com.elvator.utilities.sound.Sounds;

import java.util.Random;

public class Shape extends Group {
    /**
     * Side length of the square tile grid; the width, height and bounds scans all rely on it.
     */
    static final int arraySize = 3;

    /**
     * One Pair shared by every shape and returned by getSnapLocation; the next call overwrites its
     * values, so callers read x and y straight away.
     */
    final static Pair pair = Pair.newInstance();

    /**
     * Number of filled cells randomise builds; expand needs a free neighbouring cell each time, so
     * only values from 1 to 9 fit the grid.
     */
    int area;

    /**
     * Pointer position inside the shape at grab time; act subtracts it so the grabbed point stays
     * under the pointer.
     */
    int offsetX;
    int offsetY;
    /**
     * Resting position set by setOriginalPosition; a piece slides back here when it does not fit.
     */
    float originalX;
    float originalY;

    public static final Array<TextureAtlas.AtlasRegion> _t_tiles = Spaceheist.atlas.findRegions("module/carpentry/tile");
    private static final Array<TextureAtlas.AtlasRegion> _t_small_tiles = Spaceheist.atlas.findRegions("module/carpentry/tile_small");
    public static final TextureRegion _t_panel_bg = Spaceheist.atlas.findRegion("module/carpentry/panel_bg");
    public static final TextureRegion _t_panel_bg_small = Spaceheist.atlas.findRegion("module/carpentry/panel_bg_small");
    public static final int MAX_OBJECTIVE_HEIGHT = _t_panel_bg.getRegionHeight() * Spaceheist.SCALE;
    private final Array<TextureAtlas.AtlasRegion> t_tiles;
    private final TextureRegion t_panel_bg;

    private static final Color colourBorder = Colours.make(0xEC, 0xFF, 0x81);
    private static final int BORDER_SIZE = 2 * Spaceheist.SCALE;

    int[][] tiles = new int[arraySize][arraySize];
    /**
     * Width of one tile region in pixels after scaling; grid positions and snap steps are
     * multiples of it.
     */
    private final int tileSize;
    /**
     * Margin on each side between the panel edge and the 3x3 tile block, half the spare panel
     * width; e.g. a 160 panel with 48 tiles gives (160 - 144) / 2 = 8.
     */
    private final int border;
    boolean dragging;
    boolean objectiveShape;
    /**
     * Reseeded on every draw so each shape picks the same tile textures every frame.
     */
    private Random random = new Random();

    /**
     * Set while this piece sits on the target; combineX and combineY hold the cell offset used, so
     * unCombine can restore exactly those target cells.
     */
    boolean combined;
    int combineX;
    int combineY;
    boolean locked;

    /**
     * Empty grid sized to the full 3x3 block with no border; cells are filled later, e.g. by
     * setArea or setTiles.
     */
    public Shape(boolean small) {
        t_tiles = small ? _t_small_tiles : _t_tiles;
        t_panel_bg = small ? _t_panel_bg_small : _t_panel_bg;
        tileSize = t_tiles.get(0).getRegionWidth() * Spaceheist.SCALE;
        border = (int) ((t_panel_bg.getRegionWidth() * Spaceheist.SCALE - tileSize * arraySize) / 2f);
        setSize(tileSize * arraySize, tileSize * arraySize);

        setup();
    }

    public Shape(int[][] tiles, boolean small) {
        t_tiles = small ? _t_small_tiles : _t_tiles;
        t_panel_bg = small ? _t_panel_bg_small : _t_panel_bg;
        tileSize = t_tiles.get(0).getRegionWidth() * Spaceheist.SCALE;
        border = (int) ((t_panel_bg.getRegionWidth() * Spaceheist.SCALE - tileSize * arraySize) / 2f);

        // The array is stored rather than copied, so the shift below also moves cells in the
        // caller's array.
        this.tiles = tiles;

        // shift must run before resize, because resize and the fitting loops measure from cell
        // 0,0.
        shift();
        resize(false);

        setup();
    }

    private void setup() {

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning false declines the touch, so a locked shape gets no drag and no
                // touchUp.
                if (locked)
                    return false;

                toFront();

                // Lifting a piece frees the target cells it covered, so they can be filled again.
                Carpentry.self.target.unCombine(Shape.this);

                offsetX = (int) x;
                offsetY = (int) y;
                dragging = true;

                Sounds.playSound(Sounds.HYPERDRIVE_PICKUP);

                // Returning true makes this listener receive the matching touchUp.
                return true;
            }
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

                // Stops any slide-back still running so it does not fight the drop position.
                clearActions();
                dragging = false;

                Carpentry.self.releaseShape(Shape.this);
            }
        });
    }

    /**
     * Uses tiles.length for both loops, which relies on the grid being square.
     */
    void clearTiles() {
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles.length; y++) {
                tiles[x][y] = 0;
            }
        }
    }

    public void setOriginalPosition(float x, float y) {
        setPosition(x, y);
        originalX = x;
        originalY = y;
    }

    private void returnToOriginalPosition() {
        clearActions();
        addAction(Actions.moveTo(originalX, originalY, 0.2f, Interpolation.pow2Out));
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (dragging) {
            // Input y counts down from the top of the screen while stage y counts up, so it is
            // flipped with the screen height; this treats stage units as screen pixels.
            setPosition(Gdx.input.getX() - offsetX, Gdx.graphics.getHeight() - Gdx.input.getY() - offsetY);
        }

    }

    public void setTarget() {
        objectiveShape = true;
        resize(true);
    }

    /**
     * big gives the full panel size; otherwise the filled bounding box plus a border on both
     * sides, e.g. a 2 by 1 piece with 48 tiles and border 8 becomes 112 by 64.
     */
    void resize(boolean big) {

        if (big) {
            setSize(t_panel_bg.getRegionWidth() * Spaceheist.SCALE, t_panel_bg.getRegionHeight() * Spaceheist.SCALE);
            return;
        }

        setSize(getShapeWidth() * tileSize + border * 2, getShapeHeight() * tileSize + border * 2);
    }

    /**
     * Adds one random empty cell touching a filled one, retrying random picks until one fits; an
     * empty grid gets the centre cell instead.
     */
    private void expand() {

        if (countTiles() == 0) {
            setupStartingPiece();
            return;
        }

        int x, y;
        do {
            x = (int) (Math.random() * tiles.length);
            y = (int) (Math.random() * tiles[0].length);
        } while (get(x, y) || !hasSpaceNextTo(x, y));

        tiles[x][y] = 1;
    }

    private void setupStartingPiece() {
        tiles[1][1] = 1;
    }

    /**
     * Moves cells left until column 0 holds a filled cell, then down until row 0 does; e.g. cells
     * (1,1) and (2,1) end at (0,0) and (1,0). At least one positive cell is required; with none,
     * neither loop finds a filled edge and both keep repeating.
     */
    void shift() {

        // shift left
        boolean found = false;
        while (!found) {
            for (int y = 0; y < tiles[0].length; y++) {
                if (get(0, y)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                for (int x = 1; x < tiles.length; x++) {
                    for (int y = 0; y < tiles[0].length; y++) {
                        // Copies each column one step left and clears the source, so the last
                        // column ends empty.
                        tiles[x - 1][y] = tiles[x][y];
                        tiles[x][y] = 0;
                    }
                }
            }
        }

        // shift down
        found = false;
        while (!found) {
            for (int x = 0; x < tiles.length; x++) {
                if (get(x, 0)) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                for (int y = 1; y < tiles[0].length; y++) {
                    for (int x = 0; x < tiles.length; x++) {

                        tiles[x][y - 1] = tiles[x][y];
                        tiles[x][y] = 0;
                    }
                }
            }
        }
    }

    /**
     * Checks only that every filled cell has at least one filled orthogonal neighbour.
     */
    boolean isContiguous() {
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {
                if (get(x, y)) {
                    if (!hasSpaceNextTo(x, y)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * True when any of the four orthogonal neighbours is filled; cells off the grid count as empty
     * through get.
     */
    boolean hasSpaceNextTo(int x, int y) {
        if (get(x - 1, y))
            return true;
        if (get(x + 1, y))
            return true;
        if (get(x, y + 1))
            return true;
        if (get(x, y - 1))
            return true;

        return false;
    }

    /**
     * Out-of-range cells and covered target cells, which hold minus one, both read as empty.
     */
    boolean get(int x, int y) {
        if (x < 0 || x >= tiles.length)
            return false;

        if (y < 0 || y >= tiles[0].length)
            return false;

        return tiles[x][y] > 0;
    }

    int countTiles() {
        int result = 0;
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {
                if (tiles[x][y] > 0) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * Spans from the leftmost to the rightmost filled column; an empty grid gives 0 - 3 + 1 = -2,
     * clamped to 0.
     */
    public int getShapeWidth() {
        int leftMost = arraySize;
        int rightMost = 0;
        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {
                if (tiles[x][y] > 0) {
                    if (x < leftMost)
                        leftMost = x;
                    if (x > rightMost)
                        rightMost = x;
                }
            }
        }
        return Math.max(0, rightMost - leftMost + 1);
    }

    public int getShapeHeight() {
        int topMost = 0;
        int bottomMost = arraySize;

        for (int y = 0; y < tiles[0].length; y++)
            for (int x = 0; x < tiles.length; x++)
                if (tiles[x][y] > 0) {
                    if (y < bottomMost)
                        bottomMost = y;
                    if (y > topMost)
                        topMost = y;
                }

        return Math.max(0, topMost - bottomMost + 1);
    }

    /**
     * Counts positive cells only, so on the target it falls as pieces cover cells and reaches zero
     * once all are covered.
     */
    public int getShapeSize() {
        int result = 0;
        for (int y = 0; y < tiles[0].length; y++)
            for (int x = 0; x < tiles.length; x++)
                if (tiles[x][y] > 0)
                    result++;

        return result;
    }

    /**
     * Called on the target with the dropped piece: it snaps and combines the piece if it fits,
     * otherwise sends it back.
     */
    public void snap(Shape s) {
        Pair p = getSnapLocation(s);
        if (p != null) {
            s.setPosition(getX() + p.x * tileSize, getY() + p.y * tileSize);
            combineWith(s, (int) p.x, (int) p.y);

            Sounds.playSound(Sounds.HYPERDRIVE_CONNECT);
        } else {
            s.returnToOriginalPosition();

            Sounds.playSound(Sounds.HYPERDRIVE_PICKUP);
        }
    }

    /**
     * Rounds the offset between the shapes to whole tiles: remainders above half a tile round up,
     * others down. E.g. with 48 tiles an offset of 130 has remainder 34 and becomes 144, cell 3,
     * while 100 becomes 96, cell 2. Java's float remainder keeps the sign, so negative offsets
     * move toward zero. Returns null when the piece does not fit there.
     */
    Pair getSnapLocation(Shape s) {
        float xDiff = s.getX() - getX();
        float xRemainder = xDiff % tileSize;
        if (xRemainder > tileSize / 2)
            xDiff += tileSize;
        xDiff -= xRemainder;

        float yDiff = s.getY() - getY();
        float yRemainder = yDiff % tileSize;
        if (yRemainder > tileSize / 2)
            yDiff += tileSize;
        yDiff -= yRemainder;

        int xPosition = (int) (xDiff / tileSize);
        int yPosition = (int) (yDiff / tileSize);

        boolean canCombine = canCombine(s, xPosition, yPosition);

        if (!canCombine)
            return null;

        pair.x = xPosition;
        pair.y = yPosition;
        return pair;
    }

    /**
     * Marks each target cell under the piece as minus one, so get treats it as taken and
     * getShapeSize drops; when no positive cell remains, the repair is complete.
     */
    private void combineWith(Shape s, int x, int y) {
        s.setCombineLocation(x, y);
        s.combined = true;

        // Loops over width and height from 0, so the piece must already be shifted to the origin.
        for (int ix = 0; ix < s.getShapeWidth(); ix++) {
            for (int iy = 0; iy < s.getShapeHeight(); iy++) {
                if (s.get(ix, iy)) {
                    tiles[ix + x][iy + y] = -1;
                }
            }
        }

        if (getShapeSize() == 0) {
            Carpentry.self.completedRepair();
        }
    }

    private void setCombineLocation(int x, int y) {
        this.combineX = x;
        this.combineY = y;
    }

    /**
     * Called at drag start with the lifted piece; writes 1 back to the cells recorded in combineX
     * and combineY.
     */
    private void unCombine(Shape s) {

        if (s.combined) {
            s.combined = false;

            for (int ix = 0; ix < s.getShapeWidth(); ix++) {
                for (int iy = 0; iy < s.getShapeHeight(); iy++) {

                    if (s.get(ix, iy)) {
                        tiles[s.combineX + ix][s.combineY + iy] = 1;
                    }
                }
            }
        }
    }

    /**
     * A piece fits only if every one of its filled cells lands on a positive target cell; cells
     * off the target or already covered fail.
     */
    private boolean canCombine(Shape s, int currentX, int currentY) {
        for (int x = 0; x < s.getShapeWidth(); x++) {
            for (int y = 0; y < s.getShapeHeight(); y++) {
                if (s.get(x, y)) {
                    if (!get(x + currentX, y + currentY))
                        return false;
                }
            }
        }

        return true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The same seed every frame gives the same texture per tile, so pieces do not flicker.
        random.setSeed(hashCode());

        Colours.setBatchColour(batch, Colours._white, getColor().a);
        // The target draws its panel and then dark squares for still-open cells; pieces draw a
        // random tile texture per cell.
        if (objectiveShape) {
            Draw.drawScaled(batch, t_panel_bg, getX(), getY());
            Colours.setBatchColour(batch, Colours.dark, getColor().a);
        }

        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {

                if (get(x, y)) {
                    final float px = getX() + tileSize * x + border;
                    final float py = getY() + tileSize * y + border;

                    if (!objectiveShape) {
                        TextureRegion r = t_tiles.get(random.nextInt(t_tiles.size));
                        Draw.drawScaled(batch, r, px, py);
                    } else {
                        Draw.fillRectangle(batch, px, py, tileSize, tileSize);
                    }
                }
            }

        }

        // The border pass tests != 0, so covered cells still count and the outline keeps the whole
        // original target shape.
        Colours.setBatchColour(batch, colourBorder, getColor().a);

        for (int x = 0; x < tiles.length; x++) {
            for (int y = 0; y < tiles[0].length; y++) {

                if (tiles[x][y] != 0) {
                    final float px = getX() + tileSize * x + border;
                    final float py = getY() + tileSize * y + border;

                    if (objectiveShape) {
                        // An edge is drawn only where the neighbour is off the grid or empty,
                        // giving the outer outline.
                        if ((x == 0) || (tiles[x - 1][y] == 0))
                            Draw.drawLine(batch, px, py, px, py + tileSize, BORDER_SIZE);

                        if ((x == tiles.length - 1) || (tiles[x + 1][y] == 0))
                            Draw.drawLine(batch, px + tileSize, py, px + tileSize, py + tileSize, BORDER_SIZE);

                        if ((y == 0) || (tiles[x][y - 1] == 0))
                            Draw.drawLine(batch, px, py, px + tileSize, py, BORDER_SIZE);

                        if ((y == tiles[0].length - 1) || (tiles[x][y + 1] == 0))
                            Draw.drawLine(batch, px, py + tileSize, px + tileSize, py + tileSize, BORDER_SIZE);
                    }
                }
            }
        }

        // While dragging, outlines the cells the piece would occupy on the target, inset by one
        // scale unit on each side.
        if (dragging) {
            batch.setColor(Colours.light);
            final Shape target = Carpentry.self.target;
            final Pair p = target.getSnapLocation(this);
            if (p != null) {

                for (int x = 0; x < tiles.length; x++) {
                    for (int y = 0; y < tiles[0].length; y++) {
                        if (get(x, y)) {
                            Draw.drawRectangle(batch, target.getX() + p.x * tileSize + border + tileSize * x + Spaceheist.SCALE,
                                    target.getY() + p.y * tileSize + border + tileSize * y + Spaceheist.SCALE, tileSize - Spaceheist.SCALE * 2, tileSize
                                            - Spaceheist.SCALE * 2, Spaceheist.SCALE);
                        }
                    }

                }

            }
        }

        super.draw(batch, parentAlpha);
    }

    void reset() {
        dragging = false;
        combined = false;
        BigShapeGenerator.clearArray(tiles);
    }

    /**
     * Grows a random piece of area cells from the centre, then shifts and resizes it to its tight
     * bounds.
     */
    public void randomise() {

        reset();
        setupStartingPiece();

        final int extraPieces = area - 1;
        for (int i = 0; i < extraPieces; i++) {
            expand();
        }

        shift();
        resize(false);
    }

    public void setArea(int i) {
        this.area = i;
        randomise();
    }

    /**
     * Starts fully transparent and fades to opaque over 0.2 seconds.
     */
    public void fadeIn() {
        setColor(1, 1, 1, 0);
        addAction(Actions.fadeIn(0.2f));
    }

    /**
     * Stores the array by reference and sizes the shape to the panel.
     */
    public void setTiles(int[][] newTiles) {
        tiles = newTiles;
        resize(true);
    }

    public void lock() {
        locked = true;
    }

    /**
     * Rows print from y 0 upward, so the first text row is the bottom row on screen; + marks
     * positive cells.
     */
    @Override
    public String toString() {
        String result = "";
        for (int y = 0; y < arraySize; y++) {
            result += "\n";
            for (int x = 0; x < arraySize; x++)
                result += get(x, y) ? "+" : "_";
        }
        return result;
    }
}
