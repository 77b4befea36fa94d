package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * State used only for HTTPGet.
 */
public final class TestuiStateHTTPGet extends TestuiState 
{ 
    /**
     * Enum which is used to define which input option 
     * is currently selected.
     */
    public static enum TestuiHttpGetOptionEnum
    {        
        /**
         * Represents user only wants to testui by entering only param values, not full URL.
         */
        ENTER_ARGUMENT_VALUES,
        /**
         * Represents user only wants to testui by entering the full url.
         */
        ENTER_COMPLETE_URL,
        /**
         * Represents user only wants to testui by entering sample response.
         */
        ENTER_SAMPLE_RESPONSE;
    }
    
    /**
     * The input option selected by user.
     */
    private TestuiHttpGetOptionEnum _selectedInputOption = null;
    
    /**
     * Gets the selected option.
     * @return the type of selected input option.
     */
    public final TestuiHttpGetOptionEnum getSelectedInputOption() {
        // This is null until an option is chosen, and then all three is...Active checks return
        // false.
        return _selectedInputOption;
    }

    /**
     * Sets the selected option.
     * @param selectedOption selected input option by user.
     */
    public final void setSelectedInputOption(final TestuiHttpGetOptionEnum selectedOption) {
        _selectedInputOption = selectedOption;
    }
    
    /**
     * Returns true if 'EnterArgumentValues' is currently selected.
     * @return true if 'EnterArgumentValues' is currently selected, false otherwise.
     */
    public boolean isEnterArgumentValuesActive()
    {
        // An identity comparison on the enum, so a null selection simply yields false here.
        if(getSelectedInputOption() == TestuiHttpGetOptionEnum.ENTER_ARGUMENT_VALUES)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns true if 'EnterCompleteUrl' is currently selected.
     * @return true if 'EnterCompleteUrl' is currently selected, false otherwise.
     */
    public boolean isEnterCompleteUrlActive()
    {
        if(getSelectedInputOption() == TestuiHttpGetOptionEnum.ENTER_COMPLETE_URL)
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
        // The static content service sets this option so that the local file content acts as the
        // response.
        if(getSelectedInputOption() == TestuiHttpGetOptionEnum.ENTER_SAMPLE_RESPONSE)
        {
            return true;
        }
        
        return false;
    }
}
