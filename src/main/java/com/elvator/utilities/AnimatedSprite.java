/*
 * Draws a looping frame animation from the shared atlas as a scene2d group. The frame comes from
 * the global tick count rather than per-actor time, so sprites with the same speed stay in step.
 * The constructor sizes the group to the largest scaled frame. Draw then paints the current frame
 * at the group position before drawing any child actors.
 */
package com.elvator.utilities;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;

/**
 * Animated 2D sprite
 * 
 */
public class AnimatedSprite extends Group {
    
    /**
     * All atlas regions sharing the base name. This must be non-empty, since draw takes the frame
     * index modulo its size.
     */
    private final Array<TextureAtlas.AtlasRegion> frames;
    
    public final static float ANIMATION_SPEED=10f;
    private float animation_speed;
    
    
    public AnimatedSprite(String baseName) {
        this(baseName,ANIMATION_SPEED);
    }
    
    public AnimatedSprite(String baseName, float fps) {
        frames=Spaceheist.atlas.findRegions(baseName);
        for (TextureRegion t : frames) {
            // Width and height are tracked separately, so a tall frame and a wide frame together
            // set a box that neither one fills.
            if (t.getRegionWidth()*Spaceheist.SCALE > getWidth()) {
                setWidth(t.getRegionWidth()*Spaceheist.SCALE);
            }
            if (t.getRegionHeight()*Spaceheist.SCALE > getHeight()) {
                setHeight(t.getRegionHeight()*Spaceheist.SCALE);
            }
        }
        animation_speed=fps;
    }
    
    @Override
    public void draw(Batch batch, float parentAlpha) {
        
        // Example: ticks 1.25 at 10 fps gives 12, which with 4 frames picks frame 0.
        int i=((int)(Spaceheist.self.ticks*animation_speed))%frames.size;
        batch.setColor(1f,1f,1f,parentAlpha);
        Draw.drawScaled(batch, frames.get(i), getX(), getY());
        super.draw(batch, parentAlpha);
    }
   
}
