/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.VariableType;

import java.util.ArrayList;
import java.util.List;

/**
 * A value of the program: a primitive (Double, Boolean, String, null, undefined) or an object
 * with members.
 */
public class DValue implements Value
{
	private int m_type;
	private String m_typeName;
	private String m_className;
	private final long m_id;
	private Object m_value;
	private int m_attributes;
	private final List<DVariable> m_members = new ArrayList<DVariable>();
	private String[] m_classHierarchy;

	/** A primitive value; its id is -1. */
	public DValue(int type, Object value)
	{
		this(type, primitiveTypeName(type), primitiveTypeName(type), -1, value);
	}

	public DValue(int type, String typeName, String className, long id, Object value)
	{
		m_type = type;
		m_typeName = typeName;
		m_className = className;
		m_id = id;
		m_value = value;
		m_classHierarchy = new String[] { className };
	}

	/**
	 * Wraps a Java value: Number, Boolean, String, null or Value.UNDEFINED; a value of the program
	 * stays itself, and a variable gives its value.
	 */
	public static DValue forPrimitive(Object value)
	{
		if (value == null)
			return new DValue(VariableType.NULL, null);
		if (value == Value.UNDEFINED)
			return new DValue(VariableType.UNDEFINED, Value.UNDEFINED);
		if (value instanceof Number)
			return new DValue(VariableType.NUMBER, Double.valueOf(((Number) value).doubleValue()));
		if (value instanceof Boolean)
			return new DValue(VariableType.BOOLEAN, value);
		if (value instanceof String)
			return new DValue(VariableType.STRING, value);
		if (value instanceof DValue)
			return (DValue) value;
		if (value instanceof Variable)
			return forPrimitive(((Variable) value).getValue());
		if (value instanceof Value)
		{
			Value v = (Value) value;
			return new DValue(v.getType(), v.getValueAsObject());
		}
		return new DValue(VariableType.UNKNOWN, value);
	}

	private static String primitiveTypeName(int type)
	{
		switch (type)
		{
			case VariableType.NUMBER: return "Number"; //$NON-NLS-1$
			case VariableType.BOOLEAN: return "Boolean"; //$NON-NLS-1$
			case VariableType.STRING: return "String"; //$NON-NLS-1$
			case VariableType.NULL: return "null"; //$NON-NLS-1$
			case VariableType.UNDEFINED: return "undefined"; //$NON-NLS-1$
			case VariableType.FUNCTION: return "Function"; //$NON-NLS-1$
			default: return "Object"; //$NON-NLS-1$
		}
	}

	public int getType()
	{
		return m_type;
	}

	public String getTypeName()
	{
		return m_typeName;
	}

	public String getClassName()
	{
		return m_className;
	}

	public long getId()
	{
		return m_id;
	}

	public String getValueAsString()
	{
		switch (m_type)
		{
			case VariableType.NUMBER:
			{
				double d = ((Double) m_value).doubleValue();
				if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
					return Long.toString((long) d);
				return Double.toString(d);
			}
			case VariableType.NULL:
				return "null"; //$NON-NLS-1$
			case VariableType.UNDEFINED:
				return "undefined"; //$NON-NLS-1$
			case VariableType.OBJECT:
			case VariableType.MOVIECLIP:
			case VariableType.FUNCTION:
				return "[object " + m_className + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			default:
				return String.valueOf(m_value);
		}
	}

	public Object getValueAsObject()
	{
		if (m_type == VariableType.OBJECT || m_type == VariableType.MOVIECLIP || m_type == VariableType.FUNCTION)
			return Long.valueOf(m_id);
		return m_value;
	}

	public Variable[] getMembers(Session session)
	{
		synchronized (m_members)
		{
			return m_members.toArray(new Variable[m_members.size()]);
		}
	}

	public Variable getMemberNamed(Session session, String name)
	{
		synchronized (m_members)
		{
			for (DVariable v : m_members)
				if (v.getName().equals(name))
					return v;
		}
		return null;
	}

	public int getMemberCount(Session session)
	{
		synchronized (m_members)
		{
			return m_members.size();
		}
	}

	public Variable[] getPrivateInheritedMembers()
	{
		return new Variable[0];
	}

	public Variable[] getPrivateInheritedMemberNamed(String name)
	{
		return new Variable[0];
	}

	public String[] getClassHierarchy(boolean allLevels)
	{
		return allLevels ? m_classHierarchy.clone() : new String[] { m_classHierarchy[0] };
	}

	public boolean isAttributeSet(int variableAttribute)
	{
		return (m_attributes & variableAttribute) == variableAttribute;
	}

	public int getAttributes()
	{
		return m_attributes;
	}

	/** Adds a member, or replaces the one of the same name. */
	public void setMember(DVariable member)
	{
		synchronized (m_members)
		{
			for (int i = 0; i < m_members.size(); i++)
			{
				if (m_members.get(i).getName().equals(member.getName()))
				{
					m_members.set(i, member);
					return;
				}
			}
			m_members.add(member);
		}
	}

	public void setClassHierarchy(String[] classes)
	{
		m_classHierarchy = classes;
	}

	public void setAttributes(int attributes)
	{
		m_attributes = attributes;
	}

	@Override
	public String toString()
	{
		return getValueAsString();
	}
}
