package com.adobe.flexbuilder.codemodel.internal.definitions.links;

import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectRootNode;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IFileNode;

/**
 * Makes links to the definitions of the code model tree. A link keeps the definition together
 * with its kind, qualified name and file; while that file's node is still the one its project
 * holds, the definition itself is returned, otherwise the link looks for the definition of the
 * same kind and name in the file's current node.
 */
public class DefinitionLinkFactory
{
	private DefinitionLinkFactory()
	{
	}

	/**
	 * @return a link to the definition, or null for a null definition
	 */
	public static IDefinitionLink createLink(IDefinition definition)
	{
		if (definition == null)
		{
			return null;
		}
		return new DefinitionLink(definition);
	}

	private static class DefinitionLink implements IDefinitionLink
	{
		private IDefinition fDefinition;
		private final Class<?> fKind;
		private final String fQualifiedName;
		private final String fPath;
		private final ProjectRootNode fRoot;

		DefinitionLink(IDefinition definition)
		{
			fDefinition = definition;
			fKind = definition.getClass();
			fQualifiedName = definition.getQualifiedName();
			IFileNode file = getFileNode(definition);
			fPath = file != null ? file.getPath() : null;
			fRoot = definition instanceof NodeBase ? ((NodeBase)definition).getProjectRoot() : null;
		}

		private static IFileNode getFileNode(IASNode node)
		{
			if (node instanceof IFileNode)
			{
				return (IFileNode)node;
			}
			return (IFileNode)node.getAncestorOfType(IFileNode.class);
		}

		public boolean isCurrent()
		{
			if (fRoot == null || fPath == null)
			{
				return true;
			}
			return fRoot.findFileNode(fPath) == getFileNode(fDefinition);
		}

		public IDefinition resolveLink()
		{
			if (isCurrent())
			{
				return fDefinition;
			}
			IFileNode current = fRoot.findFileNode(fPath);
			if (current == null)
			{
				return null;
			}
			IDefinition found = find(current);
			if (found != null)
			{
				fDefinition = found;
			}
			return found;
		}

		private IDefinition find(IASNode node)
		{
			if (node instanceof IDefinition && node.getClass() == fKind)
			{
				IDefinition definition = (IDefinition)node;
				if (fQualifiedName == null ? definition.getQualifiedName() == null : fQualifiedName.equals(definition.getQualifiedName()))
				{
					return definition;
				}
			}
			IASNode[] children = node.getChildren();
			for (int i = 0; i < children.length; i++)
			{
				IDefinition found = find(children[i]);
				if (found != null)
				{
					return found;
				}
			}
			return null;
		}
	}
}
