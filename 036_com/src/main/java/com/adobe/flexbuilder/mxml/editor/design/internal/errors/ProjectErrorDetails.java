/*
 * Holds the design-mode problem state for one project and serves as that project's top node in the
 * problems tree. Each issue kind (circular dependency, SWC loading failure, version mismatch,
 * asset compilation) lives in its own detail object. That object is created when the first problem
 * of its kind arrives and is added to problemvViewContributors, which is the child list the tree
 * shows. Clearing an issue nulls its field and removes it from that list, and
 * getCurrentObjectForPath walks a tree path down through those children. The class also records
 * successive sets of loaded and removed SWF paths, writes them once through XMLDataWriterUtil when
 * loading finishes, and clears the project's written files on construction and when SWC failures
 * are cleared.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.ASSET_COMPILATION;
import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.CIRCULAR_DEPENDENCY;
import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.SWC_LOADING_FAILURE;
import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.VERSION_MISMATCH;
import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeProblemChangeType.ITEM_REMOVED;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexide.designitems.types.DesignModeExcludedSWCInfo;
import com.adobe.flexide.designitems.types.VersionMismatchPerFileInfo;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.graphics.Image;

public class ProjectErrorDetails implements IDesignModeProblemsViewContributor {
    

    // project name
    private String projectName;
    
    /**
     * Children shown under the project node. Detail objects are added here when created and
     * removed when cleared, so hasAnyProblem and getProblemDetails are driven only by this list.
     */
    private ArrayList<IDesignModeProblemsViewContributor> problemvViewContributors = new ArrayList<IDesignModeProblemsViewContributor>();
    
    private CircularDependencyError circualrDependencyError;
    
    private SWCLoadingErrorDetails swcLoadingError = null;
    
    private VersionMismatchErrorDetails versionMismatchError = null;
    
    private  AssetCompilationErrorDetails assetCompilationErros = null;
    
    /**
     * Titles recorded by isProblemReportedForThisEditorBefore. Each marking call appends, so a
     * title can appear more than once.
     */
    private ArrayList<String> errorReportedEditorTitles = new ArrayList<String>();
    
    private DesignModeExcludedSWCDetails excludedSWCInfo = null;
    
    /**
     * One entry per recorded load. storeLastLoadedSWFs appends a copy of the SWF paths only when
     * they differ from the last entry, and the list stays null until the first recorded load.
     */
    private ArrayList<ArrayList<IPath>> loadedSWFSet = null;
    
    /**
     * Runs parallel to loadedSWFSet: entry i is the removed-SWF list passed with load entry i,
     * stored as passed rather than copied.
     */
    private ArrayList<ArrayList<IPath>> removedSWFSet = null;
    
    /**
     * Set by libarySWFLoadingOver so the load data is written at most once per instance.
     */
    boolean loadInfoWritten = false;
    
    public ProjectErrorDetails(String projectName) {
        super();
        this.projectName = projectName;
        
        // clear any previously written load data of this project
        clearFailedItemInfoFiles();
    }

    public String getProjectName() {
        return projectName;
    }

    /**
     * @return the circualrDependencyError
     */
    public String getCircualrDependencyError() {
        if (circualrDependencyError != null) {
            return circualrDependencyError.getMessage();
        }
        return "";
    }

    /**
     * @param circualrDependencyError the circualrDependencyError to set
     */
    public void setCircualrDependencyError(String circualrDependencyError) {
        // When replacing, the old node is taken out of the child list before the new message is
        // wrapped, so the list never holds both.
        if (this.circualrDependencyError != null) {
            problemvViewContributors.remove(this.circualrDependencyError);
        }
        this.circualrDependencyError = new CircularDependencyError(circualrDependencyError);
        // The circular-dependency node is listed only alongside SWC loading failures. If none
        // exist yet, addSWCLoadingfialureDetails lists it when the first failure arrives.
        if (swcLoadingError != null) {
            problemvViewContributors.add(this.circualrDependencyError);
        }
    }

    
    public boolean isLoadingFailedForTheSwc(String itemToCheck) {
        // A null item is never reported as failed, and without an SWC failure object the answer is
        // false.
        if (itemToCheck == null) {
            return false;
        }
        
        if (swcLoadingError != null) {
            return swcLoadingError.isLoadingFailedForTheSwc(itemToCheck);
        }
        
        return false;
    }
    
    public boolean shouldDesignModeExcludeThisSWC(String itemToCheck) {
        
        // The same null and absent-object rules as isLoadingFailedForTheSwc apply, here using the
        // excluded-SWC info.
        if (itemToCheck == null) {
            return false;
        }
        
        if (excludedSWCInfo != null) {
            return excludedSWCInfo.shouldDesignModeExcludeThisSWC(itemToCheck);
        }
        
        return false;
    }
    
    
    /**
     * A null failed item is ignored. On the first failure the SWC object is created and listed,
     * preceded by any circular-dependency node not yet listed, so that node comes before the SWC
     * group in the tree.
     */
    public void addSWCLoadingfialureDetails( String failedItem, String failureMessage, String reason ) {
        if (failedItem == null) {
            return;
        }
        
        if ( swcLoadingError == null ) {
            swcLoadingError = new SWCLoadingErrorDetails();
            if (circualrDependencyError != null && !problemvViewContributors.contains(circualrDependencyError)) {
                problemvViewContributors.add(circualrDependencyError);
            }
            problemvViewContributors.add(swcLoadingError);
        }
        
        swcLoadingError.addSWCLoadingfialureDetails(failedItem, failureMessage, reason);
    }
    
    public String getSwcLoadingFailureMessage(String failedItem) {
        // Gives the shared empty-string constant rather than null when there is no item or no
        // failure object to look in.
        if (failedItem  == null || swcLoadingError == null) {
            return IMXMLConstants.emptyString;
        }
        
        return swcLoadingError.getSwcLoadingFailureMessage(failedItem);
    }
    
    /**
     * Does nothing without an editor or without any recorded SWC failure. Otherwise the SWC object
     * decides whether its dialog appears.
     */
    public void displayLoadingError(MXMLDesignEditor mxmlDesignEditor) {
        if (mxmlDesignEditor == null) {
            return;
        }
        if (swcLoadingError != null) {
            swcLoadingError.displayLoadingError(mxmlDesignEditor);
        }
        
    }
    
    
    /**
     * The version-mismatch object is created and listed on the first call, and later calls add
     * their entries to that same object.
     */
    public void addVersionMismatchFailureDetails( ArrayList<VersionMismatchPerFileInfo> passedVersionMismatchDetails ) {

        if ( versionMismatchError == null ) {
            versionMismatchError = new VersionMismatchErrorDetails();
            problemvViewContributors.add(versionMismatchError);
        }
        
        versionMismatchError.addVersionMismatchFailureDetails(passedVersionMismatchDetails);
    }
    
    /**
     * Excluded-SWC info is kept only for shouldDesignModeExcludeThisSWC. It is never added to the
     * child list, so it neither appears in the problems view nor counts in hasAnyProblem.
     */
    public void addExcludedSWCDetails(ArrayList<DesignModeExcludedSWCInfo> excludedSWCDetails) {
        
        if (excludedSWCInfo == null) {
            excludedSWCInfo = new DesignModeExcludedSWCDetails();
        }
        
        excludedSWCInfo.addExcludedSWCDetails(excludedSWCDetails);
    }
    
    
    // asset compilation error for this project, key is the editor title but same
    // editor can have multiple compilation errors
    public void addAssetCompilationError(String title, ArrayList<Problem> compilationErrors) {
        if ( assetCompilationErros == null ) {
            assetCompilationErros = new AssetCompilationErrorDetails();
            problemvViewContributors.add(assetCompilationErros);            
        }
        
        assetCompilationErros.addAssetCompilationError(title, compilationErrors);
    }
    
    /**
     * Returns whether entries for the title were removed. If that leaves no problem, the asset
     * node is unlisted and the field nulled, so the next addAssetCompilationError starts a fresh
     * object.
     */
    public boolean removeAssetCompliationError(String title) {
        boolean changed = false;
        if ( assetCompilationErros != null ) {
            changed = assetCompilationErros.removeAssetCompliationError(title);
            // if no problem is present now remove the object, object will be null next time.
            if ( changed && !assetCompilationErros.hasAnyProblem()) {
                problemvViewContributors.remove(assetCompilationErros);
                assetCompilationErros = null;
            }
        }
        
        return changed;
    }

    public boolean isProblemReportedForThisEditorBefore(String title, boolean markAsReported) {
        // The check happens before marking. For example, a first call with ("Main", true) returns
        // false and a second call returns true.
        boolean status = errorReportedEditorTitles.contains(title);
        if (markAsReported) {
            errorReportedEditorTitles.add(title);
        }
        
        return status;
    }
    
    public boolean isAssetCompilationErrorPresent() {
        // True only when the asset object exists and still reports at least one problem.
        if (assetCompilationErros != null && assetCompilationErros.hasAnyProblem()) {
            return true;
        }
        return false;
    }    
    
    public void clearAssetCompilationDetails() {
        if (assetCompilationErros != null) {
            problemvViewContributors.remove(assetCompilationErros);
        }
        assetCompilationErros = null;
    }
    
    public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails() {
        // Returns the live list, so callers see later additions and removals.
        return problemvViewContributors;
    }

  
    
    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.mxml.editor.design.internal.errors.
     * IDesignModeProblemsViewContributor#hasAnyProblem()
     */
    public boolean hasAnyProblem() {
        if (problemvViewContributors != null && problemvViewContributors.size() > 0) {
            return true;
        }
        return false;
    }
    
    public ArrayList<String> getDetailedMessage() {
        ArrayList<String> message = new ArrayList<String>();
        String messageString = Messages.getString("DesignMode.ProblemsView.Strings.Projects.TopNodeInfo");
        message.add(messageString);
        return message;
    }
    
    public boolean isLeafNode() {
        return false;
    }
    
    public String getLabel() {
        return getProjectName();
    }
    
    /**
     * Starts with the Flex project icon and swaps in the library or AIR icon by project type. The
     * mobile check runs last, so a mobile project shows the mobile icon whatever its type; an
     * unknown project name keeps the default.
     */
    public Image getImage() {
        IActionScriptProject project = FlexProjectManager.getActionScriptOrFlexProject(projectName);
        Image requiredImage = FlexImageDatabase.get("C_FlexProject_md_trans.png");
        if (project != null) {
            if (project instanceof IFlexLibraryProject) {
                requiredImage = FlexImageDatabase.get("C_LibraryProject_md_trans.png");
            } else if (project instanceof IAIRBasedProject) {
                requiredImage = FlexImageDatabase.get("C_ApolloProject_md.png");
            }
            
            boolean isMobileProject = EditorUtility.isMobileProject(project.getProject());
            if (isMobileProject) {
                requiredImage = FlexImageDatabase.get("C_MobileProject_md_trans.png");
            }
        }
        return requiredImage;
    }
    
    /**
     * For each requested kind whose object exists, the object is unlisted, nulled and recorded as
     * an ITEM_REMOVED change for this project. Clearing SWC failures also clears the project's
     * written files. Other kinds are ignored, and null is returned instead of an empty list when
     * nothing was removed. For example, [VERSION_MISMATCH, ASSET_COMPILATION] with only asset
     * errors present yields one change.
     */
    public ArrayList<DesignModeProblemChangeDetails> clearPorjectDetails(ArrayList<DesignModeIssue> erroCodes) {
        boolean anyChangeHappened = false;
        
        ArrayList<DesignModeProblemChangeDetails> changes = new ArrayList<DesignModeProblemChangeDetails>();
        
        if (erroCodes != null) {
            Iterator<DesignModeIssue> items = erroCodes.iterator();
            
            while (items.hasNext()) {
                DesignModeIssue erroType = items.next();
                switch (erroType) {
                case ASSET_COMPILATION:
                    if (assetCompilationErros != null) {
                        problemvViewContributors.remove(assetCompilationErros);
                        assetCompilationErros = null;
                        anyChangeHappened = true;
                        changes.add( new DesignModeProblemChangeDetails(ITEM_REMOVED, ASSET_COMPILATION, projectName, null));
                    }
                    break;
                case SWC_LOADING_FAILURE:
                    
                    if (swcLoadingError != null) {
                        problemvViewContributors.remove(swcLoadingError);
                        swcLoadingError = null;
                        anyChangeHappened = true;
                        changes.add( new DesignModeProblemChangeDetails(ITEM_REMOVED, SWC_LOADING_FAILURE, projectName, null));
                        clearFailedItemInfoFiles();
                    }
                    break;
                case VERSION_MISMATCH:
                    
                    if (versionMismatchError != null) {
                        problemvViewContributors.remove(versionMismatchError);
                        versionMismatchError = null;
                        anyChangeHappened = true;
                        changes.add( new DesignModeProblemChangeDetails(ITEM_REMOVED, VERSION_MISMATCH, projectName, null));
                    }
                    
                    break;
                case CIRCULAR_DEPENDENCY:
                    
                    if (circualrDependencyError != null) {
                        problemvViewContributors.remove(circualrDependencyError);
                        circualrDependencyError = null;
                        anyChangeHappened = true;
                        changes.add( new DesignModeProblemChangeDetails(ITEM_REMOVED, CIRCULAR_DEPENDENCY, projectName, null));
                    }
                    break;
                default:
                    break;
                }
            }
        }
        
        if (anyChangeHappened) {
            return changes;
        }
        
        return null;
    }
    
    public DesignModeIssue getIssueType() {
        return DesignModeIssue.NONE;
    }

    /**
     * Removes the first element from the caller's list and uses its issue type to pick the
     * matching child, then lets that child resolve the rest of the path. The child's answer wins
     * when non-null; otherwise the child itself is returned. A null or empty path, or a kind with
     * no object, gives null.
     */
    public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements) {
        IDesignModeProblemsViewContributor latestObject = null;
        
        if (elements == null || elements.size() == 0) {
            //return null, use the default one that is passed
        } else {
            IDesignModeProblemsViewContributor firstElement = elements.remove(0);
            DesignModeIssue issue = firstElement.getIssueType();
            switch (issue) {
                case ASSET_COMPILATION:
                    latestObject = assetCompilationErros;
                    break;
                    
                case SWC_LOADING_FAILURE:
                    latestObject = swcLoadingError;
                    break;
                    
                case VERSION_MISMATCH:
                    latestObject = versionMismatchError;
                    break;
                    
                case CIRCULAR_DEPENDENCY:
                    latestObject = circualrDependencyError;
                    break;
                    
                default:
                    break;
            }
        }
        
        if (latestObject != null) {
            IDesignModeProblemsViewContributor furtherPathObject = latestObject.getCurrentObjectForPath(elements); 
            
            if (furtherPathObject != null) {
                latestObject = furtherPathObject;
            }
        }
        
        return latestObject;
        
    }

    /**
     * Compares the new list with the last recorded load: the counts must match and every last path
     * must be contained in the new list. When nothing is recorded yet, the result is false, so the
     * first load is always stored. Example: last [a,b] against new [b,a] is the same; against
     * [a,b,c] it differs.
     */
    private boolean loadedSWFsSame(ArrayList<IPath> swfsToLoad) {
        
        ArrayList<IPath> lastLoadedSWFs = null;
        
        if (loadedSWFSet != null && loadedSWFSet.size() > 0) {
            lastLoadedSWFs = loadedSWFSet.get(loadedSWFSet.size() - 1);
        }
        
        int lastLoadedSWFCount = (lastLoadedSWFs == null ? 0 : lastLoadedSWFs.size());
        int currentListCount = (swfsToLoad == null ? 0 : swfsToLoad.size());
        
        boolean returnValue = true;
        
        if (lastLoadedSWFCount == currentListCount) {
            if (lastLoadedSWFs == null)  {
                returnValue = false;
            } else {
                Iterator<IPath> iterator = lastLoadedSWFs.iterator();
                
                while (iterator.hasNext()) {
                    IPath item = iterator.next();
                    if (swfsToLoad.contains(item) == false) {
                        returnValue = false;
                        break;
                    }
                }
            }
        } else {
            returnValue = false;
        }
        
        lastLoadedSWFs= swfsToLoad;
        return returnValue;
    }
    
    public void storeLastLoadedSWFs(ArrayList<IPath> swfsToLoad, ArrayList<IPath> removedSWFs) {
        // An unchanged load is not recorded again, and in that case the finish check below is also
        // skipped.
        if (loadedSWFsSame(swfsToLoad)) {
            return;
        } 
        
        // A copy is stored so later changes to the caller's list do not alter the history. A null
        // list is stored as empty.
        ArrayList<IPath> lastLoadedSWFs = new ArrayList<IPath>();
        if (swfsToLoad != null) {
            lastLoadedSWFs.addAll(swfsToLoad);
        }
        
        if (loadedSWFSet == null) {
            loadedSWFSet = new ArrayList<ArrayList<IPath>>();
        }
        loadedSWFSet.add(lastLoadedSWFs);
        
        if (removedSWFSet == null) {
            removedSWFSet = new ArrayList<ArrayList<IPath>>();
        }
        removedSWFSet.add(removedSWFs);
        
        // An empty or null load marks library SWF loading as finished and triggers the one-time
        // write.
        if (swfsToLoad == null || swfsToLoad.size() == 0) {
            libarySWFLoadingOver();
        }
        
    }
    
    /**
     * Clears only the project's written files and leaves the in-memory detail objects as they are.
     */
    public void clearProjectErroDetails() {
        clearFailedItemInfoFiles();
    }
    
    private void clearFailedItemInfoFiles() {
        XMLDataWriterUtil.clearProjectFiles(getProjectName());
    }

    /**
     * Writes both recorded sets for this project the first time it is called. Later calls do
     * nothing because the flag stays true.
     */
    public void libarySWFLoadingOver() {
        if (loadInfoWritten == false) {
            XMLDataWriterUtil.writeXMLDataInternal( getProjectName(), loadedSWFSet, removedSWFSet );
        }
        loadInfoWritten = true;
    }
    
    /**
     * Takes the other object's list references rather than copies, so appends to these lists
     * through either object show in both.
     */
    public void copySWFLoadInformation(ProjectErrorDetails nonErrorPrjDetails) {
        loadedSWFSet = nonErrorPrjDetails.loadedSWFSet;
        removedSWFSet = nonErrorPrjDetails.removedSWFSet;
    }

}
