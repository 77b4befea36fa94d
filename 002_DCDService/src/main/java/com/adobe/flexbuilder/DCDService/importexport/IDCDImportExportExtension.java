package com.adobe.flexbuilder.DCDService.importexport;

import com.adobe.flexbuilder.DCDService.datamodel.resolve.ServerConfiguration;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;

/**
 *  An extension point interface for dealing with various issues regarding
 *  exporting and importing in FlashBuilder. Specifically, dealing with the
 *  case where you are using a remote server with linked classes.
 */
public interface IDCDImportExportExtension
{
    // ------------------------------------------------------------------------
    // Methods 
    // ------------------------------------------------------------------------
    
    /** 
     * Package additional resources. 
     * 
     * @param project 
     *      The project we are doing the export for. 
     * 
	 * @param rootFolder
	 *      The folder we should be exporting into
     */
    public void packageAdditionalResources( IContainer project, IContainer rootFolder);
        
    /** 
     * Returns true if the specified resource should be packaged. 
     * 
     * @param resource 
     *      The resource you are checking. 
     *      
     * @returns true if the resource should be packaged
     */
    public boolean shouldPackage(IResource resource);
    
    /** 
     * Called when a project import has succeeded
     * 
     * @param project
     *      The project we are doing the import for
     *      
     * @param serverConfig
     *      The server configuration used for the import
     */
    public void notifyImportSuccess( IContainer project, ServerConfiguration serverConfig);
    
    /** 
     * Called when a fxp export has succeeded
     * 
     * @param project
     *      The project we are performing the export for
     */
    public void notifyFxpExportSuccess( IContainer project); 
}
