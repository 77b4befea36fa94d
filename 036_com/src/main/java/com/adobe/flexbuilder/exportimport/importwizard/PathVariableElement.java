/*
 * Models one workspace path variable that the project import wizard needs, holding its name,
 * resolved location, display label and server type. The constructor takes the location from the
 * workspace path variable manager and, when that has none, falls back to
 * getDefaultValueForVariable, which reads stored dialog settings or default server roots chosen by
 * variable name and projectType. isValid checks the location and edit lets the user change it in
 * the Eclipse path variable dialog, going through getValue and setValue, which convert between
 * IPath and OS string form. Equality and hashing use the name alone.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IExternalVariableElement;

import java.util.HashMap;

import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ide.dialogs.PathVariableDialog;

public class PathVariableElement implements IExternalVariableElement 
{	
	private String name;
	private IPath location;
	private String label;
	private FlexServerType projectType;
	
	public PathVariableElement(String name, FlexServerType type)
	{
		this.name = name;
		// projectType must be assigned before the fallback lookup below, because the CF and LCDS
		// branches of getDefaultValueForVariable read it to pick which stored setting to use.
		this.projectType = type;
		IPathVariableManager pmanager = ResourcesPlugin.getWorkspace().getPathVariableManager();
		
		location = pmanager.getValue(name);
		
		/**
		 * If the path variable manager has no pre-existing value for the name,
		 * check to see if it is one of our special variables and return our preference value
		 * for the variable
		 */
		if (location == null)
		{
			// When no rule matches, the fallback returns an empty path rather than null, so an
			// unresolved variable reaches isValid as an empty location and is reported there as an
			// error.
			location = getDefaultValueForVariable(name);
		}
		
		
		String resKey = "ImportWizardLinkedVarPage." + name;  //$NON-NLS-1$
		
		// For variable 'MY_VAR', look for key 'ImportWizardLinkedVarPage.MY_VAR'
		// If exists, use that, if not, then use the name as the default label
		if (Messages.hasKey(resKey))
		{
			label = Messages.getString(resKey);
		}
		else
		{
			label = name;
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public IPath getLocation()
	{
		return location;
	}
	
	
	public void setLocation(IPath location)
	{
		this.location = location;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public void setLabel(String label)
	{
		this.label = label;
	}
	
	
	public IStatus isValid() 
	{
		// The empty check runs first so the later checks never receive a null location;
		// String.valueOf turns a null label into the text "null" instead of throwing.
		if (location == null || location.isEmpty())
		{
			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", 0, //$NON-NLS-1$
				new StringBuilder(String.valueOf(label)).append(Messages.getString("PathVariableElement.resourceEmpty")).toString(), null); //$NON-NLS-1$
		}
		// The pattern has no regex metacharacters, so matches behaves like equals here; only this
		// variable gets an install check before the workspace manager's general validateValue.
		if (name.matches("LCDS_FLEX_SERVER_ROOT"))  {//$NON-NLS-1$
			if (!FlexProjectManager.isLCDSinstalled(location))
				return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", 0, //$NON-NLS-1$
					new StringBuilder(String.valueOf(label)).append(Messages.getString("PathVariableElement.LCDS_resourceInvalid")).toString(), null); //$NON-NLS-1$
		}
		//Give our validation a try
		return ResourcesPlugin.getWorkspace().getPathVariableManager().validateValue(location);
	}
	
	/**
	 * Two elements with the same name are equal even if their locations or types differ; hashCode
	 * follows the same rule, so renaming an element held in a hash-based collection breaks lookups
	 * of it.
	 */
	public boolean equals(Object obj)
	{
		if (obj instanceof PathVariableElement)
			return getName().equals(((PathVariableElement)obj).getName());
		else
			return false;
	}
	
	public int hashCode()
	{
		return getName().hashCode();
	}
	
	/**
	 * Looks up a default value for the variable from the stored dialog settings
	 * or the default server locations.
	 */
	private IPath getDefaultValueForVariable(String name)
	{
		// The name checks run in order and each returns only on a hit, otherwise control falls
		// through to the final empty path; the PHP branch also fills persistenceURI.
		String persistencePath = null;
		String persistenceURI = null;
		
		/**
		 * CF_FLEX_SERVER_ROOT
		 * 		has the value for com.adobe.flexbuilder.project.ui.last.cfserver.location
		 */
		if (name.matches("CF_FLEX_SERVER_ROOT")) //$NON-NLS-1$
		{	
			// Only CF_NO_REMOTE_SERVER and CF_SERVER read a stored setting; any other type leaves
			// persistencePath null, so only the default CF root directory is tried.
			if (projectType == FlexServerType.CF_NO_REMOTE_SERVER)
			{
				persistencePath = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cf.noremote.webroot"); //$NON-NLS-1$
			}
			else if (projectType == FlexServerType.CF_SERVER)
			{
				persistencePath = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.location"); //$NON-NLS-1$
			}
			
			// A stored path is used only when isCF8 accepts it; otherwise the default root is
			// tried under the same test, and if both fail the later name checks do not match, so
			// the result is an empty path.
			if (persistencePath != null && FlexProjectManager.isCF8(Path.fromOSString(persistencePath)))
			{
				return Path.fromOSString(persistencePath);
			}
			else
			{
				IPath cfPath = FlexProjectManager.getCFServerRootDirectory();
				
				if (FlexProjectManager.isCF8(cfPath))
				{
					return cfPath;
				}
			}
		}
		
		/**
		 * CFROOT_FLEX
		 * 		value is the same value as the parent path of the persistence value for 
		 * 		com.adobe.flexbuilder.project.ui.last.cfserver.location
		 */
		
		if (name.matches("CFROOT_FLEX")) //$NON-NLS-1$
		{
			if (projectType == FlexServerType.CF_NO_REMOTE_SERVER)
			{
				persistencePath = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cf.noremote.webroot"); //$NON-NLS-1$
			}
			else if (projectType == FlexServerType.CF_SERVER)
			{
				persistencePath = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.cfserver.location"); //$NON-NLS-1$
			}
			
			if (persistencePath != null && FlexProjectManager.isCF8(Path.fromOSString(persistencePath)))
			{
				// Same lookup as CF_FLEX_SERVER_ROOT but one level up, for example a stored /a/b/c
				// that passes isCF8 gives /a/b.
				return Path.fromOSString(persistencePath).removeLastSegments(1);
			}
			else
			{	
				IPath cfRoot = FlexProjectManager.getCFServerRootDirectory();
				
				if (FlexProjectManager.isCF8(cfRoot))
				{	
					return cfRoot.removeLastSegments(1);
				}				
			}
		}
		
		
		/**
		 * LCDS_FLEX_SERVER_ROOT
		 * 		value is a name with default value for Flex server root/ value for 
		 * 		com.adobe.flexbuilder.project.ui.last.flexserver.location
		 */
		if (name.matches("LCDS_FLEX_SERVER_ROOT")) //$NON-NLS-1$
		{
			// Only ENTERPRISE_SERVER reads the stored location; for other types the default Flex
			// server root is the only candidate.
			if (projectType == FlexServerType.ENTERPRISE_SERVER)
				persistencePath = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.flexserver.location"); //$NON-NLS-1$
			
			if (persistencePath != null && FlexProjectManager.isLCDSinstalled(new Path(persistencePath)))
			{
				return Path.fromOSString(persistencePath);
			}
			else
			{
				IPath lcdsPath = FlexProjectManager.getDefaultFlexServerRootDirectory();
				
				if (FlexProjectManager.isLCDSinstalled(lcdsPath))
					return lcdsPath;
			}
		}
		
		/**
		 * PHP_FLEX_SERVER_ROOT
		 * 		value for com.adobe.flexbuilder.project.ui.last.php.webroot
		 */
		if(name.matches("PHP_FLEX_SERVER_ROOT")) //$NON-NLS-1$
		{
			persistencePath = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.php.webroot"); //$NON-NLS-1$
			persistenceURI = FlexBuilderEditorCore.getDefault().getDialogSettings().get("com.adobe.flexbuilder.project.ui.last.php.url"); //$NON-NLS-1$
					
			// This branch ignores projectType and has no default fallback: the stored webroot is
			// accepted only when validating it with the stored URL reports INFO severity.
			if ((persistencePath != null) && ((FlexProjectManager.validateScriptAndServerURL(persistencePath, persistenceURI)).getSeverity() == IStatus.INFO))
			{
				return Path.fromOSString(persistencePath);
			}
		}
		
		// An empty path rather than null lets callers such as getValue and edit call toOSString
		// without a null check.
		return Path.fromOSString(""); //$NON-NLS-1$
	}
	
	public void setProjectType(FlexServerType projectType)
	{
		this.projectType = projectType;
	}
	
	
	public FlexServerType getProjectType()
	{
		return projectType;
	}
	/**
	 * Brings up the path variable dialog for the project import wizard
	 */
	public IStatus edit() 
	{
		// The map serves only to hand the dialog a key set holding this variable's name.
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put(getName(), getValue());
		PathVariableDialog dialog = new PathVariableDialog(getShell(), 2, 2, 
					ResourcesPlugin.getWorkspace().getPathVariableManager(), temp.keySet());
		dialog.setVariableName(getName());
		// The dialog opens prefilled with the current location, which must be non-null here.
		dialog.setVariableValue(getLocation().toOSString());
		int ret = dialog.open();
		
		if (ret == Window.OK)
		{
			// Fields change only on OK; the name may be edited too, which changes this element's
			// equality and hash.
			setName(dialog.getVariableName());
			setValue(dialog.getVariableValue());
			
			return Status.OK_STATUS;
		}
		
		return Status.CANCEL_STATUS;			
	}
	public String getValue() 
	{		
		// Requires location to be non-null; setLocation(null) would make this throw.
		return this.location.toOSString();
	}
	
	public void setValue(String value)
	{
		this.location = Path.fromOSString(value);
	}
		
	private Shell getShell()
	{
		// The dialog is parented to the active workbench window's shell.
		return ExportImportPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();
	}
}
