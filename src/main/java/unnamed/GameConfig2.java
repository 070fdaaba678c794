/*
 * Reads a resource file into eight strings, two flag bytes and an optional image, and derives
 * isEnabled, configKey and levelLimit from them. It also runs a two-stage dialog. open chooses a
 * text by type and sets state 1, and onKey either confirms into state 2 or closes to state 0. In
 * state 2, onKey drives SplashScene.loader's phases, and drawMenu applies the chosen result once
 * the loader reaches phaseDone. reserveCount and currentCount form a bounded counter whose sum
 * picks both the dialog text and the reward.
 */
package unnamed;

import java.io.IOException;
import java.io.DataInputStream;

import com.se.game.goods.GoodsManager;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameConfig2 {
    public static String configKey = "23432454";
    public static boolean isEnabled = true;
    public static int levelLimit = 12;
    public static String[] strings;
    public static byte[] flags;
    /**
     * getTotal is the sum of these; moveForward fills currentCount first and moveBack empties it
     * first.
     */
    public static byte reserveCount = 0;
    public static byte currentCount = 0;
    public static byte maxCount = 10;
    public static byte state = 0;
    static TextPager textPanel = new TextPager(null, 0, 0);
    /**
     * Holds the type passed to open, used by onKey and drawMenu.
     */
    static byte choice = 0;

    // little-endian 16-bit value
    public static final short readShort(byte[] buf) {
        // Only bytes 0 and 1 are read; for example {0x10, 0x02} gives 0x0210 = 528.
        int i = 0;
        return (short)((short)(buf[i + 0] & 255) | (short)((buf[i + 1] & 255) << 8));
    }

    public static final String readString(byte[] buf) {
        String s = "";
        try {
            // trim strips padding around the text; if decoding fails the empty string is returned
            // and the error printed.
            s = (new String(buf, "UTF-8")).trim();
        } catch (Exception e) {
            System.out.println((new StringBuffer()).append("getString:").append(e.toString()).toString());
        }
        return s;
    }

    // layout: two flag bytes, eight length-prefixed UTF-8 strings, then an optional length-prefixed image
    public static final Image loadResources(String filename) throws IOException {
        Image img = null;
        int i = 0;
        DataInputStream in = null;
        int off = 0;
        int len = 0;
        strings = new String[8];
        flags = new byte[2];
        // The Object only supplies a Class for getResourceAsStream; a name without a leading slash
        // is resolved under the java/lang package.
        Object res = new Object();
        in = new DataInputStream(res.getClass().getResourceAsStream(filename));
        byte[] b = new byte[1];
        // read returns -1 at end of stream and leaves b unchanged, so a missing flag byte keeps
        // the previous value.
        in.read(b);
        flags[0] = b[0];
        in.read(b);
        flags[1] = b[0];
        for (i = 0; i < 8; ++i) {
            byte[] temp = new byte[2];
            // readFully throws EOFException if the file ends before the declared length.
            in.readFully(temp);
            byte[] content = new byte[len = (int)readShort(temp)];
            in.readFully(content);
            strings[i] = readString(content);
        }
        byte[] temp = new byte[2];
        in.readFully(temp);
        // A zero length means no image, and null is returned.
        if ((len = (int)readShort(temp)) != 0) {
            byte[] png = new byte[len];
            in.readFully(png);
            img = Image.createImage(png, 0, png.length);
        }
        in.close();
        // Only the second flag byte is used here; zero enables.
        if (flags[1] == 0) {
            isEnabled = true;
        } else {
            isEnabled = false;
        }
        configKey = strings[3];
        // Parsing happens after the stream is closed; a non-numeric string throws
        // NumberFormatException with strings already replaced and levelLimit unchanged.
        levelLimit = Integer.parseInt(strings[4]);
        System.gc();
        return img;
    }

    public static final int getTotal() {
        return reserveCount + currentCount;
    }

    /**
     * Returns false only when both counts are 0.
     */
    public static final boolean moveBack() {
        if (currentCount > 0) {
            --currentCount;
            return true;
        } else if (reserveCount > 0) {
            --reserveCount;
            return true;
        } else {
            return false;
        }
    }

    public static final boolean moveForward() {
        // With levelCap 5 and maxCount 10, currentCount rises to 4, then reserveCount rises while
        // reserveCount + 5 < 10, stopping at 5, so the total peaks at 9.
        if (currentCount >= GameWorld.levelCap - 1) {
            if (reserveCount + GameWorld.levelCap < maxCount) {
                ++reserveCount;
                return true;
            } else {
                return false;
            }
        } else {
            ++currentCount;
            return true;
        }
    }

    public static final void drawMenu(Graphics g) {
        // State 1 shows the page in white with two corner labels; anchor 36 is BOTTOM|LEFT and 40
        // is BOTTOM|RIGHT, and keysMirrored swaps which label takes each corner.
        if (state == 1) {
            GameCanvas.fillBackground(g, 0);
            textPanel.drawPage(g, 16777215);
            g.setColor(16777215);
            if (GameUtils.keysMirrored) {
                g.drawString("\u786e\u5b9a", 1, GameCanvas.screenHeight - 1, 36);
                g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, 40);
            } else {
                g.drawString("\u8fd4\u56de", 1, GameCanvas.screenHeight - 1, 36);
                g.drawString("\u786e\u5b9a", GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, 40);
            }
        } else if (state == 2) {
            // The clip is reset to the full 240x320 screen before the loader paints.
            g.setClip(0, 0, 240, 320);
            SplashScene.loader.paint(g);
            if (SplashScene.loader.phase == SplashScene.loader.phaseDone) {
                // Moving the loader on to phaseNext makes the result below apply once per
                // completion.
                SplashScene.loader.phase = SplashScene.loader.phaseNext;
                if (choice == 2) {
                    GameWorld.levelChoice = 2;
                    byte[] temp = new byte[1];
                    temp[0] = GameWorld.levelChoice;
                    // The choice is persisted as a one-byte "level" record; open then refuses type
                    // 1 after choice 1, and every nonzero type after choice 2.
                    GameCanvas.writeRecord("level", temp, 1);
                } else if (choice == 1) {
                    GameWorld.levelChoice = 1;
                    byte[] temp = new byte[1];
                    temp[0] = GameWorld.levelChoice;
                    GameCanvas.writeRecord("level", temp, 1);
                } else if (choice == 0) {
                    // The reward index equals the text index used by open; totals above 9 grant
                    // nothing, but the bag is still saved.
                    switch (getTotal()) {
                        case 0:
                            GoodsManager.addItem(62, 99);
                            break;
                        case 1:
                            GoodsManager.addItem(71, 99);
                            break;
                        case 2:
                            GoodsManager.addItem(73, 99);
                            break;
                        case 3:
                            GoodsManager.addItem(63, 20);
                            GoodsManager.addItem(64, 20);
                            GoodsManager.addItem(65, 20);
                            GoodsManager.addItem(66, 20);
                            break;
                        case 4:
                            GoodsManager.addItem(115, 1);
                            GoodsManager.addItem(116, 1);
                            GoodsManager.addItem(117, 1);
                            GoodsManager.addItem(118, 1);
                            break;
                        case 5:
                            GoodsManager.addItem(119, 20);
                            GoodsManager.addItem(120, 20);
                            GoodsManager.addItem(121, 20);
                            GoodsManager.addItem(122, 20);
                            break;
                        case 6:
                            GoodsManager.addItem(123, 5);
                            GoodsManager.addItem(124, 5);
                            GoodsManager.addItem(125, 5);
                            GoodsManager.addItem(126, 5);
                            break;
                        case 7:
                            GoodsManager.addItem(82, 1);
                            break;
                        case 8:
                            GoodsManager.addItem(90, 1);
                            break;
                        case 9:
                            GoodsManager.addItem(133, 1);
                    }
                    GoodsManager.saveBag(GameWorld.saveSlot);
                }
            }
        }
    }

    /**
     * Type 0 always opens; types 1 and 2 return early depending on GameWorld.levelChoice, leaving
     * state and mode untouched.
     */
    public static final void open(byte type) {
        if (type != 0) {
            if (type == 1 && GameWorld.levelChoice == 1) {
                return;
            }
            if (GameWorld.levelChoice == 2) {
                return;
            }
        }
        choice = type;
        if (type == 0) {
            // The page is inset 10 px from the top-left and ends 40 px above the bottom, leaving
            // room for the corner labels.
            textPanel.setText(SplashScene.loader.getText(getTotal()), 10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 40, false, 0);
        } else if (type == 1) {
            textPanel.setText(SplashScene.loader.getText(10), 10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 40, false, 0);
        } else if (type == 2) {
            textPanel.setText(SplashScene.loader.getText(11), 10, 10, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 40, false, 0);
        }
        GameWorld.mode = 6;
        state = 1;
    }

    public static final void onKey(int key) {
        if (state == 1) {
            // The left key confirms by selecting the same loader entry whose text is shown and
            // moving to state 2; the right key closes.
            if (GameUtils.isLeftKey(key)) {
                if (choice == 0) {
                    SplashScene.loader.setSelection(getTotal(), 0);
                } else if (choice == 1) {
                    SplashScene.loader.setSelection(10, 0);
                } else if (choice == 2) {
                    SplashScene.loader.setSelection(11, 0);
                }
                state = 2;
            } else if (GameUtils.isRightKey(key)) {
                if (choice == 0) {
                    state = 0;
                } else {
                    state = 0;
                }
            }
        } else if (state == 2) {
            if (GameUtils.isRightKey(key)) {
                // In state 2 the right key closes only while the loader is in its wait or skip
                // phase.
                if (SplashScene.loader.phase == SplashScene.loader.phaseWait || SplashScene.loader.phase == SplashScene.loader.phaseSkip) {
                    if (choice == 0) {
                        state = 0;
                    } else {
                        state = 0;
                    }
                }
            } else if (GameUtils.isLeftKey(key)) {
                // Phase 1 tries to advance and goes to phaseDone on success, which drawMenu then
                // handles, or to phaseRetry on failure; phase 3 finishes the text, and phase 5
                // closes.
                switch (SplashScene.loader.phase) {
                    case 1:
                        if (SplashScene.loader.advance()) {
                            SplashScene.loader.phase = SplashScene.loader.phaseDone;
                        } else {
                            SplashScene.loader.phase = SplashScene.loader.phaseRetry;
                        }
                        break;
                    case 3:
                        SplashScene.loader.finishText();
                        break;
                    case 5:
                        state = 0;
                }
            }
        }
    }
}
