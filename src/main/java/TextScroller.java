/*
 * Lays out and draws a scrollable page of wrapped text, optionally with icons in front of tagged
 * lines and a scroll bar on the right. setBounds fills layout values shared by every instance and
 * has to run before any load method, since those wrap text to the width it computes. Each load
 * method refills the instance's lines and resets its scroll position, the scroll and page methods
 * move topIndex, and paint draws the rows from topIndex onward plus a bar when not every line
 * fits.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextScroller {
    private static int visibleRowsBase;
    private static int visibleRows;
    public static int originX;
    private static int originY;
    private static int areaHeight;
    public static int areaWidth;
    private static int textPadding;
    private static int padTop;
    private static int wrapWidth;
    private static int bottomEdge;
    private static int scrollBarX;
    private static int lineHeight;
    private static int extraOffset;
    private static int maxIconWidth;
    private static int iconJitterX = 0;
    private static int iconJitterY = 0;
    private static int scrollBarWidth = 0;
    private static Sprite[] icons = new Sprite[]{new Sprite(1), new Sprite(9)};
    private Vector lines = new Vector();
    private int topIndex = 0;
    private int pageSize;
    private boolean showIcons;
    public int drawX;
    public int drawY;

    public static void setBounds(int x, int y, int w, int h) {
        originX = x;
        originY = y;
        areaWidth = w;
        areaHeight = h;
        lineHeight = TextRenderer.getHeight(8);
        // Example with a height of 200 and 15-pixel lines: (200 - 8) / 15 gives 12 rows, 180
        // pixels tall; padTop is (200 - 180) >> 1 = 10, since minus binds before the shift, and
        // bottomEdge is 190.
        visibleRows = visibleRowsBase = (areaHeight - 8) / lineHeight;
        int rowsHeight = visibleRowsBase * lineHeight;
        bottomEdge = (padTop = areaHeight - rowsHeight >> 1) + rowsHeight;
        textPadding = 8;
        scrollBarWidth = SpriteSheet.frameWidth(176);
        // Text wraps in the width left of the scroll bar, and the bar sits 2 pixels in from the
        // right edge.
        wrapWidth = areaWidth - scrollBarWidth - 3;
        scrollBarX = areaWidth - scrollBarWidth - 2;
        maxIconWidth = 0;
        extraOffset = 0;
        // maxIconWidth becomes the indent of icon lines, and extraOffset is how far the tallest
        // icon exceeds one line.
        for (int i = 0; i < icons.length; ++i) {
            int w1;
            if (maxIconWidth < (w1 = Sprite.frameData[(icons[i]).animId][2])) {
                maxIconWidth = w1;
            }
            int h1;
            if (lineHeight + extraOffset < (h1 = Sprite.frameData[(icons[i]).animId][3])) {
                extraOffset = h1 - lineHeight;
            }
        }
        // Icon pages set aside four times extraOffset. With extraOffset 3 in the example above,
        // (200 - 8 - 12) / 15 = 12, but 12 * 15 + 12 = 192 exceeds 200 - 20 = 180, so one row is
        // dropped, leaving 11.
        if ((visibleRows = (areaHeight - 8 - (extraOffset << 2)) / lineHeight) * lineHeight + (extraOffset << 2) > areaHeight - (padTop << 1)) {
            --visibleRows;
        }
    }

    public final void loadTutorial(int index) {
        this.lines.removeAllElements();
        String text = TextRenderer.getString(new StringBuffer().append("TUT").append(index).toString());
        TextRenderer.wrapText(this.lines, text, 4, wrapWidth - textPadding);
        this.topIndex = 0;
        this.pageSize = visibleRowsBase;
        // paint uses drawX as the top y of the page; drawY starts as the full height.
        this.drawX = originY;
        this.drawY = areaHeight;
        // Short texts shrink the page and move it down by half the unused height: 8 lines on a
        // 12-row page at 15 pixels leave 60 pixels, so drawX grows by 30 and drawY drops by 60.
        if (this.pageSize > this.lines.size()) {
            int shift = (this.pageSize - this.lines.size()) * lineHeight;
            this.pageSize = this.lines.size();
            this.drawX += shift >> 1;
            this.drawY -= shift;
        }
        this.showIcons = false;
    }

    public final void clear() {
        this.lines.removeAllElements();
    }

    public final void scrollDown() {
        // Neither this nor pageDown moves topIndex past lines.size() - pageSize, so the last line
        // stays on the bottom row.
        if (this.topIndex + this.pageSize < this.lines.size()) {
            ++this.topIndex;
        }
    }

    public final void scrollUp() {
        if (this.topIndex > 0) {
            --this.topIndex;
        }
    }

    public final void pageDown() {
        if (this.topIndex + this.pageSize < this.lines.size()) {
            // A full page jump is taken only if another full page still follows; otherwise the
            // view clamps to the last page. With 30 lines, a page of 12 and topIndex 12, 36 is not
            // below 30, so topIndex becomes 18.
            if (this.topIndex + this.pageSize + this.pageSize < this.lines.size()) {
                this.topIndex += this.pageSize;
            } else {
                this.topIndex = this.lines.size() - this.pageSize;
            }
        }
    }

    public final void pageUp() {
        if (this.topIndex > 0) {
            if (this.topIndex - this.pageSize > 0) {
                this.topIndex -= this.pageSize;
            } else {
                this.topIndex = 0;
            }
        }
    }

    public final void loadHelp(int index, boolean showSprites) {
        this.lines.removeAllElements();
        String text;

        if (index == 1) {
            text = TextRenderer.getString("HLP1");
        } else if (index == 2) {
            text = TextRenderer.getString("HLP2");
        } else {
            text = TextRenderer.getString("HLP3");
        }

        String[] textLines = TextRenderer.split(text, '\n');
        for (int line = 0; line < textLines.length; ++line) {
            TextRenderer.wrapText(this.lines, textLines[line], 4, wrapWidth - textPadding);
        }

        this.topIndex = 0;
        this.drawX = originY;
        this.drawY = areaHeight;
        // Icon pages use the smaller visibleRows to make room for taller icon rows; each jitter is
        // a doubled random pick, so 41 plus an even offset chooses the frame drawn under the %bm%
        // and %tm% icons.
        if (showSprites) {
            this.showIcons = true;
            this.pageSize = visibleRows;
            iconJitterX = GameScreen.randomRange(0, 5) << 1;
            iconJitterY = GameScreen.randomRange(0, 5) << 1;
        } else {
            this.showIcons = false;
            this.pageSize = visibleRowsBase;
        }
    }

    public final void updateIcons() {
        if (this.showIcons) {
            (icons[0]).advance();
            (icons[1]).advance();
        }
    }

    public final void loadTwoTexts(String text1, String text2) {
        this.lines.removeAllElements();
        TextRenderer.wrapText(this.lines, text1, 4, wrapWidth - textPadding);
        TextRenderer.wrapText(this.lines, text2, 4, wrapWidth - textPadding);
        this.topIndex = 0;
        this.showIcons = false;
        this.pageSize = visibleRowsBase;
        this.drawX = originY;
        this.drawY = areaHeight;
    }

    public final void loadAbout() {
        this.lines.removeAllElements();
        String text;
        String prefix;
        int pos;
        // The first %VER% is replaced by the VER string, a space, Main.appVersion and the provID
        // string in parentheses.
        if ((pos = (text = TextRenderer.getString("ABOUT_TXT")).indexOf("%VER%")) != -1) {
            prefix = TextRenderer.getString("VER");
            text = new StringBuffer().append(text.substring(0, pos)).append(new StringBuffer().append(prefix).append(" ").append(Main.appVersion).append(" (").append(TextRenderer.getString("provID")).append(")").toString()).append(text.substring(pos + "%VER%".length())).toString();
        }

        // Each pass searches from the start again, so every %-% marker is handled: screens up to
        // 176 pixels wide get "- " in its place and wider screens drop it; the % % loop below does
        // the same with a single space.
        for (pos = text.indexOf("%-%"); pos != -1; pos = text.indexOf("%-%")) {
            if (GameDisplay.screenWidth <= 176) {
                text = new StringBuffer().append(text.substring(0, pos)).append("- ").append(text.substring(pos + "%-%".length())).toString();
            } else {
                text = new StringBuffer().append(text.substring(0, pos)).append(text.substring(pos + "%-%".length())).toString();
            }
        }

        for (pos = text.indexOf("% %"); pos != -1; pos = text.indexOf("% %")) {
            if (GameDisplay.screenWidth <= 176) {
                text = new StringBuffer().append(text.substring(0, pos)).append(" ").append(text.substring(pos + "% %".length())).toString();
            } else {
                text = new StringBuffer().append(text.substring(0, pos)).append(text.substring(pos + "% %".length())).toString();
            }
        }

        String[] aboutLines = TextRenderer.split(text, '\n');

        for (pos = 0; pos < aboutLines.length; ++pos) {
            TextRenderer.wrapText(this.lines, aboutLines[pos], 4, wrapWidth - textPadding);
        }

        this.topIndex = 0;
        this.showIcons = false;
        this.topIndex = 0;
        this.showIcons = false;
        this.pageSize = visibleRowsBase;
        this.drawX = originY;
        this.drawY = areaHeight;
    }

    public final void paint(Graphics g) {
        if (this.lines != null) {
            int startX = originX + textPadding;
            int scrollY = this.drawX + padTop;
            int totalLines = this.lines.size();
            int endRow = this.topIndex + (this.lines.size() < this.pageSize ? totalLines : this.pageSize);
            int row;
            if (this.showIcons) {
                int adjustY = GameDisplay.screenWidth <= 132 ? 2 : 0;

                for (row = this.topIndex; row < endRow; ++row) {
                    String line;
                    // For a tagged line the row is first pushed down by extraOffset, the icon is
                    // drawn at startX, and the text follows at an indent of maxIconWidth.
                    if ((line = (String) this.lines.elementAt(row)).startsWith("%")) {
                        scrollY += extraOffset;
                        if (line.startsWith("%bm%")) {
                            SpriteSheet.drawFrame(g, startX, scrollY + adjustY, 41 + iconJitterX, 20);
                            icons[0].draw(g, startX, scrollY + adjustY);
                        } else if (line.startsWith("%ac%")) {
                            icons[1].draw(g, startX, scrollY + adjustY);
                        } else if (line.startsWith("%tm%")) {
                            SpriteSheet.drawFrame(g, startX, scrollY + adjustY, 41 + iconJitterY, 20);
                            SpriteSheet.drawFrame(g, startX, scrollY + adjustY, 38, 20);
                        } else {
                            int iconWidth;
                            if (line.startsWith("%tl%")) {
                                iconWidth = SpriteSheet.frameWidth(99);

                                // %tl% repeats frame 99 across the icon column while a whole copy
                                // still fits in maxIconWidth; %sh% steps by half the width of
                                // frame 7 while drawing frame 39.
                                for (int offset = 0; offset <= maxIconWidth - iconWidth; offset += iconWidth) {
                                    SpriteSheet.drawFrame(g, startX + offset, scrollY + adjustY, 99, 20);
                                }
                            } else if (line.startsWith("%sh%")) {
                                int halfWidth = SpriteSheet.frameWidth(7) >> 1;

                                for (int offset = 0; offset <= maxIconWidth - halfWidth; offset += halfWidth) {
                                    SpriteSheet.drawFrame(g, startX + offset, scrollY + adjustY, 39, 20);
                                }
                            }
                        }

                        // Every icon tag is four characters long
                        TextRenderer.drawString(g, line.substring(4), startX + maxIconWidth, scrollY, 20, 8);
                    } else {
                        TextRenderer.drawString(g, line, startX, scrollY, 20, 8);
                    }

                    scrollY += lineHeight;
                }
            } else {
                int textX = GameDisplay.screenWidth >> 1;
                // Plain pages centre each line on the screen (anchor 17 is TOP | HCENTER), shifted
                // left by half the bar width plus 3 when a scroll bar is drawn.
                if (totalLines > this.pageSize) {
                    textX -= scrollBarWidth + 3 >> 1;
                }

                for (row = this.topIndex; row < endRow; ++row) {
                    TextRenderer.drawString(g, (String) this.lines.elementAt(row), textX, scrollY, 17, 8);
                    scrollY += lineHeight;
                }
            }

            if (totalLines > this.pageSize) {
                // The bar is a top cap (frame 169), as many whole track segments (frame 176) as
                // fit in the track, and a bottom cap (frame 167), each centred on barX.
                int arrowHeight = SpriteSheet.frameHeight(176);
                int thumbHeight = SpriteSheet.frameHeight(169) + SpriteSheet.frameHeight(167);
                int trackHeight = bottomEdge - padTop - thumbHeight;
                int halfThumb = thumbHeight >> 1;
                int stepCount = trackHeight / arrowHeight;
                int barTop = this.drawX + padTop;
                int barX = originX + scrollBarX;
                SpriteSheet.drawFrame(g, barX, barTop, 169, 17);
                int stepY = barTop + halfThumb;
                for (int step = 0; step < stepCount; ++step) {
                    SpriteSheet.drawFrame(g, barX, stepY, 176, 17);
                    stepY += arrowHeight;
                }

                SpriteSheet.drawFrame(g, barX, stepY, 167, 17);
                int filledLength = stepCount * arrowHeight;
                int indicatorHeight = SpriteSheet.frameHeight(182);
                int hiddenLines = totalLines - this.pageSize;
                // The indicator moves in proportion to topIndex over the hidden lines: with 10
                // segments of 15 pixels, a 20-pixel indicator, 18 hidden lines and topIndex 9, it
                // sits (150 - 20) * 9 / 18 = 65 pixels into the track, reaching the end on the
                // last page.
                int indicatorOffset = hiddenLines != 0 ? (filledLength - indicatorHeight) * this.topIndex / hiddenLines : 0;
                SpriteSheet.drawFrame(g, barX, this.drawX + padTop + halfThumb + indicatorOffset, 182, 17);
            }

        }
    }
}
