package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.VERSION_MISMATCH;

import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue;
import com.adobe.flexide.designitems.types.VersionMismatchPerFileInfo;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

/**
 * Group node listing each library whose design file version does not match design mode. A library
 * reported again replaces its earlier entry.
 */
public class VersionMismatchErrorDetails implements IDesignModeProblemsViewContributor
{
	/**
	 * Insertion-ordered. Putting an existing key replaces its value but keeps its first position.
	 */
	private Map<String, VersionMismatchPerFileInfo> versionMismatchDetails = new LinkedHashMap<String, VersionMismatchPerFileInfo>();

	public VersionMismatchErrorDetails()
	{
	}

	public void addVersionMismatchFailureDetails(ArrayList<VersionMismatchPerFileInfo> passedVersionMismatchDetails)
	{
		// A null list adds nothing.
		if (passedVersionMismatchDetails == null)
			return;
		for (VersionMismatchPerFileInfo info : passedVersionMismatchDetails)
		{
			// Keyed by the library's SWC path, so a path reported again replaces its earlier info.
			versionMismatchDetails.put(info.getSWCPath(), info);
		}
	}

	public boolean hasAnyProblem()
	{
		return !versionMismatchDetails.isEmpty();
	}

	/**
	 * A new list each time, in the order the libraries were first reported.
	 */
	public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails()
	{
		// A copy, so callers cannot change the stored entries through the list.
		return new ArrayList<IDesignModeProblemsViewContributor>(versionMismatchDetails.values());
	}

	public ArrayList<String> getDetailedMessage()
	{
		ArrayList<String> message = new ArrayList<String>();
		message.add(Messages.getString("DesignMode.ProblemsView.Strings.VersionMismatch.TopNodeInfo")); //$NON-NLS-1$
		return message;
	}

	public boolean isLeafNode()
	{
		return false;
	}

	public String getLabel()
	{
		return Messages.getString("DesignMode.ProblemsView.Strings.VersionMismatchInfo"); //$NON-NLS-1$
	}

	public Image getImage()
	{
		return FlexImageDatabase.get("P_LibraryError_Group_Sm_N.png"); //$NON-NLS-1$
	}

	public DesignModeIssue getIssueType()
	{
		return VERSION_MISMATCH;
	}

	/**
	 * Consumes the first path element and looks the library up by its label, which is its path.
	 */
	public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements)
	{
		if (elements == null || elements.size() == 0)
			return null;
		// Removes the element from the caller's list, which the caller sees; the rest of the path
		// is left for deeper levels.
		IDesignModeProblemsViewContributor firstElement = elements.remove(0);
		// Null when no stored path equals the label.
		return versionMismatchDetails.get(firstElement.getLabel());
	}
}
