package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.ui.utils.IPlatformChangedListener;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Application settings wizard control.
 *
 */
public abstract class MultiPlatformProjectApplicationSettingsControl
	implements IApplicationSettingsControl
{
	/** The currently supported platforms */
	protected IPlatform[] fPlatforms;

	/** The target platform combo */
	private Combo fTargetPlatformCombo;

	/** The content view */
	protected Composite fContentView;

	/** Map of platforms to the application settings UI */
	protected HashMap<IPlatform, IPlatformApplicationSettingsUI> fPlatformApplicationSettingsUI;

	/** The content layout */
	private StackLayout fContentLayout;

	/** Blank composite that is used when the content layout isn't enabled */
	private Composite fBlankComposite;

	/** Content control composite - disable this to disable all children as well */
	private Composite fContentControlComposite;
	
	private List<IPlatformChangedListener> fPlatformChangedListeners;

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public Composite createControl(Composite parent)
	{
		// create the control composite
		fContentControlComposite = new EnablingComposite(parent, SWT.NONE);
		fContentControlComposite.setFont(parent.getFont());
		fContentControlComposite.setLayout(new GridLayout(2, false));
		fContentControlComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// create the platform combo
		Label platformLabel = new Label(fContentControlComposite, SWT.NONE);
		platformLabel.setText(Messages.getString("MultiPlatformProjectApplicationSettingsControl.platform")); //$NON-NLS-1$
		GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		platformLabel.setLayoutData(gd);
		
		fTargetPlatformCombo = new Combo(fContentControlComposite, SWT.READ_ONLY);
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, true, false);
		fTargetPlatformCombo.setLayoutData(gd);
		fTargetPlatformCombo.addSelectionListener(new SelectionListener()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				targetPlatformChanged();
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				targetPlatformChanged();
			}
		});
		
		// create platform specific controls
		createApplicationSettingsControl(fContentControlComposite);
		
		// create common controls
		createAdditionalControls(fContentControlComposite);
		
		updateTargetPlatforms();
		
		return fContentControlComposite;
	}

	/**
	 * Creates additional controls for all platforms (below the target combo)
	 * @param parent the parent composite
	 */
	protected void createAdditionalControls(Composite parent)
	{
		
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		fContentControlComposite.setEnabled(enabled);
		// Disabling shows the blank page, since updateContentForPlatform only shows a platform UI
		// while enabled.
		updateContentForPlatform();
	}

	/**
	 * Creates the platform specific controls.
	 *
	 * @param parent the parent composite
	 */
	protected void createApplicationSettingsControl(Composite parent)
	{
		fContentView = new Composite(parent, SWT.NONE);
		fContentView.setFont(parent.getFont());
		
		fContentLayout = new StackLayout();
		fContentView.setLayout(fContentLayout);
		
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.horizontalSpan = 2;
		fContentView.setLayoutData(gd);

		fPlatformApplicationSettingsUI = new HashMap<IPlatform, IPlatformApplicationSettingsUI>();
	}

	/**
	 * Updates the content for the selected platform.
	 */
	protected void updateContentForPlatform()
	{
		IPlatform platform = getSelectedTargetPlatform();

		Composite visibleComp;
		// A platform UI is shown only when a platform is selected and the control is enabled;
		// otherwise a blank page is shown.
		if (platform != null && fContentControlComposite.getEnabled())
		{
			IPlatformApplicationSettingsUI applicationSettingsUI = getApplicationSettingsUIForPlatform(platform);
			fContentLayout.topControl = applicationSettingsUI.getControl();
			visibleComp = applicationSettingsUI.getControl();
		}
		else
		{
			// The blank page is created lazily, once, and reused afterwards.
			if (fBlankComposite == null)
			{
				fBlankComposite = new Composite(fContentView, SWT.NONE);
				fBlankComposite.setLayout(new GridLayout(1, false));
				fBlankComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			}

			fContentLayout.topControl = fBlankComposite;
			visibleComp = fBlankComposite;
		}
		
		visibleComp.update();
		visibleComp.layout();
		// Resizes the stack to the visible page's preferred size, so pages of different heights
		// lay out correctly.
		Point size = visibleComp.computeSize(-1, -1, true);
		fContentView.setSize(size);
		fContentView.layout();
	}

	/**
	 * Gets the {@link IPlatformApplicationSettingsUI} for the specified platform
	 * @param platform the platform
	 * @return the platform application settings UI
	 */
	protected abstract IPlatformApplicationSettingsUI getApplicationSettingsUIForPlatform(IPlatform platform);

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl#setProject(com.adobe.flexbuilder.project.actionscript.IActionScriptProject)
	 */
	@Override
	public void setProject(IActionScriptProject project)
	{
		if (project instanceof IMultiPlatformActionScriptProject)
		{
			fPlatforms = ((IMultiPlatformActionScriptProject)project).getMultiPlatformProjectSettings().getPlatforms();
		}
		else
		{
			// Non-multiplatform projects get an empty list, which leaves the combo empty and no
			// platform selected.
			fPlatforms = new IPlatform[0];
		}

		updateTargetPlatforms();
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl#setEnabledTargetPlatforms(java.lang.String[])
	 */
	@Override
	public void setEnabledTargetPlatforms(String[] platformIDs)
	{
		fPlatforms = new IPlatform[platformIDs.length];
		for (int i = 0; i < platformIDs.length; i++)
		{
			// Unknown IDs leave null entries, which updateTargetPlatforms would fail on when it
			// reads their names.
			fPlatforms[i] = MultiPlatformManager.getManager().getPlatformByID(platformIDs[i]);
		}
		
		updateTargetPlatforms();
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl#setSelectedTargetPlatform(java.lang.String)
	 */
	public void setSelectedTargetPlatform(String platformID)
	{
		// Calls before createControl are ignored; an ID not in the list leaves the selection
		// unchanged.
		if (fPlatforms == null || fTargetPlatformCombo == null)
		{
			return;
		}
		
		for (int i = 0; i < fPlatforms.length; i++)
		{
			// Combo indexes match fPlatforms indexes because updateTargetPlatforms adds names in
			// array order.
			if (fPlatforms[i].getPlatformId().equals(platformID))
			{
				fTargetPlatformCombo.select(i);
				targetPlatformChanged();
				break;
			}
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.IApplicationSettingsControl#getSelectedTargetPlatform()
	 */
	public IPlatform getSelectedTargetPlatform()
	{
		if (fPlatforms == null || fTargetPlatformCombo == null || fTargetPlatformCombo.getSelectionIndex() < 0)
		{
			return null;
		}
		
		int selIndex = fTargetPlatformCombo.getSelectionIndex();
		// Guards against a combo selection left over from a longer platform list.
		if (selIndex < 0 || selIndex >= fPlatforms.length)
		{
			return null;
		}
		
		return fPlatforms[fTargetPlatformCombo.getSelectionIndex()];
	}

	/**
	 * Updates the target platforms (for use when the settings page is activated,
	 * or when the project is selected)
	 */
	protected void updateTargetPlatforms()
	{
		// The selection is read before removeAll clears it, so the same platform can be selected
		// again in the new list.
		IPlatform oldSelection = getSelectedTargetPlatform();
		fTargetPlatformCombo.removeAll();
		if (this.fPlatforms != null)
		{
			for (IPlatform platform : fPlatforms)
			{
				fTargetPlatformCombo.add(platform.getName());
			}
		}
				
		// Make sure something is selected so that all fields will
		// properly get filled in
		if (oldSelection != null)
		{
			for (int i = 0; i < this.fPlatforms.length; i++)
			{
				if (this.fPlatforms[i].equals(oldSelection))
				{
					fTargetPlatformCombo.select(i);
					break;
				}
			}
		}
		else if (fTargetPlatformCombo.getItemCount() > 0)
		{
			fTargetPlatformCombo.select(0);
		}
		
		updateContentForPlatform();
		fTargetPlatformCombo.getParent().layout();

		// Listeners are notified after each rebuild even if the selection is unchanged; nothing is
		// sent when no platform is selected.
		sendPlatformChanged();
	}

	/**
	 * Called when the target platform changes.
	 */
	protected void targetPlatformChanged()
	{
		updateContentForPlatform();
		sendPlatformChanged();
	}


	/**
	 * Sends the platform changed event
	 */
	protected void sendPlatformChanged()
	{
		if (fPlatformChangedListeners != null && getSelectedTargetPlatform() != null)
		{
			for (IPlatformChangedListener listener : fPlatformChangedListeners)
			{
				listener.platformChanged(getSelectedTargetPlatform().getPlatformId());
			}
		}
	}
	
	/**
	 * Adds a listener for when a target platform changes
	 * @param listener the listeners
	 */
	public void addPlatformChangedListener(IPlatformChangedListener listener)
	{
		if (fPlatformChangedListeners == null)
		{
			fPlatformChangedListeners = new ArrayList<IPlatformChangedListener>();
		}
		fPlatformChangedListeners.add(listener);
	}
}
