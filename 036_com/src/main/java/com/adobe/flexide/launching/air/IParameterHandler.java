package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexide.launching.air.ParameterModificationInfo.Type;

import java.util.ArrayList;

/**
 * Keeps the launch parameters a user works on: the standard ones (as the launch handler gives
 * them), the new ones added by the user, and the edited copies of standard ones.
 */
public interface IParameterHandler
{
	public ArrayList<ILaunchParameter> getStandaradParameters();

	public ArrayList<ILaunchParameter> getNewParameters();

	public ArrayList<ILaunchParameter> getEdittedParametes();

	public ArrayList<String> getStandaradParameterNames();

	public ArrayList<String> getNewParameterNames();

	public ArrayList<String> getExistingParameterNames();

	public ArrayList<String> getADTJarArguments();

	/**
	 * May return null.
	 */
	public ArrayList<String> getNonDeletableParameterNames();

	/**
	 * A null list exempts nothing.
	 */
	public ArrayList<String> getModifiableParameterNames(ArrayList<String> nonModifiableParameterNames);

	public boolean isStandardLaunchParameterPresent(String name);

	/**
	 * The index in the standard list, or -1 when no standard parameter has the name.
	 */
	public int getStandardParameterPosition(String name);

	public int getNumberofPackageContents();

	/**
	 * Null when the list of the given type holds no parameter of that name.
	 */
	public ILaunchParameter getParameter(String name, Type type);

	public ILaunchParameter getLaunchParameter(String name);

	public void addNewParameter(ILaunchParameter parameter);

	/**
	 * The returned info tells which list took the edit and at which index.
	 */
	public ParameterModificationInfo addEdittedParameter(ILaunchParameter parameter);

	/**
	 * A name that is not in the list leaves it unchanged.
	 */
	public void removeParameter(String name, Type type);

	public void updateParameterInfo(String name, String value, Type type);

	public String getCommandString();
}
