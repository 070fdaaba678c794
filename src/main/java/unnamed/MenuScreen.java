/*
 * Runs the title and main-menu flow of a MIDP game as a state machine held in state. paint draws
 * the screen for the current state on each call and advances the per-frame counters. handleKey
 * moves between states, and between sub-modes of the save-slot screen, in response to keys.
 * loadMoreImage picks the starting state and the menu length. loadImages must run before any state
 * that draws from images, menuText or worldMapText, and release drops those resources afterwards;
 * the save-slot screen hands off to the game by setting GameWorld.mode and starting a canvas
 * transition.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Callers alternate paint and handleKey on one instance; the fields below carry the screen state
 * between those calls.
 */
public final class MenuScreen {
    MainMid mainMid;
    /**
     * Seven slots filled by loadImages: 0 the full-screen backdrop, 1 and 2 the panel corner
     * pieces, 3 the form image passed to GameWorld.drawPanel, 4 and 5 the title art, 6 the
     * press-key backdrop.
     */
    Image[] images;
    /**
     * Frame sprite for menu labels and soft-key captions; frames are chosen by index in
     * drawMenuItem, drawMenuArrows and paint.
     */
    com.se.base.Sprite menuText;
    Image moreImage;
    /**
     * Number of main-menu entries the selection cycles through: 5, or 6 when the extra image loads
     * in loadMoreImage.
     */
    int itemCount = 5;
    /**
     * Paged text shared by the notice, help and about screens. paint creates it lazily and the
     * main menu releases it, so each visit rebuilds it.
     */
    TextPager textPanel;
    /**
     * Sprite whose frames caption saved slots by their stored level.
     */
    com.se.base.Sprite worldMapText;
    /**
     * Screen being shown: 0 notice, 1 splash and title, 2 press-key, 3 main menu, 4 sound setting,
     * 5 help text, 6 about text, 7 save slots, 8 sound prompt, 9 more-games prompt.
     */
    public byte state = 0;
    /**
     * Main-menu index: 0 slots, 1 sound, 2 help, 3 about, 4 exit, 5 the extra image entry.
     */
    byte selected = 0;
    /**
     * Per-paint counter shared by states 1 and 2; state 2 continues from whatever value state 1
     * left if the title was skipped by key.
     */
    byte frame;
    /**
     * Indices 0 to 4 are the band colours the panel edges step through; index 5 is the default
     * panel fill.
     */
    int[] color = {3944234, 11430493, 12627351, 15653055, 6114115, 7494995};
    // Colours the selected panel cycles through
    public static int[] colorPalette = {4010540, 5127993, 7494995, 9405308, 11839907};
    /**
     * Which of two choices is highlighted on the save-slot screen: 0 for the upper or left one, 1
     * for the other. The modulo in handleKey keeps it in 0..1.
     */
    byte column = 0;
    /**
     * animStep bounces between 0 and 4 under animDir, so it always stays a valid index into
     * colorPalette's five entries.
     */
    byte animStep = 0;
    byte animDir = 1;
    /**
     * Sub-screen of state 7: 0 picking a slot, 1 the continue-or-new popup, 2 the overwrite
     * confirmation.
     */
    byte mode = 0;
    /**
     * Levels read by readHeroLevel when the slot screen opens; -1 means no readable save.
     */
    int hero0Level = -1;
    int hero1Level = -1;

    public MenuScreen(MainMid mainMid) {
        this.mainMid = mainMid;
    }

    /**
     * Chooses the first screen and the menu length. The ready flag on MainMid is consumed once:
     * when it is set, the notice is shown and the flag cleared, so later calls go straight to the
     * main menu.
     */
    public final void loadMoreImage() {
        if (this.mainMid.ready) {
            this.state = 0;
            this.mainMid.ready = false;
        } else {
            this.state = 3;
        }
        this.itemCount = 5;
        // A sixth entry is offered only when flags[0] is 0. If the image fails to load, itemCount
        // stays 5 and moreImage stays null.
        if (GameConfig2.flags[0] == 0) {
            try {
                this.moreImage = Image.createImage("/img/more.png");
                this.itemCount = 6;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the menu art in a fixed order and calls repaintNow after each load so the splash scene
     * can redraw in between. An IOException stops loading at that point and leaves the later slots
     * null; nothing is rethrown.
     */
    public final void loadImages(SplashScene scene) {
        this.images = new Image[7];
        scene.repaintNow();
        com.se.base.MidiPlayer.queueTrack("/begin.mid", -1);
        try {
            this.images[0] = Image.createImage("/menu/menu0.png");
            scene.repaintNow();
            this.images[1] = Image.createImage("/menu/menu1.png");
            scene.repaintNow();
            this.images[2] = Image.createImage("/menu/menu2.png");
            scene.repaintNow();
            this.images[3] = Image.createImage("/img/form0.png");
            scene.repaintNow();
            this.images[4] = Image.createImage("/menu/menu3.png");
            scene.repaintNow();
            this.images[5] = Image.createImage("/menu/menu4.png");
            scene.repaintNow();
            this.images[6] = Image.createImage("/menu/menu5.png");
            scene.repaintNow();
            this.menuText = com.se.base.Sprite.load("/menu/menutext.png", "/menu/menutext.clp");
            scene.repaintNow();
            this.worldMapText = com.se.base.Sprite.load("/img/worldmaptext.png", "/img/woldmap.clp");
            scene.repaintNow();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frees menu resources: it releases the sprites and the pager and nulls each image slot, with
     * a repaint between steps. Each field is null-checked, so a second call finds nothing left to
     * free. It also drops the static splash image held by SplashScene.
     */
    public final void release(SplashScene scene) {
        if (this.worldMapText != null) {
            this.worldMapText.release();
            this.worldMapText = null;
        }
        if (this.textPanel != null) {
            this.textPanel.release();
            this.textPanel = null;
        }
        if (this.images != null) {
            for (int i = 0; i < this.images.length; i++) {
                this.images[i] = null;
                scene.repaintNow();
            }
            this.images = null;
            scene.repaintNow();
        }
        if (this.menuText != null) {
            this.menuText.release();
            scene.repaintNow();
            this.menuText = null;
            scene.repaintNow();
        }
        if (SplashScene.splashImage != null) {
            SplashScene.splashImage = null;
        }
    }

    /**
     * Draws the selection frame: two nested outlines in the dark colour with a lighter outline
     * between them, plus small accent squares at the lower-left and upper-right corners. paint
     * sizes it 86x20 and offsets it by -3, so it surrounds an 80x14 slot with 3 pixels to spare on
     * each side.
     */
    public final void drawFrame(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(3944234);
        graphics.drawRect(x, y, width, height);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
        graphics.drawRect(x + 1, (y + height) - 4, 3, 3);
        graphics.drawRect((x + width) - 4, y + 2, 2, 2);
        graphics.setColor(12627351);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.drawRect(x + 1, (y + height) - 3, 2, 2);
        graphics.drawRect((x + width) - 3, y + 1, 2, 2);
    }

    /**
     * Draws a menu slot as two outlines one pixel apart, then fills the inside with the dark
     * colour, leaving the border visible.
     */
    public final void drawHighlight(Graphics graphics, int x, int y, int width, int height) {
        graphics.setColor(6114115);
        graphics.drawRect(x - 1, y - 1, width + 2, height + 2);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(3944234);
        graphics.fillRect(x + 1, y + 1, width - 1, height - 1);
    }

    /**
     * Draws a panel whose decorated edge runs along the top, with corner images at both top
     * corners and both lower corners and a fill of fillColor. Sizes below 114x90 are raised to
     * that minimum, which the fixed corner offsets assume. Extra height adds the side bands and
     * extra width adds the bottom trim between the lower corners.
     */
    public final void drawPanel(Graphics graphics, int x, int y, int width, int height, int fillColor) {
        int w = width < 114 ? 114 : width;
        int h = height < 90 ? 90 : height;
        graphics.setColor(fillColor);
        // The fill stays inside the corner pieces: 13 pixels in from each side, 4 down from the
        // top, and ending 14 above the bottom.
        graphics.fillRect(x + 13, y + 4, w - 26, h - 18);
        com.se.base.GraphicsUtil.drawImageTransform(graphics, this.images[2], x + 5, y, 1, 0);
        com.se.base.GraphicsUtil.drawImageTransform(graphics, this.images[1], x, (y + h) - 70, 1, 0);
        com.se.base.GraphicsUtil.drawImageTransform(graphics, this.images[2], ((x + w) - 5) - 15, y, 3, 0);
        com.se.base.GraphicsUtil.drawImageTransform(graphics, this.images[1], (x + w) - 57, (y + h) - 70, 3, 0);
        // The side bands fill the gap between the top and lower corners, from y+19 to y+h-71. Each
        // side gets five one-pixel columns stepping inward through color[0..4]; with height 96
        // they cover y+19 to y+25.
        if (h > 90) {
            for (int step = 0; step < 5; step++) {
                graphics.setColor(this.color[step]);
                graphics.drawLine(x + 8 + step, y + 19, x + 8 + step, (y + h) - 71);
                graphics.drawLine(((x + w) - 9) - step, y + 19, ((x + w) - 9) - step, (y + h) - 71);
            }
        }
        // The horizontal trim joins the lower corner images from x+57 to x+w-57, which is 46
        // pixels for the width of 160 used by paint. Counting up from the bottom, rows 7, 9 and 14
        // are dark, row 8 is the fill, rows 10 to 12 use color[3] down to color[1], and row 13
        // uses color[4].
        if (w > 114) {
            graphics.setColor(this.color[0]);
            graphics.drawLine(x + 57, (y + h) - 7, (x + w) - 57, (y + h) - 7);
            graphics.drawLine(x + 57, (y + h) - 9, (x + w) - 57, (y + h) - 9);
            graphics.drawLine(x + 57, (y + h) - 14, (x + w) - 57, (y + h) - 14);
            graphics.setColor(fillColor);
            graphics.drawLine(x + 57, (y + h) - 8, (x + w) - 57, (y + h) - 8);
            for (int step = 0; step < 3; step++) {
                graphics.setColor(this.color[3 - step]);
                graphics.drawLine(x + 57, ((y + h) - 10) - step, (x + w) - 57, ((y + h) - 10) - step);
            }
            graphics.setColor(this.color[4]);
            graphics.drawLine(x + 57, (y + h) - 13, (x + w) - 57, (y + h) - 13);
        }
        // Top edge: four rows between the top corners, darkest first.
        graphics.setColor(this.color[0]);
        graphics.drawLine(x + 15, y, (x + w) - 15, y);
        graphics.setColor(this.color[1]);
        graphics.drawLine(x + 15, y + 1, (x + w) - 15, y + 1);
        graphics.setColor(this.color[2]);
        graphics.drawLine(x + 15, y + 2, (x + w) - 15, y + 2);
        graphics.drawLine(x + 15, y + 3, (x + w) - 15, y + 3);
    }

    /**
     * Vertically inverted counterpart of drawPanel with the same 114x90 minimum. The large corner
     * images sit at the top and the small ones at the bottom, the trim bands run near the top, and
     * the four edge rows run along the bottom.
     */
    public final void drawBottomPanel(Graphics graphics, int x, int y, int width, int height, int fillColor) {
        int w = width < 114 ? 114 : width;
        int h = height < 90 ? 90 : height;
        graphics.setColor(fillColor);
        // The fill runs from 15 below the top to 4 above the bottom, leaving room for the top trim
        // rows 7 to 14.
        graphics.fillRect(x + 13, y + 15, w - 26, h - 19);
        graphics.drawImage(this.images[1], x, y, 0);
        graphics.drawImage(this.images[2], x + 5, (y + h) - 19, 0);
        com.se.base.GraphicsUtil.drawImageTransform(graphics, this.images[1], (x + w) - 57, y, 2, 0);
        com.se.base.GraphicsUtil.drawImageTransform(graphics, this.images[2], ((x + w) - 5) - 15, (y + h) - 19, 2, 0);
        // The side bands span from below the large top corners at y+71 to above the small bottom
        // corners at y+h-19.
        if (h > 90) {
            for (int step = 0; step < 5; step++) {
                graphics.setColor(this.color[step]);
                graphics.drawLine(x + 8 + step, y + 71, x + 8 + step, (y + h) - 19);
                graphics.drawLine(((x + w) - 9) - step, y + 71, ((x + w) - 9) - step, (y + h) - 19);
            }
        }
        // The trim rows mirror drawPanel's but count down from the top: rows 7, 9 and 14 are dark,
        // row 8 is the fill, rows 10 to 12 use color[3] down to color[1], and row 13 uses
        // color[4].
        if (w > 114) {
            graphics.setColor(this.color[0]);
            graphics.drawLine(x + 57, y + 7, (x + w) - 57, y + 7);
            graphics.drawLine(x + 57, y + 9, (x + w) - 57, y + 9);
            graphics.drawLine(x + 57, y + 14, (x + w) - 57, y + 14);
            graphics.setColor(fillColor);
            graphics.drawLine(x + 57, y + 8, (x + w) - 57, y + 8);
            for (int step = 0; step < 3; step++) {
                graphics.setColor(this.color[3 - step]);
                graphics.drawLine(x + 57, y + 10 + step, (x + w) - 57, y + 10 + step);
            }
            graphics.setColor(this.color[4]);
            graphics.drawLine(x + 57, y + 13, (x + w) - 57, y + 13);
        }
        graphics.setColor(this.color[0]);
        graphics.drawLine(x + 15, (y + h) - 1, (x + w) - 15, (y + h) - 1);
        graphics.setColor(this.color[1]);
        graphics.drawLine(x + 15, (y + h) - 2, (x + w) - 15, (y + h) - 2);
        graphics.setColor(this.color[2]);
        graphics.drawLine(x + 15, (y + h) - 3, (x + w) - 15, (y + h) - 3);
        graphics.drawLine(x + 15, (y + h) - 4, (x + w) - 15, (y + h) - 4);
    }

    /**
     * Draws soft-key captions at the bottom corners. Bit 1 of keyMask draws frame 9 and bit 2
     * draws frame 10. Frame 9 goes on the right and frame 10 on the left, swapped when
     * keysMirrored is set. paint passes 1 for the main menu, 2 for the text screens and 3 for
     * both.
     */
    private void drawMenuArrows(Graphics graphics, int keyMask) {
        int left, right;
        if (GameUtils.keysMirrored) {
            left = 2;
            right = GameCanvas.screenWidth - 26;
        } else {
            left = GameCanvas.screenWidth - 26;
            right = 2;
        }
        if ((keyMask & 1) == 1) {
            this.menuText.drawFrame(graphics, 9, left, GameCanvas.screenHeight - 15);
        }
        if ((keyMask & 2) == 2) {
            this.menuText.drawFrame(graphics, 10, right, GameCanvas.screenHeight - 15);
        }
    }

    /**
     * Draws the label for a menu item id, centred on the screen at height y. Ids 1, 2 and 4 use
     * the sprite frame of the same number; the other listed ids combine frames, with frame 12 as a
     * shared part. Ids not listed, such as 0 or 7, draw nothing.
     */
    public final void drawMenuItem(Graphics graphics, int item, int y) {
        switch (item) {
            case 1:
            case 2:
            case 4:
                this.menuText.drawFrame(graphics, item, GameCanvas.screenWidth / 2, y, 17);
                return;
            case 3:
                // Frames 12 and 3 share one x and differ only in the anchor value passed, so the
                // sprite's anchoring decides how they join.
                this.menuText.drawFrame(graphics, 12, GameCanvas.screenWidth / 2, y, 24);
                this.menuText.drawFrame(graphics, 3, GameCanvas.screenWidth / 2, y, 20);
                return;
            case 5:
                this.menuText.drawFrame(graphics, 5, GameCanvas.screenWidth / 2, y, 24);
                this.menuText.drawFrame(graphics, 12, GameCanvas.screenWidth / 2, y, 20);
                return;
            case 6:
                this.menuText.drawFrame(graphics, 22, (GameCanvas.screenWidth / 2) - 19, y, 20);
                this.menuText.drawFrame(graphics, 12, (GameCanvas.screenWidth / 2) - 6, y, 20);
                return;
            case 8:
                this.menuText.drawFrame(graphics, 15, GameCanvas.screenWidth / 2, y, 40);
                this.menuText.drawFrame(graphics, 12, GameCanvas.screenWidth / 2, y, 36);
                return;
            case 9:
                this.menuText.drawFrame(graphics, 19, GameCanvas.screenWidth / 2, y, 40);
                this.menuText.drawFrame(graphics, 12, GameCanvas.screenWidth / 2, y, 36);
                return;
            case 10:
                // Three frames at fixed offsets from the centre; on a screen 240 wide they land at
                // x 55, 151 and 176.
                int offsetX = (GameCanvas.screenWidth / 2) - 65;
                this.menuText.drawFrame(graphics, 18, offsetX, y, 0);
                int offsetX2 = offsetX + 96;
                this.menuText.drawFrame(graphics, 15, offsetX2, y, 0);
                this.menuText.drawFrame(graphics, 20, offsetX2 + 25, y, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Shared layout for the sound, help and about screens. It draws the backdrop, a 160x184 panel,
     * a title slot 40 below the panel top holding the given item label, and a dark 112x104 content
     * box at (24, 62) inside the panel. That box is the same rectangle the text pager is given.
     */
    public final void drawBackground(Graphics graphics, int item, int offsetX, int offsetY) {
        graphics.drawImage(this.images[0], 0, 0, 0);
        drawBottomPanel(graphics, offsetX, offsetY, 160, 184, this.color[5]);
        drawHighlight(graphics, (GameCanvas.screenWidth / 2) - 40, offsetY + 40, 80, 14);
        drawMenuItem(graphics, item, offsetY + 40 + 1);
        graphics.setColor(3944234);
        graphics.fillRect(offsetX + 24, offsetY + 62, 112, 104);
    }

    /**
     * Draws the current state and advances the per-frame counters of states 1, 2 and 7, so
     * animation speed follows the paint rate. States 0, 5 and 6 create their TextPager here on
     * first paint.
     */
    public final void paint(Graphics g) {
        GameCanvas.fillBackground(g, 0);
        // Panels start 106 pixels down on tall screens; on screens 220 pixels high or less they
        // start at the top.
        int yOffset = 106;
        if (GameCanvas.screenHeight <= 220) {
            yOffset = 0;
        }
        // Centres the 160-wide panels; a screen 240 wide gives an offset of 40.
        int xOffset = (GameCanvas.screenWidth - 160) / 2;
        if (this.state == 9) {
            g.setColor(16777215);
            g.drawString("更多游戏请登录", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 3, 17);
            g.drawString(GameConfig2.strings[1], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight / 3) + GameUtils.GLYPH_HEIGHT, 17);
            // Soft-key captions swap corners when keysMirrored is set; anchors 36 and 40 are
            // bottom-left and bottom-right in MIDP Graphics.
            if (GameUtils.keysMirrored) {
                g.drawString("确定", 0, GameCanvas.screenHeight, 36);
                g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            } else {
                g.drawString("返回", 0, GameCanvas.screenHeight, 36);
                g.drawString("确定", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            }
        } else if (this.state == 0) {
            // Built once; handleKey releases it when the notice is accepted.
            if (this.textPanel == null) {
                this.textPanel = new TextPager(null, 0, 0);
                this.textPanel.setText("您正在使用的应用程序由星河工作室开发，并拥有其全部知识产权和版权。此应用程序为演示版本，只提供于合作伙伴演示使用，任何未经本公司授权的传播和使用行为，本公司都将追究其相关的法律责任。", 10, 30, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 60, false, 0);
            }
            GameCanvas.fillBackground(g, 0);
            g.setColor(16777215);
            g.drawString("版权声明", GameCanvas.screenWidth / 2, 10, 17);
            this.textPanel.drawPage(g, 16777215);
            if (GameUtils.keysMirrored) {
                g.drawString("同意", 0, GameCanvas.screenHeight, 36);
            } else {
                g.drawString("同意", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            }
        } else if (this.state == 7) {
            // Steps before checking, so the sequence runs 1, 2, 3, 4, 3, 2, 1, 0, 1 and so on,
            // always within colorPalette.
            this.animStep = (byte) (this.animStep + this.animDir);
            if (this.animStep == 4) {
                this.animDir = -1;
            } else if (this.animStep == 0) {
                this.animDir = 1;
            }
            int color0 = this.color[5];
            int color1 = this.color[5];
            // In slot-picking mode the highlighted slot's panel pulses; in the popup modes both
            // slot panels keep the plain fill.
            if (this.mode == 0) {
                if (this.column == 0) {
                    color0 = colorPalette[this.animStep];
                } else {
                    color1 = colorPalette[this.animStep];
                }
            }
            g.drawImage(this.images[0], 0, 0, 0);
            drawBottomPanel(g, xOffset, yOffset, 160, 96, color0);
            drawPanel(g, xOffset, yOffset + 96, 160, 96, color1);
            g.setColor(16777215);
            // A saved slot shows a level caption: level 8 uses frame 2 and any other level uses
            // frame level-1. A slot without a save shows menu item 6.
            if (this.hero0Level >= 0) {
                if (this.hero0Level == 8) {
                    this.worldMapText.drawFrame(g, 2, GameCanvas.screenWidth / 2, yOffset + 42, 17);
                } else {
                    this.worldMapText.drawFrame(g, this.hero0Level - 1, GameCanvas.screenWidth / 2, yOffset + 42, 17);
                }
            } else {
                drawMenuItem(g, 6, yOffset + 42);
            }
            if (this.hero1Level >= 0) {
                if (this.hero1Level == 8) {
                    this.worldMapText.drawFrame(g, 2, GameCanvas.screenWidth / 2, (yOffset + 42) + 90, 17);
                } else {
                    this.worldMapText.drawFrame(g, this.hero1Level - 1, GameCanvas.screenWidth / 2, (yOffset + 42) + 90, 17);
                }
            } else {
                drawMenuItem(g, 6, (yOffset + 42) + 90);
            }
            // Popup over the slots with item 8 in the upper box and item 9 in the lower one; the
            // box for column 0 (upper) or 1 (lower) pulses.
            if (this.mode == 1) {
                if (this.column == 0) {
                    color0 = colorPalette[this.animStep];
                } else {
                    color1 = colorPalette[this.animStep];
                }
                GameWorld.drawPanel(g, (GameCanvas.screenWidth / 2) - 40, (GameCanvas.screenHeight / 2) - 30, 80, 30, color0, this.images[3]);
                GameWorld.drawPanel(g, (GameCanvas.screenWidth / 2) - 40, GameCanvas.screenHeight / 2, 80, 30, color1, this.images[3]);
                drawMenuItem(g, 8, ((GameCanvas.screenHeight / 2) - 15) + 6);
                drawMenuItem(g, 9, (GameCanvas.screenHeight / 2) + 15 + 6);
            } else if (this.mode == 2) {
                if (this.column == 0) {
                    color0 = colorPalette[this.animStep];
                } else {
                    color1 = colorPalette[this.animStep];
                }
                GameWorld.drawPanel(g, (GameCanvas.screenWidth / 2) - 80, (GameCanvas.screenHeight / 2) - 49, 160, 30, this.color[5], this.images[3]);
                GameWorld.drawPanel(g, (GameCanvas.screenWidth / 2) - 60, (GameCanvas.screenHeight / 2) + 10, 40, 25, color0, this.images[3]);
                GameWorld.drawPanel(g, (GameCanvas.screenWidth / 2) + 20, (GameCanvas.screenHeight / 2) + 10, 40, 25, color1, this.images[3]);
                drawMenuItem(g, 10, (GameCanvas.screenHeight / 2) - 40);
                if (GameUtils.keysMirrored) {
                    this.menuText.drawFrame(g, 21, ((GameCanvas.screenWidth / 2) - 60) + 20, (GameCanvas.screenHeight / 2) + 16, 17);
                    this.menuText.drawFrame(g, 10, (GameCanvas.screenWidth / 2) + 20 + 20, (GameCanvas.screenHeight / 2) + 16, 17);
                } else {
                    this.menuText.drawFrame(g, 10, ((GameCanvas.screenWidth / 2) - 60) + 20, (GameCanvas.screenHeight / 2) + 16, 17);
                    this.menuText.drawFrame(g, 21, (GameCanvas.screenWidth / 2) + 20 + 20, (GameCanvas.screenHeight / 2) + 16, 17);
                }
            }
            drawMenuArrows(g, 3);
        } else if (this.state == 3) {
            // Releasing the pager on the main menu means the help and about screens rebuild their
            // text each time they are entered.
            if (this.textPanel != null) {
                this.textPanel.release();
                this.textPanel = null;
            }
            g.drawImage(this.images[0], 0, 0, 0);
            drawBottomPanel(g, xOffset, yOffset, 160, 184, this.color[5]);
            int y = yOffset + 43;
            // With the sixth entry, the slots start 13 pixels higher so all six fit at 24-pixel
            // spacing. With yOffset 0, six slots sit at 30, 54, 78, 102, 126 and 150.
            if (GameConfig2.flags[0] == 0) {
                y -= 13;
            }
            for (int i = 0; i < this.itemCount; i++) {
                drawHighlight(g, (GameCanvas.screenWidth / 2) - 40, y, 80, 14);
                y += 24;
            }
            // Labels sit one pixel below their slots. After the loop, y2 has moved to the sixth
            // slot, where the extra image is drawn.
            int y2 = yOffset + 43 + 1;
            if (GameConfig2.flags[0] == 0) {
                y2 -= 13;
            }
            // Only the five text labels are drawn here; the sixth entry is an image.
            for (int item = 1; item < 6; item++) {
                drawMenuItem(g, item, y2);
                y2 += 24;
            }
            if (GameConfig2.flags[0] == 0) {
                g.drawImage(this.moreImage, GameCanvas.screenWidth / 2, y2, 17);
            }
            // The frame follows selected with the same 24-pixel step and the same 13-pixel shift
            // as the slots, starting 3 pixels above and to the left of the slot.
            if (GameConfig2.flags[0] == 0) {
                drawFrame(g, (xOffset + 40) - 3, ((yOffset + 30) + (24 * this.selected)) - 3, 86, 20);
            } else {
                drawFrame(g, (xOffset + 40) - 3, ((yOffset + 43) + (24 * this.selected)) - 3, 86, 20);
            }
            drawMenuArrows(g, 1);
        } else if (this.state == 2) {
            g.drawImage(this.images[6], 0, 0, 0);
            // Frame 0 shows for 5 paints out of every 10, giving a blink.
            if (this.frame < 5) {
                this.menuText.drawFrame(g, 0, GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 50, 17);
            }
            this.frame = (byte) (this.frame + 1);
            if (this.frame >= 10) {
                this.frame = 0;
            }
        } else if (this.state == 4) {
            drawBackground(g, 2, xOffset, yOffset);
            this.menuText.drawFrame(g, 6, (GameCanvas.screenWidth / 2) - 19, yOffset + 106);
            // Shows frame 7 or frame 8 after frame 6, depending on whether MIDI playback is
            // enabled; handleKey toggles that setting.
            if (com.se.base.MidiPlayer.enabled) {
                this.menuText.drawFrame(g, 7, (GameCanvas.screenWidth / 2) + 6, yOffset + 106);
            } else {
                this.menuText.drawFrame(g, 8, (GameCanvas.screenWidth / 2) + 6, yOffset + 106);
            }
            drawMenuArrows(g, 3);
        } else if (this.state == 5) {
            // Loads the help text once from entry 2 of /Text.bin. Any exception is ignored,
            // leaving whatever the pager already holds.
            if (this.textPanel == null) {
                try {
                    this.textPanel = new TextPager(null, 0, 0);
                    com.se.base.BinaryReader textResource = new com.se.base.BinaryReader("/Text.bin");
                    this.textPanel.setText(textResource.readIndexedString(2), xOffset + 24 + 1, yOffset + 62, 112, 104, false, 0);
                    textResource.close();
                } catch (Exception e) {
                }
            }
            drawBackground(g, 3, xOffset, yOffset);
            this.textPanel.drawPage(g, 16777215);
            // Scroll arrows appear only when the pager has rows before or after the current page.
            // They sit either side of the content box at its vertical middle, 52 pixels into the
            // 104-pixel box.
            if (this.textPanel.hasPreviousRows()) {
                this.textPanel.drawLeftArrow(g, (xOffset + 20) - 6, ((yOffset + 62) + 52) - 6, 16777215, 0, 6);
            }
            if (this.textPanel.hasMoreRows()) {
                this.textPanel.drawRightArrow(g, (xOffset + 20) + 112 + 6, ((yOffset + 62) + 52) - 6, 16777215, 0, 6);
            }
            // Resets the clip to the whole screen before the soft-key caption is drawn at the
            // bottom edge.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            drawMenuArrows(g, 2);
        } else if (this.state == 6) {
            if (this.textPanel == null) {
                try {
                    this.textPanel = new TextPager(null, 0, 0);
                    // Builds the credits text; the #r markers are left for TextPager to interpret.
                    // The contact line is added only when flags[1] is 0.
                    String str = "游戏名称#r神兽传说#r代理发行: #r" + GameConfig2.strings[2] + " #r内容提供：#r星河工作室";
                    if (GameConfig2.flags[1] == 0) {
                        str = str + "#r客服电话：#r" + GameConfig2.strings[3];
                    }
                    this.textPanel.setText(str, xOffset + 24 + 1, yOffset + 62, 112, 104, false, 0);
                } catch (Exception e) {
                }
            }
            drawBackground(g, 4, xOffset, yOffset);
            this.textPanel.drawPage(g, 16777215);
            this.textPanel.drawPage(g, 16777215);
            if (this.textPanel.hasPreviousRows()) {
                this.textPanel.drawLeftArrow(g, (xOffset + 20) - 6, ((yOffset + 62) + 52) - 6, 16777215, 0, 6);
            }
            if (this.textPanel.hasMoreRows()) {
                this.textPanel.drawRightArrow(g, (xOffset + 20) + 112 + 6, ((yOffset + 62) + 52) - 6, 16777215, 0, 6);
            }
            drawMenuArrows(g, 2);
        } else if (this.state == 1) {
            // Splash for the first 30 frames, then the title art until frame 60
            if (this.frame < 30) {
                // The splash background colour comes from three config strings, parsed as the red,
                // green and blue components.
                g.setColor(Integer.parseInt(GameConfig2.strings[5]), Integer.parseInt(GameConfig2.strings[6]), Integer.parseInt(GameConfig2.strings[7]));
                g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                g.drawImage(SplashScene.splashImage, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 3);
            } else {
                g.drawImage(this.images[4], GameCanvas.screenWidth / 2, (GameCanvas.screenHeight - 160) / 2, 17);
                g.drawImage(this.images[5], GameCanvas.screenWidth / 2, ((GameCanvas.screenHeight - 160) / 2) + 139, 17);
            }
            this.frame = (byte) (this.frame + 1);
            // After 60 paints the title moves on to the sound prompt by itself and resets frame.
            if (this.frame >= 60) {
                this.state = 8;
                this.frame = 0;
            }
        } else if (this.state == 8) {
            g.setColor(16777215);
            // Both lines are centred on the screen's middle: anchor 33 places the first line above
            // it and anchor 17 places the second below it.
            g.drawString("是否开始声音", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 33);
            g.drawString("（关闭声音能使游戏更加流畅）", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, 17);
            if (GameUtils.keysMirrored) {
                g.drawString("开启", 0, GameCanvas.screenHeight, 36);
                g.drawString("关闭", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            } else {
                g.drawString("关闭", 0, GameCanvas.screenHeight, 36);
                g.drawString("开启", GameCanvas.screenWidth, GameCanvas.screenHeight, 40);
            }
        }
    }

    // Returns the first byte of the saved hero record, or -1 if it cannot be read
    public final int readHeroLevel(int heroIndex) {
        try {
            // Any failure, such as a missing record, falls back to -1, which the slot screen
            // treats as an empty slot.
            return GameCanvas.readRecord("HeroInfo" + heroIndex)[0];
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Applies one key to the current state; the change takes effect on the next paint. The right
     * key backs out of the more-games, slot, sound and text screens to the main menu, while the
     * left key confirms.
     */
    public final void handleKey(int key) {
        // When GameWorld.checkKeyDd15 returns true, the key is dropped before any state sees it.
        if (GameWorld.checkKeyDd15()) {
            return;
        }
        if (this.state == 9) {
            if (GameUtils.isLeftKey(key)) {
                // Confirming leaves the menu entirely through MainMid.openUrlAndExit.
                this.mainMid.openUrlAndExit();
            } else if (GameUtils.isRightKey(key)) {
                this.state = 3;
            }
        } else if (this.state == 0) {
            if (GameUtils.isLeftKey(key)) {
                this.state = 1;
                if (this.textPanel != null) {
                    this.textPanel.release();
                    this.textPanel = null;
                }
            }
        } else if (this.state == 8) {
            // Left turns music on; right keeps the current MIDI setting. Both go to the press-key
            // screen.
            if (GameUtils.isLeftKey(key)) {
                com.se.base.MidiPlayer.setEnabled(true);
                this.state = 2;
            } else if (GameUtils.isRightKey(key)) {
                this.state = 2;
            }
        } else if (this.state == 7) {
            if (this.mode == 0) {
                if (GameUtils.isActionKey(key)) {
                    // The highlighted slot becomes GameWorld.saveSlot. An empty slot (level -1)
                    // starts a new game at once, skipping the popup.
                    GameWorld.saveSlot = this.column;
                    if ((this.hero0Level == -1 && GameWorld.saveSlot == 0) || (this.hero1Level == -1 && GameWorld.saveSlot == 1)) {
                        GameUtils.isNewGame = true;
                        GameWorld.mode = 2;
                        GameCanvas.setTransition((byte) 3, true);
                        return;
                    }
                    this.mode = 1;
                    this.column = 0;
                    return;
                } else if (GameUtils.isRightKey(key)) {
                    this.state = 3;
                    return;
                } else {
                    // Any other key, not only up or down, flips between the two slots.
                    this.column = (byte) (this.column + 1);
                    this.column = (byte) (this.column % 2);
                    return;
                }
            } else if (this.mode == 1) {
                // Column 0 continues the saved game with isNewGame false. Column 1 opens the
                // confirmation with the cancelling button, column 1, preselected.
                if (GameUtils.isActionKey(key)) {
                    if (this.column == 0) {
                        GameUtils.isNewGame = false;
                        GameWorld.mode = 2;
                        GameCanvas.setTransition((byte) 3, true);
                        return;
                    }
                    this.column = 1;
                    this.mode = 2;
                    return;
                } else if (GameUtils.isRightKey(key)) {
                    this.mode = 0;
                    return;
                } else {
                    this.column = (byte) (this.column + 1);
                    this.column = (byte) (this.column % 2);
                    return;
                }
            } else if (this.mode == 2) {
                // Column 0 starts a new game in the chosen slot; column 1 and the right key both
                // return to the popup.
                if (GameUtils.isActionKey(key)) {
                    if (this.column == 0) {
                        GameUtils.isNewGame = true;
                        GameWorld.mode = 2;
                        GameCanvas.setTransition((byte) 3, true);
                        return;
                    }
                    this.mode = 1;
                    return;
                } else if (GameUtils.isRightKey(key)) {
                    this.mode = 1;
                    return;
                } else {
                    this.column = (byte) (this.column + 1);
                    this.column = (byte) (this.column % 2);
                    return;
                }
            } else {
                return;
            }
        } else if (this.state == 3) {
            // Left or FIRE opens the selected entry. Entry 0 reads both save records first so the
            // slot screen can caption them.
            if (GameUtils.isLeftKey(key) || key == Canvas.FIRE) {
                switch (this.selected) {
                    case 0:
                        this.hero0Level = readHeroLevel(0);
                        this.hero1Level = readHeroLevel(1);
                        this.state = 7;
                        return;
                    case 1:
                        this.state = 4;
                        return;
                    case 2:
                        this.state = 5;
                        return;
                    case 3:
                        this.state = 6;
                        return;
                    case 4:
                        GameCanvas.stop();
                        return;
                    case 5:
                        this.state = 9;
                        return;
                    default:
                        return;
                }
            } else if (key == Canvas.UP || key == Canvas.DOWN) {
                // itemCount is passed to GameUtils.cycleIndex as the bound, so the range of
                // selected depends on what loadMoreImage set.
                this.selected = GameUtils.cycleIndex(key, this.selected, (byte) this.itemCount, Canvas.UP, Canvas.DOWN);
            }
        } else if (this.state == 1) {
            // Skips the rest of the title sequence. frame is not reset, so the blink in state 2
            // continues from its current count.
            if (GameUtils.isLeftKey(key) || key == Canvas.FIRE) {
                this.state = 8;
            }
        } else if (this.state == 2) {
            // Any key leaves the press-key screen.
            this.state = 3;
        } else if (this.state == 5) {
            // The right-key check is not exclusive: the same key is still tested for scrolling
            // below.
            if (GameUtils.isRightKey(key)) {
                this.state = 3;
            }
            // LEFT or UP pages back and RIGHT or DOWN pages forward, each only if the pager has
            // rows in that direction.
            if (key == Canvas.LEFT || key == Canvas.UP) {
                if (this.textPanel.hasPreviousRows()) {
                    this.textPanel.retreat();
                }
            } else if ((key == Canvas.RIGHT || key == Canvas.DOWN) && this.textPanel.hasMoreRows()) {
                this.textPanel.advance();
            }
        } else if (this.state == 6) {
            if (GameUtils.isRightKey(key)) {
                this.state = 3;
            }
            if (key == Canvas.LEFT || key == Canvas.UP) {
                if (this.textPanel.hasPreviousRows()) {
                    this.textPanel.retreat();
                }
            } else if ((key == Canvas.RIGHT || key == Canvas.DOWN) && this.textPanel.hasMoreRows()) {
                this.textPanel.advance();
            }
        } else if (this.state == 4) {
            if (GameUtils.isRightKey(key)) {
                this.state = 3;
            } else if (GameUtils.isLeftKey(key) || key == Canvas.FIRE) {
                // Left or FIRE toggles music, and paint shows the new setting on the next frame.
                com.se.base.MidiPlayer.toggle();
            }
        }
    }
}
