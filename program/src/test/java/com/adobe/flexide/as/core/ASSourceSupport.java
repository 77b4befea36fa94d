package com.adobe.flexide.as.core;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.filespecs.StringFileSpecification;
import org.apache.flex.compiler.internal.parsing.as.ASParser;
import org.apache.flex.compiler.internal.semantics.PostProcessStep;
import org.apache.flex.compiler.internal.tree.as.FileNode;
import org.apache.flex.compiler.internal.workspaces.Workspace;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IIdentifierNode;

/**
 * Test support: parses ActionScript source into the compiler's tree and definitions, the objects
 * the code model hands to the editor.
 */
public final class ASSourceSupport
{
	private ASSourceSupport()
	{
	}

	public static FileNode parse(String path, String source)
	{
		// Offsets and populated scopes are requested because member() reads a class's contained
		// scope. Each parse gets its own new Workspace, so parses do not share state.
		return ASParser.parseFile(new StringFileSpecification(path, source), new Workspace(),
				EnumSet.of(PostProcessStep.CALCULATE_OFFSETS, PostProcessStep.POPULATE_SCOPE),
				ASParser.EMPTY_CONFIGURATION, true);
	}

	public static IDefinition topLevel(FileNode file, String name)
	{
		// The first definition with a matching base name wins. A missing name fails the test
		// instead of returning null.
		for (IDefinition d : file.getTopLevelDefinitions(true, true))
			if (d.getBaseName().equals(name))
				return d;
		throw new AssertionError("no top-level definition " + name);
	}

	public static IDefinition member(IClassDefinition type, String name)
	{
		// Only the local definitions of the class's own scope are searched.
		for (IDefinition d : type.getContainedScope().getAllLocalDefinitions())
			if (d.getBaseName().equals(name))
				return d;
		throw new AssertionError("no member " + name);
	}

	/** The identifier nodes of the file named name, in source order. */
	public static List<IIdentifierNode> identifiers(IASNode root, String name)
	{
		List<IIdentifierNode> out = new ArrayList<IIdentifierNode>();
		collect(root, name, out);
		return out;
	}

	private static void collect(IASNode node, String name, List<IIdentifierNode> out)
	{
		// A node is added before its children are visited, so matches come out in pre-order.
		if (node instanceof IIdentifierNode && name.equals(((IIdentifierNode)node).getName()))
			out.add((IIdentifierNode)node);
		for (int i = 0; i < node.getChildCount(); i++)
			collect(node.getChild(i), name, out);
	}
}
