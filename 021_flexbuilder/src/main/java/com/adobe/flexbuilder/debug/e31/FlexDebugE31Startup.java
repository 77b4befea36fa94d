/*
 * Early-startup hook whose earlyStartup method does no work when called.
 */
package com.adobe.flexbuilder.debug.e31;

import org.eclipse.ui.IStartup;

public class FlexDebugE31Startup implements IStartup
{

    /**
     * @see org.eclipse.ui.IStartup#earlyStartup()
     */
    public void earlyStartup()
    {
    }

}
