package unnamed;

/**
 * A boolean record whose default can be overridden by an application property named by
 * propertyName.
 */
public final class AppFlagSetting extends BooleanRecord
{
	private String	propertyName	= null;
	private boolean		defaultValue	= false;

	public AppFlagSetting(final BaseView manager, int recordId, final String propertyName, boolean defaultValue)
	{
		super(manager, recordId);
		this.propertyName = propertyName;
		this.defaultValue = defaultValue;

		this.reset();
	}

	public final boolean getDefaultValue()
	{
		// First check if external property available
		if(propertyName != null)
		{
			// Only the exact values "1" and "0" override the preset; any other non-empty value,
			// such as "true", falls back to defaultValue.
			final String value = AppHolder.midlet.getAppProperty(this.propertyName);
			if(value != null && value.length() > 0)
			{
				// If property is defined -> check true/false
				if(value.equals("1"))
					return true;
				else if(value.equals("0"))
					return false;
			}
		}

		// If anything else -> return pre-set value
		return this.defaultValue;
	}

	public final String toString()
	{
		// Add name to default impl
		return new StringBuffer().append(this.propertyName).append(": ").append(this.getValue()).toString();
	}
}
