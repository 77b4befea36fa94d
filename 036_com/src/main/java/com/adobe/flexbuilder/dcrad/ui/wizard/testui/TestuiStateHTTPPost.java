package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * State used only for HTTPPost.
 */
public class TestuiStateHTTPPost extends TestuiState 
{
    /**
     * Enum which is used to define which input option 
     * is currently selected.
     */
    public static enum TestuiHttpPostOptionEnum
    {        
        /**
         * Represents user only wants to testui by entering only param values.
         */
        ENTER_ARGUMENTS,
        /**
         * Represents user only wants to testui by entering sample response.
         */
        ENTER_SAMPLE_RESPONSE;
    }
    
    /**
     * The input option selected by user.
     */
    private TestuiHttpPostOptionEnum _selectedInputOption = null;
    
    /**
     * Gets the selected option.
     * @return the type of selected input option.
     */
    public final TestuiHttpPostOptionEnum getSelectedInputOption() {
        // This is null until an option is chosen; both is...Active checks then return false.
        return _selectedInputOption;
    }

    /**
     * Sets the selected option.
     * @param selectedOption selected input option by user.
     */
    public final void setSelectedInputOption(final TestuiHttpPostOptionEnum selectedOption) {
        _selectedInputOption = selectedOption;
    }
    
    /**
     * Returns true if 'Enter Arguments' is currently selected.
     * @return true if 'Enter Arguments' is currently selected, false otherwise.
     */
    public boolean isEnterArgumentsActive()
    {
        // An identity comparison on the enum, so a null selection yields false.
        if(getSelectedInputOption() == TestuiHttpPostOptionEnum.ENTER_ARGUMENTS)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true if 'EnterSampleResponse' is currently selected.
     * @return true if 'EnterSampleResponse' is currently selected, false otherwise.
     */
    public boolean isEnterSampleResponseActive()
    {
        // The static content service sets this option, in the same way as for HTTP GET.
        if(getSelectedInputOption() == TestuiHttpPostOptionEnum.ENTER_SAMPLE_RESPONSE)
        {
            return true;
        }
        
        return false;
    }

}
