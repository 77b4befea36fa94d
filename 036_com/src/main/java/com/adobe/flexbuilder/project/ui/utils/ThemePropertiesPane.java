/*
 * Builds a gallery-based theme picker for a project's properties page and tells observers about
 * selection changes by passing ID_THEME. The public createThemeUI(Composite, boolean) lays out the
 * gallery through createThemeUI(Composite), then adds a row with import and delete buttons and a
 * link. The gallery listeners and the import handler write the shared theme field and the
 * themeChanged flag, and a double-click also runs the page's performOk and closes the dialog.
 * Importing and deleting change the gallery in place. On import, addExternalThemeItem uses isNew,
 * previousThemeName and previousGroup, copied from FlexThemeUtility, to remove an entry that a
 * re-import replaces before it adds the new one.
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
import org.eclipse.jface.window.Window;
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
 * Extends Observable so the owning page can react through fireEvent, which in this class is only
 * called with ID_THEME.
 */
public class ThemePropertiesPane extends Observable
{
	// ================
	// STATIC VARIABLES
	public static final Integer ID_THEME = new Integer( 1 );
	
	// ==========
	// PRIVATE VARIABLES
	private IActionScriptProject project;
	private ThemePropertyPage parentPage;

	private Shell shell;
	/**
	 * Starts true, so external themes added while the gallery is first built never remove an
	 * earlier entry; the import handler overwrites it before each addExternalThemeItem call.
	 */
	private boolean isNew = true ;

	/**
	 * Label and group of an entry that a re-import replaces; addExternalThemeItem searches for and
	 * removes it when isNew is false and both are set.
	 */
	private String previousThemeName = "";
	private String previousGroup = "";

	private Composite themesComposite;
	private Gallery gallery;
	
	/**
	 * Item of the SDK default theme, assigned in addItemDescription and used by
	 * setGallerySelection when the project's current theme is not found.
	 */
	private GalleryItem defaultItem = null;
	/**
	 * Last item and its group made by addExternalThemeItem, kept so the import handler can expand
	 * the group and scroll to the item.
	 */
	private GalleryItem newItem = null;
	/**
	 * Group headers; mobileGroup is created only for mobile projects.
	 */
	private GalleryItem gumboGroup = null;
	private GalleryItem mobileGroup = null;

	private GalleryItem haloGroup = null;
	private GalleryItem newGroup = null;

	/**
	 * Set by every selection and never cleared here; hasThemeChanged reports it.
	 */
	protected boolean themeChanged;

	/**
	 * Set after a confirmed deletion; hasThemeDeleted reports it.
	 */
	boolean themeDeleted = false ;
		
	// ============
	// CONSTRUCTORS
	public ThemePropertiesPane( ThemePropertyPage parent, Shell shell, IActionScriptProject asProject )
	{
		this.project = asProject;
		this.shell = shell;
		parentPage = parent;
	}
		
	// =============
	// GETTER/SETTER
	public IFlexTheme getTheme()
	{
		// Returns the theme of the last selection or import; after the first build it holds the
		// last non-SDK theme seen in the loop.
		return this.theme;
	}
	
	// =========
	// METHODS
	protected void createThemeUI(Composite parent)		
	{
		// Create gallery composite
		themesComposite = new Composite(parent, SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		// Zero margins let the gallery fill the bordered box, and minimumWidth 500 keeps the
		// thumbnails from collapsing in narrow dialogs.
		layout.marginWidth = 0;
		themesComposite.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.minimumWidth = 500;
		themesComposite.setLayoutData(data);
		themesComposite.setEnabled(true);
		
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;

		Display display = parent.getDisplay();

        gallery = new Gallery( themesComposite, SWT.V_SCROLL );
        gallery.setLayoutData(gridData);
		
		// Group renderer lays out 155x125 thumbnails with automatic margins of at least 2 pixels.
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin (2);
		gr.setItemHeight (125);
		gr.setItemWidth (155);
		gr.setAutoMargin (true);
		gallery.setGroupRenderer (gr);

		gallery.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GalleryItem[] items = gallery.getSelection ();
				if (items.length > 0) {
					// Takes the theme from the last selected item; a group header has no "theme"
					// data, so selecting one sets theme to null while still flagging a change.
					theme = (IFlexTheme)items[items.length - 1].getData("theme");
					themeChanged = true;
					fireEvent( ID_THEME );
				}
			}
		});

		gallery.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				GalleryItem[] items = gallery.getSelection ();
				if (items.length > 0) {
	                GalleryItem clickedItem = gallery.getItem(new Point(e.x, e.y));
	                GalleryItem selectedItem = items[items.length - 1];
	                
	                // Acts only when the item under the pointer is the selected one and carries a
	                // theme, so double-clicking a group header or empty space does nothing here.
	                if (clickedItem == selectedItem && selectedItem.getData("theme") != null) {
	                	// Set theme data in parent, perform ok and close dialog
						theme = (IFlexTheme)selectedItem.getData("theme");
						themeChanged = true;
						fireEvent( ID_THEME );
	                	// performOk stores the choice before the container, which is cast to
	                	// PreferenceDialog, is closed.
	                	parentPage.performOk();
	                	((PreferenceDialog)parentPage.getContainer()).close();
	                }
				}
			};
		});
		
		gallery.addTreeListener(new TreeAdapter() {
			public void treeExpanded(TreeEvent e) {
				// When a group expands, scrolls its first child into view.
				GalleryItem item = ((GalleryItem) e.item).getItem(0);
				
				if (item != null) {
					gallery.showItem(item);
				}
			}
		});
		
		// Delete the selected theme with the Delete key
		gallery.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Shares deleteTheme with the delete button, including its confirmation dialogs.
				if (e.keyCode == SWT.DEL) {
					deleteTheme();
				}				
			}
		});
		
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer ();
		gallery.setItemRenderer (ir);
		
		// Asks FlexThemeUtility for the themes visible under the project's mobile, MX-only and
		// Spark-only settings.
		IFlexTheme[] flexThemes = FlexThemeUtility.getVisibleThemes( this.isMobileProject(), project.isSDK4MXOnlyProject(), project.isSDK4SparkOnlyProject(), project.getProjectSettings( ) ).toArray( new IFlexTheme[0] );
		int len = flexThemes.length;
		
		// Create Adobe (Gumbo) group
		gumboGroup = new GalleryItem(gallery, SWT.NONE);
		gumboGroup.setText(FlexProjectUI.getString("ThemePropertyPage.adobeThemes"));
		gumboGroup.setExpanded(false);
		
		// Create Adobe (Halo) group
		haloGroup = new GalleryItem(gallery, SWT.NONE);
		haloGroup.setText(FlexProjectUI.getString("ThemePropertiesPane.haloThemes"));
		haloGroup.setExpanded(false);
		
		// Create Mobile group
		if (this.isMobileProject()) {
			mobileGroup = new GalleryItem(gallery, SWT.NONE);
			mobileGroup.setText(FlexProjectUI.getString("ThemePropertyPage.mobileThemes"));
			mobileGroup.setExpanded(false);
		}
		
		GalleryItem item;
		for (int i = 0; i < len; i++)
		{
			// SDK themes marked "Gumbo" go to the standard group, or to a named category group
			// through getGalleryItem, and are skipped for MX-only projects. SDK "Mobile" themes
			// follow the same rule with the mobile group, other SDK themes go to halo, and non-SDK
			// themes go through addExternalThemeItem.
			if (flexThemes[i].isSDK()) {
				if (flexThemes[i].getCompatibility().equals("Gumbo")) {
					// skip if the flex sdk is halo
					if (project.isSDK4MXOnlyProject()) continue;
					
					if (StringUtils.isEmpty(flexThemes[i].getCategory())) { 
						item = new GalleryItem( gumboGroup, SWT.NONE );
					} else {
						item = getGalleryItem(flexThemes[i].getCategory());
					}
				} else if (flexThemes[i].getCompatibility().equals("Mobile")) {
					if (StringUtils.isEmpty(flexThemes[i].getCategory())) { 
						item = new GalleryItem( mobileGroup, SWT.NONE );
					} else {
						item = getGalleryItem(flexThemes[i].getCategory());
					}
				} else {
					item = new GalleryItem( haloGroup, SWT.NONE );
				}
			} else {
				// addExternalThemeItem reads the theme field, so it must be assigned first.
				theme = flexThemes[i];
				item = addExternalThemeItem( );
			}
			
			// Every item, whatever its group, gets its description, label, theme data and preview
			// here.
			addItemDescription( item, flexThemes[i], display );
		}
		
		// Remove empty groups
		if (gumboGroup.getItemCount() <= 0) {
			gallery.remove(gumboGroup);
		}

		// Remove empty groups
		if (haloGroup.getItemCount() <= 0) {
			gallery.remove(haloGroup);
		}

		// Set selection 
		setGallerySelection(defaultItem);
	}
	
	private boolean isMobileProject( )
	{
		// True only for an AIR-based project that is not a desktop project; any other project type
		// returns false.
		if ( project instanceof IAIRBasedProject )
		{
			if ( !(( IAIRBasedProject )project).isDesktopProject( ) )
			{
				return true;
			}
		}

		return false;
	}
	
	private void addItemDescription( GalleryItem item, IFlexTheme theme, Display display )
	{
		// Set the description for the item
		String themeLocation = theme.getLocation( this.project.getProjectSettings( ) ).toString( );
		// setGallerySelection matches on this exact location + separator + main string, so both
		// places must build it the same way.
		item.setDescription( themeLocation + File.separator + theme.getMain( ) );

		// Set the text for the item
		if(theme.isSDK() && theme.getName().equalsIgnoreCase(FlexThemeUtility.getDefaultTheme(this.project.isSDK4MXOnlyProject(), this.project.getProjectSettings(), this.isMobileProject() ).getName()))
		{
			defaultItem = item;
			if( theme instanceof FlexTheme ) {
				( ( FlexTheme )theme ).setDefault( true );
			}
			// Because of this suffix, the default item's text never equals the bare theme name, so
			// setGallerySelection finds it only through its defaultItem fallback.
			item.setText(theme.getName() + " (" + FlexProjectUI.getString("ThemePropertyPage.default") + ")");
		}
		else
		{
			item.setText(theme.getName());
		}
		
		// The "theme" key is what the selection, double-click and delete paths read back.
		item.setData("theme", theme);
		
		// Set the image for the item
		Image image = ThemeImportUtility.getPreviewImage(theme, project, display);
		item.setImage(image);
	}
	
	private GalleryItem addExternalThemeItem( )
	{
		GalleryItem item = null ;
		// Reads the category from the theme field that the caller set.
		String categoryName = theme.getCategory( ) ;

		// Finds the top-level group labelled previousGroup, removes its first child labelled
		// previousThemeName, and removes the group too if it is left empty.
		if( !isNew && ( previousThemeName != "" ) && ( previousGroup != "" ) ) {
			boolean groupExists = false ;
			GalleryItem group = null ;
			for( int j = 0 ; j < gallery.getItemCount( ) ; ++j ) {
				group = gallery.getItem( j ) ;
				if( group.getText( ).equals( previousGroup ) ) {
					groupExists = true ;
					break ;
				}
			}
				
			if( groupExists ) {
				GalleryItem[] gItems = group.getItems( ) ;
				for( int j = 0 ; j < gItems.length ; ++j ) {
					if( gItems[j].getText( ).equals( previousThemeName ) ) {
						group.remove( j ) ;
						if( group.getItemCount( ) == 0 ) {
							gallery.remove( group ) ;
						}
						break ;
					}
				}
			}
		}
				
		// Looks for a top-level group whose label equals the category. If none is found, an empty
		// category or "Other" (any case) goes to the localized Other group, which is created if
		// missing, and any other category gets a new group. For example, category "Dark" with no
		// existing group gets a new "Dark" group.
		boolean groupExists = false;
		GalleryItem group = null;
				
		for (int j = 0; j < gallery.getItemCount(); j++) {
			group = gallery.getItem(j);
			if (group.getText().equals(categoryName)) {
				groupExists = true;
				break;
			}
		}
				
		if (!groupExists) {
			boolean otherGroupExists = false;
			if (StringUtils.isEmpty(categoryName) || categoryName.equalsIgnoreCase("Other")) {
				for (int j=0; j < gallery.getItemCount(); j++) {
					group = gallery.getItem(j);
					if (group.getText().equals(FlexProjectUI.getString("ThemePropertyPage.other"))) {
						otherGroupExists = true;
						break;
					}	
				}

				if (!otherGroupExists) {
					group = new GalleryItem( gallery, SWT.NONE );
					group.setText( FlexProjectUI.getString( "ThemePropertyPage.other" ) );
				}
			} else {
				group = new GalleryItem( gallery, SWT.NONE );
				group.setText( categoryName );
			}
		}

		item = new GalleryItem( group, SWT.NONE ) ;
		// Remembered so that the import handler can expand the group and show the item.
		newGroup = group ;
		newItem = item ;
		
		return item ;
	}
	
	private void setGallerySelection(GalleryItem defaultItem) {
		// Set selected theme
		boolean hasTheme = false;
		GalleryItem[] selectedItems = new GalleryItem[1];
		GalleryItem groupItem = null;
		
		// Scans every child of every group for the project's current theme by label and by
		// description; there is no break, so the last match wins.
		IFlexTheme currentTheme = project.getProjectSettings().getFlexTheme();
		if (currentTheme != null) {
			String themeName = currentTheme.getName();
			String themeLocation = currentTheme.getLocation(project.getProjectSettings()).toString();

			// Find selected theme
			int groupLen = gallery.getItemCount();	
			for (int i = 0; i < groupLen; i++) {
				GalleryItem gItem = gallery.getItem(i);
				int itemLen = gItem.getItemCount();
				for (int j = 0; j < itemLen; j++) {
					if (gItem.getItem(j).getText().equals(themeName) && gItem.getItem(j).getDescription().equals(themeLocation + File.separator + currentTheme.getMain( ) ) ) 
					{
						selectedItems[0] = gItem.getItem(j);
						groupItem = gItem;
						hasTheme = true;
					}
				}
			}
			
			// Select and expand theme
			if (hasTheme == true) {
				// Expands the matching group so the selected thumbnail is visible.
				groupItem.setExpanded(true);
				gallery.setSelection(selectedItems);
			}
		}
		
		// Otherwise select and expand the default theme
		if (hasTheme == false && defaultItem != null) {
			defaultItem.getParentItem().setExpanded(true);
			selectedItems[0] = defaultItem;
			gallery.setSelection(selectedItems);
		}
	}
	
	protected void createMoreThemesLayer(Composite parent)
	{
		Button importButton = new Button(parent, SWT.NONE );
		importButton.setText(FlexProjectUI.getString("ThemePropertyPage.importThemes"));
		
		Button deleteButton = new Button( parent, SWT.NONE );
		deleteButton.setText( FlexProjectUI.getString( "ThemePropertiesPane.deleteButton" ) );
		
		// The import handler reads shell, project and the gallery fields of this pane.
		importButton.addSelectionListener(new ImportSelectionAdapter());
		
		deleteButton.addSelectionListener( new SelectionAdapter( ) {
			public void widgetSelected(SelectionEvent evt) {
				deleteTheme( );
			}
		} );

		Link moreThemeLink = new Link(parent, SWT.NONE);
		// The color is created for this link and disposed together with it by the dispose listener
		// below.
		moreThemeLinkColor = new Color( null, 0, 0, 255 );
		moreThemeLink.setForeground( moreThemeLinkColor );
		// Wrapping the whole label in anchor tags makes all of its text clickable.
		moreThemeLink.setText("<" + "A" + ">" + FlexProjectUI.getString("ThemePropertyPage.findMoreThemes") + "</A>");
		moreThemeLink.setEnabled(true);
		
		moreThemeLink.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
            	// Opens the localized address with the system's default program.
            	Program.launch(LocalizationUtil.localizeGoURL("http://www.vendor.example/go/themes")); 
            }
        });
		
		 moreThemeLink.addDisposeListener( new DisposeListener( ) {
			public void widgetDisposed(DisposeEvent e) {
				moreThemeLinkColor.dispose() ;
			}

		} );
	}
	
	// =========
	// EVENTS HANDLING
	private void fireEvent( Object arg )
	{
		// notifyObservers does nothing unless setChanged was called first, and it clears the
		// changed flag after notifying.
		this.setChanged();
		this.notifyObservers( arg );
	}
	
	
	public Control createThemeUI(Composite parent, boolean hasMainApplication) {
		// create control
		assert(project != null);

		Composite composite = new Composite( parent, SWT.NONE);
		composite.setLayout( new GridLayout( ) );
		GridData data = new GridData( GridData.FILL_BOTH );
		composite.setLayoutData( data );
		
		// Add theme layer
		createThemeUI(composite);
		
		// .. import/delete buttons and more themes link
		Composite pathsComposite = new EnablingComposite( composite, SWT.NONE );
		GridLayout layout = new GridLayout();
		// Three columns hold the import button, the delete button and the link side by side.
		layout.horizontalSpacing = 70;
		layout.numColumns = 3;
		pathsComposite.setLayout( layout );
		pathsComposite.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, false ) );		
		this.createMoreThemesLayer( pathsComposite );
		
		return composite;
	}

	public void setProject(IActionScriptProject project) {
		// Only swaps the reference; a gallery already built is not rebuilt for the new project.
		this.project = project;
	}

	public boolean hasThemeChanged() {
		return themeChanged;
	}

	public boolean hasThemeDeleted() {
		return themeDeleted;
	}
	
	private void deleteTheme() {
		// Only the first selected item is considered. No selection or a group header shows an info
		// message, an SDK theme shows an error, and otherwise the theme is deleted after
		// confirmation. Its group stays even if it becomes empty.
		GalleryItem[] items = gallery.getSelection() ;
		if( ( items == null ) || ( items.length == 0 ) ) {
			MessageDialog.openInformation( shell, FlexProjectUI.getString( "ThemePropertiesPane.noThemeTitle" ), FlexProjectUI.getString( "ThemePropertiesPane.noThemeMessage" ) );
		}
		else {
			IFlexTheme delTheme = (IFlexTheme)items[0].getData( "theme") ;
			if ( delTheme == null ) {
				MessageDialog.openInformation( shell, FlexProjectUI.getString( "ThemePropertiesPane.noThemeTitle" ), FlexProjectUI.getString( "ThemePropertiesPane.noThemeMessage" ) );
			} else if ( delTheme.isSDK() ) {
				MessageDialog.openError(shell, FlexProjectUI.getString("ThemePropertyPage.deleteErrorTitle"), FlexProjectUI.getString("ThemePropertyPage.deleteErrorMessage") );
			} else {
				boolean status = MessageDialog.openConfirm( shell, FlexProjectUI.getString("ThemePropertyPage.deleteWarningTitle"), FlexProjectUI.getString("ThemePropertyPage.deleteWarningMessage") );
				if ( status ) {
					FlexThemeUtility.deleteTheme( delTheme, project.getProjectSettings( ) ) ;
					items[0].dispose() ;
					themeDeleted = true;
				}
			}
		}
	}

	/** Inner class to handle the process on selecting import.
	 */
	class ImportSelectionAdapter extends SelectionAdapter
	{
		/**
		 * Opens the add-theme dialog and, on OK with a location, imports the theme and loads it
		 * from the copied folder's metadata.xml. If it fits the project's SDK version, it is
		 * added, the selection is refreshed and its group is expanded. The version check at the
		 * end runs either way.
		 */
		public void widgetSelected(SelectionEvent evt)
		{
			//open AddFlexThemeDialog
								
			AddFlexThemeDialog dialog = new AddFlexThemeDialog( shell, project.getProjectSettings( ) );
			String dlgTitle = isMobileProject( ) ? FlexProjectUI.getString("ThemePropertyPage.addMobileTheme"):FlexProjectUI.getString("ThemePropertyPage.addTheme");
			dialog.setTitle( dlgTitle );
			int status = dialog.open();
			
			if ( status == Window.CANCEL )
				return;
			else {
				// user pressed OK
				if (dialog.getThemeLocation() != null) {
					String copiedLocation = ThemeImportUtility.importTheme(dialog.getThemeLocation(), dialog.getThemeName(), dialog.isCopySelected(), shell, dialog.getThemeSourceLocation(), isMobileProject( ) ) ;
					if( copiedLocation != "" ) {
						GalleryItem item ;
						File copiedToDir = new File( copiedLocation );
						// Read after importTheme returns, so addExternalThemeItem can drop the
						// entry this import replaces.
						isNew = FlexThemeUtility.isNew ;
						previousThemeName = FlexThemeUtility.previousThemeName ;
						previousGroup = FlexThemeUtility.previousGroup ;
						
						theme = FlexThemeUtility.getThemeFromMetadata( copiedToDir.getAbsolutePath() + File.separator + "metadata.xml", project.getProjectSettings( ) );					
						if(FlexThemeUtility.isApplicable(theme, project.getProjectSettings( ).getFlexSDK().getVersion()))
						{
							item = addExternalThemeItem( );
							addItemDescription( item, theme, shell.getDisplay( ) );
							setGallerySelection(defaultItem);
							// expand the group of the newly added theme
							if( newGroup != null ) {
								newGroup.setExpanded( true ) ;
								gallery.showItem( newItem ) ;
							}

						}
						ThemeImportUtility.validateSDKVersion(theme, project, shell);
					}
				} 
			}
		}
	}
	
	/**
	 * Maps the two sample categories to localized labels, reuses the last top-level group with
	 * that label or creates one, and returns a new child item in it. For example, "Flex 4 CSS
	 * Samples" becomes the localized CSS samples group.
	 */
	private GalleryItem getGalleryItem( String groupName ) {
		GalleryItem group = null ;
		String localisedGroupName = groupName ;
		
		if( groupName.equals( "Flex 4 Graphical Samples" ) ) {
			localisedGroupName = FlexProjectUI.getString( "ThemePickerDialog.sample.GraphicalThemesGroup" ) ;
		}
		else if( groupName.equals( "Flex 4 CSS Samples" ) ) {
			localisedGroupName = FlexProjectUI.getString( "ThemePickerDialog.sample.CSSThemesGroup" ) ;
		}
	
		for( int j = 0 ; j < gallery.getItemCount( ) ; j++ ) {
			if( gallery.getItem( j ).getText( ).equals( localisedGroupName ) ) {
				group = gallery.getItem( j ) ;
			}
		}
		if (group == null) {
			group = new GalleryItem( gallery, SWT.NONE );
		}
		
		group.setText( localisedGroupName ) ;
		return new GalleryItem( group, SWT.NONE ) ;
	}
	
	/**
	 * Shared by the listeners, the build loop, the import handler and addExternalThemeItem.
	 */
	private IFlexTheme theme;
	private Color moreThemeLinkColor;
}
