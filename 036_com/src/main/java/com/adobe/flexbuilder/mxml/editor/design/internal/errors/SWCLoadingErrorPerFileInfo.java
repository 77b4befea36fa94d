/*
 * Holds one failed SWC item with its failure message and reason, and acts as a leaf in the
 * problems tree. It has no children and reports no problem of its own, but supplies the label (the
 * item path), the icon and the detail lines the view shows.
 */
package com.adobe.flexbuilder.mxml.editor.design.internal.errors;

import static com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue.SWC_LOADING_FAILURE;

import com.adobe.flexbuilder.mxml.editor.design.internal.errors.IDesignModeErrorHandler.DesignModeIssue;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Image;

public class SWCLoadingErrorPerFileInfo implements IDesignModeProblemsViewContributor {

    // the filePath
    private String failedItem;

    // loading failure message
    private String failureMessage;

    // failure reason
    private String reason;

    /**
     * Values are stored as given. SWCLoadingErrorDetails always passes a non-null message but may
     * pass a null reason.
     */
    public SWCLoadingErrorPerFileInfo(String failedItem, String failureMessage, String reason) {
        super();
        this.failedItem = failedItem;
        this.failureMessage = failureMessage;
        this.reason = reason;
    }

    /**
     * @return the filePath
     */

    public String getFilePath() {
        return failedItem;
    }

    /**
     * @param filePath
     *            the filePath to set
     */
    public void setFilePath(String filePath) {
        this.failedItem = filePath;
    }

    /**
     * @return the message
     */
    public String getMessage() {
        return failureMessage;
    }

    /**
     * @param message
     *            the message to set
     */
    public void setMessage(String message) {
        this.failureMessage = message;
    }

    /**
     * @return the reason
     */
    public String getReason() {
        return reason;
    }

    /**
     * @param reason
     *            the reason to set
     */
    public void setReason(String reason) {
        this.reason = reason;
    }

    /**
     * As a leaf it reports nothing itself; the parent group's hasAnyProblem covers it.
     */
    public boolean hasAnyProblem() {
        return false;
    }

    /**
     * A leaf has no children, so null is returned instead of a list.
     */
    public ArrayList<IDesignModeProblemsViewContributor> getProblemDetails() {
        return null;
    }

    public ArrayList<String> getDetailedMessage() {
        return getSWCLoadingFailureMessage();
    }

    public boolean isLeafNode() {
        return true;
    }

    /**
     * Builds the detail lines: the path and message joined by "- ", a blank line, then localized
     * action text with the last two lines tab-indented. The reason is not included. Example: path
     * lib/a.swc with message bad gives first line "lib/a.swc- bad".
     */
    private ArrayList<String> getSWCLoadingFailureMessage() {
        ArrayList<String> message = new ArrayList<String>();

        String line1 = getFilePath() + "- " + getMessage();
        message.add(line1);
        message.add("");

        message.add( Messages.getString("DesignMode.ProblemsView.SWCLoadFailure.Action"));
        message.add( Messages.getString("DesignMode.ProblemsView.SWCLoadFailure.Message"));
        message.add("\t" + Messages.getString("DesignMode.ProblemsView.SWCLoadFailure.Message1"));
        message.add("\t" + Messages.getString("DesignMode.ProblemsView.SWCLoadFailure.Message2"));
        
        return message;
    }

    /**
     * The path doubles as the key that SWCLoadingErrorDetails.getCurrentObjectForPath matches
     * against its map.
     */
    public String getLabel() {
        return getFilePath();
    }

    public Image getImage() {
        return FlexImageDatabase.get("P_LibraryError_File_Sm_N.png");
    }

    public DesignModeIssue getIssueType() {
        return SWC_LOADING_FAILURE;
    }

    public IDesignModeProblemsViewContributor getCurrentObjectForPath(ArrayList<IDesignModeProblemsViewContributor> elements) {

        // leaf node, there is no further path
        assert false;
        return null;
        
    }

}
