/*
 * Menu action that hands deletion of the selected tree items straight to the view, with no
 * selection check of its own.
 */
package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

public class DeleteServiceOrEntityAction extends ServiceExplorerBaseAction {
    public DeleteServiceOrEntityAction( ServiceExplorerView view ) {
        super( view );
    }

    /**
     * Delete the selected services or data types.
     */
    public void run() {
    	fView.deleteSelectedItems();
    }
}
