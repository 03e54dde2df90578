/*
 * Static helpers for the repair screens, with message strings loaded once when the class
 * initialises. repairModule plays one feedback sound, then sends a network instruction that lowers
 * a module's damage by one. getTotalRepairable sums the repair work left across the game screen's
 * modules.
 */
package com.elvator.spaceheist.module.repair;

import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.game_screen.damage_stuff.DamageFlasher;
import com.elvator.spaceheist.threat.internal.debuff.Hazard;
import com.elvator.utilities.Strings;
import com.elvator.utilities.sound.Sounds;

public class RepairUtils {

    public static final String noDmgString = Strings.get("game.wordrepair.NoDamage");
    public static final String selectModuleString = Strings.get("game.wordrepair.SelectModule");


    public static boolean repairModule(Module m, int amount) {
        // Uses the damage before the change is sent: damage 1 or 0 gives true, while damage 2
        // gives false.
        boolean fullyRepaired = m.getDamage() - 1 <= 0;

        Array<Hazard> hazards = m.getHazards();
        boolean soundMade = false;

        // The first Fire or Lock hazard in list order picks the sound and ends the loop, so a Lock
        // listed before a Fire plays only the unlock sound; other hazard types are passed over.
        for (Hazard h : hazards) {
            switch (h.type) {
                case Fire:
                    soundMade = true;
                    Sounds.playSound(Sounds.FIRE_EXTINGUISH);
                    break;
                case Lock:
                    soundMade = true;
                    Sounds.playSound(Sounds.UNLOCK);
                    break;
                default:
                    break;
            }

            if (soundMade) {
                break;
            }
        }

        if (!soundMade) {
            Sounds.playSound(Sounds.REPAIR);
        }

        // The damage change of -1 travels as a sent instruction; m itself is not modified in this
        // method.
        Instruction.damageModule(-1, DamageFlasher.DamageCause.Ignore, m.getClassname()).send();
        return fullyRepaired;
    }


    //Sum of module damage; a module with hazards but no damage counts as one.
    public static int getTotalRepairable() {
        int total = 0;
        for (Module m : GameScreen.self.modules) {
            // Damage 0 with hazards counts as 1, while damage 2 with hazards still counts as 2.
            total += Math.max(m.getDamage(), m.getHazards().size > 0 ? 1 : 0);
        }
        return total;
    }

}
