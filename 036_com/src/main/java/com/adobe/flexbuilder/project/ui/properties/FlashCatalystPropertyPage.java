/*
 * Property page with one checkbox that shows and edits a project's compatibility-validation
 * setting. createContents builds a wrapped description, a link that opens a localized page in the
 * external browser, and the checkbox, which starts from the project's current settings.
 * applyProjectSettings reads the checkbox back into a clone of the settings. It writes the clone
 * through setProjectDescription only when the value differs.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class FlashCatalystPropertyPage extends AbstractFlexProjectPropertyPage
		implements IWorkbenchPropertyPage {

	/**
	 * The link listener runs this through LocalizationUtil.localizeGoURL before opening it.
	 */
	private final String FLASHCATALYST_URL = "http://www.adobe.com/go/flashcatalystcompatibleprojects"; //$NON-NLS-1$

	private Button validateButton;
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void createControl(Composite parent) 
	{
		super.createControl(parent);
		
		// getDefaultsButton is only non-null once super.createControl has built the button bar, so
		// this must follow that call.
		Button restoreDefsButton = getDefaultsButton();
		if (restoreDefsButton != null)
		{
			restoreDefsButton.setVisible(false);
		}
	}
				
	@Override
	protected Control createContents(Composite parent)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent,
				"com.adobe.flexbuilder.help.FlashCatalystPropertyPage"); //$NON-NLS-1$

		initializeDialogUnits(parent);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
        Label label = new Label(composite, SWT.LEFT | SWT.WRAP);
        label.setText(FlexProjectUI.getString("FlashCatalystPropertyPage.pageDescription")); //$NON-NLS-1$
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false);
        // Because the label is SWT.WRAP, this width hint makes long text wrap instead of widening
        // the page.
        gridData.widthHint = 150;
        label.setLayoutData(gridData);
        
        // The empty label only adds a blank row between the description and the link.
        final Label linkLabel = new Label(composite, SWT.LEFT | SWT.WRAP);
        linkLabel.setText(""); //$NON-NLS-1$

        Link link = new Link(composite, SWT.NONE);
        link.setText(FlexProjectUI.getString("FlashCatalystPropertyPage.LinkDescription")); //$NON-NLS-1$
        GridData gridDataLink = new GridData(SWT.FILL, SWT.FILL, false, false);
        link.setLayoutData(gridDataLink);
        link.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				try {
					PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser()
							.openURL(new URL(LocalizationUtil.localizeGoURL(FLASHCATALYST_URL)));
				} catch (PartInitException e) {
					// Browser or URL failures are logged only; the user sees nothing.
					GlobalLog.log(null, e);
				} catch (MalformedURLException e) {
					GlobalLog.log(null, e);
				}
			}
		});
		
		validateButton = new Button(composite, SWT.CHECK);
		validateButton.setText(FlexProjectUI.getString("FlashCatalystPropertyPage.checkboxValidate")); //$NON-NLS-1$
		GridData buttonData = new GridData(SWT.FILL, SWT.FILL, true, false);
		buttonData.horizontalIndent = 10;
		validateButton.setLayoutData(buttonData);
		
		// load current values
		validateButton.setSelection(getActionScriptProject().getProjectSettings().isValidateFlashCatalystCompatibility());

        return composite;
	}

	@Override
	protected boolean applyProjectSettings() 
	{
		boolean applyRetVal = true;
		boolean changed = false;
		
		IActionScriptProject actionScriptProject = getActionScriptProject();
		// Changes go to a clone, so the project's live settings stay untouched unless
		// setProjectDescription is called.
		IMutableActionScriptProjectSettings settings = 
				actionScriptProject.getProjectSettingsClone();

		boolean validate = validateButton.getSelection();
		// For example, a checked box with a stored false calls the setter and marks the settings
		// changed; equal values leave changed false.
		if (validate != settings.isValidateFlashCatalystCompatibility())
		{
			settings.setValidateFlashCatalystCompatibility(validate);
			changed = true;
		}
		
		// persist settings
		if (changed)
		{
			// The page's result is whatever setProjectDescription reports; with no change, true is
			// returned and nothing is written.
			applyRetVal = setProjectDescription(actionScriptProject, settings);
		}
		else
		{
			applyRetVal = true;
		}
		
		return applyRetVal;
	}
}
