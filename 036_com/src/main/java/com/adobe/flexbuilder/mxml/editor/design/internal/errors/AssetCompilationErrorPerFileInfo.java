/*
 * Holds one file's title and the compiler problems reported for it, and shows them as a leaf in
 * the design-mode problems tree. getLabel returns the title, which is also the key
 * AssetCompilationErrorDetails uses to store and find this entry. getDetailedMessage builds its
 * text from getDetailedInternalMessage, which walks the problem list and formats each one through
 * getDetailedProblemMessage. Only ERROR-severity problems produce lines, and when none do, a
 * single fallback message is shown instead.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

//stores the list of compilation errors of a single file
public class AssetCompilationErrorPerFileInfo implements IDesignModeProblemsViewContributor
{
	private String editorTitle = null;
	/**
	 * The caller's list is kept by reference, so later changes to that list show up in the
	 * messages built here.
	 */
	ArrayList<Problem> compilationErrors = null;
	
	public AssetCompilationErrorPerFileInfo(String title, ArrayList<Problem> compilationErrors)
	{
		editorTitle = title;
		this.compilationErrors = compilationErrors;
	}
	
	//gets the filename which has these compilation errors
	public String getTitle()
	{
		return editorTitle;
	}
	
	private void getDetailedProblemMessage(Problem currentProblem, ArrayList<String> messages)
	{
		if(currentProblem != null && currentProblem.getSeverity() ==ProblemSeverity.ERROR)
		{
			String filePath = (currentProblem.getSourceFilePath() !=null)?currentProblem.getSourceFilePath().lastSegment(): "";
			String message = currentProblem.getMessage() + "(" + filePath + " - " + Messages.getString("AssetCompilationIssues.Error.Location")+ currentProblem.getLine() + ")";
			messages.add(message);
		}
	}
	
	public boolean hasAnyProblem()
	{
		return false;
	}
	
	
	//not used at this level.
	public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails()
	{
		return null;
	}
	
	public ArrayList<String> getDetailedMessage()
	{
		ArrayList<String> message = new ArrayList<String>();
		message = getDetailedInternalMessage(); 
		if(message != null && message.size() != 0)
		{
			// Header lines go in at positions 0, 1 and 2 in front of the error lines, so two
			// errors give five lines: warning, blank, second warning, then the two errors.
			message.add(0, Messages.getString("AssetCompilationIssues.Error.UserWarning"));
			message.add(1, "");
			message.add(2, Messages.getString("AssetCompilationIssues.Error.UserWarning2"));
		
		}
		else
		{
			message = new ArrayList<String>();
			message.add(Messages.getString("AssetCompilationIssues.Error.UserWarning1"));
		}
		return message;
	}
	
	public ArrayList<String> getDetailedInternalMessage()
	{
		ArrayList<String> messages = new ArrayList<String>();
		// A null problem list counts as empty, which yields an empty result and makes
		// getDetailedMessage use its single fallback line.
		int count = compilationErrors == null ? 0:compilationErrors.size(); 
		
		for(int index = 0; index < count ; index++)
		{
			Problem currentProblem = compilationErrors.get(index);
			getDetailedProblemMessage(currentProblem, messages);
		}
		return messages;
	}
	
	public boolean isLeafNode()
	{
		return true;
	}
	
	public String getLabel()
	{
		return getTitle();	
	}

	@Override
	public Image getImage() {
		Image loadImage = FlexImageDatabase.get("P_AssetFailure_File_Sm_N.png"); //$NON-NLS-1$
		return loadImage;
	}
	
	@Override
	public IDesignModeErrorHandler.DesignModeIssue getIssueType() {
		return IDesignModeErrorHandler.DesignModeIssue.ASSET_COMPILATION;
	}
	
	/**
	 * A leaf has nothing to navigate into: with assertions enabled this throws AssertionError,
	 * otherwise it returns null.
	 */
	public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements)
	{
		assert false;
		return null;
	}
}
