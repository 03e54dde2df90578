/*
 * Defines a small enemy projectile that flies straight from its stored start point to the ship at
 * the origin at 150 units per second, placed each tick by Movement.beeline from elapsed time. On a
 * ship collision it deals 1 damage, with an impact sound when the spacescape has a parent. Only
 * shields affect it.
 */
package com.elvator.spaceheist.threat.external.projectile;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.spaceheist.threat.external.movement.Movement;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class LaserShot extends Enemy {
    static final float ANIMATION_SPEED = 15;
    static final int DAMAGE = 1;
    private static final float SIZE = 10f;
    /**
     * Slots holding the launch point that beeline measures from.
     */
    static final int prop_startX = 0;
    static final int prop_startY = 1;
    static final int speed = 150;
    static Array<TextureAtlas.AtlasRegion> textures = Spaceheist.atlas.findRegions("enemy/enemy_shot_small");

    private LaserShot() {
        super();
        // Only this colour's alpha reaches render, which draws the frames untinted.
        setColor(Colours.red_2);
    }

    @Override
    public void createProperties() { }

    @Override
    public void initialise() {
    }

    @Override
    public float getSize() {
        return SIZE;
    }

    @Override
    public void render(Batch batch) {
        batch.setColor(1, 1, 1, getColor().a);
        // Frame index is ticks times 15, wrapped by modulo over the frame count before truncation.
        Draw.drawCenteredScaled(batch, textures.get((int) (Spaceheist.self.ticks * ANIMATION_SPEED % (textures.size))), getX() * Spaceheist.SCALE, getY() * Spaceheist.SCALE);
    }

    @Override
    public void tick(float delta) {
        super.tick(delta);
        // Distance flown is totalTime * 150, so from 500 units away the shot arrives after about
        // 3.3 seconds.
        Movement.beeline(this, properties[prop_startX], properties[prop_startY], totalTime * speed);
        if(checkShipCollision()) {
            if(Spacescape.self.hasParent()) {
                Sounds.playSound(Sounds.METEOR_IMPACT);
            }
            hitShip(DAMAGE);
        }
    }

    @Override
    public boolean affectedBy(Module.WeaponType weaponType) {
        switch (weaponType) {
            case Shield:
                return true;
        }
        return false;
    }

    @Override
    public TextureRegion getTexture() {
        return null;
    }

    @Override
    protected void onDestroy(Deathrattle destroyedBy) {
        //Nothing happens on destruction.
    }

    @Override
    public DamageFlasher.DamageCause getCause() {
        return DamageFlasher.DamageCause.Shot;
    }

    @Override
    protected void dieSound() {

    }
}
