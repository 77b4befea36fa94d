package com.adobe.flexide.as.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.junit.jupiter.api.Test;

/**
 * The kind the editor gives to a definition of the code model (it picks the icon and the
 * place of a proposal or an outline entry), for the compiler's definitions.
 */
class ASTypeTest
{
	private static final String SOURCE =
		"package shapes {\n" +
		"  public class Circle extends Object {\n" +
		"    public static var count:int;\n" +
		"    private var radius:Number;\n" +
		"    public function area(scale:Number, ...rest):Number { return 0; }\n" +
		"    override public function toString():String { return null; }\n" +
		"    public static function create():Circle { return null; }\n" +
		"  }\n" +
		"}\n" +
		"var helper:int;\n" +
		"interface IShape { function draw():void; }\n";

	@Test
	void classMembersGetTheirKind()
	{
		FileNode file = ASSourceSupport.parse("/src/shapes/Circle.as", SOURCE);
		IClassDefinition circle = (IClassDefinition)ASSourceSupport.topLevel(file, "Circle");

		assertEquals(ASType.CLASS, ASType.getASType(circle));
		assertEquals(ASType.STATIC_VARIABLE, ASType.getASType(ASSourceSupport.member(circle, "count")));
		assertEquals(ASType.MEMBER_VARIABLE, ASType.getASType(ASSourceSupport.member(circle, "radius")));
		assertEquals(ASType.MEMBER_FUNCTION, ASType.getASType(ASSourceSupport.member(circle, "area")));
		assertEquals(ASType.OVERRIDDEN_FUNCTION, ASType.getASType(ASSourceSupport.member(circle, "toString")));
		assertEquals(ASType.STATIC_FUNCTION, ASType.getASType(ASSourceSupport.member(circle, "create")));
		IFunctionDefinition area = (IFunctionDefinition)ASSourceSupport.member(circle, "area");
		assertEquals(ASType.ARGUMENT, ASType.getASType(area.getParameters()[0]));
		assertEquals(ASType.ARGUMENT, ASType.getASType(area.getParameters()[1]));
	}

	@Test
	void fileMembersAndInterfaceMembers()
	{
		FileNode file = ASSourceSupport.parse("/src/shapes/Circle.as", SOURCE);

		// A variable declared outside the package is shown as a local variable, not a package one.
		assertEquals(ASType.LOCAL_VARIABLE, ASType.getASType(ASSourceSupport.topLevel(file, "helper")));
		IInterfaceDefinition shape = (IInterfaceDefinition)ASSourceSupport.topLevel(file, "IShape");
		assertEquals(ASType.INTERFACE, ASType.getASType(shape));
		IFunctionDefinition draw = (IFunctionDefinition)shape.getContainedScope().getAllLocalDefinitions().iterator().next();
		assertEquals(ASType.MEMBER_FUNCTION, ASType.getASType(draw));
		assertEquals(ASType.OTHER, ASType.getASType(null));
	}
}
