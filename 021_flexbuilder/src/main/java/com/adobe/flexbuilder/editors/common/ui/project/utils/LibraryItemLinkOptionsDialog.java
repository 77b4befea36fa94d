/*
 * Lets the user choose how a classpath entry is linked (internal, external or RSL) and, for RSL, a
 * SWF URL and an auto-extract flag. createDialogArea builds a link-type combo, a URL field, a
 * checkbox and a hidden error label, then runs updateStates once to match the initial selection.
 * Changing the combo runs updateStates, which enables the URL field and checkbox only for RSL and
 * clears them otherwise; URL edits and checkbox toggles run validate, which shows or hides the
 * error label. okPressed writes the choices back into the entry in place, and only when validate
 * passes.
 */
package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.IClassPathEntry;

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
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog to change library item link type.
 * 
 */
public class LibraryItemLinkOptionsDialog extends Dialog 
{

	//	Descriptions for the link type selections
    private static final String LINK_TYPE_INTERNAL_STR       = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeInternal.desc");
    private static final String LINK_TYPE_EXTERNAL_STR       = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeExternal.desc");
    private static final String LINK_TYPE_RSL_STR            = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.linkTypeRsl.desc");

    //	The index of the link options
    private static final int LINK_TYPE_INTERNAL_INDEX = 0;
    /**
     * These indices must follow the item order passed to fLinkType.setItems, because selection
     * indices are mapped back to link types through them.
     */
    private static final int LINK_TYPE_EXTERNAL_INDEX = 1;
    private static final int LINK_TYPE_RSL_INDEX      = 2;
    
    /**
     * Width hint, in pixels, for the URL text field.
     */
    private static final int RSL_URL_EDIT_SIZE        = 300;
  
    private String fTitle;
    	
    private Combo fLinkType;
    private Text fUrl;
    private Button fAutoExtract;
    private Label fErrorText;

    /**
     * Entry shown and edited; okPressed changes it directly instead of returning a copy.
     */
    private IClassPathEntry fEntry;
    
    /**
     * With false, the combo never offers RSL, even for library files.
     */
    private boolean allowRSL;

    
    protected LibraryItemLinkOptionsDialog(Shell parentShell, boolean allowRSL, IClassPathEntry entry) 
    {
        super(parentShell);
        
        this.allowRSL = allowRSL;

        fTitle = FlexProjectUI.getString("LibraryItemLinkOptionsDialog.title.desc"); //$NON-NLS-1$
        fEntry = entry;

        // The shell does not exist yet at construction, so this only stores the title;
        // createDialogArea calls setTitle again to put it on the shell.
        setTitle(fTitle);
    }

	
    public void setTitle(String title) 
    {
        // A null title is stored as the empty string, so the shell text is never set to null.
        fTitle = (title != null) ? title : ""; //$NON-NLS-1$
        
        Shell shell = getShell();
        if (shell != null && !shell.isDisposed()) {
            shell.setText(fTitle);
        }
    }


	@Override
	protected Control createDialogArea(Composite parent) 
	{
		final Composite parentComposite = (Composite) super.createDialogArea(parent);

        GridData         gridData = new GridData(GridData.FILL_HORIZONTAL);
        Composite        composite = new Composite(parentComposite, SWT.NONE);
        
        // No margins here, so the inner two-column grid lines up with the margins the parent
        // dialog area already has.
        composite.setLayout(initGridLayout(new GridLayout(2, false), false));
        composite.setLayoutData(gridData);


        //	Link type 
        Label linkType = new Label(composite, SWT.NONE);
        linkType.setText(FlexProjectUI.getString("FlexClasspathControl.linkTypeLabel.desc"));
        
        fLinkType = new Combo(composite, SWT.DROP_DOWN | SWT.READ_ONLY);
        fLinkType.setEnabled(true);
        fLinkType.setVisible(true);
        
        String[] values;
        // Only library file entries offer the RSL option, and only when RSL is allowed; otherwise the
        // combo holds two items, so index 2 can never be selected.
        if ((fEntry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE) &&
        	this.allowRSL)
        {
        	// SWC item
	        values = new String[] {
	            LINK_TYPE_INTERNAL_STR, LINK_TYPE_EXTERNAL_STR, LINK_TYPE_RSL_STR};
        }
        else
        {
        	// SWF item
            values = new String[] {
                    LINK_TYPE_INTERNAL_STR, LINK_TYPE_EXTERNAL_STR};
        }
        
        // Called with an RSL entry and only two items, the RSL text matches no item.
        fLinkType.setItems(values);
        
        if (fEntry.getLinkType() == IClassPathEntry.LINK_TYPE_EXTERNAL) 
        {
            fLinkType.setText(LINK_TYPE_EXTERNAL_STR);
        } 
        else if (fEntry.getLinkType() == IClassPathEntry.LINK_TYPE_RSL) 
        {
            fLinkType.setText(LINK_TYPE_RSL_STR);
        }
        else 
        {
        	fLinkType.setText(LINK_TYPE_INTERNAL_STR);
        }
        
        // see 'updateStates' source
        fLinkType.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e) 
			{
				LibraryItemLinkOptionsDialog.this.updateStates();
				
				//	If it's a RSL then fill in a proper name for the SWF
				if (fLinkType.getSelectionIndex() == LINK_TYPE_RSL_INDEX)
				{
					// Suggests a SWF named after the library file, e.g. "foo.swc" gives "foo." +
					// "swf" = "foo.swf"; a name without a dot gives substring(0, 0), so just
					// "swf".
					String swfName = fEntry.getResolvedPath().lastSegment();
					
					swfName = swfName.substring(0, swfName.lastIndexOf(".") + 1) + "swf"; //$NON-NLS-1$ //$NON-NLS-2$
					// Setting the text fires the modify listener, so validate runs on the
					// suggested name.
					fUrl.setText(swfName);
					
					fAutoExtract.setSelection(true);
				}
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{					
				LibraryItemLinkOptionsDialog.this.updateStates();
			}
		});


        //	URL label
        Label urlLabel = new Label(composite, SWT.NONE);
        urlLabel.setText(FlexProjectUI.getString("FlexClasspathControl.rslUrlLabel.desc"));
        
        //	URL text box
        fUrl = new Text(composite, SWT.BORDER | SWT.SINGLE);
        fUrl.setFont(parent.getFont());
        // A missing RSL URL is shown as an empty field.
        fUrl.setText(fEntry.getRslUrl() == null ? "" : fEntry.getRslUrl());
        
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        gridData.widthHint = RSL_URL_EDIT_SIZE;
        fUrl.setLayoutData(gridData);
        
        fUrl.addModifyListener(new ModifyListener() 
		{
			public void modifyText(ModifyEvent e) 
			{
				LibraryItemLinkOptionsDialog.this.validate();
			}
		});


        //	Auto-extract CheckBox
        Label dummy = new Label(composite, SWT.NONE);
        // Empty placeholder for the first grid column, so the checkbox sits in the second column
        // under the URL field.
        dummy.setText("");

        fAutoExtract = new Button(composite, SWT.CHECK);
        fAutoExtract.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.autoExtractLabel.desc"));
        
		fAutoExtract.setSelection(fEntry.getAutoExtractSwf());
		
		fAutoExtract.addSelectionListener(new SelectionListener() 
		{
			public void widgetSelected(SelectionEvent e) 
			{
				LibraryItemLinkOptionsDialog.this.validate();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) 
			{
				LibraryItemLinkOptionsDialog.this.validate();
			}
		});


        //	Error message in case of incorrect URL
        fErrorText = new Label(parentComposite, SWT.LEFT);
        fErrorText.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.error.notRelativeUrl"));
        
        //
        // Use a slightly smaller font for the error text.
        //
        Font font = fErrorText.getFont();
        Display display = parent.getDisplay();
        FontData[] fontDatas = font.getFontData();
        
        for (int i = 0; i < fontDatas.length; i++) {
            // Scales each height to 90% with integer division, e.g. 10 becomes 9 and 11 becomes 99
            // / 10 = 9.
            fontDatas[i].setHeight(fontDatas[i].getHeight() * 9 / 10);
        }
        
        // The font is disposed together with the label that uses it.
        final Font fDescTextFont = new Font(display, fontDatas);
        fErrorText.setFont(fDescTextFont);
        fErrorText.addDisposeListener(new DisposeListener()
        {
            public void widgetDisposed(DisposeEvent e)
            {
                // The font is created here rather than borrowed, so it must be disposed when the
                // label goes away.
                fDescTextFont.dispose();
            }
        });
        
        // Kept hidden until validate reports an error; validate replaces this initial text with
        // the matching message.
        fErrorText.setVisible(false);

        // set title
        setTitle(fTitle);

        
        // Applies enable and clear rules to the initial combo selection, so a non-RSL entry starts
        // with the URL field and checkbox disabled.
        updateStates();
        
        return composite;
	}
		
	
    protected GridLayout initGridLayout(GridLayout layout, boolean margins) 
    {
        layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
        layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
        if (margins) 
        {
            layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
            layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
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
        // Guards against calls before the widgets exist or after the dialog area is disposed.
        if (null == fLinkType || fLinkType.isDisposed()) 
        {
            return;
        }
        
        //
        // Enable/disable control based on the state of its
        // dependent control.
        //
        int linkType = fLinkType.getSelectionIndex();
        
        if (null != fUrl && !fUrl.isDisposed()) 
        {
            fUrl.setEnabled(linkType == LINK_TYPE_RSL_INDEX);
            if (linkType != LINK_TYPE_RSL_INDEX) 
            {
                // Clearing the text fires the URL modify listener, and validate then hides any
                // error because the selection is no longer RSL.
                fUrl.setText(""); //$NON-NLS-1$
            }
        }
        
        if (fAutoExtract != null && !fAutoExtract.isDisposed()) 
        {
            fAutoExtract.setEnabled(linkType == LINK_TYPE_RSL_INDEX);
            if (linkType != LINK_TYPE_RSL_INDEX) 
            {
				fAutoExtract.setSelection(false);
            }
        }
    }



    protected void okPressed() 
    {
        if (validate()) 
        {
            int selection = fLinkType.getSelectionIndex();
            
            // An index of -1 (nothing selected) matches no case, so the entry keeps its previous
            // link type.
            switch (selection) 
            {
            case LINK_TYPE_INTERNAL_INDEX:
                fEntry.setLinkType(IClassPathEntry.LINK_TYPE_INTERNAL);
                break;
            case LINK_TYPE_EXTERNAL_INDEX:           	
                fEntry.setLinkType(IClassPathEntry.LINK_TYPE_EXTERNAL);
                break;
            case LINK_TYPE_RSL_INDEX:
                fEntry.setLinkType(IClassPathEntry.LINK_TYPE_RSL);
                break;
            }
            
            // For internal and external links, the entry's existing RSL URL and auto-extract flag
            // are left unchanged.
            if (selection == LINK_TYPE_RSL_INDEX) 
            {
                fEntry.setRslUrl(fUrl.getText().trim());
                fEntry.setAutoExtractSwf(fAutoExtract.getSelection());
            }
            
            // Sets the OK code and closes here, since the entry has already been updated in place.
            setReturnCode(Window.OK);
            close();
        }
    }
    
    
    private void showError(boolean show) 
    {
        // validate can run before createDialogArea has made the label.
        if (fErrorText == null) 
        {
            return;
        }
        
        fErrorText.setVisible(show);
    }
    
    
    private boolean validate() 
    {
        boolean hasError = false;
        
        // Only the RSL choice is checked; internal and external links always pass.
        if (LINK_TYPE_RSL_INDEX == fLinkType.getSelectionIndex()) 
        {
            String urlString = fUrl.getText().trim();
            
            // Suffix test is on the trimmed text and is case-sensitive, so "lib.SWF" is rejected
            // with the must-specify-SWF message.
            if (urlString.endsWith(".swf")) { //$NON-NLS-1$
                IPath filePath = null;
                try 
                {
                    // Text without a scheme, such as "libs/foo.swf", makes the URL constructor
                    // throw, so relative paths are handled in the catch block.
                    URL url = new URL(urlString);
                    
                    //
                    // If this url is not a relative path but auto-extract 
                    // options is set, print error message.
                    //
                    if (this.fAutoExtract.getSelection() &&
                        url.getProtocol() != null && 
                        url.getProtocol().length() > 0) 
                    {
                        fErrorText.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.error.notRelativeUrl"));
                        hasError = true;
                    }
                    
                    // Only the URL's path part is checked below, e.g. "/a/foo.swf" gives segments
                    // "a" and "foo.swf".
                    filePath = new Path(url.getPath());
                } 
                catch (MalformedURLException e) 
                {
                    //
                    // assume user meant this to be a file reference
                    //
                    final IPath urlPath = new Path(urlString);
                    
                    if (!urlPath.isValidPath(urlString)) 
                    {
	                    fErrorText.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.error.invalidUrl"));
                        hasError = true;
                    }
                    
                    // Segments are still checked after an invalid-path error, and a segment error
                    // then replaces that message.
                    filePath = urlPath;
                }
                
                final IWorkspace w = ResourcesPlugin.getWorkspace();
                final String[] segments = filePath.segments();
                final int length = segments.length;
                
                for (int i = 0; i < length; i++) 
                {
                    final String segment = segments[i];
                    final IStatus status;
                    
                    // Every segment but the last is validated as a folder name and the last as a
                    // file name; for "a/b/foo.swf" that is a and b as folders, foo.swf as a file.
                    if (i + 1 < length) 
                    {
                        status = w.validateName(segment, IResource.FOLDER);
                    } 
                    else 
                    {
                        status = w.validateName(segment, IResource.FILE);
                    }
                    
                    if (!status.isOK()) 
                    {
                        fErrorText.setText(status.getMessage());
                        hasError = true;
                        // Stops at the first bad segment, so the label shows only that segment's
                        // workspace status message.
                        break;
                    }
                }
            } 
            else 
            {
                fErrorText.setText(FlexProjectUI.getString("LibraryItemLinkOptionsDialog.error.mustSpecifySwfFile"));
                hasError = true;
            }
        }
        
        // Error label visibility is updated on every call, so a valid input hides a message left
        // from an earlier failure.
        showError(hasError);
        return !hasError;
    }
}
