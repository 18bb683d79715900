package unnamed;

public final class TextRange
{
	TextSource source;

	public int startIndex;

	int lineNumber;

	int columnNumber;

	TextRange(TextSource source, int startIndex, int lineNumber, int columnNumber)
	{
		this.source = source;
		this.startIndex = startIndex;
		this.lineNumber = lineNumber;
		this.columnNumber = columnNumber;
	}

	public TextRange()
	{
	}

	/**
	 * Replaces the first occurrence of <code>match</code> in <code>input</code>
	 * with <code>output</code>.
	 */
	public static String replaceFirst(String input, String match, String output)
	{
		// Ignore if the to replace text does not fit i.e. is bigger than the text it self...
		if(match.length() > 0 && match.length() <= input.length())
		{
			StringBuffer result = new StringBuffer();

			// An empty match, or one longer than the input, returns the input unchanged. With no
			// match, the copy equals the input.
			for(int i = 0; i < input.length(); i++)
			{
				// check if the match starts here
				if(input.startsWith(match, i))
				{
					// substitute value in...
					result.append(output);

					// advance here...
					int start = i + 1;

					// start ends at i + match.length(). For replaceFirst("a-b-c", "-", "+"): i is
					// 1 and start is 2, which gives "a+" followed by "b-c".
					start += match.length() - 1;

					// append to the end...
					result.append(input.substring(start));
					break;	// now were done...
				}

				// no match, just append current character
				result.append(input.charAt(i));
			}

			return result.toString();
		}

		// invalid string...
		return input;
	}
}
