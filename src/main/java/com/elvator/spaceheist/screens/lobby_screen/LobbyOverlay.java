/*
 * Draws the chosen ship in the middle of the lobby, with a crown when that ship's hardest mission
 * is done, and adds a decorative show once every lobby ship has that mission done. setShip only
 * records a pending ship, and act swaps it in on the next frame unless the caller asks for it at
 * once. In that "mega" state, asteroids taken from a pool drift in from a circle towards the
 * centre, and a pooled laser from the crown zaps each one that gets close. Both kinds of actor
 * return themselves to their pool when removed.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.module.weapon.laser.Turret;
import com.elvator.spaceheist.spacescape.ship.ShipActor;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class LobbyOverlay extends Group {

    /**
     * True when every ship shown in the lobby has its hardest mission completed; it gates the
     * asteroid show in act.
     */
    private boolean mega;
    private ShipJSON ship;
    private ShipActor shipActor;
    private ShipJSON nextShip;
    private final Crown crown;
    /**
     * Seconds since the last asteroid spawn; it only advances while the show is running and the
     * overlay is visible.
     */
    private float timeSinceAsteroid;
    /**
     * Holds the fake asteroids and lasers, apart from the ship actor and crown.
     */
    private final Group ridiculous;
    private final int midY;

    /**
     * Index passed to getMissionAt to find the mission that earns the crown.
     */
    private final int HARDEST_MISSION = 5;

    public LobbyOverlay() {
        crown = new Crown();

        ridiculous = new Group();

        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        midY = (int)getHeight()/2;

        addActor(ridiculous);
    }

    public ShipJSON getShip() {
        return ship;
    }

    public void setShip(ShipJSON ship, boolean immediately) {
        nextShip = ship;
        if (immediately) {
            updateShip();
        }
    }

    private void updateShip() {
        ship = nextShip;

        if (shipActor != null) removeActor(shipActor);
        // The ship's name, lowercased, must match a ShipType constant, or Enum.valueOf throws
        // IllegalArgumentException.
        shipActor = new ShipActor(ShipActor.ShipType.valueOf(ship.name.toLowerCase()));
        shipActor.setPosition((getWidth() - shipActor.getWidth())/2f, midY - (shipActor.getHeight()/2f));
        addActor(shipActor);

        // The crown is detached first so it is never added twice, then re-added only if earned.
        crown.remove();
        if (ship.getMissionAt(HARDEST_MISSION).isCompleted()) addActor(crown);

        // Starts true and drops to false at the first lobby-visible ship whose hardest mission is
        // open; with no visible ships it stays true.
        mega = true;
        for (ShipJSON s : ShipJSON.ships) {
            if (s.showInLobby && !s.getMissionAt(HARDEST_MISSION).isCompleted()) {
                mega = false;
                break;
            }
        }
        crown.setMega(mega);
    }


    @Override
    public void act(float delta) {
        super.act(delta);

        // Reference comparison, so a ship set with immediately false is applied here on the next
        // frame.
        if (nextShip != ship) updateShip();

        if (!mega || !isVisible()) return;

        timeSinceAsteroid += delta;
        // A new asteroid appears about every 2.8 seconds, and the timer restarts at zero rather
        // than keeping the overshoot.
        if (timeSinceAsteroid > 2.8) {
            timeSinceAsteroid = 0f;
            FakeAsteroid asteroid = Pools.obtain(FakeAsteroid.class);
            ridiculous.addActor(asteroid);
            asteroid.setup();
        }

        for (Actor actor : ridiculous.getChildren()) {
            if (!(actor instanceof FakeAsteroid)) continue;
            if (((FakeAsteroid)actor).zapped) continue;
            float dx = actor.getX() - Gdx.graphics.getWidth()/2;
            float dy = actor.getY() - Gdx.graphics.getHeight()/2;
            float dist2 = dx*dx + dy*dy;

            // Compares the squared distance from screen centre against SCALE*100*100; with SCALE
            // 1, an asteroid within 100 pixels is zapped.
            if (dist2 < Spaceheist.SCALE*100*100) {
                ((FakeAsteroid)actor).zapped = true;

                FakeLaserEffect laser = Pools.obtain(FakeLaserEffect.class);

                laser.addAction(Actions.sequence(Actions.fadeOut(.5f), Actions.removeActor()));

                actor.addAction(Actions.sequence(Actions.fadeOut(.5f), Actions.removeActor()));

                Sounds.playSound(Sounds.METEOR_DESTROYED);

                laser.sx = crown.getX() + crown.getWidth()/2f;
                laser.sy = crown.getY() + crown.getHeight()/2f;

                laser.ex = actor.getX();
                laser.ey = actor.getY();

                // A pooled laser may come back already faded to zero, so its alpha is reset before
                // drawing.
                laser.getColor().a = 1f;

                ridiculous.addActor(laser);
            }
        }
    }

    /**
     * Pooled asteroid that setup places on a circle and that act moves straight towards the screen
     * centre.
     */
    private static class FakeAsteroid extends Actor {

        private float speed;
        private TextureRegion texture;

        boolean zapped;

        private void setup() {
            // Alpha and zapped are reset because pooled instances are reused after fading out.
            getColor().a = 1f;
            zapped = false;
            texture = Asteroid.asteroids.random();
            double rang = Math.random() * Math.PI * 2;

            float r = Gdx.graphics.getWidth()/2;
            // Places it half a screen width from centre at a random angle; at 800 by 600 with
            // angle 0 it starts at (400, 700).
            setPosition((int)(Gdx.graphics.getWidth()/2 + r *Math.sin(rang)), (int)(Gdx.graphics.getHeight()/2 + r *Math.cos(rang)));
            // Speed is 30 to 50 pixels per second.
            speed = 30 + (float)(Math.random() * 20);
        }

        @Override
        public void act(float delta) {
            float dx = getX() - Gdx.graphics.getWidth()/2;
            float dy = getY() - Gdx.graphics.getHeight()/2;

            // Angle from centre to asteroid; subtracting speed times cos and sin moves it inward,
            // so at speed 40 and delta 0.5 it closes 20 pixels.
            double angle = Math.atan2(dy, dx);

            // Movement only happens at full alpha, so a zapped asteroid stops once its fade
            // begins.
            if(getColor().a==1)
                setPosition(getX() - ((float) (speed*Math.cos(angle))*delta), getY() - ((float) (speed*Math.sin(angle))*delta));
            super.act(delta);
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(1, 1, 1, getColor().a);
            Draw.drawCenteredScaled(batch, texture, getX(), getY());
        }

        @Override
        public boolean remove() {
            Pools.free(this);
            return super.remove();
        }
    }

    private static class FakeLaserEffect extends Actor {

        /**
         * Start and end points in screen pixels; draw divides them by SCALE.
         */
        float sx, ex, sy, ey;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            batch.setColor(1, 1, 1, getColor().a);
            Turret.drawCrazyTilingLaser(batch, sx/ Spaceheist.SCALE, sy/ Spaceheist.SCALE, ex/ Spaceheist.SCALE, ey/ Spaceheist.SCALE, false);
        }

        @Override
        public boolean remove() {
            Pools.free(this);
            return super.remove();
        }
    }

}
