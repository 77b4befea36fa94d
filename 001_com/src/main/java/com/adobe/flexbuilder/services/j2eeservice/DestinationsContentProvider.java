/*
 * Supplies the destinations table with DestinationInfo rows looked up for the remoting and data
 * services. The list is empty until popultaeDestinations runs, and getElements ignores its input
 * and returns whatever list is held at that moment, so the viewer must refresh after populating.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Shell;

/**
 * Content provider for the destinations tree/table view 
 */
class DestinationsContentProvider implements IStructuredContentProvider 
{
    ArrayList<DestinationInfo> destinationInfoList = new ArrayList<DestinationInfo>();

    public DestinationsContentProvider()
    {
    }
    
    /**
     * Replaces the whole list instead of adding to it; if the lookup throws, the previous list
     * stays in place.
     */
    public void popultaeDestinations(HashMap<ProjectConfigParams, String> projectSettings, Shell shell) throws Exception
    {
        destinationInfoList = J2EEServiceUtil.getDestinationInfos(new String[] { "remoting-service", "data-service" }, projectSettings, shell);
    }
    
    public Object[] getElements(Object inputElement) 
    {
        return destinationInfoList.toArray(new DestinationInfo[] {});
    }

    public void dispose() 
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) 
    {
    }
    
}
