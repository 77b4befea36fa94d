/*
 * Holds one named external variable whose value is a URI, for use wherever the project code
 * expects an IExternalVariableElement. The constructor looks up a display label in the plug-in's
 * messages and fills the default value from saved dialog settings, chosen by server type. edit
 * opens URIVariableDialog on the current value and copies the result back only when the user
 * presses OK. isValid accepts a value only if it parses as a URL, and the element has no
 * filesystem location.
 */
package com.adobe.flexbuilder.exportimport.importwizard;

import com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore;
import com.adobe.flexbuilder.exportimport.ExportImportPlugin;
import com.adobe.flexbuilder.exportimport.Messages;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IExternalVariableElement;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class URIVariableElement implements IExternalVariableElement
{
	/**
	 * Display text: taken from the messages entry "ImportWizardLinkedVarPage." plus the name, or
	 * the raw name when no such entry exists.
	 */
	private String label;
	/**
	 * The name of the variable.
	 */
	private String name;

	/**
	 * The value (URI) of the variable.
	 */
	private String value;

    private FlexServerType projectType;
	/**
	 * Creates a new URIVariableElement.
	 * 
	 * @param name
	 *            the variable name
	 * @param type
	 *            the server type used to pick the default URI
	 */
	public URIVariableElement( String name, FlexServerType type )
	{
		super(  );
		this.name = name;
        this.projectType = type;
        // For a name FOO, the key looked up is "ImportWizardLinkedVarPage.FOO".
        String resKey = "ImportWizardLinkedVarPage." + name;
        if(Messages.hasKey(resKey))
        {
            label = Messages.getString(resKey);
        }
        else
        {
            label = name;
        }
        // projectType is assigned above first, because the default lookup branches on it.
        value = getDefaultURIForProject();
	}

    public String getDefaultURIForProject()
    {
        String persistenceURI = null;
        if(projectType == FlexServerType.CF_NO_REMOTE_SERVER)
        {
            persistenceURI = FlexBuilderEditorCore.getDefault().getDialogSettings()
                    .get("com.adobe.flexbuilder.project.ui.last.cf.noremote.url");
            if(persistenceURI == null)
            {
                persistenceURI = "http://localhost:8500/";
            }
        }
        else if(projectType == FlexServerType.CF_SERVER)
        {
            persistenceURI = FlexBuilderEditorCore.getDefault().getDialogSettings()
                    .get("com.adobe.flexbuilder.project.ui.last.cfserver.url");
            if(persistenceURI == null)
            {
                persistenceURI = "http://localhost:8500/";
            }
        }
		else if(projectType == FlexServerType.ENTERPRISE_SERVER)
        {
            persistenceURI = FlexBuilderEditorCore.getDefault().getDialogSettings()
                    .get("com.adobe.flexbuilder.project.ui.last.flexserver.url");
            // A saved enterprise URL is returned as is, without being parsed.
            if(persistenceURI != null)
            {
                return persistenceURI;
            }
            persistenceURI = "http://localhost:8400/lcds/";
            // The fallback literal is checked by parsing it; null is returned only if that parse
            // fails.
            try
            {
                @SuppressWarnings("unused")
                URL url = new URL(persistenceURI);
                return persistenceURI;
            }
            catch(MalformedURLException e)
            {
            }
            return null;
        }
        else if(projectType == FlexServerType.PHP_SERVER)
        {
            persistenceURI = FlexBuilderEditorCore.getDefault().getDialogSettings()
                    .get("com.adobe.flexbuilder.project.ui.last.php.url");
        }
        return persistenceURI;
    }

    public IStatus edit(  )
	{
		URIVariableDialog dialog = new URIVariableDialog( getShell(  ) );
		dialog.setVariableName( getName(  ) );
		dialog.setVariableValue( getValue(  ) );
		int ret = dialog.open(  );
		// Only OK copies the edited value back; Cancel leaves the current value unchanged and
		// returns CANCEL_STATUS.
		if ( ret == Window.OK )
		{
			setValue( dialog.getVariableValue(  ) );
			return Status.OK_STATUS;
		}
		return Status.CANCEL_STATUS;
	}

	public String getLabel(  )
	{
		return label;
	}


	public String getName(  )
	{
		return name;
	}

	public String getValue(  )
	{
		return value;
	}

	public IStatus isValid(  )
	{
		try
		{
			@SuppressWarnings("unused")
			URL url = new URL( getValue(  ) );
		}
		catch ( MalformedURLException e )
		{
			// Any value that the URL constructor rejects gives an ERROR status whose message
			// starts with the label.
			return new Status(IStatus.ERROR, "com.adobe.flexbuilder.exportimport", 0,  label + Messages.getString("PathVariableElement.resourceEmpty"), null); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}

	public void setLabel( String value )
	{
		label = value;

	}

	public void setName( String value )
	{
		name = value;
	}

	public void setValue( String value )
	{
		this.value = value;

	}

	/**
	 * 	return the current shell
	 */
	private Shell getShell(  )
	{
		// Parents the dialog on the shell of the workbench's active window.
		return ExportImportPlugin.getDefault(
			).getWorkbench(  ).getActiveWorkbenchWindow(  ).getShell(  );
	}

	/**
	 * @see com.adobe.flexbuilder.project.IExternalVariableElement#getLocation()
	 */
	public IPath getLocation(  )
	{
		// A URI variable maps to no workspace path, so there is no location to report and
		// setLocation ignores its argument.
		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.project.IExternalVariableElement#setLocation(org.eclipse.core.runtime.IPath)
	 */
	public void setLocation( IPath value )
	{
	}
}
