package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

/**
 * Class which is used for storing and retriving the state of the 
 * Operation Testing wizard.
 */
public class TestuiState 
{
    /**
     * If authentication is required or not.
     */
    private boolean _authenticationRequired = false;
    
    /**
     * If remote authentication is required or not.
     */
    private boolean _remoteAuthenticationRequired = false;

    /**
     * If basic authentication is required or not.
     */
    private boolean _basicAuthenticationRequired = false;

    /**
     * Currently selected option on the first page of the
     * TestUI wizard.
     */
    private StartPageOptionEnum _selectedOption = StartPageOptionEnum.AUTO_DETECT_RETURN_TYPE;
    
    /**
     * Enum which is used to define which option in the 
     * combobox of the first page is currently selected.
     */
    public static enum StartPageOptionEnum
    {
        /**
         * Reprents 'Manually Select Return Type' option.
         */
        MANUALLY_SELECT_RETURN_TYPE,
        /**
         * Reprents default 'Auto Detect Return Type' option.
         */
        AUTO_DETECT_RETURN_TYPE;
    }
    
    /**
     * Constructor.
     */
    public TestuiState()
    {
    }
    
    /**
     * Sets the authentication required flag.
     * @param isAuthenticationRequired   = true if authentication is required for 
     *                                      currently selected operation.
     */
    public void setAuthenticationRequired(final boolean isAuthenticationRequired)
    {
        _authenticationRequired = isAuthenticationRequired;
    }
    
    /**
     * if authentication is required for currently selected operation.
     * @return   true if authentication is required for currently selected operation.
     */
    public boolean isAuthenticationRequired() 
    {
        return _authenticationRequired;
    }
    
    /**
     * True if Remote authentication required.
     * @return true if Remote Authentication required.
     */
    public boolean isRemoteAuthenticationRequired() 
    {
        return _remoteAuthenticationRequired;
    }
    
    /**
     * Set if Remote Authentication is required or not.
     * @param isAuthenticationRequired   = true if Remote Authentication is required 
     *                                     for currently selected operation.
     */
    public void setRemoteAuthenticationRequired(final boolean isAuthenticationRequired)
    {
        _remoteAuthenticationRequired = isAuthenticationRequired;
    }
    
    /**
     * True if Basic authentication required.
     * @return true if Basic Authentication required.
     */
    public boolean isBasicAuthenticationRequired() 
    {
        return _basicAuthenticationRequired;
    }
    
    /**
     * Set if Basic Authentication is required or not.
     * @param isAuthenticationRequired   = true if Basic Authentication is  
     *                                     required for currently selected operation.
     */
    public void setBasicAuthenticationRequired(final boolean isAuthenticationRequired)
    {
        _basicAuthenticationRequired = isAuthenticationRequired;
    }
    
    /**
     * Gets the current selected option of the start page.
     * @return    currently selected option.
     */
    public StartPageOptionEnum getSelectedOption()
    {
        return _selectedOption;
    }
    
    /**
     * Sets the current selected option of the start page.
     * @param selectedOption    currently selected option.
     */
    public void setSelectedOption(final StartPageOptionEnum selectedOption)
    {
        _selectedOption = selectedOption;
    }
    
    /**
     * Returns if auto detect return type option is selected.
     * @return    if auto detect return type option is selected.
     */
    public boolean isAutodetectReturnType()
    {
        // Only AUTO_DETECT_RETURN_TYPE gives true; the field starts with that value, so a new
        // state reports auto detect.
        if(getSelectedOption() == StartPageOptionEnum.AUTO_DETECT_RETURN_TYPE)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns if Use existing type option is selected.
     * @return    if Use existing type option is selected.
     */
    public boolean isUseExistingType()
    {
        // This is the opposite of isAutodetectReturnType while the option is not null; after
        // setSelectedOption(null), both return false.
        if(getSelectedOption() == StartPageOptionEnum.MANUALLY_SELECT_RETURN_TYPE)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Enum which is used to identify the pages of the wizard.
     */
    public static enum TestuiWizardPageEnum
    {
        /**
         * Reprents start page option
         */
        START_PAGE,
        /**
         * Reprents enter arguments page option
         */
        ENTER_ARGUMENTS_PAGE,
        /**
         * Reprents view result page option
         */
        VIEW_RESULT_PAGE
    }
    
    /**
     * Current page which is displayed to the user.
     */
    private TestuiWizardPageEnum _currentPage;
    
    /**
     * Returns currently displayed page.
     * @return   currently displayed page.
     */
    public TestuiWizardPageEnum getCurrentPage()
    {
        // This is null until setCurrentPage is called, because the field has no initial value.
        return _currentPage;
    }
    
    /**
     * Sets the current page being displayed to the user.
     * @param currentPage    current page being displayed to the user.
     */
    public void setCurrentPage(final TestuiWizardPageEnum currentPage)
    {
        _currentPage = currentPage;
    }
    
    /**
     * Returns if user is on page 1 of the wizard
     * @return    if user is on page 1 of the wizard
     */
    public boolean isOnPage1()
    {
        // Each page check is false while no page has been set.
        if(getCurrentPage() == TestuiWizardPageEnum.START_PAGE)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns if user is on page 2 of the wizard
     * @return    if user is on page 2 of the wizard
     */
    public boolean isOnPage2()
    {
        // The ENTER_ARGUMENTS_PAGE check that isOnPage1 makes for the start page; false while the
        // page is null.
        if(getCurrentPage() == TestuiWizardPageEnum.ENTER_ARGUMENTS_PAGE)
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Returns if user is on page 3 of the wizard
     * @return    if user is on page 3 of the wizard
     */
    public boolean isOnPage3()
    {
        // The VIEW_RESULT_PAGE check; it also returns false until a page has been set.
        if(getCurrentPage() == TestuiWizardPageEnum.VIEW_RESULT_PAGE)
        {
            return true;
        }
        
        return false;
    }
}
