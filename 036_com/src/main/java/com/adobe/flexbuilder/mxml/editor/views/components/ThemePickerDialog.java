/*
 * Lets the user pick a project theme from image tiles in a Gallery, arranged under expandable
 * group items. createDialogArea sorts each visible theme into a group by its SDK flag,
 * compatibility and category. setGallerySelection then preselects the project's current theme, or
 * the default theme's tile if the current one is not found. The button bar adds import, delete and
 * a link. An import runs AddFlexThemeDialog and ThemeImportUtility, then addExternalThemeItem,
 * which uses re-import state copied from FlexThemeUtility to drop the theme's old tile. After the
 * dialog closes, callers read getTheme, hasThemeChanged and hasThemeDeleted.
 */
package com.adobe.flexbuilder.mxml.editor.views.components;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.themes.FlexTheme;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.utils.AddFlexThemeDialog;
import com.adobe.flexbuilder.project.ui.utils.ThemeImportUtility;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TreeAdapter;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Dialog for selecting a theme for a project.
 */
public class ThemePickerDialog extends TrayDialog
{
	private Gallery gallery;
	private IActionScriptProject project;
	/**
	 * Tile of the SDK theme whose name matches the default theme, set by addItemDescription; it is
	 * the fallback selection.
	 */
	private GalleryItem defaultItem = null;
	/**
	 * Tile and group most recently made by addExternalThemeItem; after an import the group is
	 * expanded and scrolled to the tile.
	 */
	private GalleryItem newItem = null;
	private GalleryItem gumboGroup = null;
	private GalleryItem haloGroup = null;
	private GalleryItem mobileGroup = null;
	private GalleryItem newGroup = null;
	/**
	 * Re-import state copied from FlexThemeUtility after an import; when isNew is false and both
	 * names are set, addExternalThemeItem first removes the tile they name.
	 */
	private boolean isNew = true;
	private String previousThemeName = "";
	private String previousGroup = "";
	/**
	 * Set by a selection or a confirming double-click and never reset in this class.
	 */
	private boolean themeChanged;
	private boolean themeDeleted = false;
	
	public ThemePickerDialog(Shell shell_, IActionScriptProject proj)
	{
		super(shell_);
		project = proj;
		// Adds SWT.RESIZE to the inherited style so the dialog can be resized.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	private Color themeLinkColor;
	/**
	 * Selected theme, but also an input to addExternalThemeItem, which reads its category; the
	 * build loop and the import handler assign it before that call.
	 */
	private IFlexTheme theme;

	public IFlexTheme getTheme()
	{
		return this.theme;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent_)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent_, "com.adobe.flexbuilder.help.ThemePickerDialog"); //$NON-NLS-1$
		Composite c = (Composite) super.createDialogArea(parent_);
	      
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.FILL;
		gridData.verticalAlignment = SWT.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		
        Display display = parent_.getDisplay();
        
		// Tiles are laid out 155 wide and 125 high; auto margin spreads the spare width between
		// them.
		gallery = new Gallery(c, SWT.V_SCROLL | SWT.BORDER);
		gallery.setLayoutData(gridData);
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(2);
		gr.setItemHeight(125);
		gr.setItemWidth(155);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);
		gallery.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					GalleryItem[] items = gallery.getSelection();
					if (items.length > 0)
					{
						// With several tiles selected, the last one becomes the theme.
						theme = (IFlexTheme)items[items.length-1].getData("theme");
						themeChanged = true;
					}
				}			
			});

		// Double-clicking on an already selected item is a confirmation...
		gallery.addMouseListener(new MouseAdapter()
			{
				public void mouseDoubleClick(MouseEvent e)
				{
					GalleryItem[] items = gallery.getSelection();
					if (items.length > 0)
					{
						// Confirms only when the tile under the pointer is the last selected tile;
						// a double-click anywhere else changes nothing. okPressed then closes the
						// dialog.
						GalleryItem clickedItem = gallery.getItem(new Point(e.x, e.y));
						GalleryItem selectedItem = items[items.length-1];
						if (clickedItem == selectedItem)
						{
							theme = (IFlexTheme)selectedItem.getData("theme");
							themeChanged = true;
							okPressed();
						}
					}
				}			
			});

		// Show the first item in the group when the group is expanded.
		gallery.addTreeListener(new TreeAdapter()
			{
				public void treeExpanded(TreeEvent e)
				{
					// The null check covers a group with no tiles.
					GalleryItem item = ((GalleryItem)e.item).getItem(0);
					if (item != null)
					{
						gallery.showItem(item);
					}
				}			
			});
				
		gallery.addKeyListener(new KeyAdapter()
			{
				public void keyReleased(KeyEvent e)
				{
					// The Delete key uses the same path as the delete button.
					if (e.keyCode == SWT.DEL)
					{						
						deleteTheme();
					}				
				}
			});
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);

		IActionScriptProjectSettings settings = project.getProjectSettings();
		// Visible themes are filtered by the mobile, MX-only and Spark-only flags of this project.
		IFlexTheme[] flexThemes = FlexThemeUtility.getVisibleThemes(isMobileProject(), project.isSDK4MXOnlyProject(), project.isSDK4SparkOnlyProject(), settings).toArray(new IFlexTheme[0]);
	
		// Groups are created before any tile so their order is fixed; the gumbo and halo groups
		// are removed after the loop if still empty.
		gumboGroup = new GalleryItem(gallery, SWT.NONE);
		gumboGroup.setText(Messages.getString("ComponentsView.adobeThemes")); //$NON-NLS-1$
		gumboGroup.setExpanded(false);
		
		haloGroup = new GalleryItem(gallery, SWT.NONE);
        haloGroup.setText(Messages.getString("ThemePickerDialog.haloGroup")); //$NON-NLS-1$
		haloGroup.setExpanded(false);

		if (isMobileProject())
		{
			mobileGroup = new GalleryItem(gallery, SWT.NONE);
			mobileGroup.setText(Messages.getString("ThemePickerDialog.mobileGroup")); //$NON-NLS-1$
			mobileGroup.setExpanded(false);			
		}
		GalleryItem item;
		int len = flexThemes.length;
		for (int i=0; i<len; ++i)
		{
			// SDK themes with compatibility "Gumbo" are skipped in MX-only projects and otherwise
			// go to gumboGroup, or to a category group when a category is set. "Mobile" themes
			// follow the same rule with mobileGroup. Any other SDK theme goes to haloGroup.
			if(flexThemes[i].isSDK())
			{
				if(flexThemes[i].getCompatibility().equals("Gumbo")) //$NON-NLS-1$
				{
					if(project.isSDK4MXOnlyProject())
						continue;
					else
					{
						if(StringUtils.isEmpty(flexThemes[i].getCategory()))
							item = new GalleryItem(gumboGroup, SWT.NONE);
						else
							item = getGalleryItem(flexThemes[i].getCategory());					
					}
				}
				else if(flexThemes[i].getCompatibility().equals("Mobile")) //$NON-NLS-1$
				{
					if(StringUtils.isEmpty(flexThemes[i].getCategory()))
						item = new GalleryItem(mobileGroup, SWT.NONE);
					else
						item = getGalleryItem(flexThemes[i].getCategory());
				}
				else
				{
					item = new GalleryItem(haloGroup, SWT.NONE);
				}
				addItemDescription(item, flexThemes[i], display);
			}
			else
			{
				// addExternalThemeItem reads the category from the field, so it must be set first;
				// after the loop the field holds the last non-SDK theme.
				theme = flexThemes[i];
				item = addExternalThemeItem();
				addItemDescription(item, flexThemes[i], display);
			}
		}

		//If we got blank gumbo group remove it from the gallery
		if(gumboGroup.getItemCount() <= 0)
			gallery.remove(gumboGroup);
		//If we got blank halo group remove it from the gallery	
		if(haloGroup.getItemCount() <= 0)
			gallery.remove(haloGroup);					

		// Runs after every tile exists, because the match scans all groups.
		setGallerySelection(defaultItem);
		
        return c;
	}
	
	/**
	 * Mobile means an AIR-based project that is not a desktop project; every other project type
	 * counts as not mobile.
	 */
	private boolean isMobileProject() {
		if (project instanceof IAIRBasedProject) {
			return !((IAIRBasedProject) project).isDesktopProject();
		}
		return false;
	}

	/**
	 * Lays out the help control and the theme import/delete/link row
	 * before the standard dialog buttons.
	 */
	protected Control createButtonBar(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
			// create a layout with spacing and margins appropriate for the font
			// size.
			GridLayout layout = new GridLayout();
			layout.numColumns = 0; // Adjusted by the buttons created
			layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
			layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
			layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
			layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
			composite.setLayout(layout);
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_CENTER);
			composite.setLayoutData(data);
			composite.setFont(parent.getFont());
		// Order sets the row: help control, then the theme controls, then the standard buttons,
		// each adding a grid column.
		Control helpControl = createHelpControl(composite);
		((GridData)helpControl.getLayoutData()).horizontalIndent = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		createMoreThemesLayer(composite);
		// Add the buttons to the button bar.
		createButtonsForButtonBar(composite);
		return composite;
	}

	private void addItemDescription(GalleryItem item, IFlexTheme theme, Display display)
	{
		// The description is the location, the separator and the main file, for example "/t/x" and
		// "x.css" giving "/t/x/x.css" on Unix. setGallerySelection compares against this same
		// string.
		String themeLocation = theme.getLocation(project.getProjectSettings()).toString();
		item.setDescription(themeLocation + File.separator + theme.getMain());
		// Only SDK themes can be the default, and the name match ignores case. The added suffix
		// changes the label, so setGallerySelection's exact name match cannot pick this tile; it
		// is reached through the defaultItem fallback.
		if(theme.isSDK() && (theme.getName()).equalsIgnoreCase((FlexThemeUtility.getDefaultTheme(project.isSDK4MXOnlyProject(), project.getProjectSettings(), isMobileProject())).getName()))
		{
			defaultItem = item;
			if(theme instanceof FlexTheme)
				((FlexTheme)theme).setDefault(true);
			item.setText(theme.getName()+" ("+FlexProjectUI.getString("ThemePropertyPage.default")+")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else
		{
			item.setText(theme.getName());
		}

		item.setData("theme", theme); //$NON-NLS-1$
        // Each tile loads its own preview image for this display.
        Image image = ThemeImportUtility.getPreviewImage(theme, project, display);
		item.setImage(image);
	}

	private GalleryItem addExternalThemeItem()
	{
		GalleryItem group;
		GalleryItem item = null;		
		String categoryName = theme.getCategory();
		GalleryItem[] gItems;
		boolean groupExists;
				
		// On re-import, remove the previously added item of the theme.
		if (!isNew && previousThemeName != "" && previousGroup != "")//$NON-NLS-1$//$NON-NLS-2$
		{
			groupExists = false;			
			group = null;
			// Finds the group labelled previousGroup, removes its first tile labelled
			// previousThemeName, and drops the group if that leaves it empty.
			for (int j = 0; j < gallery.getItemCount(); j++)
			{
				group = gallery.getItem(j);
				if (group.getText().equals(previousGroup))
				{
					groupExists = true;
					break;
				}
			}
			if (groupExists)
			{
				if(group != null)
				{
					gItems = group.getItems();
					for (int j = 0; j < gItems.length; j++)
					{
						if (gItems[j].getText().equals(previousThemeName))
						{
							group.remove(j);
							if (group.getItemCount() == 0)
								gallery.remove(group);
							break;								
						}
					}
				}
			}
		}

		// A group already labelled with the category receives the tile as it is.
		groupExists = false;		
		group = null;
        for (int j = 0; j < gallery.getItemCount(); j++)
		{
        	group = gallery.getItem(j);
        	if (group.getText().equals(categoryName))
        	{
        		groupExists = true;
        		break;
        	}
		}
        if (!groupExists)
        {
    		boolean otherGroupExists = false;
            // With no matching group, the "" and "Other" (any case) categories share one localized
            // other group, created only once; any other category gets a new group with its own
            // name.
            if (categoryName == "" || categoryName.equalsIgnoreCase("Other"))//$NON-NLS-1$ //$NON-NLS-2$
            {
                for (int j = 0; j < gallery.getItemCount(); j++)
        		{
                	group = gallery.getItem(j);
                	if (group.getText().equals(FlexProjectUI.getString("ThemePropertyPage.other")))//$NON-NLS-1$
                	{
                		otherGroupExists = true;
                		break;
                	}
        		}
                if(!otherGroupExists)
                {
                	group = new GalleryItem(gallery, SWT.NONE);
                	group.setText(FlexProjectUI.getString("ThemePropertyPage.other"));//$NON-NLS-1$
                }
            }
            else
            {
            	group = new GalleryItem(gallery, SWT.NONE);
            	group.setText(categoryName);
            }
        } 
        item = new GalleryItem(group, SWT.NONE);
        // Kept so the import handler can expand this group and scroll to the tile.
        newGroup = group;
        newItem = item;
		return item;		
	}
	
	
	private void setGallerySelection(GalleryItem defaultItem)
	{
		boolean hasTheme = false;
		// One-element array because Gallery.setSelection takes an array.
		GalleryItem[] selectedItems = new GalleryItem[1];
		GalleryItem groupItem = null;
		IFlexTheme currentTheme = project.getProjectSettings().getFlexTheme();
		if (currentTheme != null)
		{
			String themeName = currentTheme.getName();
			String themeLocation = currentTheme.getLocation(project.getProjectSettings()).toString();

			// Select the item matching the project's current theme.
			for (int i = 0, groupLen = gallery.getItemCount(); i < groupLen; ++i)
			{
				GalleryItem gItem = gallery.getItem(i);
				for (int j = 0, itemLen = gItem.getItemCount(); j < itemLen; ++j)
				{
					// Both name and description must match, so two themes with the same name in
					// different folders stay apart. If several tiles match, the last one scanned
					// wins because the loops do not stop.
					if (gItem.getItem(j).getText().equals(themeName)
							&& gItem.getItem(j).getDescription().equals(themeLocation + File.separator + currentTheme.getMain()))
					{
						selectedItems[0] = gItem.getItem(j);
						groupItem = gItem;
						hasTheme = true;
					}
				}
			}
			if (hasTheme && groupItem != null)
			{
				groupItem.setExpanded(true);
				gallery.setSelection(selectedItems); 
			}
		}
		// When the current theme is missing or not found, the default tile and its group are used;
		// with no default tile, nothing is selected.
		if (!hasTheme)
		{
			if (defaultItem != null)
			{
				defaultItem.getParentItem().setExpanded(true);
				selectedItems[0] = defaultItem;
				gallery.setSelection(selectedItems);
			}
		}
	}
	
	protected void createMoreThemesLayer(Composite parent)
	{
		((GridLayout)parent.getLayout()).numColumns++;
		Composite pathsComposite = new EnablingComposite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		pathsComposite.setLayout(layout);
		pathsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		Button importButton = new Button(pathsComposite, SWT.NONE);
		importButton.setText(Messages.getString("ComponentsView.importThemes")); //$NON-NLS-1$
		Button deleteButton = new Button(pathsComposite, SWT.NONE);
		deleteButton.setText(Messages.getString("ThemePickerDialog.deleteButton")); //$NON-NLS-1$

		importButton.addSelectionListener(new ImportSelectionAdapter());
		deleteButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				deleteTheme();
			}
		});

		Link moreThemeLink = new Link(pathsComposite, SWT.NONE);
		// The color is made here and disposed with the link, so its lifetime follows the link's.
		themeLinkColor = new Color(null, 0, 0, 255);
		moreThemeLink.setForeground(themeLinkColor);
		moreThemeLink.setText("<A>" + Messages.getString("ComponentsView.findMoreThemes") + "</A>"); //$NON-NLS-1$ //$NON-NLS-2$
		moreThemeLink.setEnabled(true);
		moreThemeLink.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Opens the localized web page with the system's default program.
				Program.launch(LocalizationUtil.localizeGoURL("http://www.adobe.com/go/getflextheme")); //$NON-NLS-1$
			}
		});
		moreThemeLink.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				themeLinkColor.dispose();
			}
		});
	}
	
	public boolean hasThemeChanged()
	{
		return themeChanged;
	}
	
	public boolean hasThemeDeleted()
	{
		return themeDeleted;
	}
	
	/**
	 * Delete the selected Theme.
	 */
	private void deleteTheme()
	{
		// Uses only the first selected tile, unlike the selection listener, which takes the last.
		GalleryItem[] items = gallery.getSelection();
		if (items == null || items.length == 0)
		{
			MessageDialog.openInformation(getShell(),
					Messages.getString("ThemePickerDialog.noThemeTitle"),
					Messages.getString("ThemePickerDialog.noThemeMessage"));
			return;
		}
		IFlexTheme delTheme = (IFlexTheme)items[0].getData("theme");
		// SDK themes cannot be deleted and only produce an error dialog.
		if (delTheme.isSDK())
		{
			MessageDialog.openError(getShell(),
					Messages.getString("ThemePickerDialog.deleteErrorTitle"),
					Messages.getString("ThemePickerDialog.deleteErrorMessage"));
		} else
		{
			boolean status = MessageDialog.openConfirm(getShell(), 
					Messages.getString("ThemePickerDialog.deleteWarningTitle"), 
					Messages.getString("ThemePickerDialog.deleteWarningMessage"));
			if (status)
			{
				// After the user confirms, the theme is removed from the project settings, its
				// tile is disposed, and themeDeleted is set for the caller.
				FlexThemeUtility.deleteTheme(delTheme, project.getProjectSettings());
				items[0].dispose();
				themeDeleted = true;
			}	
		}
	}
	
	class ImportSelectionAdapter extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent evt)
		{
			AddFlexThemeDialog dialog = new AddFlexThemeDialog(getShell(), project.getProjectSettings());
			String dlgTitle = isMobileProject() ? Messages.getString("ComponentsView.addMobileTheme") : Messages.getString("ComponentsView.addTheme");
			dialog.setTitle(dlgTitle);
			int status = dialog.open();
			// Cancel leaves the gallery and all fields unchanged.
			if (status == InputDialog.CANCEL)
			{
				return;
			}
			if (dialog.getThemeLocation() != null)
			{
				String copiedLocation = ThemeImportUtility.importTheme(dialog.getThemeLocation(),
						dialog.getThemeName(), dialog.isCopySelected(), getShell(),
						dialog.getThemeSourceLocation(), isMobileProject());

				if (copiedLocation != "")
				{
					// Must be copied before addExternalThemeItem runs, because it decides whether
					// an older tile of the same theme is removed.
					isNew = FlexThemeUtility.isNew;
					previousThemeName = FlexThemeUtility.previousThemeName;
					previousGroup = FlexThemeUtility.previousGroup;

					File copiedToDir = new File(copiedLocation);
					// Reads the theme from metadata.xml in the directory it was copied to; the
					// field assignment also feeds addExternalThemeItem its category.
					theme = FlexThemeUtility.getThemeFromMetadata(
							copiedToDir.getAbsolutePath() + File.separator + "metadata.xml", project.getProjectSettings()); //$NON-NLS-1$

					// Only themes that apply to the project's SDK version get a tile, but
					// validateSDKVersion runs either way.
					if (FlexThemeUtility.isApplicable(theme, project.getProjectSettings().getFlexSDK().getVersion()))
					{
						GalleryItem item = addExternalThemeItem();
						addItemDescription(item, theme, getShell().getDisplay());
						// Reapplies the current or default selection, then expands the new tile's
						// group and scrolls to it.
						setGallerySelection(defaultItem);
						if (newGroup != null) {
							newGroup.setExpanded(true);
							gallery.showItem(newItem);
						}
					}
					ThemeImportUtility.validateSDKVersion(theme, project, getShell());
				}
			}
		}
	}
	
	private GalleryItem getGalleryItem(String groupName)
	{
		GalleryItem group = null;
		GalleryItem subItem = null;
		String localisedGroupName = groupName;
		// Two known category names map to localized labels; any other name is used as its own
		// label.
		if(groupName.equals("Flex 4 Graphical Samples"))
			localisedGroupName = Messages.getString("ThemePickerDialog.sample.GraphicalThemesGroup");
		else if(groupName.equals("Flex 4 CSS Samples"))
			localisedGroupName = Messages.getString("ThemePickerDialog.sample.CSSThemesGroup");
		// The last top-level group with the label is reused, so themes sharing a category share
		// one group; a new group is created only when none matches.
		for (int j = 0; j < gallery.getItemCount(); j++)
		{
			if(gallery.getItem(j).getText().equals(localisedGroupName))
			{
				group = gallery.getItem(j);
			}	
		}
		if(group == null)
		{
			group = new GalleryItem(gallery, SWT.NONE);
		}
		group.setText(localisedGroupName);
		subItem = new GalleryItem(group, SWT.NONE);
		
		return subItem;
	}
}
