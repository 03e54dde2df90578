/*
 * Shows a box with a two-part warning built from a template whose "@" becomes 2 or 3, plus a Yes
 * button below it. setup picks the text and the action to run, and Yes pops the warning and then
 * runs that action. The box size is computed once in the constructor from the template text.
 */
package com.elvator.spaceheist.screens.overlays;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.screens.options.Options;
import com.elvator.ui.Button;
import com.elvator.ui.EricBox;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

public class PlayerWarning extends Overlays.Overlay {
    private static final String message = Strings.get("game.error.IncorrectNumPlayersN");
    private static final String areYouSure = Strings.get("game.error.AreYouSureAlone");
    /**
     * Both variants replace every "@" in the template with the recommended count.
     */
    private static final String message_2 = message.replaceAll("@", "2");
    private static final String message_3 = message.replaceAll("@", "3");
    private static final int textPadding = 10*Spaceheist.SCALE;
    private static final int gap = 10*Spaceheist.SCALE;
    private Runnable runnable;
    private String currentMessage = message;

    private final float top1;
    private final float top2;


    PlayerWarning() {
        float width = 4 * Gdx.graphics.getWidth() / 5;
        int numLines1 = TannFont.font.getNumLines(message, width-textPadding);
        int numLines2 = TannFont.font.getNumLines(areYouSure, width-textPadding);
        // Height fits both texts, one blank line between them and a gap above and below: with line
        // height 20, gap 10, three message lines and one question line, it is 20*5+20 = 120.
        setSize(width, (TannFont.font.getLineHeight() * (numLines1+numLines2+1) + gap * 2));
        setTouchable(Touchable.childrenOnly);

        top1 = gap;
        // The question starts one blank line below the message; in the example above that is
        // 10+20*4 = 90 down from the top.
        top2 = gap+TannFont.font.getLineHeight()*(numLines1+1);

        Button buttonOk = new Button(Options.t_simple_play_bg, Options.t_simple_play_bg_selected, Strings.get("game.Yes"));
        buttonOk.setClickAction(new Runnable() {
            @Override
            public void run() {
                Overlays.get().pop();
                if (runnable != null)
                    runnable.run();
            }});
        // A negative y puts the button under the box, one gap below its bottom edge.
        buttonOk.setPosition((getWidth()-buttonOk.getWidth())/2, -gap-buttonOk.getHeight());
        addActor(buttonOk);
    }

    void setup(int recommended, Runnable runnable) {
        // Any value other than 2 gets the 3 text.
        if (recommended == 2)
            currentMessage = message_2;
        else
            currentMessage = message_3;
        this.runnable = runnable;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        EricBox.draw(batch, getX(), getY(), getWidth(), getHeight(), 1);
        TannFont.font.drawWrapped(batch, currentMessage, (int)(getX()+getWidth()/2), (int)(getY()+getHeight()-top1), (int)(getWidth()-textPadding), Align.top);
        TannFont.font.drawWrapped(batch, areYouSure, (int)(getX()+getWidth()/2), (int)(getY()+getHeight()-top2), (int)(getWidth()-textPadding), Align.top);

    }
}
