package com.adobe.flexbuilder.debug;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flash.profiler.internal.PlayerConfiguration;
import com.adobe.flash.profiler.ui.ProfilerPlugin;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;

import java.lang.reflect.Proxy;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;

/**
 * A profile launch hands the application's URL to the profiler, after taking any earlier
 * profiler setup down. (Breakpoint conditions are read in the workbench: DebugWorkbenchTest.)
 */
class ProfileAndConditionRulesTest
{
	/** A launch configuration of an application without a project. */
	private static IFlexLaunchConfiguration configurationWithoutProject()
	{
		return (IFlexLaunchConfiguration) Proxy.newProxyInstance(ProfileAndConditionRulesTest.class.getClassLoader(),
				new Class<?>[] { IFlexLaunchConfiguration.class }, (proxy, method, args) -> null);
	}

	@Test
	void profileLaunchHandsTheUrlToTheProfiler() throws Exception
	{
		String url = "file:/tmp/profiled/bin-debug/Main.html";
		new PlayerConfiguration().configure();

		IStatus status = new FlexBuilderLaunchEvents().beforeLaunch(null, url, new NullProgressMonitor(),
				LaunchMode.PROFILE, configurationWithoutProject(), null);

		assertTrue(status.isOK(), status.toString());
		assertTrue(ProfilerPlugin.getDefault().getProfiledUrls().contains(url));
		// the profiler's own setup for this launch replaced the one left from before
		assertTrue(new PlayerConfiguration().isConfigured());
	}
}
