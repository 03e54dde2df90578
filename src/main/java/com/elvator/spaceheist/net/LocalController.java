package com.elvator.spaceheist.net;

import com.badlogic.gdx.utils.Array;

public class LocalController extends Controller {

    private Director director;

    public LocalController(Director director) {
        this.director = director;
    }

    private final Array<Instruction> _pendingInstructions = new Array<Instruction>();

    @Override
    public void flushInstructions() {
        // Instructions move to a private list before delivery. Anything queued while
        // receiveMessage runs then waits in pendingInstructions for the next flush instead of
        // changing the list being walked.
        if (pendingInstructions.size > 0) {
            _pendingInstructions.addAll(pendingInstructions);
            pendingInstructions.clear();
            for (int i = 0; i < _pendingInstructions.size; i++) {
                director.receiveMessage(this, _pendingInstructions.get(i).toString());
            }
            _pendingInstructions.clear();
        }
    }
}
