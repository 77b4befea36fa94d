package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.cmProject;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

/**
 * The code model indexes the ActionScript sources of a project (every editor job asks it):
 * classes and interfaces of the project are found by qualified and short name.
 */
class ASCodeModelTest
{
	@Test
	void projectSourcesAreIndexed() throws Exception
	{
		// The workbench comes up before any source is written, so the asModel project below is
		// made inside it.
		workbench();
		source("asModel", "shapes/Circle.as", "package shapes {\n\tpublic class Circle implements IShape {\n\t\tpublic function draw():void {}\n\t}\n}\n");
		source("asModel", "shapes/IShape.as", "package shapes {\n\tpublic interface IShape {\n\t\tfunction draw():void;\n\t}\n}\n");

		Object project = cmProject("asModel");
		// Classes and interfaces sit in separate indexes, "className" and "interface"; IShape is
		// looked up in the second one below.
		Object classes = call(project, "getIndex", "className");
		Object circle = call(classes, "getByQualifiedName", "shapes.Circle");
		assertNotNull(circle);
		assertEquals("shapes.Circle", call(circle, "getQualifiedName"));
		// Exactly one match for the short name: a second entry would mean Circle was indexed
		// twice.
		assertEquals(1, Array.getLength(call(classes, "getByShortName", "Circle")));
		Object shape = call(call(project, "getIndex", "interface"), "getByQualifiedName", "shapes.IShape");
		assertNotNull(shape);
	}
}
