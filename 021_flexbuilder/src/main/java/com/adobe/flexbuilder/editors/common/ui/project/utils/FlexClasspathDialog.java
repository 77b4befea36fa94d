package com.adobe.flexbuilder.editors.common.ui.project.utils;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.editors.derived.ui.DialogField;
import com.adobe.flexbuilder.editors.derived.ui.IDialogFieldListener;
import com.adobe.flexbuilder.editors.derived.ui.IStringButtonAdapter;
import com.adobe.flexbuilder.editors.derived.ui.StringButtonDialogField;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.PathUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog to take input for a classpath location.
 * The field for inputting the location takes workspace relative path
 * or an absolute filesystem path.
 * 
 */ 
public class FlexClasspathDialog extends Dialog implements IFlexClasspathDialog, IDialogFieldListener, IStringButtonAdapter 
{
		
	/*
	 * the pixel-width of the text field for the classpath entry input
	 */
	private static final int CLASSPATH_EDIT_WIDTH = 300;
	
	/*
	 * The dialog title used for this dialog
	 */
	private String fTitle; 

	/*
	 * The editor for the classpath entry
	 */
	private StringButtonDialogField fClasspath;
		
	/*
	 * empty for a new path, the path for 'edit'
	 */
	private String fInitialText;

	/**
	 * Set only when editing an existing entry; getEntry copies its link type, source value and,
	 * for library entries, auto-extract and RSL data onto the rebuilt entry.
	 */
	private IClassPathEntry fOriginalEntry;

	/*
	 * The error message-label
	 */
	private Label fErrorText;
			
	/**
	 * Boolean to toggle the type of dialog to select a file or a folder,
	 * true for file, false for a folder, default is false
	 */
	private boolean bSelectFile;

	/**
	 * String array of file extensions to filter by when selecting files
	 */
	private String[] filterExtensions;
	
	/**
	 * May be null; then no path is rewritten relative to the source container and the browse
	 * result is used as chosen.
	 */
	private IActionScriptProject project;
	
	/**
	 * Creates a new filepath dialog, populated by an existing IClassPathEntry object
	 * @param parentShell parentShell Shell
	 * @param project The project that this class path applies to.  May be null.
	 * @param entry existing ClassPathEntry node
	 * @param selectFile whether this dialog should select a file or a folder, true for a file, false for a folder
	 * @param extensions file extensions to filter by, only applies to file selections
	 */
	protected FlexClasspathDialog(Shell parentShell, IActionScriptProject project, IClassPathEntry entry, boolean selectFile, String[] extensions) 
	{
		super(parentShell);
		if (entry != null) 
		{
			if (selectFile)
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.editSwc.desc"); //$NON-NLS-1$				
			else
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.edit.desc"); //$NON-NLS-1$
			fInitialText = entry.getValue();
			fOriginalEntry = entry;
		} else 
		{
			if (selectFile)
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.addSwc.desc"); //$NON-NLS-1$				
			else
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.add.desc"); //$NON-NLS-1$
			fInitialText = ""; //$NON-NLS-1$
		}
		
		// The shell does not exist yet here, so this only stores the title; createDialogArea
		// applies it again once the shell is built.
		setTitle(fTitle);
		this.project = project;
				
		bSelectFile = selectFile;
		filterExtensions = extensions;
	}

	// -------- creation methods ------------------
    public void setTitle(String title) 
    {
        // A null title becomes empty so the stored title never holds null.
        fTitle = title != null ? title : ""; //$NON-NLS-1$
        Shell shell = getShell();
        // Called from the constructor before any shell exists, and later after it may be closed,
        // so both cases must be skipped.
        if (shell != null && !shell.isDisposed()) 
        {
        	shell.setText(fTitle);
        }
    }	
	
	/*
	 * @see Dialog#createDialogArea
	 */
	protected Control createDialogArea(Composite parent) 
	{
		Composite parentComposite = (Composite) super.createDialogArea(parent);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Composite composite = new Composite(parentComposite, SWT.NONE);
		composite.setLayout(initGridLayout(new GridLayout(3, false), false));
		composite.setLayoutData(gridData);

		fClasspath= new StringButtonDialogField(this);
		fClasspath.setDialogFieldListener(this);
		fClasspath.setLabelText(""); //$NON-NLS-1$
		fClasspath.setButtonLabel(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
		fClasspath.setText(fInitialText);
		fClasspath.setEnabled(true);
		
		fClasspath.doFillIntoGrid(composite, 3);
		// The field builds its own layout data; the width hint is applied only when that is a
		// GridData, otherwise the default size is left alone.
		Object tmpTextLayoutData = fClasspath.getTextControl(null).getLayoutData();
		if (tmpTextLayoutData instanceof GridData)
		{
			GridData textLayoutData = (GridData) tmpTextLayoutData;
			textLayoutData.widthHint = CLASSPATH_EDIT_WIDTH;
		}

		// we want an error area
		fErrorText = new Label(parentComposite, SWT.LEFT);
		fErrorText.setText(FlexProjectUI.getString("FlexClasspathDialog.error.invalidPath")); //$NON-NLS-1$
		Font font= fErrorText.getFont();
		Display display= parent.getDisplay();
		FontData[] fontDatas= font.getFontData();
		for (int i= 0; i < fontDatas.length; i++) 
		{
			// Scales each font height to nine tenths with integer division, so a 10 point font
			// becomes 9 and a 9 point font becomes 8.
			fontDatas[i].setHeight(fontDatas[i].getHeight() * 9 / 10);
		}
		final Font fDescTextFont= new Font(display, fontDatas);
		fErrorText.setFont(fDescTextFont);
		// The new font is disposed together with the label.
		fErrorText.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				fDescTextFont.dispose();
			}
		});
		// Hidden until validation fails; dialogFieldChanged and okPressed toggle it.
		fErrorText.setVisible(false);
		
		// Applies the stored title now that the shell exists.
		setTitle(fTitle);

		FlexUIUtils.setGrabExcessHorizontalSpace(fClasspath.getTextControl(null));
		
		return composite;
	}
	
	protected GridLayout initGridLayout(GridLayout layout, boolean margins) 
	{
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing = convertVerticalDLUsToPixels(4);
		if (margins) 
		{
			layout.marginWidth = convertHorizontalDLUsToPixels(7);
			layout.marginHeight = convertVerticalDLUsToPixels(7);
		} else 
		{
			layout.marginWidth = 0;
			layout.marginHeight = 0;
		}
		return layout;
	}
	

	// -------- event handling ----------------------------------	
	public void dialogFieldChanged(DialogField field) 
	{
		// Runs a full validation on every edit, so the error label tracks the text as it is typed.
		showError(getEntry() == null);
	}

	/**
	 * Matches a whole segment of the form ${NAME}, which marks a path that starts with a path
	 * variable.
	 */
	private static final Pattern wrappedVariablePattern = Pattern.compile("^\\$\\{(.*)\\}$"); //$NON-NLS-1$	
	
	/**
	 * Turns a relative path into a workspace path under the project's source container, and an
	 * absolute path into a ${VAR}/rest form when a path variable covers its start. A relative path
	 * that starts with ${VAR} is left relative and not resolved against the source container.
	 */
	private String fixUpClasspath(String originalPath)
	{
		boolean pathIsRelative = false;
		IPath path = new Path(originalPath);
		
		// We need to modify all paths so they're relative to the source folder
		// find the path in the project
		// if it doesn't exist update it to be relative to project's
		// source folder
		if (!path.isAbsolute())
		{
			// An empty relative path has no first segment, so the empty string is matched instead,
			// which never matches the pattern.
			String wrappedVariable = path.segmentCount() > 0 ? path.segment(0) : "";
			Matcher m = wrappedVariablePattern.matcher(wrappedVariable);
	    	if (m.matches())
	    	{
	    		// this path is already relative, but does NOT need to be
	    		// relative to the source container
	    		pathIsRelative = false;
	    	}
	    	else
	    	{
	    		pathIsRelative = true;
	    	}
		}
		
		IContainer sourceContainer = project != null ? project.getSourceContainer() : null;
		// Ultimately SWC files are project libraries so they're relative
		// to the src directory, except for variables which are special
    	if (pathIsRelative && !path.isEmpty() && sourceContainer != null)
    	{
    		IFile file = sourceContainer.getFile(path);
    		if (file != null)
    		{
    			path = file.getFullPath();
    		}
    		else
    		{
    			// Falls back to the source container's filesystem location when no workspace file
    			// handle is given.
    			path = sourceContainer.getLocation().append(path);
    		}
    	}

		String pathString = path.toOSString();
		
		if (path.isAbsolute())
		{
			// if it can be a variable -- do it
	    	path = FlexUIUtils.makePathVariableRelative(path);
	    	pathString = path.toOSString();
	    	if (!path.isAbsolute())
	    	{
	    		// Wraps the variable name that now leads the path in ${...} so the text field
	    		// shows it as a variable reference.
	    		pathString = FlexUIUtils.getUIPathString(pathString, path.segment(0));
	    	}
		}
		
    	return pathString;
	}
	
	public void changeControlPressed(DialogField field) 
	{
		if (bSelectFile)
		{
			// Opens with SWT.MULTI, but open() returns only the first chosen file, so only that
			// one is used.
			FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
			dialog.setText(FlexProjectUI.getString("FlexClasspathDialog.location.libpath.message")); //$NON-NLS-1$
			dialog.setFilterExtensions(filterExtensions);
			dialog.setFileName(fClasspath.getText());
			String selectedItem = dialog.open();
			if (selectedItem != null)
			{
				IPath itemPath = new Path(selectedItem);
			
				if (project != null)
				{
					// The chosen file is first made relative to the source folder location, then
					// fixUpClasspath turns it back into a workspace path or a variable form.
					IPath fullSrcPath = project.getSourceContainer().getLocation();
					selectedItem = PathUtils.absoluteToRelative(itemPath, fullSrcPath).toOSString();
					itemPath = new Path(selectedItem);
				}
				
				// do more massaging of the path
		    	selectedItem = fixUpClasspath(itemPath.toOSString());
	    	
	    		fClasspath.setText(selectedItem);
	    	}
		}
		else
		{
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			dialog.setMessage(FlexProjectUI.getString("FlexClasspathDialog.location.directory.message")); //$NON-NLS-1$
			dialog.setFilterPath(fClasspath.getText());
			String selectedDirectory = dialog.open();
			if (selectedDirectory != null)
			{// the selection is either absolute or relative(if under the path directory).
			
				IPath folderPath = new Path(selectedDirectory);
				
				if (project != null)
				{
					IPath fullSrcPath = project.getSourceContainer().getLocation();
					selectedDirectory = PathUtils.absoluteToRelative(folderPath, fullSrcPath).toOSString();
					folderPath = new Path(selectedDirectory);
				}
				
				// do more massaging of the path
		    	selectedDirectory = fixUpClasspath(selectedDirectory);
	    	
	    		fClasspath.setText(selectedDirectory);
			}
		}
	}
	
	protected void okPressed() 
	{
		// Closes only when the text validates; otherwise the dialog stays open with the error
		// shown.
		if (getEntry() != null) 
		{
			setReturnCode(OK);
			close();
		} else 
		{
			showError(true);
		}
	}
	
	private void showError(boolean show) 
	{
		// Field edits can fire before the dialog area has built the label.
		if (fErrorText == null)
			return;
			
		fErrorText.setVisible(show);
	}
	// -------- end of event handling ----------------------------
	
	// -------- path validation ----------------------------------
	
	/**
	 * Returns a classpath entry for the input path, or null if the input is
	 * not a valid path. The input path contains either
	 * a leading configured variable name or an absolute filesystem path.
	 * @return IClassPathEntry
	 */
	public IClassPathEntry getEntry() 
	{
		// Null before the dialog area is created, so the entry is invalid until the field exists.
		if (fClasspath == null) 
		{
			return null;
		}

		String newPath = fClasspath.getText().trim();
		if (newPath.length() == 0) 
		{
			return null;
		}

		IPath path = new Path(newPath);
		IWorkspace workspace = ResourcesPlugin.getWorkspace();

		if (!path.isValidPath(newPath)) 
		{
			return null;
		}

		int segCount = path.segmentCount();
		for (int i = 0; i < segCount; i++) 
		{
			// Each segment must be a valid workspace folder name, so a segment the workspace
			// rejects makes the whole path invalid.
			IStatus name = workspace.validateName(path.segment(i), IResource.FOLDER);
			if (!name.isOK()) 
			{
				return null;
		    }
		}

		// make sure we set up the path.
		newPath = fixUpClasspath(newPath);
		
		IClassPathEntry entry;
		if (bSelectFile)
		{
			// Link type 3 is the one used for file entries here and in the library project dialog;
			// folder entries use the factory default.
			entry = ClassPathEntryFactory.newEntry(3, newPath);
		}
		else
		{
			entry = ClassPathEntryFactory.newEntry(newPath);
		}
		
		// Copy over data from the original node
		if (fOriginalEntry != null)
		{
			entry.setLinkType(fOriginalEntry.getLinkType());
					
			// copy over the original source value if there was one
			if (fOriginalEntry.getSourceValue() != null)
			{
				entry.setSourceValue(fOriginalEntry.getSourceValue());
			}
		
			// Checks the link type after it was copied from the original, so an edited entry keeps
			// library data whenever the original was a library.
			if (entry.getLinkType() == 3)
			{
				// if this is a library then copy over that data as well
				entry.setAutoExtractSwf(fOriginalEntry.getAutoExtractSwf());
				
				if (fOriginalEntry.getRslUrl() != null)
				{
					entry.setRslUrl(fOriginalEntry.getRslUrl());
				}
			}
		}
		
		return entry;
	}	
}
