package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.export.ILaunchParameter;
import com.adobe.flexbuilder.project.air.export.INewLaunchParameter;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;

/**
 * Supplies and stores platform packaging launch parameters for a project's build target.
 */
public interface IPackagingParameterRetriever {
	/**
	 * Returns a list containing the <code>ILaunchParameter</code> objects for standard parameters.
	 * 
	 * @param platformId
	 * @param buildTargetName
	 * @return ArrayList<LaunchParameters>
	 * @throws CoreException
	 * @throws IOException
	 */
	public ArrayList<ILaunchParameter> getStandardLaunchParamters(String platformId, String buildTargetName) throws CoreException, IOException;

	/**
	 * Returns <code>true</code> if the additional parameter viewer can be used
	 * rather then plain text viewer to add additional parameter.
	 * 
	 * @return <code>true</code> if structured parameter viewer can be used,
	 *         <code>false</code> otherwise.
	 */
	public boolean isAdditionalParameterSupported();
	
	/**
	 * Returns <code>true</code> if additional content viewer can be used.
	 * 
	 * @return <code>true</code> if additional content viewer can be used.
	 */
	public boolean isAdditionalPackagingContentSupported();

	/**
	 * Returns a list containing the edited <code>ILaunchParameter</code>
	 * objects.
	 * 
	 * @param project
	 * @param platformId
	 * @param buildTargetName
	 * @return ArrayList<LauncParameter>
	 */
	public ArrayList<ILaunchParameter> getEdittedParameters(IActionScriptProject project, String platformId, String buildTargetName);

	/**
	 * Returns a list containing the added <code>ILaunchParameter</code> objects.
	 * 
	 * @param project
	 * @param platformId
	 * @param buildTargetName
	 * @return ArrayList<LauncParameter>
	 */
	public ArrayList<ILaunchParameter> getAddedParameters(IActionScriptProject project, String platformId, String buildTargetName);

	/**
	 * Returns a String of plain text when additional parameter viewer cannot be
	 * used.
	 * 
	 * @param existingParameters
	 *            - existing parameters of the platform packaging
	 * @param addedParameters
	 *            - parameters added by user
	 * @param removedParameters
	 *            - parameters removed by user
	 * 
	 * @return String of plain text for comman.
	 */
	public String getCommandString(ILaunchParameter[] existingParameters,
			INewLaunchParameter[] addedParameters,
			ILaunchParameter[] removedParameters);

	/**
	 * This Method will have to suppiy NonModifiable parameter names
	 * to the method that need to check for
	 * 
	 * @return - List of strings representing non modifiable names
	 *         i.e., the fields the user cannot edit the value of  
	 */
	public ArrayList<String> getNonModifiableParameterNames();
	
	/**
	 * This Method will have to suppiy NonDeletable parameter names
	 * to the method that need to check for
	 * 
	 * @return - List of strings representing non deletable names
	 *         i.e., the fields the user cannot delete from the table 
	 */
	public ArrayList<String> getNonDeletableParameterNames();
	
	/**
	 * Stores the edited and added launch parameters for the project.
	 */
	public void setUpdatedParameterInfo(IActionScriptProject project, String platformId, String buildTargetName, ArrayList<ILaunchParameter> edittedParameter, ArrayList<ILaunchParameter> addedParameter);
}
