/*
 * Fills the screen with a grid of background tiles dimmed to 70% brightness, choosing each cell's
 * tile from a repeatable hash of the cell and the seed. The grid is centred, so any overflow
 * spills evenly past each edge.
 */
package com.elvator.spaceheist.module;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Draw;

public class ModuleBackground extends Actor {
    static Array<TextureAtlas.AtlasRegion> plainbgs_t = Spaceheist.atlas.findRegions("gameui/bg/plainbg");
    static Array<TextureAtlas.AtlasRegion> bgs_t = Spaceheist.atlas.findRegions("gameui/bg/bg");
    private int seed;
    private float tileWidth;
    private float tileHeight;
    private int cols;
    private int rows;
    private float offsetx;
    private float offsety;

    public ModuleBackground(int seed) {
        this.seed = seed;

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        this.tileWidth = bgs_t.get(0).getRegionWidth()*Spaceheist.SCALE;
        this.tileHeight = bgs_t.get(0).getRegionHeight()*Spaceheist.SCALE;
        // Rounding up covers the whole screen; with a 1000-wide screen and 128-wide tiles this
        // gives 8 columns, 1024 units wide, with 12 shifted past each side.
        this.cols = (int) Math.ceil(getWidth()/tileWidth);
        this.rows = (int) Math.ceil(getHeight()/tileHeight);
        this.offsetx = (this.cols * tileWidth - getWidth())/2;
        this.offsety = (this.rows * tileHeight - getHeight())/2;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
        batch.setColor(0.7f, 0.7f, 0.7f, 1);
        for (int i = 0; i < cols; i++) for (int j = 0; j < rows; j++) {
            Draw.drawScaled(batch, getBg(i, j), getX() + i * tileWidth - offsetx, getY() + j * tileHeight - offsety);
        }
    }


    /**
     * The same seed and cell always give the same tile.
     */
    private TextureAtlas.AtlasRegion getBg(int i, int j) {
        double hash1 = (i+39)*81.39;
        double hash2 = (j+41)*64.23;
        // The fractional part of the product; for positive values it lies in [0,1), and a seed of
        // 0 gives 0 for every cell.
        double pivot = ((hash1*hash2*seed)%1);
        TextureAtlas.AtlasRegion ret;
        // About 80% of the range picks plain tiles; dividing the rest by .21 keeps the index below
        // the list size, so pivot 0.99 with 4 tiles gives index 3.
        if (pivot<.8) {
            int which =(int)( (pivot/.8f)*plainbgs_t.size);
            ret = plainbgs_t.get(which);
        } else {
            int which =(int) ((pivot-.8f)/.21f*bgs_t.size);
            ret = bgs_t.get(which);
        }

        return ret;
    }
}
