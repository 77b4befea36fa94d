/*
 * Parses MXML number strings into typed value objects and normalizes color strings to one text
 * form. parseNumber tries each reading in a fixed order and returns the first that fits: hex
 * prefix, trailing percent sign, named color, integer, then decimal. Library
 * NumberFormatExceptions are wrapped as MXMLNumberFormatException. Types that implement
 * IAbsoluteMXMLNumber compare by value, while percent values do not. normalizeColorString chains
 * parseNumber into formatColor. The color-name table is filled by two static blocks that run in
 * textual order at class load.
 */
package com.adobe.flexbuilder.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

/**
 * Utilities for MXML type normalization and parsing.
 */
public class MXMLUtil
{
	/**
	 * Every parsed value, whatever its source form, can be read as a BigDecimal through this
	 * method.
	 */
	public interface IMXMLNumber
	{
		BigDecimal getDecimalValue();
	}
	
	/**
	 * Some number types always represent absolute numbers so that you can compare them for equality.
	 * 
	 *  For instance, percent is not one of these types, as x="60%" ends up being a relative number (dependent on its parent's width).
	 *  Color is an example of an absolute number, as "#FF9900" and "0xff9900" are ultimately the same object (though its text will vary).
	 */
	public interface IAbsoluteMXMLNumber extends IMXMLNumber {}
	
	public static class MXMLDecimalNumber implements IMXMLNumber, IAbsoluteMXMLNumber
	{
		public MXMLDecimalNumber(BigDecimal decimal)
		{
			decimalValue = decimal;
		}
		
		public BigDecimal getDecimalValue()
		{
			return decimalValue;
		}
		
		private final BigDecimal decimalValue;

		/**
		 * BigDecimal.equals also compares scale, so values parsed from "1.0" and "1.00" are not
		 * equal here.
		 */
		public boolean equals(Object obj)
		{
			if (obj instanceof MXMLDecimalNumber)
			{
				return decimalValue.equals(((MXMLDecimalNumber) obj).decimalValue);
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return "Decimal: " + decimalValue;
		}
	}
	
	public interface IIntegerMXMLNumber extends IMXMLNumber
	{
		BigInteger getIntegerValue();
	}
	
	public static class MXMLIntegerNumber implements IIntegerMXMLNumber, IAbsoluteMXMLNumber
	{
		public MXMLIntegerNumber(BigInteger integer)
		{
			decimalValue = integer;
		}
		
		public BigDecimal getDecimalValue()
		{
			return new BigDecimal(decimalValue);
		}
		
		public BigInteger getIntegerValue()
		{
			return decimalValue;
		}
		
		private final BigInteger decimalValue;
		
		/**
		 * Only the same class matches, so an integer 255 and a hex 0xFF are not equal even though
		 * their values agree.
		 */
		public boolean equals(Object obj)
		{
			if (obj instanceof MXMLIntegerNumber)
			{
				return decimalValue.equals(((MXMLIntegerNumber) obj).decimalValue);
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return "Integer: " + decimalValue;
		}
	}
	
	public static class MXMLHexNumber implements IIntegerMXMLNumber, IAbsoluteMXMLNumber
	{
		/**
		 * The parser accepts at most 8 hex digits, so values up to 0xFFFFFFFF (4294967295) fit in
		 * the long without turning negative.
		 */
		public MXMLHexNumber(long l)
		{
			decimalValue = l;
		}
		
		public BigDecimal getDecimalValue()
		{
			return new BigDecimal(decimalValue);
		}

		public BigInteger getIntegerValue()
		{
			return BigInteger.valueOf(decimalValue);
		}

		private final long decimalValue;
		
		public boolean equals(Object obj)
		{
			if (obj instanceof MXMLHexNumber)
			{
				return decimalValue == ((MXMLHexNumber) obj).decimalValue;
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return "Hex: " + decimalValue;
		}
	}
	
	public static class MXMLPercentNumber implements IMXMLNumber
	{
		public MXMLPercentNumber(BigDecimal decimal)
		{
			decimalValue = decimal;
		}
		
		public BigDecimal getDecimalValue()
		{
			return decimalValue;
		}
		
		private final BigDecimal decimalValue;
		
		public boolean equals(Object obj)
		{
			if (obj instanceof MXMLPercentNumber)
			{
				return decimalValue.equals(((MXMLPercentNumber) obj).decimalValue);
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return "Percent: " + decimalValue;
		}
	}
	
	/**
	 * Instances come from the shared name table, so a lookup of "red" returns the same object each
	 * time.
	 */
	public static class MXMLColorNameNumber implements IIntegerMXMLNumber, IAbsoluteMXMLNumber
	{
		public MXMLColorNameNumber(int color)
		{
			decimalValue = color;
		}
		
		public BigDecimal getDecimalValue()
		{
			return new BigDecimal(decimalValue);
		}
		
		public BigInteger getIntegerValue()
		{
			return BigInteger.valueOf(decimalValue);
		}
		
		private final int decimalValue;
		
		public boolean equals(Object obj)
		{
			if (obj instanceof MXMLColorNameNumber)
			{
				return decimalValue == ((MXMLColorNameNumber) obj).decimalValue;
			}
			return false;
		}
		
		@Override
		public String toString()
		{
			return "Color name: " + decimalValue;
		}
	}

	public static class MXMLNumberFormatException extends Exception
	{
		private static final long serialVersionUID = -6059796884845846481L;

		public MXMLNumberFormatException(NumberFormatException e)
		{
			super(e);
		}

		public MXMLNumberFormatException(String string)
		{
			super(string);
		}
	}
	
	/**
	 * The string must be non-null. mustBePositive rejects only negatives, so zero passes. The
	 * first branch that matches returns or throws; later branches are not tried.
	 */
	public static IMXMLNumber parseNumber(String string, boolean mustBePositive, boolean allowPercent, boolean allowColorName)
 		throws MXMLNumberFormatException
	{
		assert string != null;
		
		try
		{
			// For example, "#FF9900" strips "#" and parses to 16750848. Once a prefix matches, the
			// loop never reaches the percent, color or decimal steps.
			for (String hexPrefix : ourHexPrefixes)
			{
				if (string.startsWith(hexPrefix))
				{
					String afterPrefix = string.substring(hexPrefix.length());
					// Both "0x" with nothing after it and "0x123456789" with nine digits throw.
					// Long.parseLong accepts a leading sign, so "0x-1" gives -1, which is rejected
					// only when mustBePositive is set.
					if (afterPrefix.length() >= 1 && afterPrefix.length() <= 8)
					{
						long val = Long.parseLong(afterPrefix, 16);
						if (!mustBePositive || val >= 0)
						{
							return new MXMLHexNumber(val);
						}
						else
						{
							throw new MXMLNumberFormatException("Negative number where unsigned was expected");
						}
					}
					else
					{
						throw new MXMLNumberFormatException("Hex strings must have between 1 and 8 digits");
					}
				}
			}

			// When allowPercent is false, "60%" falls through to the BigInteger and BigDecimal
			// parsers, both fail, and the outer catch wraps the error.
			if (allowPercent && string.endsWith("%"))
			{
				BigDecimal val = new BigDecimal(string.substring(0, string.length() - 1));
				if (!mustBePositive || val.compareTo(BigDecimal.valueOf(0)) >= 0)
				{
					return new MXMLPercentNumber(val);
				}
				else
				{
					throw new MXMLNumberFormatException("Negative number where unsigned was expected");
				}
			}
			
			
			if (allowColorName)
			{
				// The key is lowercased, so "Red" and "RED" both find the entry for red.
				MXMLColorNameNumber result = ourFlexColorObjects.get(string.toLowerCase());
				if (result != null)
				{
					return result;
				}
			}
			
			// Integer parsing is tried before decimal, so "42" gives MXMLIntegerNumber while "4.2"
			// or "1e3" falls through to MXMLDecimalNumber.
			try
			{
				BigInteger val = new BigInteger(string);
				if (!mustBePositive || val.compareTo(BigInteger.valueOf(0)) >= 0)
				{
					return new MXMLIntegerNumber(val);
				}
				else
				{
					throw new MXMLNumberFormatException("Negative number where unsigned was expected");
				}
			}
			catch (NumberFormatException e)
			{
				// Not an integer; fall back to a decimal number
				BigDecimal val = new BigDecimal(string);
				if (!mustBePositive || val.compareTo(BigDecimal.valueOf(0)) >= 0)
				{
					return new MXMLDecimalNumber(val);
				}
				else
				{
					throw new MXMLNumberFormatException("Negative number where unsigned was expected");
				}
			}
		}
		catch (NumberFormatException e)
		{
			throw new MXMLNumberFormatException(e);
		}
	}

	
	/**
	 * With percent and color names disabled, each possible result (hex, integer or decimal)
	 * implements IAbsoluteMXMLNumber, so the cast holds.
	 */
	public static IAbsoluteMXMLNumber parseNumber(String string)
		throws MXMLNumberFormatException
	{
		return (IAbsoluteMXMLNumber)parseNumber(string, false, false, false);
	}
	
	/**
	 * Turn numbers into lowercase "0x000000" form.
	 * 
	 * @param str the number string to normalize; if it isn't a number, the function returns null.
	 * @return the normalized version of the number
	 */
	public static String normalizeColorString(String str)
	{
		try
		{
			if (str == null)
			{
				return null;
			}
			// Decimals fail the integer check below and yield null. "red" gives "0xff0000",
			// "#FF9900" gives "0xff9900", and "1.5" or "-1" gives null.
			IMXMLNumber parsedNumber = parseNumber(str, true, false, true);
			if (parsedNumber instanceof IAbsoluteMXMLNumber && parsedNumber instanceof IIntegerMXMLNumber)
			{
				BigInteger integerData = ((IIntegerMXMLNumber) parsedNumber).getIntegerValue();
				// BigInteger.longValue keeps only the low 64 bits of integers too large for a
				// long.
				return formatColor(integerData.longValue());
			}
		}
		catch (MXMLNumberFormatException ex)
		{
		}
		return null;
	}
	
	public static String formatColor(long l)
	{
		// Pads to at least six lowercase hex digits and keeps longer values whole: 255 becomes
		// "0x0000ff" and 0x12345678 becomes "0x12345678".
		return String.format("0x%06x", l);
	}
	
	public static String escapeMXMLStringValue(String toMXML)
	{
		// Puts a backslash before each brace, so "a{b}" becomes "a\{b\}"; unescapeMXMLStringValue
		// reverses this.
		return toMXML.replaceAll("([{}])", "\\\\$1");
	}
	
	public static String unescapeMXMLStringValue(String fromMXML)
	{
		// Drops one backslash that precedes a brace, turning "a\{b\}" back into "a{b}".
		return fromMXML.replaceAll("\\\\([{}])", "$1");
	}
	
	/**
	 * Long.parseLong reads hex digits in either case, so only the prefixes need both spellings.
	 */
	private static String[] ourHexPrefixes = new String[]{"0x", "0X", "#"};
	
	private static HashMap<String, Integer> ourFlexColors = new HashMap<String, Integer>();
	static
	{
		ourFlexColors.put("aqua", 0x00FFFF);
		ourFlexColors.put("black", 0x000000);
		ourFlexColors.put("blue", 0x0000FF);
		ourFlexColors.put("fuchsia", 0xFF00FF);
		ourFlexColors.put("gray", 0x808080);
		ourFlexColors.put("green", 0x008000);
		ourFlexColors.put("lime", 0x00FF00);
		ourFlexColors.put("maroon", 0x800000);
		ourFlexColors.put("navy", 0x000080);
		ourFlexColors.put("olive", 0x808000);
		ourFlexColors.put("purple", 0x800080);
		ourFlexColors.put("red", 0xFF0000);
		ourFlexColors.put("silver", 0xC0C0C0);
		ourFlexColors.put("teal", 0x008080);
		ourFlexColors.put("white", 0xFFFFFF);
		ourFlexColors.put("yellow", 0xFFFF00);
		ourFlexColors.put("haloblue", 0x009DFF);
		ourFlexColors.put("halogreen", 0x80FF4D);
		ourFlexColors.put("haloorange", 0xFF8600);
		ourFlexColors.put("halosilver", 0xAECAD9);
	}
	
	private static HashMap<String, MXMLColorNameNumber> ourFlexColorObjects = new HashMap<String, MXMLColorNameNumber>();
	static
	{
		// This block runs after the one above because static initializers run in order. The assert
		// catches names that collide after lowercasing, but only when assertions are enabled.
		for (Map.Entry<String, Integer> entry : ourFlexColors.entrySet())
		{
			MXMLColorNameNumber oldValue = ourFlexColorObjects.put(entry.getKey().toLowerCase(), new MXMLColorNameNumber(entry.getValue()));
			assert(oldValue == null) : "Two colors with the same lowercase name!";
		}
	}
}
