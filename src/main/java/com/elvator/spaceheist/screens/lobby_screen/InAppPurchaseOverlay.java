/*
 * Fills the screen with an offer panel. It shows a header line, a self-advancing carousel on the
 * left and a box of three benefit lines on the right, with a banner beneath when space allows. The
 * constructor places the carousel and fixes smallMode from the screen height. draw lays out the
 * rest around the carousel's position each frame.
 */
package com.elvator.spaceheist.screens.lobby_screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;
import com.elvator.spaceheist.Spaceheist;
import com.elvator.ui.EricBox;
import com.elvator.utilities.Colours;
import com.elvator.utilities.Draw;
import com.elvator.utilities.Strings;
import com.elvator.utilities.TannFont;

class InAppPurchaseOverlay extends Group {
    /**
     * These sizes are in screen pixels, already multiplied by SCALE; the carousel is an image area
     * with a caption strip beneath it.
     */
    private static final int CAROUSEL_WIDTH = Spaceheist.SCALE * 250;
    private static final int CAROUSEL_TEXT_HEIGHT = Spaceheist.SCALE * 38;
    private static final int CAROUSEL_IMAGE_HEIGHT = Spaceheist.SCALE * 150;
    private static final int CAROUSEL_HEIGHT = CAROUSEL_IMAGE_HEIGHT + CAROUSEL_TEXT_HEIGHT;
    private static final String benefit1 = Strings.get("game.iap.benefit1");
    private static final String benefit2 = Strings.get("game.iap.benefit2");
    private static final String benefit3 = Strings.get("game.iap.benefit3");
    private static final String friendsNoPay = Strings.get("game.iap.FriendsNoPay");
    private static final String playWithAnyone = Strings.get("game.iap.PlayWithAnyone");
    private static final String extraContent = Strings.get("game.iap.ExtraContent");
    private boolean pleaseWait;

    /**
     * True when the carousel would sit less than 20 scaled pixels above the button strip. In that
     * case the banner is dropped and the third benefit line changes.
     */
    private final boolean smallMode;
    private final Actor carousel;

    InAppPurchaseOverlay() {
        this.setSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // childrenOnly means the overlay itself is never hit, so touches on its empty parts reach
        // actors underneath while the carousel still gets its own.
        this.setTouchable(Touchable.childrenOnly);

        final int scale = Spaceheist.SCALE;

        // Centres the carousel between the bottom button strip and the top back bar. For example,
        // with SCALE 2, a 720-high screen and regions 30 and 20 high: (720-40-60)/2 = 310, plus 60
        // gives 370, less half of 376 gives 182.
        float carouselY = LobbyScreen.t_button.getRegionHeight() * scale + (this.getHeight() - LobbyScreen.t_back_bg.getRegionHeight() * scale - LobbyScreen.t_button.getRegionHeight() * scale) / 2 - CAROUSEL_HEIGHT / 2;
        // In that example 182-60 = 122 is not under 40, so smallMode is false.
        smallMode = carouselY - LobbyScreen.t_button.getRegionHeight() * scale < 20 * scale;

        // Two carousel-wide columns with equal gaps left, between and right: width 1280 at SCALE 2
        // gives (1280-1000)/3, about 93.
        float gap = (this.getWidth() - CAROUSEL_WIDTH * 2) / 3;
        carousel = new Carousel();
        carousel.setSize(CAROUSEL_WIDTH, CAROUSEL_HEIGHT);
        carousel.setPosition(
                gap,
                carouselY
        );
        this.addActor(carousel);
    }

    void showPleaseWait(final boolean show) {
        pleaseWait = show;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        final int scale = Spaceheist.SCALE;
        float gap = (this.getWidth() - CAROUSEL_WIDTH * 2) / 3;

        Colours.setBatchColour(batch, Colours.dark, getColor().a);
        Draw.fillRectangle(batch, 0, this.getHeight() - TannFont.VISITOR2X.getHeight() * 1.5f - scale * 10, this.getWidth(), TannFont.VISITOR2X.getHeight() + scale * 10);
        Colours.setBatchColour(batch, Colours.light, getColor().a);
        TannFont.VISITOR2X.draw(batch, extraContent, (int) (this.getX() + this.getWidth() / 2), (int) (this.getY() + getHeight() - TannFont.VISITOR2X.getHeight() - scale * 5), Align.center);

        // The benefits box matches the carousel's size and height and fills the right-hand column.
        EricBox.draw(
                batch,
                CAROUSEL_WIDTH + gap * 2,
                carousel.getY(),
                CAROUSEL_WIDTH,
                CAROUSEL_HEIGHT,
                getColor().a);

        float width = CAROUSEL_WIDTH;
        int xpos = (int) (gap * 2 + CAROUSEL_WIDTH + (CAROUSEL_WIDTH) / 2);
        // Each benefit line gets a y half a third into its third of the box. Since y grows upward,
        // benefit1 is the lowest line.
        float chunk = carousel.getHeight() / 3;
        float starty = carousel.getY() + chunk / 2;

        TannFont.VISITOR.drawWrapped(
                batch,
                benefit1,
                xpos,
                (int) starty,
                width,
                Align.center
        );
        TannFont.VISITOR.drawWrapped(
                batch,
                benefit2,
                xpos,
                (int) (starty + chunk),
                width,
                Align.center
        );
        TannFont.VISITOR.drawWrapped(
                batch,
                smallMode ? friendsNoPay : benefit3,
                xpos,
                (int) (starty + chunk * 2),
                width,
                Align.center
        );

        if (!smallMode) {
            // The banner text is centred midway between the top of the button strip and the
            // carousel's bottom edge.
            float textY = (carousel.getY() + (LobbyScreen.t_button.getRegionHeight()) * scale) / 2 - TannFont.font.getHeight() / 2;

            int boxHeight = Spaceheist.SCALE * 20;
            Draw.setBatchColour(batch, Colours.energy_0, getColor().a);
            Draw.fillRectangle(batch,
                    getX(),
                    getY() + textY - boxHeight / 2,
                    getWidth(),
                    boxHeight);

            Draw.setBatchColour(batch, Colours.light, getColor().a);
            TannFont.font.draw(batch,
                    playWithAnyone,
                    (int) (getWidth() / 2),
                    (int) textY,
                    Align.center
            );
        }

        if (pleaseWait) {
            TannFont.font.draw(batch, "Please wait...", (int) (getWidth() / 2), Spaceheist.SCALE * 71 / 2, Align.center);
        }
        // Children are drawn last, so the carousel is painted over the overlay's own drawing.
        super.draw(batch, parentAlpha);
    }

    /**
     * Cycles through five slides, each an image with a caption. It moves on after more than four
     * seconds, or at once on a touch.
     */
    private class Carousel extends Actor {
        private float timeOnCurrentSlide;
        private int index = 0;
        private final TextureRegion[] images = {
                Spaceheist.self.getUnpackedTexture("iap/green"),
                Spaceheist.self.getUnpackedTexture("iap/orange"),
                Spaceheist.self.getUnpackedTexture("iap/shotgun"),
                Spaceheist.self.getUnpackedTexture("iap/carpentry"),
                Spaceheist.self.getUnpackedTexture("iap/molecule")
        };
        private final String[] texts = {
                Strings.get("game.iap.carousel1"),
                Strings.get("game.iap.carousel2"),
                Strings.get("game.iap.carousel3"),
                Strings.get("game.iap.carousel4"),
                Strings.get("game.iap.carousel5"),
        };

        private Carousel() {
            this.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    progress();
                    return false;
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The caption box is drawn at the bottom. The image box above it overlaps it by one
            // scaled pixel.
            EricBox.draw(batch, this.getX(), getY(), this.getWidth(), CAROUSEL_TEXT_HEIGHT, parentAlpha);
            EricBox.draw(
                    batch,
                    this.getX(),
                    getY() + CAROUSEL_TEXT_HEIGHT - 1 * Spaceheist.SCALE,
                    this.getWidth(),
                    CAROUSEL_IMAGE_HEIGHT + 1 * Spaceheist.SCALE,
                    parentAlpha);
            Colours.setBatchColour(batch, Colours._white, parentAlpha);
            Draw.drawScaled(batch, images[index], (int) (this.getX()), (int) (this.getY()) + CAROUSEL_TEXT_HEIGHT);
            // The caption is centred in the caption strip and wrapped 10 scaled pixels narrower
            // than the carousel.
            TannFont.VISITOR.drawWrapped(batch, texts[index],
                    (int) (this.getX() + this.getWidth() / 2),
                    (int) (this.getY()) + CAROUSEL_TEXT_HEIGHT / 2,
                    (int) (this.getWidth()) - 10 * Spaceheist.SCALE,
                    Align.center);
        }

        @Override
        public void act(float delta) {
            timeOnCurrentSlide += delta;
            // A touch resets the timer through progress, so each slide gets more than four seconds
            // after the last change.
            if (timeOnCurrentSlide > 4f) {
                progress();
            }
        }

        private void progress() {
            timeOnCurrentSlide = 0;
            // Wraps to the first slide after the fifth: index 4 becomes (4+1) % 5 = 0.
            index = (index + 1) % texts.length;
        }
    }

}
