/*
 * Lays out and draws a text string, either as one line or wrapped into positioned fragments that
 * may carry links, in a primary font with a fallback used when the primary cannot show the text.
 * Changes to text, fonts, text color, alignment, wrapping and clip sizes mark the layout dirty,
 * and layout() recomputes lines, size and visible extent lazily on the next query or paint.
 * paint() either blits an ARGB image built by renderImage() or draws each fragment directly, first
 * every offset segment copy and then the text itself. A state machine of delay, scroll and pause
 * phases, advanced from the viewport clock during paint or onLayoutChanged(), moves a vertical or
 * horizontal scroll offset under a clip.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollingText extends Sprite {

    /**
     * Scroll phases run in a cycle: wait initialDelay, advance the offset, then hold for idleDelay
     * before restarting at offset zero.
     */
    private static final int STATE_DELAYING = 0;
    private static final int STATE_SCROLLING = 1;
    private static final int STATE_PAUSED = 2;

    /**
     * Only these scrollMode values let updateScroll move the offset; any other value, including
     * the default 0, leaves it unchanged.
     */
    private static final int SCROLL_VERTICAL = 3;
    private static final int SCROLL_HORIZONTAL = 5;

    /**
     * Row alignment applies to wrapped text only; a single unwrapped line is never shifted.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;

    private int scrollState;
    private long stateTime;
    /**
     * Time of the last offset advance; it is left unchanged while the elapsed time still yields
     * under one pixel, so short frames accumulate.
     */
    private long lastTick;
    /**
     * Start of the current pause; it begins at 0, so the first update restarts the cycle as soon
     * as the clock exceeds idleDelay.
     */
    private long pauseTime;
    private int scrollOffset;
    private long initialDelay;
    private long idleDelay;
    /**
     * Speed in pixels per second, applied as elapsed * scrollSpeed / 1000.
     */
    private long scrollSpeed;

    private String text;
    /**
     * Wrapped TextLine fragments, or null when the text is drawn as a single line or there is no
     * text or font.
     */
    private Vector lines;

    private TextFont font;
    private TextFont fallbackFont;
    /**
     * Font used after layout: the primary, or the fallback when the primary's containsText check
     * fails.
     */
    private TextFont activeFont;
    private int textColor;

    /**
     * Wrap width in pixels; -1 together with wrap off means the text stays on one line.
     */
    private int clipWidth;
    /**
     * Line cap handed to wrapping; -1 when unset.
     */
    private int maxLines;
    /**
     * Height above which vertical clipping and scrolling apply; -1 when unset.
     */
    private int scrollLimit;
    /**
     * Visible height set by layout: whole lines within scrollLimit, or else the full text height.
     */
    private int scrollExtent;
    /**
     * Visible width for horizontal clipping and scrolling; -1 when unset.
     */
    private int pageWidth;

    private boolean layoutDirty;
    private boolean wrap;
    private boolean escapedTags;

    private int textWidth;
    private int textHeight;

    private int scrollMode;
    private int alignment;

    /**
     * Selection colors for the unfocused and focused states; a negative value skips that box,
     * which includes the -1 borders and the 0xFFffffff backgrounds, since that literal is -1 as an
     * int.
     */
    private int selectedBg;
    private int selectedBorder;
    private int selectedText;
    private int focusedBg;
    private int focusedBorder;
    private int focusedText;

    /**
     * Link index of the selected fragments, or -1 for none.
     */
    private int selectedIndex;
    private boolean focused;

    /**
     * TextSegment offset copies drawn beneath the text, each in its own color.
     */
    private Vector segments;

    /**
     * When set, paint draws from cachedImage; imageOffsetX and imageOffsetY place that image
     * relative to the text origin.
     */
    private boolean cacheEnabled;
    private Image cachedImage;
    private int imageOffsetX;
    private int imageOffsetY;

    /**
     * Uses the platform default font with no fallback; -1 marks every size and limit as unset, and
     * the paused phase with pauseTime 0 starts the scroll cycle on the first update.
     */
    public ScrollingText(Viewport panel) {
        super(panel);
        scrollState = STATE_PAUSED;
        clipWidth = -1;
        maxLines = -1;
        scrollLimit = -1;
        scrollExtent = -1;
        pageWidth = -1;
        wrap = false;
        selectedBg = 0xFFffffff;
        selectedBorder = -1;
        focusedBg = 0xFFffffff;
        focusedBorder = -1;
        focusedText = 0xffffff;
        selectedText = 0xffffff;
        selectedIndex = -1;
        alignment = 0;
        scrollMode = 0;
        segments = new Vector();
        cacheEnabled = true;
        setFonts(new FontWrapper(Font.getDefaultFont()), null);
    }

    public ScrollingText(Viewport panel, String str, TextFont font,
            int color) {
        super(panel);
        scrollState = STATE_PAUSED;
        clipWidth = -1;
        maxLines = -1;
        scrollLimit = -1;
        scrollExtent = -1;
        pageWidth = -1;
        wrap = false;
        selectedBg = 0xFFffffff;
        selectedBorder = -1;
        focusedBg = 0xFFffffff;
        focusedBorder = -1;
        focusedText = 0xffffff;
        selectedText = 0xffffff;
        selectedIndex = -1;
        alignment = 0;
        scrollMode = 0;
        segments = new Vector();
        cacheEnabled = true;
        configure(str, font, null, color);
    }

    public ScrollingText(Viewport panel, String str, TextFont font,
            TextFont fallback, int color) {
        super(panel);
        scrollState = STATE_PAUSED;
        clipWidth = -1;
        maxLines = -1;
        scrollLimit = -1;
        scrollExtent = -1;
        pageWidth = -1;
        wrap = false;
        selectedBg = 0xFFffffff;
        selectedBorder = -1;
        focusedBg = 0xFFffffff;
        focusedBorder = -1;
        focusedText = 0xffffff;
        selectedText = 0xffffff;
        selectedIndex = -1;
        alignment = 0;
        scrollMode = 0;
        segments = new Vector();
        cacheEnabled = true;
        configure(str, font, fallback, color);
    }

    public final synchronized String getText() {
        return text;
    }

    public final synchronized void configure(String text, TextFont font,
            TextFont fallback, int color) {
        setTextColor(color);
        setText(text);
        setFonts(font, fallback);
    }

    /**
     * A null text always marks the layout dirty, and an equal string is ignored; because layout
     * stores the unescaped text, the comparison is made against that form.
     */
    public final synchronized void setText(String text) {
        if (text == null || !text.equals(this.text)) {
            this.text = text;
            markDirty();
        }
    }

    public final synchronized void setAlignment(int mode) {
        alignment = mode;
        markDirty();
    }

    /**
     * Sets the unfocused selection background and text color, and resets the border to -1 so no
     * outline is drawn.
     */
    public final synchronized void setBgColors(int background,
            int foreground) {
        selectedBg = background;
        selectedBorder = -1;
        selectedText = foreground;
    }

    public final synchronized void setSelectionColors(
            int bgColor, int borderColor, int textColor) {
        focusedBg = bgColor;
        focusedBorder = borderColor;
        focusedText = textColor;
    }

    /**
     * Same as setBgColors: the first argument is the background and the second the text color.
     */
    public final synchronized void setColors(int normal, int selected) {
        setBgColors(normal, selected);
    }

    public final synchronized void setHighlightColors(int bgColor, int borderColor, int textColor) {
        setSelectionColors(bgColor, borderColor, textColor);
    }

    /**
     * Returns to the paused phase at offset 0, so the cycle restarts once idleDelay has passed
     * since the recorded pauseTime.
     */
    public final synchronized void setScrollMode(int mode) {
        scrollMode = mode;
        scrollState = STATE_PAUSED;
        scrollOffset = 0;
        markDirty();
    }

    public final synchronized void setWrap(boolean wrap) {
        setWrapOptions(wrap, false);
    }

    public final synchronized void setWrapOptions(boolean wrap,
            boolean escapedTags) {
        this.wrap = wrap;
        this.escapedTags = escapedTags;
        markDirty();
    }

    /**
     * Adds an offset copy drawn before, and so beneath, the text in the given color.
     */
    public final synchronized void addSegment(int dx, int dy,
            int color) {
        segments.addElement(new TextSegment(dx, dy, color));
    }

    /**
     * Runs layout first because the choice of the fallback font is made there.
     */
    public final synchronized TextFont getActiveFont() {
        layout();
        return activeFont;
    }

    public final synchronized void setFont(TextFont font) {
        setFonts(font, null);
    }

    /**
     * Resets the active font to the primary; layout may switch it to the fallback again.
     */
    public final synchronized void setFonts(TextFont font,
            TextFont fallback) {
        this.font = font;
        fallbackFont = fallback;
        activeFont = font;
        markDirty();
    }

    public final synchronized int getTextColor() {
        return textColor;
    }

    public final synchronized void setTextColor(int color) {
        textColor = color;
        markDirty();
    }

    public final synchronized int getNodeWidth() {
        layout();
        return textWidth;
    }

    public final synchronized int getNodeHeight() {
        layout();
        return textHeight;
    }

    public final synchronized void setClipWidth(int width) {
        clipWidth = width;
        markDirty();
    }

    /**
     * Sets the line cap handed to wrapping, not a height in pixels.
     */
    public final synchronized void setClipHeight(int lines) {
        maxLines = lines;
        markDirty();
    }

    /**
     * Drops only the cached image, so the next paint rebuilds it while the layout stays as it is,
     * which is all a selection change needs.
     */
    public final synchronized void invalidateImage() {
        cachedImage = null;
    }

    /**
     * Builds the image only when caching is on, no image exists yet, the active font can render to
     * pixels and the text has a nonzero size; otherwise cachedImage stays null and paint draws
     * directly.
     */
    private synchronized void ensureImage() {
        if (!cacheEnabled) {
            return;
        }
        if (cachedImage == null) {
            layout();
            if (activeFont == null) {
                return;
            }
            if (activeFont.canRender()) {
                if (textWidth <= 0 || textHeight <= 0) {
                    return;
                }
                cachedImage = renderImage();
            }
        }
    }

    /**
     * Forces a relayout, discards the cached image and asks the viewport to repaint.
     */
    private synchronized void markDirty() {
        layoutDirty = true;
        invalidateImage();
        viewport.markDirty();
    }

    private synchronized void layout() {
        if (!layoutDirty) {
            return;
        }
        // Cleared before measuring so that getNodeHeight and getActiveFont, which call layout
        // again further down, return at once instead of recursing.
        layoutDirty = false;
        if (text == null || font == null) {
            lines = null;
            textWidth = 0;
            textHeight = 0;
        } else {
            // Stores the unescaped form back into text, so later wrapping and width checks see the
            // plain string.
            text = CanvasUtil.unescape(text);
            // With no wrap width and wrapping off the text is drawn as one line, and the fallback
            // is used only if the primary font cannot show the whole string.
            if (clipWidth == -1 && !wrap) {
                lines = null;
                if (fallbackFont != null && !font.containsText(text)) {
                    activeFont = fallbackFont;
                } else {
                    activeFont = font;
                }
            } else {
                activeFont = font;
                lines = (clipWidth == -1 && !wrap ? null : CanvasUtil
                        .wrapText(text, clipWidth, activeFont, textColor,
                        scrollMode, wrap, escapedTags, maxLines));
                // Wraps with the primary font first; if any fragment is not covered by that font,
                // the whole text is wrapped again once with the fallback, because fragment widths
                // depend on the font.
                if (lines != null && fallbackFont != null) {
                    for (int i = 0; i < lines.size(); i++) {
                        TextLine fragment = (TextLine) lines.elementAt(i);
                        if (!font.containsText(fragment.text)) {
                            activeFont = fallbackFont;
                            lines = (clipWidth == -1 && !wrap
                                    ? null : CanvasUtil.wrapText(text,
                                    clipWidth, activeFont, textColor, scrollMode,
                                    wrap, escapedTags, maxLines));
                            break;
                        }
                    }
                }
            }
            // A single line takes its size from the font's string width and height.
            if (lines == null) {
                textWidth = activeFont.stringWidth(text);
                textHeight = activeFont.getHeight();
            } else {
                // Wrapped text takes the bounding box of all fragments, using each fragment's own
                // font height; for example, a fragment at y 24 with a 12 px font makes the height
                // at least 36.
                textWidth = 0;
                textHeight = 0;
                for (int i = 0; i < lines.size(); i++) {
                    TextLine frag = (TextLine) lines.elementAt(i);
                    int right = frag.offset + frag.width;
                    if (right > textWidth) {
                        textWidth = right;
                    }
                    int bottom = frag.y + frag.slot.font.getHeight();
                    if (bottom > textHeight) {
                        textHeight = bottom;
                    }
                }
                // Alignment runs after textWidth is known because it shifts rows within that
                // width.
                applyAlignment();
            }
        }
        // The extent is computed even when scrolling is off; with no limit, or with text that
        // fits, the whole height is visible.
        if (scrollLimit != -1 && getNodeHeight() > scrollLimit) {
            // visible height is the largest whole number of lines that fits the limit
            int fontHeight = getActiveFont().getHeight();
            int h = 0;
            // The do-while always counts one line, so a limit below the font height still shows
            // one line: a 12 px font with limit 40 gives 36, and with limit 10 it gives 12.
            do {
                h += fontHeight;
            } while (h + fontHeight <= scrollLimit);
            scrollExtent = h;
        } else {
            scrollExtent = getNodeHeight();
        }
    }

    /**
     * Advances the scroll phase to time now; it does nothing unless scrollMode is vertical or
     * horizontal.
     */
    private synchronized void updateScroll(long now) {
        if (scrollMode != SCROLL_VERTICAL && scrollMode != SCROLL_HORIZONTAL) {
            return;
        }
        switch (scrollState) {
            case STATE_DELAYING:

                // lastTick starts here, so the first step is measured from the end of the delay.
                if (now - stateTime > initialDelay) {
                    scrollState = STATE_SCROLLING;
                    lastTick = now;
                }
                break;
            case STATE_SCROLLING:
                // Pixels to move are elapsed * scrollSpeed / 1000, truncated: at 15 px/s, 50 ms
                // gives 0, so nothing changes and the time keeps accumulating, while 100 ms gives
                // 1.
                long elapsed = now - lastTick;
                if (elapsed * scrollSpeed / 1000L == 0L) {
                    break;
                }
                lastTick = now;
                int nextOffset = scrollOffset + (int) (elapsed * scrollSpeed / 1000L);
                // Vertical scrolling pauses once the offset reaches text height minus the visible
                // extent, and keeps the step that reached or passed that point.
                if (scrollMode == SCROLL_VERTICAL) {
                    if (nextOffset >= textHeight - getScrollExtent()) {
                        scrollState = STATE_PAUSED;
                        pauseTime = now;
                    }
                    scrollOffset = nextOffset;
                } else if (scrollMode == SCROLL_HORIZONTAL) {
                    // Horizontal scrolling clamps the offset to the overflow: width 200 with
                    // pageWidth 120 stops at 80; if the text fits, the offset is left as it was.
                    if (nextOffset >= getNodeWidth() - pageWidth) {
                        if (getNodeWidth() - pageWidth > 0) {
                            scrollOffset = getNodeWidth() - pageWidth;
                        }
                        scrollState = STATE_PAUSED;
                        pauseTime = now;
                    } else {
                        scrollOffset = nextOffset;
                    }
                }
                break;

            case STATE_PAUSED:
                // After idleDelay the cycle restarts from offset 0; for horizontal scrolling
                // pauseTime is also reset to 0.
                if (now - pauseTime > idleDelay) {
                    if (scrollMode == SCROLL_HORIZONTAL && pauseTime > 0L) {
                        pauseTime = 0L;
                    }
                    restartScroll(now);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Jumps back to offset 0 and starts the initial delay from now.
     */
    private synchronized void restartScroll(long now) {
        stateTime = now;
        scrollState = STATE_DELAYING;
        scrollOffset = 0;
    }

    /**
     * Shifts every fragment of a wrapped row by the same amount within textWidth; left alignment
     * needs no change.
     */
    private synchronized void applyAlignment() {
        if (alignment == ALIGN_LEFT) {
            return;
        }
        int lastLine = -1;
        int shift = 0;
        // Walks the fragments from the last one, so the first fragment met for each y is the row's
        // last, and its right edge sets the shift for the row; the fragments of a row must be
        // contiguous for this to hold.
        for (int i = lines.size() - 1; i >= 0; i--) {
            TextLine frag = (TextLine) lines.elementAt(i);
            if (frag.y != lastLine) {
                lastLine = frag.y;
                int right = frag.offset + frag.width;

                // For textWidth 100 and a row ending at 60, the centered shift is 20 and the right
                // shift is 40; integer division rounds odd centered gaps down.
                switch (alignment) {
                    case ALIGN_CENTER:
                        shift = (textWidth - right) / 2;
                        break;
                    case ALIGN_RIGHT:
                        shift = textWidth - right;
                        break;
                    default:
                        shift = 0;
                        break;
                }
            }
            frag.offset += shift;
        }
    }

    /**
     * Does no layout work for sprites that are off screen, and draws nothing when there is no
     * text.
     */
    public final synchronized void paint(Graphics g) {
        if (!isOnScreen()) {
            return;
        }
        layout();
        int[] savedClip = null;
        if (text == null) {
            return;
        }

        ensureImage();
        // Direct drawing path, used when no cached image exists.
        if (cachedImage == null) {

            // each segment is an offset copy in its own color; index -1 draws the text itself last
            for (int seg = segments.size() - 1; seg >= -1; seg--) {
                int originX = super.screenX;
                int originY = super.screenY;
                int segColor = 0;
                if (seg >= 0) {
                    TextSegment ts = (TextSegment) segments.elementAt(seg);
                    originX += ts.dx;
                    originY += ts.dy;
                    segColor = ts.color;
                }
                // Vertical scrolling, or text taller than scrollLimit, clips to clipWidth by
                // scrollExtent and moves the text up by the offset; horizontal scrolling, or a set
                // pageWidth, clips to pageWidth and moves the text left. clipRect intersects with
                // the current clip, so that clip is saved first.
                if (scrollMode == SCROLL_VERTICAL || scrollLimit != -1 && getNodeHeight() > scrollLimit) {
                    savedClip = new int[]{
                        g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
                    };
                    updateScroll(viewport.getTimeMillis());
                    g.clipRect(originX, originY, clipWidth, scrollExtent);
                    originY -= scrollOffset;
                } else if (scrollMode == SCROLL_HORIZONTAL || pageWidth != -1) {
                    savedClip = new int[]{
                        g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
                    };
                    updateScroll(viewport.getTimeMillis());
                    g.clipRect(originX, originY, pageWidth, scrollExtent);
                    originX -= scrollOffset;
                }
                if (lines == null) {
                    // Unwrapped text uses the segment color for copies and textColor for the text
                    // itself.
                    g.setColor(seg >= 0 ? segColor : textColor);
                    activeFont.drawString(g, text, originX, originY, Graphics.LEFT | Graphics.TOP);
                } else {
                    for (int i = 0; i < lines.size(); i++) {
                        TextLine frag = (TextLine) lines.elementAt(i);
                        // A fragment is highlighted when its link index matches selectedIndex;
                        // fragments without a link have a negative index.
                        boolean selected = frag.linkIndex >= 0 && frag.linkIndex == selectedIndex;
                        if (selected) {
                            int bgc;
                            if (seg >= 0) {
                                bgc = segColor;
                            } else {
                                bgc = focused ? focusedBg : selectedBg;
                            }
                            // The box starts 2 px left of and 1 px above the fragment.
                            if (bgc >= 0) {
                                g.setColor(bgc);
                                g.fillRect(originX + frag.offset - 2, originY + frag.y - 1, frag.width + 2, frag.slot.font.getHeight());
                            }
                        }

                        TextFont fragFont = frag.slot.font;

                        if (selected) {
                            g.setColor(seg >= 0 ? segColor
                                    : (focused ? focusedText : selectedText));
                        } else {
                            // Unselected fragments keep their own color from the wrap slot.
                            g.setColor(seg >= 0 ? segColor : frag.slot.color);
                        }
                        fragFont.drawString(g, frag.text, originX + frag.offset, originY + frag.y, Graphics.LEFT | Graphics.TOP);

                        // Borders and underlines are drawn only on the final pass for the text
                        // itself, not for segment copies.
                        if (seg >= 0) {
                            continue;
                        }
                        if (selected) {
                            int bc = focused ? focusedBorder : selectedBorder;
                            if (bc >= 0) {
                                g.setColor(bc);
                                g.drawRect(originX + frag.offset - 2, originY + frag.y - 1, frag.width + 2, frag.slot.font.getHeight());
                            }
                        } else if (frag.linkIndex >= 0) {
                            // Links are underlined 2 px below the active font's baseline, across
                            // the fragment's width.
                            int underlineY = originY + frag.y + activeFont.getBaseline() + 2;
                            g.setStrokeStyle(Graphics.SOLID);
                            g.drawLine(originX + frag.offset, underlineY,
                                    originX + frag.offset + frag.width - 1,
                                    underlineY);
                        }
                    }
                }
                // Restoring the clip after each pass keeps the next segment's clipRect from
                // intersecting with this one.
                if (savedClip != null) {
                    g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
                }
            }
        } else {
            // Cached path: the image already holds the segments, selection boxes and underlines,
            // so only clipping, scrolling and placement happen here.
            int originX = super.screenX;
            int originY = super.screenY;
            // Vertical clipping here needs text taller than scrollLimit; with scrollLimit -1, any
            // text qualifies once vertical mode is on.
            if ((scrollMode == SCROLL_VERTICAL || scrollLimit != -1) && textHeight > scrollLimit) {
                savedClip = new int[]{
                    g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
                };
                updateScroll(viewport.getTimeMillis());
                g.clipRect(originX, originY, clipWidth, scrollExtent);
                originY -= scrollOffset;
            } else if (scrollMode == SCROLL_HORIZONTAL) {
                savedClip = new int[]{
                    g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
                };
                updateScroll(viewport.getTimeMillis());
                // The horizontal clip keeps the current clip height instead of using scrollExtent.
                g.clipRect(originX, originY, pageWidth, g.getClipHeight());
                originX -= scrollOffset;
            }
            // The image carries margins for segment spread and selection boxes; these
            // always-negative offsets move it so its text origin lands on originX, originY.
            originX += imageOffsetX;
            originY += imageOffsetY;
            if (cachedImage == null) {
                ensureImage();
            }
            if (cachedImage != null) {
                g.drawImage(cachedImage, originX, originY, Graphics.LEFT | Graphics.TOP);
            }
        }
        if (savedClip != null) {
            g.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
        }
    }

    /**
     * Renders everything the direct path would draw into an ARGB buffer, so later paints only blit
     * it.
     */
    private synchronized Image renderImage() {
        if (textWidth <= 0 || textHeight <= 0) {
            return null;
        }
        int offMinX = 0;
        int offMinY = 0;
        int offMaxX = 0;
        int offMaxY = 0;
        // Min and max start at 0, so the text itself lies inside the bounds along with every
        // segment offset.
        for (int i = segments.size() - 1; i >= 0; i--) {
            TextSegment ts = (TextSegment) segments.elementAt(i);
            if (ts.dx < offMinX) {
                offMinX = ts.dx;
            }
            if (ts.dx > offMaxX) {
                offMaxX = ts.dx;
            }
            if (ts.dy < offMinY) {
                offMinY = ts.dy;
            }
            if (ts.dy > offMaxY) {
                offMaxY = ts.dy;
            }
        }
        // Adds the segment spread plus 4 px of width and 2 px of height for selection boxes, which
        // reach 2 px left and 1 px up: textWidth 50 with segment dx -1 and +2 gives width 57 and
        // imageOffsetX -3, so the text starts at x 3.
        int imgW = textWidth + (offMaxX - offMinX) + 4;
        int imgH = textHeight + (offMaxY - offMinY) + 2;
        imageOffsetX = offMinX - 2;
        imageOffsetY = offMinY - 1;
        // The new array is zero-filled, so untouched pixels have alpha 0 and stay transparent;
        // drawn colors are made opaque by or-ing in 0xFF000000.
        int[] argb = new int[imgW * imgH];

        for (int seg = segments.size() - 1; seg >= -1; seg--) {
            int originX = -imageOffsetX;
            int originY = -imageOffsetY;
            int segColor = 0;
            if (seg >= 0) {
                TextSegment ts = (TextSegment) segments.elementAt(seg);
                originX += ts.dx;
                originY += ts.dy;
                segColor = ts.color;
            }
            if (lines == null) {
                int drawColor = seg >= 0 ? segColor : textColor;
                activeFont.renderString(text, drawColor | 0xFF000000, argb, imgW, imgH, originX, originY);
            } else {
                for (int i = 0; i < lines.size(); i++) {
                    TextLine frag = (TextLine) lines.elementAt(i);
                    boolean selected = frag.linkIndex >= 0 && frag.linkIndex == selectedIndex;
                    if (selected) {
                        int bgc;
                        if (seg >= 0) {
                            bgc = segColor;
                        } else {
                            bgc = focused ? focusedBg : selectedBg;
                        }
                        if (bgc >= 0) {
                            CanvasUtil.fillRect(bgc | 0xFF000000, argb, imgW, imgH,
                                    originX + frag.offset - 2, originY + frag.y - 1,
                                    frag.width + 2, frag.slot.font.getHeight());
                        }
                    }
                    TextFont fragFont = frag.slot.font;
                    int drawColor = selected
                            ? (seg >= 0 ? segColor : (focused ? focusedText : selectedText))
                            : (seg >= 0 ? segColor : frag.slot.color);
                    fragFont.renderString(frag.text, drawColor | 0xFF000000, argb, imgW, imgH,
                            originX + frag.offset, originY + frag.y);
                    if (seg >= 0) {
                        continue;
                    }
                    if (selected) {
                        int bc = focused ? focusedBorder : selectedBorder;
                        if (bc >= 0) {
                            CanvasUtil.drawRectOutline(bc | 0xFF000000, argb, imgW, imgH,
                                    originX + frag.offset - 2, originY + frag.y - 1,
                                    frag.width + 2, frag.slot.font.getHeight());
                        }
                    } else if (frag.linkIndex >= 0) {
                        // The underline uses the fragment's draw color, which matches the color
                        // set before drawing in the direct path.
                        int underlineY = originY + frag.y + activeFont.getBaseline() + 2;
                        CanvasUtil.drawHLine(drawColor | 0xFF000000, argb, imgW, imgH,
                                originX + frag.offset, underlineY, frag.width);
                    }
                }
            }
        }
        // Passing true keeps the per-pixel alpha.
        return Image.createRGBImage(argb, imgW, imgH, true);
    }

    public final synchronized void setMaxLines(int lines) {
        setClipHeight(lines);
    }

    public final synchronized void setLineCount(int lines) {
        setClipHeight(lines);
    }

    public final synchronized void setLines(int lines) {
        setClipHeight(lines);
    }

    /**
     * Despite its name, sets the wrap line cap, like setMaxLines, setLineCount and setLines.
     */
    public final synchronized void setScrollSteps(int lines) {
        setClipHeight(lines);
    }

    /**
     * Only clipping and horizontal scrolling read pageWidth, so no relayout or image rebuild is
     * requested.
     */
    public final synchronized void setMaxWidth(int width) {
        pageWidth = width;
    }

    public final synchronized void setWidth(int width) {
        setClipWidth(width);
    }

    public final synchronized int getTextWidth() {
        return getNodeWidth();
    }

    public final synchronized int getTextHeight() {
        return getNodeHeight();
    }

    public final synchronized void measure() {
        layout();
    }

    public final synchronized TextFont getFont() {
        return getActiveFont();
    }

    public final synchronized void setLabel(String text) {
        setText(text);
    }

    /**
     * Returns the number of wrapped rows, not of characters or fragments.
     */
    public final synchronized int size() {
        return getLineCount();
    }

    // Height of the visible part when scrolling vertically
    public final synchronized void setLineHeight(int height) {
        setScrollLimit(height);
    }

    /**
     * Scans from the end for the last linked fragment and returns its index plus one, which
     * assumes link indices rise in fragment order; returns 0 for unwrapped text or text with no
     * links.
     */
    public final synchronized int getSelectionCount() {
        layout();
        if (lines == null) {
            return 0;
        }
        for (int i = lines.size() - 1; i >= 0; i--) {
            TextLine frag = (TextLine) lines.elementAt(i);
            if (frag.linkIndex >= 0) {
                return frag.linkIndex + 1;
            }
        }
        return 0;
    }

    /**
     * Selects link 0 when any link exists; the image is dropped because selection colors are baked
     * into it.
     */
    public final synchronized boolean beginSelection(boolean focused) {
        if (0 < getSelectionCount()) {
            selectedIndex = 0;
            this.focused = focused;
            invalidateImage();
            return true;
        }
        return false;
    }

    public final synchronized void clearSelection() {
        if (selectedIndex >= 0) {
            selectedIndex = -1;
            invalidateImage();
        }
    }

    /**
     * Returns the link of the first fragment with that index, or null when none matches or the
     * text is unwrapped.
     */
    public final synchronized String getSelectedText(int index) {
        layout();
        for (int i = 0; lines != null && i < lines.size(); i++) {
            TextLine line = (TextLine) lines.elementAt(i);
            if (line.linkIndex >= 0 && line.linkIndex == index) {
                return line.link;
            }
        }
        return null;
    }

    /**
     * Counts rows from the last fragment's y: y 24 with a 12 px active font gives 3; this assumes
     * every row is one active-font height tall.
     */
    public final synchronized int getLineCount() {
        layout();
        if (lines == null || lines.size() == 0) {
            return 0;
        }
        TextLine lastFrag = (TextLine) lines.lastElement();
        return lastFrag.y / activeFont.getHeight() + 1;
    }

    public final synchronized void setInitialDelay(long timeMs) {
        initialDelay = timeMs;
    }

    public final synchronized void setIdleDelay(long timeMs) {
        idleDelay = timeMs;
    }

    public final synchronized void setDefaultSpeed() {
        scrollSpeed = 15;
    }

    /**
     * Number of speed-sized steps needed to cover the overflow, rounded up and never negative:
     * with height 100, scrollLimit 36 and speed 15, 64 / 15 is 4 with remainder 4, giving 5.
     */
    public final synchronized long getScrollSteps() {
        if (scrollMode == SCROLL_VERTICAL) {
            long steps = (getNodeHeight() - scrollLimit) / scrollSpeed;
            if ((getNodeHeight() - scrollLimit) % scrollSpeed > 0L) {
                steps++;
            }
            return steps > 0L ? steps : 0L;
        } else if (scrollMode == SCROLL_HORIZONTAL) {
            long steps = (getNodeWidth() - pageWidth) / scrollSpeed;
            if ((getNodeWidth() - pageWidth) % scrollSpeed > 0L) {
                steps++;
            }
            return steps > 0L ? steps : 0L;
        } else {
            return 0;
        }
    }

    /**
     * Only records the limit; scrollExtent is recomputed from it at the next layout.
     */
    public final synchronized void setScrollLimit(int height) {
        scrollLimit = height;
    }

    /**
     * Falls back to the full text height when no extent has been computed.
     */
    public final synchronized int getScrollExtent() {
        layout();
        return scrollExtent != -1 ? scrollExtent : getNodeHeight();
    }

    /**
     * Advances an active, bounded scroll outside of paint, and requests a repaint only when the
     * offset actually moved, so idle phases trigger no redraw.
     */
    public final synchronized void onLayoutChanged() {
        if (scrollMode == SCROLL_HORIZONTAL && pageWidth != -1
                || scrollMode == SCROLL_VERTICAL && scrollLimit != -1 && textHeight > scrollLimit) {
            int prevOffset = scrollOffset;
            updateScroll(viewport.getTimeMillis());
            if (scrollOffset != prevOffset) {
                viewport.markDirty();
            }
        }
    }
}
