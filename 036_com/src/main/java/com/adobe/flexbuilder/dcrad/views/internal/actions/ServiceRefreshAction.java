/*
 * Refreshes the selected services through the view, but only after checkServiceSelection confirms
 * the selection resolves to a service.
 */
package com.adobe.flexbuilder.dcrad.views.internal.actions;

import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;

public class ServiceRefreshAction extends ServiceExplorerBaseAction {
    public ServiceRefreshAction( ServiceExplorerView view ) {
        super( view );
    }

    public void run() {
    	if ( !checkServiceSelection() )
    		return;
    	
    	fView.refreshSelectedServices();
    }
}
