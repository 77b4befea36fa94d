/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.concrete;

import flash.tools.debugger.NotSuspendedException;
import flash.tools.debugger.Session;
import flash.tools.debugger.Value;
import flash.tools.debugger.Variable;
import flash.tools.debugger.VariableAttribute;
import flash.tools.debugger.VariableType;
import flash.tools.debugger.events.FaultEvent;

/** A member, argument or local of the program, held by the program's state. */
public class DVariable implements Variable
{
	private final String m_name;
	private DValue m_value;
	private final int m_attributes;
	private final String m_namespace;
	private final String m_definingClass;
	private final int m_level;
	private final Program m_program;
	private int m_changedAtStop = -1;
	private boolean m_getterInvoked;

	public DVariable(Program program, String name, DValue value, int attributes, String namespace, String definingClass, int level)
	{
		m_program = program;
		m_name = name;
		m_value = value;
		m_attributes = attributes;
		m_namespace = namespace != null ? namespace : ""; //$NON-NLS-1$
		m_definingClass = definingClass;
		m_level = level;
	}

	public String getName()
	{
		return m_name;
	}

	public String getQualifiedName()
	{
		return m_namespace.length() > 0 ? m_namespace + "::" + m_name : m_name; //$NON-NLS-1$
	}

	public String getNamespace()
	{
		return m_namespace;
	}

	public int getScope()
	{
		return m_attributes & VariableAttribute.SCOPE_MASK;
	}

	public int getAttributes()
	{
		return m_attributes;
	}

	public boolean isAttributeSet(int attribute)
	{
		if ((attribute & VariableAttribute.SCOPE_MASK) == attribute && attribute != 0)
			return getScope() == attribute;
		return (m_attributes & attribute) == attribute;
	}

	public Value getValue()
	{
		if (needsToInvokeGetter())
			return new DValue(VariableType.UNKNOWN, null);
		return m_value;
	}

	public boolean hasValueChanged(Session session)
	{
		return m_changedAtStop >= 0 && m_changedAtStop == m_program.getStopCount();
	}

	public boolean needsToInvokeGetter()
	{
		return (m_attributes & VariableAttribute.HAS_GETTER) != 0 && !m_getterInvoked;
	}

	/**
	 * This only marks the getter as run, and no code runs in the player. The real API invokes the
	 * getter there, so here the value stays the one from the script.
	 */
	public void invokeGetter(Session session) throws NotSuspendedException
	{
		if (!m_program.isSuspended())
			throw new NotSuspendedException();
		m_getterInvoked = true;
	}

	/** Sets a new value while the program is suspended; a value the type cannot take gives a fault. */
	public FaultEvent setValue(Session session, int type, String value) throws NotSuspendedException
	{
		if (!m_program.isSuspended())
			throw new NotSuspendedException();
		if ((m_attributes & (VariableAttribute.READ_ONLY | VariableAttribute.IS_CONST)) != 0)
			return new FaultEvent("ReferenceError: Illegal write to read-only property " + m_name, "", 1); //$NON-NLS-1$ //$NON-NLS-2$
		DValue newValue;
		switch (type)
		{
			case VariableType.NUMBER:
				try
				{
					newValue = new DValue(VariableType.NUMBER, Double.valueOf(value.trim()));
				}
				catch (NumberFormatException e)
				{
					newValue = new DValue(VariableType.NUMBER, Double.valueOf(Double.NaN));
				}
				break;
			case VariableType.BOOLEAN:
				newValue = new DValue(VariableType.BOOLEAN, Boolean.valueOf("true".equals(value.trim()))); //$NON-NLS-1$
				break;
			case VariableType.STRING:
				newValue = new DValue(VariableType.STRING, value);
				break;
			case VariableType.NULL:
				newValue = new DValue(VariableType.NULL, null);
				break;
			case VariableType.UNDEFINED:
				newValue = new DValue(VariableType.UNDEFINED, Value.UNDEFINED);
				break;
			default:
				return new FaultEvent("TypeError: cannot assign a value of type " + type + " to " + m_name, "", 1); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		assign(newValue);
		return null;
	}

	/** Gives the variable a new value, noted as changed at the current stop. */
	void assign(DValue value)
	{
		m_value = value;
		m_changedAtStop = m_program.getStopCount();
	}

	public String getDefiningClass()
	{
		return m_definingClass;
	}

	public int getLevel()
	{
		return m_level;
	}

	@Override
	public String toString()
	{
		return m_name + " = " + m_value; //$NON-NLS-1$
	}
}
