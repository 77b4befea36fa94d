/*
 * Builds and drives the launch-method section of a multi-platform launch configuration tab. A
 * read-only combo lists the project's platforms. Choosing a platform rebuilds a two-column grid in
 * which each relevant launch handler gets a radio button beside a cell for its optional settings
 * UI. While editing, the selected platform, handler and clear-data flag are written into
 * fLaunchConfig, and on apply they go into the dialog's working copy. Handler UIs notify the tab
 * as an Observer; the tab then reruns handler validation and keeps any error in
 * fPendingErrorMessage, which abstractPostIsValid reports. createRemainingFields must run first,
 * because it creates the widgets and the UI cache.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flashbuilder.launching.multiplatform.ui.internal.MultiPlatformLaunchingUIPlugin;
import com.adobe.flexbuilder.launching.ui.AbstractFlexLaunchTab;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBasedProject;
import com.adobe.flexide.project.multiplatform.IPlatform;

import java.util.Collection;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * The tab responsible for rendering the launch tab for the run/debug dialogs in
 * FlashBuilder. Multi-platform projects are normally launched by FlashBuilder
 * using one of many launch handlers delivered from the platform code. This tab
 * renders the list of launch handlers and allows the user to choose one.
 * Any launch handlers that require configuration will get their own UI controls
 * that must be managed by this class.
 *
 */

public class MultiPlatformLaunchTab extends AbstractFlexLaunchTab implements Observer {
	
	/**
	 * Platforms of the current project, in the same order as the combo items, so a combo index is
	 * also an index into this array; null when the project is not a multi-platform ActionScript
	 * project.
	 */
	private IPlatform[] fPlatforms;
    /**
     * Handlers for the selected platform in the dialog's current mode; isLaunchHandlerRelevant and
     * updateLaunchHandlerUIs read it, so it has to match the radios currently shown.
     */
    private Collection<IMultiPlatformLaunchHandler> fLaunchHandlers;
    /**
     * Editing copy wrapped around a working copy of the configuration given to
     * abstractInitializeFrom; handler UIs are created and validated against it, apart from the
     * copy passed to abstractPerformApply.
     */
    private IMultiPlatformLaunchConfigurationWorkingCopy fLaunchConfig;
    /**
     * Error text from the last handler validation, or null; abstractPostIsValid fails and shows it
     * while it is set.
     */
    private String fPendingErrorMessage;

    private Composite fLaunchHandlerComposite;
	private Combo fTargetPlatformCombo;
	private Button fClearDataCheck;

	@Override
	protected void createRemainingFields( Composite comp, GridLayout topLayout )
	{
		Font font = comp.getFont();
		// An empty label spanning every column leaves a blank row above the platform header.
		this.createLabel(comp, "", font, topLayout.numColumns); //$NON-NLS-1$
		this.createLabel(comp, Messages.getString("MultiPlatformLaunchTab.TargetPlatformHeader"), font, topLayout.numColumns); //$NON-NLS-1$

		// Target platform combo
		GridData gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = topLayout.numColumns;

		this.fTargetPlatformCombo = new Combo(comp, SWT.READ_ONLY);
		this.fTargetPlatformCombo.setLayoutData(gd);
		// Plain and default selection both rebuild the handler list for the newly chosen platform.
		this.fTargetPlatformCombo.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e)
			{
				targetPlatformChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e)
			{
				targetPlatformChanged();
			}
		});

		Group launchHandlerGroup = new Group(comp, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		groupLayout.numColumns = 1;
		launchHandlerGroup.setLayout(groupLayout);
		gd = new GridData( GridData.FILL_HORIZONTAL );
		gd.verticalIndent = 12;
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = topLayout.numColumns;
		launchHandlerGroup.setLayoutData(gd);
		launchHandlerGroup.setText(Messages.getString("MultiPlatformLaunchTab.LaunchMethodHeader")); //$NON-NLS-1$
		launchHandlerGroup.setFont(font);

		// Two columns: a handler's radio goes in the first, and its settings cell goes in the
		// second.
		this.fLaunchHandlerComposite = new Composite(launchHandlerGroup, SWT.NONE);
		fLaunchHandlerComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout launchHandlerLayout = new GridLayout();
		launchHandlerLayout.numColumns = 2;
		launchHandlerLayout.marginWidth = 0;
		launchHandlerLayout.marginHeight = 2;
		launchHandlerLayout.horizontalSpacing = 0;
		launchHandlerLayout.verticalSpacing = 2;
		fLaunchHandlerComposite.setLayout(launchHandlerLayout);
		
		this.fClearDataCheck = new Button(comp, SWT.CHECK);
		this.fClearDataCheck.setText(Messages.getString("MultiPlatformLaunchTab.ClearPersistentDataLabel")); //$NON-NLS-1$
		// Toggling only refreshes the dialog; the checkbox value is read when changes are applied.
		this.fClearDataCheck.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e)
			{
				updateLaunchConfigurationDialog();
			}

			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		gd = new GridData(SWT.BEGINNING);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = topLayout.numColumns;
		gd.verticalIndent = 5;
		fClearDataCheck.setLayoutData(gd);
		
		// The cache is created here, so getLaunchHandlerUI, abstractPerformApply and dispose rely
		// on this method having run.
		launchHandlerUICache = new HashMap<String, HashMap<String,IMultiPlatformLaunchHandlerUI>>();
	}

	@Override
	protected void abstractInitializeFrom( ILaunchConfiguration configuration ) {
		try {
			this.fLaunchConfig = new MultiPlatformLaunchConfigurationWorkingCopy(configuration.getWorkingCopy());
		} catch (CoreException e) {
			e.printStackTrace();
		}
		// The combo is filled before the handler section because updateLaunchHandlerSection reads
		// the selected platform from the combo.
		this.fClearDataCheck.setSelection(this.fLaunchConfig.isClearApplicationData());
		this.updateTargetPlatformCombo(); // Select last platform saved
		this.updateLaunchHandlerSection(fLaunchConfig.getLaunchHandler()); // Select last launch handler saved
	}

	@Override
	protected void abstractPerformApply( ILaunchConfigurationWorkingCopy configuration ) {
		// Writes the tab's current selections into the dialog's working copy, then lets the
		// selected handler's UI add its own settings; with no platform or handler, only the core
		// values are written.
		MultiPlatformLaunchConfigurationWorkingCopy mpLaunchConfig = new MultiPlatformLaunchConfigurationWorkingCopy(configuration);
		this.applyChangesToLaunchConfigurationWorkingCopy(mpLaunchConfig);
		IMultiPlatformLaunchHandler handler = mpLaunchConfig.getLaunchHandler();
		IPlatform platform = mpLaunchConfig.getPlatform();
		if( handler != null && platform != null ) {
			IMultiPlatformLaunchHandlerUI launchHandlerUI = this.getLaunchHandlerUI(platform, handler);
			if( launchHandlerUI != null )
				launchHandlerUI.applySettings(mpLaunchConfig);
		}
	}
	
	/**
	 * Copies the combo's platform, the checked radio's handler and the clear-data flag into the
	 * given configuration; the platform and handler are null when nothing is selected.
	 */
	private void applyChangesToLaunchConfigurationWorkingCopy(IMultiPlatformLaunchConfigurationWorkingCopy configuration) {
		IPlatform platform = this.getSelectedPlatform();
		configuration.setPlatform(platform);
		IMultiPlatformLaunchHandler handler = this.getSelectedLaunchHandler();
		configuration.setLaunchHandler(handler);
		configuration.setClearApplicationData(fClearDataCheck.getSelection());
	}

	@Override
	protected void abstractPreIsValid( IFlexLaunchConfiguration flexLaunchConfiguration )
	{
		// no-op
	}

	@Override
	protected boolean abstractPostIsValid( IFlexLaunchConfiguration flexLaunchConfiguration ) {
		// Checks run in order: wrong project type, then missing launch method, then a stored
		// handler validation error; the first failure sets the message and stops.
		IActionScriptProject project = this.getActionScriptProject();
		if( !(project instanceof IMultiPlatformBasedProject) )
		{
			setErrorMessage( Messages.getString("MultiPlatformMainTab.projectIsWrongType") );
			return false;
		}
		IMultiPlatformLaunchHandler launchHandler = this.getSelectedLaunchHandler();
		if( launchHandler == null ) {
			this.setErrorMessage(Messages.getString("MultiPlatformLaunchTab.launchMethodRequired"));
			return false;
		}
		if(fPendingErrorMessage != null) {
			this.setErrorMessage(fPendingErrorMessage);
			return false;
		}
		return true;
	}
	
	private IPlatform getSelectedPlatform() {
		// A negative index means no item is selected, as after removeAll or for a project with no
		// platforms.
		if( fPlatforms == null || fTargetPlatformCombo.getSelectionIndex() < 0 )
			return null;
		return fPlatforms[fTargetPlatformCombo.getSelectionIndex()];
	}
	
	private IMultiPlatformLaunchHandler getSelectedLaunchHandler() {
		if(fLaunchHandlerComposite == null || fLaunchHandlerComposite.isDisposed())
			return null;
		// Returns the handler stored as data on the first checked button in the grid; checked
		// buttons with null data are skipped.
		for (Control control : fLaunchHandlerComposite.getChildren())
		{
			if( control instanceof Button )
			{
				Button b = (Button)control;
				if( b.getSelection() )
				{
					IMultiPlatformLaunchHandler handler = (IMultiPlatformLaunchHandler)b.getData();
					if( handler != null )
						return handler;
				}
			}
		}
		return null;
	}
	
	/**
	 * Settings UIs, keyed first by platform id and then by handler id.
	 */
	private HashMap<String, HashMap<String, IMultiPlatformLaunchHandlerUI>> launchHandlerUICache;
	private IMultiPlatformLaunchHandlerUI getLaunchHandlerUI( IPlatform platform, IMultiPlatformLaunchHandler launchHandler ) {
		if( !this.launchHandlerUICache.containsKey(platform.getPlatformId()) )
			this.launchHandlerUICache.put(platform.getPlatformId(), new HashMap<String, IMultiPlatformLaunchHandlerUI>());
		HashMap<String, IMultiPlatformLaunchHandlerUI> launchHandlerUIs = this.launchHandlerUICache.get(platform.getPlatformId());
		// Testing containsKey rather than null means a null result from the plug-in is cached too,
		// so a handler without a UI is looked up only once per platform.
		if( !launchHandlerUIs.containsKey(launchHandler.getId()) )
			launchHandlerUIs.put(launchHandler.getId(), 
					MultiPlatformLaunchingUIPlugin.getDefault().getLaunchHandlerUI(platform.getPlatformId(), launchHandler.getId()));
		return launchHandlerUIs.get(launchHandler.getId());
	}

	private void updateTargetPlatformCombo()
	{
		IActionScriptProject actionScriptProject = getActionScriptProject();

		// Clearing first drops the previous project's entries; with no items, the combo has no
		// selection.
		this.fTargetPlatformCombo.removeAll();
		// For a project that is not multi-platform, the combo stays empty and both lists are
		// cleared, so getSelectedPlatform returns null.
		if (!(actionScriptProject instanceof IMultiPlatformActionScriptProject))
		{
			this.fPlatforms = null;
            this.fLaunchHandlers = null;
            return;
        }

        IMultiPlatformActionScriptProject project = (IMultiPlatformActionScriptProject)actionScriptProject;
        IMultiPlatformActionScriptProjectSettings projectSettings = project.getMultiPlatformProjectSettings();

		this.fPlatforms = projectSettings.getPlatforms();
		
		IPlatform oldSelectedPlatform = getSelectedPlatform();
		IPlatform newSelectedPlatform = null;
		// Check if old platform exists in new platform list (e.g. if the project has changed).
		if( oldSelectedPlatform != null ) {
			// Find if a platform with a matching ID exists
			for( IPlatform platform : fPlatforms ) {
				if( platform.getPlatformId().equals(oldSelectedPlatform.getPlatformId()) ) {
					newSelectedPlatform = oldSelectedPlatform;
					break;
				}
			}
		}
		// If no platform is still selected, use the one from the launch config
		// (Because this tab is initialized from the config before the project
		//  widget is actually initialized and populated)
		if( newSelectedPlatform == null )
			newSelectedPlatform = fLaunchConfig.getPlatform();

		// Now populate the platform combo from the newly chosen project and
		// find the ideal platform to select.
		int selectedIndex = 0;
		// selectedIndex starts at 0, so the first platform is chosen when nothing matches; with
		// platforms A, B, C and a saved B, index 1 is selected.
		for (int i = 0; i < fPlatforms.length; i++ ) {
			IPlatform platform = fPlatforms[i];
			if( newSelectedPlatform != null && platform.equals(newSelectedPlatform) )
				selectedIndex = i;
			this.fTargetPlatformCombo.add(fPlatforms[i].getName(), i);
		}
		// A programmatic select sends no SWT selection event, so callers rebuild the handler
		// section themselves afterwards.
		if( fPlatforms.length > 0 )
			this.fTargetPlatformCombo.select(selectedIndex);
	}

	/**
	 * Rebuilds the grid for the selected platform and checks the radio whose handler id equals
	 * selectedHandler's id, so a choice carries over to another platform that offers a handler
	 * with the same id.
	 */
	private void updateLaunchHandlerSection(IMultiPlatformLaunchHandler selectedHandler) {
		try {
			// Redraw is off while children are disposed and recreated; the finally block lays out
			// and redraws again even on early return.
			this.fLaunchHandlerComposite.setRedraw(false);
			for (Control child : this.fLaunchHandlerComposite.getChildren()) {
				child.dispose();
			}
			
			IPlatform selectedPlatform = getSelectedPlatform();
			// Without a platform, the grid is left empty.
			if( selectedPlatform == null )
				return;
			
			// Handlers are fetched for both the platform and the dialog's launch mode, such as run
			// or debug.
			this.fLaunchHandlers = MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(selectedPlatform.getPlatformId(), this.getLaunchConfigurationDialog().getMode());
			if( this.fLaunchHandlers == null )
			{
				return;
			}
			
			// The checkbox follows the handler passed in; when it is null, the checkbox keeps its
			// earlier enabled state.
			if( selectedHandler != null )
				this.fClearDataCheck.setEnabled(selectedHandler.canClearApplicationData());
			for (IMultiPlatformLaunchHandler launchHandler : this.fLaunchHandlers) {
				// A skipped handler gets neither a radio nor a settings cell.
				if( !isLaunchHandlerRelevant(launchHandler) )
					continue;
	
				Button radio = new Button(this.fLaunchHandlerComposite, SWT.RADIO);
				radio.setData(launchHandler);
				// SWT also sends widgetSelected to the radio being unchecked, so the getSelection
				// test reacts only to the newly checked one.
				radio.addSelectionListener(new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						Button r = (Button)e.getSource();
						if( r.getSelection() )
							launchHandlerSelected((ILaunchHandler) r.getData());
					}
	
					public void widgetDefaultSelected(SelectionEvent e) {
						Button r = (Button)e.getSource();
						if( r.getSelection() )
							launchHandlerSelected((ILaunchHandler) r.getData());
					}
				});
				GridData gd = new GridData(SWT.LEFT, SWT.TOP, false, false);
				gd.verticalIndent = 5;
				radio.setLayoutData(gd);
				
				// When selectedHandler is null, no radio is checked and the launch method stays
				// unselected.
				if( selectedHandler != null ) {
					// If a launch handler is selected, select the appropriate button.
					if( selectedHandler.getId().equals(launchHandler.getId()) )
						radio.setSelection(true);
					else
						radio.setSelection(false);
				}
	
				// Launch handler UI component is a composite
				Composite handlerUIComp = new Composite(this.fLaunchHandlerComposite, SWT.NONE);
				GridLayout layout = new GridLayout();
				layout.marginHeight = 0;
				layout.marginWidth = 0;
				handlerUIComp.setLayout(layout);
				GridData handlerData = new GridData();
				handlerData.grabExcessHorizontalSpace = true;
				handlerData.grabExcessVerticalSpace = true;
				handlerData.horizontalAlignment = GridData.FILL;
				handlerData.verticalAlignment = SWT.TOP;
				handlerUIComp.setLayoutData(handlerData);
				
				// Fetched from the plug-in directly rather than through launchHandlerUICache.
				IMultiPlatformLaunchHandlerUI launchHandlerUI = 
						MultiPlatformLaunchingUIPlugin.getDefault().getLaunchHandlerUI(selectedPlatform.getPlatformId(), launchHandler.getId());
				if( launchHandlerUI != null )
				{
					// The trailing colon marks a handler whose settings follow in the next cell.
					radio.setText(launchHandler.getName() + ":");
					((Observable)launchHandlerUI).addObserver(this);
					
					// Writes the current selections into fLaunchConfig before the UI is built and
					// initialized from it; getSelectedLaunchHandler only sees radios created so
					// far.
					applyChangesToLaunchConfigurationWorkingCopy(fLaunchConfig);
					
					if( launchHandlerUI instanceof IMultiPlatformLaunchHandlerUI2 ) {
						// With child UIs, a blank label fills this handler's cell and the children
						// are built straight into the two-column grid with 1 as the last argument,
						// instead of inside the cell with 0.
						if( ((IMultiPlatformLaunchHandlerUI2)launchHandlerUI).hasChildLaunchHandlerUIs() ) {
							new Label(handlerUIComp, SWT.NONE);
							((IMultiPlatformLaunchHandlerUI2)launchHandlerUI).createLaunchHandlerUI(
									this.fLaunchHandlerComposite, this.fLaunchConfig, this.getLaunchConfigurationDialog().getMode(), launchHandler, 1);
						}
						else {
							((IMultiPlatformLaunchHandlerUI2)launchHandlerUI).createLaunchHandlerUI(
									handlerUIComp, this.fLaunchConfig, this.getLaunchConfigurationDialog().getMode(), launchHandler, 0);
						}
					}
					else
						launchHandlerUI.createLaunchHandlerUI(
							handlerUIComp, this.fLaunchConfig, this.getLaunchConfigurationDialog().getMode());
					// Runs after creation so the new controls show the values held in
					// fLaunchConfig.
					launchHandlerUI.initialize(this.fLaunchConfig);
				}
				else
				{
					// Without a UI, the radio shows just the name and the cell holds an empty
					// label.
					radio.setText(launchHandler.getName());
					new Label(handlerUIComp, SWT.NONE);
				}
				// Runs once for each handler added, so the final pass validates against the full
				// grid.
				validateSelectedLaunchHandlerSettings();
			}
		} finally {
			this.fLaunchHandlerComposite.layout();
			this.fLaunchHandlerComposite.setRedraw(true);
		}
	}
	
	/**
	 * Decides whether a handler gets a radio. Plain handlers always do. A parent with children is
	 * shown only if at least two of them are in fLaunchHandlers: with children x, y, z, having x
	 * and z present counts 2 and shows it, while having only y hides it. A child is hidden when a
	 * handler whose id equals its getParentClass value is present and shown, so a lone child
	 * stands in for its parent. A handler with neither parent nor children is shown.
	 */
	private boolean isLaunchHandlerRelevant(IMultiPlatformLaunchHandler launchHandler) {
		if( !(launchHandler instanceof IMultiPlatformLaunchHandler2) )
			return true;
		IMultiPlatformLaunchHandler2 launchHandler2 = (IMultiPlatformLaunchHandler2)launchHandler;
		if( launchHandler2.getParentClass() == null && launchHandler2.getChildLaunchHandlers() != null )
		{
			int numChildren = 0;
			// Counting stops at two, which is enough to decide.
			for( int i = 0; numChildren < 2 && i < launchHandler2.getChildLaunchHandlers().length; i++ ) {
				if( fLaunchHandlers.contains(launchHandler2.getChildLaunchHandlers()[i]) )
					numChildren++;
			}
			if( numChildren > 1 )
				return true;
			return false;
		}
		else if( launchHandler2.getParentClass() != null )
		{
			IMultiPlatformLaunchHandler[] fLaunchHandlersArray = fLaunchHandlers.toArray(new IMultiPlatformLaunchHandler[0]);
			IMultiPlatformLaunchHandler parentLaunchHander = null;
			for( int i = 0; i < fLaunchHandlersArray.length; i++ ) {
				if( fLaunchHandlersArray[i].getId().equals(launchHandler2.getParentClass()) ) {
					parentLaunchHander = fLaunchHandlersArray[i];
					break;
				}
			}
			// Checks the parent's own relevance recursively.
			if( parentLaunchHander != null && isLaunchHandlerRelevant(parentLaunchHander) )
				return false;
			return true;
		}
		else if( launchHandler2.getChildLaunchHandlers() == null )
			return true;
		return false;
	}

	@Override
	protected void abstractHandleProjectChanged() {
		// fLaunchConfig is null until abstractInitializeFrom runs, and updateTargetPlatformCombo
		// reads it, so project changes are ignored before then.
		if( fLaunchConfig == null )
			return;
		this.updateTargetPlatformCombo();
		// Passes the current handler so the same id stays checked if the new platform offers it.
		this.updateLaunchHandlerSection(this.getSelectedLaunchHandler());
	}

	protected void targetPlatformChanged()
	{
		// Rebuilds the grid before refreshing, so validity reflects the new platform.
		this.updateLaunchHandlerSection(this.getSelectedLaunchHandler());
		this.updateLaunchConfigurationDialog();
	}

	/**
	 * The argument is unused; the checked radio is read again from the grid.
	 */
	private void launchHandlerSelected(ILaunchHandler launchHandler) {
		this.updateLaunchHandlerUIs();
		this.validateSelectedLaunchHandlerSettings();
	}

	@SuppressWarnings("restriction")
	private void updateLaunchHandlerUIs() {
		// Let each relevant launch handler UI update itself for the current selection.
		IPlatform selectedPlatform = this.getSelectedPlatform();
		IMultiPlatformLaunchHandler selectedLaunchHandler = this.getSelectedLaunchHandler();
		// Needs fLaunchHandlers to be non-null; this runs only from radio listeners, which exist
		// only after handlers were loaded.
		for( IMultiPlatformLaunchHandler launchHandler : fLaunchHandlers )
		{
			if( !isLaunchHandlerRelevant(launchHandler) )
				continue;
			IMultiPlatformLaunchHandlerUI launchHandlerUI = this.getLaunchHandlerUI(selectedPlatform, launchHandler);
			if( launchHandlerUI != null )
				launchHandlerUI.updateUI(selectedPlatform, selectedLaunchHandler);
		}
		// Same enabling rule as when the grid is built, now for the newly checked handler.
		if( selectedLaunchHandler != null )
			this.fClearDataCheck.setEnabled(selectedLaunchHandler.canClearApplicationData());
	}

	private void validateSelectedLaunchHandlerSettings() {
		IMultiPlatformLaunchHandler launchHandler = this.getSelectedLaunchHandler();
		// Leaves any earlier pending message unchanged.
		if( launchHandler == null )
			return; // Error message? That's done elsewhere.
		IMultiPlatformLaunchHandlerUI handlerUI = this.getLaunchHandlerUI(getSelectedPlatform(), launchHandler);
		// The UI's settings are pushed into the underlying working copy first so that validate
		// sees them; this is skipped when that configuration is not a working copy.
		if( handlerUI != null && fLaunchConfig.getLaunchConfiguration() instanceof ILaunchConfigurationWorkingCopy )
			handlerUI.applySettings(new MultiPlatformLaunchConfigurationWorkingCopy((ILaunchConfigurationWorkingCopy)fLaunchConfig.getLaunchConfiguration()));

		IStatus validate = launchHandler.validate(this.fLaunchConfig);
		// Only ERROR severity blocks a launch; warnings and info clear the pending message.
		if( validate.getSeverity() == IStatus.ERROR )
			this.fPendingErrorMessage = validate.getMessage();
		else
			this.fPendingErrorMessage = null;

		ILaunchConfigurationTab activeTab = this.getLaunchConfigurationDialog().getActiveTab();
		// The dialog is refreshed only when an active tab with a live control exists.
		if( activeTab == null || activeTab.getControl() == null || activeTab.getControl().isDisposed() )
			return;
		this.updateLaunchConfigurationDialog();
	}

	@Override
	public void update(Observable o, Object arg) {
		if( o instanceof IMultiPlatformLaunchHandlerUI )
			this.validateSelectedLaunchHandlerSettings();
	}

	@Override
	public void dispose() {
		// Walks every platform of the last loaded project, not only the selected one, so UIs
		// cached for earlier platforms are detached and disposed; getLaunchHandlerUI may also
		// fetch UIs not yet cached. This happens before super.dispose.
		if( fPlatforms != null )
		{
			for( int i = 0; i < fPlatforms.length; i++ ) {
				IPlatform platform = fPlatforms[i];
				Collection<IMultiPlatformLaunchHandler> launchHandlers = MultiPlatformLaunchManager.getManager().getPlatformLaunchHandlers(platform.getPlatformId(), this.getLaunchConfigurationDialog().getMode());
				if( launchHandlers == null )
					continue;
				for( IMultiPlatformLaunchHandler launchHandler : launchHandlers ) {
					IMultiPlatformLaunchHandlerUI launchHandlerUI = this.getLaunchHandlerUI(platform, launchHandler);
					if( launchHandlerUI != null ) {
						((Observable)launchHandlerUI).deleteObserver(this);
						launchHandlerUI.dispose();
					}
				}
			}
		}
		
		super.dispose();
	}
}
