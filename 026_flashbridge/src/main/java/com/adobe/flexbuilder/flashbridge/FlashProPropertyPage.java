/*
 * Eclipse property page where the user keeps an ordered list of FLA/XFL target files for a
 * project, with one entry marked as the default. The list lives in a Tree: each item's text is a
 * path and its icon shows whether it is the default. Moves and removals swap text and image
 * between fixed items rather than moving the items themselves, and swapTreeItems keeps
 * currentDefaultIndex pointing at the moved content. Each edit sets the change flags, and
 * performOk later writes the paths in tree order, with the default index, through
 * FlashProProjectUtils.addFlashProNatureToProject.
 */
package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorerImages;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.ImageOverlay;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class FlashProPropertyPage extends PropertyPage
													implements SelectionListener
{
	private Tree targetFLATree;
	private Button addButton;
	private Button editButton;
	private Button removeButton;
	private Button upButton;
	private Button downButton;
	private Button setDefaultButton;
	
	/**
	 * Path text of the default item, assigned only in setDefault; performOk returns false while it
	 * is null or empty.
	 */
	private String targetFLATextStr;
	/**
	 * Tree index of the default item, or -1 when there is none.
	 */
	private int currentDefaultIndex;
	/**
	 * Set by every editing action; while false, performOk writes nothing and returns true.
	 */
	private boolean somethingChanged;
	/**
	 * Set by add, edit and set-default but not by remove or reorder; when set, performOk makes
	 * relative paths absolute and passes the flag on.
	 */
	private boolean needToCopyPaths;
	
	protected Control createContents(Composite parent)
	{
		noDefaultAndApplyButton();
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.FlashProfessionalPropertyPage");
		
		// State is reset before the controls are built because createFLAGroup calls populateTree,
		// which may call setDefault; resetting afterwards would discard the loaded default.
		currentDefaultIndex = -1;
		somethingChanged = false;
		needToCopyPaths = false;
		
		final Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: the tree on the left and the button column on the right, with the label
		// spanning both.
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		createControlGroups(composite);
		
		Dialog.applyDialogFont(composite);
		
		setMessage(FlashProProjectUtils.getString("propertyPageTitle"));
		
		return composite;
	}
	
	protected void createControlGroups(Composite parent)
	{
		createFLAGroup(parent);
	}
	
	protected void createFLAGroup(Composite composite)
	{
		Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
		label.setText(FlashProProjectUtils.getString("propertyPageTargetFLAsLabel"));
		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		gridData.horizontalSpan = 2;
		label.setLayoutData(gridData);
		
		// Single selection, since every action works on selection[0] only.
		targetFLATree = new Tree(composite, SWT.SINGLE);
		targetFLATree.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Selection changes reach widgetSelected, which refreshes the button states.
		targetFLATree.addSelectionListener(this);
		
		Composite buttonComposite = new Composite(composite, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END | GridData.VERTICAL_ALIGN_BEGINNING));
		GridLayout layout = new GridLayout();
		buttonComposite.setLayout(layout);
		
		addButton = new Button(buttonComposite, SWT.PUSH);
		addButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		addButton.setText(FlashProProjectUtils.getString("propertyPageAddButtonLabel"));
		addButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doAdd();
			}
		});
		
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		editButton.setText(FlashProProjectUtils.getString("propertyPageEditButtonLabel"));
		editButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doEdit();
			}
		});
		
		removeButton = new Button(buttonComposite, SWT.PUSH);
		removeButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		removeButton.setText(FlashProProjectUtils.getString("propertyPageRemoveButtonLabel"));
		removeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doRemove();
			}
		});
		
		upButton = new Button(buttonComposite, SWT.PUSH);
		upButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		upButton.setText(FlashProProjectUtils.getString("propertyPageUpButtonLabel"));
		upButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doUp();
			}
		});
		
		downButton = new Button(buttonComposite, SWT.PUSH);
		downButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		downButton.setText(FlashProProjectUtils.getString("propertyPageDownButtonLabel"));
		downButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doDown();
			}
		});
		
		// An empty label acts as a spacer between the move buttons and Set Default.
		Label separator = new Label(buttonComposite, SWT.NONE);
		separator.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		setDefaultButton = new Button(buttonComposite, SWT.PUSH);
		setDefaultButton.setText(FlashProProjectUtils.getString("propertyPageSetDefaultButtonLabel"));
		setDefaultButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				doSetDefault();
			}
		});
		
		// Runs after all buttons exist so that updateButtonEnablement can set their states.
		populateTree();
	}
	
	protected void doAdd()
	{
		browseForTargetFLA();
	}
	
	protected void doEdit()
	{
		if(targetFLATree.getSelectionCount() == 0)
			return;
		
		TreeItem[] selection = targetFLATree.getSelection();
		if(selection != null)
		{
			TreeItem ti = selection[0];
			String initialDir = ti.getText();
			// The dialog opens at the item's current text; a null or empty result, as on cancel,
			// leaves the item unchanged.
			String newLocation = showTargetFLADialog(initialDir);
			if(newLocation != null && newLocation.length() > 0)
			{
				ti.setText(newLocation);
				
				updateButtonEnablement();
				
				somethingChanged = true;
				needToCopyPaths = true;
			}
		}
	}
	
	protected void doRemove()
	{
		if(targetFLATree.getSelectionCount() == 0)
			return;
		
		TreeItem[] selection = targetFLATree.getSelection();
		if(selection != null)
		{
			TreeItem ti = selection[0];
			int index = targetFLATree.indexOf(ti);
			
			// Removal bubbles the selected content to the end by swapping each item with the next,
			// then truncates. Example: A,B,C removing A gives B,A,C, then B,C,A, then truncation
			// to B,C. Because swaps carry currentDefaultIndex along, a removed default ends at
			// numItems - 1, which the check below relies on.
			int i;
			int numItems = targetFLATree.getItemCount();
			for(i = index ; i < numItems - 1 ; i++)
			{
				TreeItem curItem = targetFLATree.getItem(i);
				TreeItem nextItem = targetFLATree.getItem(i + 1);
				
				swapTreeItems(curItem, nextItem);
			}
			
			targetFLATree.setItemCount(numItems - 1);
			
			// We just removed the default
			if(currentDefaultIndex == numItems - 1)
			{
				// Use the last item
				TreeItem lastTI = targetFLATree.getItem(numItems - 2);
				
				// The remaining last item, at numItems - 2, becomes the new default.
				setDefault(lastTI);
			}
			
			updateButtonEnablement();
			
			somethingChanged = true;
		}
	}
	
	protected void doUp()
	{
		if(targetFLATree.getSelectionCount() == 0)
			return;
		
		TreeItem[] selection = targetFLATree.getSelection();
		if(selection != null)
		{
			TreeItem ti = selection[0];
			int index = targetFLATree.indexOf(ti);
			// The first item cannot move up.
			if(index == 0)
				return;
			
			TreeItem beforeTI = targetFLATree.getItem(index - 1);
			if(beforeTI != null)
			{
				// Only the contents are exchanged, so selecting beforeTI keeps the selection on
				// the moved path.
				swapTreeItems(beforeTI, ti);
				
				targetFLATree.setSelection(beforeTI);
			}
			
			updateButtonEnablement();
			
			somethingChanged = true;
		}
	}
	
	protected void doDown()
	{
		if(targetFLATree.getSelectionCount() == 0)
			return;
		
		TreeItem[] selection = targetFLATree.getSelection();
		if(selection != null)
		{
			TreeItem ti = selection[0];
			int index = targetFLATree.indexOf(ti);
			int lastIndex = targetFLATree.getItemCount() - 1;
			// The last item cannot move down.
			if(index == lastIndex)
				return;
			
			TreeItem afterTI = targetFLATree.getItem(index + 1);
			if(afterTI != null)
			{
				// The selection moves to afterTI, which now holds the moved path.
				swapTreeItems(afterTI, ti);
				
				targetFLATree.setSelection(afterTI);
			}
			
			updateButtonEnablement();
			
			somethingChanged = true;
		}
	}
	
	// Swap the contents of the given items.
	// Note: You need to do a selection on one of them
	//       after a move.
	protected void swapTreeItems(TreeItem ti1, TreeItem ti2)
	{
		String ti1Text = ti1.getText();
		Image ti1Image = ti1.getImage();
		
		ti1.setText(ti2.getText());
		ti1.setImage(ti2.getImage());
		
		ti2.setText(ti1Text);
		ti2.setImage(ti1Image);
		
		// Also, swap the default index
		int ti1Index = targetFLATree.indexOf(ti1);
		int ti2Index = targetFLATree.indexOf(ti2);
		
		if(ti1Index == currentDefaultIndex)
			currentDefaultIndex = ti2Index;
		else if(ti2Index == currentDefaultIndex)
			currentDefaultIndex = ti1Index;
	}
	
	protected void doSetDefault()
	{
		if(targetFLATree.getSelectionCount() == 0)
			return;

		TreeItem[] selection = targetFLATree.getSelection();
		if(selection != null)
		{
			// Clear the old index
			if(currentDefaultIndex > -1)
			{
				TreeItem oldTI = targetFLATree.getItem(currentDefaultIndex);
				if(oldTI != null)
					setImageFLA(oldTI);
			}
			
			// Set the new default
			TreeItem ti = selection[0];
			setDefault(ti);
			
			updateButtonEnablement();
			
			somethingChanged = true;
			needToCopyPaths = true;
		}
	}
	
	protected void setDefault(TreeItem ti)
	{
		// The index, the cached text and the icon are updated together; the default icon adds a
		// second overlay to the plain FLA image used by setImageFLA.
		currentDefaultIndex = targetFLATree.indexOf(ti);
		
		// Make certain that the targetFLATextStr is up-to-date
		targetFLATextStr = ti.getText();
		
		// Set the image to the current fla image
		Image flaIconImage = FlexImageDatabase.get(FlexPackageExplorerImages.FLA_ICON);
		ImageOverlay runnableOvr = new ImageOverlay("fla_app_overlay_whiteout.png", 0);
		ImageOverlay defaultOvr = new ImageOverlay("/icons/project/ovr/fb_app_main_overlay.png", 1);
		Image img = FlexImageDatabase.getOverlayImage(new ImageOverlay[]{runnableOvr, defaultOvr}, flaIconImage);
		ti.setImage(img);
	}
	
	protected String showTargetFLADialog(String initialDir)
	{
		FileDialog dialog = new FileDialog(getShell());
		dialog.setText(FlashProProjectUtils.getString("propertyPageEditTargetFLA"));
		// A single filter entry matches both .fla and .xfl files.
		String[] extensions = { "*.fla;*.xfl" };
		dialog.setFilterExtensions(extensions);
		
		dialog.setFilterPath(initialDir);
		
		String newFLAStr = dialog.open();
		// dialog.open returns null on cancel. A chosen path is passed through fixUpClasspath when
		// the project resolves to an ActionScript or Flex project; otherwise it is returned
		// unchanged.
		if(newFLAStr != null)
		{
			IActionScriptProject asProject = getActionScriptProject();
			if(asProject != null)
				return FlashProProjectUtils.fixUpClasspath(getProject(), asProject.getProjectSettings(), newFLAStr);
		}
		
		return newFLAStr;
	}
	
	protected void browseForTargetFLA()
	{
		IPath projectLocation = getProjectLocation();
		// Without a project location, nothing is added.
		if(projectLocation == null)
			return;
		
		String initialDir = projectLocation.toOSString();
		String newLocation = showTargetFLADialog(initialDir);
		
		if(newLocation != null)
		{
			int numFLAs = targetFLATree.getItemCount();
			int i;
			for(i = 0 ; i < numFLAs ; i++)
			{
				TreeItem ti = targetFLATree.getItem(i);
				if(ti != null)
				{
					// Paths are compared without regard to case; a duplicate ends the add
					// silently.
					if(ti.getText().equalsIgnoreCase(newLocation))
						return;
				}
			}
			
			// Add the new item to the tree.
			targetFLATree.setItemCount(numFLAs + 1);
			TreeItem ti = targetFLATree.getItem(numFLAs);
			if(ti != null)
			{
				ti.setText(newLocation);
			}
			
			// If it is the first item, make it the default
			if(numFLAs == 0)
			{
				setDefault(ti);
			}
			
			updateButtonEnablement();
			
			somethingChanged = true;
			needToCopyPaths = true;
		}
	}
	
	protected IProject getProject()
	{
		IProject project = null;
		// The page element may be the project itself or something that adapts to one.
		IAdaptable adaptable = getElement();
		if(adaptable instanceof IProject)
			project = (IProject) adaptable;
		else
			project = adaptable.getAdapter(IProject.class);
		
		return project;
	}
	
	protected IActionScriptProject getActionScriptProject()
	{
		return FlexProjectManager.getActionScriptOrFlexProject(getProject());
	}
	
	protected String getTargetFLAForProject()
	{
		IActionScriptProject asProject = getActionScriptProject();
		if(asProject != null)
			return FlashProProjectUtils.getTargetFLAPath(asProject);
		
		return null;
	}
	
	protected IPath getProjectLocation()
	{
		IProject project = getProject();
		return project != null ? project.getLocation() : null;
	}
	
	protected void populateTree()
	{
		IProject project = getProject();
		if(project == null)
			return;
		
		// Paths and the default index are read from the project's stored settings; if no index
		// matches a row, no default is set and currentDefaultIndex stays -1.
		String[] flashProFiles = FlashProProjectUtils.getFlashProFiles(project, false);
		
		targetFLATree.setItemCount(flashProFiles.length);
		
		int defaultIndex = FlashProProjectUtils.getFlashProFilesDefaultIndex(project);
		
		int i;
		for(i = 0 ; i < flashProFiles.length ; i++)
		{
			TreeItem ti = targetFLATree.getItem(i);
			if(ti != null)
			{
				ti.setText(flashProFiles[i]);
				
				if(i == defaultIndex)
					setDefault(ti);
				else
					setImageFLA(ti);
			}
		}
		
		updateButtonEnablement();
	}
	
	private static void setImageFLA(TreeItem item)
	{
		ImageOverlay runnableOvr = new ImageOverlay("fla_app_overlay_whiteout.png", 0);
		Image flaIconImage = FlexImageDatabase.get(FlexPackageExplorerImages.FLA_ICON);
		
		item.setImage(FlexImageDatabase.getOverlayImage(new ImageOverlay[]{runnableOvr}, flaIconImage));
	}
	
	protected void updateButtonEnablement()
	{
		// All buttons are enabled first, and each rule below only disables, so the rules combine
		// without depending on order.
		checkAndSetEnabled(addButton, true);
		checkAndSetEnabled(editButton, true);
		checkAndSetEnabled(removeButton, true);
		checkAndSetEnabled(upButton, true);
		checkAndSetEnabled(downButton, true);
		checkAndSetEnabled(setDefaultButton, true);
		
		int numItems = targetFLATree.getItemCount();
		// With one item, only Add and Edit stay usable.
		if(numItems == 1)
		{
			// If there's one, don't let the user remove it,
			// change the default or move it.
			checkAndSetEnabled(removeButton, false);
			checkAndSetEnabled(upButton, false);
			checkAndSetEnabled(downButton, false);
			checkAndSetEnabled(setDefaultButton, false);
		}
		
		TreeItem[] selection = targetFLATree.getSelection();
		if(selection != null && selection.length > 0)
		{
			TreeItem ti = selection[0];
			
			int tiIndex = targetFLATree.indexOf(ti);
			// The first row cannot move up and the last row cannot move down.
			if(tiIndex == 0)
				checkAndSetEnabled(upButton, false);
			else if(tiIndex == numItems - 1)
				checkAndSetEnabled(downButton, false);
			
			// Set Default is pointless on the row that is already the default.
			if(currentDefaultIndex == tiIndex)
				checkAndSetEnabled(setDefaultButton, false);
		}
		else
		{
			// Without a selection, Add is the only action left.
			checkAndSetEnabled(editButton, false);
			checkAndSetEnabled(removeButton, false);
			checkAndSetEnabled(upButton, false);
			checkAndSetEnabled(downButton, false);
			checkAndSetEnabled(setDefaultButton, false);
		}
	}
	
	private void checkAndSetEnabled(Button button, boolean enabled)
	{
		// Skips buttons that are still null or already disposed.
		if(button != null && ! button.isDisposed())
			button.setEnabled(enabled);
	}
	
	public boolean performOk()
	{
		if(!somethingChanged)
			return true; // we did nothing
		
		if(targetFLATextStr == null || targetFLATextStr.length() <= 0)
			return false; // can't be empty
		
		IActionScriptProject asProject = getActionScriptProject();
		if(asProject != null)
		{
			IProject project = asProject.getProject();
			if(project != null)
			{
				IPath projectLoc = project.getLocation();
				if(projectLoc != null)
				{
					// Do the writing.
					int numFiles = targetFLATree.getItemCount();
					
					// Run through the tree and pull out the items's text, in the current order
					String[] targetFiles = new String[numFiles];
					
					int i;
					for(i = 0 ; i < numFiles ; i++)
					{
						TreeItem curItem = targetFLATree.getItem(i);
						String curItemText = curItem.getText();
						
						if(needToCopyPaths)
						{
							// Only relative paths are rewritten, resolved against the project
							// location and settings by makeAbsolute.
							IPath curPath = new Path(curItemText);
							if(! curPath.isAbsolute())
								curItemText = FlashProProjectUtils.makeAbsolute(curPath, projectLoc, project, asProject.getProjectSettings());
						}
						
						targetFiles[i] = curItemText;
					}
					
					FlashProProjectUtils.addFlashProNatureToProject(asProject, targetFiles, currentDefaultIndex, needToCopyPaths);
					
					return true;
				}
			}
		}
		
		// Returning false, when there is no ActionScript project or no location, keeps the OK from
		// completing.
		return false;
	}
	
	public void widgetDefaultSelected(SelectionEvent e)
	{
		// Both selection callbacks only refresh button enablement.
		updateButtonEnablement();
	}
	
	public void widgetSelected(SelectionEvent e)
	{
		updateButtonEnablement();
	}
}
