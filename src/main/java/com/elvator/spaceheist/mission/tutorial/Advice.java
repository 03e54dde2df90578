/*
 * Tutorial hint panel that wraps a text box, sizes itself around it and places itself near a
 * screen edge chosen by the align argument. Chat panels add an animated face and a pulsing tap
 * icon, and they accept touches, which are reported to Tutorial as a TapAdvice action. Plain
 * panels draw a green border and ignore touches. fade removes the panel after fading it out, reset
 * cancels that, and activate points the shared Glowey highlight at chat panels.
 */
package com.elvator.spaceheist.mission.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.module.Module;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TextBox;
import com.elvator.utilities.sound.Sounds;

public class Advice extends Group {
    static final Array<TextureAtlas.AtlasRegion> FACE_TALK = Spaceheist.atlas.findRegions("tutorial/face_talk");
    /**
     * draw reads FACE_NEUTRAL at index 0 or 1 for the blink, so the atlas needs at least two
     * frames of it.
     */
    static final Array<TextureAtlas.AtlasRegion> FACE_NEUTRAL = Spaceheist.atlas.findRegions("tutorial/face_neutral");

    static final int WRAPWIDTH = 230 * Spaceheist.SCALE;
    static final int BORDER_GAP = 2 * Spaceheist.SCALE;
    static final int TEXTGAP = 4 * Spaceheist.SCALE;
    /**
     * Full width at the widest wrap: (230 + 2·2 + 2·4)·SCALE = 242·SCALE.
     */
    static final int WIDTH = WRAPWIDTH + BORDER_GAP * 2 + TEXTGAP * 2;
    static final int Position_Offset = 10 * Spaceheist.SCALE;
    static final int Center_Y = 50 * Spaceheist.SCALE;

    private static final String tapToContinue = Strings.get("game.tutorial.TapToContinue");
    private static TextBox TAP_TO_CONTINUE = new TextBox(tapToContinue, 250 * Spaceheist.SCALE);
    private static final TextureRegion t_tap = Spaceheist.atlas.findRegion("icon/tap");

    TextBox box;
    boolean chat;
    String text;
    /**
     * Taken from the first talk frame plus a gap; setup sets it to 0 for non-chat panels, so their
     * text starts at the left gap.
     */
    int faceWidth = FACE_TALK.get(0).getRegionWidth() * Spaceheist.SCALE + TEXTGAP;
    int faceHeight = FACE_TALK.get(0).getRegionHeight() * Spaceheist.SCALE;
    float chatTicks = 0;
    /**
     * A random phase of 0 to 100 seconds, so that several chat panels do not blink in step.
     */
    float chatOffset;

    public Advice(String text, int align, boolean chat) {
        setup(text, align, chat);
    }
    public Advice(String text, boolean chat) {
        setup(text, Align.center, chat);
    }
    private void setup(String text, int align, boolean chat) {
        this.text = text;
        this.chat = chat;
        chatOffset = (float)(Math.random() * 100);
        if (!chat) faceWidth = 0;

        box = new TextBox(text, WRAPWIDTH);
        addActor(box);

        setWidth(box.getWidth() + BORDER_GAP * 2 + TEXTGAP * 2 + faceWidth);
        int boxHeight = (int)(box.getHeight() + BORDER_GAP * 2 + TEXTGAP * 2);
        // Chat panels use the face height whatever the text height is.
        if (chat) boxHeight = faceHeight;
        setHeight(boxHeight);
        // Centres the text vertically within the panel.
        float y = getHeight() / 2 - box.getHeight() / 2;
        box.setPosition(TEXTGAP + BORDER_GAP + faceWidth, y);

        // Defaults to the bottom-left corner, Position_Offset in from each edge. Any align not
        // listed keeps this, and center only centres horizontally, so the panel stays at the
        // bottom.
        float x = Position_Offset, y2 = Position_Offset;
        switch (align) {
            case Align.left:
                x = Position_Offset;
                break;

            case Align.topLeft:
                y2 = Module.MODULE_HEIGHT - Position_Offset - getHeight();
                break;

            case Align.center:
                x = Gdx.graphics.getWidth() / 2 - getWidth() / 2;
                break;

            case Align.topRight:
                y2 = Module.MODULE_HEIGHT - Position_Offset - getHeight();
                x = Module.MODULE_WIDTH - Position_Offset - getWidth();
                break;
        }

        // Only chat panels receive touches.
        setTouchable(chat ? Touchable.enabled : Touchable.disabled);
        setPosition((int)x, (int)y2);
        addListener(new InputListener() {
            // Returns false, so the touch is not claimed. The sound plays only when Tutorial
            // accepts the TapAdvice action.
            public boolean touchDown(InputEvent e, float x, float y, int pointer, int button) {
                if (Tutorial.action(Tutorial.GameAction.TapAdvice)) {
                    Sounds.playSound(Sounds.SELECT);
                }
                return false;
            }
        });
    }

    public void fade(boolean instant) {
        // after waits for the fade to finish before removing the actor; instant gives a
        // zero-length fade.
        addAction(Actions.fadeOut(instant ? 0f : 0.3f));
        addAction(Actions.after(Actions.removeActor()));
    }

    @Override
    public void act(float delta) {
        chatTicks += delta;
        // Copying the group colour to the text box makes the text fade together with the panel.
        box.setColor(getColor());
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (!chat) {
            Colours.setBatchColour(batch, Colours.green_2, getColor().a);
            Draw.fillRectangle(batch, getX(), getY(), getWidth(), getHeight());
        }

        Colours.setBatchColour(batch, Colours.dark, getColor().a);
        Draw.fillRectangle(batch, getX() + BORDER_GAP, getY() + BORDER_GAP,
                getWidth() - BORDER_GAP * 2, getHeight() - BORDER_GAP * 2);

        batch.setColor(Colours._white);
        if (chat) {
            TextureRegion tr;
            // Scaled time runs at 5 units per second and wraps every 24 units (4.8 s). Dividing by
            // 23 gives 1 only in the last unit, so the blink frame shows for 0.2 s of each cycle:
            // 23.5 gives 1, while 22.9 gives 0.
            int blinkIndex = (int)((chatTicks + chatOffset) * 5 % 24 / 23);
            // Alternate between talking and neutral faces for the first seconds
            if (chatTicks < 3) {
                // f flips every 0.2 s, switching between the neutral and talking frames during the
                // first 3 seconds.
                int f = (int)((chatTicks * 5) % 2);
                if (f == 0) tr = FACE_NEUTRAL.get(blinkIndex);
                else tr = FACE_TALK.get(0);
            }
            else tr = FACE_NEUTRAL.get(blinkIndex);
            Draw.drawScaled(batch, tr, getX() + BORDER_GAP + TEXTGAP, getY() + getHeight() / 2 - faceHeight / 2);

            // Alpha is 0.33 + (sin + 1)/3, which pulses between 0.33 and 1.
            Colours.setBatchColour(batch, Colours._white, 0.33f + (float)((Math.sin(Spaceheist.self.ticks * 4) + 1) / 3));
            Draw.drawScaled(batch, t_tap, getX() + getWidth() - t_tap.getRegionWidth()
                    * Spaceheist.SCALE - BORDER_GAP * 2, getY() + BORDER_GAP * 2);
        }

        super.draw(batch, parentAlpha);
    }

    public void reset() {
        // Cancels a pending fade and removal and restores full opacity, so a faded panel can be
        // shown again.
        clearActions();
        setColor(1f, 1f, 1f, 1f);
    }

    public void activate() {
        if (chat) {
            Tutorial.glowey.moveTo(this);
            // Centres TAP_TO_CONTINUE horizontally over the text area to the right of the face,
            // just above the bottom border.
            TAP_TO_CONTINUE.setPosition(faceWidth + (getWidth() - faceWidth) / 2 - TAP_TO_CONTINUE.getWidth() / 2, BORDER_GAP + TEXTGAP);
        }
    }
}
