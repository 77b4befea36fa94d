/*
 * Collects the SWC loading failures of one project and serves as the SWC-failure group node in the
 * problems tree, with one per-file entry per failed item as children. Failures go into a name list
 * used for the failed-item check and a map to SWCLoadingErrorPerFileInfo used for messages and the
 * tree. displayLoadingError shows an information dialog at most once per editor title. The
 * dialog's toggle state, read when the dialog closes or is replaced, decides whether any later
 * dialog is shown.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.SWC_LOADING_FAILURE;

import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.mxml.editor.design.MXMLDesignEditor;
import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class SWCLoadingErrorDetails implements IDesignModeProblemsViewContributor {

    /**
     * Failed items in arrival order. An item reported twice appears twice here, while the map
     * below keeps only the latest entry for it.
     */
    private ArrayList<String> loadingFailedSwcs = new ArrayList<String>();

    private Map<String, SWCLoadingErrorPerFileInfo> swcLoadingfailureDetails = new HashMap<String, SWCLoadingErrorPerFileInfo>();
    
    private ArrayList<String> swcLoadingErrorReportedEditors = new ArrayList<String>();
    
    /**
     * Becomes false once the user checks the dialog's toggle. After that, displayLoadingError
     * returns at once for every editor.
     */
    private boolean showMessage = true;

    public SWCLoadingErrorDetails() {
    }

    public boolean isLoadingFailedForTheSwc(String itemToCheck) {

        return loadingFailedSwcs.contains(itemToCheck);

    }

    public void addSWCLoadingfialureDetails(String failedItem, String failureMessage, String reason) {

        // A null message becomes the empty constant, so the detail text never shows "null".
        String message = failureMessage;
        if (message == null) {
            message = IMXMLConstants.emptyString;
        }
        SWCLoadingErrorPerFileInfo swcLoadingError = new SWCLoadingErrorPerFileInfo(failedItem, message,
                reason);

        swcLoadingfailureDetails.put(failedItem, swcLoadingError);
        
        loadingFailedSwcs.add(failedItem);
    }

    public String getSwcLoadingFailureMessage(String failedItem) {

        return swcLoadingfailureDetails.get(failedItem).getMessage();
    }


    private MessageDialogWithToggle loadingIssueDetailDialog = null;
    /**
     * Closes any earlier dialog first, then stops if no failure is recorded. The dialog is
     * parented to the current display's active shell, which needs the UI thread, because
     * Display.getCurrent is null elsewhere.
     */
    private void showLoadingError(String projectName) {
        
        closeIfPresent();
        
        int size = loadingFailedSwcs.size();
        if (size == 0 ) {
            return;
        }
        
        String titleString = Messages.getString("DesignMode.LoadingError.Dialog.Title");
        String messageString1 = Messages.getString("DesignMode.LoadingError.Dialog.Message1");
        String messageString2 = Messages.format("DesignMode.LoadingError.Dialog.Message2", projectName);
        String optionString = Messages.getString("DesignMode.LoadingError.Dialog.OptionDetails");
        
        // The two message parts are separated by a blank line.
        String messageString = messageString1 + "\n \n" + messageString2; 
                
        loadingIssueDetailDialog = new MessageDialogWithToggle(Display.getCurrent()
                .getActiveShell(), titleString, null, messageString,
                MessageDialog.INFORMATION, new String[] { Messages.getString("DesignMode.LoadingError.Dialog.OKString") }, 0, optionString, false);
      
        // JFace dialogs block on open by default, so the toggle is read after the user closes the
        // dialog.
        loadingIssueDetailDialog.open();
        
        // if the toggle is checked, the dialog is not shown again
        if ( loadingIssueDetailDialog != null) {
            showMessage = !(loadingIssueDetailDialog.getToggleState());
        }
    }

    
    private void closeIfPresent() {

        if (loadingIssueDetailDialog != null) {
            // keep the toggle state of the open dialog for the next check
            showMessage = !(loadingIssueDetailDialog.getToggleState());

            
            loadingIssueDetailDialog.close();
            loadingIssueDetailDialog = null;
        }
    }

    // shows the loading error once per editor title
    public void displayLoadingError(MXMLDesignEditor mxmlDesignEditor) {

        if ( showMessage == false) {
            return;
        }
        // A null title ends the call without showing the dialog or recording the title.
        String title = mxmlDesignEditor.getMXMLEditor().getTitle();
        if (title == null) {
            return;
        }
        
        // The title is recorded even when already present, so each editor title sees the dialog at
        // most once. For example, activating Main.mxml twice shows it only the first time.
        if (swcLoadingErrorReportedEditors.contains(title) == false) {
            showLoadingError( mxmlDesignEditor.getProject().getProject().getName() );
        }
        
        swcLoadingErrorReportedEditors.add(title);

    }


    /*
     * (non-Javadoc)
     * 
     * @see com.adobe.flexbuilder.mxml.editor.design.internal.errors.
     * IDesignModeProblemsViewContributor#hasAnyProblem()
     */
    public boolean hasAnyProblem() {
        if (swcLoadingfailureDetails != null &&  swcLoadingfailureDetails.size() != 0) {
            return true;
        }
        return false;
    }

    public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails() {
        ArrayList<IDesignModeProblemsViewContributor> values = new ArrayList<IDesignModeProblemsViewContributor>(); 
        if (swcLoadingfailureDetails != null && swcLoadingfailureDetails.values() != null) {
            // The map values are copied into a fresh list on each call, so callers can change the
            // result without touching the stored failures. The order follows the HashMap and is
            // not fixed.
            SWCLoadingErrorPerFileInfo[] persentValues = swcLoadingfailureDetails.values().toArray(new SWCLoadingErrorPerFileInfo[0]);
            
            if (persentValues != null) {
                int count = persentValues.length;

                for (int index = 0; index < count; index++) {
                    values.add(persentValues[index]);
                }
                
                return values;
            }
        }
        return values;
    }

    public ArrayList<String> getDetailedMessage() {

        ArrayList<String> message = new ArrayList<String>();
        String messageString = Messages.getString("DesignMode.ProblemsView.Strings.SWCLoadFailure.TopNodeInfo");
        message.add(messageString);
        return message;
    }

    public boolean isLeafNode() {
        return false;
    }

    public String getLabel() {
        return Messages.getString("DesignMode.ProblemsView.Strings.SWCLoadFailureInfo");
    }

    public Image getImage() {

        return FlexImageDatabase.get("P_LibraryError_Group_Sm_N.png");
    }

    public DesignModeIssue getIssueType() {
        return SWC_LOADING_FAILURE;
    }

    /**
     * Removes the first path element and looks up the per-file entry keyed by that element's
     * label, which for a per-file node is its file path. A null or empty path, or no match, gives
     * null; no deeper lookup follows because entries are leaves.
     */
    public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements) {
        IDesignModeProblemsViewContributor latestObject = null;
        
        if (elements == null || elements.size() == 0) {
            //return null, use the default one that is passed
        } else {
            IDesignModeProblemsViewContributor firstElement = elements.remove(0);
            String swcName = firstElement.getLabel();
            
            latestObject = swcLoadingfailureDetails.get(swcName);
        }
        
        return latestObject;
    }
}
