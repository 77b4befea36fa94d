package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A <code>Dialog</code> that allows the user to choose an external source to reference. 
 * 
 */

public class FlexClasspathDialog
	extends Dialog
	implements IFlexClasspathDialog, IDialogFieldListener, IStringButtonAdapter
{
    /**
     * Width hint in pixels for the path text field, so long paths do not stretch the dialog.
     */
    private static final int CLASSPATH_EDIT_WIDTH = 300;
    
	private String fTitle;
	
	protected StringButtonDialogField fClasspath;
	private String fInitialText;
	private IClassPathEntry fOriginalEntry;
	private Label fErrorText;
	private boolean bSelectFile;
	private int classpathEntryKind;
	private String[] filterExtensions;
	private IActionScriptProject project;
	private IClassPathEntry[] classPath;
	private String fBrowseDialogTitle = null;

    /**
     * Creates a <code>FlexClasspathDialog</code>. If <code>entry</code> is <code>null</code>,
     * the dialog is in "add" mode. Otherwise, it is in "edit" mode with the specified
     * <code>IClassPathEntry</code> entry already in the list.
     * 
     * @param shell  The parent shell
     * @param entry  When editing, the entry to be edited. Otherwise <code>null</code>
     * @param selectFile  <code>true</code> if displaying a file browse dialog,
     * 						<code>false</code> if displaying a directory browse dialog
     */
	protected FlexClasspathDialog(Shell shell,
	                              IActionScriptProject project,
	                              IClassPathEntry entry, 
	                              boolean selectFile,
	                              int classpathEntryKind,
	                              String[] filterExtensions,
	                              IClassPathEntry[] classPath)
	{
		super(shell);
		
		if (entry != null)
		{
			if (selectFile)
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.editSwc.desc"); //$NON-NLS-1$
			else
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.edit.desc"); //$NON-NLS-1$
				
		    // Path variable entries are shown resolved, so the user edits an absolute OS path
		    // rather than the raw variable form.
		    IPath absPath = new Path(getEditValue(entry));
		    fInitialText = absPath.toOSString();
	        fOriginalEntry = entry;
		}
		else
		{
			if (selectFile)
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.addSwc.desc"); //$NON-NLS-1$
			else
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.add.desc"); //$NON-NLS-1$

			fInitialText = ""; //$NON-NLS-1$
		}
		
		setTitle(fTitle);

		this.project = project;
		bSelectFile = selectFile;
		this.classpathEntryKind = classpathEntryKind;
		this.filterExtensions = filterExtensions;
		this.classPath = classPath;
	}
	
	protected String getEditValue(IClassPathEntry entry)
	{
	    // entries that use a path variable are shown with their resolved path
        String value = entry.getValue();
        IPath path = new Path(value);
        if (PathVariableResolver.hasRecognizedPathVariable(path))
        {
            IPath resolvedPath = entry.getResolvedPath();
            if (resolvedPath != null)
            {
                // display absolute resolved path
                value = resolvedPath.toOSString();
            }
        }
        return value;
	}
	
	/**
	 * A null title is stored as an empty string. The shell text is only updated once the shell
	 * exists and is not disposed, so this is safe to call from the constructor before the dialog
	 * opens.
	 */
	public void setTitle(String title)
	{
		fTitle = (title != null) ? title : ""; //$NON-NLS-1$
		
		Shell shell = getShell();
		
		if (shell != null && !shell.isDisposed())
			shell.setText(fTitle);
	}
	
	protected Control createDialogArea(Composite parent)
	{
		Composite parentComposite = (Composite)super.createDialogArea(parent);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		
		// Three columns match the label, text and button cells that doFillIntoGrid fills below.
		Composite composite = new Composite(parentComposite, SWT.NULL);
		composite.setLayout(initGridLayout(new GridLayout(3, false), false));
		composite.setLayoutData(gridData);

		// create and fill the editing widget
		fClasspath = new StringButtonDialogField(this);
		fClasspath.setDialogFieldListener(this);
		fClasspath.setLabelText(""); //$NON-NLS-1$
		fClasspath.setButtonLabel(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
		fClasspath.setText(fInitialText);
		fClasspath.setEnabled(true);

		fClasspath.doFillIntoGrid(composite, 3);

		// pick FIXED width here
		Object ld = fClasspath.getTextControl(null).getLayoutData();
		if (ld instanceof GridData)
			((GridData)ld).widthHint = CLASSPATH_EDIT_WIDTH;
		
		// create the error label
		fErrorText = new Label(parentComposite, SWT.LEFT);
		fErrorText.setText(FlexProjectUI.getString("FlexClasspathDialog.error.invalidPath")); //$NON-NLS-1$
		fErrorText.setVisible(false);
		
		// The title is applied again here because the shell did not exist yet when the constructor
		// set it.
		setTitle(fTitle);
		
		FlexUIUtils.setGrabExcessHorizontalSpace(fClasspath.getTextControl(null));
		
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

	/**
	 * Called when the text in the <code>StringButtonDialogField</code> changes. This method handles the enablement
	 * of the "OK" button.
	 * 
	 * @see IDialogFieldListener#dialogFieldChanged(DialogField)
	 */
	public void dialogFieldChanged(DialogField field)
	{
	    // Every text change revalidates the whole entry. OK is disabled whenever the path would be
	    // rejected.
	    showError(getEntry() == null);
	}
	
	/**
	 * Matches a segment that is entirely "${...}", such as "${PROJECT_FRAMEWORKS}", which marks a
	 * path variable reference.
	 */
	private static final Pattern wrappedVariablePattern = Pattern.compile("^\\$\\{(.*)\\}$");

	/**
	 * Normalizes a path for storage. Absolute paths inside the project location or the project's
	 * workspace path become project-relative, and embedded path variables become variable
	 * references. Relative paths are returned as given unless their first segment is a ${}
	 * variable. For example, with the project at /ws/app, "/ws/app/libs/a.swc" becomes
	 * "libs/a.swc".
	 */
	private String fixUpClasspath(String path, boolean buildTargetRelative)
	{
	    IPath myPath = new Path(path);
	    
	    boolean isProjectRelative = false;
	    if (!myPath.isAbsolute())
	    {
			// A relative path whose first segment is a variable wrapped in ${} is not
	    	// treated as project-relative.
	    	String projectOrBuildTargetRelativeVariable = myPath.segmentCount() > 0 ? myPath.segment(0) : "";
	    	Matcher m = wrappedVariablePattern.matcher(projectOrBuildTargetRelativeVariable);
	    	if (!m.matches())
	    		isProjectRelative = true;
	    }
	    
	    if (!isProjectRelative)
		{
		    // see if it is actually a path inside the project
		    IPath location = project.getProject().getLocation();
		    // Only a full prefix match counts: every segment of the project location must match
		    // the start of the path.
		    if (PathUtils.matchingFirstSegments(location,myPath) == location.segmentCount())
		    {
		        myPath = PathUtils.absoluteToRelative(myPath,location);
		    }
		    else
		    {
		        location = project.getProject().getFullPath();
		        if (PathUtils.matchingFirstSegments(location,myPath) == location.segmentCount())
		        {
		            myPath = PathUtils.absoluteToRelative(myPath,location);
		        }
		    }
		    
		    // convert embedded path variables to path variable references
			myPath = PathVariableResolver.makePathVariableRelative(myPath, buildTargetRelative ? null : getClasspathContext(), true);
		}

		return myPath.toString();
	}
    
    public void setBrowseDialogTitle(String title)
    {
    	fBrowseDialogTitle  = title;
    }

    /**
     * Called when the browse button on the right is pressed. This method uses a <code>FileDialog</code> in file
     * select mode or a <code>DirectoryDialog</code> in directory select mode to choose the source location to
     * reference.
     * 
     * @see IStringButtonAdapter#changeControlPressed(DialogField)
     */
    public void changeControlPressed(DialogField field)
    {
        if (bSelectFile)
        {
        	// SWT.MULTI allows several files to be selected, but open() returns only the first, so
        	// only one path is used.
        	FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
        	if (fBrowseDialogTitle == null || fBrowseDialogTitle.trim().length() == 0)
        	{
        		dialog.setText(FlexProjectUI.getString("FlexClasspathDialog.location.libpath.message")); //$NON-NLS-1$
        	}
        	else
        	{
        		dialog.setText(fBrowseDialogTitle);
        	}
        	dialog.setFilterExtensions(filterExtensions);
            dialog.setFileName(fClasspath.getText());
            String file = dialog.open();
            if (file != null)
            {
            	// make the path relative to the main source folder or the project
            	IPath p = new Path(file);
            	
            	if (project != null)
            	{
            		IPath f;
            		// A file with no extension, or an extension other than swc or ane, is made
            		// relative to the main source folder. SWC and ANE files are made relative to
            		// the project.
            		if ( (null == p.getFileExtension()) || 
            			 (0 != p.getFileExtension().compareToIgnoreCase("swc") &&
            			  0 != p.getFileExtension().compareToIgnoreCase("ane") )
            		   )
            		{
            			f = project.getMainSourceContainer().getLocation();
            		}
            		else
            		{
                		// SWC and ANE files are relative to the project location
            			f = project.getProject().getLocation();
            		}
					file = PathUtils.absoluteToRelative(p,f).toOSString();
                	p = new Path(file);
            	}
            	
                // The relative path produced above takes fixUpClasspath's relative branch. If it
                // is still absolute, for example on another drive, it is checked against the
                // project location.
                file = fixUpClasspath(p.toOSString(), true);
            	fClasspath.setText(file);
            }
        }
        else
        {
            DirectoryDialog dialog = new DirectoryDialog(getShell());
            if (fBrowseDialogTitle == null || fBrowseDialogTitle.trim().length() == 0)
            {
                dialog.setMessage(FlexProjectUI.getString("FlexClasspathDialog.location.directory.message")); //$NON-NLS-1$
            }
            else
            {
            	dialog.setText(fBrowseDialogTitle);
            }
            dialog.setFilterPath(fClasspath.getText());
                 
            String dir = dialog.open();
            if (dir != null)
            {
            	IPath p = new Path(dir);
            	
            	if (project != null)
            	{
            		IPath f = project.getProject().getLocation();
            		dir = PathUtils.absoluteToRelative(p,f).toOSString();
                	p = new Path(dir);
            	}
            	
                dir = fixUpClasspath(dir, true);
                fClasspath.setText(dir);
            }
        }
    }
    
    /**
     * OK closes the dialog only when the current text yields a valid entry. Otherwise the error
     * stays shown and the dialog stays open.
     */
    protected void okPressed()
    {
        if (getEntry() != null)
        {
            setReturnCode(Window.OK);
            close();
        }
        else
        {
            showError(true);
        }
    }
    
    private void showError(boolean show)
    {
		// This can be called from a field change before createDialogArea has built the label.
		if (fErrorText == null)
			return;

		fErrorText.setVisible(show);
	    getButton(IDialogConstants.OK_ID).setEnabled(!show);
    }
    
    /**
     * The original entry's context takes precedence so that an edited entry keeps resolving
     * aliases the same way. It returns null when there is neither an entry nor a project.
     */
    protected IActionScriptProjectSettings getClasspathContext()
    {
      	// context is used to resolve aliases
		if (fOriginalEntry != null) {
			return fOriginalEntry.getContext();
		}
		else if (project != null)
		{
			// no original entry, so fall back to the project settings
			return project.getProjectSettings();
		}
		
		return null;
    }
    
    /**
     * Gets the <code>IClassPathEntry</code> entry being created or previously edited.
     * 
     * @return The <code>IClassPathEntry</code> entry or <code>null</code> if input is invalid
     */
    public IClassPathEntry getEntry()
    {
        String fixedUpPath;
    	
    	if (fClasspath == null)
    		return null;
    		
    	String text = fClasspath.getText().trim();
    	if (text.length() == 0)
    		return null;
    		
    	// if editing, and the path hasn't changed, return the original entry
        if (fOriginalEntry != null)
        {
            IPath originalPath = new Path(fOriginalEntry.getValue());
            IPath newPath = new Path(text);
            
            // On Windows, paths are compared case-insensitively so that changing only the case
            // does not create a new entry.
            if (Platform.getOS().equals(Platform.OS_WIN32))
            {
                if (originalPath.toOSString().equalsIgnoreCase(newPath.toOSString()))
                    return fOriginalEntry;
            }
            else
            {
                if (originalPath.equals(newPath))
                    return fOriginalEntry;
            }
        }
		
		IPath p = new Path(text);		
	    IWorkspace workspace = ResourcesPlugin.getWorkspace();
	    
		// check that the path is valid and that each segment is a valid folder name
		if (!p.isValidPath(text))
			return null;
		
		// Each segment must be a legal workspace folder name, even for paths outside the
		// workspace.
		for (int i = 0, segCount = p.segmentCount(); i < segCount; i++)
		{
	        IStatus status = workspace.validateName(p.segment(i), IResource.FOLDER);
	        if (!status.isOK())
	            return null;
		}
 
		// A "{locale}" token is substituted per locale at build time, so such paths cannot be
		// checked for existence here.
		boolean hasLocaleToken = p.toOSString().contains("{locale}");
		// This dereferences project without a null check, so getEntry needs a non-null project.
		IPath p2 = ClassPathEntryFactory.getResolvedPathForProjectSettings(p, true, project.getProjectSettings());
	
		// the resolved path must exist unless it contains a locale token
		if (p.isRoot() || !(hasLocaleToken || new File(p2.toOSString()).exists()))
			return null;
		
		// Stored paths use the entry's context (buildTargetRelative false), unlike the browse
		// handlers.
		fixedUpPath = fixUpClasspath(text, false);
		IClassPathEntry entry = ClassPathEntryFactory.newEntry(classpathEntryKind, fixedUpPath, 
				getClasspathContext());
		
		if (classPath != null)
		{
			for (IClassPathEntry e : classPath)
			{
				// An entry equal to one already on the classpath is rejected as a duplicate.
				if (e.equals(entry))
					return null;
			}
		}

        // When editing, settings such as link type, source attachment, auto-extract and RSL URL
        // carry over from the original entry to the replacement.
        if (fOriginalEntry != null)
        {
        	if (classpathEntryKind != 4) {
        		entry.setLinkType(fOriginalEntry.getLinkType());
        	}
            
            if (fOriginalEntry != null && fOriginalEntry.getSourceValue() != null)
            	entry.setSourceValue(fOriginalEntry.getSourceValue());

            // The auto-extract and RSL settings are copied only when the link type is 3.
            if ( entry.getLinkType() == 3 ) {
         	   entry.setAutoExtractSwf(fOriginalEntry.getAutoExtractSwf());
         	   if ( fOriginalEntry.getRslUrl() != null )
         		   entry.setRslUrl(fOriginalEntry.getRslUrl());
            }
        }
        
		return entry;
    }
}
