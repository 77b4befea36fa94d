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
 * Dialog for adding or editing a single classpath entry, a file when selectFile is true and a
 * folder otherwise; the result is read with getEntry.
 */
public class FlexClasspathDialog extends Dialog implements IFlexClasspathDialog, IDialogFieldListener, IStringButtonAdapter
{
	private static final int CLASSPATH_EDIT_WIDTH= 300;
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
	
	protected FlexClasspathDialog(Shell parentShell, IActionScriptProject project, IClassPathEntry entry, boolean selectFile, int classpathEntryKind, String[] extensions, IClassPathEntry[] currentClassPath) 
	{
		super(parentShell);
		
		// Determine the dialog title, initial path, and saved reference
		// of the classpath entry (if editing)
		if (entry != null)
		{
			// Build the title based on whether the dialog is for a SWC file or
			// for a generic path/class path
			if (selectFile)
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.editSwc.desc");
			else
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.edit.desc");
			
			// When editing, the field starts with the entry's value, or its resolved folder if the
			// value begins with a recognized path variable, shown in OS form.
			IPath path = new Path(getEditValue(entry));
			fInitialText = path.toOSString();
			fOriginalEntry = entry;
		}
		else
		{
			// Build the title based on whether the dialog is for a SWC file or
			// for a generic path/class path
			if (selectFile)
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.addSwc.desc");
			else
				fTitle = FlexProjectUI.getString("FlexClasspathDialog.title.add.desc");

			// Adding starts from an empty field, so the OK button stays disabled until something
			// valid is entered.
			fInitialText = ""; // default to an empty path //$NON-NLS-1$
		}
		
		// The shell does not exist yet here, so this only stores the title; createDialogArea
		// applies it.
		setTitle(fTitle);
		this.project = project;
		this.bSelectFile = selectFile;
		this.classpathEntryKind = classpathEntryKind;
		this.filterExtensions = extensions;
		this.classPath = currentClassPath;
	}
	
	protected String getEditValue(IClassPathEntry entry)
	{
		// Get the existing path. Fall back to reverse resolving a path variable
		// into a folder.
		
		String value = entry.getValue();
		IPath path = new Path(value);
		
		// Only reverse resolve a recognized path variable
		if (PathVariableResolver.hasRecognizedPathVariable(path))
		{
			IPath resolvedPath = entry.getResolvedPath();
			
			// Test for null before trying to accept any value reported
			if (resolvedPath != null)
			{
				value = resolvedPath.toOSString();
			}
		}
		
		return value;
	}
	
	public void setTitle(String title) 
	{
		fTitle= (title != null) ? title : ""; //$NON-NLS-1$
		Shell shell= getShell();
		if (shell != null && !shell.isDisposed()) 
		{
			shell.setText(fTitle);
		}
	}
	
	protected Control createDialogArea(Composite parent) 
	{
		Composite parentComposite= (Composite) super.createDialogArea(parent);
		
		GridData gd= new GridData(GridData.FILL_HORIZONTAL);
		
		Composite composite= new Composite(parentComposite, SWT.NONE);
		composite.setLayout(initGridLayout(new GridLayout(3, false), false));
		composite.setLayoutData(gd);

		fClasspath= new StringButtonDialogField(this);
		fClasspath.setDialogFieldListener(this);
		fClasspath.setLabelText(""); //$NON-NLS-1$
		fClasspath.setButtonLabel(FlexProjectUI.getString("wizard.browseButton.desc")); //$NON-NLS-1$
		fClasspath.setText(fInitialText);
		fClasspath.setEnabled(true);
		
		// Fills all three columns of the grid: label, text field and browse button.
		fClasspath.doFillIntoGrid(composite, 3);
				
		// Provide a minimum width for the field
		Object ld = fClasspath.getTextControl(null).getLayoutData();
		if (ld instanceof GridData) {
			((GridData) ld).widthHint = CLASSPATH_EDIT_WIDTH;
		}
		
		fErrorText= new Label(parentComposite, SWT.LEFT);
		fErrorText.setText(FlexProjectUI.getString("FlexClasspathDialog.error.invalidPath")); //$NON-NLS-1$
		fErrorText.setVisible(false);
		// The shell exists by now, so calling this again puts the stored title on the window.
		setTitle(fTitle);
		
		// Let the field grab excess horizontal space
		FlexUIUtils.setGrabExcessHorizontalSpace(fClasspath.getTextControl(null));

		return composite;
	}
	
	protected GridLayout initGridLayout(GridLayout layout, boolean margins) 
	{
		layout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing= convertVerticalDLUsToPixels(4);
		if (margins) 
		{
			layout.marginWidth= convertHorizontalDLUsToPixels(7);
			layout.marginHeight= convertVerticalDLUsToPixels(7);
		}
		else
		{
			layout.marginWidth= 0;
			layout.marginHeight= 0;		
		}
		return layout;
	}

	public void dialogFieldChanged(DialogField field) 
	{
		// Each keystroke revalidates the whole entry, which controls both the error label and the
		// OK button.
		showError(getEntry() == null);
	}

	private static final Pattern wrappedVariablePattern = Pattern.compile("^\\$\\{(.*)\\}$");
	/**
	 * Returns a path relative to the project when it lies inside it, then relative to a path
	 * variable when possible. A path that is relative and does not start with a ${...} segment is
	 * returned unchanged. forEditing passes no settings context to the variable lookup.
	 */
	private String fixUpClasspath(String originalPath, boolean forEditing)
	{
		boolean pathIsRelative = false;
		
		// Apply presumptions to see if we can tell whether the path is relative
		// or not; a leading ${variable} segment counts as not relative
		IPath path = new Path(originalPath);
		if (!path.isAbsolute())
		{
			// An empty path has no segment 0, so the empty string is matched instead and the path
			// counts as relative.
			String wrappedVariable = (path.segmentCount() > 0) ? path.segment(0) : "";
			Matcher matcher = wrappedVariablePattern.matcher(wrappedVariable);
			if (matcher.matches())
				pathIsRelative = false;
			else
				pathIsRelative = true;
		}
		
		if (!pathIsRelative)
		{
			// Make paths within the project (by location or by workspace path)
			// relative to the project. Paths outside of the project are left as is.
			IPath projectPath = project.getProject().getLocation();
			// This tries the project's file system location first and then its workspace path; a
			// path is inside the project only if it matches every segment of the project path.
			if (PathUtils.matchingFirstSegments(projectPath, path) == projectPath.segmentCount())
			{
				path = PathUtils.absoluteToRelative(path, projectPath);
			}
			else
			{
				projectPath = project.getProject().getFullPath();
				if (PathUtils.matchingFirstSegments(projectPath, path) == projectPath.segmentCount())
					path = PathUtils.absoluteToRelative(path, projectPath);
			}
			
			// Express the path relative to a path variable where possible
			path = PathVariableResolver.makePathVariableRelative(path, forEditing ? null : getClasspathContext(), true);
		}
		
		return path.toString();
	}
	
	public void setBrowseDialogTitle(String title)
	{
		fBrowseDialogTitle = title;
	}
	
	public void changeControlPressed(DialogField field) 
	{
		if (bSelectFile) 
		{
			FileDialog dialog = new FileDialog(getShell(), SWT.MULTI);
			
			if (fBrowseDialogTitle != null && fBrowseDialogTitle.trim().length() != 0)
				dialog.setText(fBrowseDialogTitle);
			else
				dialog.setText(FlexProjectUI.getString("FlexClasspathDialog.location.libpath.message"));
			
			dialog.setFilterExtensions(filterExtensions);
			dialog.setFileName(fClasspath.getText());
			String selectedItem = dialog.open();
			if (selectedItem != null) 
			{
				IPath itemPath = new Path(selectedItem);
				// prune the paths and make it project relative
				if (project != null)
				{
					IPath fullSrcPath;
					
					// For swc and ane files the path is made relative to the project folder, and
					// for any other file to the main source folder.
					if (itemPath.getFileExtension() != null &&
						(itemPath.getFileExtension().compareToIgnoreCase("swc") == 0 ||
						itemPath.getFileExtension().compareToIgnoreCase("ane") == 0)) {
						fullSrcPath = project.getProject().getLocation();
					} else {
						fullSrcPath = project.getMainSourceContainer().getLocation();
					}
					selectedItem = PathUtils.absoluteToRelative(itemPath, fullSrcPath).toOSString();
					itemPath = new Path(selectedItem);
				}
				
				// Handle paths that are inside of or outside of the project
				selectedItem = fixUpClasspath(itemPath.toOSString(), true);
				
				fClasspath.setText(selectedItem);
			}
		} 
		else 
		{
			DirectoryDialog dialog = new DirectoryDialog(getShell());
			
			if (fBrowseDialogTitle != null && fBrowseDialogTitle.trim().length() != 0)
				dialog.setText(fBrowseDialogTitle);
			else
				dialog.setMessage(FlexProjectUI.getString("FlexClasspathDialog.location.directory.message"));
			
			dialog.setFilterPath(fClasspath.getText());
			String selectedDirectory = dialog.open();
			if (selectedDirectory != null) 
			{
				IPath folderPath = new Path(selectedDirectory);
				// prune the paths and make it project relative
				if (project != null)
				{
					IPath fullProjectPath = project.getProject().getLocation();
					selectedDirectory = PathUtils.absoluteToRelative(folderPath, fullProjectPath).toOSString();
					folderPath = new Path(selectedDirectory);
				}
				
				// Handle paths that are inside of or outside of the project
				selectedDirectory = fixUpClasspath(selectedDirectory, true);
				
				fClasspath.setText(selectedDirectory);
			}
		}
	}

	protected void okPressed() 
	{
		// Only allow closing the dialog with a valid entry
		if (getEntry() == null)
			showError(true);
		else 
		{
			setReturnCode(OK);
			close();
		}
	}
	
	private void showError(boolean show) 
	{
		// Field changes can fire before createDialogArea creates the label, and then there is
		// nothing to update.
		if (fErrorText == null)
			return;
		
		fErrorText.setVisible(show);
		getButton(IDialogConstants.OK_ID).setEnabled(!show);
	}
	
	protected IActionScriptProjectSettings getClasspathContext()
	{
		IActionScriptProjectSettings context = null;
		
		if (fOriginalEntry != null)
		{
			context = fOriginalEntry.getContext();
		}
		else if (project != null)
		{
			context = project.getProjectSettings();
		}
		
		return context;
	}
	
	/**
	 * Returns null for anything not accepted: an empty field, an invalid name, the root, a missing
	 * file or folder with no {locale} token, or a duplicate of an existing entry. An unchanged
	 * edit returns the original entry itself.
	 */
	public IClassPathEntry getEntry() 
	{
		if (fClasspath == null)
			return null;

		String newPath = fClasspath.getText().trim();
		if (newPath.length() == 0)
			return null;

		if (fOriginalEntry != null)
		{
			IPath path = new Path(fOriginalEntry.getValue());
			IPath editedPath = new Path(newPath);

			// Note: variables aren't resolved here, so two paths that point
			// to the same location can still compare unequal
			
			// Compare the paths, with a case-insensitive comparison on Windows
			if (Platform.getOS().equals(Platform.OS_WIN32)) {
				// Windows file names are case-insensitive, so a change only in letter case counts
				// as unchanged.
				if (path.toOSString().equalsIgnoreCase(editedPath.toOSString()))
					return fOriginalEntry;
			} else {
				if (path.equals(editedPath))
					return fOriginalEntry;
			}
		}

		IPath path = new Path(newPath);

		IWorkspace workspace= ResourcesPlugin.getWorkspace();

		if (!path.isValidPath(newPath))
			return null;
		
		for (int i= 0, nSegments = path.segmentCount(); i < nSegments; i++) 
		{
			IStatus status= workspace.validateName(path.segment(i), IResource.FOLDER);
			if (!status.isOK())
				return null;
		}

		boolean hasLocale = path.toOSString().contains("{locale}");
		// The existence check uses the path resolved against the project settings, so variables
		// are expanded before looking on disk.
		IPath inPath = ClassPathEntryFactory.getResolvedPathForProjectSettings(path, true, project.getProjectSettings());

		// Reject the root, and ensure the referenced file/folder exists
		// unless the path contains a locale token.
		if (path.isRoot() || !(hasLocale || new File(inPath.toOSString()).exists()))
		{
			return null;
		} 
		else
		{
			// Make the path project-relative or variable-relative where possible
			newPath = fixUpClasspath(newPath, false);
			
			IClassPathEntry entry = ClassPathEntryFactory.newEntry(classpathEntryKind, newPath, getClasspathContext());
			
			if (classPath != null)
				for (IClassPathEntry existingEntry : classPath)
				{
					// Returning null here keeps the same entry from being added twice.
					if (existingEntry.equals(entry))
						return null;
				}
			
			// If editing the value, transfer the link type of the original
			// entry to the new one (except for kind 4)
			// Transfer other information we aren't otherwise supporting in the UI
			if (fOriginalEntry != null)
			{
				// The link type is not carried over when the entry kind is 4.
				if (classpathEntryKind != 4)
				{
					entry.setLinkType(fOriginalEntry.getLinkType());
				}

				if (fOriginalEntry.getSourceValue() != null)
					entry.setSourceValue(fOriginalEntry.getSourceValue());
				
				// The auto-extract and RSL URL settings are copied only when the link type is RSL.
				if (entry.getLinkType() == IClassPathEntry.LINK_TYPE_RSL)
				{
					entry.setAutoExtractSwf(fOriginalEntry.getAutoExtractSwf());
					if (fOriginalEntry.getRslUrl() != null)
						entry.setRslUrl(fOriginalEntry.getRslUrl());
				}
			}
			
			return entry;
		}
		
	}
}
