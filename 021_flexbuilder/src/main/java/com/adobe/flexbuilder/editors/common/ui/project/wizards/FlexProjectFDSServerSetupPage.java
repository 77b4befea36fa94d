/*
 * Configures the shared server setup page for the enterprise (FDS) server by filling the inherited
 * setting keys, the default server folder, URL and context root, and the default-server label. It
 * also overrides the two hooks that build the example text shown under the folder and URL fields.
 * Both hooks build the same layout from different strings and return the resulting
 * EnablingComposite to the caller.
 */
package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.project.FlexProjectManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page displayed when the user has selected FDS server integration for their app
 * for the Flex project wizard.
 * 
 */

public class FlexProjectFDSServerSetupPage extends FlexProjectServerSetupPage {
	
	/**
	 * Constructor.
	 * 
	 * @param pageName The name of the page.
	 */
	public FlexProjectFDSServerSetupPage(String pageName)
	{
		super(pageName);
		
		// Assigned after super returns, so these values replace whatever the base constructor left
		// in the inherited fields.
		lastPathSetting = "com.adobe.flexbuilder.editors.common.last.flexserver.location"; //$NON-NLS-1$
		lastURLSetting = "com.adobe.flexbuilder.editors.common.last.flexserver.url"; //$NON-NLS-1$
		lastContextSetting = "com.adobe.flexbuilder.editors.common.last.flexserver.contextroot"; //$NON-NLS-1$
		
		// The default folder is read from the project manager when the page is constructed and
		// converted to the platform's path syntax.
		originalDefaultServerStr = FlexProjectManager.getDefaultFlexServerRootDirectory().toOSString();
		originalDefaultURLStr = "http://localhost:8700/flex/"; //$NON-NLS-1$
		// This default context root matches the path part of the default URL above.
		originalDefaultContextStr = "/flex"; //$NON-NLS-1$
		
		useDefaultLabel = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.useLocalDevServer");
		
		setDescription(FlexProjectUI.getString("wizard.FexProjectFDSServerSetupPage.pageDescription"));				
	}
	
	protected EnablingComposite createFolderExamples(Composite parent)
	{
		// Set up blank label for padding
		new Label(parent, SWT.LEFT);
        // The empty Label added to parent first takes one cell of the parent's grid, so this
        // composite, spanning three columns, sits after it; it grows horizontally but not
        // vertically.
        EnablingComposite folderExampleComposite = new EnablingComposite(parent, SWT.NONE);
        GridData data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        data.horizontalSpan = 3;
        folderExampleComposite.setLayoutData(data);
              
        // With two columns, row one holds the heading and the first example, and row two holds a
        // blank cell and the second example, so both examples line up in the second column.
        folderExampleComposite.setLayout(new GridLayout(2, false));
        
        Label example = new Label(folderExampleComposite, SWT.LEFT);
        example.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.examples"));
        setSmallerFont(example);

        example = new Label(folderExampleComposite, SWT.LEFT);
        example.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.folderExampleOne"));
        setSmallerFont(example);
        
        new Label(folderExampleComposite, SWT.NONE);
        
        example = new Label(folderExampleComposite, SWT.LEFT);
        example.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.folderExampleTwo"));
        setSmallerFont(example);
						
		return folderExampleComposite;
	}

	/**
	 * Builds the same layout as createFolderExamples but with URL example strings; only the local
	 * variable name still refers to folders.
	 */
	protected EnablingComposite createURLExamples(Composite parent)
	{
		// Set up blank label for padding
		new Label(parent, SWT.LEFT);
        EnablingComposite folderExampleComposite = new EnablingComposite(parent, SWT.NONE);
        GridData data = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        data.horizontalSpan = 3;
        folderExampleComposite.setLayoutData(data);
              
        folderExampleComposite.setLayout(new GridLayout(2, false));
        
        Label example = new Label(folderExampleComposite, SWT.LEFT);
        example.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.examples"));
        setSmallerFont(example);

        example = new Label(folderExampleComposite, SWT.LEFT);
        example.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.exampleOne"));
        setSmallerFont(example);
        
        new Label(folderExampleComposite, SWT.NONE);
        
        example = new Label(folderExampleComposite, SWT.LEFT);
        example.setText(FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.exampleTwo"));
        setSmallerFont(example);

		return folderExampleComposite;
	}
}
