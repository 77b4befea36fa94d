/*
 * Project property page where the user picks a code-generation category and, for the Default
 * category only, turns service manager calls on or off. createContents fills a read-only combo
 * from the categories the extension point manager reports, selects the category stored in the
 * project settings and sets the checkbox through updateServiceManagerControl. The combo listener
 * calls that method again on each selection. applyProjectSettings copies both controls into a
 * settings clone and saves it.
 */
package com.adobe.flexbuilder.project.ui.properties;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ComponentConfigurationExtensionPointManager;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;

import java.util.Set;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;

/**
 * This page allows for the selection of a UI/Business logic generation
 * technology. At startup, it selects the authoring technology stored in the
 * project settings.
 * 
 */
public class UIAuthoringSelectionPage extends AbstractFlexProjectPropertyPage implements IWorkbenchPropertyPage
{
	/**
	 * Its text is the category that applyProjectSettings saves, and it decides whether the service
	 * manager checkbox can be used.
	 */
	private Combo fCategoryChoices;
	private Button fEnableServiceManager;

	protected Control createContents(final Composite parent)
	{
		Composite innerComposite = new Composite(parent, SWT.NONE);
		innerComposite.setLayout(new GridLayout(1, false));

		Group group = new Group(innerComposite, SWT.NONE);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		group.setText(Messages.getString("GeneralPreferencesPage.CodeGeneartion")); //$NON-NLS-1$

		// Spans both grid columns so the checkbox sits on its own row below the label and combo.
		final GridData span = new GridData(SWT.FILL, SWT.NONE, true, false);
		span.horizontalSpan = 2;

		Label label = new Label(group, SWT.NONE);
		label.setText(Messages.getString("GeneralPreferencesPage.CodeGenerator")); //$NON-NLS-1$

		fCategoryChoices = new Combo(group, SWT.READ_ONLY);

		ComponentConfigurationExtensionPointManager manager = ComponentConfigurationExtensionPointManager.getInstance();
		Set<String> categories = manager.getAllCategories();

		int index = 0;
		// Entries appear in the order the set returns them, and the read-only combo accepts only
		// these values.
		for (final String category : categories)
		{
			fCategoryChoices.add(category);
		}

		final IFlexProject project = getFlexProject();
		final String choice = project.getFlexProjectSettings().getUIAuthoringChoice();

		index = fCategoryChoices.indexOf(choice);
		// A stored category that no extension offers leaves the combo unselected, shows an error
		// naming it and marks the page invalid until the user picks an entry.
		if (index == -1)
		{
			setErrorMessage(Messages.getString("UIAuthoringSelectionPage.CodeGeneratorNotAvailable", choice));
			setValid(false);
		}
		else
		{
			fCategoryChoices.select(index);
		}

		fEnableServiceManager = new Button(group, SWT.CHECK);
		fEnableServiceManager.setText(Messages.getString("GeneralPreferencesPage.enableServiceManager"));
		fEnableServiceManager.setLayoutData(span);

		fCategoryChoices.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Any selection, even of the entry already chosen, shows an information message,
				// clears the error and makes the page valid again.
				setMessage(Messages.getString("UIAuthoringSelectionPage.OnlyNewCalls"), IMessageProvider.INFORMATION);
				// Switching back to Default reloads the saved checkbox value, so a toggle the user
				// has not yet applied is lost.
				updateServiceManagerControl(project);
				// Clear the error message
				setErrorMessage(null);
				setValid(true);
			}
		});
		updateServiceManagerControl(project);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "com.adobe.flexbuilder.help.UIAuthoringSelectionPage");
		return innerComposite;
	}

	protected boolean applyProjectSettings()
	{
		final IFlexProject project = getFlexProject();

		IMutableFlexProjectSettings settings = project.getFlexProjectSettingsClone();

		// Both values go into a settings clone, which setProjectDescription then passes to the
		// project.
		settings.setUIAuthoringChoice(fCategoryChoices.getText());
		// For a category other than Default the checkbox is disabled and cleared, so false is
		// saved.
		settings.setEnableServiceManager(fEnableServiceManager.getSelection());

		setProjectDescription(project, settings);
		// Returns true whatever was selected, so this page never refuses an apply.
		return true;
	}

	/*
	 * At this time service manager calls are tied to the Default code generator
	 */
	private void updateServiceManagerControl(IFlexProject project)
	{
		// Only the exact, case-sensitive name Default enables the checkbox, and it restores the
		// project's saved value.
		if (fCategoryChoices.getText().equals("Default"))
		{
			fEnableServiceManager.setEnabled(true);
			fEnableServiceManager.setSelection(project.getFlexProjectSettings().getEnableServiceManager());
		}
		else
		{
			// Other categories force the option off, both on screen and in what
			// applyProjectSettings later saves.
			fEnableServiceManager.setEnabled(false);
			fEnableServiceManager.setSelection(false);
		}
	}
}
