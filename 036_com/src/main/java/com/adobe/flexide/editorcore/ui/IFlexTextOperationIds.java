package com.adobe.flexide.editorcore.ui;

/**
 * Holds integer text operation codes for Flex editor actions.
 */
public interface IFlexTextOperationIds
{
    /** Text operation code for requesting the toggle comment to be performed. */
    int	TOGGLE_COMMENT					= 1002;

}
