/*
 * Base for each ship station screen: a scene2d Group that tracks its own energy, damage, hazards,
 * cracks, particles and annoyances, and draws hazard icons along its bottom edge. The game
 * switches stations through moveIn (preActivate, tutorial notice, activate) and moveAway
 * (preDeactivate, deactivate, removal from the stage). Each frame, act advances annoyances,
 * particles and the idle notification timer, while serverTick advances only annoyances. Damage and
 * repair keep the damage count between 0 and MAX_DAMAGE and move Crack objects between a free pool
 * and an active list. State crosses the network as the subclass's serialise output plus the
 * annoyance specials, joined by a separator and split again by fullDeserialise.
 */
package com.elvator.spaceheist.module;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.particle.Particle;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.objective.helm.Helm;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.module.shield.draw_shield.DrawShield;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ModuleSelectorGameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.Crack;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.threat.internal.annoyance.Annoyance;
import com.elvator.spaceheist.threat.internal.annoyance.Explosive;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;
import com.elvator.ui.EricTextBox;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;
import com.elvator.utilities.sound.Sounds;

public abstract class Module extends Group {

    public static enum WeaponType {
        Shield, Laser, Rocket, Missile
    }

    /**
     * Static finals are read once when the class loads, so later window resizes do not change
     * these sizes; the height leaves room for the progress bar.
     */
    public static final int MODULE_WIDTH = Gdx.graphics.getWidth();
    public static final int MODULE_HEIGHT = Gdx.graphics.getHeight() - GameScreen.progressHeight;
    private static final int DEFAULT_DESCRIPTION_Y = 50 * Spaceheist.SCALE;
    public static final int ICON_WIDTH = 32;
    public static final int MAX_ENERGY = 6;
    /**
     * Damage is clamped to this bound, and getBaseStaticAlpha divides by 12, so full damage gives
     * a static alpha of 0.25.
     */
    public static final int MAX_DAMAGE = 3;
    /**
     * Subclasses may change this before the first getDescriptionBox call, because the box is
     * positioned only once, when it is created.
     */
    protected int descriptionY = DEFAULT_DESCRIPTION_Y;

    EricTextBox energyDescriptionBox;

    private TextureAtlas.AtlasRegion icon;

    private boolean malfunction;

    private Array<Particle> particles = new Array<Particle>();

    /**
     * Every annoyance is also a child actor of this group, so removal must touch both this list
     * and the scene.
     */
    Array<Annoyance> annoyances = new Array<Annoyance>();

    /**
     * Only EnergySpender modules take the mission's starting energy; others keep 0, and
     * attemptDoEnergy refuses them anyway. GameScreen.self and its mission must already exist, and
     * positionPool is already filled because field initialisers run before this body.
     */
    public Module(String name) {
		this.moduleName = name;
        if (this instanceof EnergySpender) {
            energy = GameScreen.self.mission.startingEnergy;
        }

        setBounds(0, 0, MODULE_WIDTH, MODULE_HEIGHT);
        // Without a transform, children are drawn in the parent's coordinates without pushing a
        // matrix, so rotating or scaling this group has no effect on them.
        setTransform(false);
        this.crackPool = Crack.getAllCracks();
    }

    /**
     * Looks up "module/<lowercased simple class name>/icon" once and caches it, falling back to
     * the plain pixel region when the atlas has no icon.
     */
    public final TextureAtlas.AtlasRegion getIcon() {
        if (icon == null) {
            icon = loadImage(getClass(), "icon");
            if (icon==null) icon=Spaceheist.atlas.findRegion("pixel");
        }
        return icon;
    }

    public final String getClassname() {
        return this.getClass().getName();
    }

    /**
     * -1 means no player occupies the module; occupiedByPlayer and goodToSwap test for it.
     */
    public int playerId = -1;

    public synchronized int getPlayer() {
        return playerId;
    }

    public synchronized void setPlayer(int player) {
        playerId = player;
    }

	
	protected int fuzzOffset;

    @Override
    public void act(float delta) {
        super.act(delta);
        updatePaperwork(delta);
        updateParticles(delta);
        checkForSwitchNotification(delta);
        for (Annoyance a : annoyances) {
            a.toFront();
        }
    }

	/**
	 * Seconds spent with nothing to do; it grows only while stuffToDo is false and is reset to 0
	 * only by preActivate.
	 */
	public float switchNotificationTimer = 0;

	private void checkForSwitchNotification(float delta) {
		if (!stuffToDo()) {
			switchNotificationTimer+=delta;
		}
		// After a notification the timer restarts at -3, so the first notice needs 3 idle seconds
		// and each later one needs 6.
		if (switchNotificationTimer>=3) {
			switchNotificationTimer = -3;
			GameScreen.self.sideBar.showASwitchNotification();
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);
		batch.setColor(Colours._white);

		// Icons run left to right from a margin of 5 scaled units, each shifted by the scaled
		// width of the icon at its index; with SCALE 2 and 16-pixel icons they land at x = 10, 42
		// and 74.
		for (int i = 0; i < getHazards().size; i++) {
			TextureRegion hazardPic = getHazards().get(i).getIcon();
			if (hazardPic != null) {
				float gap = 5 * Spaceheist.SCALE;
				float between = hazardPic.getRegionWidth() * Spaceheist.SCALE;
				Draw.drawScaled(batch, hazardPic, i * between + gap, gap);
			}
		}
	}
	/**
	 * Hook shared by act and serverTick; subclasses can extend it, and the base version only ticks
	 * annoyances.
	 */
	protected void updatePaperwork(float delta) {
		updateAnnoyances(delta);
	}

    /**
     * Drives both the idle switch notification and goodToSwap.
     */
    public abstract boolean stuffToDo();

    protected void updateAnnoyances(float delta) {
        // Walking backwards lets removeIndex drop a dead annoyance without skipping the next one;
        // dead ones also leave the scene.
        for (int i = annoyances.size - 1; i >= 0; i--) {
            Annoyance a = annoyances.get(i);
            a.tick(delta);
            if (a.dead) {
                annoyances.removeIndex(i);
                a.remove();
            }
        }

    }

    /**
     * Dead particles go back to their pool, and live ones are updated; a particle that dies during
     * this update is freed on the next frame.
     */
    private void updateParticles(float delta) {
        for (int i = particles.size - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            if (p.dead) {
                particles.removeIndex(i);
                Pools.free(p);
            } else {
                p.update(delta);
            }
        }
    }

    /**
     * Called from outside, not from draw; each particle is rendered with no offset.
     */
    public void drawParticles(Batch batch) {
        for (Particle p : particles) {
            p.render(batch, 0, 0);
        }
    }

    /**
     * Ranges from 0 at no damage to 0.25 at MAX_DAMAGE.
     */
    public final float getBaseStaticAlpha() {
        return getDamage() / 12f;
    }

	/**
	 * Resets the idle timer, shows only this module's cracks and fades out the energy description
	 * before the subclass activates.
	 */
	public void preActivate() {
		switchNotificationTimer = 0;
        GameScreen.self.sideBar.clearAllSwitchNotes();
        updateCracks();
		showEnergyDescription(false);
        GameScreen.self.sideBar.updateAllSlidiness();
	}

	public abstract void activate();

    /**
     * Removes the on-screen cracks but keeps activeCracks, so the next preActivate redraws the
     * same cracks.
     */
    public void preDeactivate(){
        GameScreen.self.removeAllCracks();
    }

	public abstract void deactivate();

    /**
     * Subclass teardown runs before the group leaves its parent.
     */
    public final void moveAway(){
        preDeactivate();
        deactivate();
        remove();
    }

    /**
     * The tutorial hears about the switch before the subclass's activate runs.
     */
    public final void moveIn(){
        preActivate();
        Tutorial.action(Tutorial.GameAction.SwitchTo, getClass());
        activate();
    }

	private final String moduleName;

    @Override
    public final String getName() {
        return moduleName;
    }

    public abstract void init();

    public void singleInit() {
    }

    /**
     * Produces "<serialise output><separator><specials>", the layout that fullDeserialise splits.
     */
    public CharSequence fullSerialise() {
        return this.serialise() + Instruction.SEPARATOR_MODULE_SPECIALS + this.serialiseSpecials();
    }

    /**
     * Dead annoyances are skipped and the others are joined by "@"; with a live A followed by a
     * dead B the result is "A@", and the empty piece is ignored by deserialiseSpecials.
     */
    public CharSequence serialiseSpecials() {
        String output = "";
        for (int i = 0; i < this.annoyances.size; i++) {
            if (this.annoyances.get(i).dead) continue;
            output += this.annoyances.get(i).serialise();
            if (i < this.annoyances.size - 1)
                output += "@";
        }


        return output;
    }


    public void fullDeserialise(CharSequence s) {

        //individual deserialisers
        String[] parts = s.toString().split(Instruction.SEPARATOR_MODULE_SPECIALS, -1);
        this.deserialise(parts[0]);
        this.deserialiseSpecials(parts[1]);

    }

    /**
     * Replaces every current annoyance; each piece of at least 2 characters is rebuilt as a pooled
     * Explosive.
     */
    private void deserialiseSpecials(String string) {
        cleanupAnnoyances();
        String[] split = string.split("@", -1);
        for (String s : split) {
            if (s.length() < 2) continue;
            Explosive e = Pools.obtain(Explosive.class);
            e.deserialise(s);
            addExplosive(e);
        }

    }

    /**
     * Detaches each annoyance from the scene before emptying the list.
     */
    private void cleanupAnnoyances() {
        for (Annoyance a : annoyances) {
            a.remove();
        }
        annoyances.clear();
    }

    protected abstract CharSequence serialise();

    protected abstract void deserialise(CharSequence serialised);

    /**
     * Advances only annoyances; no particles, child actions or notifications.
     */
    public void serverTick(float delta) {
        updatePaperwork(delta);
    }

    /**
     * Unchecked cast: a wrong T surfaces as a ClassCastException where the caller uses the result.
     */
    public static final <T extends Module> T getCurrentModule() {
        return (T) GameScreen.self.currentModule;
    }

    private int energy;

    public final synchronized int getEnergy() {
        return energy;
    }
    public final synchronized void setEnergy(int amount) {
	 energy = amount;
	}

    /**
     * returns success
     */
    public final boolean attemptDoEnergy() {
        boolean success;
        if (energy < 1 || !(this instanceof EnergySpender)) success = false;
        else {
            success = doEnergy();
            if (success) spendEnergy();
        }
        return success;
    }

    /**
     * Performs the module's energy effect and returns whether it took place.
     */
    public abstract boolean doEnergy();

    public void spendEnergy() {
        // The host sends the new total with the flag false; any other peer sends -1 with the flag
        // true.
        energy = getEnergy() - 1;
        if (GameScreen.self.isHost()) {
            Instruction.changeEnergy(this.getClassname(), energy, false).send();
        } else {
            Instruction.changeEnergy(this.getClassname(), -1, true).send();
        }
        // Reaching 0 hides the energy crystals.
        if (energy == 0) {
            GameScreen.self.showEnergyCrystals(false);
        }

        Sounds.playSound(Sounds.ENERGY_SPEND);
    }

    private int damage;

    public final synchronized int getDamage() {
        return damage;
    }

	/**
	 * Positive amounts damage, negative amounts repair, and 0 does nothing.
	 */
	public final synchronized void damageOrRepair(int amount, DamageFlasher.DamageCause cause) {
		if (amount>0) damage(amount, cause);
		else if (amount<0) repair (amount);
	}

    private void damage(int amount, DamageFlasher.DamageCause cause) {
        switch (cause) {
            default:

                // Clamps so the total stays at MAX_DAMAGE or below; damage 2 plus 3 becomes 1,
                // ending at 3. At full damage the clamp gives 0, so no cracks are added, but the
                // flasher still runs.
                if (getDamage() + amount > MAX_DAMAGE) {
                    amount = MAX_DAMAGE - getDamage();
                }

                {
                    GameScreen.self.addDamageFlasher(this, cause, amount);
                    // Sound and a shake of 13 + 5 per point, for example 18 for one point, happen
                    // only when this module is on screen.
                    if (GameScreen.self.currentModule == this) {
                        Sounds.playSound(Sounds.GLASS_CRACK);
                        GameScreen.self.shake(13 + 5 * amount);
                    }
                    for (int i = 0; i < amount; i++) {
                        addCrack();
                    }

                    this.damage += amount;
                    break;
                }

        }
    }

    private void repair(int amount) {
		// The side-bar selector gets the positive amount before clamping.
		GameScreen.self.sideBar.getByClass(getClass()).repair (-amount);
        // Amount is negative; clamping stops at 0, so damage 1 with -3 becomes -1, which removes
        // one crack.
        if (getDamage() + amount < 0) {
            amount = -getDamage();
        }

        // Every repair also clears all hazards, even when damage is already 0.
        repairAllHazards();

        for (int i = 0; i > amount; i--) {
            removeCrack();
        }

        this.damage += amount;
    }

    /**
     * Removes hazards from the front one at a time so each one gets its repair side effects.
     */
    private void repairAllHazards() {
        while (hazards.size>0) {
            repairHazard(hazards.removeIndex(0));
        }
    }

    public void addCrack() {
        // During the tutorial damage still rises but no crack is placed, so later repairs reach
        // the empty-list branch of removeCrack and only log.
        if (Tutorial.active) return;
        if (crackPool.size == 0) Spaceheist.self.log("not enough crack!");
        else {
            // Shuffling both pools makes taking index 0 a random choice of crack and position.
            crackPool.shuffle();
            positionPool.shuffle();
            Crack c = getAvailableCrack();
            c.setStartingPosition(getCrackPosition());
            activeCracks.add(c);
            if (GameScreen.self.currentModule == this) updateCracks();
        }
    }

    /**
     * Falls back to a new Crack(0) when the pool is empty.
     */
    private Crack getAvailableCrack() {
        Crack crack;
        if (crackPool.size > 0) crack = crackPool.removeIndex(0);
        else {
            Spaceheist.self.log("uhoh something wrong with cracks");
            crack = new Crack(0);
        }
        return crack;
    }

    /**
     * Picks a random active crack and returns both it and its position to their pools.
     */
    public void removeCrack() {
        if (activeCracks.size == 0) Spaceheist.self.log("empty crack!");
        else {
            Crack removed = activeCracks.removeIndex((int) (Math.random() * activeCracks.size));
            positionPool.add(removed.startingPosition);
            crackPool.add(removed);
            if (GameScreen.self.currentModule == this) updateCracks();
        }
    }

    /**
     * Clears every crack on screen, then shows only this module's.
     */
    private void updateCracks() {
        GameScreen.self.removeAllCracks();
        for (Crack c : activeCracks) {
            GameScreen.self.showCrack(c);
        }
    }

    /**
     * Builds the atlas path "module/<lowercased simple name>/<imgName>", such as
     * "module/laser/icon" for Laser; the result may be null.
     */
    public static <T> TextureAtlas.AtlasRegion loadImage(Class<T> loader, String imgName) {
        return Spaceheist.atlas.findRegion("module/"+loader.getSimpleName().toLowerCase()+"/"+imgName);
    }


    private final Array<Hazard> hazards = new Array<Hazard>();

    /**
     * Not called by act; the caller decides when hazards advance.
     */
    public final void tickHazards(float delta) {
        for (int i = 0; i < hazards.size; i++) {
            hazards.get(i).tick(delta);
        }
    }

    private void repairHazard(Hazard removed) {
        // Only a Malfunction has an effect to undo; Fire and Lock are simply dropped.
        switch (removed.getType()) {
            case Fire:
                break;
            case Lock:
                break;
            case Malfunction:
                setMalfunction(false);
                break;
        }
		GameScreen.self.sideBar.updateAllSlidiness();
	}


    public Array<Hazard> getHazards() {
        return hazards;
    }

    public final boolean hasHazard(Hazard.HazardType type) {
        for (Hazard h : hazards) {
            if (h.getType() == type) return true;
        }
        return false;
    }

    /**
     * Duplicates are allowed; Fire and Lock play sounds only when this module is visible, and
     * Malfunction switches on immediately.
     */
    public final void addHazard(Hazard h) {
        switch (h.getType()) {
            case Fire:
                if (GameScreen.self.currentModule == this) Sounds.playSound(Sounds.FIRE_FLAME);
                break;
            case Lock:
                if (GameScreen.self.currentModule == this) Sounds.playSound(Sounds.LOCK);
                break;
            case Malfunction:
                setMalfunction(true);
                break;
        }
        hazards.add(h);
		GameScreen.self.sideBar.updateAllSlidiness();
    }

    /**
     * Any Lock hazard blocks switching away.
     */
    public final boolean allowSwitching() {
        for (Hazard h : hazards) {
            if (h.getType() == Hazard.HazardType.Lock) return false;
        }
        return true;
    }

    public final boolean getMalfunction() {
        return malfunction;
    }

    /**
     * The malfunctionEffect hook runs on every call, even when the value does not change.
     */
    final void setMalfunction(boolean malfunction) {
        this.malfunction = malfunction;
        malfunctionEffect(malfunction);
    }

    /**
     * Subclasses return true to allow malfunctions.
     */
    public boolean canMalfunction() {
        return false;
    }

    protected void malfunctionEffect(boolean activate) {

    }

    public boolean occupiedByPlayer() {
        return this.playerId != -1;
    }

    /**
     * Registers the explosive as an annoyance, sets its owner and adds it as a child so that it
     * acts and draws with the module.
     */
    private void addExplosive(Explosive e) {
        annoyances.add(e);
        e.mod = this;
        this.addActor(e);
    }

    public void addExplosive() {
        Explosive e = Pools.obtain(Explosive.class);
        e.init();
        addExplosive(e);
    }

    /**
     * Particles are stored only while a player occupies the module; otherwise they are not kept.
     */
    public void addParticle(Particle p) {
        if (occupiedByPlayer()) {
            this.particles.add(p);
        }
    }

    private Array<Crack> activeCracks = new Array<Crack>();

    private Array<Crack> crackPool;

    /**
     * The larger of damage and hazard count; for damage 1 and 2 hazards this gives 2.
     */
    public int getRepairableAmount() {
        return Math.max(getDamage(), getHazards().size);
    }

    /**
     * Truncated fraction of the width; width 800 with ratio 0.25 gives 200.
     */
    public int getX(float ratio) {
        return (int)(getWidth()*ratio);
    }

    public int getY(float ratio) {
        return (int)(getHeight()*ratio);
    }

    public void selectModule(Module m) {

    }

    /**
     * Created lazily from the string key "game.<lowercased simple name>.EnergyDescription", 160
     * scaled units narrower than the module and centred on the screen at descriptionY.
     */
    public EricTextBox getDescriptionBox() {
		if (energyDescriptionBox==null) {
			energyDescriptionBox =  new EricTextBox(Strings.get("game."+this.getClass().getSimpleName().toLowerCase()+".EnergyDescription"), TannFont.font, getWidth() - 160 * Spaceheist.SCALE);
			energyDescriptionBox.setPosition(Gdx.graphics.getWidth()/2, descriptionY, Align.center);
		}
		return energyDescriptionBox;
	}

	public 	void showEnergyDescription(boolean show) {
		// In the tutorial the box only fades out; showing resets alpha and cancels any pending
		// fade, and re-adding it keeps it as the top child.
		if (show && !Tutorial.active) {
			addActor(getDescriptionBox());
			getDescriptionBox().setColor(1, 1, 1, 1);
			getDescriptionBox().clearActions();
		} else {
			getDescriptionBox().fadeOut();
		}
	}

	public void flashEnergyDescription() {
		showEnergyDescription(true);
		getDescriptionBox().fadeOut(1);
	}

	/**
	 * Maps four module classes to short fixed phrases; any other class gets the fallback string.
	 */
	public static String getDescription(Class<? extends  Module> className) {
		return className==Laser.class ? "shoot the enemies" : className == DrawShield.class ? "shield the enemies" : className == WordRepair.class ? "repair the ship" : className== Helm.class? "steer the ship" : "s";
	}

    /**
     * Returns the first Explosive among the annoyances, or null if there is none.
     */
    public Explosive getExplosive() {
        for (Annoyance a : annoyances) {
            if (a instanceof Explosive) return (Explosive) a;
        }
        return null;
    }

    ModuleSelectorGameScreen getSelector() {
        return GameScreen.self.sideBar.getByClass(getClass());
    }

    /**
     * Removes the oldest annoyance from the list and the scene; an empty list is ignored.
     */
    public void fixAnnoyance() {
        if (annoyances.size == 0) return;
        Annoyance a = annoyances.removeIndex(0);
        a.remove();
    }

    /**
     * Takes a position from the position pool.
     */
    private Vector2 getCrackPosition() {
        Vector2 vector;
        if (positionPool.size > 0) vector = positionPool.removeIndex(0);
        else {
            Spaceheist.self.log("something wrong with crack positions");
            vector = new Vector2(0, 0);
        }
        return vector;
    }

    /**
     * Each module builds its own 12 positions during construction.
     */
    private Array<Vector2> positionPool = getCrackStartingPositions();
    public boolean goodToSwap() {
        // Swap only when a player is present, no annoyance is active and the module has work.
        if (playerId == -1) return false;
        if (annoyances.size > 0) return false;
        return stuffToDo();
    }

    /**
     * A 4 by 3 grid of crack spots, using integer division on the module size; at 1000x600 x runs
     * 200, 422, 644, 866 and y runs 100, 300, 500.
     */
    private static Array<Vector2> getCrackStartingPositions() {
        Array<Vector2> result = new Array<Vector2>();
        float startX = Module.MODULE_WIDTH/5;
        float startY = Module.MODULE_HEIGHT/6;
        float width = Module.MODULE_WIDTH/3*2;
        float height = Module.MODULE_HEIGHT/3*2;
        int xIncrements = 4;
        int yIncrements = 3;
        for (int x = 0; x<xIncrements; x++) for (int y = 0; y < yIncrements; y++) {
            result.add(new Vector2(width/3*x+startX, height/2*y+startY));
        }
        return result;
    }

	public void removeHazard(Hazard.HazardType type) {
        // Walks backwards so that removing every hazard of the type skips none; removeValue
        // matches by identity.
        for (int i = hazards.size-1; i>=0; i--) {
            Hazard h = hazards.get(i);
            if (h.getType() == type) {
                hazards.removeValue(h, true);
                repairHazard(h);
            }
        }
	}

    public boolean isCurrentModule() {
        // Unlike the other current-module checks, this one tolerates a missing GameScreen.
        return GameScreen.self != null && GameScreen.self.currentModule == this;
    }
}
