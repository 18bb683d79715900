/*
 * Multi-tap text entry widget drawn as a sprite. Key flags passed to handleKey become characters
 * taken from per-locale key labels. A pending character is replaced on repeated presses of the
 * same key and committed after a timeout. The text lives in one StringBuffer, while five parallel
 * Vectors describe the laid-out lines (start, length, pixel width, cached chars, cached image).
 * Inserts and deletes shift that table with shiftLines, re-wrap it with rewrapFrom and clear the
 * caches, and then setSelection recomputes scrolling and the caret. paint draws the rows,
 * onLayoutChanged blinks the caret and feeds mode and key labels to a separate indicator field,
 * and the constructor must choose locale and fonts before setDimensions because row counts divide
 * by the font height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Uses viewport for time and repaint requests and screenX/screenY from Sprite for placement;
 * without word wrap the line table holds a single entry that works as a horizontally scrolling
 * window over the text.
 */
public class TextEditor extends Sprite {
    /**
     * Multi-tap labels per locale, nine strings each: entry k-1 serves key index k (1..9).
     * Repeated presses cycle through a label's characters in order, and each label ends in the
     * digit that a held key or numeric mode picks.
     */
    private static final String[] defaultLowerChars;
    private static final String[] defaultUpperChars;
    private static final String[] danishLowerChars;
    private static final String[] danishUpperChars;
    private static final String[] dutchLowerChars;
    private static final String[] dutchUpperChars;
    private static final String[] englishLowerChars;
    private static final String[] englishUpperChars;
    private static final String[] frenchLowerChars;
    private static final String[] frenchUpperChars;
    private static final String[] germanLowerChars;
    private static final String[] germanUpperChars;
    private static final String[] italianLowerChars;
    private static final String[] italianUpperChars;
    private static final String[] norwegianLowerChars;
    private static final String[] norwegianUpperChars;
    private static final String[] swedishLowerChars;
    private static final String[] swedishUpperChars;
    private static final String[] spanishLowerChars;
    private static final String[] spanishUpperChars;
    private static final String[] portugueseLowerChars;
    private static final String[] portugueseUpperChars;
    /**
     * Label tables built from the matching code tables; null until the first constructor call
     * converts them, and shared by every instance since they are static.
     */
    private static String[] bulgarianLowerKeys;
    /**
     * Each row is a list of code points for one key, turned into a label string by codesToString.
     */
    private static final int[][] bulgarianLowerCodes;
    private static String[] bulgarianUpperKeys;
    private static final int[][] bulgarianUpperCodes;
    private static String[] czechLowerKeys;
    private static final int[][] czechLowerCodes;
    private static String[] czechUpperKeys;
    private static final int[][] czechUpperCodes;
    private static String[] greekLowerKeys;
    private static final int[][] greekLowerCodes;
    private static String[] greekUpperKeys;
    private static final int[][] greekUpperCodes;
    private static String[] polishLowerKeys;
    private static final int[][] polishLowerCodes;
    private static String[] polishUpperKeys;
    private static final int[][] polishUpperCodes;
    private static String[] romanianLowerKeys;
    private static final int[][] romanianLowerCodes;
    private static String[] romanianUpperKeys;
    private static final int[][] romanianUpperCodes;
    private static String[] russianLowerKeys;
    private static final int[][] russianLowerCodes;
    private static String[] russianUpperKeys;
    private static final int[][] russianUpperCodes;
    /**
     * The edited characters; selectionStart, cursorPos and every entry of the line table index
     * into this buffer.
     */
    private StringBuffer text;
    /**
     * Values 0..3, shown as "Aa", "a", "A" and "123" by onLayoutChanged. Only mode 1 types from
     * keyChars; modes 0 and 2 use upperKeyChars, and mode 3 types each key's digit directly.
     * Starts at 1.
     */
    private int inputMode;
    private TextFont primaryFont;
    private TextFont fallbackFont;
    /**
     * primaryFont unless it lacks a character of the active key labels or of the text, in which
     * case fallbackFont; all measuring and drawing goes through this font.
     */
    private TextFont currentFont;
    /**
     * Row height in pixels copied from currentFont; it divides height in setDimensions and
     * setWordWrap, so it must be non-zero before either runs.
     */
    private int charHeight;
    /**
     * When non-zero, every character is measured and drawn as this char, except a pending
     * multi-tap character.
     */
    private char maskChar;
    /**
     * 0 or less means no limit.
     */
    private int maxLength;
    private boolean wordWrap;
    /**
     * Selection anchor; cursorPos is the moving end and may lie before it. Equal values mean a
     * plain caret with nothing selected.
     */
    private int selectionStart;
    private int cursorPos;
    /**
     * Caret position in pixels relative to the editor's top-left corner; caretY already has the
     * scrolled-off rows subtracted.
     */
    private int caretX;
    private int caretY;
    /**
     * Horizontal pixel column remembered across vertical moves, so moveLine aims at the same x on
     * lines of different width.
     */
    private int targetX;
    private int caretWidth;
    /**
     * First wrapped line shown; adjustLineStart moves it so the cursor's line stays within
     * visibleRows.
     */
    private int scrollRow;
    /**
     * Rows that fit in height; clamped to 1 without word wrap.
     */
    private int visibleRows;
    private int textColor;
    private int selectedTextColor;
    private int selectionColor;
    private int cursorColor;
    private boolean cursorVisible;
    /**
     * Viewport time of the next caret blink toggle.
     */
    private long cursorBlinkTime;
    private boolean editing;
    private int alignment;
    private int width;
    private int height;
    /**
     * True while the character just left of cursorPos is a multi-tap choice that another press of
     * the same key still replaces.
     */
    private boolean hasPendingChar;
    /**
     * Key flags seen on the previous handleKey call; comparing with it tells a new press from a
     * held key or a release.
     */
    private int lastKey;
    /**
     * Last non-zero key flags pressed; pressing different flags commits the pending character
     * first.
     */
    private int lastKeyRepeat;
    /**
     * Viewport time at which a pending character commits on its own, 1000 ms after the last press;
     * 0 means no timer is running.
     */
    private long commitTime;
    /**
     * Viewport time at which a still-held key turns the pending character into the key's digit,
     * 750 ms after the first press; 0 once that has happened.
     */
    private long pendingCommitTime;
    /**
     * Active locale's label tables, indexed by key index minus one; upperKeyChars serves every
     * mode except 1.
     */
    private String[] keyChars;
    private String[] upperKeyChars;
    /**
     * Label of the last typed key; charIndex is the offset of the pending character within it, and
     * both go to the indicator.
     */
    private String keyLabel;
    private int charIndex;
    /**
     * 0 idle, 1 waiting scrollStartDelay, 2 scrolling, 3 holding at the end for scrollStepDelay
     * before going back to 1 with offset 0.
     */
    private int scrollState;
    private long scrollTime;
    /**
     * Upward shift of the rows while auto-scrolling, capped at the height of the lines below the
     * visible rows.
     */
    private int scrollOffset;
    private int scrollStartDelay;
    private int scrollStepDelay;
    /**
     * Auto-scroll speed in pixels per second.
     */
    private int scrollSpeed;
    /**
     * Shows the key label with the current choice highlighted while a character is pending.
     */
    private boolean showIndicator;
    private int keyLabelBackground;
    private int keyLabelHighlightColor;
    /**
     * Viewport time of the last input mode change; onLayoutChanged shows the mode label for 1000
     * ms after it.
     */
    private long lastModeChange;
    private boolean indicatorVisible;
    private int modeIndicatorBorderColor;
    private int modeIndicatorBackground;
    /**
     * Parallel per-line tables, always added, set and removed together so that one index addresses
     * all five.
     */
    private Vector lineStarts;
    private Vector lineLengths;
    private Vector linePixelWidths;
    /**
     * Display chars of a line, filled on demand by getLineChars; null means not built yet.
     */
    private Vector lineCharsCache;
    /**
     * Rendered image of a line, including selection colours; null means it must be rebuilt or the
     * line drawn directly.
     */
    private Vector lineImageCache;
    /**
     * 0 or 1; swaps which key flag is the mode key and which the symbol key, and picks the labels
     * of key index 0 and of the symbol key.
     */
    private int keyboardType;
    /**
     * Separate field that shows the input mode and key label at the editor's position.
     */
    private TextInputField modeIndicator;

    /**
     * Sets default colours and timers, builds the shared label tables once, picks the locale from
     * the microedition.locale system property, chooses fonts and sizes the editor to one row of
     * the chosen font.
     */
    public TextEditor(final Viewport owner, final TextFont primary, final TextFont fallback, final int color, final int initialWidth) {
        super(owner);
        this.text = new StringBuffer();
        this.maxLength = 0;
        this.wordWrap = false;
        this.selectionStart = 0;
        this.cursorPos = 0;
        this.caretX = 0;
        this.caretY = 0;
        this.targetX = 0;
        this.caretWidth = 2;
        this.scrollRow = 0;
        this.visibleRows = 0;
        this.scrollTime = 0L;
        this.scrollStartDelay = 2500;
        this.scrollStepDelay = 2500;
        this.scrollSpeed = 15;
        this.showIndicator = true;
        this.keyLabelBackground = 16777215;
        this.keyLabelHighlightColor = 11579568;
        this.lastModeChange = 0L;
        this.indicatorVisible = true;
        this.modeIndicatorBorderColor = 11579568;
        this.modeIndicatorBackground = 16777215;
        this.lineStarts = new Vector();
        this.lineLengths = new Vector();
        this.linePixelWidths = new Vector();
        this.lineCharsCache = new Vector();
        this.lineImageCache = new Vector();
        this.keyboardType = 0;
        this.textColor = color;
        // Selected text defaults to the bitwise inverse of the colour in its low 24 bits, e.g.
        // 0x102030 gives 0xEFDFCF.
        this.selectedTextColor = (~color & 0xFFFFFF);
        this.selectionColor = color;
        this.cursorColor = color;
        this.charHeight = 0;
        this.visibleRows = 0;
        this.scrollRow = 0;
        this.cursorVisible = false;
        this.cursorBlinkTime = 0L;
        this.editing = false;
        this.inputMode = 1;
        this.alignment = 0;
        this.hasPendingChar = false;
        this.lastKey = 0;
        this.lastKeyRepeat = 0;
        this.keyLabel = null;
        this.charIndex = -1;
        this.scrollState = 0;
        this.pendingCommitTime = 0L;
        this.scrollTime = 0L;
        this.scrollStartDelay = 2500;
        this.scrollStepDelay = 2500;
        this.scrollSpeed = 15;
        this.showIndicator = true;
        this.keyLabelBackground = 16777215;
        this.keyLabelHighlightColor = 11579568;
        this.lastModeChange = 0L;
        this.indicatorVisible = true;
        this.modeIndicatorBorderColor = 11579568;
        this.modeIndicatorBackground = 16777215;
        // The label tables are static, so only the first instance pays for the conversions.
        if (TextEditor.bulgarianLowerKeys == null) {
            TextEditor.bulgarianLowerKeys = codesTableToStrings(TextEditor.bulgarianLowerCodes);
        }
        if (TextEditor.bulgarianUpperKeys == null) {
            TextEditor.bulgarianUpperKeys = codesTableToStrings(TextEditor.bulgarianUpperCodes);
        }
        if (TextEditor.czechLowerKeys == null) {
            TextEditor.czechLowerKeys = codesTableToStrings(TextEditor.czechLowerCodes);
        }
        if (TextEditor.czechUpperKeys == null) {
            TextEditor.czechUpperKeys = codesTableToStrings(TextEditor.czechUpperCodes);
        }
        if (TextEditor.greekLowerKeys == null) {
            TextEditor.greekLowerKeys = codesTableToStrings(TextEditor.greekLowerCodes);
        }
        if (TextEditor.greekUpperKeys == null) {
            TextEditor.greekUpperKeys = codesTableToStrings(TextEditor.greekUpperCodes);
        }
        if (TextEditor.polishLowerKeys == null) {
            TextEditor.polishLowerKeys = codesTableToStrings(TextEditor.polishLowerCodes);
        }
        if (TextEditor.polishUpperKeys == null) {
            TextEditor.polishUpperKeys = codesTableToStrings(TextEditor.polishUpperCodes);
        }
        if (TextEditor.romanianLowerKeys == null) {
            TextEditor.romanianLowerKeys = codesTableToStrings(TextEditor.romanianLowerCodes);
        }
        if (TextEditor.romanianUpperKeys == null) {
            TextEditor.romanianUpperKeys = codesTableToStrings(TextEditor.romanianUpperCodes);
        }
        if (TextEditor.russianLowerKeys == null) {
            TextEditor.russianLowerKeys = codesTableToStrings(TextEditor.russianLowerCodes);
        }
        if (TextEditor.russianUpperKeys == null) {
            TextEditor.russianUpperKeys = codesTableToStrings(TextEditor.russianUpperCodes);
        }
        // Locale must come before setFonts, which scans keyChars and upperKeyChars; setLocale
        // skips setFonts here because primaryFont is still null.
        this.setLocale(System.getProperty("microedition.locale"));
        // setDimensions divides height by charHeight, which setFonts sets, so this order is
        // required to avoid dividing by zero.
        this.setFonts(primary, fallback);
        // A height of one font row gives visibleRows 1.
        this.setDimensions(initialWidth, (this.currentFont).getHeight());
        this.modeIndicator = new TextInputField(this.viewport);
    }

    /**
     * Back to mode 1, which types from keyChars.
     */
    public final void resetInputMode() {
        this.inputMode = 1;
    }

    /**
     * Matches only the locale's prefix, so "de-AT" and "de" both pick germanLowerChars and
     * germanUpperChars; null or unknown locales use the default tables. Font selection is redone
     * afterwards, since the new labels may need the fallback font.
     */
    public final void setLocale(String locale) {
        if (locale == null) {
            locale = "";
        }
        if (locale.startsWith("en")) {
            this.keyChars = TextEditor.englishLowerChars;
            this.upperKeyChars = TextEditor.englishUpperChars;
        } else if (locale.startsWith("bg")) {
            this.keyChars = TextEditor.bulgarianLowerKeys;
            this.upperKeyChars = TextEditor.bulgarianUpperKeys;
        } else if (locale.startsWith("cs")) {
            this.keyChars = TextEditor.czechLowerKeys;
            this.upperKeyChars = TextEditor.czechUpperKeys;
        } else if (locale.startsWith("da")) {
            this.keyChars = TextEditor.danishLowerChars;
            this.upperKeyChars = TextEditor.danishUpperChars;
        } else if (locale.startsWith("de")) {
            this.keyChars = TextEditor.germanLowerChars;
            this.upperKeyChars = TextEditor.germanUpperChars;
        } else if (locale.startsWith("el")) {
            this.keyChars = TextEditor.greekLowerKeys;
            this.upperKeyChars = TextEditor.greekUpperKeys;
        } else if (locale.startsWith("es")) {
            this.keyChars = TextEditor.spanishLowerChars;
            this.upperKeyChars = TextEditor.spanishUpperChars;
        } else if (locale.startsWith("fr")) {
            this.keyChars = TextEditor.frenchLowerChars;
            this.upperKeyChars = TextEditor.frenchUpperChars;
        } else if (locale.startsWith("nl")) {
            this.keyChars = TextEditor.dutchLowerChars;
            this.upperKeyChars = TextEditor.dutchUpperChars;
        } else if (locale.startsWith("no")) {
            this.keyChars = TextEditor.norwegianLowerChars;
            this.upperKeyChars = TextEditor.norwegianUpperChars;
        } else if (locale.startsWith("it")) {
            this.keyChars = TextEditor.italianLowerChars;
            this.upperKeyChars = TextEditor.italianUpperChars;
        } else if (locale.startsWith("pl")) {
            this.keyChars = TextEditor.polishLowerKeys;
            this.upperKeyChars = TextEditor.polishUpperKeys;
        } else if (locale.startsWith("pt")) {
            this.keyChars = TextEditor.portugueseLowerChars;
            this.upperKeyChars = TextEditor.portugueseUpperChars;
        } else if (locale.startsWith("ro")) {
            this.keyChars = TextEditor.romanianLowerKeys;
            this.upperKeyChars = TextEditor.romanianUpperKeys;
        } else if (locale.startsWith("sv")) {
            this.keyChars = TextEditor.swedishLowerChars;
            this.upperKeyChars = TextEditor.swedishUpperChars;
        } else if (locale.startsWith("ru")) {
            this.keyChars = TextEditor.russianLowerKeys;
            this.upperKeyChars = TextEditor.russianUpperKeys;
        } else {
            this.keyChars = TextEditor.defaultLowerChars;
            this.upperKeyChars = TextEditor.defaultUpperChars;
        }
        if (this.primaryFont != null) {
            this.setFonts(this.primaryFont, this.fallbackFont);
        }
    }

    /**
     * Takes effect on the next key press; nothing is repainted.
     */
    public final void setKeyboardType(final int keyboardType) {
        this.keyboardType = keyboardType;
    }

    public final void setColors(final int selectionColor, final int selectedTextColor) {
        this.selectionColor = selectionColor;
        this.selectedTextColor = selectedTextColor;
        this.viewport.requestRepaint();
    }

    /**
     * Sets the caret colour to 0; the caret is still painted while editing.
     */
    public final void hideCursor() {
        this.cursorColor = 0;
        this.viewport.requestRepaint();
    }

    /**
     * '\0' turns masking off.
     */
    public final void setMaskChar(final char maskChar) {
        this.maskChar = maskChar;
        this.viewport.requestRepaint();
    }

    /**
     * Rows are recounted only when the height changes; e.g. height 40 with charHeight 12 gives 3
     * rows with word wrap and is clamped to 1 without. The selection is then re-applied so the
     * cursor stays visible at the new size.
     */
    public final void setDimensions(final int width, final int height) {
        if (this.height != height) {
            int rows = height / this.charHeight;
            if (!this.wordWrap && rows > 1) {
                rows = 1;
            }
            this.setVisibleRows(rows);
        }
        this.width = width;
        this.height = height;
        this.setSelection(this.selectionStart, this.cursorPos);
        this.resetScroll();
        this.viewport.requestRepaint();
    }

    public final int getNodeWidth() {
        return this.width;
    }

    public final int getNodeHeight() {
        return this.height;
    }

    public final TextFont getFont() {
        return this.currentFont;
    }

    /**
     * Chooses the fallback when the primary font lacks any character of the lower or upper key
     * labels or of the current text; each scan stops as soon as the fallback is chosen. A change
     * of row height under word wrap recounts visible rows.
     */
    private void setFonts(final TextFont primaryFont, final TextFont fallbackFont) {
        this.primaryFont = primaryFont;
        this.fallbackFont = fallbackFont;
        this.currentFont = this.primaryFont;
        if (this.fallbackFont != null) {
            for (int i = 0; i < this.keyChars.length && this.currentFont == this.primaryFont; ++i) {
                if (!this.primaryFont.containsText(this.keyChars[i])) {
                    this.currentFont = this.fallbackFont;
                }
            }
            for (int j = 0; j < this.upperKeyChars.length && this.currentFont == this.primaryFont; ++j) {
                if (!this.primaryFont.containsText(this.upperKeyChars[j])) {
                    this.currentFont = this.fallbackFont;
                }
            }
            if (this.currentFont == this.primaryFont) {
                final int length;
                if ((length = this.text.length()) > 0) {
                    final char[] array = new char[length];
                    this.text.getChars(0, length, array, 0);
                    if (!this.primaryFont.containsChars(array, 0, length)) {
                        this.currentFont = this.fallbackFont;
                    }
                }
            }
        }
        // Compared before charHeight is overwritten, so a font of equal height keeps scrollRow
        // instead of resetting it.
        if (this.wordWrap && this.charHeight != this.currentFont.getHeight()) {
            this.setVisibleRows(this.height / this.currentFont.getHeight());
        }
        this.charHeight = this.currentFont.getHeight();
        this.setSelection(this.selectionStart, this.cursorPos);
        this.resetScroll();
        this.viewport.requestRepaint();
    }

    /**
     * Replaces the text, cut to maxLength (12 chars with limit 10 keep the first 10), drops any
     * pending multi-tap state, re-evaluates fonts and rebuilds every line. While editing the whole
     * text is then selected; otherwise the cursor goes to 0.
     */
    public final void setText(final String s) {
        this.hasPendingChar = false;
        String value = s;
        if (this.maxLength > 0 && value.length() > this.maxLength) {
            value = value.substring(0, this.maxLength);
        }
        this.text.setLength(0);
        this.text.append(value);
        // Skipped during construction, before fonts exist; new text may need the fallback font.
        if (this.primaryFont != null) {
            this.setFonts(this.primaryFont, this.fallbackFont);
        }
        this.buildLines();
        if (this.editing) {
            this.setSelection(0, -1);
        } else {
            this.moveCursor(0);
        }
        this.resetScroll();
        this.viewport.requestRepaint();
    }

    /**
     * Entering editing shows the caret and selects the whole text with the cursor at its end;
     * leaving commits a pending character and collapses the cursor to 0. Passing the current state
     * does nothing.
     */
    public void setFocused(final boolean editing) {
        if (editing != this.editing) {
            this.editing = editing;
            if (editing) {
                this.showCursorTemporarily();
                this.setSelection(0, -1);
            } else {
                this.commitPending();
                this.moveCursor(0);
            }
            this.resetScroll();
            this.viewport.requestRepaint();
        }
    }

    /**
     * Recounts rows as setDimensions does and rebuilds the whole line table, because the
     * one-window and wrapped layouts have different entries.
     */
    public final void setWordWrap(final boolean wordWrap) {
        this.wordWrap = wordWrap;
        int rows = this.height / this.charHeight;
        if (!this.wordWrap && rows > 1) {
            rows = 1;
        }
        this.setVisibleRows(rows);
        this.buildLines();
        this.setSelection(this.selectionStart, this.cursorPos);
        this.resetScroll();
        this.viewport.requestRepaint();
    }

    public final void setAlignment(final int alignment) {
        this.alignment = alignment;
        this.viewport.requestRepaint();
    }

    /**
     * A shorter limit deletes the tail of the text; deleteRange already leaves the cursor at the
     * cut, and the check below keeps both ends within the limit.
     */
    public final void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
        if (this.maxLength > 0 && this.text.length() > this.maxLength) {
            this.deleteRange(this.maxLength, this.text.length());
            if (this.selectionStart > this.maxLength || this.cursorPos > this.maxLength) {
                this.moveCursor(this.maxLength);
            }
            this.resetScroll();
        }
        this.viewport.requestRepaint();
    }

    /**
     * Collapses the selection to pos and updates the caret.
     */
    private void moveCursor(final int pos) {
        this.setSelection(pos, pos);
        this.viewport.requestRepaint();
    }

    // A negative start keeps the cursor; a negative end selects up to the end of the text.
    private void setSelection(int start, int end) {
        // Both ends are clamped to the text length, e.g. (3, -1) on 10 chars selects 3..10 and
        // (15, 15) becomes a caret at 10.
        final int length = this.text.length();
        final int oldLength = this.cursorPos - this.selectionStart;
        final int oldStart = this.selectionStart;
        if (start < 0) {
            start = this.cursorPos;
            end = this.cursorPos;
        } else if (end < 0) {
            end = length;
        }
        start = Math.min(start, length);
        end = Math.min(end, length);
        // The end is adjusted last, so the cursor, not the anchor, stays visible when both cannot.
        this.adjustLineStart(start);
        this.adjustLineStart(end);
        this.selectionStart = start;
        this.cursorPos = end;
        // Cached line images include selection colours, so they are dropped when the selection
        // length changes or a non-empty selection moves; a plain caret that moves keeps them.
        if (this.cursorPos - this.selectionStart != oldLength || (oldLength > 0 && this.selectionStart != oldStart)) {
            this.clearLineImageCache();
        }
        this.updateScrollAndCaret();
        if (this.editing) {
            this.showCursorTemporarily();
        }
        this.viewport.requestRepaint();
    }

    // Keeps the given text position visible, by scrolling rows or by moving the start of the single line.
    private void adjustLineStart(final int pos) {
        if (this.wordWrap) {
            int line;
            for (line = this.findLineIndex(pos); line < this.scrollRow; --this.scrollRow) {}
            if (this.visibleRows > 0) {
                while (line - this.scrollRow >= this.visibleRows) {
                    ++this.scrollRow;
                }
            }
            return;
        }
        int start;
        int count;
        if (this.lineStarts.size() <= 0) {
            start = 0;
            count = this.text.length();
        } else {
            start = this.getLineStart(0);
            count = this.getLineLength(0);
        }
        final int oldStart = start;
        final int oldCount = count;
        // Cursor at or left of the window: restart the window at pos and walk back one char at a
        // time while the text before pos stays under a third of the width. E.g. width 90 and 10 px
        // chars: the start ends 2 chars before pos, 20 px, the widest run under 30 px.
        if (pos <= start) {
            start = pos;
            count = this.computeLineBreak(pos, this.width, false);
            while (start > 0) {
                --start;
                final int nextCount = this.computeLineBreak(start, this.width, false);
                if (this.measureText(start, pos - start) >= this.width / 3) {
                    ++start;
                    break;
                }
                count = nextCount;
            }
        } else if (pos > start + count) {
            while (start < pos) {
                ++start;
                count = this.computeLineBreak(start, this.width, false);
                final int textWidth = this.measureText(start, pos - start);
                if (start + count >= this.text.length() || textWidth < 2 * this.width / 3) {
                    break;
                }
            }
        }
        // Alignment 1 widens the window leftwards while the wider run still fits the width.
        if (this.alignment == 1) {
            while (start > 0 && this.measureText(start - 1, count + 1) <= this.width) {
                --start;
                ++count;
            }
        }
        // setLine also re-measures the pixel width and drops the line's cached chars and image.
        if (start != oldStart || count != oldCount) {
            this.setLine(0, start, count);
        }
    }

    /**
     * Acts only while editing and returns true when the key was used. Flags 1 and 2 move the
     * cursor one position back or forward, 4 and 8 move a line up or down under word wrap only,
     * 16777216 deletes, and any other flags go to multi-tap entry.
     */
    public final boolean handleKey(final KeyState keyState) {
        boolean handled = false;
        if (this.editing) {
            if (keyState.isActive(1)) {
                this.commitPending();
                // A caret already at 0 with no selection leaves the key unused; otherwise the
                // cursor steps back one position and any selection collapses.
                if (this.cursorPos <= 0 && this.selectionStart == this.cursorPos) {
                    return handled;
                }
                this.moveCursor(Math.max(0, this.cursorPos - 1));
                handled = true;
                return handled;
            } else if (keyState.isActive(2)) {
                this.commitPending();
                // Mirror of the case above: only a caret already at the text end with no selection
                // leaves the key unused.
                if (this.cursorPos >= this.text.length() && this.selectionStart == this.cursorPos) {
                    return handled;
                }
                this.moveCursor(Math.min(this.text.length(), this.cursorPos + 1));
                handled = true;
                return handled;
            } else if (keyState.isActive(4)) {
                if (this.wordWrap) {
                    this.commitPending();
                    // When no line move happened, a selection still collapses to the cursor,
                    // though the key reports unused.
                    if (!(handled = this.moveLine(-1)) && this.selectionStart != this.cursorPos) {
                        this.moveCursor(this.cursorPos);
                        return handled;
                    }
                    return handled;
                }
            } else if (keyState.isActive(8)) {
                if (this.wordWrap) {
                    this.commitPending();
                    if (!(handled = this.moveLine(1)) && this.selectionStart != this.cursorPos) {
                        this.moveCursor(this.cursorPos);
                        return handled;
                    }
                    return handled;
                }
            } else if (keyState.isActive(16777216)) {
                // The pending char is committed first so it counts as ordinary text. A selection
                // is deleted whole, else the char before the cursor; afterwards updateInputMode
                // may switch between mode 0 and modes 1 and 2.
                this.commitPending();
                if (this.selectionStart != this.cursorPos) {
                    this.deleteRange(this.selectionStart, this.cursorPos);
                    handled = true;
                } else if (this.cursorPos > 0) {
                    this.deleteRange(this.cursorPos - 1, this.cursorPos);
                    handled = true;
                }
                if (handled) {
                    this.updateInputMode();
                    return handled;
                }
                return handled;
            } else {
                // Multi-tap: changed flags are a new press, equal non-zero flags mean the key is
                // held, and zero flags after a release leave only the commit timer running.
                final int activeFlags = keyState.getActiveFlags();
                if (this.lastKey != activeFlags) {
                    this.lastKey = activeFlags;
                    if (activeFlags != 0) {
                        // The same key as before keeps the pending char so pressKey cycles it;
                        // another key, or numeric mode, commits it first. E.g. pressing 2 twice
                        // yields one char cycled twice, 2 then 3 yields two chars.
                        if (activeFlags != this.lastKeyRepeat || this.inputMode == 3) {
                            this.lastKeyRepeat = activeFlags;
                            this.commitPending();
                        }
                        this.pressKey(activeFlags, false);
                    }
                } else if (this.lastKey != 0) {
                    // Held past pendingCommitTime: pressKey swaps the pending char for the key's
                    // digit.
                    if (this.pendingCommitTime > 0L) {
                        if (this.viewport.getTime() >= this.pendingCommitTime) {
                            this.pressKey(this.lastKey, true);
                        }
                    } else if (this.commitTime > 0L && this.viewport.getTime() >= this.commitTime) {
                        this.commitPending();
                    }
                } else if (this.commitTime > 0L && this.viewport.getTime() >= this.commitTime) {
                    this.commitPending();
                }
                // Reports use for the mode key and any key with an index, even when nothing was
                // typed.
                handled = (activeFlags != 0 && (activeFlags == this.getModeKey() || this.keyToIndex(activeFlags) >= 0));
            }
        }
        return handled;
    }

    public final String getText() {
        return this.text.toString();
    }

    /**
     * While a commit timer runs, drops the last character of the buffer; e.g. "abc" gives "ab".
     */
    public final String getTextWithoutPendingChar() {
        String s = this.text.toString();
        if (this.commitTime > 0L) {
            s = s.substring(0, Math.max(s.length() - 1, 0));
        }
        return s;
    }

    /**
     * Fixes the pending char into the text and clears both timers. With a mask set that char was
     * shown unmasked, so its line is re-wrapped, re-measured and uncached now that it shows as the
     * mask. Then the mode may switch for a new sentence.
     */
    private void commitPending() {
        if (this.hasPendingChar) {
            this.hasPendingChar = false;
            if (this.maskChar != '\0') {
                this.rewrapFrom(this.cursorPos);
                this.adjustLineStart(this.cursorPos);
                this.clearLineCharsCache();
                this.clearLineImageCache();
                this.updateScrollAndCaret();
            }
            this.updateInputMode();
        }
        this.commitTime = 0L;
        this.pendingCommitTime = 0L;
        this.viewport.requestRepaint();
    }

    /**
     * Flag that cycles inputMode; keyToIndex treats the other of these two flags as the symbol
     * key, so one flag never plays both roles.
     */
    private int getModeKey() {
        switch (this.keyboardType) {
            default: {
                return 524288;
            }
            case 1: {
                return 1048576;
            }
        }
    }

    // Index 0..9 for the digit keys, 10 for the symbol key, -1 otherwise.
    private int keyToIndex(final int key) {
        // E.g. 1024 gives 1 and 512 gives 0; with keyboardType 1 the symbol key is 524288,
        // otherwise 1048576.
        switch (key) {
            case 1024: {
                return 1;
            }
            case 2048: {
                return 2;
            }
            case 4096: {
                return 3;
            }
            case 8192: {
                return 4;
            }
            case 16384: {
                return 5;
            }
            case 32768: {
                return 6;
            }
            case 65536: {
                return 7;
            }
            case 131072: {
                return 8;
            }
            case 262144: {
                return 9;
            }
            case 512: {
                return 0;
            }
            default: {
                int symbolKey;
                switch (this.keyboardType) {
                    default: {
                        symbolKey = 1048576;
                        break;
                    }
                    case 1: {
                        symbolKey = 524288;
                        break;
                    }
                }
                if (key == symbolKey) {
                    return 10;
                }
                return -1;
            }
        }
    }

    // Multi-tap input: a repeated press cycles through the key's characters, a held key enters its digit.
    private boolean pressKey(final int key, final boolean repeat) {
        // Returns true only when a new char was inserted or a selection deleted; overwriting a
        // pending char returns false.
        boolean changed = false;
        if (key == this.getModeKey()) {
            if (!repeat) {
                // The mode key cycles 0 to 1 or 2, 1 to 2 or 0, 2 to 3, 3 to 0 or 1, taking the
                // first choice when the cursor follows a sentence end. E.g. after "Hi. " mode 1
                // goes to 2; mid-sentence it goes to 0. Holding the mode key does nothing.
                final boolean afterSentenceEnd = this.isAfterSentenceEnd();
                switch (this.inputMode) {
                    case 0: {
                        this.inputMode = (afterSentenceEnd ? 1 : 2);
                        break;
                    }
                    case 1: {
                        this.inputMode = (afterSentenceEnd ? 2 : 0);
                        break;
                    }
                    case 2: {
                        this.inputMode = 3;
                        break;
                    }
                    default: {
                        this.inputMode = (afterSentenceEnd ? 0 : 1);
                        break;
                    }
                }
                this.lastModeChange = this.viewport.getTime();
            }
        } else {
            final int keyIndex;
            if ((keyIndex = this.keyToIndex(key)) >= 0) {
                // Typing replaces the selection.
                if (this.selectionStart != this.cursorPos) {
                    this.deleteRange(this.selectionStart, this.cursorPos);
                    changed = true;
                }
                // At maxLength only a pending char may still change.
                if (this.maxLength > 0 && !this.hasPendingChar && this.text.length() >= this.maxLength) {
                    return changed;
                }
                // Position of the char to overwrite when cycling; the pending char sits just left
                // of the cursor.
                int replacePos = this.hasPendingChar ? (this.cursorPos - 1) : this.cursorPos;
                if (replacePos < 0) {
                    replacePos = 0;
                }
                // Every mode except 1 takes the upper labels; mode 3 only ever uses their digit.
                final boolean upper = this.inputMode != 1;
                String keyLabel;
                // Index 0 and symbol key 10 get fixed labels chosen by keyboardType; indexes 1..9
                // use the locale tables.
                switch (keyIndex) {
                    default: {
                        if (keyIndex >= 0 && keyIndex <= 9) {
                            final int charsIndex = keyIndex - 1;
                            String s;
                            if (upper) {
                                s = this.upperKeyChars[charsIndex];
                            } else {
                                s = this.keyChars[charsIndex];
                            }
                            keyLabel = s;
                            break;
                        }
                        keyLabel = "";
                        break;
                    }
                    case 0: {
                        switch (this.keyboardType) {
                            default: {
                                keyLabel = " 0";
                                break;
                            }
                            case 1: {
                                keyLabel = "+0";
                                break;
                            }
                        }
                        break;
                    }
                    case 10: {
                        switch (this.keyboardType) {
                            default: {
                                keyLabel = "*+#";
                                break;
                            }
                            case 1: {
                                keyLabel = " #*";
                                break;
                            }
                        }
                        break;
                    }
                }
                this.keyLabel = keyLabel;
                // Hold or numeric mode: jump to the first digit in the label, e.g. index 3 in
                // "abc2". A label without a digit, such as "*+#", types nothing and returns false.
                if (repeat || this.inputMode == 3) {
                    int digitIndex = -1;
                    for (int i = 0; i < this.keyLabel.length(); ++i) {
                        final char ch;
                        if ((ch = this.keyLabel.charAt(i)) >= '0' && ch <= '9') {
                            digitIndex = i;
                            break;
                        }
                    }
                    if (digitIndex < 0) {
                        return false;
                    }
                    this.charIndex = digitIndex;
                } else if (this.hasPendingChar) {
                    ++this.charIndex;
                    if (this.charIndex >= this.keyLabel.length()) {
                        this.charIndex = 0;
                    }
                } else {
                    this.charIndex = 0;
                }
                final char typed = this.keyLabel.charAt(this.charIndex);
                // Cycling overwrites in place, so line lengths stay and only rewrapping from the
                // cursor is needed; a new char first shifts every later line by one and then
                // re-wraps.
                if (this.hasPendingChar) {
                    this.text.setCharAt(replacePos, typed);
                    this.rewrapFrom(this.cursorPos);
                    this.adjustLineStart(this.cursorPos);
                    this.clearLineCharsCache();
                    this.clearLineImageCache();
                    this.updateScrollAndCaret();
                } else {
                    this.text.insert(this.cursorPos, typed);
                    this.shiftLines(this.cursorPos, 1);
                    this.rewrapFrom(this.cursorPos);
                    this.clearLineCharsCache();
                    this.clearLineImageCache();
                    this.moveCursor(this.cursorPos + 1);
                    this.hasPendingChar = true;
                    changed = true;
                    this.viewport.requestRepaint();
                }
                // The pending char commits 1000 ms after this press; unless this already was the
                // hold, a key still held after 750 ms turns it into the digit.
                final long now = this.viewport.getTime();
                this.commitTime = now + 1000L;
                if (repeat) {
                    this.pendingCommitTime = 0L;
                } else {
                    this.pendingCommitTime = now + 750L;
                }
            } else {
                // Unmapped keys cancel both timers without committing; hasPendingChar stays set.
                this.commitTime = 0L;
                this.pendingCommitTime = 0L;
            }
        }
        if (changed) {
            this.viewport.requestRepaint();
        }
        return changed;
    }

    /**
     * Switching after edits: mode 0 falls back to 1 once the cursor no longer follows a sentence
     * end, and modes 1 and 2 become 0 when it does; mode 3 never changes here. The switch time is
     * stored so the indicator shows the new mode.
     */
    private void updateInputMode() {
        switch (this.inputMode) {
            case 0: {
                if (!this.isAfterSentenceEnd()) {
                    this.inputMode = 1;
                    this.lastModeChange = this.viewport.getTime();
                    return;
                }
                break;
            }
            case 1:
            case 2: {
                if (this.isAfterSentenceEnd()) {
                    this.inputMode = 0;
                    this.lastModeChange = this.viewport.getTime();
                    return;
                }
                break;
            }
        }
    }

    /**
     * True only when the text before the cursor ends in '.', '!' or '?' followed by at least one
     * space, CR or LF. E.g. "Hi. |" is true, while "Hi.|" and an empty text are false.
     */
    private boolean isAfterSentenceEnd() {
        int i = this.cursorPos - 1;
        boolean sawSpace = false;
        while (i >= 0) {
            switch (this.text.charAt(i)) {
                case 32:
                case 10:
                case 13: {
                    --i;
                    sawSpace = true;
                    continue;
                }
                case 33:
                case 46:
                case 63: {
                    return sawSpace;
                }
                default: {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Accepts either order and does nothing for an empty range; otherwise the line table is
     * shifted, re-wrapped from the cut and the cursor placed at it, e.g. (7, 3) removes chars
     * 3..6.
     */
    private void deleteRange(final int from, final int to) {
        final int start = Math.min(from, to);
        final int end;
        if ((end = Math.max(from, to)) > start) {
            this.text.delete(start, end);
            this.shiftLines(start, -(end - start));
            this.rewrapFrom(start);
            this.clearLineCharsCache();
            this.clearLineImageCache();
            this.moveCursor(start);
        }
    }

    private void shiftLines(final int pos, final int delta) {
        if (delta != 0) {
            // Indexes past the line table read as 0 and setLine ignores them.
            for (int i = 0; i < this.text.length(); ++i) {
                final int lineStart = this.getLineStart(i);
                final int lineLength = this.getLineLength(i);
                int start = lineStart;
                int count = lineLength;
                if (delta > 0) {
                    if (start > pos) {
                        start += delta;
                    } else if (start + count >= pos) {
                        count += delta;
                    }
                } else if (start > pos) {
                    if (start - pos < -delta) {
                        if (pos - delta >= start + count) {
                            count = -1;
                        } else {
                            count -= pos - delta - start;
                        }
                        start = pos;
                    } else {
                        start += delta;
                    }
                } else if (pos < start + count) {
                    if (pos - delta >= start + count) {
                        count = pos - start;
                    } else {
                        count += delta;
                    }
                }
                if (start != lineStart || count != lineLength) {
                    this.setLine(i, start, count);
                }
            }
        }
    }

    /**
     * Recomputes line breaks after an edit near pos, reusing the lines before it and stopping at
     * the first later line whose start and length come out unchanged.
     */
    private void rewrapFrom(final int pos) {
        final int length = this.text.length();
        if (this.wordWrap) {
            final int firstLine = this.findLineIndex(pos);
            int start = -1;
            int count = -1;
            int line;
            // Walks back to the nearest earlier line whose break is still valid; lines passed on
            // the way keep start and length but are re-measured and uncached.
            for (line = firstLine - 1; line >= 0; --line) {
                if (line >= this.lineStarts.size()) {
                    continue;
                }
                start = this.getLineStart(line);
                count = this.getLineLength(line);
                if (this.computeLineBreak(start, this.width, this.wordWrap) == count) {
                    break;
                }
                this.setLine(line, start, count);
            }
            int textPos;
            if (line >= 0 && start >= 0) {
                ++line;
                textPos = start + count;
            } else {
                line = 0;
                textPos = 0;
            }
            boolean done = false;
            while (!done) {
                // Skip the single space, CR, LF or CR LF that ended the previous line, as
                // buildLines does, so both produce the same starts.
                if (line > 0 && textPos < length) {
                    final char ch;
                    if ((ch = this.text.charAt(textPos)) == ' ' || ch == '\r' || ch == '\n') {
                        if (ch == '\r' && textPos + 1 < length && this.text.charAt(textPos + 1) == '\n') {
                            textPos += 2;
                        } else {
                            ++textPos;
                        }
                    }
                }
                // Text exhausted: remove every remaining line from all five tables, highest index
                // first.
                if (textPos >= length) {
                    if (line < this.lineStarts.size()) {
                        for (int j = this.lineStarts.size() - 1; j >= line; --j) {
                            this.lineStarts.removeElementAt(j);
                            this.lineLengths.removeElementAt(j);
                            this.linePixelWidths.removeElementAt(j);
                            this.lineCharsCache.removeElementAt(j);
                            this.lineImageCache.removeElementAt(j);
                        }
                    }
                    done = true;
                } else {
                    final boolean isNew = line >= this.lineStarts.size();
                    final int lineLength = this.computeLineBreak(textPos, this.width, true);
                    // Stop once a following line is found unchanged.
                    if (line + 1 < this.lineStarts.size()) {
                        // The stop needs an existing, unchanged line after the edited one that is
                        // not the last entry in the table.
                        done = !isNew && line >= firstLine + 1 && textPos == this.getLineStart(line) && lineLength == this.getLineLength(line);
                    }
                    if (isNew) {
                        this.lineStarts.addElement(new Integer(textPos));
                        this.lineLengths.addElement(new Integer(lineLength));
                        this.linePixelWidths.addElement(new Integer(this.measureText(textPos, lineLength)));
                        this.lineCharsCache.addElement(null);
                        this.lineImageCache.addElement(null);
                    } else {
                        this.setLine(line, textPos, lineLength);
                    }
                    textPos += lineLength;
                    ++line;
                }
            }
        } else if (length == 0) {
            this.clearLines();
        } else {
            final boolean isNew = this.lineStarts.size() == 0;
            int start = isNew ? 0 : this.getLineStart(0);
            if (start > length) {
                start = length;
            }
            final int lineLength = this.computeLineBreak(start, this.width, false);
            if (isNew) {
                this.lineStarts.addElement(new Integer(start));
                this.lineLengths.addElement(new Integer(lineLength));
                this.linePixelWidths.addElement(new Integer(this.measureText(start, lineLength)));
                this.lineCharsCache.addElement(null);
                this.lineImageCache.addElement(null);
            } else {
                this.setLine(0, start, lineLength);
            }
        }
    }

    /**
     * Also scrolls back to the first row.
     */
    private void setVisibleRows(final int visibleRows) {
        this.scrollRow = 0;
        this.visibleRows = visibleRows;
        this.viewport.requestRepaint();
    }

    /**
     * Forces the caret on for 750 ms after a cursor change, so it does not blink away while
     * typing.
     */
    private void showCursorTemporarily() {
        this.cursorVisible = true;
        this.cursorBlinkTime = this.viewport.getTime() + 750L;
        this.viewport.requestRepaint();
    }

    /**
     * Index of the last line starting at or before pos; a pos past the end of the last line gives
     * the line count, and an empty table gives 0. E.g. lines at 0 and 6, each 5 long: pos 5 gives
     * 0, pos 6 gives 1, pos 12 gives 2.
     */
    private int findLineIndex(final int pos) {
        int i;
        for (i = 0; i + 1 < this.lineStarts.size() && pos >= this.getLineStart(i + 1); ++i) {}
        if (i + 1 == this.lineStarts.size() && pos > this.getLineStart(i) + this.getLineLength(i)) {
            ++i;
        }
        return i;
    }

    // Moves the cursor one line up or down, keeping the remembered horizontal position.
    private boolean moveLine(final int direction) {
        // Returns false without wrap, past the first or last line, or when the nearest position
        // equals the current caret with no selection.
        if (!this.wordWrap) {
            return false;
        }
        final int lineIndex;
        if ((lineIndex = this.findLineIndex(this.cursorPos)) + direction < 0 || lineIndex + direction >= this.lineStarts.size()) {
            return false;
        }
        final int lineStart = this.getLineStart(lineIndex + direction);
        final int lineLength = this.getLineLength(lineIndex + direction);
        final int linePixelWidth = this.getLinePixelWidth(lineIndex + direction);
        final int savedTargetX;
        int x = savedTargetX = this.targetX;
        // Converts targetX into an x inside the target line by removing that line's alignment
        // offset.
        switch (this.alignment) {
            case 1: {
                x -= (this.width - linePixelWidth) / 2;
                break;
            }
            case 2: {
                x -= this.width - linePixelWidth;
                break;
            }
        }
        int offset;
        // Snaps to the nearer char boundary; e.g. x 23 with 10 px chars where fitCharCount returns
        // 2: 23 - 20 = 3 is not above 30 - 23 = 7, so offset 2.
        if (x <= 0) {
            offset = 0;
        } else if (x >= linePixelWidth) {
            offset = lineLength;
        } else {
            final int fitting;
            if ((fitting = this.measureCharsFitting(lineStart, lineLength, x)) >= lineLength) {
                offset = fitting;
            } else if ((x - this.measureText(lineStart, fitting) <= this.measureText(lineStart, fitting + 1) - x)) {
                offset = fitting;
            } else {
                offset = fitting + 1;
            }
        }
        if (lineStart + offset != this.cursorPos || this.selectionStart != this.cursorPos) {
            this.moveCursor(lineStart + offset);
            // moveCursor recalculated targetX from the landing position; restoring it lets a run
            // of up and down moves keep the original column across short lines.
            this.targetX = savedTargetX;
            return true;
        }
        return false;
    }

    /**
     * Walks the table to the cursor's line, measures from that line's start to the cursor, adds
     * the alignment offset and stores caretX, caretY and targetX. Each row passed adds charHeight;
     * caretY is then made relative to scrollRow.
     */
    private void updateScrollAndCaret() {
        int y = 0;
        int x = 0;
        int line;
        for (line = 0; line < this.lineStarts.size(); ++line) {
            final int lineStart;
            // A cursor at or before a line's start, e.g. right after a skipped space, sits at x 0
            // of that line.
            if (this.cursorPos <= (lineStart = this.getLineStart(line))) {
                break;
            }
            // Without wrap the single window line always holds the cursor.
            if (!this.wordWrap || this.cursorPos <= lineStart + this.getLineLength(line)) {
                x = this.measureText(lineStart, this.cursorPos - lineStart);
                break;
            }
            y += this.charHeight;
        }
        // A cursor after the last line uses width 0 for alignment.
        final int linePixelWidth = (line < this.lineStarts.size()) ? this.getLinePixelWidth(line) : 0;
        switch (this.alignment) {
            case 1: {
                x += (this.width - linePixelWidth) / 2;
                break;
            }
            case 2: {
                x += this.width - linePixelWidth;
                break;
            }
        }
        this.caretY = y - this.scrollRow * this.charHeight;
        this.caretX = (this.targetX = x);
    }

    /**
     * Width of count chars from start as displayed, so masked text is measured as mask chars; 0
     * for count of 0 or less.
     */
    private int measureText(final int start, final int count) {
        int textWidth = 0;
        if (count > 0) {
            textWidth = this.currentFont.charsWidth(this.getMaskedChars(start, count), 0, count);
        }
        return textWidth;
    }

    // With a mask char set, only the character still being typed is shown.
    private char[] getMaskedChars(final int start, final int count) {
        if (count <= 0) {
            return null;
        }
        final char[] array = new char[count];
        if (this.maskChar == '\0') {
            this.text.getChars(start, start + count, array, 0);
        } else {
            for (int i = 0; i < count; ++i) {
                array[i] = this.maskChar;
            }
            // The pending char is at cursorPos - 1 and is copied only when that index lies in the
            // requested range.
            if (this.hasPendingChar && this.cursorPos > start && this.cursorPos <= start + count) {
                array[this.cursorPos - 1 - start] = this.text.charAt(this.cursorPos - 1);
            }
        }
        return array;
    }

    /**
     * Chars from start that currentFont reports as fitting in maxWidth; 0 when either count or
     * maxWidth is not positive.
     */
    private int measureCharsFitting(final int start, final int count, final int maxWidth) {
        int fitCharCount = 0;
        if (count > 0 && maxWidth > 0) {
            fitCharCount = this.currentFont.fitCharCount(maxWidth, this.getMaskedChars(start, count), 0, count);
        }
        return fitCharCount;
    }

    /**
     * Length of the line starting at start within maxWidth. Plain mode cuts where chars stop
     * fitting. Word mode ends at the first CR or LF among the fitting chars, else, when not all
     * remaining text fits, at the last space, else at the fit. E.g. "hello world" with 8 chars
     * fitting returns 5; the caller skips the space.
     */
    private int computeLineBreak(final int start, final int maxWidth, final boolean breakAtWords) {
        final int remaining = this.text.length() - start;
        final int fitting = this.measureCharsFitting(start, remaining, maxWidth);
        if (breakAtWords) {
            int lastSpace = -1;
            for (int i = 0; i < fitting; ++i) {
                final char ch;
                if ((ch = this.text.charAt(start + i)) == '\r' || ch == '\n') {
                    return i;
                }
                if (fitting < remaining && ch == ' ') {
                    lastSpace = i;
                }
            }
            if (lastSpace >= 0) {
                return lastSpace;
            }
        }
        return fitting;
    }

    /**
     * Empties all five tables and scrolls back to the top.
     */
    private void clearLines() {
        this.scrollRow = 0;
        this.lineStarts.removeAllElements();
        this.lineLengths.removeAllElements();
        this.linePixelWidths.removeAllElements();
        this.lineCharsCache.removeAllElements();
        this.lineImageCache.removeAllElements();
    }

    /**
     * Rebuilds the table from scratch: one window line from 0 without wrap, else consecutive lines
     * with one separator skipped after each. Leaves it empty until size and font are known, and
     * for empty text.
     */
    private void buildLines() {
        this.clearLines();
        if (this.charHeight <= 0 || this.width <= 0 || this.height <= 0) {
            return;
        }
        int pos = 0;
        final int length = this.text.length();
        while (pos < length) {
            final int start = pos;
            final int lineLength = this.computeLineBreak(pos, this.width, this.wordWrap);
            this.lineStarts.addElement(new Integer(start));
            this.lineLengths.addElement(new Integer(lineLength));
            this.linePixelWidths.addElement(new Integer(this.measureText(start, lineLength)));
            this.lineCharsCache.addElement(null);
            this.lineImageCache.addElement(null);
            if (!this.wordWrap) {
                break;
            }
            // Separator skipping matches rewrapFrom so both produce identical line starts.
            pos += lineLength;
            if (pos >= length) {
                continue;
            }
            final char ch;
            if ((ch = this.text.charAt(pos)) != ' ' && ch != '\r' && ch != '\n') {
                continue;
            }
            if (ch == '\r' && pos + 1 < length && this.text.charAt(pos + 1) == '\n') {
                pos += 2;
            } else {
                ++pos;
            }
        }
    }

    /**
     * Out-of-range lines are ignored; in range, all five tables change together.
     */
    private void setLine(final int line, final int start, final int count) {
        final int pixelWidth = this.measureText(start, count);
        if (line >= 0 && line < this.lineStarts.size()) {
            this.lineStarts.setElementAt(new Integer(start), line);
            this.lineLengths.setElementAt(new Integer(count), line);
            this.linePixelWidths.setElementAt(new Integer(pixelWidth), line);
            this.lineCharsCache.setElementAt(null, line);
            this.lineImageCache.setElementAt(null, line);
        }
    }

    /**
     * Out-of-range indexes give 0 instead of failing, as do getLineLength and getLinePixelWidth.
     */
    private int getLineStart(final int line) {
        if (line >= 0 && line < this.lineStarts.size()) {
            return (Integer) this.lineStarts.elementAt(line);
        }
        return 0;
    }

    private int getLineLength(final int line) {
        if (line >= 0 && line < this.lineStarts.size()) {
            return (Integer) this.lineLengths.elementAt(line);
        }
        return 0;
    }

    private int getLinePixelWidth(final int line) {
        if (line >= 0 && line < this.lineStarts.size()) {
            return (Integer) this.linePixelWidths.elementAt(line);
        }
        return 0;
    }

    private void clearLineCharsCache() {
        for (int i = 0; i < this.lineCharsCache.size(); ++i) {
            this.lineCharsCache.setElementAt(null, i);
        }
    }

    private void clearLineImageCache() {
        for (int i = 0; i < this.lineImageCache.size(); ++i) {
            this.lineImageCache.setElementAt(null, i);
        }
    }

    /**
     * Returns the line's display chars, building and caching them on first use; null for an empty
     * or out-of-range line.
     */
    private char[] getLineChars(final int line) {
        if (line >= 0 && line < this.lineStarts.size()) {
            char[] maskedChars;
            int count;
            if ((maskedChars = (char[]) this.lineCharsCache.elementAt(line)) == null && (count = this.getLineLength(line)) > 0 && (maskedChars = this.getMaskedChars(this.getLineStart(line), count)) != null) {
                this.lineCharsCache.setElementAt(maskedChars, line);
            }
            return maskedChars;
        }
        return null;
    }

    /**
     * Advances auto-scroll, then draws each visible row clipped to the editor with selection
     * background and colours, and finally the caret outside that clip.
     */
    public void paint(final Graphics graphics) {
        if (!this.isOnScreen()) {
            return;
        }
        // Scroll states advance only while painting, using viewport time.
        if (this.scrollState != 0) {
            final long now = this.viewport.getTime();
            switch (this.scrollState) {
                case 1: {
                    if (now - this.scrollTime >= this.scrollStartDelay) {
                        this.scrollState = 2;
                        this.scrollTime = now;
                        break;
                    }
                    break;
                }
                case 2: {
                    final long elapsed = now - this.scrollTime;
                    this.scrollTime = now;
                    // Offset is kept in 1/256 pixel units.
                    this.scrollOffset += (int) ((elapsed * this.scrollSpeed << 8) / 1000L);
                    // Limit is the height of the lines below the visible rows: 5 lines, 3 rows and
                    // charHeight 12 give 24 px, 6144 units.
                    final int maxOffset = (this.lineStarts.size() - this.visibleRows) * this.charHeight << 8;
                    if (this.scrollOffset >= maxOffset) {
                        this.scrollOffset = maxOffset;
                        this.scrollState = 3;
                        break;
                    }
                    break;
                }
                case 3: {
                    if (now - this.scrollTime >= this.scrollStepDelay) {
                        this.scrollState = 1;
                        this.scrollOffset = 0;
                        this.scrollTime = now;
                        break;
                    }
                    break;
                }
            }
        }
        int rowCount = this.visibleRows;
        int yOffset = 0;
        int firstRow = this.scrollRow;
        // While scrolling one extra row is drawn for the partly shown one. E.g. offset 4000 gives
        // -16 px, firstRow 1 and yOffset -4.
        if (this.scrollState != 0) {
            ++rowCount;
            final int pixelOffset = -this.scrollOffset >> 8;
            firstRow = -pixelOffset / this.charHeight;
            yOffset = pixelOffset + firstRow * this.charHeight;
        }
        final int x = super.screenX;
        final int y = super.screenY;
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // The previous clip, saved above, is restored after the rows, so row drawing cannot spill
        // outside the editor.
        graphics.clipRect(x, y, this.width, this.height);
        final int size = this.lineStarts.size();
        for (int i = 0; i < rowCount; ++i) {
            int lineX;
            final int row;
            if ((row = firstRow + i) >= size) {
                continue;
            }
            final int lineStart = this.getLineStart(row);
            final char[] lineChars;
            if ((lineChars = this.getLineChars(row)) == null) {
                continue;
            }
            if (lineChars.length <= 0) {
                continue;
            }
            // Alignment 1 centres the line, 2 right-aligns it, any other value left-aligns.
            switch (this.alignment) {
                default: {
                    lineX = x;
                    break;
                }
                case 1: {
                    lineX = x + (this.width - this.getLinePixelWidth(row)) / 2;
                    break;
                }
                case 2: {
                    lineX = x + this.width - this.getLinePixelWidth(row);
                    break;
                }
            }
            Image image = null;
            // Renders the line into a cached RGB image when the font supports it.
            if (row >= 0 && row < this.lineStarts.size() && (image = (Image) this.lineImageCache.elementAt(row)) == null && this.currentFont != null && this.currentFont.canRender()) {
                final int imageLineStart = this.getLineStart(row);
                final char[] chars;
                if ((chars = this.getLineChars(row)) != null && chars.length > 0) {
                    // Image path: renders selected and unselected runs into an ARGB buffer; OR-ing
                    // 0xFF000000 makes drawn pixels opaque, while untouched pixels stay 0 and so
                    // transparent in createRGBImage with alpha.
                    final int selMin = Math.min(this.selectionStart, this.cursorPos);
                    final int selMax = Math.max(this.selectionStart, this.cursorPos);
                    int selX = 0;
                    int selEndX = 0;
                    final int length = chars.length;
                    final int imageHeight = this.currentFont.getHeight();
                    int imageWidth = this.currentFont.charsWidth(chars, 0, length);
                    // A selection continuing past the line end adds one space width, so the
                    // selected line break shows highlighted.
                    if (selMax > imageLineStart + length) {
                        imageWidth += this.currentFont.charWidth(' ');
                    }
                    final int[] pixels = new int[imageWidth * imageHeight];
                    final int selStart = Math.max(imageLineStart, selMin);
                    final int selEnd;
                    if ((selEnd = Math.min(imageLineStart + length, selMax)) > selStart || (length == 0 && selMin <= imageLineStart && selMax > imageLineStart)) {
                        if (selStart > imageLineStart) {
                            selX = this.currentFont.charsWidth(chars, 0, selStart - imageLineStart);
                        }
                        selEndX = this.currentFont.charsWidth(chars, 0, selEnd - imageLineStart);
                        if (selMax > imageLineStart + length) {
                            selEndX += this.currentFont.charWidth(' ');
                        }
                        CanvasUtil.fillRect(this.selectionColor | 0xFF000000, pixels, imageWidth, imageHeight, selX, 0, selEndX, this.charHeight);
                        this.currentFont.renderChars(chars, selStart - imageLineStart, selEnd - selStart, this.selectedTextColor | 0xFF000000, pixels, imageWidth, imageHeight, selX, 0);
                    }
                    if (length > 0 && (selStart > imageLineStart || selEnd < imageLineStart + length)) {
                        if (selStart >= selEnd) {
                            this.currentFont.renderChars(chars, 0, length, this.textColor | 0xFF000000, pixels, imageWidth, imageHeight, 0, 0);
                        } else {
                            if (selStart > imageLineStart) {
                                this.currentFont.renderChars(chars, 0, selStart - imageLineStart, this.textColor | 0xFF000000, pixels, imageWidth, imageHeight, 0, 0);
                            }
                            if (selEnd < imageLineStart + length) {
                                this.currentFont.renderChars(chars, selEnd - imageLineStart, imageLineStart + length - selEnd, this.textColor | 0xFF000000, pixels, imageWidth, imageHeight, selEndX, 0);
                            }
                        }
                    }
                    // The image keeps this selection's colours, which is why setSelection drops
                    // the cache when the selection changes.
                    if ((image = Image.createRGBImage(pixels, imageWidth, imageHeight, true)) != null) {
                        this.lineImageCache.setElementAt(image, row);
                    }
                }
            }
            // No image, because the font cannot render or creation failed: draw the same runs
            // straight to the Graphics.
            if (image == null) {
                final int lineY = y + yOffset + i * this.charHeight;
                final int length;
                if ((length = lineChars.length) > 0) {
                    final int selMin = Math.min(this.selectionStart, this.cursorPos);
                    final int selMax = Math.max(this.selectionStart, this.cursorPos);
                    int selX = 0;
                    int selEndX = 0;
                    final int selStart = Math.max(lineStart, selMin);
                    final int selEnd;
                    if ((selEnd = Math.min(lineStart + length, selMax)) > selStart || (length == 0 && selMin <= lineStart && selMax > lineStart)) {
                        if (selStart > lineStart) {
                            selX = this.currentFont.charsWidth(lineChars, 0, selStart - lineStart);
                        }
                        selEndX = this.currentFont.charsWidth(lineChars, 0, selEnd - lineStart);
                        if (selMax > lineStart + length) {
                            selEndX += this.currentFont.charWidth(' ');
                        }
                        graphics.setColor(this.selectionColor);
                        graphics.fillRect(lineX + selX, lineY, selEndX, this.charHeight);
                        graphics.setColor(this.selectedTextColor);
                        this.currentFont.drawChars(graphics, lineChars, selStart - lineStart, selEnd - selStart, lineX + selX, lineY, Graphics.LEFT | Graphics.TOP);
                    }
                    // Unselected runs before and after the selection; selEndX places the trailing
                    // run after the selected part.
                    if (length > 0 && (selStart > lineStart || selEnd < lineStart + length)) {
                        graphics.setColor(this.textColor);
                        if (selStart >= selEnd) {
                            this.currentFont.drawChars(graphics, lineChars, 0, length, lineX, lineY, Graphics.LEFT | Graphics.TOP);
                        } else {
                            if (selStart > lineStart) {
                                this.currentFont.drawChars(graphics, lineChars, 0, selStart - lineStart, lineX, lineY, Graphics.LEFT | Graphics.TOP);
                            }
                            if (selEnd < lineStart + length) {
                                this.currentFont.drawChars(graphics, lineChars, selEnd - lineStart, lineStart + length - selEnd, lineX + selEndX, lineY, Graphics.LEFT | Graphics.TOP);
                            }
                        }
                    }
                }
            } else {
                graphics.drawImage(image, lineX, y + yOffset + i * this.charHeight, Graphics.LEFT | Graphics.TOP);
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // The caret is centred on caretX: width 2 starts 1 px to its left.
        if (this.editing && this.cursorVisible) {
            graphics.setColor(this.cursorColor);
            graphics.fillRect(x + this.caretX - (this.caretWidth + 1) / 2, y + this.caretY, this.caretWidth, this.charHeight);
        }
    }

    // Encodes the code points as two-byte UTF-8 and decodes them into a string.
    private static String codesToString(final int[] codes) {
        // Only values below 2048 survive the two-byte form; e.g. 300 becomes 0xC4 0xAC. A decoding
        // failure yields a single space.
        int byteCount = 0;
        for (int j = 0; j < codes.length; ++j) {
            byteCount += ((codes[j] >= 128) ? 2 : 1);
        }
        final byte[] bytes = new byte[byteCount];
        int pos = 0;
        for (int j = 0; j < codes.length; ++j) {
            if (codes[j] >= 128) {
                bytes[pos++] = (byte)(0xC0 | (codes[j] & 0x7C0) >> 6);
                bytes[pos++] = (byte)(0x80 | (codes[j] & 0x3F));
            } else {
                bytes[pos++] = (byte)codes[j];
            }
        }
        String s;
        try {
            s = new String(bytes, "UTF-8");
        } catch (Exception ex) {
            s = " ";
        }
        return s;
    }

    /**
     * One label per row, kept in the same order.
     */
    private static String[] codesTableToStrings(final int[][] table) {
        final String[] strings = new String[table.length];
        for (int i = 0; i < table.length; ++i) {
            strings[i] = codesToString(table[i]);
        }
        return strings;
    }

    /**
     * Stops auto-scroll; paint then draws rows from scrollRow.
     */
    private void resetScroll() {
        this.scrollState = 0;
        this.viewport.requestRepaint();
    }

    // Blinks the caret and updates the input mode and key indicator.
    public final void onLayoutChanged() {
        // Toggles the caret every 750 ms of viewport time, repainting for it only while editing.
        super.onLayoutChanged();
        final long now;
        if ((now = this.viewport.getTime()) >= this.cursorBlinkTime) {
            this.cursorVisible = !this.cursorVisible;
            this.cursorBlinkTime = now + 750L;
            if (this.editing) {
                this.viewport.requestRepaint();
            }
        }
        // Keeps the indicator on the editor's position, width and font, repainting it only when
        // one of them changed.
        if (this.modeIndicator != null) {
            final int screenX = super.screenX;
            final int screenY = super.screenY;
            final TextInputField textInputField = this.modeIndicator;
            textInputField.visible = true;
            if (!textInputField.isActive()) {
                textInputField.getAllChildren();
                textInputField.reposition(100000);
            }
            if (textInputField.left != screenX || textInputField.top != screenY || textInputField.areaWidth != this.width) {
                textInputField.left = screenX;
                textInputField.top = screenY;
                textInputField.areaWidth = this.width;
                textInputField.viewport.requestRepaint();
            }
            final TextFont font = this.currentFont;
            if (textInputField.font != font) {
                textInputField.font = font;
                textInputField.viewport.requestRepaint();
            }
            // The mode label shows for 1000 ms after a mode change, e.g. "A" after switching to
            // mode 2.
            if (this.indicatorVisible && this.lastModeChange > 0L && now - this.lastModeChange < 1000L) {
                String s;
                switch (this.inputMode) {
                    case 0: {
                        s = "Aa";
                        break;
                    }
                    case 1: {
                        s = "a";
                        break;
                    }
                    case 2: {
                        s = "A";
                        break;
                    }
                    default: {
                        s = "123";
                        break;
                    }
                }
                this.modeIndicator.setModeLabel(s);
                if (textInputField.bgColor != this.modeIndicatorBackground || textInputField.textColor != 0 || textInputField.outlineColor != this.modeIndicatorBorderColor) {
                    textInputField.bgColor = this.modeIndicatorBackground;
                    textInputField.textColor = 0;
                    textInputField.outlineColor = this.modeIndicatorBorderColor;
                    textInputField.viewport.requestRepaint();
                }
            } else {
                this.modeIndicator.setModeLabel(null);
            }
            // Key label with the current choice highlighted, only while a char is pending and
            // outside numeric mode.
            if (this.hasPendingChar && this.showIndicator && this.inputMode != 3) {
                this.modeIndicator.setKeyLabel(this.keyLabel, this.charIndex);
                if (textInputField.keyLabelBgColor != this.keyLabelBackground || textInputField.keyLabelColor != 0 || textInputField.highlightColor != this.keyLabelHighlightColor || textInputField.keyLabelBorderColor != 0) {
                    textInputField.keyLabelBgColor = this.keyLabelBackground;
                    textInputField.keyLabelColor = 0;
                    textInputField.highlightColor = this.keyLabelHighlightColor;
                    textInputField.keyLabelBorderColor = 0;
                    textInputField.viewport.requestRepaint();
                }
                return;
            }
            this.modeIndicator.setKeyLabel(null, 0);
        }
    }

    static {
        // Each table has nine labels, for key indexes 1..9.
        defaultLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e5\u00e4\u00e6\u00e02", "def\u00e8\u00e93", "ghi\u00ec4", "jkl5", "mno\u00f1\u00f6\u00f8\u00f26", "pqrs\u00df7", "tuv\u00fc\u00f98", "wxyz9" };
        defaultUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c5\u00c4\u00c6\u00c02", "DEF\u00c8\u00c93", "GHI\u00cc4", "JKL5", "MNO\u00d1\u00d6\u00d8\u00d26", "PQRS\u00df7", "TUV\u00dc\u00d98", "WXYZ9" };
        danishLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e6\u00e5\u00e1\u00e0\u00e42", "def\u00e9\u00e83", "ghi4", "jkl5", "mno\u00f8\u00f6\u00f3\u00f2\u00f46", "pqrs\u00df7", "tuv\u00fc8", "wxyz9" };
        danishUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c6\u00c5\u00c1\u00c0\u00c42", "DEF\u00c9\u00c83", "GHI4", "JKL5", "MNO\u00d8\u00d6\u00d3\u00d2\u00d46", "PQRS\u00df7", "TUV\u00dc8", "WXYZ9" };
        dutchLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e7\u00e4\u00e1\u00e0\u00e22", "def\u00eb\u00e9\u00e8\u00ea3", "ghi\u00ef\u00ed\u00ec\u00ee4", "jkl5", "mno\u00f6\u00f3\u00f2\u00f46", "pqrs\u00df7", "tuv\u00fc\u00fa\u00fb\u00f98", "wxyz9" };
        dutchUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c7\u00c4\u00c1\u00c0\u00c22", "DEF\u00cb\u00c9\u00c8\u00ca3", "GHI\u00cf\u00cd\u00cc\u00ce4", "JKL5", "MNO\u00d6\u00d3\u00d2\u00d46", "PQRS\u00df7", "TUV\u00dc\u00da\u00db\u00d98", "WXYZ9" };
        englishLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" };
        englishUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };
        frenchLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e7\u00e0\u00e2\u00e1\u00e42", "def\u00e9\u00e8\u00ea\u00eb3", "ghi\u00ee\u00ef\u00ed4", "jkl5", "mno\u00f4\u00f3\u00f6\u00f16", "pqrs\u00df7", "tuv\u00f9\u00fb\u00fa\u00fc8", "wxyz9" };
        frenchUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c7\u00c0\u00c2\u00c1\u00c42", "DEF\u00c9\u00c8\u00ca\u00cb3", "GHI\u00ce\u00cf\u00cd4", "JKL5", "MNO\u00d4\u00d3\u00d6\u00d16", "PQRS\u00df7", "TUV\u00d9\u00db\u00da\u00dc8", "WXYZ9" };
        germanLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e4\u00e1\u00e02", "def\u00e9\u00e83", "ghi4", "jkl5", "mno\u00f66", "pqrs\u00df7", "tuv\u00fc8", "wxyz9" };
        germanUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c4\u00c1\u00c02", "DEF\u00c9\u00c83", "GHI4", "JKL5", "MNO\u00d66", "PQRS\u00df7", "TUV\u00dc8", "WXYZ9" };
        italianLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e02", "def\u00e8\u00e93", "ghi\u00ec4", "jkl5", "mno\u00f26", "pqrs7", "tuv\u00f98", "wxyz9" };
        italianUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c02", "DEF\u00c8\u00c93", "GHI\u00cc4", "JKL5", "MNO\u00d26", "PQRS7", "TUV\u00d98", "WXYZ9" };
        norwegianLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e5\u00e6\u00e1\u00e0\u00e42", "def\u00e9\u00e83", "ghi4", "jkl5", "mno\u00f8\u00f3\u00f2\u00f4\u00f66", "pqrs\u00df7", "tuv\u00fc8", "wxyz9" };
        norwegianUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c5\u00c6\u00c1\u00c0\u00c42", "DEF\u00c9\u00c83", "GHI4", "JKL5", "MNO\u00d8\u00d3\u00d2\u00d4\u00d66", "PQRS\u00df7", "TUV\u00dc8", "WXYZ9" };
        swedishLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e5\u00e42", "def\u00e93", "ghi4", "jkl5", "mno\u00f66", "pqrs7", "tuv\u00fc8", "wxyz9" };
        swedishUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c5\u00c42", "DEF\u00c93", "GHI4", "JKL5", "MNO\u00d66", "PQRS7", "TUV\u00dc8", "WXYZ9" };
        spanishLowerChars = new String[] { ".,-?!'@_:;/()\u00bf\u00a1%1", "abc\u00e1\u00e3\u00e72", "def\u00e93", "ghi\u00ed4", "jkl5", "mno\u00f3\u00f16", "pqrs7", "tuv\u00fa\u00fc8", "wxyz9" };
        spanishUpperChars = new String[] { ".,-?!'@_:;/()\u00bf\u00a1%1", "ABC\u00c1\u00c3\u00c72", "DEF\u00c93", "GHI\u00cd4", "JKL5", "MNO\u00d3\u00d16", "PQRS7", "TUV\u00da\u00dc8", "WXYZ9" };
        portugueseLowerChars = new String[] { ".,-?!'@_:;/()%1", "abc\u00e7\u00e3\u00e1\u00e0\u00e22", "def\u00e9\u00ea3", "ghi\u00ed4", "jkl5", "mno\u00f5\u00f3\u00f4\u00f16", "pqrs7", "tuv\u00fa\u00fc8", "wxyz9" };
        portugueseUpperChars = new String[] { ".,-?!'@_:;/()%1", "ABC\u00c7\u00c3\u00c1\u00c0\u00c22", "DEF\u00c9\u00ca3", "GHI\u00cd4", "JKL5", "MNO\u00d5\u00d3\u00d4\u00d16", "PQRS7", "TUV\u00da\u00dc8", "WXYZ9" };
        // Nulls here make the first constructor call build the label strings from the code tables.
        TextEditor.bulgarianLowerKeys = null;
        // Rows are code-point lists, converted once per table by codesTableToStrings.
        bulgarianLowerCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 1072, 1073, 1074, 1075, 1169, 50 }, { 1076, 1077, 1105, 1078, 1079, 1108, 51 }, { 1080, 1081, 1082, 1083, 1110, 1111, 52 }, { 1084, 1085, 1086, 1087, 53 }, { 1088, 1089, 1090, 1091, 54 }, { 1092, 1093, 1094, 1095, 55 }, { 1096, 1097, 1098, 1099, 56 }, { 1100, 1101, 1102, 1103, 57 } };
        TextEditor.bulgarianUpperKeys = null;
        bulgarianUpperCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 1040, 1041, 1042, 1043, 1168, 50 }, { 1044, 1045, 1025, 1046, 1047, 1028, 51 }, { 1048, 1049, 1050, 1051, 1030, 1031, 52 }, { 1052, 1053, 1054, 1055, 53 }, { 1056, 1057, 1058, 1059, 54 }, { 1060, 1061, 1062, 1063, 55 }, { 1064, 1065, 1066, 1067, 56 }, { 1068, 1069, 1070, 1071, 57 } };
        TextEditor.czechLowerKeys = null;
        czechLowerCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 97, 98, 99, 225, 269, 228, 261, 263, 50 }, { 100, 101, 102, 271, 233, 283, 281, 51 }, { 103, 104, 105, 237, 52 }, { 106, 107, 108, 314, 318, 322, 53 }, { 109, 110, 111, 328, 243, 244, 324, 246, 54 }, { 112, 113, 114, 115, 345, 353, 341, 347, 55 }, { 116, 117, 118, 357, 250, 367, 252, 56 }, { 119, 120, 121, 122, 253, 382, 378, 380, 57 } };
        TextEditor.czechUpperKeys = null;
        czechUpperCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 65, 66, 67, 193, 268, 196, 260, 262, 50 }, { 68, 69, 70, 270, 201, 282, 280, 51 }, { 71, 72, 73, 205, 52 }, { 74, 75, 76, 313, 317, 321, 53 }, { 77, 78, 79, 327, 211, 212, 323, 214, 54 }, { 80, 81, 82, 83, 344, 352, 340, 346, 55 }, { 84, 85, 86, 356, 218, 366, 220, 56 }, { 87, 88, 89, 90, 221, 381, 377, 379, 57 } };
        TextEditor.greekLowerKeys = null;
        greekLowerCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 945, 946, 947, 940, 50 }, { 948, 949, 950, 941, 51 }, { 951, 952, 953, 942, 943, 52 }, { 954, 955, 956, 53 }, { 957, 958, 959, 972, 54 }, { 960, 961, 962, 963, 55 }, { 964, 965, 966, 973, 56 }, { 967, 968, 969, 974, 57 } };
        TextEditor.greekUpperKeys = null;
        greekUpperCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 913, 914, 915, 902, 50 }, { 916, 917, 918, 904, 51 }, { 919, 920, 921, 905, 906, 52 }, { 922, 923, 924, 53 }, { 925, 926, 927, 908, 54 }, { 928, 929, 931, 55 }, { 932, 933, 934, 910, 56 }, { 935, 936, 937, 911, 57 } };
        TextEditor.polishLowerKeys = null;
        polishLowerCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 97, 98, 99, 261, 263, 228, 225, 269, 50 }, { 100, 101, 102, 281, 271, 233, 283, 51 }, { 103, 104, 105, 237, 52 }, { 106, 107, 108, 322, 314, 318, 53 }, { 109, 110, 111, 324, 243, 246, 328, 244, 54 }, { 112, 113, 114, 115, 347, 345, 341, 353, 55 }, { 116, 117, 118, 252, 357, 250, 367, 56 }, { 119, 120, 121, 122, 378, 380, 253, 382, 57 } };
        TextEditor.polishUpperKeys = null;
        polishUpperCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 65, 66, 67, 260, 262, 196, 193, 268, 50 }, { 68, 69, 70, 280, 270, 201, 282, 51 }, { 71, 72, 73, 205, 52 }, { 74, 75, 76, 321, 313, 317, 53 }, { 77, 78, 79, 323, 211, 214, 327, 212, 54 }, { 80, 81, 82, 83, 346, 344, 340, 352, 55 }, { 84, 85, 86, 220, 356, 218, 366, 56 }, { 87, 88, 89, 90, 377, 379, 221, 381, 57 } };
        TextEditor.romanianLowerKeys = null;
        romanianLowerCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 97, 98, 99, 259, 226, 225, 228, 50 }, { 100, 101, 102, 233, 51 }, { 103, 104, 105, 238, 237, 52 }, { 106, 107, 108, 53 }, { 109, 110, 111, 243, 246, 337, 54 }, { 112, 113, 114, 115, 351, 223, 55 }, { 116, 117, 118, 355, 250, 252, 369, 56 }, { 119, 120, 121, 122, 57 } };
        TextEditor.romanianUpperKeys = null;
        romanianUpperCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 65, 66, 67, 258, 194, 193, 196, 50 }, { 68, 69, 70, 201, 51 }, { 71, 72, 73, 206, 205, 52 }, { 74, 75, 76, 53 }, { 77, 78, 79, 211, 214, 336, 54 }, { 80, 81, 82, 83, 350, 55 }, { 84, 85, 86, 354, 218, 220, 368, 56 }, { 87, 88, 89, 90, 57 } };
        TextEditor.russianLowerKeys = null;
        russianLowerCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 1072, 1073, 1074, 1075, 50 }, { 1076, 1077, 1105, 1078, 1079, 51 }, { 1080, 1081, 1082, 1083, 52 }, { 1084, 1085, 1086, 1087, 53 }, { 1088, 1089, 1090, 1091, 54 }, { 1092, 1093, 1094, 1095, 55 }, { 1096, 1097, 1098, 1099, 56 }, { 1100, 1101, 1102, 1103, 57 } };
        TextEditor.russianUpperKeys = null;
        russianUpperCodes = new int[][] { { 46, 44, 45, 63, 33, 39, 64, 95, 58, 59, 47, 40, 41, 37, 49 }, { 1040, 1041, 1042, 1043, 50 }, { 1044, 1045, 1025, 1046, 1047, 51 }, { 1048, 1049, 1050, 1051, 52 }, { 1052, 1053, 1054, 1055, 53 }, { 1056, 1057, 1058, 1059, 54 }, { 1060, 1061, 1062, 1063, 55 }, { 1064, 1065, 1066, 1067, 56 }, { 1068, 1069, 1070, 1071, 57 } };
    }
}
