/*
 * Chooses the Flex 3 or Flex 4 kind of the CSS design view commander and controller from an OSGi
 * Version, with FLEX_VERSION_4 as the dividing line. Create the commander first, because
 * createController needs one as an argument.
 */
package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.css.editor.design.internal.CSSDesignView3Commander;
import com.adobe.flexbuilder.css.editor.design.internal.CSSDesignView3Controller;
import com.adobe.flexbuilder.css.editor.design.internal.CSSDesignView4Commander;
import com.adobe.flexbuilder.css.editor.design.internal.CSSDesignView4Controller;
import com.adobe.flexbuilder.project.FlexProjectConstants;

import org.osgi.framework.Version;

/**
 * Factory class for creating the CSSDesignCommander and CSSDesignController.
 *
 */
public class CSSDesignViewFactory {
	
	public CSSDesignViewFactory(){}
	
	private static boolean isFlex3Version(Version version) {
		// Any version that orders below FLEX_VERSION_4 counts as Flex 3. That version itself and
		// every later one go to the Flex 4 classes.
		if(version.compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0)
			return true;
		else 
			return false;
	}

	/**
	 * This uses the same test as createCommander, so passing one Version to both calls gives a
	 * controller and commander of the same kind.
	 */
	public static ICSSDesignViewController createController(Version version, ICSSDesignViewCommander commander) {	
		if(isFlex3Version(version))
		{	
			return new CSSDesignView3Controller(commander);		
		} 
		else 
		{		
			return new CSSDesignView4Controller(commander);	
		}
	}

	public static ICSSDesignViewCommander createCommander(Version version) {
		if(isFlex3Version(version))
		{
			return new CSSDesignView3Commander();
		} 
		else
		{
			return new CSSDesignView4Commander();
		}
	}
}
