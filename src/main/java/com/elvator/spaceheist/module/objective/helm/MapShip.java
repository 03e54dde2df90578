/*
 * Draws and moves the ship marker across the helm grid; its parent must be a Map, since it casts
 * getParent() to reach tiles and the scroll index. goTowardsNextTile locks the column it is
 * leaving and schedules a timed move that ends in arrive(true). arrive commits nextTile as
 * currentTile, activates it, advances the map index, reports progress and turns to face the
 * following arrow. ticksMoved records how long a move has run so serialised state can resume it
 * through setup and act.
 */
package com.elvator.spaceheist.module.objective.helm;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.net.Instruction;
import com.elvator.spaceheist.screens.game_screen.GameScreen;
import com.elvator.spaceheist.spacescape.Spacescape;
import com.elvator.utilities.Draw;
import com.elvator.utilities.sound.Sounds;

public class MapShip extends Actor {

	public Tile currentTile;
	Tile nextTile;
	
	public float ticksMoved;
	
	public static float waitSpeed = 2.5f;
	/**
	 * A move takes 2.5 / 4 = 0.625 seconds.
	 */
	public static float moveSpeed = waitSpeed/4;
	
	@Override
	public void act(float delta) {

		if (moving) {
			// The timer resets whenever the ship is idle, so it always measures only the current
			// move.
			ticksMoved += delta;
		} else {
			ticksMoved = 0;
		}
		
		super.act(delta);
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		batch.setColor(getColor());
		
		Draw.drawCenteredRotatedScaled(batch, 
				Spacescape.self.ship.shipTexture, 
				(int)getX(), 
				(int)getY(), 
				Spaceheist.SCALE,
				Spaceheist.SCALE,
				getRotation());
	}
	
	boolean moving;
	
	public void goTowardsNextTile() {
		
		// The move sound plays only while the helm is the module on show.
		if (Helm.self.isCurrentModule()) {
			Sounds.playSound(Sounds.HELM_MOVE);
		}
		
		Tile[] column = ((Map)this.getParent()).tiles[currentTile.gridX];
		for (int i = 0; i < column.length; i++) {
			// Locking the column being left makes tapTile refuse later arrow changes there.
			column[i].locked = true;
		}
		
		// The next tile follows the current tile's arrow, and the move animation reads its centre.
		nextTile = currentTile.getNextTile();
		moving = true;
		
		SequenceAction towardsAction = 
				new SequenceAction(
						Actions.moveTo(nextTile.getCenterX(), nextTile.getCenterY(), moveSpeed),
						Actions.run(new Runnable() {
							@Override
							public void run() {
								arrive(true);
							}
						}));
		
		addAction(towardsAction);
	}

	public void teleport() {
		setColor(1, 1, 1, 0.5f);
	}
	
	public void setup(int index, int gridY) {
		
		// Clearing actions cancels any move in flight so its arrive callback never fires; with
		// nextTile equal to currentTile, arrive's difference is 0.
		clearActions();
		currentTile = ((Map) getParent()).tiles[index][gridY];
		nextTile = currentTile;
		setX(currentTile.getCenterX());
		setY(currentTile.getCenterY());
		
		arrive(false);
	}

	public void setNextTile(Tile t) {
		nextTile = t;
	}
	
	public void arrive(boolean andActivate) {
		setColor(1,1,1,1);
		
		moving = false;
		
		// The difference is taken before currentTile is replaced; it is the number of columns the
		// map index must advance.
		int diff = (nextTile.gridX - currentTile.gridX);
		
		currentTile = nextTile;
		
		if (andActivate) {
			currentTile.activate();
			
			((Map)getParent()).incrementIndex(diff);
			// The float cast avoids integer division; column 16 of 32 with a game length of 100
			// reports 50.
			Instruction.setProgress(
					((float)currentTile.gridX / Map.columns) 
					* GameScreen.self.mission.gameLength).send();
		}
		
		setX(currentTile.getCenterX());
		setY(currentTile.getCenterY());
		
		if (!currentTile.checkerBoard) {
			// Outside a real arrival, such as setup, the turn is applied at once instead of
			// animated.
			updateRotation(!andActivate);
		}
	}

	public void updateRotation(boolean instant) {
		addAction(
				Actions.rotateTo(
						(float) Math.atan2(
						currentTile.getNextTile().gridY - currentTile.gridY,
						currentTile.getNextTile().gridX - currentTile.gridX), 
						instant ? 0 : 0.2f,
						Interpolation.pow2Out));
	}

	public boolean isMoving() {
		return moving;
	}
	
}
