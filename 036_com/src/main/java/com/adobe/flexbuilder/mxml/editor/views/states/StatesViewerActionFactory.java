package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Depending on the SDK version the IDE needs to display and invoke the corresponding New/Edit
 * state actions Dialog.
 * <p>
 * The StatesViewer should not do this heavy lifting and defer to this class for 
 * version specific actions. 
 */
@SuppressWarnings("restriction")
public class StatesViewerActionFactory
{
	public static void doNewState(MXMLVersion version, IWorkbenchPartSite mySite, IBaseMXMLModel myModel, IStatefulMXMLModel myStatefulModel)
	{
		// Only a version equivalent to MXML_2006 uses the Flex 3 dialog. Every other version,
		// including any unrecognised one, gets the Flex 4 dialog.
		if(!isFlex3Version(version))
		{
			CreateOrEditState4Dialog.invokeNewStateDialog(mySite.getShell(), myModel, myStatefulModel);
		}
		else
		{
			CreateOrEditStateDialog.invokeNewStateDialog(mySite.getShell(), myModel, myStatefulModel);
		}		
	}

	public static void doEditState(MXMLVersion version, IWorkbenchPartSite mySite, IBaseMXMLModel myModel, IStatefulMXMLModel myStatefulModel, IState currentState)
	{
		if(!isFlex3Version(version))
		{
			CreateOrEditState4Dialog.invokeEditStateDialog(mySite.getShell(), myModel, myStatefulModel, currentState);
		}
		else
		{
			CreateOrEditStateDialog.invokeEditStateDialog(mySite.getShell(), myModel, myStatefulModel, currentState);
		}		
	}

	/**
	 * Duplicated in StatesViewerUtilsFactory. Both checks must agree, or the dialogs and the
	 * viewer behaviour would target different SDKs.
	 */
	private static boolean isFlex3Version(MXMLVersion version)
	{
		return MXMLVersion.MXML_2006.isEquivalent(version);
	}
}
