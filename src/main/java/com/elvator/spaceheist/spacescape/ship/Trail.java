/*
 * Loops a thruster animation from the atlas frames named for its trail type. Its size is the first
 * frame's unscaled region size, which ShipActor uses to place it.
 */
package com.elvator.spaceheist.spacescape.ship;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class Trail extends Actor {
    final static float ANIMATION_SPEED = 8;
    public enum TrailType {large, large2,small}
    Array<TextureAtlas.AtlasRegion> textures;
    public Trail(TrailType t) {
        textures = Spaceheist.atlas.findRegions("ship/trail/spaceship_thruster_"+t.toString());
        // Needs at least one frame in the atlas, or get(0) fails.
        setSize(textures.get(0).getRegionWidth(),textures.get(0).getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Plain white means the ship's colour and alpha never tint the trail.
        batch.setColor(Colours._white);
        Draw.drawScaled(batch, Draw.getFrame(textures,ANIMATION_SPEED),getX(),getY());
        super.draw(batch, parentAlpha);
    }
}
