/*
 * Editable SDK tied to a preferences working copy: commit passes itself, with the name it had when
 * opened, to commitFlexSDKWorkingCopy. A null original name, as for SDKs created by addItem, makes
 * that call an addition instead of an in-place edit.
 */
package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.XMLUtil;

import java.io.FileNotFoundException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

@SuppressWarnings("nls")
class FlexSDKWorkingCopy extends LocalFlexSDK implements IFlexSDKWorkingCopy
{
	public FlexSDKWorkingCopy(FlexSDKPreferencesWorkingCopy prefs)
	{
		init(prefs, null);
	}

	public FlexSDKWorkingCopy(FlexSDKPreferencesWorkingCopy prefs, LocalFlexSDK source)
	{
		super(source);
		init(prefs, source);
	}

	private void init(FlexSDKPreferencesWorkingCopy prefs, LocalFlexSDK source)
	{
		m_prefs = prefs;
		if (source != null)
			m_originalName = source.m_name;
	}

	//@Override
	public void commit()
	{
		m_prefs.commitFlexSDKWorkingCopy(m_originalName, this);
	}
		
    //@Override
    public String getDefaultName()
    {
		// Uses the non-empty name element of the SDK description. A logged read error, a missing
		// description file or an empty name all fall back to the version string.
		try
		{
			Document doc = this.getFlexSDKDescription();
			Element nameElement = (Element)XMLUtil.selectSingleNode(doc, "flex-sdk-description/name");
			if (nameElement != null)
			{
				String innerText = XMLUtil.getInnerText(nameElement);
				if (innerText != null && innerText.length() > 0)
					return innerText;
			}
		}
		catch (CoreException e)
		{
			FlexProjectCore.log("Error reading flex-sdk-description.xml", e);
		}
		catch (FileNotFoundException e)
		{
			// ignore
		}

		// if none works, default to the version
		return this.getVersionString();
	}

    /** Preferences working copy this SDK is committed to */
	private FlexSDKPreferencesWorkingCopy m_prefs;
	/** Name of the SDK being modified, or null if addItem was called */
	private String m_originalName;
}
