/*
 * Supplies the main tab of the launch dialog for desktop AIR projects. It plugs an ApolloLaunchTab
 * into the shared main-tab base and accepts only accessible desktop AIR projects. It also attaches
 * a help context to its control and fills new configurations with AIR defaults. The tab icon is
 * looked up once through the launch configuration type images extension point and cached in a
 * static field shared by every instance.
 */
package com.adobe.flexbuilder.launching.ui;

import com.adobe.flexbuilder.launching.ui.internal.FlexLaunchingUIPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.ApolloProjectCore;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ApolloMainTab extends AbstractFlexMainTab
{
	/**
	 * Shared by all instances and touched only while holding the class lock in getImage; it stays
	 * null when the icon lookup fails, so a later call tries again.
	 */
	private static Image fTabImage;

	/**
	 * Compared with the id attribute of each launch configuration type image contribution to pick
	 * the icon for this tab.
	 */
	public static String APOLLO_LAUNCH_CONFIGURATION_TYPE_ID =
		"com.adobe.flexbuilder.apollo.debug.launchConfigurationTypeImage"; //$NON-NLS-1$

    public ApolloMainTab() {}

    /**
     * Factory hook the base class calls to obtain the AIR-specific launch tab contents.
     */
    @Override
    protected AbstractFlexLaunchTab createAbstractFlexLaunchTab() { return new ApolloLaunchTab(); }

    @Override
    public void createControl(Composite parent)
    {
    	// The base class must build the control first, because getControl() has nothing to attach
    	// the help context to until then.
    	super.createControl(parent);

    	PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(),"com.adobe.flexbuilder.help.LaunchConfigurationsDesktopDialog"); //$NON-NLS-1$
    }

    @Override
    protected boolean isLaunchableProject(IProject project) throws CoreException
    {
    	// Null when the project is not AIR based; the short-circuit below checks this before
    	// isDesktopProject is called.
    	final IAIRBasedProject airproject = ApolloProjectCore.getAIRProject(project);
        return airproject != null && project.isAccessible() && airproject.isDesktopProject();
    }

    @Override
    protected String getWrongProjectTypeErrorMessage()
    {
        return Messages.getString("ApolloMainTab.projectIsWrongType"); //$NON-NLS-1$
    }

    @Override
    protected String getChooseProjectMessage()
    {
        return Messages.getString("ApolloMainTab.chooseProject"); //$NON-NLS-1$
    }

    @Override
    public Image getImage()
    {
    	// Locking the class object rather than this guards the static cache across every tab
    	// instance.
    	synchronized (ApolloMainTab.class)
    	{
    		if (fTabImage == null)
    		{
    			try
    			{
    				String filename = null;
    				final IExtensionRegistry registry = Platform.getExtensionRegistry();
    				final IConfigurationElement[] configElements =
    					registry.getConfigurationElementsFor("org.eclipse.debug.ui.launchConfigurationTypeImages"); //$NON-NLS-1$
    				// The first contribution whose id matches and that carries an icon attribute
    				// wins; a match without an icon lets the scan continue.
    				for (int elem = 0; elem < configElements.length; elem++)
    				{
    					final String id = configElements[elem].getAttribute("id"); //$NON-NLS-1$
    					if (APOLLO_LAUNCH_CONFIGURATION_TYPE_ID.equals(id))
    					{
    						filename = configElements[elem].getAttribute("icon"); //$NON-NLS-1$
    						if (filename != null)
    							break;
    					}
    				}
    				// With no matching contribution nothing is loaded, so null is returned and the
    				// next call scans again.
    				if (filename != null)
    				{
    					final FlexLaunchingUIPlugin plugin = FlexLaunchingUIPlugin.getDefault();
    					final Path path = new Path(filename);
    					// The icon path is resolved inside this plugin's bundle; a null URL is
    					// turned into an IOException so the catch below logs it.
    					final URL url = FileLocator.find(plugin.getBundle(), path, null);
    					if (url == null)
    						throw new IOException("File not found:" + filename); //$NON-NLS-1$
    					final InputStream inputStream = url.openStream();
    					// A null device makes SWT use the current display.
    					fTabImage = new Image(null, inputStream);
    					inputStream.close();
    				}
    			}
    			catch (IOException e)
    			{
    				// File is gone, that's not a disaster
    				GlobalLog.log(null, e);
    			}
    		}
    		return fTabImage;
    	}
    }

	@Override
    protected void abstractSetDefaults(ILaunchConfigurationWorkingCopy configuration, IActionScriptProject asProject)
	{
    	// Wraps the raw working copy so AIR-specific defaults derived from the project can be
    	// written through it.
    	ApolloLaunchConfigurationWorkingCopy apolloLaunchConfigurationWorkingCopy = new ApolloLaunchConfigurationWorkingCopy(configuration);
    	apolloLaunchConfigurationWorkingCopy.populateDefaultLaunchConfiguration(asProject);
	}
}
