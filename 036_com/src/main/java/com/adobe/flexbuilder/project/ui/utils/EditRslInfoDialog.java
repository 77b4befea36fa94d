/*
 * Edits one cross-domain RSL setting of a library path entry: the RSL URL, the policy file URL and
 * whether the SWF is auto-extracted. The constructor picks the setting by index. The dialog area
 * seeds the widgets from that setting. Edits to either field run validate, which shows or hides an
 * error line, toggles the OK button and, for the RSL field, records in isRslUrlAbsolute whether
 * the URL has a protocol. updateStates reads that flag to show either the auto-extract checkbox or
 * an info message, so validate(true) must run before it. okPressed writes a new setting back into
 * the entry's array at the same index.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.RslUtil;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EditRslInfoDialog extends Dialog
{
    /**
     * Width hint in pixels shared by both URL text fields, and passed to both message composites.
     */
    private static final int RSL_URL_EDIT_SIZE = 300;
    
	private String fTitle = FlexProjectUI.getString("EditRslInfoDialog.title.desc");

    private Text rslUrlText;
    private Text policyFileUrlText;
    private Button fAutoExtract;
    
    private IActionScriptProject fProject;
    private IClassPathEntry fEntry;
    private CrossDomainRslEntry fSettings;
    private int rslIndex;
    private StackLayout stackLayout;
    private MessageComposite messageComposite;
    private Composite buttonComposite;
    private MessageComposite errorMessageComposite;
    /**
     * Written only by validate(true), and read by updateStates and okPressed. It is true when the
     * RSL text parses as a URL whose protocol is non-empty.
     */
    private boolean isRslUrlAbsolute;
    
	/**
	 * Rejects an entry with no cross-domain RSLs, or an index outside 0 to length-1. For example,
	 * with two settings, index 2 throws IllegalArgumentException.
	 */
	public EditRslInfoDialog(Shell parentShell, IActionScriptProject project, IClassPathEntry entry, int index)
	{
		super(parentShell);

        fProject = project;
	    fEntry = entry;
	    rslIndex = index;
	    if ( entry.getCrossDomainRsls() == null || (index < 0 || index >= entry.getCrossDomainRsls().length) )
	    {
	        throw new IllegalArgumentException("no cross-domain settings to edit");
	    }
	    
        fSettings = entry.getCrossDomainRsls()[index];

       	// The shell does not exist yet, so this only stores the title; createDialogArea calls
       	// setTitle again once the widgets are created.
       	setTitle(fTitle);
	}
	
    /**
     * A null title is stored as an empty string, and the shell text is updated only while the
     * shell exists and is not disposed.
     */
    public void setTitle(String title)
    {
        fTitle = (title != null ? title : ""); //$NON-NLS-1$
        Shell shell = getShell();
        if (shell != null && !shell.isDisposed())
        {
            shell.setText(fTitle);
        }
    }


	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite parentComposite = (Composite)super.createDialogArea(parent);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        Composite composite = new Composite(parentComposite, SWT.NONE);
        composite.setLayout(initGridLayout(new GridLayout(2, false), false));
        composite.setLayoutData(gridData);
         
		Label urlLabel = new Label(composite, SWT.NONE);
		urlLabel.setText(FlexProjectUI.getString("EditRslInfoDialog.rslUrlLabel.desc"));
        urlLabel.setLayoutData(new GridData());
        
        // Falls back in order: the stored URL, then the signed RSL filename found for the project,
        // then the default unsigned filename. Each fallback is used only when the previous value
        // is empty.
        String rslUrl = fSettings.getRslUrl();
        if ( rslUrl == null || rslUrl.length() == 0 ) {
        	rslUrl = RslUtil.findSignedRslFilename( fProject, fEntry );
        	if (rslUrl.length() == 0)
        	{
        		rslUrl = RslUtil.getDefaultUnsignedRslFileName( fProject, fEntry );
        	}
        }
		rslUrlText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		rslUrlText.setFont(parent.getFont());
		rslUrlText.setText( rslUrl );

		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		gridData.widthHint = RSL_URL_EDIT_SIZE;
		rslUrlText.setLayoutData(gridData);
		// Both stack children get fresh text, so whichever one is shown matches the new URL.
		// validate must precede updateStates because it recomputes isRslUrlAbsolute.
		rslUrlText.addModifyListener( new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				String url = rslUrlText.getText().trim();
				messageComposite.setText( getInfoMessage( url ) );
				fAutoExtract.setText(getAutoExtractMessage(url));
    	        messageComposite.layout();

    	        // If they've changed the URL we need to re-validate
    	        validate(true);

    	        updateStates();
			}
        } );


        // Empty filler for the first column of the two-column grid, so the next widget lines up
        // under the text field.
        Label dummy = new Label(composite, SWT.NONE);
        dummy.setText("");
        dummy.setLayoutData(new GridData());
        
        // stack holding either the auto-extract button or the info message
        Composite stackComposite = new Composite(composite, SWT.NONE);
        stackLayout = new StackLayout();
        stackComposite.setLayout( stackLayout );
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
        stackComposite.setLayoutData(gridData);

        // composite for the auto extract button
        buttonComposite = new Composite(stackComposite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        buttonComposite.setLayout( gridLayout );
        gridData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING | GridData.GRAB_HORIZONTAL);
        buttonComposite.setLayoutData(gridData);
        
		// The checkbox starts from the stored flag; its label depends on whether the URL names a
		// signed RSL.
		fAutoExtract = new Button(buttonComposite, SWT.CHECK);
		fAutoExtract.setText(getAutoExtractMessage(rslUrlText.getText().trim()));
		fAutoExtract.setSelection(fSettings.getAutoExtractSwf());
		
		fAutoExtract.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) 
			{
		        validate(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) 
			{
                validate(true);
			}
			
		});
		
        fAutoExtract.setLayoutData(new GridData());
        
        // composite for the info message
        messageComposite = new MessageComposite(stackComposite, SWT.NONE, 
	    		   JFaceResources.getImage( DLG_IMG_MESSAGE_INFO ), 
		    		   		 getInfoMessage( "test.sgn" ), //$NON-NLS-1$, 
		    		   		 RSL_URL_EDIT_SIZE);
        gridData = new GridData();
		gridData.widthHint = RSL_URL_EDIT_SIZE;
        messageComposite.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, false, true));

		Label policyFileUrlLabel = new Label(composite, SWT.NONE);
		policyFileUrlLabel.setText(FlexProjectUI.getString("EditRslInfoDialog.policyFileUrlLabel.desc"));
        policyFileUrlLabel.setLayoutData(new GridData());

		policyFileUrlText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		policyFileUrlText.setFont(parent.getFont());
		policyFileUrlText.setText( fSettings.getPolicyFileUrl() );
		gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL);
		gridData.widthHint = RSL_URL_EDIT_SIZE;
		policyFileUrlText.setLayoutData(gridData);
		// Policy edits check only the policy field. validate(false) leaves isRslUrlAbsolute
		// unchanged, so updateStates is not needed here.
		policyFileUrlText.addModifyListener( new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				validate( false );
			}
        } );

		dummy = new Label(composite, SWT.NONE);
        dummy.setText("");
        dummy.setLayoutData(new GridData());

        // Starts hidden. validate replaces its text with the current error, and showError shows or
        // hides it.
        errorMessageComposite = new MessageComposite(composite, SWT.NONE, 
	    		   JFaceResources.getImage( DLG_IMG_MESSAGE_ERROR ), 
		    		   		 FlexProjectUI.getString( "EditRslInfoDialog.error.mustSpecifySwforSgnFile"),
		    		   RSL_URL_EDIT_SIZE);
        
        gridData = new GridData();
		gridData.widthHint = RSL_URL_EDIT_SIZE;
        errorMessageComposite.setLayoutData(new GridData(SWT.LEFT, SWT.BEGINNING, false, true));
        errorMessageComposite.showMessage( false );
 
		setTitle( fTitle );  // cause the title to be set now that the widgets are created
		// stackLayout.topControl is still null here, so updateStates picks a stack child on this
		// first call whichever way the flag is set.
		validate( true );
		updateStates();
        return composite;
	}


    /**
     * Spacing is 4 dialog units. Margins are 7 dialog units when margins is true, otherwise zero.
     */
    protected GridLayout initGridLayout(GridLayout layout, boolean margins)
    {
       layout.horizontalSpacing = convertHorizontalDLUsToPixels(4); // 4h
       layout.verticalSpacing = convertVerticalDLUsToPixels(4); // 4v

       if (margins)
       {
           layout.marginWidth = convertHorizontalDLUsToPixels(7); // 7h
           layout.marginHeight = convertVerticalDLUsToPixels(7); // 7v
       }
       else
       {
           layout.marginWidth = 0;
           layout.marginHeight = 0;
       }

       return layout;
    }
	
	
	protected void updateStates()
	{
		// This switches between the auto-extract composite (isRslUrlAbsolute is false)
		// and the message composite (isRslUrlAbsolute is true)
		if ( isRslUrlAbsolute )
		{
			// Acts only when the shown child must change, or on the first call while topControl is
			// null. Repeated calls with the same flag therefore skip the re-layout.
			if ( stackLayout.topControl == buttonComposite ||
				 stackLayout.topControl == null )
			{
				messageComposite.setText( getInfoMessage( rslUrlText.getText().trim() ) );
				stackLayout.topControl = messageComposite;
				messageComposite.showMessage( true );
				buttonComposite.getParent().layout();
			}
		}
		else
		{
			if ( stackLayout.topControl == messageComposite ||
				 stackLayout.topControl == null )
			{
				stackLayout.topControl = buttonComposite;
				fAutoExtract.setText(getAutoExtractMessage(rslUrlText.getText().trim()));
				buttonComposite.getParent().layout();
			}
		}
	}

	protected void okPressed()
	{
		// Both fields must pass; on failure the dialog stays open with the error shown. When the
		// RSL check fails, the policy check is skipped, so its error stays on screen.
		if ( !validate(true) || !validate(false) )
		{
			return;
		}
		
        // Both URLs are trimmed before storing, matching the text that validate checked.
        CrossDomainRslEntry rsl = new CrossDomainRslEntry( rslUrlText.getText().trim(),
        			policyFileUrlText.getText().trim(),
        			// An absolute RSL URL is never auto-extracted;
        			// otherwise we use the button state.
        			isRslUrlAbsolute ? false : fAutoExtract.getSelection() );
        
        // The new setting replaces slot rslIndex of the array obtained from the entry, and that
        // array is handed back through setCrossDomainRsls.
        CrossDomainRslEntry[] rslArray = fEntry.getCrossDomainRsls();
        rslArray[rslIndex] = rsl;
        
        fEntry.setCrossDomainRsls(rslArray);
        setReturnCode( Window.OK );
        close( );
	}

	private void showError( boolean show )
	{
		// validate can run before the error composite exists, and JFace creates the button bar
		// after the dialog area, so either lookup may be null.
		if (errorMessageComposite == null)
			return;
			
		errorMessageComposite.showMessage( show );
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton == null)
			return;
		okButton.setEnabled( !show );
	}
	
	/**
	 * isRsl chooses the RSL field (true) or the policy field (false). Later failures overwrite the
	 * error text of earlier ones, so the last failing check's message is the one shown. showError
	 * is called on every path, and the method returns true only when no check failed.
	 */
	private boolean validate( boolean isRsl )
	{
		boolean hasError = false;
		IPath filePath = null;
		String urlString = null;
		
		if ( isRsl ) {
    		/* Now we must make sure the rsl ends with .swz or .swf */
			urlString = rslUrlText.getText().trim();
			// The check is case-sensitive: "lib.swz" passes, but "lib.SWZ" and "lib.swc" fail.
			if (!urlString.endsWith(".swf") && !urlString.endsWith(".swz")){
	    		errorMessageComposite.setText(FlexProjectUI.getString("EditRslInfoDialog.error.mustSpecifySwforSgnFile"));
				hasError = true;
	        } 
		} 
		else 
		{
			urlString = policyFileUrlText.getText().trim();
		}

		try {
			URL url = new URL(urlString);
			if ( isRsl ) // determine if this a relative url
			{ 
				if ( url.getProtocol() != null && url.getProtocol().length() > 0)
				{
					isRslUrlAbsolute = true;
				}
				else
				{
					isRslUrlAbsolute = false;
				}
			}
			
			// Only the URL's path is checked against workspace name rules; the host and query are
			// not.
			filePath = new Path(url.getPath());
			
		} 
		catch (MalformedURLException e)
		{
			// Text that is not a URL is treated as a file path. An invalid path is an error;
			// otherwise the RSL counts as relative.
			filePath = new Path(urlString);
	        if (!filePath.isValidPath(urlString))
	        {
	            hasError = true;
	    		errorMessageComposite.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.error.invalidUrl")); //$NON-NLS-1$
	        } else  if ( isRsl ){ // If not an absolute url then sane to assume relative
	        	isRslUrlAbsolute = false;
	        }
		} 

		IWorkspace w = ResourcesPlugin.getWorkspace();
		String[] segments = filePath.segments();
		// Every segment but the last must be a valid folder name, and the last a valid file name.
		// For "rsl/a.swz", "rsl" is checked as a folder and "a.swz" as a file; the first bad
		// segment stops the loop.
		for (int i = 0, length = segments.length; i < length; i++)
		{
        	String segment = segments[i];
		    IStatus status;
	        if ((i + 1) < length) 
	        {
	            status = w.validateName(segment, IResource.FOLDER);
	        }
	        else
	        {
	            status = w.validateName(segment, IResource.FILE);
	        }
	        if (!status.isOK())
	        {
	            hasError = true;
	    		errorMessageComposite.setText( status.getMessage() );
	            break;
	        }
		}
        // A relative signed RSL is accepted only when a signed RSL file can be found for this
        // project entry.
        if ( !hasError && isRsl && 
        	 RslUtil.isSignedRsl( urlString ) && 
        	 !isRslUrlAbsolute &&
        	  RslUtil.findSignedRslFilename(fProject, fEntry).length() == 0 ) {
        	// If they haven't specified an absolute URL, then they must be using
        	// our RSL - make sure we have one
    		errorMessageComposite.setText(FlexProjectUI.getString("EditRslInfoDialog.error.noRslAvailable"));
            hasError = true;
        }

	        
        showError(hasError);
		return !hasError;
	}
    /**
     * For a signed RSL, names the project's RSL directory when that directory is non-empty. Every
     * other case gets the generic manual-deploy text.
     */
    private String getInfoMessage( String url )
    {
    	if ( RslUtil.isSignedRsl( url ) )
    	{
    		String dir = RslUtil.getRslDirectory( fProject );
    		if ( dir.length() > 0 )
    		{
    			return FlexProjectUI.formatString("EditRslInfoDialog.manualDeployfrom.desc", new Object[] { dir });
    		}
    	}

		return FlexProjectUI.getString("EditRslInfoDialog.manualDeploy.desc");
    }
    
    /**
     * Takes the trimmed RSL text; it is called when the dialog is built, on every RSL edit and
     * when updateStates switches to the checkbox.
     */
    private String getAutoExtractMessage(String url)
    {
    	// use the auto-extract label for an unsigned RSL with no matching file found, "copy file" otherwise
        if ( !RslUtil.isSignedRsl(url) && RslUtil.findRslFile(fProject, fEntry, false) == null)
        {
			return FlexProjectUI.getString("LibraryItemLinkOptionsDialog.autoExtractLabel.desc");
        }
        return FlexProjectUI.getString("EditRslInfoDialog.copyFileLabel.desc");
    }
    
}
