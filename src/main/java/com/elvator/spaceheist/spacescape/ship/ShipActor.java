/*
 * A scene2d group that draws one ship sprite centred on its position, with thruster trail children
 * placed behind it by ship type, and plays the end-of-game sequence. endGame picks the branch. On
 * Victory the ship waits, fades out and slides off to the right, drawing two lines back to x=0
 * along its top and bottom edges. On Defeat it chains timed explosions that shake the screen, then
 * hides the sprite and adds drifting broken-part actors. reset restores position, state, the
 * flown-off flag and colour so the actor can be reused.
 */
package com.elvator.spaceheist.spacescape.ship;

import static com.elvator.spaceheist.Spaceheist.SCALE;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.CircleExplosion;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class ShipActor extends Group {
    public enum ShipType {eagle, blue, kingfisher, red, green, orange, debug_penguin}

    float ticker = 0;
    /**
     * Kept so removeTrail can detach every trail child at the start of the defeat sequence.
     */
    Array<Trail> trails = new Array<Trail>();
    ShipType myType;

    public TextureRegion shipTexture;

    /**
     * One debris actor is made per region in breakApart; if the atlas has none for this type, the
     * ship just vanishes.
     */
    public Array<TextureAtlas.AtlasRegion> brokenParts;

    public GameScreen.EndState state;

    /**
     * Set by the victory sequence once the fade starts; it turns on the edge lines in draw.
     */
    boolean flownOff;

    public ShipActor(ShipType type) {
        myType = type;
        shipTexture = Spaceheist.atlas.findRegion("ship/"+type.toString());
        brokenParts = Spaceheist.atlas.findRegions("ship/broken/"+type.toString());

        // Each trail's x puts its right edge a type-specific distance behind the origin, and its y
        // centres it vertically. Twin-engine types shift the two trails 5 units up and down. For
        // example, a trail 10 wide on an eagle sits at x = -(10+25)*SCALE.
        switch(type) {

            case eagle:{
                Trail t = new Trail(Trail.TrailType.small);
                t.setPosition(-(t.getWidth() + 25) * SCALE, -t.getHeight()/2*SCALE + SCALE*5);
                addActor(t);
                trails.add(t);

                Trail t1 = new Trail(Trail.TrailType.small);
                t1.setPosition(-(t1.getWidth() + 25) * SCALE, -t1.getHeight()/2*SCALE - SCALE*5);
                addActor(t1);
                trails.add(t1);

                break;}

            case orange:{
                Trail t = new Trail(Trail.TrailType.large2);
                t.setPosition(-(t.getWidth() + 24) * SCALE, -t.getHeight()/2*SCALE);
                addActor(t);
                trails.add(t);
                break;
            }

            case kingfisher:{
                Trail t = new Trail(Trail.TrailType.large2);
                t.setPosition(-(t.getWidth() + 21) * SCALE, -t.getHeight()/2*SCALE);
                addActor(t);
                trails.add(t);
                break;
            }

            case blue:{
                Trail t = new Trail(Trail.TrailType.small);
                t.setPosition(-(t.getWidth() + 19) * SCALE, -t.getHeight()/2*SCALE);
                addActor(t);
                trails.add(t);
                break;
            }

            case red:{
                Trail t = new Trail(Trail.TrailType.small);
                t.setPosition(-(t.getWidth() + 26) * SCALE, -t.getHeight()/2*SCALE + SCALE*5);
                addActor(t);
                trails.add(t);

                Trail t1 = new Trail(Trail.TrailType.small);
                t1.setPosition(-(t1.getWidth() + 26) * SCALE, -t1.getHeight()/2*SCALE - SCALE*5);
                addActor(t1);
                trails.add(t1);
                break;
            }

            case green:{
                Trail t = new Trail(Trail.TrailType.large2);
                t.setPosition(-(t.getWidth() + 26) * SCALE, -t.getHeight()/2*SCALE);
                addActor(t);
                trails.add(t);
                break;
            }

            // debug_penguin lands here and gets no trails.
            default:{
            }


        }
    }

    public void reset() {
        setPosition(0,0);
        state = null;
        flownOff = false;
        setColor(1, 1, 1, 1);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

    }

    /**
     * Gives the y of the sprite's top or bottom edge: for a region 20 high and SCALE 2, that is
     * getY() plus or minus 20.
     */
    float getY(boolean top) {
        return top ? getY() + shipTexture.getRegionHeight() * SCALE / 2 : getY() - shipTexture.getRegionHeight() * SCALE / 2;
    }

    public void endGame(GameScreen.EndState state) {
        this.state = state;



        switch (state) {

            case Victory: {

                this.state = state;
                // The moveTo target keeps the y read when endGame is called. The run step adds the
                // 1s fade as a separate action, so it runs alongside the 0.4s move instead of
                // after it.
                addAction(Actions.sequence(

                        Actions.delay(1f),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                flownOff = true;
                                addAction(Actions.alpha(0,1));
                            }
                        }),
                        Actions.moveTo(Gdx.graphics.getWidth()/2 + SCALE*400, getY(), .4f)));


                break;
            }

            case Defeat: {
                // Nine explosions 0.15s apart put the last at 8*0.15 = 1.2s, then the final step
                // adds two more and breaks the ship apart.
                SequenceAction sa = new SequenceAction();

                final int numExplosions = 9;
                float explosionDelay = .15f;
                // Trails are removed at once, before the first explosion fires.
                removeTrail();

                for (int i = 0; i < numExplosions; i++) {

                    sa.addAction(Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            addExplosion();
                        }
                    }));

                    // No delay follows the ninth explosion, so the break-apart step comes straight
                    // after it.
                    if (i < numExplosions -1) {
                        sa.addAction(Actions.delay(explosionDelay));
                    }
                }
                sa.addAction(Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        for(int i=0;i<2;i++) {addExplosion();}
                        breakApart();
                    }
                }));
                addAction(sa);
                break;
            }

        }
    }

    private void removeTrail() {
        for(Trail t : trails) {t.remove();}
    }

    private void addExplosion() {
        GameScreen.self.shake(8);
        CircleExplosion ce = Pools.obtain(CircleExplosion.class);
        // The offset falls within half the scaled sprite width and height on each side of the
        // ship's centre.
        ce.setup((float) ((Math.random()-.5)*shipTexture.getRegionWidth() * SCALE), (float) ((Math.random()-.5)*shipTexture.getRegionHeight() * SCALE));
        Spacescape.self.addParticle(ce,true,false);
        // The impact sound plays on about 60% of explosions.
        if(Math.random()>.4) {
            Sounds.playSound(Sounds.COMET_IMPACT);
        }
    }

    private void breakApart() {
        GameScreen.self.shake(19);
        // Alpha 0 hides the ship sprite, because draw tints it with getColor. The debris actors
        // set their own white colour, so they stay visible.
        setColor(0,0,0,0);
        for(int i=0;i<brokenParts.size;i++) {
            // Copied into a final local so the anonymous actor can capture its own region.
            final int index = i;

            // Each broken part drifts away with random velocity and spin, slowed by drag
            Actor a = new Actor() {
                // Drag is applied once per frame, not scaled by delta, so after 60 frames the
                // speed is about 0.985^60 ≈ 0.40 of its start. Starting velocity falls within ±175
                // per second on each axis.
                final float drag = .985f, speed=350, rot_speed=5;
                float dx = (float) ((Math.random()-.5)*speed);
                float dy = (float) ((Math.random()-.5)*speed);
                float dr = (float) ((Math.random()-.5)*rot_speed);
                @Override
                public void act(float delta) {
                    super.act(delta);
                    dx*=drag;
                    dy*=drag;
                    dr*=drag;
                    rotateBy(dr*delta);
                    setPosition(getX()+dx*delta,getY()+dy*delta);
                }

                @Override
                public void draw(Batch batch, float parentAlpha) {
                    super.draw(batch, parentAlpha);
                    batch.setColor(Colours._white);
                    // Parts start at the group's local origin, which is the ship's centre, and
                    // move from there.
                    Draw.drawCenteredRotatedScaled(batch, brokenParts.get(index), getX(), getY(), SCALE, SCALE, getRotation());
                }
            };
            addActor(a);

        }

        Sounds.playSound(Sounds.LOSE_EXPLODE);


    }


    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setColor(getColor());
        // The origin is shifted by half the scaled region size, so the actor's position marks the
        // sprite's centre.
        Draw.drawScaled(batch, shipTexture, getX() - shipTexture.getRegionWidth() * SCALE / 2, getY() - shipTexture.getRegionHeight() * SCALE / 2);

        if(flownOff) {
            // The lines fade with the actor's alpha and run from the screen's left edge to the
            // ship along its top and bottom edges.
            Colours.setBatchColour(batch, Colours.light, getColor().a);
            Draw.drawLine(batch,0,getY(true),getX(),getY(true),SCALE);
            Draw.drawLine(batch,0,getY(false),getX(),getY(false),SCALE);


        }
        // The colour is restored because the line drawing changed it before the children draw.
        batch.setColor(getColor());
        super.draw(batch, parentAlpha);
    }
}
