package com.adobe.flexbuilder.DCDService.importexport;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * By default, only linked resources under the project's services folder are left out of the export
 * package. Everything else is packaged.
 */
public abstract class AbstractImportExportExtension implements IDCDImportExportExtension
{
    // -------------------------------------------------------------------------
    // Variables: Constants
    // -------------------------------------------------------------------------
    
    /**
     * The services folder name
     */
    private static final String SERVICES_FOLDER = "services"; //$NON-NLS-1$



    // -------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------

    /**
     * Abstract implementation of our IDCDImportExport extension.
     */
    public AbstractImportExportExtension()
    {
        // no init behavior needed
    }



    // -------------------------------------------------------------------------
    // Methods: IDCDImportExportExtension
    // -------------------------------------------------------------------------
    
    /**
	 * Checks to see if the specified resource should be included in the ZIP.
     * 
     * @param resource
     *         The resource to check
     *         
     * @return True if the file should be packaged, false otherwise
	 */
    public boolean shouldPackage(IResource resource)
    {
    	// Any resource that is not a server file is packaged, including resources that are not
    	// linked.
    	boolean result = true;
    	
    	if(isServerFile(resource))
    	{
    		result = false;
    	}
    	
   		return result;
	}
	
	
	/**
	 * Determines if this is a server file.  Checks to see if it is linked, and whether it is in
	 * the services folder.
	 * 
     * @param resource
     *        The resource to check
     *        
	 * @return True if this is a server file, false otherwise
	 */
	@SuppressWarnings("nls")
	private boolean isServerFile(IResource resource)
	{
		boolean isServerFile = false;
		
		IPath path;
		String pathStr;
		
		// Resources that are not linked are never treated as server files, whatever their path is.
		if(resource.isLinked())
		{
			path = resource.getProjectRelativePath();
		
			// Store the directory path of the path
			pathStr = path.toPortableString();
			// The normalized path is compared in lower case. Example: a linked
			// "Services//api/Foo.php" becomes "services/api/foo.php", so it matches.
			if (pathStr == null)
			{
				pathStr = ""; //$NON-NLS-1$
			}	
			// Clean up the path string
			pathStr = pathStr.trim().replace('\\', '/').replaceAll("/+", "/").toLowerCase();       
			    
			// Linked files under the services folder are server files
			if (pathStr.startsWith(SERVICES_FOLDER + "/"))
			{
				isServerFile = true;
			}
		}
		
		return isServerFile;
	}
}
