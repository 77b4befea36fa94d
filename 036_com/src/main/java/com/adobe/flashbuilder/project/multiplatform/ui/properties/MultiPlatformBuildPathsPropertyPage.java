/*
 * Build paths property page for multi-platform projects: the base page with its component set
 * controls turned off.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.properties;

import com.adobe.flexbuilder.project.ui.properties.BuildPathsPropertyPage;

public class MultiPlatformBuildPathsPropertyPage extends BuildPathsPropertyPage
{
    public MultiPlatformBuildPathsPropertyPage()
    {
        super();
        setHasComponentSetControls(false);
    }
}
