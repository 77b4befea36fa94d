package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;

/**
 * Miscellaneous utilities for the extension dialogs.
 */
public class FlexUIUtils 
{
    /**
     * Sets the GridData.grabExcessHorizontalSpace property of the given control's
     * layout data to true.
     */
    public static void setGrabExcessHorizontalSpace(Control control) 
    {
        Object ld= control.getLayoutData();
        if (ld instanceof GridData) 
        {
            ((GridData) ld).grabExcessHorizontalSpace= true;
        }
    }
    
    /**
     * Make any part of the path that is a path variable relative.
     * Returns the original path if no values can be made relative
     * and returns the same path if it is relative.  Otherwise
     * a relative path containing variable names is returned.
     */
    public static IPath makePathVariableRelative(IPath thePath)
    {
    	// if the path is relative don't do anything
    	if (!thePath.isAbsolute())
    	{
    		return thePath;
    	}
    	
    	IPathVariableManager pathVariableManager = ResourcesPlugin.getWorkspace().getPathVariableManager();
    	String[] names = pathVariableManager.getPathVariableNames();
    	for (int i = 0; i < names.length; i++)
    	{
    		IPath varPath =  pathVariableManager.getValue(names[i]);
    		// Only variables whose whole value is a leading prefix of the path qualify; with
    		// variable V at /a/b, /a/b/c/d becomes V/c/d.
    		int matchingSegments = thePath.matchingFirstSegments(varPath);
    		
    		// The first qualifying variable in the manager's order wins, even if a longer variable
    		// would also match.
    		if (matchingSegments > 0 && matchingSegments == varPath.segmentCount())
    		{
    			// found matching chunk so grab it
				IPath newPath = new Path(names[i]);
				// The variable name becomes the first segment of a relative path; getUIPathString
				// later wraps it as ${V}.
				return newPath.append(thePath.removeFirstSegments(matchingSegments));
    		}
    	}
    	
    	// no matches -> return the original path
    	return thePath;
    }
    
    public static String getUIPathString(String path, String pathVarName)
    {
    	// The name is used as a regex and every occurrence in the path is replaced, not only the
    	// leading one; V/c becomes ${V}/c.
    	Pattern pattern = Pattern.compile(pathVarName);
		Matcher matcher = pattern.matcher(path);
		return matcher.replaceAll(new StringBuffer("\\$\\{").append(pathVarName) //$NON-NLS-1$
																							.append("\\}").toString()); //$NON-NLS-1$
    }
    
    /**
     * Validates if the given <code>String</code> is a valid filename.
     * @param mainAppFile
     * @param validExtensions
     * @return null if the file name is valid, otherwise an error message
     */
    public static String validateFilename(String mainAppFile, Set validExtensions) 
	{
		// Check if the target file name contains any non alphanumeric characters
		String errorString = null;
		if (mainAppFile != null) 
		{
			// A name that is only an extension, for example ".mxml", counts as not specified.
			if (mainAppFile.length() == 0 || validExtensions.contains(mainAppFile))
			{
				errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppFileMustBeSpecified"); //$NON-NLS-1$
			}
			
			// if this starts with _ or a letter it is valid so far
			if (mainAppFile.length() > 0 && mainAppFile.charAt(0) != '_' && !(Character.isLetter(mainAppFile.charAt(0))))
			{
    			errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppBadFirstCharacter"); //$NON-NLS-1$
			}
			
			// The checks do not stop early, so the last failing check sets the message returned.
			boolean found = false;
			Iterator iter = validExtensions.iterator();
			while (iter.hasNext())
			{
               String extension = (String)iter.next();
               if (mainAppFile.endsWith(extension))
               {
                   found = true;
               }
			}
			
			if (!found)
			{
               errorString = FlexProjectUI.formatString("wizard.FlexProjectSettingsPage.errors.mainAppFileDoesNotEndWithExtension", //$NON-NLS-1$
                        new String[] { commaDelimitedValues(validExtensions) });
			}
			
			if (errorString == null)
			{
				// if its valid so far strip the extension and
				// if any non-letter non-number characters are found                            	              	
			    String str = mainAppFile.substring(0, mainAppFile.lastIndexOf('.'));
				int len = str.length();		
				for (int i = 0; i < len; i++)
				{
					char ch = str.charAt(i);
	                // The base name may hold only letters, digits, '_' and '$'.
	                if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '$')
					{
	                    errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppBadCharacter"); //$NON-NLS-1$
	                    break;
	                }
	            }
				
				IWorkspace workspace = ResourcesPlugin.getWorkspace();
				// The workspace check runs last and its message replaces any bad-character
				// message.
				IStatus nameStatus = workspace.validateName(mainAppFile, IResource.FILE);
				if (!nameStatus.isOK())
				{
					errorString = nameStatus.getMessage();
				}
			}			
		} else
		{
			errorString = FlexProjectUI.getString("wizard.FlexProjectSettingsPage.errors.mainAppFileMustBeSpecified"); //$NON-NLS-1$
		}
		
		return errorString;
	}

   /**
    * 
    * @param set
    * @return A comma-delimited string consisting of a list of string values representing
    * objects in the given set.
    */
   private static String commaDelimitedValues(Set set)
   {
      // For a set of ".mxml" and ".as" this gives ".mxml, .as" in the set's iteration order.
      StringBuffer sb = new StringBuffer();
      
      Iterator iter = set.iterator();
      while (iter.hasNext())
      {
         sb.append(iter.next().toString());
         if (iter.hasNext())
         {
            sb.append(", "); //$NON-NLS-1$
         }
      }
      
      return sb.toString();
   }               
}
