package com.adobe.flexbuilder.project.sdks;

import com.adobe.flexbuilder.util.XMLUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * What an Apache Flex SDK tells the IDE about itself in ide/flashbuilder/flashbuilder-config.xml,
 * such as the name of the express-install SWF its HTML templates use.
 */
public class ApacheFlashBuilderConfig
{
	/**
	 * Relative to the SDK root folder.
	 */
	static final String CONFIG_FILE = "ide/flashbuilder/flashbuilder-config.xml"; //$NON-NLS-1$

	private static final String DEFAULT_EXPRESS_INSTALL_SWF = "expressInstall.swf"; //$NON-NLS-1$

	private String expressInstallSWF = DEFAULT_EXPRESS_INSTALL_SWF;

	/**
	 * Reads the configuration of the SDK in the folder; a missing or unreadable file leaves the
	 * defaults.
	 */
	public ApacheFlashBuilderConfig(File sdkRoot)
	{
		File configFile = new File(sdkRoot, CONFIG_FILE);
		// A missing file, or a folder by that name, keeps the defaults without parsing.
		if (!configFile.isFile())
			return;
		try
		{
			InputStream in = new BufferedInputStream(new FileInputStream(configFile));
			try
			{
				Document doc = XMLUtil.toDocument(in);
				Element element = (Element)XMLUtil.selectSingleNode(doc, "flashbuilder-config/expressInstallSWF"); //$NON-NLS-1$
				// A blank element is ignored; the value is used trimmed.
				if (element != null && XMLUtil.getInnerText(element).trim().length() > 0)
					expressInstallSWF = XMLUtil.getInnerText(element).trim();
			}
			finally
			{
				// Closed on every path; a failure in close is swallowed by the catch below too.
				in.close();
			}
		}
		catch (Exception e)
		{
			// The defaults stay.
		}
	}

	/**
	 * @return the file name of the express-install SWF of the SDK's HTML templates
	 */
	public String get_expressInstallSWF()
	{
		return expressInstallSWF;
	}
}
