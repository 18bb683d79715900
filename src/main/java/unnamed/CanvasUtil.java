package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CanvasUtil {

	private static long byteCounter = 0;

	/**
	 * Returns null both for a null path and for any failure to create the image, so callers must
	 * handle null.
	 */
	public static Image loadImage(String iPath) {
		if (iPath != null) {
			try {
				return Image.createImage(iPath);
			} catch (Exception ex) {			
			}
		}
		return null;
	}

	/**
	 * Splits a string into tokens based on a separator char
	 * 
	 * @param iString
	 *            String to tokenise.
	 * @param iSplitChar
	 *            Separator char.
	 * @return The string broken down into tokens.
	 */
	public static String[] split(final String iString, final char iSplitChar) {
		if (iString == null)
			return null;
		// Tokens are trimmed, and separators that follow each other give empty tokens. For
		// example, "a, b,,c" split on ',' gives ["a", "b", "", "c"]. An empty input gives one
		// empty token.
		int aStart = 0;
		int aSplitInx = iString.indexOf(iSplitChar);
		final ObjectList aObjects = new ObjectList((byte) 0);
		while (aSplitInx >= 0) {
			aObjects.add(iString.substring(aStart, aSplitInx).trim());
			aStart = aSplitInx + 1;
			aSplitInx = iString.indexOf(iSplitChar, aStart);
		}
		aObjects.add(iString.substring(aStart).trim());
		final String[] aTokens = new String[aObjects.size];
		System.arraycopy(aObjects.elements, 0, aTokens, 0, aObjects.size);
		return aTokens;
	}

	/**
	 * Replace escaped characters with their originals. Unknown escapes are
	 * kept as they are.
	 * 
	 * @param iString
	 *            String to unescape.
	 * @return The unescaped string.
	 */
	public static String unescape(final String iString) {
		// The output is never longer than the input, so a char array of the input length is
		// enough.
		final int aLen = iString.length();
		final char[] aChars = new char[iString.length()];
		int aCharsN = 0;
		int aReadPos = 0;
		while (aReadPos < aLen) {
			final char aC = iString.charAt(aReadPos);
			// A backslash that is the last char is copied as it is, because there is nothing after
			// it to escape.
			if (aC == '\\' && aReadPos < aLen - 1) {
				aReadPos++;
				char aEscaped;
				switch (aEscaped = iString.charAt(aReadPos)) {
				case 'a':
					aEscaped = (char) 0x07;
					break;
				case 'b':
					aEscaped = (char) 0x08;
					break;
				case 'f':
					aEscaped = (char) 0x0C;
					break;
				case 'n':
					aEscaped = (char) 0x0A;
					break;
				case 'r':
					aEscaped = (char) 0x0D;
					break;
				case 't':
					aEscaped = (char) 0x09;
					break;
				case 'v':
					aEscaped = (char) 0x0B;
					break;
				default:
					aChars[aCharsN++] = aC;
					break;
				}
				aChars[aCharsN++] = aEscaped;
			} else {
				aChars[aCharsN++] = aC;
			}
			aReadPos++;
		}
		return String.valueOf(aChars, 0, aCharsN);
	}

	/**
	 * Locates the first occurrence in a string of any of the characters in a
	 * set of characters.
	 * 
	 * @param iString
	 *            String to search.
	 * @param iChars
	 *            Set of characters to search for.
	 * @param iStartInx
	 *            Zero-based index to begin searching at.
	 * @return The index of the first matching character, or -1 none match.
	 */
	private static int indexOfAny(final String iString,
			final String iChars, final int iStartInx) {
		final int aN = iString.length();
		// A start index at or past the end returns -1 without searching.
		for (int aInx = iStartInx; aInx < aN; aInx++)
			if (iChars.indexOf(iString.charAt(aInx)) >= 0)
				return aInx;
		return -1;
	}

	/**
	 * Extracts the link (href) string from an HTML tag, such as:
	 * <a href="link"> text </a>
	 * 
	 * @param iString
	 *            String to search.
	 * @param iStartInx
	 *            Index in iString directly after the "<a ".
	 * @param iEndInx
	 *            Index of the ">" closing the HTML tag.
	 */
	private static String extractHref(final String iString,
			final int iStartInx, final int iEndInx) {
		// The word "href=" might be present, if it is then the string aHrefStr
		// should be at the index it exists
		int aHrefStr = iString.indexOf("href=", iStartInx);

		// aHrefStrLen will hold the length of one of the following two:
		// "href=\"" "href=\\\""
		int aHrefStrLen = 0;

		// if the word href is found within the HTML tag
		if (aHrefStr >= iStartInx) {
			// check whether "href=" is followed by a quote or an escaped quote
			if (iString.charAt(aHrefStr + 5) == '\"') {
				aHrefStrLen = 6; // href="
			} else if (iString.startsWith("\\\"", aHrefStr + 5)) {
				aHrefStrLen = 7; // href=\"
			}
		}

		// if all that searching didnt produce anything, the the link wasnt
		// found
		if (aHrefStr < iStartInx || aHrefStrLen <= 0
				|| aHrefStr + aHrefStrLen + 1 > iEndInx) {
			return null; // no link string was found
		}

		// otherwise, we found a link string starting at index aHrefStr
		// now the varible aHrefStrLen tells us how many characters the word
		// href= stretches
		// this means that the link starts at the index aHrefStr + aHrefStrLen
		final int aUrlStart = aHrefStr + aHrefStrLen;
		// search for the character '"' to indicate the end of the link
		final int aUrlEnd = iString.indexOf('\"', aUrlStart);
		// If the index was not found, or the end of the url exceeds the end of
		// the HTML tag
		if (aUrlEnd <= aHrefStr || aUrlEnd > iEndInx) {
			// if the link didnt have a closing "
			// return null
			return null;
		}
		// if we get to this point then we have:
		// 1) a link starting after href=" or href=\"
		// 2) a link that ends before the end of the HTML tag
		// we will simply remove a trailing '\' character and return the
		// link.
		if (iString.charAt(aUrlEnd - 1) == '\\') {
			return iString.substring(aUrlStart, aUrlEnd - 1); // trim
			// ending
			// \
		}
		return iString.substring(aUrlStart, aUrlEnd);
	}

	/**
	 * This method will take a raw String and highlight the first instance of
	 * each word in the words array (case-sensitive). Matches directly after a
	 * '>' are skipped. Each highlighted word is wrapped in ESC-prefixed bold
	 * and font tags with the given colour.
	 */
	public static String highlightMatches(String iText, final String[] iWords,
			final String iColor) {

		// setup the StringBuffers that will hold the prefix and suffix of the
		// word
		final StringBuffer aPrefix = new StringBuffer(30);
		final StringBuffer aSuffix = new StringBuffer(15);

		// create the prefix string
		aPrefix.append((char) 0x1B);
		aPrefix.append("<b>");
		aPrefix.append((char) 0x1B);
		aPrefix.append("<font color=\"");
		aPrefix.append(iColor);
		aPrefix.append("\">");

		// create the suffix string
		aSuffix.append((char) 0x1B);
		aSuffix.append("</font>");
		aSuffix.append((char) 0x1B);
		aSuffix.append("</b>");

		// Go through the words
		final int aNumWords = iWords.length;
		// Words are handled in order against the text already changed by earlier words, and the
		// test is case-sensitive.
		for (int aWordInx = 0; aWordInx < aNumWords; aWordInx++) {

			if (iWords[aWordInx] == null || iWords[aWordInx].length() == 0) {
				continue;
			}

			// search for the first index of the word
			int aWordStart = iText.indexOf(iWords[aWordInx]);
			// while it is found
			while (aWordStart != -1) {
				// if the word is part of a HTML tag
				if (aWordStart > 0 && iText.charAt(aWordStart - 1) == '>') {
					// then continue and search the string for more instances
					aWordStart = iText.indexOf(iWords[aWordInx], aWordStart + 1);
					continue;
				}

				// set aNewWordStart to be the index where the word ends
				final int aNewWordStart = aWordStart + iWords[aWordInx].length();

				// create the new text, of:
				// string up to word
				// prefix
				// word
				// postfix
				// string after word
				final StringBuffer aText = new StringBuffer(aWordStart
						+ aPrefix.length() + iWords[aWordInx].length()
						+ aSuffix.length() + iText.length() - aNewWordStart);

				aText.append(iText.substring(0, aWordStart));
				aText.append(aPrefix.toString());
				aText.append(iWords[aWordInx]);
				aText.append(aSuffix.toString());
				aText.append(iText.substring(aNewWordStart));
				iText = aText.toString();
				// Only the first match that qualifies is highlighted for each word.
				break;
			}
		}
		return iText;
	}

	/**
	 * Wraps text into lines of text that fit in the given width
	 * 
	 * @param iText
	 *            Text to wrap.
	 * @param iMaxWidth
	 *            Maximum line width.
	 * @param iInitialFont
	 *            Font to use initially.
	 * @param iInitialColour
	 *            Colour to use initially.
	 * @param iScrollMode
	 *            Scroll mode, as in ScrollingText: it decides how the last row ends.
	 * @param iHTMLParsing
	 *            true to do HTML tag parsing, otherwise false
	 * @param iEscapedTags
	 *            true if HTML tags are prefixed with an ESC (0x1B) character
	 * @param iMaxRows
	 *            Maximum number of rows to wrap to.
	 */
	public static final Vector wrapText(final String iText,
			final int iMaxWidth, final TextFont iInitialFont,
			final int iInitialColour, final int iScrollMode,
			final boolean iHTMLParsing, final boolean iEscapedTags,
			final int iMaxRows) {
		return wrapText(iText, iMaxWidth, iInitialFont, iInitialColour,
				iScrollMode, iHTMLParsing, iEscapedTags, iMaxRows, false);
	}

	/**
	 * Wraps text into lines of text that fit in the given width
	 * 
	 * @param iText
	 *            Text to wrap.
	 * @param iMaxWidth
	 *            Maximum line width.
	 * @param iInitialFont
	 *            Font to use initially.
	 * @param iInitialColour
	 *            Colour to use initially.
	 * @param iScrollMode
	 *            Scroll mode, as in ScrollingText: it decides how the last row ends.
	 * @param iHTMLParsing
	 *            true to do HTML tag parsing, otherwise false
	 * @param iEscapedTags
	 *            true if HTML tags are prefixed with an ESC (0x1B) character
	 * @param iMaxRows
	 *            Maximum number of rows to wrap to.
	 * @param iWrapAll
	 *            true to break at spaces on the last row as well
	 */
	public static final Vector wrapText(final String iText,
			final int iMaxWidth, final TextFont iInitialFont,
			final int iInitialColour, final int iScrollMode,
			final boolean iHTMLParsing, final boolean iEscapedTags,
			final int iMaxRows, final boolean iWrapAll) {

		// Sanity check
		if ((iText == null) || (iText.length() == 0))
			return null;
		int aPos = 0;
		final int aLength = iText.length();
		boolean aFinished = false;
		int aLineWidth = 0;
		int aLineHeight = 0;
		int aLineCount = 0;
		int aLinkCount = -1;
		String aLink = null;

		TextStyle aSlot = new TextStyle();
		final Vector aColourStack = new Vector();

		aSlot.font = iInitialFont;
		aSlot.color = iInitialColour;

		final Vector lines = new Vector();

		// Wrapping stops when a step sets aFinished, when the text runs out, or when the row limit
		// is reached. A row limit of -1 or scroll mode 3 means there is no row limit.
		while (aFinished == false && aPos < aLength
				&& (iMaxRows == -1 || iScrollMode == 3 || aLineCount < iMaxRows)) {

			// if this is the last row
			final boolean aLastLine = (iScrollMode != 3
					&& iMaxRows != -1 && aLineCount == iMaxRows - 1);

			// search for the next aNewLine... or the next '<' char followed by
			// a > (html tag)
			int aNewLine;
			// With escaped tags only ESC can start a tag, so a bare '<' is laid out as text.
			if (iHTMLParsing) {
				if (iEscapedTags) {
					aNewLine = indexOfAny(iText, "\u001B\r\n", aPos);
				} else {
					aNewLine = indexOfAny(iText, "<\r\n", aPos);
				}
			} else {
				aNewLine = indexOfAny(iText, "\r\n", aPos);
			}
			int aPortion;
			if (aNewLine < 0) {
				aPortion = aLength - aPos;
			} else {
				aPortion = aNewLine - aPos;
			}
			// A zero portion means aPos is on a line break or on the start of a tag.
			if (aPortion == 0) {
				// The ESC is skipped so that the tag tests below see the '<'.
				if (iHTMLParsing && iEscapedTags && iText.charAt(aPos) == 0x1B) {
					aPos++;
				}
				final int aDataLeft = aLength - aPos;
				// "<br" is matched case-insensitively, and everything up to the next '>' is
				// skipped, so "<BR/>" also works. With no '>' wrapping stops.
				if (iText.charAt(aPos) == '\n'
						|| (iHTMLParsing && aDataLeft >= 3 && iText.regionMatches(
								true, aPos, "<br", 0, 3))) {
					aLineCount++;
					aLineHeight += aSlot.font.getHeight();
					aLineWidth = 0;
					if (iText.charAt(aPos) == '\n') {
						aPos++;
					} else {
						final int aNewPos = iText.indexOf('>', aPos + 3);
						if (aNewPos >= 0) {
							aPos = aNewPos + 1;
						} else {
							aFinished = true;
						}
					}
				} else if (iText.charAt(aPos) == '\r') {
					aLineCount++;
					aLineHeight += aSlot.font.getHeight();
					aLineWidth = 0;
					aPos++;
					if (aPos < aLength && iText.charAt(aPos) == '\n') {
						aPos++;
					}
				} else if (iHTMLParsing) {
					// Any closing tag pops one pushed style, whatever its name. On an empty stack
					// the current style stays. A closing "a" tag also clears the current link.
					if (aDataLeft >= 2
							&& iText.regionMatches(false, aPos, "</", 0, 2)) {
						if (aColourStack.isEmpty() == false) {
							aSlot = (TextStyle) aColourStack.lastElement();
							aColourStack.removeElementAt(aColourStack
									.size() - 1);
						}
						final int aTagEnd = iText.indexOf('>', aPos + 2);
						if (aTagEnd >= 0) {
							if (Character.toUpperCase(iText.charAt(aPos + 2)) == 'A') {
								aLink = null;
								aLinkCount++;
							}
							aPos = aTagEnd + 1;
						} else {
							aFinished = true;
						}
					} else if (aDataLeft >= 3
							&& iText.regionMatches(true, aPos, "<b>", 0, 3)) {
						// Each b, i or u tag pushes the previous style so that a closing tag can
						// restore it. The new font is derived from the current one, so nested tags
						// add up.
						aColourStack.addElement(aSlot);
						final TextStyle aNewSlot = new TextStyle();
						aNewSlot.color = aSlot.color;
						aNewSlot.font = aSlot.font.derive(true, aSlot.font
								.isItalic(), aSlot.font.isUnderlined());
						aSlot = aNewSlot;
						aPos += 3;
					} else if (aDataLeft >= 3
							&& iText.regionMatches(true, aPos, "<i>", 0, 3)) {
						aColourStack.addElement(aSlot);
						final TextStyle aNewSlot = new TextStyle();
						aNewSlot.color = aSlot.color;
						aNewSlot.font = aSlot.font.derive(aSlot.font
								.isBold(), true, aSlot.font.isUnderlined());
						aSlot = aNewSlot;
						aPos += 3;
					} else if (aDataLeft >= 3
							&& iText.regionMatches(true, aPos, "<u>", 0, 3)) {
						aColourStack.addElement(aSlot);
						final TextStyle aNewSlot = new TextStyle();
						aNewSlot.color = aSlot.color;
						aNewSlot.font = aSlot.font.derive(aSlot.font
								.isBold(), aSlot.font.isItalic(), true);
						aSlot = aNewSlot;
						aPos += 3;
					} else if (aDataLeft >= 3
							&& iText.regionMatches(true, aPos, "<a ", 0, 3)) {
						// links can be tags such as:
						// <a href="link"> </a>
						// <a href=\"link\"> </a>
						final int aNewPos = iText.indexOf('>', aPos + 3);
						if (aNewPos >= 0) {
							final int aStart = aPos + 3;
							aLink = extractHref(iText, aStart, aNewPos);
							if (aLink != null) {
								aLinkCount++;
							}
							aPos = aNewPos + 1;
						} else {
							aFinished = true;
						}
					} else if (aDataLeft >= 5
							&& iText.regionMatches(true, aPos, "<font", 0, 5)) {
						final int aEnd = iText.indexOf('>', aPos + 5);
						if (aEnd >= 0) {
							// Push current style
							aColourStack.addElement(aSlot);
							final TextStyle aNewSlot = new TextStyle();
							aNewSlot.color = aSlot.color;
							aNewSlot.font = aSlot.font;
							aSlot = aNewSlot;
							final int aStart = aPos + 5;

							// Check for a colour change
							final int aColorAttr = iText.indexOf(" color=\"#",
									aStart);
							// The colour is read only in the form color="#RRGGBB" lying fully
							// inside the tag. The 16 chars are ` color="#` (9), six hex digits and
							// the closing quote. For example, "#FF8000" gives 0xFF8000. Non-hex
							// digits make parseInt throw out of wrapText.
							if ((aColorAttr >= aStart) && (aColorAttr + 16 <= aEnd)) {
								int aOffset = aColorAttr + 9;
								final int aR = Integer.parseInt(iText
										.substring(aOffset, aOffset + 2), 16);
								aOffset += 2;
								final int aG = Integer.parseInt(iText
										.substring(aOffset, aOffset + 2), 16);
								aOffset += 2;
								final int aB = Integer.parseInt(iText
										.substring(aOffset, aOffset + 2), 16);
								aSlot.color = (aR << 16) | (aG << 8) | aB;
							}
							aPos = aEnd + 1;
						} else {
							aFinished = true;
						}
					} else {
						// An unknown tag stops wrapping, and the rest of the text is dropped.
						aFinished = true;
					}
				}
			} else // Word wrap the line
			{
				// break at spaces unless this is a clipped last line
				final boolean aLimitLineWidth = (aLastLine == false || iScrollMode == 2 || iWrapAll);

				// Reserve some room on the last line if necessary
				final int aEllipsisWidth = (aLastLine == true
						&& iScrollMode != 0 && iScrollMode != 3) ? aSlot.font.stringWidth("...")
						: 0;

				// A width of -1 means unlimited. Otherwise this is the width left on the current
				// row after earlier fragments.
				int aMaxWidth = iMaxWidth;
				if (aMaxWidth != -1) {
					aMaxWidth -= aLineWidth;
				}

				int aCharsFit = 0;

				boolean aBreakAtSpace = false;
				if (aMaxWidth == -1) {
					aCharsFit = aPortion;
				} else {
					aCharsFit = aSlot.font.fitStringCount(aMaxWidth, iText,
							aPos, aPortion);
					// Chars are dropped until the fitted text plus "..." fits.
					if (aCharsFit < aPortion && aEllipsisWidth > 0) {
						while (aCharsFit > 0
								&& aSlot.font.substringWidth(iText, aPos,
										aCharsFit)
										+ aEllipsisWidth > aMaxWidth) {
							aCharsFit--;
						}
					}
					if ((aCharsFit < aPortion) && aLimitLineWidth) {
						// Backs off to the last space in the fitted part. Spaces at the start of
						// the next row are skipped later.
						for (int aT = aCharsFit - 1; aT >= 0; aT--) {
							if (iText.charAt(aPos + aT) == ' ') {
								aCharsFit = aT;
								aBreakAtSpace = true;
								break;
							}
						}
					}
				}
				// If nothing fits and the row already has fragments, a new row starts. If the row
				// is empty, wrapping stops so that the loop cannot spin on the same position.
				if (aCharsFit <= 0) {
					if (aLineWidth > 0) {
						while (aPos < aLength && iText.charAt(aPos) == ' ') {
							aPos++;
						}
						aLineCount++;
						aLineHeight += aSlot.font.getHeight();
						aLineWidth = 0;

						// Make sure we store the "..." indicator
						if (aLastLine == true && lines.size() > 0
								&& aEllipsisWidth > 0 && aPos < aLength) {

							while (lines.size() > 1
									&& ((TextLine) lines.lastElement()).offset
											+ aEllipsisWidth > iMaxWidth) {
								lines.removeElementAt(lines.size() - 1);
							}

							if (lines.size() > 0) {
								final TextLine aEllipsisLine = (TextLine) lines
										.lastElement();
								int aKeepCount = aEllipsisLine.text.length();
								// Chars are trimmed from that fragment until its offset, text and
								// "..." fit in iMaxWidth.
								while (aKeepCount > 0
										&& aEllipsisLine.offset
												+ aSlot.font
														.substringWidth(
																iText,
																aEllipsisLine.start,
																aKeepCount)
												+ aEllipsisWidth > iMaxWidth) {
									aKeepCount--;
								}
								if (aLimitLineWidth == true
										&& aKeepCount < aEllipsisLine.text
												.length()) {
									for (int aT = aKeepCount - 1; aT >= 0; aT--) {
										if (iText
												.charAt(aEllipsisLine.start + aT) == ' ') {
											aKeepCount = aT;
											break;
										}
									}
								}
								aEllipsisLine.text = iText.substring(
										aEllipsisLine.start, aEllipsisLine.start
												+ aKeepCount)
										+ "...";
								aEllipsisLine.width = aEllipsisLine.slot.font
										.stringWidth(aEllipsisLine.text);
							}
						}
					} else {
						aFinished = true;
					}
				} else {
					// A word with no space that does not fit on a row already holding text moves
					// to a new row rather than being split. On the last row wrapping ends instead,
					// with a separate "..." only if it fits.
					if (aCharsFit < aPortion && aLimitLineWidth == true
							&& aBreakAtSpace == false && aLineWidth > 0) {
						if (aLastLine == true) {
							aFinished = true;
							// add a separate "..." if it fits in the remaining
							// width
							if (aEllipsisWidth > 0 && aMaxWidth >= aEllipsisWidth) {
								final TextLine aEllipsisLine = new TextLine();
								aEllipsisLine.offset = aLineWidth;
								aEllipsisLine.y = aLineHeight;
								aEllipsisLine.start = aPos;
								aEllipsisLine.text = "...";
								aEllipsisLine.width = aEllipsisWidth;
								aEllipsisLine.slot = aSlot;
								aEllipsisLine.link = null;
								aEllipsisLine.linkIndex = -1;
								lines.addElement(aEllipsisLine);
							}
						} else {
							aLineWidth = 0;
							aLineCount++;
							aLineHeight += aSlot.font.getHeight();
						}
					} else {
						// On an empty row with no space to break at, the text is split at a char
						// boundary.
						final TextLine aFragment = new TextLine();
						aFragment.offset = aLineWidth;
						aFragment.y = aLineHeight;
						aFragment.start = aPos;
						aFragment.text = iText.substring(aPos, aPos + aCharsFit);

						// If this is the last line, we need to make sure we
						// display the "..."
						if ((aCharsFit < aPortion) && (aEllipsisWidth > 0)) {
							aFragment.text = aFragment.text + "...";
						}
						aFragment.width = aSlot.font.stringWidth(aFragment.text);
						aFragment.slot = aSlot;
						aFragment.link = aLink;
						aFragment.linkIndex = (aLink != null) ? aLinkCount
								: -1;
						lines.addElement(aFragment);

						if (aCharsFit > 0) {
							// A partial fit ends the row. A full fit leaves the row open, so the
							// text after a tag goes on at aLineWidth.
							if (aCharsFit < aPortion) {
								aPos += aCharsFit;
								while (aPos < aLength
										&& iText.charAt(aPos) == ' ') {
									aPos++;
								}
								aLineWidth = 0;
								aLineCount++;
								aLineHeight += aSlot.font.getHeight();
							} else {
								aPos += aPortion;
								aLineWidth += aFragment.width;
							}
						} else {
							aFinished = true;
						}
					}
				}
			}
		}
		// The result is a Vector of TextLine, with y as the row's top and offset as its x. Null or
		// empty input returns null instead.
		return lines;
	}

	/**
	 * Draws a horizontal line on the given surface
	 * 
	 * @param iColour
	 *            ARGB packed colour to draw with.
	 * @param iSurfaceData
	 *            0xAARRGGBB pixel data to draw on.
	 * @param iSurfaceWidth
	 *            Width of surface in pixels.
	 * @param iSurfaceHeight
	 *            Height of surface in pixels.
	 * @param iX
	 *            X-coord of start of line.
	 * @param iY
	 *            Y-coord of line.
	 * @param iWidth
	 *            Width of line to draw.
	 */
	public static void drawHLine(final int iColour, final int[] iSurfaceData,
			final int iSurfaceWidth, final int iSurfaceHeight, int iX, final int iY,
			int iWidth) {
		// Check if any of this lies on the data area
		if (iY < 0 || iY >= iSurfaceHeight) {
			return;
		}
		// Clipping can leave the width zero or negative, and then nothing is drawn.
		if (iX < 0) {
			iWidth += iX;
			iX = 0;
		}
		if (iX + iWidth > iSurfaceWidth) {
			iWidth = iSurfaceWidth - iX;
		}

		// Draw the line
		int aDataPos = iX + iY * iSurfaceWidth;
		for (int aX = 0; aX < iWidth; aX++) {
			iSurfaceData[aDataPos++] = iColour;
		}
	}

	/**
	 * Draws a filled rectangle on the given surface
	 * 
	 * @param iColour
	 *            ARGB packed colour to draw with.
	 * @param iSurfaceData
	 *            0xAARRGGBB pixel data to draw on.
	 * @param iSurfaceWidth
	 *            Width of surface in pixels.
	 * @param iSurfaceHeight
	 *            Height of surface in pixels.
	 * @param iX
	 *            X-coord of top left of rectangle.
	 * @param iY
	 *            Y-coord of top left of rectangle.
	 * @param iWidth
	 *            Width of filled part of rectangle to draw.
	 * @param iHeight
	 *            Height of filled part of rectangle to draw.
	 */
	public static void fillRect(final int iColour, final int[] iSurfaceData,
			final int iSurfaceWidth, final int iSurfaceHeight, int iX, int iY,
			int iWidth, int iHeight) {
		if (iX < 0) {
			iWidth += iX;
			iX = 0;
		}
		if (iY < 0) {
			iHeight += iY;
			iY = 0;
		}
		if (iX + iWidth > iSurfaceWidth) {
			iWidth = iSurfaceWidth - iX;
		}
		if (iY + iHeight > iSurfaceHeight) {
			iHeight = iSurfaceHeight - iY;
		}
		int aDataPos = iX + iY * iSurfaceWidth;
		// This is the step from the end of one row's span to the start of the next. For example,
		// on a surface 10 wide with a width of 4, it skips 6 pixels.
		final int aOffset = iSurfaceWidth - iWidth;
		for (int aY = 0; aY < iHeight; aY++) {
			for (int aX = 0; aX < iWidth; aX++) {
				iSurfaceData[aDataPos++] = iColour;
			}
			aDataPos += aOffset;
		}
	}

	private static void drawVLine(final int iColour, final int[] iSurfaceData,
			final int iSurfaceWidth, final int iSurfaceHeight, final int iX, int iY,
			int iHeight) {
		// Check if any of this lies on the data area
		if (iX < 0 || iX >= iSurfaceWidth) {
			return;
		}
		if (iY < 0) {
			iHeight += iY;
			iY = 0;
		}
		if (iY + iHeight > iSurfaceHeight) {
			iHeight = iSurfaceHeight - iY;
		}

		// Draw the line
		int aDataPos = iX + iY * iSurfaceWidth;
		for (int aY = 0; aY < iHeight; aY++) {
			iSurfaceData[aDataPos] = iColour;
			aDataPos += iSurfaceWidth;
		}
	}

	/**
	 * Draws an unfilled rectangle on the given surface
	 * 
	 * @param iColour
	 *            ARGB packed colour to draw with.
	 * @param iSurfaceData
	 *            0xAARRGGBB pixel data to draw on.
	 * @param iSurfaceWidth
	 *            Width of surface in pixels.
	 * @param iSurfaceHeight
	 *            Height of surface in pixels.
	 * @param iX
	 *            X-coord of top left of rectangle.
	 * @param iY
	 *            Y-coord of top left of rectangle.
	 * @param iWidth
	 *            Width of rectangle to draw.
	 * @param iHeight
	 *            Height of rectangle to draw.
	 */
	public static void drawRectOutline(final int iColour,
			final int[] iSurfaceData, final int iSurfaceWidth,
			final int iSurfaceHeight, final int iX, final int iY, final int iWidth,
			final int iHeight) {
		// Draw the top horizontal
		drawHLine(iColour, iSurfaceData, iSurfaceWidth, iSurfaceHeight, iX, iY,
				iWidth);

		// Draw the bottom horizontal
		drawHLine(iColour, iSurfaceData, iSurfaceWidth, iSurfaceHeight, iX, iY
				+ iHeight - 1, iWidth);

		// Draw the left vertical
		drawVLine(iColour, iSurfaceData, iSurfaceWidth, iSurfaceHeight, iX, iY,
				iHeight);

		// Draw the right vertical
		drawVLine(iColour, iSurfaceData, iSurfaceWidth, iSurfaceHeight, iX
				+ iWidth - 1, iY, iHeight);
	}

	/**
	 * The counter is shared across threads, and drainBytes reads and resets it under the same
	 * lock, so no bytes are lost between the two steps.
	 */
	public static synchronized void addBytes(final long iBytes) {
		byteCounter += iBytes;
	}

	public static synchronized long drainBytes() {
		final long aBytes = byteCounter;
		byteCounter = 0;
		return aBytes;
	}	
	
	public static synchronized long peekBytes() {
		return 0;
	}
}
