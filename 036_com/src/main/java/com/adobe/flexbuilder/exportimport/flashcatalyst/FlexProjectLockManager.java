/*
 * Handles locked projects for the editors: the lock state comes from ProjectLockUtility. Opening a
 * locked project asks the user through a dialog and then runs either the resume action or the
 * cancel-editing action on it. openLockedProject returns true when an action ran and false when
 * the user cancels.
 */
package com.adobe.flexbuilder.exportimport.flashcatalyst;

import com.adobe.flexbuilder.editors.derived.IProjectLockManager;
import com.adobe.flexbuilder.project.ProjectLockUtility;

import org.eclipse.core.resources.IProject;

public class FlexProjectLockManager implements IProjectLockManager
{
    /**
     * One dialog object per manager, reused each time a locked project is opened.
     */
    private OpenLockedProjectMessageDialog optionDialog = new OpenLockedProjectMessageDialog();
    
    public FlexProjectLockManager() {
    }

    public boolean isLocked(IProject project)
    {
        return ProjectLockUtility.isLocked(project);
    }

    public boolean openLockedProject(IProject project){
        OpenLockedProjectMessageDialog.Option option = optionDialog.showOptions();
        switch(option){
        case RESUME_EDIT:
            ResumeWorkingOnCatalystProjectAction resumeAction = new ResumeWorkingOnCatalystProjectAction();
            resumeAction.execute(project);
            return true;
            
        case CANCEL_EDIT:
            CancelEditingCatalystProjectAction cancelAction = new CancelEditingCatalystProjectAction();
            cancelAction.execute(project);
            return true;
            
        case CANCEL_OPR:
            return false;
        default:
            return false;
        }
        
    }
}
