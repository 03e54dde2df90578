/*
 * Receives network Instructions, buffers them, and applies them to the game later on the calling
 * thread. doInstruction only queues. runInstructions drains the queue and passes each instruction
 * to internalDoInstruction, which parses the message by command and updates GameScreen,
 * Spacescape, modules or enemies. Outgoing instructions collect in pendingInstructions through
 * sendInstruction, and subclasses deliver them in flushInstructions.
 */
package com.elvator.spaceheist.net;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.tutorial.Tutorial;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.module.objective.helm.Helm;
import com.elvator.spaceheist.module.objective.hyper_drive.HyperDrive;
import com.elvator.spaceheist.net.Instruction.Command;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.boring_ui_stuff.ModuleSelectorGameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.spacescape.Rule;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.spaceheist.threat.external.Enemy;
import com.elvator.spaceheist.threat.external.Floater;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;

public abstract class Controller implements Instructable {

    /**
     * Both arrays are unordered libGDX Arrays, but they are only appended to and cleared, so
     * arrival order is kept.
     */
    private Array<Instruction> queue = new Array<Instruction>(false, 10), queueTemp = new Array<Instruction>(false, 10);
    protected Array<Instruction> pendingInstructions = new Array<Instruction>();

    @Override
    public final synchronized void doInstruction(Instruction instruction) {
        if (Spaceheist.self.id != 0) {  // receiving an instruction resets the ping timeout
            GameScreen.self.pingTimeout = 0;
        }
        queue.add(instruction);
    }

    public final synchronized void runInstructions() {
        // Processing a copy means any instruction queued while handlers run lands in the emptied
        // queue, not the list being iterated. Such an instruction runs on the next call. Both
        // methods lock the same monitor, so a queue from another thread waits until the drain
        // finishes.
        queueTemp.clear();
        for (Instruction i : queue) {
            queueTemp.add(i);
        }
        queue.clear();
        for (Instruction i : queueTemp) {
            internalDoInstruction(i);
        }
    }

    private final Module getModuleByName(String module) {
        // An unknown name throws a RuntimeException, so callers get either a module or an
        // exception.
        Module m = GameScreen.self.modulesByName.get(module);
        if (m == null) {
            throw new RuntimeException("Module '" + module + "' not found");
        }
        return m;
    }

    private void internalDoInstruction(Instruction instruction) {

        String message = instruction.message;
        Command command = instruction.command;

        // A batch message holds several instructions separated by SEPARATOR_INSTRUCTION. Each is
        // parsed with the internal separator and run recursively, in order.
        if (command == Command.Multiple) {
            String[] instructions = message.split(Instruction.SEPARATOR_INSTRUCTION);
            for (String instructionText : instructions) {
                Instruction i = Instruction.fromString(instructionText, Instruction.SEPARATOR_MULTIPLE_INTERNAL);
                internalDoInstruction(i);
            }
            return;
        }

        // Most commands use '@'-separated fields. Warning, Defeat, AffectPlayer, Ping, Pause and
        // the flag commands read the whole message instead.
        String[] pieces = message.split("@");

        switch (command) {
            case Spawn:
                for (String piece : pieces) {
                    // Each piece describes one enemy as class&id&swarm&floats. For example,
                    // "name&7&2&1.5&0.3" gives id 7, swarm 2 and properties [1.5, 0.3]. The
                    // instance comes from a Pools pool, and asSubclass throws if the class is not
                    // an Enemy.
                    String[] bits = piece.split("&");
                    Enemy e = null;
                    try {
                        Class<? extends Enemy> enemyClass = Class.forName(bits[0], false, Controller.class.getClassLoader()).asSubclass(Enemy.class);
                        e = Pools.obtain(enemyClass);
                    } catch (ClassNotFoundException e1) {
                        e1.printStackTrace();
                    }
                    e.id = Integer.parseInt(bits[1]);
                    int swarmNumber = Integer.valueOf(bits[2]);
                    float[] properties = new float[bits.length - 3];
                    for (int index = 3; index < bits.length; index++) {
                        properties[index - 3] = Float.parseFloat(bits[index]);
                    }
                    e.setupProperties(properties, swarmNumber);
                    e.initialise();
                    Spacescape.self.getEnemies().add(e);
                    Spacescape.self.addActor(e);
                }
                break;
            case Switch:
                if (message.equals("no")) {
                    GameScreen.self.endSwitch(null);
                    GameScreen.self.sideBar.refreshModuleOccupancy();
                    break;
                } else {
                    // A limit of -1 keeps trailing empty fields. The fields are the player id, the
                    // module name or "null", and the module's serialised state.
                    String bits[] = message.split(Instruction.SEPARATOR_MESSAGE_INTERNAL, -1);
                    assert bits.length >= 2;
                    int whichPlayer = Integer.parseInt(bits[0]);
                    Module m;
                    if ("null".equals(bits[1])) {
                        m = null;
                    } else {
                        m = getModuleByName(bits[1]);
                    }
                    // Only the switching client loads the module state and finishes its switch.
                    if (whichPlayer == Spaceheist.self.id) {
                        if (m != null) {
                            m.fullDeserialise(bits[2]);
                        }
                        GameScreen.self.endSwitch(m);
                    }
                    // Frees the first module held by that player before assigning the new one, so
                    // a player occupies at most one module through this path.
                    for (Module n : GameScreen.self.modules) {
                        if (n.getPlayer() == whichPlayer) {
                            n.setPlayer(-1);
                            break;
                        }
                    }
                    if (m != null) {
                        m.setPlayer(whichPlayer);
                    }
                    // The sidebar is refreshed here only when no switch is in progress.
                    if (GameScreen.self.switchState == GameScreen.SwitchState.NONE) {
                        GameScreen.self.sideBar.refreshModuleOccupancy();
                    }
                    break;
                }
            case Destroy:
                // The fields are id@deathrattle. Unknown ids are ignored, as are those in
                // DamageEnemy and TapFloater.
                Enemy enemy = Spacescape.self.getEnemyByID(Integer.parseInt(pieces[0]));
                if(enemy != null) {
                    enemy.destroyAction(Enemy.Deathrattle.valueOf(pieces[1]));
                }
                break;
            case ChangeEnergy:
                Module m = getModuleByName(pieces[0]);
                int amt = Integer.parseInt(pieces[1]);
                boolean delta = Boolean.parseBoolean(pieces[2]);
                if(m == null) {
                    throw new RuntimeException("No module found for name " + pieces[0]);
                }
                // Only absolute energy values are accepted; a delta flag of true throws.
                if (delta) {
                    throw new RuntimeException("A controller shouldn't be given a delta.");
                } else {
                    m.setEnergy(amt);
                }
                break;
            case DamageModule:
                // The fields are name@amount@cause, and the action is skipped entirely when the
                // tutorial disallows module damage.
                if (Tutorial.allowAction(Tutorial.GameAction.DamageModule)) {
                    m = getModuleByName(pieces[0]);
                    if (m == null) {
                        Spaceheist.self.log("Module " + pieces[0] + " not found");
                        break;
                    }
                    amt = Integer.parseInt(pieces[1]);
                    DamageFlasher.DamageCause cause  = DamageFlasher.DamageCause.valueOf(pieces[2]);
                    m.damageOrRepair(amt, cause);
                }
                break;
            case MoveShip:
                // MoveShip adds to progress, while SetProgress below replaces it.
                GameScreen.self.gameProgress = GameScreen.self.gameProgress + Float.parseFloat(pieces[0]);
                break;
            case Warning:
                GameScreen.self.popup(Warning.WarningType.valueOf(message));
                break;
            case Hazard:
                m = getModuleByName(pieces[0]);
                Hazard.HazardType type = Hazard.HazardType.valueOf(pieces[1]);
                m.addHazard(new Hazard(type, m));
                break;
            case Victory:
                GameScreen.self.endGame(GameScreen.EndState.Victory, null);
                break;
            case Defeat:
                // Enum valueOf throws IllegalArgumentException for a name it does not know, here
                // and in the other enum fields.
                Instruction.DefeatReason reason = Instruction.DefeatReason.valueOf(message);
                GameScreen.self.endGame(GameScreen.EndState.Defeat, reason);
                break;
            case Rule:
                Spacescape.self.addRule(new Rule(Rule.RuleType.valueOf(pieces[0]), Float.valueOf(pieces[1])));
                break;
            case AffectPlayer:
                GameScreen.self.playerStatus(Instruction.PlayerMessageType.valueOf(message));
                break;
            case Ping:
                // An empty message is a ping request and is answered by sending a ping. Otherwise
                // the message carries a latency value to store.
                if(message.isEmpty()) {
                    Instruction.ping().send();
                } else {
                    GameScreen.self.latency = Integer.valueOf(message);
                }
                break;
            case SetProgress:
                GameScreen.self.gameProgress = Float.parseFloat(pieces[0]);
                break;
            case Shake:
                GameScreen.self.shake(Float.valueOf(pieces[0]));
                break;
            case Explosives:
                // Adds an explosive to every module.
                for(Module module : GameScreen.self.modules) {
                    module.addExplosive();
                }
                break;
            case DamageEnemy:
                enemy = Spacescape.self.getEnemyByID(Integer.parseInt(pieces[0]));
                if(enemy != null) {
                    // The fields are id@amount@deathrattle.
                    enemy.damage(Integer.valueOf(pieces[1]), Enemy.Deathrattle.valueOf(pieces[2]), true);
                }
                break;
            case Pause:
                boolean pause = Boolean.valueOf(message);
                GameScreen.self.setPause(pause);
                break;
            case FixAnnoyance:
                m = getModuleByName(pieces[0]);
                if (m == null) {
                    Spaceheist.self.log("Module " + pieces[0] + " not found");
                    break;
                }
                m.fixAnnoyance();
                break;
            case HelmSafety:
                // Boolean.valueOf yields true only for "true", ignoring case, so any other text
                // clears the flag.
                Helm.self.safe = Boolean.valueOf(message);
                break;
            case HyperdriveDone:
                HyperDrive.self.done = Boolean.valueOf(message);
                break;
            case RemoveHazard:
                m = getModuleByName(pieces[0]);
                type=  Hazard.HazardType.valueOf(pieces[1]);
                m.removeHazard(type);
                break;
            case TapFloater:
                enemy = Spacescape.self.getEnemyByID(Integer.parseInt(pieces[0]));
                if(enemy != null && enemy instanceof Floater) {
                    Floater f = (Floater) enemy;
                    final Module targetModule =  getModuleByName(pieces[1]);
                    ModuleSelectorGameScreen selector = GameScreen.self.sideBar.getByClass(targetModule.getClass());
                    // When the Spacescape has no parent, the energy gain plays at once and the
                    // floater is destroyed. Otherwise the floater animates toward the target
                    // module.
                    if(Spacescape.self.getParent() == null) {
                        selector.gainEnergyAnimation();
                        if(GameScreen.self.currentModule == targetModule) {
                            GameScreen.self.energyButton.gainEnergyAnimation();
                        }
                        f.destroyAction(Enemy.Deathrattle.Nothing);
                    } else {
                        f.zoomToModule(targetModule);
                    }
                }
                break;
            default:
                // Commands without a case are logged rather than thrown.
                Spaceheist.self.log("Untreated message " + command);
        }
    }

    public final void sendInstruction(Instruction i) {
        // Nothing is sent until a subclass runs flushInstructions.
        pendingInstructions.add(i);
    }

    public abstract void flushInstructions();
}
