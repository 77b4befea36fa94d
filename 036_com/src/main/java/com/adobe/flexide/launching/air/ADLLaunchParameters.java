package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.LaunchParameter;

import java.util.ArrayList;

/**
 * The command line parameters of the desktop runtime launcher (adl).
 */
public class ADLLaunchParameters
{
	/** The adl options, in command line order. */
	public static final String[] PARAMETER_NAMES = { "-runtime", "-pubid", "-nodebug", "-profile", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"-extdir", "-screensize", "-XscreenDPI" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * Only static members; there are no instances.
	 */
	private ADLLaunchParameters()
	{
	}

	/**
	 * The adl parameters with no value set, for a configuration whose launch handler gives none.
	 */
	public static ArrayList<ILaunchParameter> getEmptyLaunchParameters()
	{
		// A new list on each call, so a caller may add to, remove from or reorder it without
		// touching PARAMETER_NAMES or another caller's list.
		ArrayList<ILaunchParameter> parameters = new ArrayList<ILaunchParameter>();
		for (String name : PARAMETER_NAMES)
		{
			LaunchParameter parameter = new LaunchParameter(name, ILaunchParameter.VALUE_NOT_SET);
			// STANDARD marks them as the launcher's own options, apart from the NEW and MODIFIED
			// ones ParameterHandler sets.
			parameter.setExistanceType(ILaunchParameter.ExistanceType.STANDARD);
			parameters.add(parameter);
		}
		return parameters;
	}
}
