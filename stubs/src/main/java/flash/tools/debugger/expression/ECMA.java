/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.VariableType;

/** The ECMAScript conversions and comparisons the expression evaluator uses. */
public final class ECMA
{
	private ECMA()
	{
	}

	private static boolean isObject(Value v)
	{
		int t = v.getType();
		return t == VariableType.OBJECT || t == VariableType.FUNCTION || t == VariableType.MOVIECLIP;
	}

	public static boolean toBoolean(Value v)
	{
		switch (v.getType())
		{
			case VariableType.BOOLEAN:
				return ((Boolean) v.getValueAsObject()).booleanValue();
			case VariableType.NUMBER:
			{
				double d = toNumber(null, v);
				return d != 0 && !Double.isNaN(d);
			}
			case VariableType.STRING:
				return v.getValueAsString().length() > 0;
			case VariableType.NULL:
			case VariableType.UNDEFINED:
			case VariableType.UNKNOWN:
				return false;
			default:
				return true;
		}
	}

	public static double toNumber(Session session, Value v)
	{
		switch (v.getType())
		{
			case VariableType.NUMBER:
				return ((Number) v.getValueAsObject()).doubleValue();
			case VariableType.BOOLEAN:
				return ((Boolean) v.getValueAsObject()).booleanValue() ? 1 : 0;
			case VariableType.STRING:
			{
				String s = v.getValueAsString().trim();
				if (s.length() == 0)
					return 0;
				try
				{
					if (s.startsWith("0x") || s.startsWith("0X")) //$NON-NLS-1$ //$NON-NLS-2$
						return Long.parseLong(s.substring(2), 16);
					return Double.parseDouble(s);
				}
				catch (NumberFormatException e)
				{
					return Double.NaN;
				}
			}
			case VariableType.NULL:
				return 0;
			default:
				return Double.NaN;
		}
	}

	public static String toString(Session session, Value v)
	{
		return v.getValueAsString();
	}

	/** The == comparison. */
	public static boolean equals(Session session, Value a, Value b)
	{
		int ta = a.getType(), tb = b.getType();
		boolean nullishA = ta == VariableType.NULL || ta == VariableType.UNDEFINED;
		boolean nullishB = tb == VariableType.NULL || tb == VariableType.UNDEFINED;
		if (nullishA || nullishB)
			return nullishA && nullishB;
		if (ta == tb)
			return strictEquals(a, b);
		if (isObject(a) || isObject(b))
		{
			if (isObject(a) && isObject(b))
				return a.getId() == b.getId();
			Value prim = isObject(a) ? b : a;
			Value obj = isObject(a) ? a : b;
			return prim.getType() == VariableType.STRING ? obj.getValueAsString().equals(prim.getValueAsString())
					: toNumber(session, obj) == toNumber(session, prim);
		}
		return toNumber(session, a) == toNumber(session, b);
	}

	/** The === comparison. */
	public static boolean strictEquals(Value a, Value b)
	{
		if (a.getType() != b.getType())
			return false;
		switch (a.getType())
		{
			case VariableType.NULL:
			case VariableType.UNDEFINED:
				return true;
			case VariableType.NUMBER:
				return toNumber(null, a) == toNumber(null, b);
			case VariableType.BOOLEAN:
			case VariableType.STRING:
				return a.getValueAsObject().equals(b.getValueAsObject());
			default:
				return a.getId() == b.getId();
		}
	}
}
