/*
 * Builds the mobile-application settings area of a wizard: a tab folder with an optional
 * application-template tab, a permissions tab and a platform-settings tab. The template tab lets
 * the user pick an application type and then either type an initial view title or build an
 * ordered, duplicate-free list of tab names. Each edit that can change the result calls setChanged
 * and notifyObservers, so an observing page can re-read getApplicationType and getViewLabels and
 * revalidate. The permissions and platform-settings controls come from extension points. When the
 * application descriptor is created, onApplicationDescriptorCreation hands each platform its
 * permissions and extra settings. setHasApplicationTypeControl must be called before createControl
 * for the template tab to be built.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.NoGroupRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * User interface controls for new mobile application: method to create controls, apply-changes to the application and
 * get change data of application-template-type.
 */
public class MXMLMobileApplicationControl extends Observable
{

	/**
	 * Package name of the View MXML files that will be in the application.
	 */
	public static final String VIEWS_PACKAGE_NAME = "views"; //$NON-NLS-1$
	
	/**
	 * Each constant pairs the qualified class name of the Spark root component with a localized
	 * label and an image file for its gallery item. The declaration order BLANK, SINGLE, TABBED is
	 * the order the gallery shows them.
	 */
	public enum ApplicationTypeInfo
	{
		BLANK("spark.components.Application", MXMLMessages.getString("MobileApplicationSettings.blankApp"), "fb_BlankApplication.png"), //$NON-NLS-1$ //$NON-NLS-2$//$NON-NLS-3$
		SINGLE("spark.components.ViewNavigatorApplication", MXMLMessages.getString("MobileApplicationSettings.singleSectionApp"), "fb_ViewBasedApplication.png"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TABBED("spark.components.TabbedViewNavigatorApplication", MXMLMessages.getString("MobileApplicationSettings.multiSectionApp"), "fb_TabbedApplication.png"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		/**
		 * Returned by getApplicationType as the class name of the new application's root tag.
		 */
		public String applicationQualifiedName;
		public String label;
		public String imageFile;

		ApplicationTypeInfo(String applicationQualifiedName, String label, String imageFile)
		{
			this.applicationQualifiedName = applicationQualifiedName;
			this.label = label;
			this.imageFile = imageFile;
		}
	}
	
	/**
	 * Acts as both content and label provider for the tab-name list. getElements ignores its input
	 * and returns a fresh array copied from fTabNames, so every change to that list must be
	 * followed by a viewer refresh to show up.
	 */
	private class SectionContentProvider implements IStructuredContentProvider, ILabelProvider
	{

		@Override
		public Object[] getElements(Object inputElement)
		{
			return fTabNames.toArray(new String[0]);
		}

		@Override
		public void dispose()
		{
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}

		@Override
		public Image getImage(Object element)
		{
			return null;
		}

		@Override
		public String getText(Object element)
		{
			// Elements are the tab-name strings themselves, shown unchanged.
			return (String)element;
		}

		@Override
		public void addListener(ILabelProviderListener listener)
		{
		}

		@Override
		public boolean isLabelProperty(Object element, String property)
		{
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener)
		{
		}
		
	}
    
	/**
	 * Chooses the gallery layout when true and the two radio buttons when false. It starts true,
	 * and nothing here assigns it again.
	 */
	private boolean fMultipleSectionsEnabled = true;
    /**
     * Read by createControl to decide whether the template tab exists. When false,
     * getApplicationTypeInfo reports BLANK whatever the widgets hold.
     */
    private boolean fHasApplicationTypeControl;
    
    private TabFolder fApplicationControlTabFolder;
	private Gallery fGallery;
    
	/**
	 * Shows the single-section panel, the tabbed panel, or no panel for BLANK, depending on the
	 * selected type.
	 */
	private StackLayout fAppOptionsStackLayout;
	private Composite fAppOptionsComposite;
	private Composite fViewBasedAppComposite;
	private Composite fTabbedAppComposite;
	private Text fInitialViewTitleText;
	/**
	 * Mirrors the title field through its modify listener. It stays null until that field is built
	 * and filled.
	 */
	private String initialTitleView;

	/**
	 * The ordered model behind the tab list viewer and the TABBED result of getViewLabels. Names
	 * are kept unique ignoring case, because the Add button is disabled for a name containsTab
	 * already finds.
	 */
	private final ArrayList<String> fTabNames = new ArrayList<String>();
	private ListViewer fTabNameListViewer;
	private Text fTabAddText;
	private Button fAddButton;

	// Use radio buttons instead of a gallery
	private Button fSingleSectionApp;
	private Button fSparkApp;
	private Button fUpButton;
	private Button fDownButton;

	private Button fRemoveButton;
	/**
	 * Either control is null when no extension is registered or creating it failed, so every use
	 * below checks for null.
	 */
	private IPlatformPermissionsControl permissionsControl;
	private IPlatformSpecificSettingsControl platformSettingsControl;

	/**
	 * Adds tabs in a fixed order: template (optional), then permissions, then platform settings.
	 * The permissions and platform tabs are created even when their control is null; they are then
	 * left without content.
	 */
	public void createControl(Composite parent)
	{
	    fApplicationControlTabFolder = new TabFolder(parent, SWT.TOP);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.horizontalIndent = 0;
        fApplicationControlTabFolder.setLayoutData(gd);
        fApplicationControlTabFolder.setFont(parent.getFont());

        if (fHasApplicationTypeControl)
        {
	        TabItem appTemplateTab = new TabItem(fApplicationControlTabFolder, SWT.NONE);
	        appTemplateTab.setText(MXMLMessages.getString("MobileApplicationSettings.applicationTemplateTabTitle")); //$NON-NLS-1$
	        appTemplateTab.setControl(createApplicationTemplateControls(fApplicationControlTabFolder));

        }
        
        TabItem permissionsTab = new TabItem(fApplicationControlTabFolder, SWT.NONE);
        permissionsTab.setText(MXMLMessages.getString("MobileApplicationSettings.permissionsTabTitle")); //$NON-NLS-1$
        permissionsControl = createPermissionsControls();
        if (permissionsControl != null)
        {
        	permissionsTab.setControl(permissionsControl.createControl(fApplicationControlTabFolder));
        }
        
        TabItem platformSettingsTab = new TabItem(fApplicationControlTabFolder, SWT.NONE);
        platformSettingsTab.setText(MXMLMessages.getString("MobileApplicationSettings.platformSettingsTabTitle")); //$NON-NLS-1$
        platformSettingsControl = createPlatformSettingsControl();
        if (platformSettingsControl != null)
        {
        	platformSettingsTab.setControl(platformSettingsControl.createControl(fApplicationControlTabFolder));
        }
	}
    
    public void setHasApplicationTypeControl(boolean hasAppTemplateControl)
    {
    	fHasApplicationTypeControl = hasAppTemplateControl;
    }
	
	/**
	 * Builds the template tab and returns its root composite. The gallery branch wires all
	 * listeners before selecting the default item. A final call to handleAppTypeSelection then
	 * shows the matching options panel and notifies observers once.
	 */
	public Composite createApplicationTemplateControls(Composite parent)
	{
		Composite applicationTemplateArea = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
		applicationTemplateArea.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, false);
		applicationTemplateArea.setLayout(gridLayout);

		if (fMultipleSectionsEnabled)
		{
			fGallery = new Gallery(applicationTemplateArea, SWT.NO_FOCUS | SWT.BORDER | SWT.SINGLE);

			// initialize renderers
			NoGroupRenderer groupRenderer = new NoGroupRenderer();
			// Each tile is 152 by 120. The gallery's height hint further down adds 10 pixels to
			// the renderer's item height, so only one row of tiles is reserved.
			groupRenderer.setItemSize(152, 120);
			groupRenderer.setAutoMargin(true);
			groupRenderer.setMinMargin(5);
			fGallery.setGroupRenderer(groupRenderer);

			DefaultGalleryItemRenderer itemRenderer = new DefaultGalleryItemRenderer();
			itemRenderer.setShowLabels(true);
			itemRenderer.setDropShadows(false);
			itemRenderer.setShowRoundedSelectionCorners(false);
			fGallery.setItemRenderer(itemRenderer);

			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			gridData.heightHint = groupRenderer.getItemHeight() + 10;
			fGallery.setLayoutData(gridData);

			// A single expanded group item holds the type items as its children, since types are
			// added to appOptions rather than to the gallery.
			GalleryItem appOptions = new GalleryItem(fGallery, SWT.NONE);
			appOptions.setText(MXMLMessages.getString("MobileApplicationSettings.appOptionsGroup")); //$NON-NLS-1$
			appOptions.setExpanded(true);

			int count = 0;
			GalleryItem[] items = new GalleryItem[ApplicationTypeInfo.values().length];
			GalleryItem defaultItem = null;

			// SINGLE is the item preselected once the gallery is fully built.
			final ApplicationTypeInfo defaultType = ApplicationTypeInfo.SINGLE;

			for (ApplicationTypeInfo type : ApplicationTypeInfo.values())
			{
				GalleryItem item = new GalleryItem(appOptions, SWT.NONE);
				item.setText(type.label);
				// The enum constant stored as item data is what handleAppTypeSelection and
				// getApplicationTypeInfo read back.
				item.setData(type);
				if (type.imageFile != null)
				{
					// A missing image leaves the item with only its label.
					Image theImage = FlexImageDatabase.get(type.imageFile);
					if (theImage != null)
					{
						item.setImage(theImage);
					}
				}

				if (type == defaultType)
				{
					defaultItem = item;
				}

				items[count] = item;

				count++;
			}

			fAppOptionsComposite = new Composite(applicationTemplateArea, SWT.NONE);
			gridData = new GridData(SWT.FILL, SWT.FILL, true, false);
			fAppOptionsComposite.setLayoutData(gridData);

			fAppOptionsStackLayout = new StackLayout();
			fAppOptionsComposite.setLayout(fAppOptionsStackLayout);

			// Single-section application options
			fViewBasedAppComposite = new Composite(fAppOptionsComposite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			fViewBasedAppComposite.setLayout(gridLayout);

			Label label = new Label(fViewBasedAppComposite, SWT.NONE);
			label.setText(MXMLMessages.getString("MobileApplicationSettings.initialViewTitle")); //$NON-NLS-1$

			gridData = new GridData();
			gridData.verticalAlignment = SWT.CENTER;
			label.setLayoutData(gridData);

			fInitialViewTitleText = new Text(fViewBasedAppComposite, SWT.BORDER | SWT.SINGLE);
			fInitialViewTitleText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

			// The listener is added before the default text is set, so that setText already fills
			// initialTitleView and notifies observers.
			fInitialViewTitleText.addModifyListener(new ModifyListener()
			{

				@Override
				public void modifyText(ModifyEvent e)
				{
					initialTitleView = fInitialViewTitleText.getText();
					setChanged();
					notifyObservers();
				}
			});
			fInitialViewTitleText.setText(MXMLMessages.getString("MobileApplicationSettings.home"));

			// Tabbed Application options
			fTabbedAppComposite = new Composite(fAppOptionsComposite, SWT.NONE);
			gridLayout = new GridLayout(2, false);
			gridLayout.marginWidth = 0;
			gridLayout.marginHeight = 0;
			gridLayout.verticalSpacing = 0;
			fTabbedAppComposite.setLayout(gridLayout);

			label = new Label(fTabbedAppComposite, SWT.NONE);
			label.setText(MXMLMessages.getString("MobileApplicationSettings.tabLabels")); //$NON-NLS-1$
			gridData = new GridData();
			gridData.horizontalSpan = 2;
			gridData.verticalIndent = 5;
			gridData.verticalAlignment = SWT.BOTTOM;
			label.setLayoutData(gridData);

			fTabAddText = new Text(fTabbedAppComposite, SWT.BORDER | SWT.SINGLE);
			fTabAddText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// Pressing Return in the name field adds the tab only while Add is enabled, so blank
			// or duplicate names are still refused. Setting doit to false consumes the Return so
			// it does not also traverse, for example to a dialog's default button.
			fTabAddText.addTraverseListener(new TraverseListener()
			{

				@Override
				public void keyTraversed(TraverseEvent e)
				{
					if (e.detail == SWT.TRAVERSE_RETURN)
					{
						if (fAddButton.getEnabled())
						{
							handleAddTab();
						}
						e.doit = false;
					}
				}
			});

			fAddButton = new Button(fTabbedAppComposite, SWT.NONE);

			fAddButton.setText(MXMLMessages.getString("MobileApplicationSettings.addButton")); //$NON-NLS-1$
			fAddButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			// Stays disabled until the modify listener below sees a usable name.
			fAddButton.setEnabled(false);

			fAddButton.addSelectionListener(new SelectionListener()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					handleAddTab();
					updateTabListButtons();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{

				}
			});

			fTabNameListViewer = new ListViewer(fTabbedAppComposite, SWT.BORDER | SWT.V_SCROLL);
			fTabNameListViewer.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

			SectionContentProvider sectionContentProvider = new SectionContentProvider();
			fTabNameListViewer.setContentProvider(sectionContentProvider);
			fTabNameListViewer.setLabelProvider(sectionContentProvider);

			// The input is only nominal: the provider reads fTabNames directly and ignores it.
			fTabNameListViewer.setInput(fTabNames);

			Composite listButtonsComposite = new Composite(fTabbedAppComposite, SWT.NONE);

			gridLayout = new GridLayout(1, false);
			gridLayout.marginHeight = 0;
			gridLayout.marginWidth = 0;
			gridLayout.verticalSpacing = 0;
			listButtonsComposite.setLayout(gridLayout);
			listButtonsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));
			// Remove, Up and Down start disabled; updateTabListButtons enables them once a name is
			// selected.
			fRemoveButton = new Button(listButtonsComposite, SWT.NONE);
			fRemoveButton.setText(MXMLMessages.getString("MobileApplicationSettings.removeButton")); //$NON-NLS-1$
			fRemoveButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
			fRemoveButton.setEnabled(false);

			fRemoveButton.addSelectionListener(new SelectionListener()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{

					handleRemoveTab();
					updateTabListButtons();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{

				}
			});

			fUpButton = new Button(listButtonsComposite, SWT.NONE);
			fUpButton.setText(MXMLMessages.getString("MobileApplicationSettings.upButton")); //$NON-NLS-1$
			fUpButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
			fUpButton.setEnabled(false);
			fUpButton.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					// A direction of -1 moves the selected name up. updateTabListButtons then
					// recomputes which buttons may be used at its new position.
					moveTab(-1);
					updateTabListButtons();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{

				}
			});

			fDownButton = new Button(listButtonsComposite, SWT.NONE);

			fDownButton.setText(MXMLMessages.getString("MobileApplicationSettings.downButton")); //$NON-NLS-1$
			fDownButton.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
			fDownButton.setEnabled(false);

			fDownButton.addSelectionListener(new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					moveTab(1);
					updateTabListButtons();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{

				}
			});

			Label addTabsInfoLabel = new Label(fTabbedAppComposite, SWT.NONE);
			gridData = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, false);
			gridData.horizontalSpan = 2;
			gridData.verticalIndent = 5;
			addTabsInfoLabel.setLayoutData(gridData);
			addTabsInfoLabel.setText(MXMLMessages.getString("MobileApplicationSettings.addTabsInfo")); //$NON-NLS-1$

			fTabAddText.addModifyListener(new ModifyListener()
			{
				// Enable the Add button only if there's something there.
				@Override
				public void modifyText(ModifyEvent e)
				{
					// Enabled only for non-blank trimmed text that matches no existing name,
					// ignoring case. For example, with "Home" in the list, typing " home " keeps
					// Add disabled.
					fAddButton.setEnabled(fTabAddText.getText().trim().length() > 0
							&& (fTabNames == null || !containsTab(fTabAddText.getText().trim())));

				}
			});
			fTabNameListViewer.addSelectionChangedListener(new ISelectionChangedListener()
			{

				@Override
				public void selectionChanged(SelectionChangedEvent event)
				{
					updateTabListButtons();
				}
			});

			fGallery.addSelectionListener(new SelectionListener()
			{

				@Override
				public void widgetSelected(SelectionEvent e)
				{
					handleAppTypeSelection();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}

			});

			// Programmatic selection; the explicit handleAppTypeSelection call after this branch
			// sets the visible options panel.
			fGallery.setSelection(new GalleryItem[] { defaultItem });
		}
		else
		{
			// The radio layout offers only SINGLE, which starts selected, and BLANK; TABBED is not
			// available here.
			fSingleSectionApp = new Button(applicationTemplateArea, SWT.RADIO);
			fSingleSectionApp.setText(ApplicationTypeInfo.SINGLE.label);
			fSingleSectionApp.setSelection(true);
			fSingleSectionApp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			fSparkApp = new Button(applicationTemplateArea, SWT.RADIO);
			fSparkApp.setText(ApplicationTypeInfo.BLANK.label);
			fSparkApp.setSelection(false);
			fSparkApp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

			SelectionListener selectionListener = new SelectionListener()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					handleAppTypeSelection();
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent e)
				{

				}
			};

			fSingleSectionApp.addSelectionListener(selectionListener);
			fSparkApp.addSelectionListener(selectionListener);
		}

		// Runs for both layouts, so observers always get an initial notification after the
		// template controls exist.
		handleAppTypeSelection();

		return applicationTemplateArea;
	}

	/**
	 * Linear scan, case-insensitive, using the same comparison the Add button relies on to reject
	 * duplicates.
	 */
	private boolean containsTab(String newTabName)
	{
		for (String tabName : fTabNames)
		{
			if (tabName.equalsIgnoreCase(newTabName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the selected name and reinserts it at its old index plus direction. For example,
	 * with [A, B, C] and C selected, moving up gives a new index of 2 - 1 = 1; removing C leaves
	 * [A, B], and inserting at 1 yields [A, C, B]. The index stays in range only because
	 * updateTabListButtons disables Up at the first row and Down at the last.
	 */
	private void moveTab(int direction)
	{
		// Move the tab name specified by the direction integer
		// direction is either -1 for up, or 1 for down

		ISelection sel = fTabNameListViewer.getSelection();

		if (sel instanceof IStructuredSelection)
		{
			String sectionName = (String)((IStructuredSelection)sel).getFirstElement();

			// There is no ArrayList.move operation so compute the swap index:
			int newIndex = fTabNames.indexOf(sectionName) + direction;
			// Remove the element from its current location and add it in the new location.
			fTabNames.remove(sectionName);
			fTabNames.add(newIndex, sectionName);

			fTabNameListViewer.refresh();
			
			// If there was a selection, then we've probably changed the validity of the page.
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Inserts the trimmed name just after the selected name, or appends it when nothing is
	 * selected. For example, with [A, B] and A selected, adding X gives [A, X, B]. Duplicates are
	 * not checked here; callers only run it while Add is enabled. Clearing the field then fires
	 * the modify listener, which disables Add again.
	 */
	private void handleAddTab()
	{
		String section = fTabAddText.getText().trim();
		if (section.length() > 0)
		{
			int index = -1;

			if (fTabNameListViewer.getSelection() != null)
			{
				String selection = (String)((IStructuredSelection)fTabNameListViewer.getSelection()).getFirstElement();
				if (selection != null)
				{
					index = fTabNames.indexOf(selection);
				}
			}

			if (index >= 0)
			{
				fTabNames.add(index + 1, section);
			}
			else
			{
				fTabNames.add(section);
			}

			fTabAddText.setText(""); //$NON-NLS-1$
			fTabNameListViewer.refresh();
			
			// If we modify the tab list, then we've probably changed the validity of the page.
			setChanged();
			notifyObservers();
		}
	}

	/**
	 * Removes the first selected name by value. It needs a selection, which is guaranteed because
	 * Remove is enabled only when the list has one.
	 */
	private void handleRemoveTab()
	{
		String selection = (String)((IStructuredSelection)fTabNameListViewer.getSelection()).getFirstElement();

		fTabNames.remove(selection);
		fTabNameListViewer.refresh();

		// If we modify the tab list, then we've probably changed the validity of the page.
		setChanged();
		notifyObservers();
	}

	/**
	 * In gallery mode, it returns without notifying unless exactly one item is selected. It then
	 * picks the options panel for the type; BLANK falls to the default case and shows none. In
	 * radio mode, it only notifies observers.
	 */
	private void handleAppTypeSelection()
	{	
		if (fMultipleSectionsEnabled)
		{
			if (fGallery.getSelectionCount() != 1)
			{
				return;
			}
	
			GalleryItem galleryItem = fGallery.getSelection()[0];
			ApplicationTypeInfo appType = (ApplicationTypeInfo)galleryItem.getData();
	
			switch (appType)
			{
			case SINGLE:
				fAppOptionsStackLayout.topControl = fViewBasedAppComposite;
				break;
			case TABBED:
				fAppOptionsStackLayout.topControl = fTabbedAppComposite;
				break;
			default:
				fAppOptionsStackLayout.topControl = null;
			}
	
			// Re-laying out the composite is what makes the StackLayout show the new top control.
			fAppOptionsComposite.layout();
		}

		setChanged();
		notifyObservers();
	}

	/**
	 * Checks the gallery selection first, then the single-section radio button. It falls back to
	 * BLANK when the template tab is turned off, nothing is selected, or the BLANK radio button is
	 * chosen, so the result is never null.
	 */
	public ApplicationTypeInfo getApplicationTypeInfo()
	{
		if(fHasApplicationTypeControl)
		{
			if (fMultipleSectionsEnabled && fGallery.getSelectionCount() > 0)
			{
				if (fGallery.getSelection()[0].getData() instanceof ApplicationTypeInfo)
				{
					return (ApplicationTypeInfo)fGallery.getSelection()[0].getData();
				}
			}
			if (fSingleSectionApp != null && fSingleSectionApp.getSelection())
			{
				return ApplicationTypeInfo.SINGLE;
			}
		}
		return ApplicationTypeInfo.BLANK;
	}
    
	/**
	 * For example, a TABBED selection yields spark.components.TabbedViewNavigatorApplication.
	 */
	public String getApplicationType()
	{
		ApplicationTypeInfo appTypeInfo = getApplicationTypeInfo();

		if (appTypeInfo != null)
		{
			return appTypeInfo.applicationQualifiedName;
		}

		return "spark.components.Application"; //$NON-NLS-1$
	}
	
	/**
	 * SINGLE yields one label, the current title, which stays null in the radio layout because no
	 * title field is built there. TABBED yields a copy of the tab names in list order. BLANK
	 * yields an empty array.
	 */
	public String[] getViewLabels()
	{
		switch (getApplicationTypeInfo())
		{
			case SINGLE:
				return new String[] {initialTitleView};
				
			case TABBED:
				return fTabNames.toArray(new String[] {});
		}
		return new String[] {};
	}
	
	/**
	 * Always the VIEWS_PACKAGE_NAME constant.
	 */
	public String getViewsPackageName()
	{
		return VIEWS_PACKAGE_NAME;
	}
	
	/**
	 * Requires createControl to have run, since the tab folder is created there.
	 */
	public void setVisible(boolean visible)
	{
	    fApplicationControlTabFolder.setVisible(visible);
	}
	
	public boolean isVisible()
	{
	    return fApplicationControlTabFolder.isVisible(); 
	}
	
	/**
	 * Passes the new project to whichever extension controls exist.
	 */
	public void selectedProjectChanged(IActionScriptProject project)
	{
		if (permissionsControl != null)
		{
			permissionsControl.setProject(project);
		}
		if (platformSettingsControl != null)
		{
			platformSettingsControl.setProject(project);
		}
	}
	
	/**
	 * Tells whichever extension controls exist which target platforms are now selected.
	 */
	public void selectedPlatformsChanged(String[] platformIDs)
	{
		if (permissionsControl != null)
		{
			permissionsControl.setEnabledTargetPlatforms(platformIDs);
		}
		if (platformSettingsControl != null)
		{
			platformSettingsControl.setEnabledTargetPlatforms(platformIDs);
		}		
	}
	
	public IPlatformPermissionsControl getPermissionsControl()
	{
		return permissionsControl;
	}
	
	public void setPermissionsEnabled(boolean enabled)
	{
		if (permissionsControl != null)
		{
			permissionsControl.setEnabled(enabled);
		}
	}
	
	public IPlatformSpecificSettingsControl getPlatformSettingsControl()
	{
		return platformSettingsControl;
	}
	
	public void setPlatformSettingsEnabled(boolean enabled)
	{
		if (platformSettingsControl != null)
		{
			platformSettingsControl.setEnabled(enabled);
		}		
	}
	
	/**
	 * For each platform from the manager, it gathers permissions from the permissions control. If
	 * that control is absent or returns null for the platform, it falls back to the plugin's
	 * default permissions for that platform id. The project is cast to
	 * IMultiPlatformActionScriptProject for every platform. A failing status opens an error dialog
	 * but the loop goes on with the remaining platforms. Afterwards, an AIR-based project informs
	 * its XML file creation listeners of the model, even if some platforms reported errors.
	 */
	public void onApplicationDescriptorCreation(IActionScriptProject selectedActionScriptProject, ApplicationXMLModel model) 
	{
		// Ask each platform if it has changes that should be made to the application descriptor
		IPlatform platform[] = MultiPlatformManager.getManager().getPlatforms();

		if (platform != null)
		{
			List<IPlatformPermissions> platformSpecificPermissions = null;
			Object platformSpecificAdditionalSettingsData = null;			
			
			for (IPlatform p : platform)
			{
				// Reset on every pass so one platform's permissions never carry over to the next.
				platformSpecificPermissions = null;
				if (permissionsControl != null)
				{
					platformSpecificPermissions = permissionsControl.getPlatformPermissions(p);
				}
				if (platformSpecificPermissions == null)
				{
					platformSpecificPermissions = MultiPlatformPlugin.getDefault().getPlatformPermissions(p.getPlatformId());					
				}
				if (platformSettingsControl != null)
				{
					platformSpecificAdditionalSettingsData = platformSettingsControl.getAdditionalSettingsData(p);
				}
				else
				{
					platformSpecificAdditionalSettingsData = null;
				}		

				// Settings data is null for every platform when there is no platform-settings
				// control.
				IStatus status = p.onApplicationDescriptorCreation((IMultiPlatformActionScriptProject)selectedActionScriptProject, model, platformSpecificPermissions, platformSpecificAdditionalSettingsData);
				if (!status.isOK())
				{
					MessageDialog.openError(fApplicationControlTabFolder.getShell(), MXMLMessages.getString("MXMLMobileApplicationControl.error.title"), status.getMessage());
				}
			}
		}
		if (selectedActionScriptProject instanceof IAIRBasedProject)
		{
			((IAIRBasedProject) selectedActionScriptProject).informXMLFileCreationListerners(model);
		}
	}

	
	/**
	 * Only the first registered element is used. A missing extension or a CoreException during
	 * creation is logged and yields null, which callers treat as "no permissions control".
	 */
	private IPlatformPermissionsControl createPermissionsControls()
	{
		IPlatformPermissionsControl permissionsControl = null;

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.mxml.editor.permissionsControl");  //$NON-NLS-1$
		
		if (elements.length > 0)
		{
			try
			{
				permissionsControl = (IPlatformPermissionsControl)elements[0].createExecutableExtension("class");  //$NON-NLS-1$
			}
			catch (CoreException e)
			{
				MXMLPlugin.log("Failed to create permissions control from extension", e); //$NON-NLS-1$
			}
		}
		else
		{
			MXMLPlugin.log("Failed to find permissions control extension", null); //$NON-NLS-1$
		}
		
		return permissionsControl;		
	}

	/**
	 * Same lookup as createPermissionsControls but for the platform-settings extension point: the
	 * first element wins, and failure is logged and yields null.
	 */
	private IPlatformSpecificSettingsControl createPlatformSettingsControl()
	{
		IPlatformSpecificSettingsControl platformSettingsControl = null;

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.mxml.editor.platformSettingsControl");  //$NON-NLS-1$
		
		if (elements.length > 0)
		{
			try
			{
				platformSettingsControl = (IPlatformSpecificSettingsControl)elements[0].createExecutableExtension("class");  //$NON-NLS-1$
			}
			catch (CoreException e)
			{
				MXMLPlugin.log("Failed to create platform settings control from extension", e); //$NON-NLS-1$
			}
		}
		else
		{
			MXMLPlugin.log("Failed to find platform settings control extension", null); //$NON-NLS-1$
		}
		
		return platformSettingsControl;		
	}

	/**
	 * The null checks skip widgets that the current layout never built, such as the radio buttons
	 * in gallery mode. The tab folder is enabled or disabled last and requires createControl to
	 * have run.
	 */
	public void setEnabled(boolean enabled)
	{
		if (fSingleSectionApp != null)
		{
			fSingleSectionApp.setEnabled(enabled);
		}
		if (fViewBasedAppComposite != null)
		{
			fViewBasedAppComposite.setEnabled(enabled);
		}
		if (fTabbedAppComposite != null)
		{
			fTabbedAppComposite.setEnabled(enabled);
		}
		if (fSparkApp != null)
		{
			fSparkApp.setEnabled(enabled);
		}
		if (permissionsControl != null)
		{
			permissionsControl.setEnabled(enabled);
		}
		if (platformSettingsControl != null)
		{
			platformSettingsControl.setEnabled(enabled);
		}
		fApplicationControlTabFolder.setEnabled(enabled);		
	}
	
	public void rememberState()
	{
		
	}
	
	
	
	/**
	 * Derives button states from the list's selection index. For example, with 3 names and the
	 * last one selected (index 2), Remove and Up are enabled and Down is disabled. With no
	 * selection (index -1), all three are disabled.
	 */
	private void updateTabListButtons()
	{
		int selIndex = fTabNameListViewer.getList().getSelectionIndex();
		int itemCount = fTabNameListViewer.getList().getItemCount();

		fRemoveButton.setEnabled(selIndex >= 0);
		fUpButton.setEnabled(selIndex > 0);
		fDownButton.setEnabled(selIndex >= 0 && selIndex < itemCount - 1);
	}
	
}
