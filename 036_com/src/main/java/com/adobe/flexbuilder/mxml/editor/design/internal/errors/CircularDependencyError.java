/*
 * Wraps a circular dependency report as a leaf of the design-mode problems tree, with a fixed
 * localized label and icon and the CIRCULAR_DEPENDENCY issue type. getDetailedMessage returns an
 * empty list for a null message. Otherwise it returns three localized intro lines and a blank
 * line, followed by one line per newline-separated piece of the message.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class CircularDependencyError implements IDesignModeProblemsViewContributor
{
	private String message;
	public CircularDependencyError(String circualrDependencyError)
	{
		message = circualrDependencyError;
	}
	
	public String getMessage()
	{
		return message;
	}

	public boolean hasAnyProblem()
	{
		return false;
	}
	
	public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails()
	{
		return null;	//a circular dependency error is always the last level
	}
	
	public ArrayList<String> getDetailedMessage()
	{
		ArrayList<String> details = new ArrayList<String>();
		
		if(message == null)
			return details;
		
		details.add(Messages.getString("CircularDependencyIssue.Message1"));
		details.add(Messages.getString("CircularDependencyIssue.Message2"));
		details.add(Messages.getString("CircularDependencyIssue.Message3"));
		details.add("");
		// For "A -> B\nB -> A" the result has six lines: four header lines and two pieces.
		// String.split drops trailing empty strings, so a final newline adds no blank line.
		String[] messageDetails = message.split("\n");
		if(messageDetails != null)
		{
			int count = messageDetails.length;
			for(int index = 0 ; index < count; index++ )
				details.add(messageDetails[index]);
		}
		return details;
	}

	@Override
	public boolean isLeafNode() {
		return true;
	}

	@Override
	public String getLabel() {
		return Messages.getString("DesignMode.ProblemsView.Strings.CircularDependancyError");
	}

	@Override
	public Image getImage() {
		Image loadImage = FlexImageDatabase.get("P_CircularDependency_Sm_N.png"); //$NON-NLS-1$
		return loadImage;
	}
	
	@Override
	public IDesignModeErrorHandler.DesignModeIssue getIssueType() {
		return IDesignModeErrorHandler.DesignModeIssue.CIRCULAR_DEPENDENCY;
	}
	
	/**
	 * Leaf node: with assertions enabled this throws AssertionError, otherwise it returns null.
	 */
	public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements)
	{
		assert false;
		return null;
	}
}
