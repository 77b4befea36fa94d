/*
 * Picks the Flex 3 or Flex 4 design view classes by comparing the SDK version with the Flex 4
 * constant. Controllers and commanders use the same test, so one version always yields a matching
 * controller and commander pair.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView3Commander;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView3Controller;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Commander;
import com.adobe.flexbuilder.mxml.editor.design.internal.MXMLDesignView4Controller;
import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexide.editorcore.dvswfbuilder.IAssetManager;

import org.osgi.framework.Version;

/**
 * Commander and Controller factory that can create appropriate instances based on SDKVersion.
 */
public class MXMLDesignViewFactory
{
	/**
	 * Any version ordered before the Flex 4 constant counts as Flex 3. Equal or later versions go
	 * to the Flex 4 classes.
	 */
	private static boolean isFlex3Version(Version version)
	{
		if (version.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
			return true;
		else
			return false;
	}
	
	public static IMXMLDesignViewController createController(IMXMLModel doc,
																	 Version version,
																	 MXMLDesignPart player,
																	 MXMLDesignEditor editor,
																	 IAssetManager embedMgr)
	{
		if (isFlex3Version(version))
			return new MXMLDesignView3Controller(doc, player, editor, embedMgr);
		else
			return new MXMLDesignView4Controller(doc, player, editor, embedMgr);
	}

	
	public static IMXMLDesignViewCommander createCommander(Version version, boolean compatibilityVersion3)
	{
		if (isFlex3Version(version))
			return new MXMLDesignView3Commander();
		else
		{
			MXMLDesignView4Commander cmdr = new MXMLDesignView4Commander();
			// Only the Flex 4 commander takes the compatibility flag. The Flex 3 branch ignores
			// it.
			cmdr.setCompatibilityVersion3(compatibilityVersion3);
			return cmdr;
		}
	}
}
