/*
 * Screen-wide effects kept in static state and advanced once per frame by their draw methods: a
 * solid fade fill, a flash that wipes down or up, a colour blink, a jittering shake translation,
 * and falling particles drawn either as lines and rings or as an image. setScreenSize gives the
 * size used by fillFade and drawFlash, while drawBlink and the snow code use GameCanvas sizes.
 * Each frame's drawing must sit between shake(g, true) and shake(g, false) on the same Graphics.
 * Snow must be set up with initSnow before configureSnow or drawSnow; pauseSnow, resumeSnow and
 * clearSnow switch snowState.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.se.base.MathUtil;

public final class Weather {
    static short screenWidth;
    static short screenHeight;
    /**
     * setScreenSize only drops this cache; it is not filled here.
     */
    public static int[] cache;
    static int fadeColor;
    static short fadeAlpha;
    static boolean fadeActive;
    static int savedColor;
    static short savedAlpha;
    static boolean savedActive;
    static short flashTimer;
    static short flashMax;
    /**
     * 0 idle, 1 wiping down (timer falling), 2 wiping up (timer rising), 3 finished and waiting
     * for updateFlash.
     */
    static byte flashState;
    static int flashColor;
    static byte blinkCount;
    static int shakeX;
    static int shakeY;
    /**
     * Picks the sign of the next shake offset; toggled each frame.
     */
    static boolean shakeFlip;
    static short[] snowX;
    static short[] snowY;
    static byte[] snowDX;
    static byte[] snowDY;
    static byte[] snowLife;
    static int snowCount;
    static byte windX;
    static byte fallSpeed;
    static byte fallRandom;
    static byte snowLifeMax;
    static byte snowMinLife;
    /**
     * 0 no arrays, 1 running, 2 paused.
     */
    static byte snowState;
    static short snowPhase;
    static short phaseTarget;
    static short phaseLength;
    /**
     * 0 draws lines and rings and triggers blinks; 1 draws snowImage.
     */
    static byte snowType;
    static Image snowImage;
    static {
        Weather.fadeColor = 0;
        Weather.fadeActive = false;
        Weather.flashState = 0;
        Weather.shakeX = 0;
        Weather.shakeY = 0;
        Weather.shakeFlip = false;
        Weather.windX = -3;
        Weather.fallSpeed = 12;
        Weather.fallRandom = 4;
        Weather.snowLifeMax = 60;
        Weather.snowMinLife = 8;
        Weather.snowState = 0;
        Weather.snowPhase = 0;
        Weather.phaseTarget = 50;
        Weather.phaseLength = 200;
        Weather.snowType = 0;
    }
    public static final void setFadeActive(final boolean fadeActive) {
        Weather.fadeActive = fadeActive;
    }
    public static final void setScreenSize(final short screenWidth, final short screenHeight) {
        // The size is updated when it changes or no cache exists. fadeActive is set true in every
        // case, but fillFade still draws nothing until fadeAlpha reaches 255.
        if (Weather.screenWidth != screenWidth || Weather.screenHeight != screenHeight || Weather.cache == null) {
            Weather.screenWidth = screenWidth;
            Weather.screenHeight = screenHeight;
            if (Weather.cache != null) {
                Weather.cache = null;
            }
        }
        Weather.fadeActive = true;
    }
    public static final void saveFade() {
        Weather.savedColor = Weather.fadeColor;
        Weather.savedAlpha = Weather.fadeAlpha;
        Weather.savedActive = Weather.fadeActive;
    }
    public static final void restoreFade() {
        // An inactive saved fade only clears fadeActive; the current colour and alpha are kept.
        if (Weather.savedActive) {
            setFade(Weather.savedColor, Weather.savedAlpha);
        }
        else {
            Weather.fadeActive = false;
        }
    }
    public static final void setFade(final int fadeColor, final short fadeAlpha) {
        Weather.fadeActive = true;
        Weather.fadeColor = fadeColor;
        Weather.fadeAlpha = fadeAlpha;
    }
    public static final void fillFade(final Graphics graphics, final int x, final int y) {
        // Only a fully opaque fade is drawn; lower alphas draw nothing here. Subtracting the
        // translation cancels any offset such as the shake: with translateX 5, x 0 fills from
        // screen column 0.
        if (Weather.fadeActive && Weather.fadeAlpha >= 255) {
            graphics.setColor(Weather.fadeColor);
            graphics.fillRect(x - graphics.getTranslateX(), y - graphics.getTranslateY(), Weather.screenWidth, Weather.screenHeight);
        }
    }
    public static final boolean isFlashFinished() {
        return Weather.flashState == 3;
    }
    public static final boolean isFlashing() {
        return Weather.flashState == 1 || Weather.flashState == 2;
    }
    public static final void resetFlash() {
        Weather.flashState = 0;
    }
    public static final boolean updateFlash(final byte direction) {
        // Only an idle flash can start; direction -1 starts a downward wipe, 1 an upward one, and
        // other values stay idle. drawFlash advances the state, so true arrives on a later call
        // once it reaches 3, and the state then returns to idle.
        if (Weather.flashState == 0) {
            if (direction == -1) {
                startFlashIn();
            }
            else if (direction == 1) {
                startFlashOut();
            }
        }
        if (isFlashFinished()) {
            resetFlash();
            return true;
        }
        return false;
    }
    static final void startFlashIn() {
        // flashMax comes from setFlashColor, which must be called before starting.
        Weather.flashTimer = Weather.flashMax;
        Weather.flashState = 1;
    }
    static final void startFlashOut() {
        Weather.flashTimer = 0;
        Weather.flashState = 2;
    }
    public static final void setFlashColor(final int flashColor, final short flashMax) {
        Weather.flashColor = flashColor;
        Weather.flashMax = flashMax;
    }
    public static final void drawFlash(final Graphics graphics) {
        if (Weather.flashState == 1 || Weather.flashState == 2) {
            graphics.setColor(Weather.flashColor);
            if (Weather.flashState == 1) {
                --Weather.flashTimer;
                if (Weather.flashTimer <= 0) {
                    Weather.flashState = 3;
                }
            }
            else if (Weather.flashState == 2) {
                ++Weather.flashTimer;
                if (Weather.flashTimer >= Weather.flashMax) {
                    Weather.flashState = 3;
                }
            }
            // the flash colour covers the share flashTimer / flashMax of the screen
            graphics.fillRect(0, 0, Weather.screenWidth, Weather.screenHeight * Weather.flashTimer / Weather.flashMax);
        }
        else if ((Weather.flashState == 3 || Weather.flashState == 0) && Weather.flashTimer > 0) {
            graphics.setColor(Weather.flashColor);
            graphics.fillRect(0, 0, Weather.screenWidth, Weather.screenHeight);
        }
    }
    public static final void setBlinkCount(final int count) {
        Weather.blinkCount = (byte)count;
    }
    public static final void drawBlink(final Graphics graphics) {
        // One frame per call: even counts fill with 0, odd with 16777215, until the count reaches
        // 0.
        if (Weather.blinkCount > 0) {
            if (Weather.blinkCount % 2 == 0) {
                GameCanvas.fillBackground(graphics, 0);
            }
            else {
                GameCanvas.fillBackground(graphics, 16777215);
            }
            --Weather.blinkCount;
        }
    }
    public static final void shake(final Graphics graphics, final boolean begin) {
        // begin moves the origin by the current offset; end undoes the same move, flips the sign
        // and steps each offset one toward zero. Example: shakeX 3 draws at -3, +2, -1, then
        // stops.
        if (begin) {
            if (Weather.shakeX == 0 && Weather.shakeY == 0) {
                return;
            }
            if (Weather.shakeFlip) {
                graphics.translate(Weather.shakeX, Weather.shakeY);
            }
            else {
                graphics.translate(-Weather.shakeX, -Weather.shakeY);
            }
        }
        else {
            if (Weather.shakeX == 0 && Weather.shakeY == 0) {
                return;
            }
            if (Weather.shakeFlip) {
                graphics.translate(-Weather.shakeX, -Weather.shakeY);
            }
            else {
                graphics.translate(Weather.shakeX, Weather.shakeY);
            }
            Weather.shakeFlip = !Weather.shakeFlip;
            if (Weather.shakeX > 0) {
                --Weather.shakeX;
            }
            else if (Weather.shakeX < 0) {
                ++Weather.shakeX;
            }
            if (Weather.shakeY > 0) {
                --Weather.shakeY;
            }
            else if (Weather.shakeY < 0) {
                ++Weather.shakeY;
            }
        }
    }
    public static final void setShake(final int strength, final boolean force) {
        // A running shake is kept unless force is set.
        if (Weather.shakeX == 0 && Weather.shakeY == 0 || force) {
            Weather.shakeX = MathUtil.randomBelow(strength);
            Weather.shakeY = MathUtil.randomBelow(strength);
        }
    }
    public static final void initSnow(final int snowCount) {
        // Ignored unless the snow state is 0; call clearSnow first to rebuild with a new count.
        if (Weather.snowState == 0) {
            Weather.snowCount = snowCount;
            Weather.snowX = new short[Weather.snowCount];
            Weather.snowY = new short[Weather.snowCount];
            Weather.snowDX = new byte[Weather.snowCount];
            Weather.snowDY = new byte[Weather.snowCount];
            Weather.snowLife = new byte[Weather.snowCount];
            Weather.snowState = 1;
            for (int i = 0; i < Weather.snowCount; ++i) {
                Weather.snowX[i] = (short)MathUtil.randomWithin(0, GameCanvas.screenWidth);
                Weather.snowY[i] = (short)MathUtil.randomWithin(0, GameCanvas.screenHeight);
                resetFlake(i);
            }
        }
    }
    public static final void configureSnow(final byte wind, final byte speed, final short phaseLength, final byte snowType, final int offsetX, final int unused) {
        // Wind is stored negated, so a positive wind gives flakes a horizontal step in the range
        // from -wind to 0.
        Weather.windX = (byte)(-wind);
        Weather.fallSpeed = speed;
        Weather.phaseLength = phaseLength;
        for (int i = 0; i < Weather.snowCount; ++i) {
            // Existing x positions are folded into the screen width and shifted by offsetX.
            Weather.snowX[i] = (short)(offsetX + Weather.snowX[i] % GameCanvas.screenWidth);
            resetFlake(i);
        }
        Weather.snowType = snowType;
        if (Weather.snowType == 1) {
            try {
                Weather.snowImage = Image.createImage("/img/snow.png");
            }
            catch (IOException ex) {
                // If loading fails, snowImage keeps its previous value.
                ex.printStackTrace();
            }
        }
        else {
            Weather.snowImage = null;
        }
    }
    public static final void pauseSnow() {
        if (Weather.snowState == 1) {
            Weather.snowState = 2;
        }
    }
    public static final void resumeSnow() {
        if (Weather.snowState == 2) {
            Weather.snowState = 1;
        }
    }
    public static final void clearSnow() {
        Weather.snowX = null;
        Weather.snowY = null;
        Weather.snowDX = null;
        Weather.snowDY = null;
        Weather.snowLife = null;
        Weather.snowState = 0;
        Weather.snowImage = null;
    }
    static final void resetFlake(final int index) {
        Weather.snowDX[index] = (byte)MathUtil.randomWithin(Weather.windX, 0);
        // Example with fallSpeed 12 and fallRandom 4: type 0 falls 12 plus a random amount, type 1
        // falls 6 plus half of that random amount.
        if (Weather.snowType == 0) {
            Weather.snowDY[index] = (byte)(Weather.fallSpeed + MathUtil.randomBelow(Weather.fallRandom));
        }
        else {
            Weather.snowDY[index] = (byte)(Weather.fallSpeed / 2 + MathUtil.randomBelow(Weather.fallRandom) / 2);
        }
        Weather.snowLife[index] = (byte)MathUtil.randomWithin(8, Weather.snowLifeMax);
    }
    public static final void drawSnow(final Graphics graphics, final int viewX, final int viewY) {
        if (Weather.snowState != 1) {
            return;
        }
        if (Weather.snowType == 0) {
            graphics.setColor(9416646);
        }
        else {
            graphics.setColor(16777215);
        }
        if (Weather.snowType == 0) {
            // Type 0: a random frame inside each phaseLength cycle starts a blink of 2 to 6
            // frames.
            if (Weather.snowPhase == 0) {
                Weather.phaseTarget = (short)MathUtil.randomWithin(0, Weather.phaseLength);
            }
            if (Weather.snowPhase == Weather.phaseTarget) {
                setBlinkCount(MathUtil.randomWithin(2, 6));
            }
            ++Weather.snowPhase;
            Weather.snowPhase %= Weather.phaseLength;
        }
        else if (++Weather.snowPhase >= Weather.phaseLength) {
            // Type 1: after phaseLength frames the phase goes negative for 10 to 100 frames with a
            // new length; flakes drift by snowDX only while it is negative and move 1 px left
            // otherwise.
            Weather.snowPhase = (short)(-MathUtil.randomWithin(10, 100));
            Weather.phaseLength = (short)MathUtil.randomWithin(10, 100);
        }
        for (int i = 0; i < Weather.snowCount; ++i) {
            final int x = Weather.snowX[i] - viewX;
            // Only x is taken relative to the view; y is kept in screen coordinates.
            final int y = Weather.snowY[i] - 0;
            // Flakes fall while life is at least snowMinLife, then end. For type 0, a flake
            // starting at life 20 falls until life is 7, then draws rings of 14x7, 10x5, 6x3 and
            // 2x1 as life drops by 2, reaching -1. Type 1 draws once and goes straight to -2.
            if (Weather.snowLife[i] >= Weather.snowMinLife) {
                --Weather.snowLife[i];
                if (Weather.snowType == 0) {
                    graphics.drawLine(x, y, x + Weather.snowDX[i], y + Weather.snowDY[i]);
                    Weather.snowX[i] += Weather.snowDX[i];
                }
                else if (Weather.snowType == 1) {
                    graphics.drawImage(Weather.snowImage, x, y, 0);
                    if (Weather.snowPhase < 0) {
                        Weather.snowX[i] += Weather.snowDX[i];
                    }
                    else {
                        --Weather.snowX[i];
                    }
                }
                Weather.snowY[i] += Weather.snowDY[i];
            }
            else {
                if (Weather.snowType == 0) {
                    graphics.drawArc(x - Weather.snowLife[i] + Weather.snowDX[i], y - Weather.snowLife[i] + Weather.snowDY[i], Weather.snowLife[i] * 2, Weather.snowLife[i], 0, 360);
                }
                else {
                    graphics.drawImage(Weather.snowImage, x, y, 0);
                    Weather.snowLife[i] = 0;
                }
                Weather.snowLife[i] -= 2;
            }
            if (Weather.snowLife[i] <= 0) {
                // A spent flake gets new speeds and life where it stands. Otherwise it wraps to
                // the top below the screen, or to the opposite view edge sideways.
                resetFlake(i);
            }
            else if (Weather.snowY[i] > GameCanvas.screenHeight) {
                Weather.snowY[i] = 0;
            }
            else if (x < 0) {
                Weather.snowX[i] = (short)(viewX + GameCanvas.screenWidth);
            }
            else if (x > GameCanvas.screenWidth) {
                Weather.snowX[i] = (short)viewX;
            }
        }
    }
}
