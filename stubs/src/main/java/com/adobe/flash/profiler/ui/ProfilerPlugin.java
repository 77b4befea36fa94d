/* Stand-in for the profiler plug-in (not in the tree and not served anywhere): takes the profile request of a launch; it does not profile. */
package com.adobe.flash.profiler.ui;

import com.adobe.flash.profiler.internal.PlayerConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Receives the URL a profile launch hands over, with its project. */
public class ProfilerPlugin
{
	public static final String PLUGIN_ID = "com.adobe.flash.profiler"; //$NON-NLS-1$

	private static final ProfilerPlugin s_default = new ProfilerPlugin();

	private final List<String> m_profiledUrls = new ArrayList<String>();

	public static ProfilerPlugin getDefault()
	{
		return s_default;
	}

	/** Takes over the profiling of the application at url. */
	public synchronized IStatus profile(String url, Object project)
	{
		m_profiledUrls.add(url);
		new PlayerConfiguration().configure();
		return new Status(IStatus.OK, PLUGIN_ID, "profiling " + url); //$NON-NLS-1$
	}

	/** The URLs handed over so far. */
	public synchronized List<String> getProfiledUrls()
	{
		return new ArrayList<String>(m_profiledUrls);
	}
}
