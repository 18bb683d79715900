/*
 * Static platform facts read once at class load: the app version and vendor from the app
 * properties, the platform strings from system properties, and two flags. Each value falls back to
 * a default when its property is missing. Fields run in text order, so the static block runs
 * before ratMissing and lacksCallbackSupport are set.
 */
package unnamed;

public final class PlatformInfo
{
	// Application version
	public static final String version = null != AppHolder.midlet.getAppProperty("MIDlet-Version") ?
		AppHolder.midlet.getAppProperty("MIDlet-Version") : "1.0.0";
	// Application vendor
	public static final String vendor = null != AppHolder.midlet.getAppProperty("MIDlet-Vendor") ?
					AppHolder.midlet.getAppProperty("MIDlet-Vendor") : "SonyEricsson";
	// Java platform string
	// eg: "JP-8.4.1"
	public static final String platform = getJavaPlatform();
	// eg: "SonyEricsson"
	public static final String platformName = getPlatformName();

	static
	{
		String name = getPlatformName();
		String prefix = "SonyEricsson";
		if ( name.startsWith( prefix ) )
		{
			name.substring( prefix.length() );
		}
		getMicroeditionPlatform();
	}

	// Is the RAT API missing?
	public static final boolean ratMissing = System.getProperty( "com.sonyericsson.net.rat" ) == null;
	// 0 on JP-8.5 and later, otherwise 1
	public static final int lacksCallbackSupport = isBeforeJp85() ? 1 : 0;

	private static String getJavaPlatform()
	{
		String val = System.getProperty( "com.sonyericsson.java.platform" );
		return val != null ? val : "JP-8.4.1";
	}
	
	private static int[] parseJpVersion()
	{
		// Any component that can't be parsed stops the loop, leaving the remaining slots at 0.
		final int DEFAULT_JP_VERSION[] = { 8, 4, 1 };
		int version[] = DEFAULT_JP_VERSION;
		String platform_ = getJavaPlatform();
		if ( platform_ != null && platform_.startsWith( "JP-" ) )
		{
			version = new int[ 3 ];
			int index = 0;
			platform_ = platform_.substring( 3 );
			// "JP-8.5" gives {8,5,0}; "JP-8.4.1" gives {8,4,1}; "JP-x" gives {0,0,0}.
			while ( index < version.length )
			{
				int nextIndex = platform_.indexOf( '.' );
				String currentLevel;
				if ( nextIndex == -1 )
				{
					currentLevel = platform_;
				}
				else
				{
					currentLevel = platform_.substring( 0, nextIndex );
				}
				try
				{
					version[index] = Integer.parseInt( currentLevel );
				}
				catch ( NumberFormatException e )
				{
					break;
				}
				if ( nextIndex == -1 )
				{
					break;
				}
				platform_ = platform_.substring( nextIndex + 1 );
				index++;
			}
		}
		return version;
	}

	private static String getPlatformName()
	{
		String platform_ = getMicroeditionPlatform();
		// Prefix comes before forward slash, eg "SonyEricsson" in "SonyEricsson/8.2.0a"
		int index = platform_.indexOf( "/" );
		// A slash at index 0 keeps the whole string, since only index > 0 cuts.
		if ( index > 0 )
		{
			platform_ = platform_.substring( 0, index );
		}
		return platform_;
	}

	private static String getMicroeditionPlatform()
	{
		String platform_ = System.getProperty( "microedition.platform" );
		return platform_ != null ? platform_ : "SonyEricssonJ2ME/1.0";
	}

	// true for JP versions before 8.5 or an unparsable version
	private static boolean isBeforeJp85()
	{
		int[] version = parseJpVersion();
		// {8,5,0}: 8 <= 8, but 5 < 5 fails, so false and the flag is 0. {9,0,0} is false, and
		// {0,0,0} is true.
		return version.length != 3 || version[0] <= 8 && ( version[0] != 8 || version[1] < 5 );
	}
}
