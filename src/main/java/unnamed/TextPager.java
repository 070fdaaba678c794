/*
 * Lays out and draws wrapped text with inline markup inside a rectangle on a J2ME Graphics, either
 * one page at a time with an optional char-by-char reveal, or as a block that scrolls vertically.
 * setText runs the private layoutText walker twice: first to count lines, then to record where
 * each page starts and which styles are active there. drawPage and drawScrolling run the same
 * walker again to draw. The paging state (pageIndex, rowOffset, visibleEnd, scrollY) is shared by
 * the draw and navigation methods, so setText must come first, and the static colour table must be
 * set before any layout.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextPager {
    private Font font;
    private int lineCount;
    private int rowOffset;
    private int linesPerPage;
    private int pageCount;
    private int pageIndex;
    /**
     * Advanced once per layoutText call and wrapped to 0 past the table's end; bold text is drawn
     * in colorTable[colorIndex], so its colour cycles from one draw call to the next.
     */
    private int colorIndex;
    /**
     * Counts drawScrolling calls since setText; movement starts only once it exceeds the delay
     * argument.
     */
    private int tickCount;
    /**
     * Vertical offset added to the region's y in drawScrolling.
     */
    private int scrollY;
    /**
     * Shared by every instance; layoutText reads its length on each call, so a null table makes
     * every layout throw, and markup digits index into it.
     */
    private static int[] colorTable;
    private int charWidth;
    private int lineHeight;
    public char[] text;
    /**
     * One row per page with six slots: start index in text, colour, underline flag, bold flag,
     * outline text colour and outline colour, where -1 means unset. Row k describes page k + 1,
     * and row 0 is never filled because page 1 always starts at index 0.
     */
    private int[][] pageStarts;
    /**
     * When true, drawPage reveals one more char per call instead of the whole page at once.
     */
    private boolean scrolling;
    /**
     * Number of chars layoutText may walk; in paged reveal mode it grows by one per drawPage call,
     * otherwise it equals text.length.
     */
    private int visibleEnd;
    /**
     * Page last seen by the reveal logic; it starts at -1 so the first page shown triggers a
     * reset.
     */
    private byte lastPageIndex;
    /**
     * Set when a mode 2 draw stops at the bottom of the page, which counts as the page being fully
     * shown.
     */
    private boolean overflowed;
    private int regionX;
    private int regionY;
    private int regionWidth;
    private int regionHeight;
    private boolean scrollDone;

    public static final void setColorTable(int[] colors) {
        colorTable = colors;
    }

    /**
     * A null font falls back to the small system font, and a zero charWidth or lineHeight is taken
     * from whichever font is used.
     */
    public TextPager(Font font, int charWidth, int lineHeight) {
        this.font = Font.getFont(0, 0, Font.SIZE_SMALL);
        this.lineCount = 0;
        this.rowOffset = 0;
        this.linesPerPage = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
        this.colorIndex = 0;
        this.tickCount = 0;
        this.scrollY = 0;
        this.charWidth = 0;
        this.lineHeight = 0;
        this.scrolling = false;
        this.visibleEnd = 0;
        this.lastPageIndex = -1;
        this.overflowed = false;
        this.regionX = 0;
        this.regionY = 0;
        this.regionWidth = 0;
        this.regionHeight = 0;
        this.scrollDone = false;
        if (font != null) {
            this.font = font;
        }
        // default to the width of a full-width glyph
        if (charWidth == 0) {
            charWidth = this.font.charWidth('\u56fd');
        }
        if (lineHeight == 0) {
            lineHeight = this.font.getHeight();
        }
        this.charWidth = charWidth;
        this.lineHeight = lineHeight;
    }

    /**
     * After this, drawPage and drawScrolling return at once, while the navigation methods that
     * read text throw NullPointerException until setText runs again.
     */
    public final void release() {
        if (this.pageStarts != null) {
            for (int i = 0; i < this.pageStarts.length; i++) {
                if (this.pageStarts[i] != null) {
                    this.pageStarts[i] = null;
                }
            }
            this.pageStarts = null;
        }
        this.text = null;
    }

    public final void setText(String content, int x, int y, int width, int height, boolean scrolling, int scrollY) {
        this.text = content.toCharArray();
        this.regionX = x;
        this.regionY = y;
        this.regionWidth = width;
        this.regionHeight = height;
        this.scrolling = scrolling;
        // Mode 0 walks the whole text without drawing and returns the line count, which starts at
        // 1, so even empty text counts one line.
        this.lineCount = (short) layoutText(null, x, y, width, height, 0, 0);
        // height must be at least lineHeight, since a zero linesPerPage makes the next division
        // throw ArithmeticException.
        this.linesPerPage = (short) (height / this.lineHeight);
        this.pageCount = (short) (this.lineCount / this.linesPerPage);
        // Rounds up: 7 lines at 3 per page gives 7 / 3 = 2, plus 1 for the remainder, so 3 pages.
        this.pageCount += this.lineCount % this.linesPerPage != 0 ? 1 : 0;
        // Pages are numbered from 1.
        this.pageIndex = 1;
        this.rowOffset = 0;
        this.pageStarts = null;
        // Rows start at -1 and are filled by the mode 1 pass below; that pass sees the same layout
        // as the counting pass, so the page numbers it writes stay within pageCount - 1.
        this.pageStarts = new int[this.pageCount][6];
        for (int i = 0; i < this.pageStarts.length; i++) {
            this.pageStarts[i][0] = -1;
            this.pageStarts[i][1] = -1;
            this.pageStarts[i][2] = -1;
            this.pageStarts[i][3] = -1;
            this.pageStarts[i][4] = -1;
            this.pageStarts[i][5] = -1;
        }
        layoutText(null, x, y, width, height, 0, 1);
        this.tickCount = 0;
        this.scrollY = scrollY;
        this.scrollDone = false;
        this.visibleEnd = 0;
    }

    /**
     * Draws the page at pageIndex in mode 2. With reveal on, each call shows one more char until
     * the page overflows or the text ends.
     */
    public final void drawPage(Graphics graphics, int color) {
        if (this.text == null) {
            return;
        }
        if (this.pageStarts == null) {
            return;
        }
        layoutText(graphics, this.regionX, this.regionY, this.regionWidth, this.regionHeight, color, 2);
    }

    public final void drawScrolling(Graphics graphics, int color, int step, int delay, boolean keepScrolling) {
        if (this.text == null) {
            return;
        }
        if (this.pageStarts == null) {
            return;
        }
        // Clips to the region so lines shifted by scrollY are cut at its edges; the clip is then
        // reset to the full 240 by 320 screen.
        graphics.setClip(this.regionX, this.regionY, this.regionWidth, this.regionHeight);
        layoutText(graphics, this.regionX, this.regionY + this.scrollY, this.regionWidth, this.regionHeight, color, 3);
        graphics.setClip(0, 0, 240, 320);
        // Movement stops once a full cycle sets scrollDone, unless keepScrolling keeps it going.
        if (keepScrolling || !this.scrollDone) {
            // Because tickCount starts at 0 and is compared with >, the text holds still for the
            // first delay + 1 calls.
            if (step != 0 && this.tickCount > delay) {
                this.scrollY += step;
                // For text shorter than one page, scrolling up past its own height (lineCount *
                // lineHeight) restarts it at the region's bottom and marks the cycle done.
                // Scrolling down past the bottom restarts it just above the top.
                if (this.lineCount < this.linesPerPage) {
                    if (this.scrollY <= 0 && absoluteValue(this.scrollY) > this.lineCount * this.lineHeight) {
                        this.scrollY = this.regionHeight;
                        this.scrollDone = true;
                    } else if (this.scrollY >= 0 && this.scrollY > this.regionHeight) {
                        this.scrollY = -(this.lineCount * this.lineHeight);
                    }
                } else if (step < 0 && this.scrollY + step < -(this.linesPerPage * this.lineHeight)) {
                    this.scrollY = 0;
                    this.pageIndex++;
                    if (this.pageIndex > this.pageCount) {
                        this.pageIndex = 1;
                        this.scrollY = (short) this.regionHeight;
                        this.scrollDone = true;
                    }
                } else if (step > 0 && this.scrollY + step > this.regionHeight) {
                    this.scrollY = -(this.lineCount * this.lineHeight);
                }
            }
            this.tickCount++;
        }
    }

    /**
     * Draws the string four times in outlineColor, shifted one pixel left, up, right and down,
     * then once in color at the exact position so the text sits on top of the outline. The
     * graphics colour is left at color.
     */
    public static final void drawOutlinedString(Graphics graphics, String str, int x, int y, int color, int outlineColor, int anchor) {
        int[][] offsets = {new int[]{-1, 0}, new int[]{0, -1}, new int[]{1, 0}, new int[]{0, 1}};
        graphics.setColor(outlineColor);
        for (int i = 0; i < offsets.length; i++) {
            graphics.drawString(str, x + offsets[i][0], y + offsets[i][1], anchor);
        }
        graphics.setColor(color);
        graphics.drawString(str, x, y, anchor);
    }

    public final int getPageCount() {
        return this.pageCount;
    }

    /**
     * rowOffset is the first line of the current page and always a multiple of linesPerPage, so
     * more rows exist when the next page's first line is below lineCount.
     */
    public final boolean hasMoreRows() {
        if (this.rowOffset + this.linesPerPage < this.lineCount) {
            return true;
        }
        return false;
    }

    public final boolean hasPreviousRows() {
        if (this.rowOffset > 0) {
            return true;
        }
        return false;
    }

    public final boolean isLastPage() {
        return !hasMoreRows();
    }

    /**
     * While the page is still being revealed, the first call completes it. Once it is finished, a
     * call moves rowOffset and pageIndex to the next page, or back to page 1 after the last page.
     */
    public final void advance() {
        if (isTextFinished()) {
            if (this.rowOffset + this.linesPerPage < this.lineCount) {
                this.rowOffset += this.linesPerPage;
                this.pageIndex++;
                return;
            }
            this.rowOffset = 0;
            this.pageIndex = 1;
            return;
        }
        finishText();
    }

    /**
     * Works like advance, but on the last fully shown page it returns true and leaves the position
     * unchanged instead of wrapping.
     */
    public final boolean advanceAndCheckEnd() {
        if (isTextFinished()) {
            if (this.rowOffset + this.linesPerPage < this.lineCount) {
                this.rowOffset += this.linesPerPage;
                this.pageIndex++;
                return false;
            }
            return true;
        }
        finishText();
        return false;
    }

    /**
     * On page 1 this wraps to the last page.
     */
    public final void retreat() {
        if (this.rowOffset > 0) {
            this.rowOffset -= this.linesPerPage;
            this.pageIndex--;
            return;
        }
        if (this.rowOffset == 0) {
            // Start of the last page: 7 lines at 3 per page gives 2 * 3 = 6. With 6 lines it also
            // gives 6, which equals lineCount, so the next step moves it back to 3.
            this.rowOffset = (short) ((this.lineCount / this.linesPerPage) * this.linesPerPage);
            this.pageIndex = this.pageCount;
            if (this.lineCount % this.linesPerPage == 0) {
                this.rowOffset -= this.linesPerPage;
            }
        }
    }

    /**
     * A page counts as finished once every char is revealed, or once the last mode 2 draw ran past
     * the page bottom.
     */
    public final boolean isTextFinished() {
        if (this.visibleEnd == this.text.length) {
            return true;
        }
        return this.overflowed;
    }

    /**
     * visibleEnd only grows while below text.length, so the text stays fully shown until a page
     * change resets it.
     */
    public final void finishText() {
        this.visibleEnd = this.text.length;
    }

    /**
     * Reports false while GameWorld.checkKeyDd2() returns true, whatever scrollDone holds.
     */
    public final boolean isScrollDone() {
        if (GameWorld.checkKeyDd2()) {
            return false;
        }
        return this.scrollDone;
    }

    public final void setScrollDone() {
        this.scrollDone = true;
    }

    /**
     * Draws an upward triangle with its apex at (x + size, y). Row i spans x + size - i to x +
     * size + i, with its two end pixels in edgeColor; the last row, the base, is drawn fully in
     * edgeColor. With size 3 the base runs from x to x + 6 at y + 3. Drawing is clipped to a (2 *
     * size + 1) by (size + 1) box.
     */
    public final void drawUpArrow(Graphics graphics, int x, int y, int fillColor, int edgeColor, int size) {
        graphics.setClip(x, y, (size * 2) + 1, size + 1);
        for (int i = 0; i <= size; i++) {
            graphics.setColor(fillColor);
            graphics.drawLine((x - i) + size, y + i, x + i + size, y + i);
            graphics.setColor(edgeColor);
            graphics.drawLine((x - i) + size, y + i, (x - i) + size, y + i);
            graphics.drawLine(x + i + size, y + i, x + i + size, y + i);
            if (i == size) {
                graphics.drawLine((x - i) + size, y + i, x + i + size, y + i);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Mirrors drawUpArrow: row i is drawn at y + size - i, so the apex is at the bottom (x + size,
     * y + size) and the edge-coloured base is the top row. Nothing is drawn while
     * GameWorld.checkKeyDd2() returns true.
     */
    public final void drawDownArrow(Graphics graphics, int x, int y, int fillColor, int edgeColor, int size) {
        if (GameWorld.checkKeyDd2()) {
            return;
        }
        graphics.setClip(x, y, (size * 2) + 1, size + 1);
        for (int i = 0; i <= size; i++) {
            graphics.setColor(fillColor);
            graphics.drawLine((x - i) + size, (y - i) + size, x + i + size, (y - i) + size);
            graphics.setColor(edgeColor);
            graphics.drawLine((x - i) + size, (y - i) + size, (x - i) + size, (y - i) + size);
            graphics.drawLine(x + i + size, (y - i) + size, x + i + size, (y - i) + size);
            if (i == size) {
                graphics.drawLine((x - i) + size, (y - i) + size, x + i + size, (y - i) + size);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a left-pointing triangle: column i at x + i spans y + size - i to y + size + i, so the
     * apex is at (x, y + size) and the base is the edge-coloured column at x + size.
     */
    public final void drawLeftArrow(Graphics graphics, int x, int y, int fillColor, int edgeColor, int size) {
        graphics.setClip(x, y, size + 1, (size * 2) + 1);
        for (int i = 0; i <= size; i++) {
            graphics.setColor(fillColor);
            graphics.drawLine(x + i, (y + i) + size, x + i, (y - i) + size);
            graphics.setColor(edgeColor);
            graphics.drawLine(x + i, (y + i) + size, x + i, (y + i) + size);
            graphics.drawLine(x + i, (y - i) + size, x + i, (y - i) + size);
            if (i == size) {
                graphics.drawLine(x + i, (y + i) + size, x + i, (y - i) + size);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws a right-pointing triangle: column i sits at x + size - i, so the apex is at (x + size,
     * y + size) and the base is the column at x.
     */
    public final void drawRightArrow(Graphics graphics, int x, int y, int fillColor, int edgeColor, int size) {
        graphics.setClip(x, y, size + 1, (size * 2) + 1);
        for (int i = 0; i <= size; i++) {
            graphics.setColor(fillColor);
            graphics.drawLine((x - i) + size, (y + i) + size, (x - i) + size, (y - i) + size);
            graphics.setColor(edgeColor);
            graphics.drawLine((x - i) + size, (y + i) + size, (x - i) + size, (y + i) + size);
            graphics.drawLine((x - i) + size, (y - i) + size, (x - i) + size, (y - i) + size);
            if (i == size) {
                graphics.drawLine((x - i) + size, (y + i) + size, (x - i) + size, (y - i) + size);
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    private int absoluteValue(int value) {
        if (value >= 0) {
            return value;
        }
        return -value;
    }

    /**
     * Walks the marked-up text. Mode 0 counts lines, mode 1 records where each page starts,
     * mode 2 draws the current page and mode 3 draws the scrolling region.
     */
    private int layoutText(Graphics graphics, int x, int y, int width, int height, int color, int mode) {
        if (graphics != null) {
            graphics.setFont(this.font);
        }
        if (graphics != null) {
            graphics.setColor(color);
        }
        // The underline, bold and outlined flags hold 0 or 1, currentColor is the last #c colour
        // or -1, and lines counts from 1, including the line in progress.
        int underline = 0;
        int bold = 0;
        int outlined = 0;
        int xOffset = 0;
        int lines = 1;
        int currentColor = -1;
        int outlineTextColor = 0;
        int outlineColor = 0;
        this.colorIndex++;
        this.colorIndex = this.colorIndex > colorTable.length - 1 ? 0 : this.colorIndex;
        String word = "";
        byte page = 1;
        this.overflowed = false;
        // In paged reveal mode, returning to page 1 from another page restarts the reveal at 0,
        // and each call then shows one more char. Every other mode walks the full text.
        if (mode == 2 && this.scrolling) {
            if (this.pageIndex == 1 && this.lastPageIndex != this.pageIndex) {
                this.lastPageIndex = (byte) this.pageIndex;
                this.visibleEnd = 0;
            }
            if (this.visibleEnd < this.text.length) {
                this.visibleEnd++;
            }
        } else {
            this.visibleEnd = this.text.length;
        }
        int index = 0;
        // A later page starts at its recorded index and restores the styles active there, so
        // markup opened on an earlier page still applies.
        if ((mode == 2 || mode == 3) && this.pageIndex > 1) {
            page = (byte) (this.pageIndex - 1);
            index = this.pageStarts[page][0];
            // With reveal on, a page change restarts the reveal at that page's first char.
            if (this.scrolling && this.lastPageIndex != this.pageIndex) {
                this.lastPageIndex = (byte) this.pageIndex;
                this.visibleEnd = index;
            }
            if (this.pageStarts[page][1] != -1) {
                graphics.setColor(this.pageStarts[page][1]);
            }
            if (this.pageStarts[page][2] == 1) {
                underline = 1;
            }
            if (this.pageStarts[page][3] == 1) {
                bold = 1;
            }
            if (this.pageStarts[page][4] != -1) {
                outlined = 1;
                outlineTextColor = this.pageStarts[page][4];
                outlineColor = this.pageStarts[page][5];
            }
        }
        for (; index < this.visibleEnd; index++) {
            // A markup code is '#' plus a letter, with digits where the code needs them. The
            // loop's own increment skips the code's last char: #c3 advances index by 2 here and by
            // 1 more in the loop. A '#' at the very end of the text reads past the array and
            // throws.
            if (this.text[index] == '#') {
                char code = this.text[index + 1];
                // #c plus one digit picks a colour from colorTable; a non-digit makes
                // Integer.parseInt throw NumberFormatException. currentColor is tracked even
                // without graphics, so the mode 1 pass can record it for page starts.
                if (code == 'c') {
                    if (graphics != null) {
                        graphics.setColor(colorTable[Integer.parseInt(new StringBuffer().append("").append(this.text[index + 2]).toString())]);
                    }
                    currentColor = colorTable[Integer.parseInt(new StringBuffer().append("").append(this.text[index + 2]).toString())];
                    index += 2;
                    continue;
                }
                if (code == 'u') {
                    underline = underline == 0 ? 1 : 0;
                    index++;
                    continue;
                }
                // Turning bold off restores the current #c colour, or the base colour if none was
                // set, because bold text was drawn in the cycling table colour.
                if (code == 'b') {
                    bold = bold == 0 ? 1 : 0;
                    if (bold == 0 && graphics != null) {
                        graphics.setColor(currentColor == -1 ? color : currentColor);
                    }
                    index++;
                    continue;
                }
                // #s with two digits starts outlining, taking the text and outline colours from
                // the table; the next #s ends it and consumes only its letter.
                if (code == 's') {
                    if (outlined == 0) {
                        outlined = 1;
                        outlineTextColor = colorTable[Integer.parseInt(new StringBuffer().append("").append(this.text[index + 2]).toString())];
                        outlineColor = colorTable[Integer.parseInt(new StringBuffer().append("").append(this.text[index + 3]).toString())];
                        index += 3;
                        continue;
                    }
                    outlined = 0;
                    if (graphics != null) {
                        graphics.setColor(color);
                    }
                    index++;
                    continue;
                }
                // #n resets the drawing colour and the three style flags to the base; in mode 1 it
                // also clears page rows from the current one onward.
                if (code == 'n') {
                    if (graphics != null) {
                        graphics.setColor(color);
                    }
                    underline = 0;
                    outlined = 0;
                    bold = 0;
                    if (mode == 1) {
                        for (int i = page; i < this.pageStarts.length; i++) {
                            this.pageStarts[i][0] = -1;
                            this.pageStarts[i][1] = -1;
                            this.pageStarts[i][2] = -1;
                            this.pageStarts[i][3] = -1;
                            this.pageStarts[i][4] = -1;
                            this.pageStarts[i][5] = -1;
                        }
                    }
                    index++;
                    continue;
                }
                // #t indents by one charWidth.
                if (code == 't') {
                    xOffset += this.charWidth;
                    index++;
                    continue;
                }
                // #r breaks the line like '\n' but is two chars long, so the page after it starts
                // at index + 2.
                if (code == 'r') {
                    xOffset = 0;
                    y += this.lineHeight;
                    lines++;
                    if (mode == 1 && (lines - 1) % this.linesPerPage == 0) {
                        this.pageStarts[page][0] = index + 2;
                        this.pageStarts[page][1] = currentColor == -1 ? -1 : currentColor;
                        this.pageStarts[page][2] = underline != 0 ? 1 : -1;
                        this.pageStarts[page][3] = bold != 0 ? 1 : -1;
                        this.pageStarts[page][4] = outlined != 0 ? outlineTextColor : -1;
                        this.pageStarts[page][5] = outlined != 0 ? outlineColor : -1;
                        page++;
                    } else {
                        // Mode 2 stops before the first line past the page and flags overflow.
                        // Mode 3 stops once y, already shifted by scrollY, passes the region's
                        // bottom.
                        if (mode == 2 && lines > this.linesPerPage) {
                            this.overflowed = true;
                            return lines;
                        }
                        if (mode == 3 && y > this.regionY + this.regionHeight) {
                            return lines;
                        }
                    }
                    index++;
                    continue;
                }
            } else if (this.text[index] == '\n') {
                xOffset = 0;
                y += this.lineHeight;
                lines++;
                if (mode == 1 && (lines - 1) % this.linesPerPage == 0) {
                    // The page after a newline starts at the next char.
                    this.pageStarts[page][0] = index + 1;
                    this.pageStarts[page][1] = currentColor == -1 ? -1 : currentColor;
                    this.pageStarts[page][2] = underline != 0 ? 1 : -1;
                    this.pageStarts[page][3] = bold != 0 ? 1 : -1;
                    this.pageStarts[page][4] = outlined != 0 ? outlineTextColor : -1;
                    this.pageStarts[page][5] = outlined != 0 ? outlineColor : -1;
                    page++;
                    continue;
                }
                if (mode == 2 && lines > this.linesPerPage) {
                    this.overflowed = true;
                    return lines;
                }
                if (mode == 3 && y > this.regionY + this.regionHeight) {
                    return lines;
                }
                continue;
            }
            if (index > this.text.length - 1) {
                return lines;
            }
            // Chars below 127 are laid out as words; all others are laid out as single glyphs.
            if (this.text[index] < 127) {
                // collect a run of ASCII characters up to a space, a wide glyph, a newline or a markup code
                int end = index;
                // The scan runs to text.length rather than visibleEnd, so in reveal mode a word
                // appears whole as soon as its first char is reached, while wide glyphs appear one
                // per step.
                while (end < this.text.length) {
                    if (this.text[end] < 127 && this.text[end] != ' ' && this.text[end] != '\n' && (this.text[end] != '#' || end == index)) {
                        word = new StringBuffer().append(word).append(this.text[end]).toString();
                        end++;
                        continue;
                    }
                    // When stopped by a wide glyph, newline or '#', end steps back to the word's
                    // last char so the loop increment lands on the stopper. A stopping space is
                    // left in place and then skipped, so spaces show only as the one-pixel gap
                    // added after each word.
                    if (this.text[end] >= 127 || this.text[end] == '\n' || this.text[end] == '#') {
                        end--;
                    }
                    break;
                }
                // Wraps before the word if the word plus a one-pixel gap would pass the right
                // edge; in mode 1 the recorded page start is the word's first char.
                if (((x + xOffset) + this.font.stringWidth(word)) + 1 > x + width) {
                    xOffset = 0;
                    y += this.lineHeight;
                    lines++;
                    if (mode == 1 && (lines - 1) % this.linesPerPage == 0) {
                        this.pageStarts[page][0] = index;
                        this.pageStarts[page][1] = currentColor == -1 ? -1 : currentColor;
                        this.pageStarts[page][2] = underline != 0 ? 1 : -1;
                        this.pageStarts[page][3] = bold != 0 ? 1 : -1;
                        this.pageStarts[page][4] = outlined != 0 ? outlineTextColor : -1;
                        this.pageStarts[page][5] = outlined != 0 ? outlineColor : -1;
                        page++;
                    } else {
                        if (mode == 2 && lines > this.linesPerPage) {
                            this.overflowed = true;
                            return lines;
                        }
                        if (mode == 3 && y > this.regionY + this.regionHeight) {
                            return lines;
                        }
                    }
                }
                // index now points at the word's last char, or at the space after it.
                index = end;
                // Bold words are drawn in the cycling table colour.
                if (graphics != null && bold != 0) {
                    graphics.setColor(colorTable[this.colorIndex]);
                }
                // drawOutlinedString leaves the graphics colour at outlineTextColor, so the plain
                // drawString below also uses that colour while outlining is on.
                if (graphics != null && outlined != 0) {
                    drawOutlinedString(graphics, word, x + xOffset, y, outlineTextColor, outlineColor, 0);
                }
                if (graphics != null) {
                    graphics.drawString(word, x + xOffset, y, 0);
                }
                // The underline runs along the line's bottom pixel row, y + lineHeight - 1.
                if (graphics != null && underline != 0) {
                    graphics.drawLine(x + xOffset, (y + this.lineHeight) - 1, (x + xOffset) + this.font.stringWidth(word), (y + this.lineHeight) - 1);
                }
                // Advances past the word plus a one-pixel gap.
                xOffset += this.font.stringWidth(word) + 1;
            } else {
                String glyph = new StringBuffer().append("").append(this.text[index]).toString();
                // Wide chars sit on a fixed charWidth grid, whatever their actual font width, and
                // wrap when the glyph plus a one-pixel gap would pass the right edge.
                if (((x + xOffset) + this.charWidth) + 1 > x + width) {
                    xOffset = 0;
                    y += this.lineHeight;
                    lines++;
                    if (mode == 1 && (lines - 1) % this.linesPerPage == 0) {
                        this.pageStarts[page][0] = index;
                        this.pageStarts[page][1] = currentColor == -1 ? -1 : currentColor;
                        this.pageStarts[page][2] = underline != 0 ? 1 : -1;
                        this.pageStarts[page][3] = bold != 0 ? 1 : -1;
                        this.pageStarts[page][4] = outlined != 0 ? outlineTextColor : -1;
                        this.pageStarts[page][5] = outlined != 0 ? outlineColor : -1;
                        page++;
                    } else {
                        if (mode == 2 && lines > this.linesPerPage) {
                            this.overflowed = true;
                            return lines;
                        }
                        if (mode == 3 && y > this.regionY + this.regionHeight) {
                            return lines;
                        }
                    }
                }
                if (graphics != null && bold != 0) {
                    graphics.setColor(colorTable[this.colorIndex]);
                }
                if (graphics != null && outlined != 0) {
                    drawOutlinedString(graphics, glyph, x + xOffset, y, outlineTextColor, outlineColor, 0);
                }
                if (graphics != null) {
                    graphics.drawString(glyph, x + xOffset, y, 0);
                }
                if (graphics != null && underline != 0) {
                    graphics.drawLine(x + xOffset, (y + this.lineHeight) - 1, (x + xOffset) + this.charWidth, (y + this.lineHeight) - 1);
                }
                // Each glyph takes charWidth plus one pixel.
                xOffset += this.charWidth + 1;
            }
            // Clears the word before the next char. The markup branches continue before reaching
            // this line, but they never set word.
            word = "";
        }
        // Returns the number of lines reached, which mode 0 uses as the total line count.
        return lines;
    }
}
