/*
 * Runs and draws the single play area: the ship, enemies, two particle layers and timed pause
 * rules. tick first advances the rules, then moves only the enemies that canMove allows, then
 * merges and updates the particles. draw shifts the batch so that (0,0) is the area's centre, and
 * the ship, enemies, rules and SpaceItems use that centre as their origin. setShip must run before
 * reset or draw, since both use ship.
 */
package com.elvator.spaceheist.spacescape;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.DelayedRemovalArray;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.Particle;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.ship.ShipActor;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.spaceheist.threat.external.Floater;

public class Spacescape extends Group {
    private static int wiggle = 50;
    public static Spacescape self = new Spacescape();

    public static int largestHeight = wiggle+540; // The largest dimension is 960x(540+wiggle)
    public static int largestWidth = 960;
    public static int smallestHeight = 300; // The smallest dimension is 480x300
    public static int smallestWidth = 480;


    public float currentScale;
    public ShipActor ship;

    float tick;

    /**
     * Removals made between begin and end, such as destroyEnemy during a tick, take effect only at
     * end, so the loop in tick is not disturbed.
     */
    private final DelayedRemovalArray<Enemy> enemies = new DelayedRemovalArray<>(false, 16);

    /**
     * Particles are double-buffered: addParticle fills the next lists, and each tick appends them
     * to the current lists, so particles added mid-update join on the following tick.
     */
    private Array<Particle> currentOverParticles = new Array<>();
    private Array<Particle> nextOverParticles = new Array<>();
    private Array<Particle> currentUnderParticles = new Array<>();
    private Array<Particle> nextUnderParticles = new Array<>();

    private Array<Rule> activeRules = new Array<>();

    private Spacescape() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()-GameScreen.progressHeight);
        setTouchable(Touchable.enabled);


        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                for (Enemy e : getEnemies()) {
                    if (e.isTouchable()) {
                        // Subtracting half the area's size makes the tap centre-relative like the
                        // enemy positions, and subtracting the enemy's position makes it relative
                        // to the enemy's box; every touchable enemy whose box holds the point is
                        // tapped.
                        float relativeX = x - e.getX() - getWidth() / 2;
                        float relativeY = y - e.getY() - getHeight() / 2;
                        if (relativeX < e.getWidth() && relativeX > 0 && relativeY < e.getHeight() && relativeY > 0) {
                            ((Floater)e).tap();
                            event.cancel();
                        }
                    }
                }
                return super.touchDown(event, x, y, pointer, button);
            }
        });
    }

    public void setShip(ShipActor.ShipType type) {
        this.ship = new ShipActor(type);
    }

    public void reset() {
        ship.reset();
        currentOverParticles.clear();
        nextOverParticles.clear();
        currentUnderParticles.clear();
        nextUnderParticles.clear();
        activeRules.clear();
        enemies.clear();
        clearChildren();
        addActor(ship);
    }

    public void addRule(Rule r) {
        activeRules.add(r);
    }

    public void tickRules(float delta) {
        for (int i = activeRules.size-1; i >= 0; i--) {
            Rule r =  activeRules.get(i);
            r.tick(delta);
            if (!r.isActive())
                activeRules.removeIndex(i);
        }
    }

    public Array<Rule> getActiveRules() {
        return activeRules;
    }

    private void drawRules(Batch batch) {
        for (Rule r : activeRules)
            r.draw(batch);
    }

    public boolean canMove(float xPosition) {
        for (Rule r : activeRules) {
            // A position of exactly 0 is never paused; with a PauseLeft rule active, an enemy at x
            // = -30 stays still while one at x = 30 moves.
            if ((r.type == Rule.RuleType.PauseLeft && xPosition < 0) || (r.type == Rule.RuleType.PauseRight && xPosition > 0))
                return false;
        }
        return true;
    }

    public Vector3 unproject(float x, float y) {
        // Takes a y-down screen point below the progress bar and returns centre-relative, y-up
        // coordinates: with height 600, a touch at y = progressHeight maps to y = 300, the top
        // edge.
        y -= GameScreen.progressHeight;
        return new Vector3(x-getWidth()/2, (getHeight()/2)-y, 0);
    }

    public Vector3 unproject(Vector3 touchLoc) {
        // Expects a point already in this group's y-up local space and only moves the origin to
        // the centre.
        return new Vector3(touchLoc.x-getWidth()/2, touchLoc.y-getHeight()/2, 0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The batch must be ended and begun again for a change to its projection matrix to take
        // effect.
        batch.end();
        // Translate the batch so (0,0) is the centre of this group.
        batch.getProjectionMatrix().translate((int)(getWidth()/2), (int)(getHeight()/2), 0);
        batch.begin();


        for (Particle p : currentUnderParticles)
            p.render(batch, getX(), getY());

        // Standard alpha blending is set here and again before the rules, so any blend mode left
        // by particle rendering does not carry over.
        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        ship.draw(batch, parentAlpha);

        super.draw(batch, parentAlpha);

        if (GameScreen.self.currentModule instanceof SpaceItems)
            ((SpaceItems)GameScreen.self.currentModule).drawSpaceItems(batch);

        for (Particle p : currentOverParticles)
            p.render(batch, getX(), getY());

        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        drawRules(batch);

        batch.end();
        // Undoes the shift by the same truncated amounts, so the matrix ends exactly as it
        // started.
        batch.getProjectionMatrix().translate(-(int)(getWidth()/2), -(int)(getHeight()/2), 0);
        batch.begin();
    }

    public void tick(float delta) {
        tickRules(delta);

        enemies.begin();
        for (Enemy e : enemies) {
            if (canMove(e.getX())) {
                e.tick(delta);
            }
        }
        enemies.end();

        updateParticles(currentOverParticles, nextOverParticles, delta);
        updateParticles(currentUnderParticles, nextUnderParticles, delta);
    }

    public void updateParticles(Array<Particle> current, Array<Particle> next, float delta) {
        current.addAll(next);
        next.clear();

        for (Particle p : current) {
            p.update(delta);
        }
        // Dead particles go back to their pool; the reverse walk keeps removeIndex from skipping
        // entries.
        for (int i = current.size-1; i >= 0; i--) {
            if (current.get(i).dead){
                Pools.free(current.get(i));
                current.removeIndex(i);
            }
        }
    }

    public DelayedRemovalArray<Enemy> getEnemies() {
        return enemies;
    }

    public Enemy getEnemyByID(int id) {
        for (Enemy e : enemies) {
            if (e.id == id)
                return e;
        }
        return null;
    }


    public void destroyEnemy(Enemy enemy) {
        enemies.removeValue(enemy, true);
    }


    public void addParticle(Particle p, boolean over, boolean additive) {
        // Particles added with additive true are appended and draw after the rest of their layer,
        // while the others go to the front and draw first.
        if (over)
            if (additive) {
                nextOverParticles.add(p);
            } else
                nextOverParticles.insert(0, p);
        else if (additive) {
            nextUnderParticles.add(p);
        } else
            nextUnderParticles.insert(0, p);
    }

    public int getNumberOfEnemies() {
        return enemies.size;
    }
    public boolean missionLost() {
        return ship.state == GameScreen.EndState.Defeat;
    }
}
