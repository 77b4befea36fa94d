package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.ui.wizards.FlexBuilderWizardPage;

/**
 * Base class for the pages of the Flex project wizards.
 */
public abstract class FlexProjectWizardPage extends FlexBuilderWizardPage
{
    public FlexProjectWizardPage(String pageName)
    {
    	super(pageName);

    	// Each page starts incomplete, and subclasses mark it complete once their fields are
    	// valid.
    	setPageComplete(false);
    }
    
    protected AbstractFlexProjectWizard getFlexProjectWizard()
    { 
        // Throws ClassCastException if the page is placed in a wizard that is not an
        // AbstractFlexProjectWizard.
        return (AbstractFlexProjectWizard) getWizard();
    }
    
    protected FlexServerConfiguration getServerConfiguration()
    {
    	return getFlexProjectWizard().getServerConfiguration();
    }
}
