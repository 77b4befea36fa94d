/*
 * Holds the choices for publishing source: the publish set of selected items, the application
 * file, the output folder path as a string, and a flag telling whether that folder was changed.
 * The constructor sets all four together, and each can be replaced on its own through its setter;
 * no values are checked, so any of them may be null.
 */
package com.adobe.flexbuilder.exportimport.releaseversion.sourcepub;

import org.eclipse.core.resources.IFile;

public class SourcePublishSettings {
    private SourcePublishSet publishSet;
    private IFile publishApplication;
    private String publishOutputFolder;
    /**
     * Only records what the caller passes; nothing here compares folder values, so keeping this
     * flag in step with setPublishOutputFolder is left to the caller.
     */
    private boolean isPublishOutputFolderChanged;
    
    public SourcePublishSettings(SourcePublishSet publishSet,
            IFile publishApplication, String publishOutputFolder,
            boolean isPublishOutputFolderChanged) {
        super();
        this.publishSet = publishSet;
        this.publishApplication = publishApplication;
        this.publishOutputFolder = publishOutputFolder;
        this.isPublishOutputFolderChanged = isPublishOutputFolderChanged;
    }

    public SourcePublishSet getPublishSet() {
        return publishSet;
    }

    public void setPublishSet(SourcePublishSet publishSet) {
        this.publishSet = publishSet;
    }

    public IFile getPublishApplication() {
        return publishApplication;
    }

    public void setPublishApplication(IFile publishApplication) {
        this.publishApplication = publishApplication;
    }

    public String getPublishOutputFolder() {
        return publishOutputFolder;
    }

    public void setPublishOutputFolder(String publishOutputFolder) {
        this.publishOutputFolder = publishOutputFolder;
    }

    public boolean isPublishOutputFolderChanged() {
        return isPublishOutputFolderChanged;
    }

    public void setPublishOutputFolderChanged(boolean isPublishOutputFolderChanged) {
        this.isPublishOutputFolderChanged = isPublishOutputFolderChanged;
    }
}
