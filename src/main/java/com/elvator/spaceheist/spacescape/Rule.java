/*
 * Holds a timed rule that pauses one half of the play area. Spacescape ticks it and drops it once
 * its time runs out, and draws it as a blue bar whose height shows the time remaining.
 */
package com.elvator.spaceheist.spacescape;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;

public class Rule {
    public enum RuleType {
        PauseLeft,
        PauseRight
    }

    public RuleType type;
    float duration;
    float timeLeft;

    public Rule(RuleType type, float duration) {
        this.type = type;
        this.duration = duration;
        this.timeLeft = duration;
    }

    public void tick(float delta) {
        timeLeft -= delta;
    }

    public boolean isActive() {
        // A rule made with zero or negative duration is inactive from the start.
        return timeLeft > 0;
    }

    public float getRatio() {
        return timeLeft/duration;
    }

    public void draw(Batch batch) {
        Colours.setBatchColour(batch, Colours.blue_1, 0.3f);

        switch (type) {
            case PauseLeft:
                TextureAtlas.AtlasRegion sq = Draw.getSq();
                float x = - Gdx.graphics.getWidth()/2;
                float y = - Gdx.graphics.getHeight()/2;
                float width = Gdx.graphics.getWidth()/2;
                float height = Gdx.graphics.getHeight();
                // Coordinates are relative to the Spacescape centre, and the bar rises from the
                // bottom edge: with duration 4 and 1 second ticked, ratio 0.75 fills the bottom
                // three quarters of the half.
                Draw.drawScaled(batch, sq, x, y, width, getRatio()*height);
                break;
            case PauseRight:
                sq = Draw.getSq();
                y = - Gdx.graphics.getHeight()/2;
                width = Gdx.graphics.getWidth()/2;
                height = Gdx.graphics.getHeight();
                Draw.drawScaled(batch, sq, 0, y, width, getRatio()*height);
                break;
        }
    }
}
