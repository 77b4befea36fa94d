package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathOrUri;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Launch delegate for Flex launch configurations.
 */
public class FlexLaunchDelegate extends AbstractFdbLaunchDelegate 
{
	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.AbstractFdbLaunchDelegate#getLaunchHandler()
	 */
	@Override
	protected IFdbLaunchHandler getLaunchHandler()
	{
		return new FlexLaunchHandler();
	}
	
	/**
     * Returns the probable URL that the system will use to run the generated SWF result.
     * 
     * @param configuration The flex launch configuration file.
     * @param mode The launch mode.
     * @return The Url for the SWF file.
     */
    @Override
    protected URL getProbableSwf(IFlexLaunchConfiguration configuration, LaunchMode mode) {
		// Null is returned when the final string cannot be turned into a URL.
		URL retval = null;
		String url = configuration.getLaunchURL(mode,false);
		
		IActionScriptProject project;
		IFile app;
		String defaultUrl = configuration.getDefaultLaunchURL(mode, false);
		String resultUrl = url;
		
		if ((project = configuration.getProject()) != null &&
		    ((app = configuration.getApplication()) != null || (app = project.getMainApplication()) != null)) {
		    
		    // If the launch URL is the default HTML wrapper, use the SWF output file instead.
		    String lurl = url.toLowerCase();
		    // The SWF is substituted only when the URL is an HTML page and equals the default URL,
		    // case-insensitively; a custom HTML URL is kept as is.
		    if ((lurl.endsWith(".htm") || lurl.endsWith(".html")) && //$NON-NLS-1$ //$NON-NLS-2$
	             url.equalsIgnoreCase(defaultUrl)) {
	    		IFile file = null;
	    		if (mode == LaunchMode.DEBUG) {
					file = project.getOutputDebugSWFFile(app);
				} else if (mode == LaunchMode.PROFILE) {
					file = project.getOutputProfileSWFFile(app);
	    		} else if (mode == LaunchMode.RUN) {
	    			// Run mode uses the debug SWF output.
					file = project.getOutputDebugSWFFile(app);	    			
	    		}
	    		
	    		if (file != null) {		        			
	    			// Local file path; PathOrUri below converts it to a file URI.
	    			resultUrl = file.getLocation().toOSString();
	    		}
		    }
		}
		
		URI uri;
		try {
			uri = (new PathOrUri(resultUrl)).getURI();
			retval = uri.toURL();
		} catch (MalformedURLException e) {
			retval = null;
		}			
		return retval;
    }
    
	
	/* (non-Javadoc)
	 * @see com.adobe.flexide.launching.AbstractFdbLaunchDelegate#getFlexLaunchConfiguration(org.eclipse.debug.core.ILaunchConfiguration)
	 */
	@Override
	protected IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
	{
		return new FlexLaunchConfiguration(configuration);
	}
}
