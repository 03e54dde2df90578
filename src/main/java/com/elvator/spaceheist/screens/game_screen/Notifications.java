/*
 * Shows a stack of warning panels that slide down from under a header image, with a tab image
 * riding below the lowest panel. addNotification starts a two-second countdown, and act() eases
 * every panel and the tab toward their targets each frame. When the countdown ends, the stack
 * collapses. Once the tab is back at rest, the panels are removed and returned to the pool, and
 * any queued panels are shown and the countdown restarts. At most four panels are visible at once.
 */
package com.elvator.spaceheist.screens.game_screen;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.spaceheist.threat.Warning;
import com.elvator.utilities.Draw;

/**
 * Stacks warning panels above a tab. Panels past the fourth, or added while closing, wait in
 * upcomingNotifications until the stack has slid away.
 */
public class Notifications extends Group {
    /**
     * Lifetime of a batch of notifications, in the same units as delta; each new notification
     * resets the countdown to this value.
     */
    private static final int MAX_COUNTER = 2;
    private static final TextureRegion t_notification_tab = Spaceheist.atlas.findRegion("gameui/notification_tab");
    private static final TextureRegion t_notification_top = Spaceheist.atlas.findRegion("gameui/notification_top");
    private Array<Actor> notifications = new Array<Actor>(); // visible
    private Array<Actor> upcomingNotifications = new Array<Actor>(); // waiting to be shown
    private float counter = 0;
    private boolean closing = false; // while true, the visible notifications slide away and new ones wait in upcomingNotifications
    private Image top;
    private Image tab;

    public Notifications () {
        this.setTouchable(Touchable.disabled);
        this.setWidth(Spaceheist.SCALE * 103);

        top = new Image(t_notification_top);
        top.setScale(Spaceheist.SCALE);
        tab = new Image(t_notification_tab);
        tab.setScale(Spaceheist.SCALE);
        tab.setPosition(0,-t_notification_tab.getRegionHeight() * Spaceheist.SCALE);

        this.addActor(tab);
        this.addActor(top);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // count down the notifications so they disappear after 2 sec
        if (counter > 0) {
            counter -= delta;
            // Only the transition from positive to non-positive starts closing, so a counter left
            // at zero stays idle.
            if (counter <= 0) closing = true;
        }


        // animate the notifications
        int total = closing ? 0 : notifications.size;
        for (int i = 0; i < notifications.size; i++) {
            Actor actor = notifications.get(i);

            float y = actor.getY();
            // Index 0 gets the lowest slot and the newest panel sits just under the top. With
            // three panels, i=0 aims at -3*73*SCALE and i=2 at -1*73*SCALE. While closing, every
            // target becomes 0.
            float targety = -(total - i) * 73 * Spaceheist.SCALE;
            // Moves a fifth of the remaining distance each frame, so the motion eases out and
            // depends on frame rate rather than delta.
            actor.setY(y + (targety - y) / 5);

        }
        // The tab rests one panel-height band below the lowest panel, or directly under the header
        // when total is 0.
        float targety = -total * 73 * Spaceheist.SCALE - t_notification_tab.getRegionHeight() * Spaceheist.SCALE;
        float y = tab.getY();
        tab.setY(y + (targety - y) / 5);

        // Closing finishes once the tab is within 0.1 of its resting spot, -regionHeight*SCALE,
        // which is where the target with total 0 converges.
        if (closing && Math.abs(tab.getY() + t_notification_tab.getRegionHeight() * Spaceheist.SCALE) < .1){
            for(Actor actor : notifications){
                // NotificationPanel.remove frees the panel back to the pool as well as detaching
                // it.
                actor.remove();
            }
            notifications.clear();
            closing = false;
            // The countdown restarts even if nothing is queued, so closing will be triggered again
            // after another MAX_COUNTER.
            counter = MAX_COUNTER;
            for (Actor actor : upcomingNotifications) {
                notifications.add(actor);
                this.addActor(actor);
            }
            upcomingNotifications.clear();
        }

    }

    public void addNotification(Warning.WarningType warningType){
        counter = MAX_COUNTER;

        NotificationPanel notification = Pools.obtain(NotificationPanel.class);
        notification.image = warningType.hazardPic;

        // New panels queue while a collapse is in progress or four are already visible.
        if (!closing && notifications.size < 4){
            notifications.add(notification);
            this.addActor(notification);
        }else{
            upcomingNotifications.add(notification);
        }

        // Pooled panels may keep an old position, so each one starts at y=0 and slides down from
        // there.
        notification.setPosition(0,0);
    }




    static class NotificationPanel extends Actor {

        /**
         * All body animation frames share one size; frame 0 sets the panel's bounds.
         */
        private static final Array<TextureAtlas.AtlasRegion> frames = Spaceheist.atlas.findRegions("gameui/notification_body");
        private TextureRegion image; // set externally

        private NotificationPanel() {
            this.setSize(frames.get(0).getRegionWidth() * Spaceheist.SCALE, frames.get(0).getRegionHeight() * Spaceheist.SCALE);
        }

        @Override
        public boolean remove() {

            // Freed before detaching, so the pool can hand this instance out again from the next
            // obtain.
            Pools.free(this);
            return super.remove();
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {

            // Steps ten frames per unit of ticks and wraps, e.g. ticks 1.25 gives frame 12 mod
            // frames.size.
            int frame = (int) (Spaceheist.self.ticks * 10) % frames.size;

            batch.setColor(1,1,1,parentAlpha);
            Draw.drawScaled(batch, frames.get(frame), getX(), getY());
            // Centres the hazard picture inside the panel using scaled sizes.
            Draw.drawScaled(batch, image, getX() + (getWidth() - image.getRegionWidth() * Spaceheist.SCALE) /2, getY() + (getHeight() - image.getRegionHeight() * Spaceheist.SCALE)/2);
        }
    }


}
