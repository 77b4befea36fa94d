/*
 * Declares the service that records design-mode problems per project name and exposes them to the
 * problems view as IDesignModeProblemsViewContributor trees. The problems covered are circular
 * dependencies, SWC loading failures, version mismatches, excluded SWCs and asset compilation
 * errors. Listeners registered as IDesignModeErrorDetailChangeHandler take lists of
 * DesignModeProblemChangeDetails. Each of those pairs a DesignModeProblemChangeType with a
 * DesignModeIssue declared here.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexide.designitems.types.DesignModeExcludedSWCInfo;
import com.adobe.flexide.designitems.types.VersionMismatchPerFileInfo;

import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;

public interface IDesignModeErrorHandler
{
	/**
	 * NONE sits beside the five problem kinds. The asset compilation contributors report
	 * ASSET_COMPILATION from getIssueType, and CircularDependencyError reports
	 * CIRCULAR_DEPENDENCY.
	 */
	public enum DesignModeIssue{ASSET_COMPILATION, 	SWC_LOADING_FAILURE, VERSION_MISMATCH, CIRCULAR_DEPENDENCY, SWC_DESIGNMODE_EXCLUDED, NONE}
	/**
	 * Combined with DesignModeIssue in each DesignModeProblemChangeDetails to say what changed and
	 * in which category.
	 */
	public enum DesignModeProblemChangeType{ PROJECT_REMOVED, ITEM_ADDED, ITEM_REMOVED}
	
	String getProjectName(MXMLDesignEditor editor);
	
	void clearProjectDetails(String projectName);
	
	void clearProjectDetails(String projectName, ArrayList<DesignModeIssue> excludes);
	
	public ArrayList<String> getAllProjectNames();
	
	void setLastLoadingStatus(String projectName, Boolean status);
	
	Boolean getLastLoadingStatus(String projectName);
	
	ProjectErrorDetails getProjectErrorDetails(String projectName);
	
	String getCircualrDependencyError(String projectName);
	
	void	addCircularDependencyError(String projectName, String message, MXMLDesignEditor editor);  
	
	boolean isLoadingFailedForTheSwc(String projectName, String swcPath); 
	
	boolean shouldDesignModeExcludeThisSWC(String projectName, String swcPath);
	
	void	addfialureDetails(String projectName, String swcPath, String title, String message, MXMLDesignEditor editor);
	
	String getFialureMessage(String projectName, String swcPath);
		
	void displayLoadingError(MXMLDesignEditor editor);
		
	void	addVersionMismatchFailureDetails(String projectName, ArrayList<VersionMismatchPerFileInfo> versionMismatchesForThisEditor, MXMLDesignEditor editor);
	
	void addExcludedSWCDetails(String projectName, ArrayList<DesignModeExcludedSWCInfo> excludedSWCDetails, MXMLDesignEditor editor);
	
	ArrayList<IDesignModeProblemsViewContributor> getProblemDetails();	
	
	boolean	hasAnyProblemInThisProject(String projectName);
	
	void	addAssetCompilationError(String projectName, String title, ArrayList<Problem> compilationErrors, MXMLDesignEditor editor);
	
	boolean removeAssetCompliationError(String projectName, String title, MXMLDesignEditor editor);
	
	boolean isProblemReportedForThisEditorBefore(String projectName, String editorName, boolean removeFromList);
	
	/**
	 * Registered handlers implement designModeErrorDetailsChanged. The matching unregister call
	 * below removes them.
	 */
	void registerForChangeNotification(IDesignModeErrorDetailChangeHandler handler);
	
	void	unregisterChangeNotification(IDesignModeErrorDetailChangeHandler handler);
	
	boolean	hasAnyProblem();
	
	void showDesignModeProblemsView(MXMLDesignEditor editor);
	
	void	hideDesignModeProbelmViewInCodeEditorIfNotInitialized();
	
	void hideDesignModeProbelmView();
	
	void	resetAll();
	
	/**
	 * The elements follow their order in the tree, from the top down. AssetCompilationErrorDetails
	 * removes the first element from the list it is given and looks it up by label, so the
	 * caller's list can be changed by the call.
	 */
	IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements); 
	
	void		storeLastLoadedSWFs(String projectName, ArrayList<IPath> absolutePathOfTheLoadedSwfs, ArrayList<IPath> swcPathForTheLoadedSwf);
	
	void		libarySWFLoadingOver(String projectName);
}
