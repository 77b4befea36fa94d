package com.adobe.flexbuilder.DCDService.core;

/**
 * Records which service wizard mode was invoked
 */
public enum ServiceWizardActionEnum
{
    /**
     * Wizard mode as recorded when the wizard was opened.
     */
    ConnectService,
    ShowProperties,
    ConnectDirectlyToService; 
}
