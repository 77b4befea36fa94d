package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.asProject;
import static com.adobe.flexide.as.core.ASProgramSupport.cmProject;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.type;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Array;

import org.junit.jupiter.api.Test;

import com.adobe.flexbuilder.testing.TestProjects;

/**
 * The code model indexes the ActionScript sources of a project (every editor job asks it):
 * classes and interfaces of the project are found by qualified and short name.
 */
class ASCodeModelTest
{
	@Test
	void projectSourcesAreIndexed() throws Exception
	{
		workbench();
		source("asModel", "shapes/Circle.as", "package shapes {\n\tpublic class Circle implements IShape {\n\t\tpublic function draw():void {}\n\t}\n}\n");
		source("asModel", "shapes/IShape.as", "package shapes {\n\tpublic interface IShape {\n\t\tfunction draw():void;\n\t}\n}\n");

		Object project = cmProject("asModel");
		Object classes = call(project, "getIndex", "className");
		Object circle = call(classes, "getByQualifiedName", "shapes.Circle");
		assertNotNull(circle);
		assertEquals("shapes.Circle", call(circle, "getQualifiedName"));
		assertEquals(1, Array.getLength(call(classes, "getByShortName", "Circle")));
		Object shape = call(call(project, "getIndex", "interface"), "getByQualifiedName", "shapes.IShape");
		assertNotNull(shape);
	}

	/** A metadata tag that its contexts allow in Flex projects only is offered on a class of a Flex project. */
	@Test
	void aFlexOnlyMetadataTagIsOfferedOnAClassOfAFlexProject() throws Exception
	{
		workbench();
		TestProjects.flexProject("flexTags");
		source("flexTags", "shapes/Circle.as", "package shapes {\n\tpublic class Circle {\n\t}\n}\n");
		Object circle = call(call(cmProject("flexTags"), "getIndex", "className"), "getByQualifiedName", "shapes.Circle");
		Object context = create("com.adobe.flexbuilder.codemodel.internal.metadata.Context");
		call(context, "setName", "class");
		call(context, "setProjectTypes", (Object)new String[] { "Flex" });
		Object contexts = Array.newInstance(type("com.adobe.flexbuilder.codemodel.metadata.IContext"), 1);
		Array.set(contexts, 0, context);
		Object tag = create("com.adobe.flexbuilder.codemodel.internal.metadata.MetadataItem");
		call(tag, "setName", "Style");
		call(tag, "setContexts", contexts);
		Object tagArray = Array.newInstance(type("com.adobe.flexbuilder.codemodel.metadata.IMetadataItem"), 1);
		Array.set(tagArray, 0, tag);
		Object tags = create("com.adobe.flexbuilder.codemodel.internal.metadata.ProjectMetaTags", tagArray);
		call(tags, "setProject", call(asProject("flexTags"), "getProject"));
		Object classContext = callStatic("com.adobe.flexbuilder.codemodel.metadata.ContextType", "valueOf", "CLASS");
		Object node = call(circle, "getNode");
		assertNotNull(node);
		assertEquals(1, Array.getLength(call(tags, "getTagInfoForContext", classContext, node)));
	}
}
