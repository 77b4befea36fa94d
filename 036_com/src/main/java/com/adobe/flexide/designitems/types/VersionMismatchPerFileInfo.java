package com.adobe.flexide.designitems.types;

import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeProblemsViewContributor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.Messages;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

/**
 * Failure detail for a library whose design file has another version than design mode expects.
 * It is also the leaf node listing that library in the design mode problems view.
 */
public class VersionMismatchPerFileInfo implements IDesignModeSWCInfo, IDesignModeProblemsViewContributor
{
	private String filePath;

	private String expectedVersion;

	private String actualVersion;

	public VersionMismatchPerFileInfo(String filePathName, String expVersion, String actVersion)
	{
		// No checks are made: null values go as they are into the label and the detailed message.
		this.filePath = filePathName;
		this.expectedVersion = expVersion;
		this.actualVersion = actVersion;
	}

	public String getSWCPath()
	{
		return filePath;
	}

	public DesignModeSWCInfo getSWCInfo()
	{
		return DesignModeSWCInfo.VERSION_MISMATCH;
	}

	public String getExpectedVersion()
	{
		return expectedVersion;
	}

	public String getActualVersion()
	{
		return actualVersion;
	}

	/**
	 * A leaf reports no problems of its own; its parent counts the mismatch instead.
	 */
	public boolean hasAnyProblem()
	{
		return false;
	}

	public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails()
	{
		// Returns null rather than an empty list, since a leaf has no details below it.
		return null;
	}

	public ArrayList<String> getDetailedMessage()
	{
		ArrayList<String> message = new ArrayList<String>();
		// Argument order (path, expected version, actual version) must match the placeholders of
		// the message. The lines that follow are a blank line, the action heading, then the
		// mismatch action indented by a tab.
		message.add(Messages.format("DesignMode.ProblemsView.VersionMismatch.Message", filePath, expectedVersion, actualVersion)); //$NON-NLS-1$
		message.add(""); //$NON-NLS-1$
		message.add(Messages.getString("DesignMode.ProblemsView.SWCLoadFailure.Action")); //$NON-NLS-1$
		message.add("\t" + Messages.getString("DesignMode.ProblemsView.VersionMismatch.Action")); //$NON-NLS-1$ //$NON-NLS-2$
		return message;
	}

	public boolean isLeafNode()
	{
		return true;
	}

	public String getLabel()
	{
		// The label is the full path, not just the file name.
		return filePath;
	}

	public Image getImage()
	{
		return FlexImageDatabase.get("P_LibraryError_File_Sm_N.png"); //$NON-NLS-1$
	}

	public DesignModeIssue getIssueType()
	{
		return DesignModeIssue.VERSION_MISMATCH;
	}

	/**
	 * There is no path below a leaf.
	 */
	public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements)
	{
		return null;
	}
}
