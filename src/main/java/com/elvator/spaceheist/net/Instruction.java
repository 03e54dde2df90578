/*
 * Builds, encodes and decodes the game's networked commands. Each instruction carries a target
 * name, a command, a message string and the game time at which it was sent. The static factories
 * fill these fields and pack their arguments into the message with the symbol separators. send
 * stamps the time and hands the instruction to the game screen's controller. toString and
 * fromString convert to and from one text line. multiple packs several instructions into one
 * message with a second set of control-character separators, and damageModule uses a static
 * per-module tally to spread damage across modules.
 */
package com.elvator.spaceheist.net;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Rule;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Enemy;

public class Instruction {

    public static final String SEPARATOR_1 = "@";
    public static final String SEPARATOR_2 = "&";
    public static final String SEPARATOR_3 = "%";
    public static final String SEPARATOR_4 = "#";
    public static final String SEPARATOR_5 = "~";


    /**
     * Control characters with codes 1 to 5. INTERNAL splits the fields of a top-level instruction,
     * MULTIPLE_INTERNAL the fields of one nested in a Multiple, INSTRUCTION sits between nested
     * instructions, and MESSAGE_INTERNAL divides a Switch message.
     */
    public static final String SEPARATOR_INTERNAL = String.valueOf((char) 1);
    public static final String SEPARATOR_MESSAGE_INTERNAL = String.valueOf((char) 2);
    public static final String SEPARATOR_INSTRUCTION = String.valueOf((char) 3);
    public static final String SEPARATOR_MULTIPLE_INTERNAL = String.valueOf((char) 4);
    public static final String SEPARATOR_MODULE_SPECIALS = String.valueOf((char) 5);

    public static enum Command {
        Multiple, Spawn, RequestSpawn, Switch, Destroy, ChangeEnergy, DamageModule, MoveShip, Warning, Hazard, Victory, Defeat, Ignore, Rule, AffectPlayer, Ping, SetProgress, Shake, Explosives, DamageEnemy, Pause, FixAnnoyance, HelmSafety, HyperdriveDone, RemoveHazard, TapFloater
    }

    public enum DefeatReason {
        GameOver, PlayerLeft, HostLeft
    }

    public enum PlayerMessageType {
        OxygenCritical, OxygenDodgy, OxygenFine
    }

    public String target;
    public String message;
    public Command command;
    /**
     * Set only by send, from the game clock; an instruction that never passes through send keeps
     * the float default 0.0.
     */
    public float timestamp;

    /**
     * Empty strings rather than null, so toString never writes null fields, and Ignore, so an
     * unfilled instruction is dropped by send.
     */
    public Instruction() {
        target = "";
        message = "";
        command = Command.Ignore;
    }

    /**
     * Hits queued per module during one damageModule(amount, cause) call; refilled with zeros at
     * the start of each call.
     */
    static ObjectMap<Module, Integer> incomingDamageMap = new ObjectMap<Module, Integer>();

    //################################################################CREATION
    public static Instruction affectPlayer(int playerID, PlayerMessageType message) {
        Instruction i = new Instruction();
        // Addressed to one player by appending the id to user, rather than to the whole game.
        i.target = "user" + playerID;
        i.command = Command.AffectPlayer;
        i.message = message.toString();
        return i;
    }

    public static Instruction warning(Warning.WarningType type) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Warning;
        i.message = type.toString();
        return i;
    }

    public static Instruction activateHazard(Warning.WarningType type) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Hazard;
        i.message = type.toString();
        return i;
    }

    public static Instruction activateHazard(Warning.WarningType type, Class<? extends Module> module) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Hazard;
        // Message is type@module class name.
        i.message = type.toString() + SEPARATOR_1 + module.getName();
        return i;
    }

    public static Instruction removeHazard(Warning.WarningType type, Class<? extends Module> module) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.RemoveHazard;
        // Unlike activateHazard, the module class name comes first here and the type second.
        i.message = module.getName() + SEPARATOR_1 + type.toString();
        return i;
    }

    public static Instruction requestSpawnEnemy(Class<? extends Enemy> enemy, int amount) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.RequestSpawn;
        // Message is enemy class name@amount; the two variants below fix amount to 1 and append a
        // third field.
        i.message = enemy.getName() + SEPARATOR_1 + amount;
        return i;
    }

    public static Instruction requestSpawnEnemyWithLocation(Class<? extends Enemy> enemy, int x, int y) {
        Instruction i = requestSpawnEnemy(enemy, 1);
        // For example x 3 and y 7 give name@1@3&7.
        i.message += SEPARATOR_1 + x + SEPARATOR_2 + y;
        return i;
    }

    public static Instruction requestSpawnEnemyWithArgs(Class<? extends Enemy> enemy, float[] args) {
        Instruction i = requestSpawnEnemy(enemy, 1);
        i.message += SEPARATOR_1;
        // Values are joined with & and no trailing separator; an empty array leaves the message
        // ending in @.
        for (int a = 0; a < args.length; a++){
            i.message += args[a];
            if (a < args.length-1) i.message += SEPARATOR_2;
        }
        return i;
    }

    public static Instruction destroyEnemy(int id, Enemy.Deathrattle how) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Destroy;
        i.message = String.valueOf(id) + SEPARATOR_1 + how.toString();
        return i;
    }

    public static Instruction pause(boolean pause) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Pause;
        i.message = String.valueOf(pause);
        return i;
    }

    public static Instruction damageEnemy(int id, int amount, Enemy.Deathrattle how) {
        Instruction i = new Instruction();
        // Addressed with the except prefix and this client's own id instead of Game, so
        // Spaceheist.self must be set before calling.
        i.target = "except" + Spaceheist.self.id;
        i.command = Command.DamageEnemy;
        i.message = "" + id + SEPARATOR_1 + amount + SEPARATOR_1 + how;
        return i;
    }

    public static Instruction tapFloater(Module target, int id) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.TapFloater;
        i.message = id+SEPARATOR_1+target.getClassname();
        return i;
    }


    public static Instruction changeEnergy(String module, int amt, boolean delta) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.ChangeEnergy;
        i.message = module + SEPARATOR_1 + amt + SEPARATOR_1 + delta;
        return i;
    }

    public static Instruction gainRandomEnergy(int i) {
        Instruction ins = new Instruction();
        ins.target = "Game";
        ins.command = Command.ChangeEnergy;
        // The module is picked when the instruction is built, not when it is applied, so every
        // receiver reads the same class name; the delta field is always true here.
        ins.message = GameScreen.self.getRandomModule().getClassname() + SEPARATOR_1 + i + SEPARATOR_1 + true;
        return ins;
    }

    public static Instruction requestSwitch(String targetModule, CharSequence currentState) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Switch;
        // Uses the control-character separator, not @, between the module and its state.
        i.message = targetModule + SEPARATOR_MESSAGE_INTERNAL + currentState;
        return i;
    }

    public static Instruction moveShip(float amount) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.MoveShip;
        i.message = String.valueOf(amount);
        return i;
    }

    public static Instruction setProgress(float progress) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.SetProgress;
        i.message = String.valueOf(progress);
        return i;
    }

    public static Instruction addRule(Rule.RuleType ruleType, float duration) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Rule;
        i.message = ruleType.toString() + SEPARATOR_1 + duration;
        return i;
    }

    public static Instruction ignore(){
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Ignore;
        return i;
    }

    public static Instruction victory() {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Victory;
        return i;
    }

    public static Instruction defeat(DefeatReason reason) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Defeat;
        i.message = reason.toString();
        return i;
    }

    public static Instruction damageModule(int amount, DamageFlasher.DamageCause cause, String targetModule) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.DamageModule;
        i.message = targetModule + SEPARATOR_1 + amount + SEPARATOR_1 + cause.toString();
        return i;
    }

    /**
     * Splits amount into single-point hits, each on a randomly chosen module that can still take
     * one, and returns them bundled in one Multiple.
     */
    public static Instruction damageModule(int amount, DamageFlasher.DamageCause cause) {
        // Every current module starts at zero, so earlier calls do not carry over and get returns
        // a value for each module in the loop below.
        for (Module m : GameScreen.self.modules) {
            incomingDamageMap.put(m, 0);
        }

        // One slot per point of damage; zero gives a Multiple with an empty message, and a
        // negative amount throws here.
        Instruction[] list = new Instruction[amount];

        for (int i = 0; i < amount; i ++) {
            Array<Module> modules = new Array<Module>(GameScreen.self.modules);
            // A fresh shuffle for each hit makes the first module with room a random one.
            modules.shuffle();

            Module module = null;

            for (Module m : modules) {
                int damage = m.getDamage();
                // A module qualifies while its current damage plus the hits already queued in this
                // call stay below MAX_DAMAGE. For a limit of 5, a module at damage 3 takes one hit
                // (3+0<5), then a second (3+1<5), then no more (3+2 is not below 5).
                if (incomingDamageMap.get(m) + damage < Module.MAX_DAMAGE) {
                    incomingDamageMap.put(m, incomingDamageMap.get(m) + 1);
                    module = m;
                    break;
                }
            }

            Instruction instruction = new Instruction();
            // When every module is full, the hit becomes an Ignore entry, which still takes its
            // slot in the Multiple.
            if (module == null) {
                instruction = ignore();
            } else {
                String targetModule = module.getClassname();
                instruction.target = "Game";
                instruction.command = Command.DamageModule;
                // Each entry carries exactly one point, in the same layout as damageModule(amount,
                // cause, targetModule).
                instruction.message = targetModule + SEPARATOR_1 + 1 + SEPARATOR_1 + cause.toString();
            }
            list[i] = instruction;
        }
        return multiple(list);
    }

    /**
     * Concatenates each instruction's text, with fields split by the MULTIPLE_INTERNAL character
     * and the INSTRUCTION character between entries but not after the last; an empty input gives
     * an empty message.
     */
    public static Instruction multiple(Instruction... instructions) {
        Instruction i = new Instruction();
        i.command = Command.Multiple;
        i.target = "Game";
        i.message = "";
        for (int k = 0; k < instructions.length; k++) {
            Instruction j = instructions[k];
            // A nested Multiple is spliced in by its message, so the result stays one flat list
            // instead of nesting a level deeper.
            if (j.command == Command.Multiple) {
                i.message += j.message;
            } else {
                i.message += j.toString(SEPARATOR_MULTIPLE_INTERNAL);
            }
            if (k < instructions.length - 1) {
                i.message += SEPARATOR_INSTRUCTION;
            }

        }
        return i;
    }

    /**
     * Same as the varargs version, for a libGDX Array.
     */
    public static Instruction multiple(Array<Instruction> instructions) {
        Instruction i = new Instruction();
        i.command = Command.Multiple;
        i.target = "Game";
        i.message = "";
        for (int k = 0; k < instructions.size; k++) {
            Instruction j = instructions.get(k);
            if (j.command == Command.Multiple) {
                i.message += j.message;
            } else {
                i.message += j.toString(SEPARATOR_MULTIPLE_INTERNAL);
            }
            if (k < instructions.size - 1) {
                i.message += SEPARATOR_INSTRUCTION;
            }

        }
        return i;
    }

    public String toString() {
        return toString(SEPARATOR_INTERNAL);
    }

    public String toString(String separator) {
        // Every field is followed by the separator, the last one included, so target Game, time
        // 0.0, command Ping and an empty message give four fields plus a trailing separator.
        return target + separator + timestamp + separator + command + separator + message + separator;
    }

    public static Instruction fromString(CharSequence s) {
        return fromString(s, SEPARATOR_INTERNAL);
    }

    public static Instruction fromString(CharSequence s, String separator) {
        Instruction instruction = new Instruction();
        try {
            // The -1 limit keeps empty pieces, so an empty message still arrives as pieces[3], and
            // the trailing separator yields a fifth empty piece that is ignored. split reads the
            // separator as a regular expression.
            String[] pieces = s.toString().split(separator, -1);
            instruction.target = pieces[0];
            instruction.timestamp = Float.parseFloat(pieces[1]);
            instruction.command = Command.valueOf(pieces[2]);
            instruction.message = pieces[3];
        } catch (Exception e) {
            Spaceheist.self.log("Failed to make instruction with: " + s);
            Spaceheist.self.log(e);
            instruction = ignore();
        }

        return instruction;
    }

    public static Instruction ping() {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Ping;
        i.message = "";
        return i;
    }

    public static Instruction shake(float amount) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Shake;
        i.message = "" + amount;
        return i;
    }


    public static Instruction addExplosives() {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.Explosives;
        return i;
    }

    public static Instruction fixAnnoyance(String moduleClassName) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.FixAnnoyance;
        i.message = moduleClassName;
        return i;
    }

    public static Instruction setHelmSafety(boolean safe) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.HelmSafety;
        i.message = safe + "";
        return i;
    }

    public static Instruction setHyperdriveDone(boolean done) {
        Instruction i = new Instruction();
        i.target = "Game";
        i.command = Command.HyperdriveDone;
        i.message = done + "";
        return i;
    }

    public void send() {
        // Ignore instructions, and any instruction sent while no game is running, are dropped
        // without a timestamp.
        if (this.command != Command.Ignore && GameScreen.self.inGame) {
            // The time is written on this object just before the handoff, so sending the same
            // instance twice leaves it with the later time.
            this.timestamp = GameScreen.self.getGameTime();
            GameScreen.self.controller.sendInstruction(this);
        }
    }

}
