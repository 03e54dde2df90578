/*
 * Displays wrapped text inside an EricBox frame. The frame is sized from the text's line count at
 * construction and ignores touches. fadeOut fades the whole box and then removes it from its
 * parent, and the text and frame both follow the actor's alpha.
 */
package com.elvator.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.utilities.Colours;
import com.elvator.utilities.TannFont;

public class EricTextBox extends Actor {
    /**
     * Padding between the frame and the text on each side, scaled with the game.
     */
    private static final int gap = 5 * Spaceheist.SCALE;
    private final String text;
    private final TannFont font;
    private final float textWidth;

    public EricTextBox(String text, TannFont font, float textWidth){
        this.text = text;
        this.font = font;
        this.textWidth = textWidth;
        // Width is the wrap width plus two gaps. Height is line count × line height plus two gaps,
        // so three lines of height 10 give 30 + 2·gap.
        setSize(gap*2+textWidth,font.getNumLines(text,textWidth)*font.getLineHeight()+gap*2);
        setTouchable(Touchable.disabled);
    }

    public void fadeOut(){fadeOut(0.3f);}

    /**
     * The removeActor step runs only after the fade finishes, which detaches the box from the
     * stage.
     */
    public void fadeOut(float speed) {
        addAction(
            Actions.sequence(
                Actions.fadeOut(speed),
                Actions.removeActor()));
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        batch.setColor(getColor());
        EricBox.draw(batch,getX(),getY(),getWidth(),getHeight(),getColor().a);
        Colours.setBatchColour(batch, Colours.light, getColor().a);
        // The text is centred on the box's midpoint, and wrapping uses the same width that set the
        // box size.
        font.drawWrapped(batch,text,(int)(getX()+ getWidth()/2),(int)(getY()+ getHeight()/2),
            textWidth,Align.center);
    }

}
