/*
 * Runs one modal text box for the whole game, held in static state. show() builds a TextPager and
 * loads the frame and portrait images, paint() draws the box each frame, onKey() pages through the
 * text, and close() or release() drops all of it. The state field goes from 0 (hidden) to 1
 * (showing) in show(), to 2 (done) when the pager reports its last page, and back to 0 in close().
 * Callers poll isDone() or use showUntilDone() to learn when the player has read to the end.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog {
    private static int state;
    private static TextPager panel;
    static Image frameImage;
    static Image portraitImage;
    static int mode;
    static boolean portraitOnLeft;

    static {
        state = 0;
        portraitOnLeft = true;
    }

    /**
     * True in both state 1 and state 2. This means ItemLayer.onTick keeps actors still until the
     * box is closed, not only until the text ends.
     */
    public static final boolean isShowing() {
        if (state > 0) {
            return true;
        }
        return false;
    }

    public static final boolean isDone() {
        if (state == 2) {
            return true;
        }
        return false;
    }

    public static final void close() {
        release();
        state = 0;
    }

    /**
     * Draws only in state 1, so nothing is drawn once the text is done, even before close(). Mode
     * 0 is a 48-pixel strip along the bottom with the portrait standing on top of it. On a 240x320
     * screen the strip starts at y=272, and a 60-pixel-tall portrait is drawn at y=212.
     */
    public static final void paint(Graphics g) {
        if (state == 1) {
            if (mode == 0) {
                GameWorld.drawPanel(g, 0, GameCanvas.screenHeight - 48, GameCanvas.screenWidth, 48, 7494995, frameImage);
                panel.drawPage(g, 16777215);
                if (portraitImage != null) {
                    if (portraitOnLeft) {
                        g.drawImage(portraitImage, 0, GameCanvas.screenHeight - 48 - portraitImage.getHeight(), 0);
                    } else {
                        g.drawImage(portraitImage, GameCanvas.screenWidth - portraitImage.getWidth(), GameCanvas.screenHeight - 48 - portraitImage.getHeight(), 0);
                    }
                }
            } else if (mode == 1) {
                panel.drawPage(g, 16777215);
            }
        }
    }

    /**
     * Does nothing unless state is 0, so a box that is already open is never replaced. On a
     * 240x320 screen, mode 0 places text at (4, 276) with width 232, and mode 1 centres a 24-high
     * box at (32, 148) with width 176.
     */
    public static final void show(String text, int transitionSteps, int mode) {
        if (state == 0) {
            Dialog.mode = mode;
            panel = new TextPager(null, 16, 20);
            if (mode == 0) {
                panel.setText(text, 4, GameCanvas.screenHeight - 48 + 4, GameCanvas.screenWidth - 8, 48, true, 0);
                try {
                    frameImage = Image.createImage("/img/form0.png");
                    // Every portrait is drawn on the right except the one picked by the
                    // single-character branch that sets this back to true.
                    portraitOnLeft = false;
                    // The portrait is picked by the first one or two characters of the text. In
                    // mode 0 the text needs at least two characters, because substring(0, 2) runs
                    // first and only IOException is caught. With no match, portraitImage keeps its
                    // value, which is null after release().
                    if (text.substring(0, 2).equals("\u9732\u8fea")) {
                        portraitImage = Image.createImage("/img/rudy.png");
                    } else if (text.substring(0, 1).equals("\u51e1")) {
                        portraitImage = Image.createImage("/img/fan.png");
                        portraitOnLeft = true;
                    } else if (text.substring(0, 2).equals("\u739b\u5a1c")) {
                        portraitImage = Image.createImage("/img/mana.png");
                    } else if (text.substring(0, 2).equals("\u7237\u7237") || text.substring(0, 2).equals("\u6751\u957f")) {
                        portraitImage = Image.createImage("/img/cunzhang.png");
                    } else if (text.substring(0, 2).equals("\u7f57\u6069")) {
                        portraitImage = Image.createImage("/img/rone.png");
                    } else if (text.substring(0, 1).equals("\u51ef")) {
                        portraitImage = Image.createImage("/img/guy.png");
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else if (mode == 1) {
                panel.setText(text, 32, GameCanvas.screenHeight / 2 - 12, GameCanvas.screenWidth - 64, 24, true, 0);
            }
            state = 1;
        }
    }

    /**
     * Meant to be called every frame with the same text. The first call opens the box and returns
     * false, and calls while the player reads also return false. The first call after onKey
     * reaches the end closes the box and returns true. Calling again after that opens the text
     * anew.
     */
    public static final boolean showUntilDone(String text, int transitionSteps, int mode) {
        show(text, transitionSteps, mode);
        if (state == 2) {
            close();
            return true;
        } else {
            return false;
        }
    }

    public static final void release() {
        if (panel != null) {
            panel.release();
            panel = null;
        }
        if (frameImage != null) {
            frameImage = null;
        }
        portraitImage = null;
    }

    /**
     * Pages only in state 1, on key 8, key 53 or any key that GameUtils.isLeftKey accepts. The
     * last advance switches to state 2, so later keys are ignored.
     */
    public static final void onKey(int key) {
        if (state == 1 && (key == 8 || key == 53 || GameUtils.isLeftKey(key))) {
            if (panel.advanceAndCheckEnd()) {
                state = 2;
            }
        }
    }
}
