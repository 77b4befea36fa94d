package com.adobe.flexbuilder.as.editor.quickassist.providers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.junit.jupiter.api.Test;

import com.adobe.flexide.as.core.ASSourceSupport;

/**
 * The type the quick fixes "create variable / field" give to a name that is not defined
 * yet, inferred from where the name is used.
 */
class GenFromUsageUtilitiesTest
{
	private static final String SOURCE =
		"package app {\n" +
		"  public class Main {\n" +
		"    public function run():String {\n" +
		"      var ratio:Number = scale;\n" +
		"      if (ready) { }\n" +
		"      while (busy) { }\n" +
		"      orphan;\n" +
		"      return label;\n" +
		"    }\n" +
		"  }\n" +
		"}\n";

	private static String typeOf(FileNode file, String name)
	{
		return GenFromUsageUtilities.determineIdentifierType(ASSourceSupport.identifiers(file, name).get(0));
	}

	@Test
	void typeComesFromTheDeclarationOrStatementAround()
	{
		FileNode file = ASSourceSupport.parse("/src/app/Main.as", SOURCE);

		assertEquals("Number", typeOf(file, "scale"));
		assertEquals("Boolean", typeOf(file, "ready"));
		assertEquals("Boolean", typeOf(file, "busy"));
		assertEquals("String", typeOf(file, "label"));
	}

	@Test
	void aNameStandingAloneHasNoType()
	{
		FileNode file = ASSourceSupport.parse("/src/app/Main.as", SOURCE);

		assertNull(typeOf(file, "orphan"));
	}
}
