/*
 * Keeps one shared stack of modal overlays drawn over the game, reached through the single
 * instance from get(). push puts a pooled InputBlocker under each overlay and shows the close
 * cross. A tap on a blocker pops the top overlay when that overlay allows closing. pop fades the
 * blocker out and hides the cross once the stack is empty.
 */
package com.elvator.spaceheist.screens.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.mission.ShipJSON;
import com.elvator.spaceheist.module.Module;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.screens.manual.Manual;
import com.elvator.spaceheist.screens.options.Options;
import com.elvator.utilities.Colours;
import com.elvator.utilities.sound.Sounds;

public class Overlays extends Group {
    private static Overlays instance;

    /**
     * Created lazily on the first call; later calls return the same group.
     */
    public static Overlays get() {
        if (instance == null)
            instance = new Overlays();

        return instance;
    }

    private static float DURATION = 0.1f;

    private final static TextureRegion t_cross = Spaceheist.atlas.findRegion("gameui/cross");

    /**
     * Open overlays in push order; the last entry is on top and is the one pop removes.
     */
    private final Array<Overlay> stack = new Array<Overlay>(2);
    private final Image cross;
    private final Alert alert;
    private final PlayerWarning playerWarning;

    private final InputListener blockerListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // An empty stack also counts as closeable, so a tap on a leftover blocker still plays
            // the back sound and calls pop, which then does nothing.
            if (stack.size == 0 || stack.get(stack.size - 1).isCloseable()) {
                Sounds.playSound(Sounds.BACK);
                get().pop();
                // The tapped blocker goes back to the pool here, while the fade-and-remove action
                // queued by pop() still runs on it. It hears no second tap while it fades, so it is
                // freed once.
                event.getTarget().clearListeners();
                Pools.free(event.getTarget());
                // Cancelling stops the tap from reaching actors below the blocker.
                event.cancel();
            }
            return false;
        }
    };

    private Overlays() {
        setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        cross = new Image(t_cross);
        alert = new Alert();
        playerWarning = new PlayerWarning();

        playerWarning.setPosition((getWidth()-playerWarning.getWidth())/2f, (getHeight()-playerWarning.getHeight())/2f);
        cross.setScale(Spaceheist.SCALE);
        cross.setPosition(getWidth() - (t_cross.getRegionWidth()+5)*Spaceheist.SCALE, getHeight() - (t_cross.getRegionHeight()+5)*Spaceheist.SCALE);
        cross.setTouchable(Touchable.disabled);
        cross.setColor(Colours.red_1);

        cross.setVisible(false);
        addActor(cross);

        // Only the blockers and overlays take hits, so taps on empty space fall through to the
        // game when nothing is open.
        setTouchable(Touchable.childrenOnly);
    }

    private boolean isAnyOpen() {
        return stack.size > 0;
    }

    public void showHelp(ShipJSON ship) {
        showHelp(ship, null);
    }

    public void showHelp(ShipJSON ship, Class<? extends Module> mClass) {
        // Help and options open only when nothing else is showing, while alerts and warnings may
        // stack on top of anything.
        if (!isAnyOpen()) {
            Manual manual = Manual.getManual(ship);
            if (mClass != null)
                manual.setupEntry(mClass);
            push(manual);
        }
    }

    public void showAlert(CharSequence message) {
        alert.setMessage(message);
        push(alert);
    }

    public void showPlayerWarning(int recommended, Runnable runnable) {
        playerWarning.setup(recommended, runnable);
        push(playerWarning);
    }

    public void showOptions() {
        if (!isAnyOpen()) {
            Options.get().showQuitButton(GameScreen.self.inGame);
            push(Options.get());
        }
    }

    public boolean pop() {
        boolean popped = false;
        if (stack.size > 0) {
            Overlay overlay = stack.pop();
            overlay.blocker.clearActions();
            // The blocker fades for DURATION seconds before it leaves the group, while the overlay
            // itself is removed at once.
            overlay.blocker.addAction(Actions.sequence(Actions.fadeOut(DURATION), Actions.removeActor()));

            overlay.remove();
            overlay.onClose();

            if (stack.size == 0)
                cross.setVisible(false);
            popped = true;
        }
        return popped;
    }

    public void push(Overlay overlay) {
        InputBlocker blocker = Pools.obtain(InputBlocker.class);
        blocker.clearActions();
        blocker.toFront();
        blocker.clearListeners();
        blocker.addListener(blockerListener);
        blocker.getColor().a = 0;
        // In game, the options and manual overlays get a blocker that stays fully transparent;
        // otherwise the first blocker fades in to alpha 1 and any stacked one to 0.5.
        if ((overlay != Options.get() && !(overlay instanceof Manual)) || !GameScreen.self.inGame)
            blocker.addAction(Actions.alpha(stack.size == 0 ? 1 : 0.5f, DURATION));
        addActor(blocker);
        // The cross goes above the new blocker, and the overlay, added last, draws over both.
        cross.toFront();
        cross.setVisible(true);
        overlay.onOpen();
        overlay.blocker = blocker;
        overlay.getColor().a = 1;
        stack.add(overlay);
        addActor(overlay);
    }

    /**
     * Base for anything shown through push; subclasses override the open and close hooks, and an
     * isCloseable that returns false stops blocker taps from closing the overlay.
     */
    public static abstract class Overlay extends Group {
        InputBlocker blocker;

        public boolean isCloseable() {
            return true;
        }

        public void onOpen() {

        }

        public void onClose() {

        }
    }
}
