/*
 * setup projects the centre onto the shield ring and computes the endpoints of a segment tangent
 * to the ring there. render then plays the block animation once over half a second at the segment
 * midpoint, rotated by that midpoint's angle.
 */
package com.elvator.particle;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.shield.draw_shield.DrawShield;
import com.elvator.utilities.Draw;

import static com.elvator.spaceheist.Spaceheist.SCALE;

/**
 * Shield block animation on a DrawShield.MAX_LENGTH segment touching the shield ring, facing the
 * given centre.
 */
public class ShieldDeathrattleEffect extends Particle {

    private ShieldDeathrattleEffect() {

    }
    static Array<TextureAtlas.AtlasRegion> SHIELD_ANIM = Spaceheist.atlas.findRegions("module/drawshield/animation/shield_block1");

    float sx, sy, ex, ey;

    public void setup(float centerX, float centerY) {
        float distance = (float) Math.sqrt(centerX * centerX + centerY * centerY);
        // Scaling the centre vector by DOUGHNUT_DISTANCE / distance moves it onto the ring along
        // the same direction; a centre at twice that distance gives a ratio of 0.5.
        float mratio = DrawShield.DOUGHNUT_DISTANCE / distance;

        float tx = centerX * mratio;
        float ty = centerY * mratio;

        // With theta = atan2(ty, tx), sin(pi - theta) = sin theta and cos(pi - theta) = -cos
        // theta. The offset (sin theta, -cos theta) is therefore perpendicular to the radius, so
        // the segment lies tangent to the ring.
        float angle = (float) (Math.PI - Math.atan2(ty,tx));

        sx = (float) Math.sin(angle) * DrawShield.MAX_LENGTH/2 + tx;
        sy = (float) Math.cos(angle) * DrawShield.MAX_LENGTH/2 + ty;

        ex = tx - (float) Math.sin(angle) * DrawShield.MAX_LENGTH/2 ;
        ey = ty - (float) Math.cos(angle) * DrawShield.MAX_LENGTH/2 ;
        setLife(0.5f);
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        batch.setColor(1,1,1,1);
        // The midpoint of the two endpoints is the ring point plus the offset.
        float centerX = (ex + x + sx + x)/2;
        float centerY = (ey + y + sy +y)/2;
        int index = (int) (SHIELD_ANIM.size *(1-ratio));
        // Clamps the index so that a ratio of 0 cannot step past the last frame.
        if(index >= SHIELD_ANIM.size) index = SHIELD_ANIM.size - 1;
        // Rotation is the angle of the shifted midpoint from the origin, in radians as atan2
        // returns it.
        Draw.drawCenteredRotatedScaled(batch, SHIELD_ANIM.get(index), centerX * SCALE,centerY * SCALE, SCALE, SCALE, (float) Math.atan2(centerY,centerX));
    }
}
