/*
 * Delivers queued instructions straight to a Director in the same process: each flush moves the
 * pending queue into a holding array, clears the queue, then passes each instruction's text form
 * to the director.
 */
package com.elvator.spaceheist.net;

import com.badlogic.gdx.utils.Array;

public class LocalController extends Controller {

    private Director director;

    public LocalController(Director director) {
        this.director = director;
    }

    private final Array<Instruction> deliveringInstructions = new Array<Instruction>();

    @Override
    public void flushInstructions() {
        if (pendingInstructions.size > 0) {
            deliveringInstructions.addAll(pendingInstructions);
            pendingInstructions.clear();
            for (int i = 0; i < deliveringInstructions.size; i++) {
                director.receiveMessage(this, deliveringInstructions.get(i).toString());
            }
            deliveringInstructions.clear();
        }
    }
}
