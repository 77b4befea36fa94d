package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import org.eclipse.core.runtime.Platform;

public class TestuiWizardConstants
{
	/**
	 * Stays 0 on any OS other than macOS or Windows; the static block below sets it once at class
	 * load.
	 */
	public static int MAX_WIDTH = 0;
    
    static
    {
        if (Platform.getOS().equals(Platform.OS_MACOSX))
        {
            MAX_WIDTH = 495;
        }
        else if (Platform.getOS().equals(Platform.OS_WIN32))
        {
            MAX_WIDTH = 490;
        }
    }
    
    /**
     * Page name of start page
     */
    public static final String TESTUI_START_PAGE = "START_PAGE";

	/**
	 * Page name of enter arguments page.
	 */
	public static final String TESTUI_ENTER_ARGUMENTS_PAGE = "ENTER_ARGUMENTS_PAGE";

	/**
	 * Page name of modify result page
	 */
	public static final String TESTUI_MODIFY_RESULT_PAGE = "VIEW_RESULT_PAGE";

}
