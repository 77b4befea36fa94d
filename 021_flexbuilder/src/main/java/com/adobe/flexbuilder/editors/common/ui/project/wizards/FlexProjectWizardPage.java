package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Control;

/**
 * Base class for the pages of the Flex project wizard.
 */
public abstract class FlexProjectWizardPage extends FlexBuilderWizardPage
{
    public FlexProjectWizardPage(String pageName)
    {
    	// Pages start out incomplete so that a subclass which forgets to set completion cannot let
    	// the wizard finish too early.
    	super(pageName);

    	// we are not complete until overridden. 
    	// If we setComplete to true even by default, a new page
    	// might miss that it is not complete and everything starts completing prematurely.
    	setPageComplete(false);
    }
    
    protected FlexProjectWizard getFlexProjectWizard()
    { 
        // Throws ClassCastException if the page is hosted by any other wizard type.
        return (FlexProjectWizard) getWizard();
    }
    
    protected FlexServerConfiguration getServerConfiguration()
    {
    	return getFlexProjectWizard().getServerConfiguration();
    }
    
	
    /**
     * Create a new projectHandle handle for the project we are creating.
     * @return IProject - project to be created.
     */
    protected IProject createProjectHandle()
    {
    	return  ResourcesPlugin.getWorkspace().getRoot().getProject(getFlexProjectWizard().getProjectName());
    }
    
    protected boolean isServerCompile() 
    {
    	return getFlexProjectWizard().isServerCompile();
    }
    
    protected void setSmallerFont(Control control) {
    	
        Font font = control.getFont();

        FontData[] fontDatas = font.getFontData();
        for (int i= 0; i < fontDatas.length; i++) {
            // Scales each font height to 90 percent using integer arithmetic, for example 12
            // becomes 10 because 108/10 is truncated.
            fontDatas[i].setHeight(fontDatas[i].getHeight()*9/10);
        }
        
        // The new Font is never disposed here, so each call allocates another native font
        // resource.
        Font descriptionLabelFont = new Font(control.getDisplay(), fontDatas);
		control.setFont(descriptionLabelFont);
    }
}
