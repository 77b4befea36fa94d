package com.adobe.flexbuilder.DCDService.core.internal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ActionScript scalar types with the Java class a typed-in argument value is converted to before a
 * service call.
 */
public enum ASTypeToJavaObjectEnum
{
	STRING("String", String.class), //$NON-NLS-1$
	INTEGER("int", Integer.class), //$NON-NLS-1$
	/**
	 * uint maps to Long because its values up to 4294967295 do not fit an Integer.
	 */
	UINT("uint", Long.class), //$NON-NLS-1$
	DOUBLE("Number", Double.class), //$NON-NLS-1$
	BOOLEAN("Boolean", Boolean.class), //$NON-NLS-1$
	DATE("Date", Date.class); //$NON-NLS-1$

	/** Date formats accepted for Date arguments, tried in order. */
	private static final String[] DATE_FORMATS = {
		"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "MM/dd/yyyy" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	};

	private final String asType;
	private final Class<?> classType;

	private ASTypeToJavaObjectEnum(String asType, Class<?> classType)
	{
		this.asType = asType;
		this.classType = classType;
	}

	public String getASType()
	{
		return asType;
	}

	public Class<?> getClassType()
	{
		return classType;
	}

	/**
	 * @return the constant for an ActionScript type name, or null when it is not a scalar type
	 */
	public static ASTypeToJavaObjectEnum get(String asType)
	{
		for (ASTypeToJavaObjectEnum e : values())
			if (e.asType.equals(asType))
				return e;
		return null;
	}

	/**
	 * Converts a typed-in value to the Java object for the ActionScript type.
	 * 
	 * @return the object, or null when the type is not a scalar type or the value does not read as
	 *         one (e.g. "abc" as int)
	 */
	public static Object getJavaObject(String asType, String value)
	{
		ASTypeToJavaObjectEnum type = get(asType);
		if (type == null || value == null)
			return null;
		// Numbers, booleans and dates are read from the trimmed text. STRING alone returns the
		// value as typed, spaces included.
		String v = value.trim();
		try
		{
			switch (type)
			{
				case STRING:
					return value;
				case INTEGER:
					return Integer.valueOf(v);
				case UINT:
				{
					Long l = Long.valueOf(v);
					// A negative number is not a uint, so it gives null rather than a Long.
					return l.longValue() < 0 ? null : l;
				}
				case DOUBLE:
					return Double.valueOf(v);
				case BOOLEAN:
					// Only "true" or "false", in any case, is accepted. Boolean.valueOf would read
					// any other text as false.
					if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false")) //$NON-NLS-1$ //$NON-NLS-2$
						return Boolean.valueOf(v);
					return null;
				case DATE:
					// The longest formats come first. parse need not use the whole text, so
					// "yyyy-MM-dd" would also accept "2010-01-05 10:00:00" and drop the time.
					for (String f : DATE_FORMATS)
					{
						SimpleDateFormat format = new SimpleDateFormat(f);
						// Non-lenient, so a date like "2010-13-45" fails and the next format is
						// tried instead of rolling over into another month.
						format.setLenient(false);
						try
						{
							return format.parse(v);
						}
						catch (ParseException e)
						{
							// try the next format
						}
					}
					return null;
				default:
					return null;
			}
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
