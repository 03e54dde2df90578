/*
 * Runs a scripted tutorial as a static state machine whose steps are the constants of
 * TutorialState, in order. activate starts the script, and setState enters each step: it drops any
 * pending advice, queues the new advice, and does the step's setup, such as spawning enemies,
 * raising hazards, showing or hiding UI parts and moving the glow pointer. Game code reports
 * events through action, which pages through the queued advice or advances to the next step once
 * that step's condition is met. allowAction gates player actions while the tutorial runs, and tick
 * respawns asteroids in two steps. All fields are static, so every caller shares the same script
 * state.
 */
package com.elvator.spaceheist.mission.tutorial;

import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.objective.helm.Helm;
import com.elvator.spaceheist.module.repair.word_repair.WordRepair;
import com.elvator.spaceheist.module.weapon.laser.Laser;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Asteroid;
import com.elvator.spaceheist.threat.external.BigAsteroid;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.utilities.Strings;

public class Tutorial
{
    /**
     * When false, action returns false at once and allowAction permits every action.
     */
    public static boolean active;

    /**
     * Starts at zNoTutorial; nextState moves by ordinal, so the declared order of TutorialState is
     * the script order.
     */
    static TutorialState state = TutorialState.zNoTutorial;

    /**
     * ticks is reset on every state change and after each spawn; the other two only accumulate in
     * tick until setup zeroes them.
     */
    static float ticks, totalTicks, malfunctionTicks;

    /**
     * The advice actor on screen, already taken off the queue; it stays referenced until
     * nextAdvice replaces it.
     */
    static Advice currentAdvice;

    /**
     * Pending advice for the current state, shown front first, one per tap.
     */
    static Array<Advice> advices = new Array<>();
    /**
     * One shared pointer; states point it at a UI element with an alignment, or pass null to drop
     * its target.
     */
    static Glowey glowey = new Glowey();

    /**
     * Resets only the timers; active and the current state are left as they are.
     */
    public static void setup()
    {
        malfunctionTicks = 0;
        totalTicks = 0;
        ticks = 0;
    }

    public static void activate(boolean tutorial)
    {
        active = tutorial;

        if (tutorial)
        {
            // Starts the progress bar at zero before the first text step.
            GameScreen.self.progressBar.setProgress(0.00f,false);
            setState(TutorialState.a0InitialText);
        }
        else
        {
            setState(TutorialState.zNoTutorial);
        }
    }

    /**
     * This sets the current tutorial state, adds the initial advice text, and kicks off any other state-entering processes, such as auto spawning asteroids
     */
    private static void setState(TutorialState state)
    {
        // Clears the previous state's switch notes, so only notes added below are shown.
        GameScreen.self.sideBar.clearAllSwitchNotes();
        // Restarts the per-state timer, so a spawn interval in tick counts from state entry.
        ticks=0;
        Tutorial.state = state;

        // Every queued advice and the current one fade out before the queue is cleared. States
        // with no case here, zNoTutorial and f0FreePlay, add no advice, so the faded current
        // advice is never replaced.
        for (Advice a : advices)
        {
            a.fade(true);
        }

        if (currentAdvice!=null) currentAdvice.fade(true);

        advices.clear();

        switch (state)
        {
            case a0InitialText:
                GameScreen.self.showPart(GameScreen.GamePart.Energy, false);
                GameScreen.self.showPart(GameScreen.GamePart.ModuleSwitcher, false);
                GameScreen.self.showPart(GameScreen.GamePart.Help, false);
                addAdvice(
                        new Advice(Strings.get("game.tutorial.1"), true),
                        new Advice(Strings.get("game.tutorial.2"), true),
                        new Advice(Strings.get("game.tutorial.3"), true),
                        new Advice(Strings.get("game.tutorial.4"), true));
                break;
            case a1KillingFirstAsteroids:
                // One asteroid spawns at once; tick adds one every 3.5 seconds until the kill
                // count reaches 6.
                Instruction.requestSpawnEnemy(Asteroid.class, 1).send();

                addAdvice(new Advice(Strings.get("game.tutorial.DragToDestroyAsteroids"), false));
                break;
            case b0ComplainingAboutMalfunction:
                // Clears all enemies with no death effect before the malfunction scene, with begin
                // called before the loop and end after it.
                Spacescape.self.getEnemies().begin();
                for (Enemy e : Spacescape.self.getEnemies())
                {
                    e.destroyAction(Enemy.Deathrattle.Nothing);
                }
                Spacescape.self.getEnemies().end();
                // A fire warning and a fire hazard on the Laser; the player repairs the Laser
                // later, in c2RepairingMalfunction.
                Instruction.warning(Warning.WarningType.Fire).send();
                Instruction.activateHazard(Warning.WarningType.Fire, Laser.class).send();
                addAdvice(new Advice(Strings.get("game.tutorial.5"), true), new Advice(Strings.get("game.tutorial.6"),true));
                break;
            case b1SwitchingToRepair:

                glowey.moveTo(null);
                GameScreen.self.sideBar.getByClass(WordRepair.class).addSwitchNote(true);
                GameScreen.self.showPart(GameScreen.GamePart.ModuleSwitcher, true);
                addAdvice(new Advice(Strings.get("game.tutorial.TapRepairToFix"),false));
                break;
            case c0ComplainingAboutRepairModule:
                GameScreen.self.showPart(GameScreen.GamePart.ModuleSwitcher, false);
                addAdvice(new Advice(Strings.get("game.tutorial.7"), true));

                // Passes the gap between 2 and the helm's current damage: damage 0 passes 2, and
                // damage 3 passes -1. This gives c4RepairingHelm something to repair.
                Helm.self.damageOrRepair(2 - Helm.self.getDamage(), DamageFlasher.DamageCause.Ignore);
                break;
            case c1PickingLaser:
                glowey.moveTo(WordRepair.self.getModuleSelectorByClass(Laser.class), Align.bottom);
                addAdvice(new Advice(Strings.get("game.tutorial.TapLaserToPutOutFire"), false));
                break;
            case c2RepairingMalfunction:
                glowey.moveTo(null);
                addAdvice(new Advice(Strings.get("game.tutorial.TapWords"), Align.topLeft, false));
                break;
            case c3ExplainingDamage:
                addAdvice(new Advice(Strings.get("game.tutorial.8"),true), new Advice(Strings.get("game.tutorial.9"), true), new Advice(Strings.get("game.tutorial.10"),true));
                break;
            case c4RepairingHelm:
                glowey.moveTo(WordRepair.self.getModuleSelectorByClass(Helm.class), Align.bottom);
                addAdvice(new Advice(Strings.get("game.tutorial.11"), Align.topRight, false));
                break;
            case d0ExplainingSwitchBack:
                addAdvice(new Advice(Strings.get("game.tutorial.12"), true));
                break;
            case d1SwitchingBack:
                glowey.moveTo(null);
                // The big asteroid is requested at a fixed location while the player is sent back
                // to the Laser.
                Instruction.requestSpawnEnemyWithLocation(BigAsteroid.class, -180, 90).send();
                GameScreen.self.showPart(GameScreen.GamePart.ModuleSwitcher, true);
                GameScreen.self.sideBar.getByClass(Laser.class).addSwitchNote(true);
                addAdvice(new Advice(Strings.get("game.tutorial.ReturnToLaser"),false));
                break;
            case d2ExplainingEnergy:
                addAdvice(
                        new Advice(Strings.get("game.tutorial.13"), true),
                        new Advice(Strings.get("game.tutorial.14"),true),
                        new Advice(Strings.get("game.tutorial.15"),true)
                );
                break;
            case d3KillingBigAsteroid:
                // In this state and in d2, allowAction blocks NormalLaserDamage, and action tops
                // up laser energy when the turret runs dry.
                glowey.moveTo(GameScreen.self.energyButton, Align.bottom);
                Laser.self.resetKills();
                GameScreen.self.showPart(GameScreen.GamePart.Energy, true);
                addAdvice(new Advice(Strings.get("game.tutorial.16"), Align.left, false));
                break;
            case e0WhosDriving:
                addAdvice(
                        new Advice(Strings.get("game.tutorial.17"),true),
                        new Advice(Strings.get("game.tutorial.18"), true),
                        new Advice(Strings.get("game.tutorial.19"), true)
                );
                break;
            case e1SwitchToHelm:
                GameScreen.self.sideBar.getByClass(Helm.class).addSwitchNote(true);
                glowey.moveTo(null);
                addAdvice(new Advice(Strings.get("game.tutorial.20"), Align.left, false));
                break;
            case e2ExplainHelm:
                addAdvice(new Advice(Strings.get("game.tutorial.21"), true), new Advice(Strings.get("game.tutorial.22"),true));
                break;
            case e3Piloting:
                addAdvice(new Advice(Strings.get("game.tutorial.23"), Align.left, false));
                break;
            case e4GoodJob:
                addAdvice(
                        new Advice(Strings.get("game.tutorial.24"), true),
                        new Advice(Strings.get("game.tutorial.25"), true),
                        new Advice(Strings.get("game.tutorial.26"), true)
                );
                break;
        }
    }

    public static void tick(float deltaTime)
    {
        // All three timers advance in every state, including zNoTutorial.
        ticks+=deltaTime;
        totalTicks +=deltaTime;
        malfunctionTicks+=deltaTime;

        switch (state)
        {
            case a1KillingFirstAsteroids:
                // The timer is set to zero rather than reduced by 3.5, so overshoot is dropped:
                // 3.52 accumulated seconds give one spawn and a fresh count from 0.
                if (ticks >= 3.5f)
                {
                    Instruction.requestSpawnEnemy(Asteroid.class, 1).send();
                    ticks = 0;
                }
            break;
            // f0FreePlay has no case in setState; it is reached only through nextState from
            // e4GoodJob.
            case f0FreePlay:
                if (ticks>=3.5)
                {
                    Instruction.requestSpawnEnemy(Asteroid.class, 1).send();
                    ticks=0;
                }
                break;
        }
    }

    /**
     * Returns current tutorial state
     */
    public static TutorialState getState()
    {
        return state;
    }

    /**
     * Because setState clears the queue first, the first advice given here is shown at once and
     * the rest wait for taps.
     */
    private static void addAdvice(Advice... a)
    {
        advices.addAll(a);

        nextAdvice();
    }

    private static void nextAdvice()
    {
        // On an empty queue the current advice stays on screen. Otherwise the old actor is removed
        // from the stage before the next one is added.
        if (advices.size!=0)
        {
            if (currentAdvice!=null) currentAdvice.remove();
            currentAdvice = advices.removeIndex(0);
            GameScreen.self.addActor(currentAdvice);
            currentAdvice.activate();
        }
    }

    /**
     * Returns true only when a tap was used to page advice or leave a text step. Other actions can
     * still change state but return false.
     */
    public static boolean action(GameAction action, Class<?> moduleClass, float howMany)
    {
        if (!active) return false;

        boolean handled = false;

        if (action == GameAction.TapAdvice)
        {
            // Queued advice is always paged before a text step can end, so each advice in a text
            // state must be tapped through first.
            if (advices.size>0)
            {
                nextAdvice();
                handled = true;
            }
            else if (state.justText)
            {
                nextState();
                handled = true;
            }
        }
        else
        {
            switch (state) {
                case a1KillingFirstAsteroids:
                    if (action == GameAction.EnemiesKilled) {
                        // The overloads without a count pass -999, so they can never meet this
                        // threshold.
                        if (howMany >= 6) {
                            nextState();
                        }
                    }
                    break;
                case b1SwitchingToRepair:
                    if (action == GameAction.SwitchTo) {
                        // Only a switch to the named module advances; any other module is ignored
                        // here, and allowAction already refuses it in this state.
                        if (moduleClass == WordRepair.class) nextState();
                    }
                    break;
                case c1PickingLaser:
                    if (action == GameAction.SelectInRepair) {
                        if (moduleClass == Laser.class) nextState();
                    }
                    break;
                case c2RepairingMalfunction:
                    if (action == GameAction.RepairDamage) {
                        if (moduleClass == Laser.class) nextState();
                    }
                    break;
                case c4RepairingHelm:
                    if (action == GameAction.FullyRepair) {
                        if (moduleClass == Helm.class) nextState();
                    }
                    break;
                case d1SwitchingBack:
                    if (action == GameAction.SwitchTo) {
                        if (moduleClass == Laser.class) nextState();
                    }
                    break;
                case d3KillingBigAsteroid:
                    if (action == GameAction.TurretOutOfEnergy)
                    {
                        // keep the laser supplied so the big asteroid can still be destroyed
                        Instruction.changeEnergy(Laser.self.getClassname(), 1, false).send();
                    }
                    if (action == GameAction.EnemiesKilled)
                    {
                        // Any count of at least one advances, so a single kill of the big asteroid
                        // ends the step.
                        if (howMany>=1) nextState();
                    }
                    break;
                case e1SwitchToHelm:
                    if (action == GameAction.SwitchTo)
                    {
                        if (moduleClass == Helm.class) nextState();
                    }
                    break;
                case e3Piloting:
                    if (action == GameAction.SafePath)
                    {
                        // Any SafePath report advances, with no module or count check.
                        nextState();
                    }
                    break;
            }
        }

        return handled;
    }

    public static boolean allowAction(GameAction action)
    {
        return allowAction(action, null);
    }

    /**
     * Permits every action when the tutorial is inactive or in free play. Actions without a case,
     * or with a case that ends in break, fall to the last line. There only NormalLaserDamage is
     * allowed, so an action such as TapAdvice or RepairDamage returns false. NormalLaserDamage in,
     * for example, a1KillingFirstAsteroids returns true.
     */
    public static boolean allowAction(GameAction action, Class<?> doingTo)
    {
        if (!active || state == TutorialState.f0FreePlay) return true;

        switch (action)
        {
            case SwitchTo:
                switch (state)
                {
                    // Each allowed switch matches the module that action waits for in the same
                    // state, so other switches are refused.
                    case b1SwitchingToRepair: return (doingTo==WordRepair.class);
                    case d1SwitchingBack: return (doingTo==Laser.class);
                    case e1SwitchToHelm: return (doingTo==Helm.class);
                    default: return false;
                }
            case SelectInRepair:
                switch (state)
                {
                    case c1PickingLaser: return (doingTo==Laser.class);
                    // Any module may be picked while the helm is being repaired.
                    case c4RepairingHelm: return true;
                    default: return false;
                }
            // Both actions are always refused while a scripted state is running.
            case HelmMoveToNextTile:
                return false;
            case TickBigAsteroid:
                return false;
            case NormalLaserDamage:
                if (state==TutorialState.d3KillingBigAsteroid||state==TutorialState.d2ExplainingEnergy) return false;
                break;
            case DragArrow:
                return (state==TutorialState.e3Piloting);
            case DamageModule:
                // Modules take no damage during the first asteroid wave, but can in every other
                // scripted state.
                return (state!=TutorialState.a1KillingFirstAsteroids);
        }

        return (action==GameAction.NormalLaserDamage);
    }

    public static boolean action(GameAction action)
    {
        // -999 marks that no count was given; only the kill checks read the count.
        return action(action, null, -999);
    }

    public static boolean action(GameAction action, Class<?> m)
    {
        return action(action, m, -999);
    }

    public static boolean action(GameAction action, float howMany)
    {
        return action(action, null, howMany);
    }

    private static void nextState()
    {
        // Assumes a following constant exists. No path in action calls this from f0FreePlay, the
        // last constant, because it is not a text state and has no case in the switch.
        setState(TutorialState.values()[state.ordinal()+1]);
    }

    /**
     * Picks the same module that allowAction lets the player switch to in each switching state.
     */
    public static boolean shouldHighlight(Module m)
    {
        switch (state)
        {
            case b1SwitchingToRepair: return m instanceof WordRepair;
            case d1SwitchingBack: return m instanceof Laser;
            case e1SwitchToHelm: return m instanceof Helm;
            default: return false;
        }
    }

    /**
     * The boolean marks text steps, which end when the player taps with no advice left queued.
     * Other steps end on the game events checked in action.
     */
    public enum TutorialState
    {
        zNoTutorial(false), a0InitialText(true), a1KillingFirstAsteroids(false), b0ComplainingAboutMalfunction(true),
        b1SwitchingToRepair(false), c0ComplainingAboutRepairModule(true), c1PickingLaser(false), c2RepairingMalfunction(false), c3ExplainingDamage(true), c4RepairingHelm(false),
        d0ExplainingSwitchBack(true), d1SwitchingBack(false), d2ExplainingEnergy(true), d3KillingBigAsteroid(false), e0WhosDriving(true), e1SwitchToHelm(false), e2ExplainHelm(true), e3Piloting(false), e4GoodJob(true),
        f0FreePlay(false);
        boolean justText;
        TutorialState(boolean justText)
        {
            this.justText = justText;
        }
    }

    /**
     * Events that game code either reports through action or checks through allowAction; some are
     * used by only one of the two.
     */
    public enum GameAction
    {
        SwitchTo,
        SelectInRepair,
        EnemiesKilled,
        TapAdvice,
        RepairDamage,
        HelmMoveToNextTile,
        FullyRepair,
        TickBigAsteroid,
        NormalLaserDamage,
        TurretOutOfEnergy,
        SafePath,
        DragArrow,
        DamageModule
    }


}
