/*
 * Keeps a snapshot of a project's Flex SDK and its AIR-config flag, so callers can ask whether
 * either has changed since the last check.
 */
package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

public class FlexSDKChangeTracker
{
	private IActionScriptProject m_project;
	
	private IFlexSDK m_currentSDK;
	
	private boolean m_currentUseAIRConfig;
	
	public FlexSDKChangeTracker( IActionScriptProject project )
	{
		m_project = project;
		updateCurrentSDK();
	}
	
	public void updateCurrentSDK()
	{
		setCurrentSDK(m_project != null ? m_project.getProjectSettings().getFlexSDK() : null);
	}
	
	public void setCurrentSDK(IFlexSDK newSDK)
	{
		if( newSDK == null )
		{
			m_currentSDK = null;
			m_currentUseAIRConfig = false;
		}
		else
		{
			m_currentSDK = FlexSDK.clone(newSDK);
			m_currentUseAIRConfig = m_project.getProjectSettings().useAIRConfig();
		}
	}
	
	/**
	 * Reports each change once, because finding one refreshes the snapshot. Null to non-null,
	 * unequal SDKs or a flipped AIR flag each count. With no project it returns false.
	 */
	public boolean hasSDKChanged()
	{
		boolean changed = false;
		if( m_project != null )
		{
			IFlexSDK newSDK = m_project.getProjectSettings().getFlexSDK();
			changed = (m_currentSDK == null) != (newSDK == null);
			if( !changed && m_currentSDK != null ) 
			{
				changed = !m_currentSDK.equals(newSDK) || 
					(m_currentUseAIRConfig != m_project.getProjectSettings().useAIRConfig());
			}
			if( changed )
			{
				setCurrentSDK(newSDK);
			}
		}
		return changed;
	}
}
