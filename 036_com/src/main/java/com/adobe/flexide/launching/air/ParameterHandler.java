package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.air.ParameterModificationInfo.Type;

import java.util.ArrayList;

/**
 * Keeps the standard, new and edited launch parameters of the launch parameter dialog.
 */
public class ParameterHandler implements IParameterHandler
{
	/** Name prefix of the files added to a package. */
	private static final String PACKAGE_CONTENT_PREFIX = "FILE_TO_PACKAGE"; //$NON-NLS-1$

	private final ILaunchHandler launchHandler;
	private final ArrayList<ILaunchParameter> standardParameters;
	private final ArrayList<ILaunchParameter> newParameters;
	private final ArrayList<ILaunchParameter> edittedParameters;

	public ParameterHandler(ILaunchHandler launchHandler, ArrayList<ILaunchParameter> standardParameters,
			ArrayList<ILaunchParameter> newParameters, ArrayList<ILaunchParameter> edittedParameters)
	{
		this.launchHandler = launchHandler;
		// Null lists become empty ones, so every method can iterate without null checks; non-null
		// lists are kept as given, so the caller and this handler see each other's changes.
		this.standardParameters = standardParameters != null ? standardParameters : new ArrayList<ILaunchParameter>();
		this.newParameters = newParameters != null ? newParameters : new ArrayList<ILaunchParameter>();
		this.edittedParameters = edittedParameters != null ? edittedParameters : new ArrayList<ILaunchParameter>();
	}

	public ILaunchHandler getLaunchHandler()
	{
		return launchHandler;
	}

	/**
	 * STANDARD maps to the standard list, as does any other value. A null type throws
	 * NullPointerException at the switch.
	 */
	private ArrayList<ILaunchParameter> listOf(Type type)
	{
		switch (type)
		{
			case NEW:
				return newParameters;
			case EDITTED:
				return edittedParameters;
			default:
				return standardParameters;
		}
	}

	/**
	 * The first match wins when names repeat; -1 when none matches. A null name matches nothing.
	 */
	private static int indexOf(ArrayList<ILaunchParameter> parameters, String name)
	{
		for (int i = 0; i < parameters.size(); i++)
		{
			if (parameters.get(i).getName().equals(name))
				return i;
		}
		return -1;
	}

	private static ArrayList<String> namesOf(ArrayList<ILaunchParameter> parameters)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (ILaunchParameter parameter : parameters)
			names.add(parameter.getName());
		return names;
	}

	/**
	 * These getters return the held lists themselves, so changes made through them change this
	 * handler.
	 */
	public ArrayList<ILaunchParameter> getStandaradParameters()
	{
		return standardParameters;
	}

	public ArrayList<ILaunchParameter> getNewParameters()
	{
		return newParameters;
	}

	public ArrayList<ILaunchParameter> getEdittedParametes()
	{
		return edittedParameters;
	}

	public ArrayList<String> getStandaradParameterNames()
	{
		return namesOf(standardParameters);
	}

	public ArrayList<String> getNewParameterNames()
	{
		return namesOf(newParameters);
	}

	/** The names of the standard parameters that are present, with a value of their own. */
	public ArrayList<String> getExistingParameterNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (ILaunchParameter parameter : standardParameters)
		{
			if (parameter.getStatus() != ILaunchParameter.Status.NOT_PRESENT)
				names.add(parameter.getName());
		}
		return names;
	}

	/** The names of the parameters that go to the Java runtime of the packager, not to the tool. */
	public ArrayList<String> getADTJarArguments()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (ILaunchParameter parameter : standardParameters)
		{
			// JAR_INFO is a marker value; appendParameter leaves such parameters out of the
			// command string.
			if (ILaunchParameter.JAR_INFO.equals(parameter.getValue()))
				names.add(parameter.getName());
		}
		return names;
	}

	/** Launch parameters have no fixed ones: null lets the dialog ask the packaging settings. */
	public ArrayList<String> getNonDeletableParameterNames()
	{
		return null;
	}

	public ArrayList<String> getModifiableParameterNames(ArrayList<String> nonModifiableParameterNames)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (ILaunchParameter parameter : standardParameters)
		{
			// With a null list every standard name is returned.
			if (nonModifiableParameterNames == null || !nonModifiableParameterNames.contains(parameter.getName()))
				names.add(parameter.getName());
		}
		return names;
	}

	/** With a null name: whether there is any standard parameter. */
	public boolean isStandardLaunchParameterPresent(String name)
	{
		if (name == null)
			return !standardParameters.isEmpty();
		return indexOf(standardParameters, name) >= 0;
	}

	public int getStandardParameterPosition(String name)
	{
		return indexOf(standardParameters, name);
	}

	public int getNumberofPackageContents()
	{
		// Only new parameters are counted. Example: new parameters FILE_TO_PACKAGE1,
		// FILE_TO_PACKAGE2 and -foo give 2.
		int count = 0;
		for (ILaunchParameter parameter : newParameters)
		{
			if (parameter.getName().startsWith(PACKAGE_CONTENT_PREFIX))
				count++;
		}
		return count;
	}

	public ILaunchParameter getParameter(String name, Type type)
	{
		ArrayList<ILaunchParameter> parameters = listOf(type);
		int index = indexOf(parameters, name);
		return index >= 0 ? parameters.get(index) : null;
	}

	/** The edited copy of a parameter when there is one, else the standard parameter. */
	public ILaunchParameter getLaunchParameter(String name)
	{
		// Null when the name is in neither list.
		ILaunchParameter edited = getParameter(name, Type.EDITTED);
		return edited != null ? edited : getParameter(name, Type.STANDARD);
	}

	public void addNewParameter(ILaunchParameter parameter)
	{
		// Overwrites whatever existence type the caller set. Names are not checked for duplicates;
		// a second parameter of the same name is added, and lookups find only the first.
		parameter.setExistanceType(ILaunchParameter.ExistanceType.NEW);
		newParameters.add(parameter);
	}

	/**
	 * An edit of a new parameter changes it in place (NEW); a second edit of a standard parameter
	 * replaces its edited copy (EDITTED); a first edit adds an edited copy (STANDARD, at the
	 * standard parameter's position).
	 */
	public ParameterModificationInfo addEdittedParameter(ILaunchParameter parameter)
	{
		String name = parameter.getName();
		// New parameters are checked first, so a name that is both new and standard edits the new
		// one.
		int index = indexOf(newParameters, name);
		if (index >= 0)
		{
			// Only the value is copied; the passed object is not stored and keeps its existence
			// type.
			newParameters.get(index).setValue(parameter.getValue());
			return new ParameterModificationInfo(Type.NEW, index);
		}
		// Set before the lookup, so both the replacement and the added copy below are MODIFIED.
		parameter.setExistanceType(ILaunchParameter.ExistanceType.MODIFIED);
		index = indexOf(edittedParameters, name);
		if (index >= 0)
		{
			edittedParameters.set(index, parameter);
			return new ParameterModificationInfo(Type.EDITTED, index);
		}
		edittedParameters.add(parameter);
		// This index is in the standard list, not the edited one, and is -1 when no standard
		// parameter has the name.
		return new ParameterModificationInfo(Type.STANDARD, indexOf(standardParameters, name));
	}

	public void removeParameter(String name, Type type)
	{
		ArrayList<ILaunchParameter> parameters = listOf(type);
		// Removing an edited copy makes getLaunchParameter fall back to the standard parameter.
		int index = indexOf(parameters, name);
		if (index >= 0)
			parameters.remove(index);
	}

	public void updateParameterInfo(String name, String value, Type type)
	{
		ILaunchParameter parameter = getParameter(name, type);
		// A name not in the list is ignored.
		if (parameter != null)
			parameter.setValue(value);
	}

	/**
	 * The parameters as a command line: each standard parameter (or its edited copy) that has a
	 * value, then the new ones. Values that are not set or not needed are left out.
	 */
	public String getCommandString()
	{
		StringBuilder command = new StringBuilder();
		for (ILaunchParameter standard : standardParameters)
		{
			// An edited copy takes its standard parameter's place in the standard order; an edited
			// copy with no standard parameter of its name is never written.
			appendParameter(command, getLaunchParameter(standard.getName()));
		}
		for (ILaunchParameter parameter : newParameters)
		{
			appendParameter(command, parameter);
		}
		// With no parameter written the result is an empty string.
		return command.toString().trim();
	}

	private static void appendParameter(StringBuilder command, ILaunchParameter parameter)
	{
		// Example: -pubid with value abc writes "-pubid abc"; a null, empty or VALUE_NOT_NEEDED
		// value writes the name alone, as in -nodebug; VALUE_NOT_SET and JAR_INFO write nothing.
		String value = parameter.getValue();
		if (ILaunchParameter.VALUE_NOT_SET.equals(value) || ILaunchParameter.JAR_INFO.equals(value))
			return;
		command.append(parameter.getName());
		if (value != null && value.length() > 0 && !ILaunchParameter.VALUE_NOT_NEEDED.equals(value))
			command.append(ILaunchParameter.SPACE).append(value);
		command.append(ILaunchParameter.SPACE);
	}
}
