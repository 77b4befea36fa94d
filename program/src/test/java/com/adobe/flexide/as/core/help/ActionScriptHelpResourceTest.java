package com.adobe.flexide.as.core.help;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The help page a symbol opens, and the help command link built from it.
 */
class ActionScriptHelpResourceTest
{
	@Test
	void pageOfAMemberJoinsPackageClassAndMember()
	{
		ActionScriptHelpResource member = new ActionScriptHelpResource("label", "mx.controls", "Button", "label", null);
		assertEquals("mx.controls_Button_label", member.getPageID());
		assertEquals("command://com.adobe.flexide.communityhelp.launchHelp(productHelpConfig=FlashBuilder_4.6,pageID=mx.controls_Button_label)",
				member.getHref());
	}

	@Test
	void topLevelClassesAndWholeClassesLeaveOutTheEmptyParts()
	{
		assertEquals("Array", new ActionScriptHelpResource("Array", "", "Array", null, null).getPageID());
		assertEquals("flash.display_Sprite", new ActionScriptHelpResource("Sprite", "flash.display", "Sprite", "", null).getPageID());
	}

	@Test
	void withoutASymbolThePackageSummaryOpens()
	{
		assertEquals("package-summary.html", ActionScriptHelpResource.getDefaultPackageResource().getPageID());
	}
}
