/*
 * Routes each States view helper call to the Flex 3 or the newer implementation. A version is
 * treated as Flex 3 when it is equivalent to MXML_2006, and everything else goes to
 * States4ViewerUtils. StatesViewer passes SDKUtils.getVersion() on each call, so the label
 * provider, filter, selection handling and current-state refresh all follow the same choice.
 */
package com.adobe.flexbuilder.mxml.editor.views.states;

import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.mxmlmodel.IBaseMXMLModel;
import com.adobe.flexbuilder.mxmlmodel.IState;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.states.IStatefulMXMLModel;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * The StatesViewer should not do version specific action. So it defers this heavy lifting to this 
 * class, which delegates to the appropriate implementation based on the SDK version.
 */
@SuppressWarnings("restriction")
public class StatesViewerUtilsFactory
{
	private static boolean isFlex3Version(MXMLVersion version)
	{
		// Equivalence with MXML_2006 is the only test, so any other version, including one not yet
		// known, takes the newer path.
		return MXMLVersion.MXML_2006.isEquivalent(version);
	}

	public static void handleSelection(MXMLVersion version, IStatefulComponentInstance statefulRoot, Object selection,
									   TreeViewer myTreeViewer, IStatefulMXMLModel myStatefulModel)
	{
		if(!isFlex3Version(version))
		{
			States4ViewerUtils.handleSelection(statefulRoot, selection, myTreeViewer, myStatefulModel);
		}
		else
		{
			States3ViewerUtils.handleSelection(statefulRoot, selection, myTreeViewer, myStatefulModel);
		}		
	}

	public static void setFilter(MXMLVersion version, TreeViewer myTreeViewer)
	{
		if(!isFlex3Version(version))
		{
			States4ViewerUtils.setFilter(myTreeViewer);
		}
		else
		{
			States3ViewerUtils.setFilter(myTreeViewer);
		}		
	}

	/**
	 * This call takes no version and always uses the Flex 3 conversion, so StatesViewer's
	 * tree-node conversion is the same for every SDK.
	 */
	public static Object dataToTreeNode(Object data)
	{
		return States3ViewerUtils.dataToTreeNode(data);
	}

	public static void refreshCurrentState(MXMLVersion version, IBaseMXMLModel myModel, TreeViewer myTreeViewer, IState currentState)
	{
		if(!isFlex3Version(version))
		{
			States4ViewerUtils.refreshCurrentState(myModel, myTreeViewer, currentState);
		}
		else
		{
			States3ViewerUtils.refreshCurrentState(myModel, myTreeViewer, currentState);
		}		
	}
	
	public static StatesViewLabelProvider createLabelProvider(MXMLVersion version)
	{
		// A new provider is built on each call, and StatesViewer calls this both at creation and
		// on every attach.
		if(!isFlex3Version(version))
		{
			return States4ViewerUtils.createLabelProvider();
		}
		else
		{
			return States3ViewerUtils.createLabelProvider();
		}		
	}
}
