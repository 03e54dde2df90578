/*
 * Shows two aim lines from the module centre that spread symmetrically around the firing angle and
 * fade over half a second; the spread shrinks as holdRatio rises.
 */
package com.elvator.particle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.weapon.railgun.Railgun;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

import static com.elvator.spaceheist.Spaceheist.SCALE;

public class RailGunFader extends Particle {
    private float angle;
    private float holdRatio;

    private RailGunFader(){}


    public void setup(float angle, float holdRatio) {
        this.angle = angle;
        this.holdRatio = holdRatio;
        setLife(0.5f);
    }

    @Override
    public void update(float delta) {
        sortLife(delta);
    }

    @Override
    public void render(Batch batch, float x, float y) {
        Draw.setBatchColour(batch, Colours.blue_2, ratio );

        // Line length is screen width plus height in pixels, which is long enough to run past any
        // screen edge from the centre.
        int dist = Gdx.graphics.getWidth() + Gdx.graphics.getHeight();
        float centerX = Module.MODULE_WIDTH/2;
        float centerY = Module.MODULE_HEIGHT/2;

        // Each line is offset by (1 - holdRatio) * MAX_ANGLE_DIFF / 2. At holdRatio 1 both lines
        // coincide with angle, and at holdRatio 0 they are separated by the full MAX_ANGLE_DIFF.
        Draw.drawAngledLine(batch, centerX, centerY, angle + (1-holdRatio) * Railgun.MAX_ANGLE_DIFF / 2,dist, SCALE);
        Draw.drawAngledLine(batch, Module.MODULE_WIDTH/2,Module.MODULE_HEIGHT/2, angle - (1-holdRatio) * Railgun.MAX_ANGLE_DIFF / 2,dist,SCALE);
    }
}
