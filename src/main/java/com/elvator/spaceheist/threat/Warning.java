/*
 * Shows a short-lived hazard banner: an actor at the screen centre that draws a base plate, a
 * picture of the hazard and its label. Each WarningType pairs a label with a texture region. The
 * constructor queues a hold, a fade and a self-removal, so a Warning only needs adding to a stage
 * and then takes itself off after about 2.4 seconds.
 */
package com.elvator.spaceheist.threat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.threat.external.Comet;
import com.elvator.spaceheist.threat.internal.annoyance.Explosive;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.TannFont;

public class Warning extends Actor {
    /**
     * Each constant looks up its texture when the enum class is first initialised, so the atlas,
     * Comet.textures and Explosive.IMAGE must already be loaded by then; name is the text drawn
     * under the picture.
     */
    public enum WarningType {
        AsteroidField0("Asteroids", Spaceheist.atlas.findRegion("hazard/asteroid0")),
        AsteroidField1("Asteroids", Spaceheist.atlas.findRegion("hazard/asteroid1")),
        AsteroidField2("Asteroids", Spaceheist.atlas.findRegion("hazard/asteroid2")),
        IncChaser("Enemy Ship", Spaceheist.atlas.findRegion("enemy/chaser")),
        IncInterceptors("Enemy Ships", Spaceheist.atlas.findRegion("enemy/interceptor")),
        DoubleInterceptor("Enemy Ships", Spaceheist.atlas.findRegion("hazard/double_interceptor")),
        QuadraInterceptor("Enemy Ships", Spaceheist.atlas.findRegion("hazard/quadra_interceptor")),
        IncBurningAsteroid("Comet", Comet.textures.get(0)),
        Fire("FIRE", Spaceheist.atlas.findRegion("hazard/fire")),
        Lock("Locked!", Spaceheist.atlas.findRegion("hazard/lock")),
        Malfunction("ERROR", Spaceheist.atlas.findRegion("hazard/malfunction")),
        Explosives("explosive", Explosive.IMAGE),
        IncLassoo("MEGASHIP", Spaceheist.atlas.findRegion("hazard/lassoo")),
        BigAsteroidPair("Double Big Asteroid", Spaceheist.atlas.findRegion("hazard/double_big_asteroid")),
        IncChaserDouble("Double Chaser", Spaceheist.atlas.findRegion("hazard/double_chaser"));

        String name;
        public TextureRegion hazardPic;

        WarningType(String name, TextureRegion hazardPic) {
            this.name = name;
            this.hazardPic = hazardPic;
        }
    }

    /**
     * Shared base plate; its region size, scaled by Spaceheist.SCALE, sets every Warning's bounds.
     */
    private static TextureRegion hazardBase = Spaceheist.atlas.findRegion("hazard/hazard");

    WarningType type;

    public Warning(WarningType type) {
        this.type = type;
        setBounds(Gdx.graphics.getWidth()/2, Gdx.graphics.getHeight()/2, hazardBase.getRegionWidth() * Spaceheist.SCALE, hazardBase.getRegionHeight() * Spaceheist.SCALE);
        // Disabled touch keeps the banner from catching input meant for whatever lies beneath it.
        setTouchable(Touchable.disabled);
        setColor(1f, 1f, 1f, 1f);

        // Fully opaque for 1.2 s, then alpha falls to 0 over another 1.2 s, after which the actor
        // removes itself from its parent.
        SequenceAction sa = new SequenceAction();
        float fadeTime = 1.2f;
        sa.addAction(Actions.delay(fadeTime));
        sa.addAction(Actions.fadeOut(fadeTime));
        sa.addAction(Actions.run(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }));
        addAction(sa);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The actor's colour carries the fade alpha, so tinting the batch with it fades plate and
        // picture together; the picture sits a twentieth of the height lower.
        batch.setColor(getColor());
        Draw.drawCenteredScaled(batch, hazardBase, getX(), getY(), Spaceheist.SCALE, Spaceheist.SCALE);
        Draw.drawCenteredScaled(batch, type.hazardPic, getX(), getY()-getHeight()/20f, Spaceheist.SCALE, Spaceheist.SCALE);

        // Text takes the dark colour but keeps the current alpha so it fades with the rest; it is
        // centred a third of the height below the actor's y.
        batch.setColor(Colours.dark.r, Colours.dark.g, Colours.dark.b, getColor().a);
        TannFont.font.draw(batch, type.name, (int)getX(), (int) (getY() - getHeight()/3), Align.center);
    }

}
