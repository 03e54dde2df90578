package com.elvator.utilities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;

/** Little text that raises up and fades out */
public class TextWisp extends Actor {
	
	TannFont font;
	String text;
	Color col;

	/** Destroy after time
	 * 
	 * @param x Center x
	 * @param y Center y
	 * @param moveDist Distance to raise
	 */
	public TextWisp(String text, TannFont font, Color col, float x, float y, float moveDist, float delay){
		
		setPosition(x,y, Align.center);
		this.font = font;
		this.text = text;
		this.col = col;
		// Both actions start after the same delay and run together, so the text is fully faded
		// halfway through the 1-second rise; removal comes after the move.
		addAction(Actions.delay(delay,Actions.fadeOut(.5f)));
		addAction(Actions.delay(delay,Actions.sequence(Actions.moveTo(getX(),getY()+moveDist,1f),Actions.removeActor())));		
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.setColor(col.r, col.g, col.b, getColor().a);
		font.draw(batch, text, (int)getX(),(int)getY());
	}
}
