/*
 * Defines a medium enemy projectile that flies straight from its stored start point to the ship at
 * the origin at 100 units per second, keeping its default colour. Movement.beeline places it each
 * tick from elapsed time; on a ship collision it deals 2 damage, with an impact sound when the
 * spacescape has a parent. Only shields affect it.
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
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class Shot extends Enemy {
    static final float ANIMATION_SPEED = 15;
    static final int DAMAGE = 2;
    static final int prop_startX = 0;
    static final int prop_startY = 1;
    static final int speed = 100;
    /**
     * Animation frames; the first frame's height also gives getSize.
     */
    public static Array<TextureAtlas.AtlasRegion> textures = Spaceheist.atlas.findRegions("enemy/enemy_shot_medium");

    private Shot() {
        super();
    }

    @Override
    public void createProperties() { }

    @Override
    public void initialise() {
    }

    @Override
    public float getSize() {
        return textures.get(0).getRegionHeight();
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
        // Distance flown is totalTime * 100, so from 500 units away the shot reaches the origin
        // after 5 seconds.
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
            // Shields return true; every other weapon type returns false.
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

    }

    @Override
    public DamageFlasher.DamageCause getCause() {
        return DamageFlasher.DamageCause.Shot;
    }

    @Override
    protected void dieSound() {

    }
}
