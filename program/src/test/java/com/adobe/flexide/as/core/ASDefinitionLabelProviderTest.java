package com.adobe.flexide.as.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.junit.jupiter.api.Test;

/**
 * The signature the hover and the content-assist proposals show for a definition of the code
 * model.
 */
class ASDefinitionLabelProviderTest
{
	private static final String SOURCE =
		"package geom {\n" +
		"  import flash.events.Event;\n" +
		"  public class Shape {\n" +
		"    public static var count:int;\n" +
		"    protected var bounds:Vector.<Event>;\n" +
		"    internal var tag:String;\n" +
		"    public function move(dx:Number, dy:Number, ...options):Boolean { return true; }\n" +
		"    public function reset() {}\n" +
		"    public function Shape() {}\n" +
		"  }\n" +
		"}\n";

	@Test
	void functionSignatureListsArgumentsAndReturnType()
	{
		FileNode file = ASSourceSupport.parse("/src/geom/Shape.as", SOURCE);
		IClassDefinition shape = (IClassDefinition)ASSourceSupport.topLevel(file, "Shape");
		IFunctionDefinition move = (IFunctionDefinition)ASSourceSupport.member(shape, "move");

		assertEquals("geom.Shape.move(dx:Number, dy:Number, ...options):Boolean",
				ASDefinitionLabelProvider.getDefinitionSignature(move));
		assertEquals("(Number, Number, ...)", ASDefinitionLabelProvider.getArgumentSignature(move, false));
		assertEquals("public", ASDefinitionLabelProvider.getModifiersSignature(move));
	}

	@Test
	void missingTypesAndVariables()
	{
		FileNode file = ASSourceSupport.parse("/src/geom/Shape.as", SOURCE);
		IClassDefinition shape = (IClassDefinition)ASSourceSupport.topLevel(file, "Shape");

		// No declared return type shows "*", a constructor shows none.
		assertEquals(" : *", ASDefinitionLabelProvider.getReturnTypeSignature(
				(IFunctionDefinition)ASSourceSupport.member(shape, "reset"), true, true));
		assertEquals("", ASDefinitionLabelProvider.getReturnTypeSignature(
				(IFunctionDefinition)ASSourceSupport.member(shape, "Shape"), true, true));
		IVariableDefinition count = (IVariableDefinition)ASSourceSupport.member(shape, "count");
		assertEquals("count:int - geom.Shape", ASDefinitionLabelProvider.getDefinitionSignature(count));
		assertEquals("public static", ASDefinitionLabelProvider.getModifiersSignature(count));
		IVariableDefinition bounds = (IVariableDefinition)ASSourceSupport.member(shape, "bounds");
		assertEquals(" : Vector.<Event>", ASDefinitionLabelProvider.getTypeSignature(bounds, true, true));
		assertEquals("protected", ASDefinitionLabelProvider.getModifiersSignature(bounds));
		assertEquals("internal", ASDefinitionLabelProvider.getModifiersSignature(
				(IVariableDefinition)ASSourceSupport.member(shape, "tag")));
	}
}
