/*
 * Builds a Nebula gallery of Flex themes for a project theme property page, placing each theme in
 * an Adobe, Halo, mobile, category or "other" group, and lets the user select, double-click to
 * apply, import or delete a theme. The public createThemeUI(Composite, boolean) builds the gallery
 * through createThemeUI(Composite), then adds the import and delete buttons and the more-themes
 * link through createMoreThemesLayer. A selection stores the chosen theme in the shared theme
 * field, sets themeChanged and notifies Observable observers with ID_THEME. The theme field is
 * also the input to addExternalThemeItem, so callers set it before calling that method.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.themes.FlexTheme;
import com.adobe.flexbuilder.project.themes.FlexThemeUtility;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.properties.ThemePropertyPage;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.io.File;
import java.util.Observable;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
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

/**
 * Extends Observable so the owning page can listen for theme changes.
 */
public class ThemePropertiesPane extends Observable {

	/**
	 * Argument passed to observers whenever the selected theme changes; it is the only event id
	 * this class fires.
	 */
	public static final Integer ID_THEME = new Integer(1);
	
	private IActionScriptProject project;
	
	/**
	 * The parent page of this theme pane.
	 */
	private ThemePropertyPage parentPage;
	
	/**
	 * The shell where this UI is posted.
	 */
	private Shell shell;
	
	/**
	 * These three fields describe the last import; when isNew is false and both names are
	 * non-empty, addExternalThemeItem first removes the item named previousThemeName from the
	 * group named previousGroup.
	 */
	private boolean isNew = true;
	private String previousThemeName = "";
	private String previousGroup = "";
	
	//UI controls definition begins here
	private Composite themesComposite;
	
	/**
	 * Holds top-level group items whose children are theme items, each child carrying its
	 * IFlexTheme under the data key "theme"; group items carry no such data.
	 */
	private Gallery gallery;
	/**
	 * Set by addItemDescription for the SDK default theme and used by setGallerySelection as the
	 * fallback selection.
	 */
	private GalleryItem defaultItem = null;
	/**
	 * Last item and group created by addExternalThemeItem, used after an import to expand that
	 * group and scroll to the item.
	 */
	private GalleryItem newItem = null;
	private GalleryItem gumboGroup = null;
	private GalleryItem mobileGroup = null;
	private GalleryItem haloGroup = null;
	private GalleryItem newGroup = null;
	
	/**
	 * Set by any gallery selection event or applying double-click and never reset here; read
	 * through hasThemeChanged.
	 */
	protected boolean themeChanged;
	/**
	 * Set only after a non-SDK theme has been deleted and confirmed in deleteTheme.
	 */
	boolean themeDeleted = false;
	
	//the selected or newly imported theme
	private IFlexTheme theme;
	
	//more theme link color
	private Color moreThemeLinkColor;
	
	
	/**
	 * Creates the pane for the given page, shell and project.
	 */
	public ThemePropertiesPane(ThemePropertyPage parent, Shell shell, IActionScriptProject asProject)
	{
		project = asProject;
		this.shell = shell;
		parentPage = parent;
	}
	
	/**
	 * Returns the selected or imported theme.
	 */
	public IFlexTheme getTheme() {
		return theme;
	}
	
	
	/**
	 * Builds the bordered composite and gallery, registers the listeners, creates the fixed
	 * groups, fills them, removes empty groups and finally selects the current theme.
	 */
	protected void createThemeUI(Composite parent) 
	{
		themesComposite = new Composite(parent, SWT.BORDER);
		final GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		themesComposite.setLayout(layout);
		//Fill out theme Composite
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Minimum width keeps the gallery from collapsing to a very narrow column.
		data.minimumWidth = 500;
		themesComposite.setLayoutData(data);
		themesComposite.setEnabled(true);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		
		Display display = parent.getDisplay();
		gallery = new Gallery(themesComposite, SWT.V_SCROLL);
		gallery.setLayoutData(gridData);
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(2); 
		// Each cell is 155 by 125 pixels; auto margin spreads the spare width between columns.
		gr.setItemHeight(125);
		gr.setItemWidth(155);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);
		
		gallery.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GalleryItem[] items = gallery.getSelection();
				if (items.length > 0)
				{
					// The last selected item is taken as the choice; selecting a group header
					// stores a null theme because groups carry no "theme" data.
					theme = (IFlexTheme) items[items.length - 1].getData("theme");
					themeChanged = true;
					fireEvent(ID_THEME);
				}
			}
		});

		gallery.addMouseListener(new MouseAdapter() {
			
			/**
			 * Double clicking on a theme chooses that theme,
			 * performs OK on the page and closes the dialog.
			 */
			public void mouseDoubleClick(MouseEvent e) {
				
				final GalleryItem[] items = gallery.getSelection();
				if(items.length > 0)
				{
					// The item under the cursor must equal the selected item, so a double-click on
					// empty space or on a different item applies nothing; the null check excludes
					// group headers.
					final GalleryItem clickedItem = gallery.getItem(new Point(e.x, e.y));
					final GalleryItem selectedItem = items[items.length - 1];
					
					if(clickedItem == selectedItem && selectedItem.getData("theme") != null)
					{
						theme = (IFlexTheme) selectedItem.getData("theme");
						themeChanged = true;
						fireEvent(ID_THEME);
						// performOk runs first so the choice is applied before the dialog closes;
						// the cast expects the page container to be a PreferenceDialog.
						parentPage.performOk();
						((PreferenceDialog)parentPage.getContainer()).close();
					}
				}
				
			}
		});

		gallery.addTreeListener(new TreeAdapter() {
			
			public void treeExpanded(final TreeEvent e) {
				
				// On expansion, the group's first child is scrolled into view so the newly
				// revealed themes are visible.
				final GalleryItem item = ((GalleryItem) e.item).getItem(0);
				if (item != null)
				{
					gallery.showItem(item);
				}
			}
		});
		
		gallery.addKeyListener(new KeyAdapter() {
			
			/**
			 * Deletes the selected theme when the Delete key is released
			 */
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == 127)
				{
					deleteTheme();
				}
			}
		});

		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		gallery.setItemRenderer(ir);
		
		//fill out contents of the gallery
		IFlexTheme[] flexThemes = FlexThemeUtility.getVisibleThemes(
				isMobileProject(), project.isSDK4MXOnlyProject(), project.isSDK4SparkOnlyProject(), project.getProjectSettings()).toArray(
				new IFlexTheme[0]);
		int len = flexThemes.length;
		
		//default group creation
		final GalleryItem gumboGroup = new GalleryItem(gallery, 0);
		this.gumboGroup = gumboGroup;
		gumboGroup.setText(FlexProjectUI.getString("ThemePropertyPage.adobeThemes"));
		gumboGroup.setExpanded(false);
		
		final GalleryItem haloGroup = new GalleryItem(gallery, 0);
		this.haloGroup = haloGroup;
		haloGroup.setText(FlexProjectUI.getString("ThemePropertiesPane.haloThemes"));
		haloGroup.setExpanded(false);

		// The mobile group exists only for mobile projects or when the SDK mobile SWCs are on the
		// library path.
		if (this.isMobileProject() || FlexThemeUtility.areSDKMobileSwcsInLibPath(project.getProjectSettings())) {
			final GalleryItem mobileGroup = new GalleryItem(gallery, 0);
			this.mobileGroup = mobileGroup;
			mobileGroup.setText(FlexProjectUI.getString("ThemePropertyPage.mobileThemes"));
			mobileGroup.setExpanded(false);
		}
		
		
		//add every visible theme to its group
		for (int i=0; i < len; i++)
		{
			GalleryItem item;
			
			/** SDK themes go into the group of their compatibility;
			 *  Gumbo themes are skipped for MX-only projects
			 */
			if (flexThemes[i].isSDK()) {
				// Themes are routed by compatibility: "Gumbo" to the Adobe group or a category
				// group, "Mobile" to the mobile group or a category group, anything else to the
				// Halo group.
				if (flexThemes[i].getCompatibility().equals("Gumbo")) {
					if (!project.isSDK4MXOnlyProject()) {
						if (StringUtils.isEmpty(flexThemes[i].getCategory())) {
							item = new GalleryItem(gumboGroup, 0);
						} else {
							// SDK themes with a category go into a group found or created by
							// getGalleryItem.
							item = getGalleryItem(flexThemes[i].getCategory());
						}
					} else {
						continue;	
					}
				} else if (flexThemes[i].getCompatibility().equals("Mobile")) {
					if (StringUtils.isEmpty(flexThemes[i].getCategory())) {
						item = new GalleryItem(mobileGroup, 0);
					} else {
						item = getGalleryItem(flexThemes[i].getCategory());
					}
				} else {
					item = new GalleryItem(haloGroup, 0);
				}
			}
			else
			{
				/** Itemize external themes into their category groups
				  */ 
				this.theme = flexThemes[i];
				// addExternalThemeItem reads this.theme, so the field is set first; after the loop
				// it holds the last external theme listed, if any.
				item = addExternalThemeItem();	
				
			}
			// Every item, whatever its group, receives its description, label, data and preview
			// image here.
			addItemDescription(item, flexThemes[i], display);
		}
		
		/** Remove the Gumbo/Halo groups from the gallery when they have no themes
		 */
		if (gumboGroup.getItemCount() <= 0) {
			// Only the Adobe and Halo groups are dropped when empty; the mobile and category
			// groups are not checked.
			gallery.remove(gumboGroup);
		}
		if (haloGroup.getItemCount() <= 0) {
			gallery.remove(haloGroup);
		}
		
		// Selection runs after all items exist because it searches the whole gallery.
		setGallerySelection(defaultItem);
	}
	
	private boolean isMobileProject()
	{
		// Mobile means AIR-based and not desktop, so plain ActionScript and desktop AIR projects
		// are not mobile.
		if (!(project instanceof IAIRBasedProject) || ((IAIRBasedProject) project).isDesktopProject())
			return false;
		else
			return true;
	}
	
	
	/**
	 * Adds the different information element associated with the theme on the gallery.
	 */
	private void addItemDescription(final GalleryItem item, final IFlexTheme theme, final Display display) 
	{
		//Adding the description i.e. theme path
		String themeLocation = theme.getLocation(project.getProjectSettings()).toString();
		// setGallerySelection matches the current theme against this same string, so both must be
		// built the same way; location "/t/Foo" and main "foo.css" give "/t/Foo/foo.css" where the
		// separator is '/'.
		item.setDescription(themeLocation + File.separator + theme.getMain());
		
		//Adding the default text
		if (theme.isSDK() && theme.getName().equalsIgnoreCase(FlexThemeUtility.getDefaultTheme(
				project.isSDK4MXOnlyProject(), project.getProjectSettings(), isMobileProject()).getName())) {
			defaultItem = item;
			if (theme instanceof FlexTheme)
			((FlexTheme)theme).setDefault(true);
			// Because the label gains the default suffix, setGallerySelection cannot match this
			// item by name and reaches it through the defaultItem fallback instead.
			item.setText(theme.getName() + " (" + FlexProjectUI.getString("ThemePropertyPage.default") + ")");
		} 
		else
		{
			item.setText(theme.getName());
		}
		
		item.setData("theme", theme);
		// Each item gets its own preview image, disposed together with the item so removed items
		// do not keep their images.
		final Image image = ThemeImportUtility.getPreviewImage(theme, project, display);
		
		item.setImage(image);
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});
	}	

	
	/** Add themes to the gallery UI and create group for it.
	 */
	private GalleryItem addExternalThemeItem()
	{
		// Places this.theme into a group by its category and returns a new empty child item for
		// addItemDescription to fill.
		GalleryItem item = null;
		
		final String categoryName = theme.getCategory();
		
		/** If not a new theme then we need to delete it from 
		  * its previous group and check if it can be pushed to another group
		  */
		if (!isNew && previousThemeName != "" && previousGroup != ""){
			boolean groupExists = false;
			GalleryItem group = null;
			
			for (int j = 0; j < gallery.getItemCount(); j++)
			{
				group = gallery.getItem(j);

				// Groups are matched by their displayed text only.
				if (group.getText().equals(previousGroup))
				{
					groupExists = true;
					break;
				}
			}
			
			if (groupExists)
			{
				GalleryItem[] gItems = group.getItems();		
				for (int j = 0; j < gItems.length; j++)
				{
					if (gItems[j].getText().equals(previousThemeName))
					{
						//OK. We got the theme to delete
						group.remove(j);
						if (group.getItemCount() == 0)
						{
							gallery.remove(group);
						}
						break;
					}
				}
			}
		}
		
		boolean groupExists = false;
		GalleryItem group = null;
		
		// A group whose text equals the category exactly is reused.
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
			//if the groupName seems to be empty (not defined) or named 
			//as 'Other' only, look if the group exists, if it does, use 
			//it, else create one
			
			boolean otherGroupExists = false;
			
			// A null, empty or "Other" category goes to the shared localized "other" group.
			if (StringUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("Other"))
			{
				// A null, empty or "Other" category reuses an existing localized "other" group
				// before creating one.
				for (int j = 0; j < gallery.getItemCount(); j++)
				{
					group = gallery.getItem(j);

					if (group.getText().equals(FlexProjectUI.getString("ThemePropertyPage.other")))
					{
						otherGroupExists = true;
						break;
					}
				}	
				
				if (!otherGroupExists)
				{
					group = new GalleryItem(gallery, 0);
					group.setText(FlexProjectUI.getString("ThemePropertyPage.other"));
				}
			}
			else
			{
				// Any other unmatched category gets a new group named after it.
				group = new GalleryItem(gallery, 0);
				group.setText(categoryName);
			}				
		}
			
		// The returned item is appended to the found or created group; it has no text or image
		// until addItemDescription runs.
		item = new GalleryItem(group, 0);
		
		// Recorded so the import handler can expand this group and scroll to the item.
		newGroup = group;
		newItem = item;
		
		return item;
	}
	
	
	/**
	 * Scans every child of every group for the project's current theme by label and description;
	 * if several match, the last one is selected.
	 */
	private void setGallerySelection(GalleryItem defaultItem) {
		
		boolean hasTheme = false;
		GalleryItem[] selectedItems = new GalleryItem[1];
		GalleryItem groupItem = null;
		
		//Select the project's current theme
		IFlexTheme currentTheme = project.getProjectSettings().getFlexTheme();
		
		if (currentTheme != null) {
					
			final String themeName = currentTheme.getName();
			// Built like the description in addItemDescription, so the two strings compare equal
			// for the same theme.
			final String themeLocation = currentTheme.getLocation(project.getProjectSettings()).toString();
			
			for (int i=0, groupLen = gallery.getItemCount(); i < groupLen; i++)
			{
				GalleryItem gItem = gallery.getItem(i);
				
				//find the item matching the current theme's name and path
				for (int j=0, itemLen = gItem.getItemCount(); j < itemLen; j++) {
					if (gItem.getItem(j).getText().equals(themeName) && gItem.getItem(j).getDescription().equals(
							themeLocation + File.separator + currentTheme.getMain()))
					{
						selectedItems[0] = gItem.getItem(j);
						groupItem = gItem;
						hasTheme = true;
					}
				}			
			}
			
			if (hasTheme) {
				// The group is expanded before selecting so the selected item is visible.
				groupItem.setExpanded(true);
				gallery.setSelection(selectedItems);
			}
		}
		
		/** fall back to the default theme when the current theme is not in the gallery
		 */
		if (!hasTheme && defaultItem != null) {
			
			// defaultItem is always created under a group, so its parent item exists.
			defaultItem.getParentItem().setExpanded(true);
			selectedItems[0] = defaultItem;
			
			gallery.setSelection(selectedItems);
		}
	}

	/** Creates the import theme and other functionalities for the dialog.
	 *  @param parent Composite of parent.
	 */
	protected void createMoreThemesLayer(Composite parent)
	{
		// Creates the import button, delete button and link, which fill the three columns set by
		// the caller.
		Button importButton = new Button(parent, SWT.NONE);
		importButton.setText(FlexProjectUI.getString("ThemePropertyPage.importThemes"));
		
		Button deleteButton = new Button(parent, SWT.NONE);
		deleteButton.setText(FlexProjectUI.getString("ThemePropertiesPane.deleteButton"));
		
		importButton.addSelectionListener(new ImportSelectionAdapter());
		
		deleteButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent evt)
			{
				deleteTheme();
			}
		});
		
		Link moreThemeLink = new Link(parent, SWT.NONE);
		// Color created on the default device and owned by this pane; it is disposed when the link
		// is disposed.
		moreThemeLinkColor = new Color(null, 0, 0, 255);
		moreThemeLink.setForeground(moreThemeLinkColor);
		moreThemeLink.setText("<A>" + FlexProjectUI.getString("ThemePropertyPage.findMoreThemes") + "</A>");
		moreThemeLink.setEnabled(true);
		moreThemeLink.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens the localized URL with the system's associated program.
				Program.launch(LocalizationUtil.localizeGoURL("http://www.adobe.com/go/getflextheme"));		
			}
			
		});
		
		moreThemeLink.addDisposeListener(new DisposeListener()
				{

					public void widgetDisposed(DisposeEvent e) {
						moreThemeLinkColor.dispose();
					}
			
				});
	}
	
	/**
	 * setChanged is required before notifyObservers; without it Observable notifies no one.
	 */
	private void fireEvent(Object arg)
	{
		setChanged();
		notifyObservers(arg);
	}
	
	public Control createThemeUI(Composite parent, boolean hasMainApplication) 
	{
		// The project must be set, through the constructor or setProject, before the UI is built.
		assert project != null;
		
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createThemeUI(composite);
		
		// add controls at the bottom
		EnablingComposite pathsComposite = new EnablingComposite(composite, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns match the three controls created by createMoreThemesLayer.
		layout.horizontalSpacing = 70;
		layout.numColumns = 3;
		
		pathsComposite.setLayout(layout);		
		pathsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		createMoreThemesLayer(pathsComposite);
		
		return composite;
	}
	
	/**
	 * Replacing the project does not rebuild a gallery that already exists.
	 */
	public void setProject(IActionScriptProject project) 
	{
		this.project = project;
	}
	
	public boolean hasThemeChanged()
	{
		return themeChanged;
	}
	
	public boolean hasThemeDeleted()
	{
		return themeDeleted;
	}	
	
	private void deleteTheme()
	{
		// Only the first selected item is considered for deletion.
		GalleryItem[] items = gallery.getSelection();
		
		if (items == null || items.length == 0)
		{
			MessageDialog.openInformation(shell, FlexProjectUI.getString("ThemePropertiesPane.noThemeTitle"), 
					FlexProjectUI.getString("ThemePropertiesPane.noThemeMessage"));
			return;
		}
		
		else
		{
			// A group header yields a null theme and an information message; SDK themes are
			// refused; other themes are deleted only after confirmation.
			IFlexTheme delTheme = (IFlexTheme) items[0].getData("theme");
	
			if (delTheme == null)
			{
				MessageDialog.openInformation(shell, FlexProjectUI.getString("ThemePropertiesPane.noThemeTitle"), 
						FlexProjectUI.getString("ThemePropertiesPane.noThemeMessage"));
			}
			else if (delTheme.isSDK())
			{
				MessageDialog.openError(shell, 
										FlexProjectUI.getString("ThemePropertyPage.deleteErrorTitle"), 
										FlexProjectUI.getString("ThemePropertyPage.deleteErrorMessage"));
			}
			else
			{
				boolean status = MessageDialog.openConfirm(shell, 
														   FlexProjectUI.getString("ThemePropertyPage.deleteWarningTitle"), 
														   FlexProjectUI.getString("ThemePropertyPage.deleteWarningMessage"));
				if (status == true) 
				{
					// The theme is deleted from the project settings first, then its item is
					// disposed, which also disposes its image; an emptied group stays.
					FlexThemeUtility.deleteTheme(delTheme, project.getProjectSettings());
					items[0].dispose();
					
					themeDeleted = true;
				}
				else
					return;
			}
		}
	}
	
	/**
	 * Runs the add-theme dialog, imports the chosen theme, adds it to the gallery when it fits the
	 * SDK, and checks its SDK version.
	 */
	class ImportSelectionAdapter extends SelectionAdapter
	{
		public void widgetSelected(SelectionEvent evt)
		{
			AddFlexThemeDialog dialog = new AddFlexThemeDialog(shell, project.getProjectSettings());
			String dlgTitle = isMobileProject() ? FlexProjectUI.getString("ThemePropertyPage.addMobileTheme")
					: FlexProjectUI.getString("ThemePropertyPage.addTheme");
			dialog.setTitle(dlgTitle);
			int status = dialog.open();
			
			// dialog was cancelled
			if (status == 1)
				return;
	
			//Import only when a theme location was chosen
			if (dialog.getThemeLocation() != null)
			{	
				String copiedLocation = ThemeImportUtility.importTheme(dialog.getThemeLocation(), dialog.getThemeName(), 
															dialog.isCopySelected(), shell, dialog.getThemeSourceLocation(), isMobileProject());
			
				if (copiedLocation != "")
				{
					//Theme was copied successfully
					final File copiedToDir = new File(copiedLocation);
					
					//getting new theme's info
					isNew = FlexThemeUtility.isNew;
					// Copied from FlexThemeUtility's static fields set during the import, so
					// addExternalThemeItem can remove the superseded entry.
					previousThemeName = FlexThemeUtility.previousThemeName;
					previousGroup = FlexThemeUtility.previousGroup;
					
					// Rereads the theme from metadata.xml in the copied directory; this sets the
					// field that addExternalThemeItem reads.
					theme = FlexThemeUtility.getThemeFromMetadata(
							copiedToDir.getAbsolutePath() + File.separator + "metadata.xml", project.getProjectSettings());
					
					//itemize this theme if it is applicable to current SDK
					if (FlexThemeUtility.isApplicable(theme, project.getProjectSettings().getFlexSDK().getVersion())) {
						GalleryItem item = addExternalThemeItem();
						addItemDescription(item, theme, shell.getDisplay());
						// Selection is recomputed because the project's current theme may now be
						// in the gallery.
						setGallerySelection(defaultItem);
						
						if (newGroup != null) {
							newGroup.setExpanded(true);
							gallery.showItem(newItem);
						}
					}
					
					ThemeImportUtility.validateSDKVersion(theme, project, shell);
				}
			}			
		}
	}
	
	/**
	 * Maps the two sample category names to localized group names, reuses a group with that text
	 * or creates one, and returns a new child item; for example "Flex 4 CSS Samples" becomes the
	 * text of ThemePickerDialog.sample.CSSThemesGroup.
	 */
	private GalleryItem getGalleryItem(final String groupName)
	{
		String localisedGroupName = groupName;
		GalleryItem group = null;
		
		if (groupName.equals("Flex 4 Graphical Samples"))
		{
			localisedGroupName = FlexProjectUI.getString("ThemePickerDialog.sample.GraphicalThemesGroup");
		}
		else if (groupName.equals("Flex 4 CSS Samples"))
		{
			localisedGroupName = FlexProjectUI.getString("ThemePickerDialog.sample.CSSThemesGroup");
		}
		
		for (int j = 0, count = gallery.getItemCount(); j < count; j++)
		{
			// There is no break, so with duplicate group names the last match is used.
			if (gallery.getItem(j).getText().equals(localisedGroupName))
			{
				group = gallery.getItem(j);
			}
		}
		
		if (group == null)
		{
			group = new GalleryItem(gallery, 0);
		}
		group.setText(localisedGroupName);
		
		return new GalleryItem(group, 0);
	}
}
