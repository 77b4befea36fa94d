package com.adobe.flexbuilder.codemodel.tree;

import org.apache.flex.compiler.common.IDecoration;
import org.apache.flex.compiler.internal.tree.as.FunctionNode;
import org.apache.flex.compiler.internal.tree.as.FunctionObjectNode;
import org.apache.flex.compiler.tree.as.IASNode;
import org.apache.flex.compiler.tree.as.IClassNode;
import org.apache.flex.compiler.tree.as.IDefinitionNode;
import org.apache.flex.compiler.tree.as.IExpressionNode;
import org.apache.flex.compiler.tree.as.IFileNode;
import org.apache.flex.compiler.tree.as.IFunctionNode;
import org.apache.flex.compiler.tree.as.IInterfaceNode;
import org.apache.flex.compiler.tree.as.IPackageNode;
import org.apache.flex.compiler.tree.as.IScopedNode;
import org.apache.flex.compiler.tree.as.ITypeNode;
import org.apache.flex.compiler.tree.as.IVariableNode;

import java.util.Arrays;
import java.util.Comparator;

/**
 * LocationProcessor does offset lookups in a syntax tree and finds
 * the nodes located after a given offset.
 */
public class LocationProcessor
{	
	/**
	 * Given a valid <code>baseNode</code> and the <code>offset</code>,constructs a
	 * context that potentially intersects with the types or members defined in a <code>fileNode</code> or <code>packageNode</code>
	 * and returns the node located immediately after <code>offset</code>.
	 * 
	 * @param baseNode - an instance of <code>IASNode</code> which need not be the root node
	 * @param offset - position in the file after which the node is to be located
	 * 
	 * @return an instance of <code>IASNode</code> if the next node exists, else it returns null.
	 */
	protected IASNode getNearestNode(IASNode baseNode, final int offset)
	{
		IASNode nearest = null;
		if (baseNode instanceof IFileNode)
		{
			IDefinitionNode[] types = ((IFileNode) baseNode).getTopLevelDefinitionNodes(true, true);
			// Sorting by absolute start lets the loop below treat the first type whose name begins
			// after the offset as the nearest one.
			Arrays.sort(types, new Comparator<IDefinitionNode>(){
				@Override
				public int compare(IDefinitionNode o1, IDefinitionNode o2) 
				{
					// Subtraction is fine here because both starts are non-negative file offsets,
					// so the difference cannot overflow.
					return o1.getAbsoluteStart() - o2.getAbsoluteStart();
				}});
		
			if (types.length > 0)
			{	
				// Members of the first type are tried before any type, so an offset inside the
				// first class body finds its next function or variable.
				nearest = getNearestFunctionOrVariableNode(types[0], offset);
				
				for (int i = 0; i < types.length; ++i) 
				{
					// Once a type has been picked, the remaining iterations do nothing, so the
					// earliest qualifying type wins.
					if (nearest == null)
					{
						if (offset < types[i].getNameStart()) 
						{                    
							IASNode packageCandidate = ((IASNode)types[i]).getAncestorOfType(IPackageNode.class);
							if (packageCandidate instanceof IPackageNode) 
							{
								IPackageNode packageNode = (IPackageNode) packageCandidate;
								// An offset before the package keyword has no nearest type, so the
								// search stops with null.
								if (offset < packageNode.getAbsoluteStart())
								{
									break;
								}
								
								int packageKeywordStart = packageNode.getAbsoluteStart();
								// The keyword span runs from the package start to the start of its
								// block; for a package at 10 whose block opens at 28, offsets 10
								// to 27 are inside it.
								int packageKeywordLength = packageNode.getScopedNode().getAbsoluteStart() - packageNode.getAbsoluteStart();
								
								if ((packageKeywordStart <= offset) && (offset < (packageKeywordStart + packageKeywordLength))) 
								{
									// An offset inside the package header yields no type, so the
									// package itself stays in front of its contents.
									break;
								}
							}
							nearest = types[i];
						}
					}
				}
			}
			else
			{
				// A file without top-level definitions falls back to whatever node the tree
				// reports after the offset.
				nearest = baseNode.getSucceedingNode(offset);
			}
		}
		else if (baseNode instanceof IScopedNode)
		{
			IASNode containingType = baseNode.getAncestorOfType(ITypeNode.class);
			if (containingType != null) 
			{
				if (containingType instanceof IClassNode)
				{
					nearest = getNearestFunctionOrVariableNode((IClassNode) containingType, offset);
				}
				else if (containingType instanceof IInterfaceNode)
				{
					nearest = getNearestFunctionOrVariableNode((IInterfaceNode) containingType, offset);				
				}
			}
			
			if (nearest == null)
			{
				// Only when no member follows the offset inside the enclosing type is a following
				// type looked for.
				nearest = getNearestMemberedNode(baseNode, offset);
			}
		}

		return nearest;
	}
	
	/**
	 * Given a <code>type</code> as input, this method will return the function or a variable node 
	 * which succeeds <code>offset</code>. 
	 * 
	 * @param type - an instance of Class or Interface Node
	 * @param offset is a valid position in a file 
	 * @return an instance of <code>IASNode</code> if a valid node is found, else it returns <code>null</code>.
	 */
	protected IASNode getNearestFunctionOrVariableNode(IDefinitionNode type, int offset)
	{		
		if (type != null)
		{
			IASNode nearest = null;
			if (type instanceof ITypeNode)
			{
				ITypeNode typeNode = (ITypeNode) type;
				nearest = typeNode.getSucceedingNode(offset);
			}
			
			if (nearest != null)
			{
				// Returns the first function or a variable node from the file based on offset.
				if (nearest.getAbsoluteStart() > offset) 
				{
					if (nearest instanceof FunctionObjectNode)
					{
						FunctionObjectNode anonymousFuncNode =  (FunctionObjectNode) nearest;
						FunctionNode funcNode =  anonymousFuncNode.getFunctionNode();
						if (funcNode != null)
						{
							String name = funcNode.getName();
							// Anonymous functions have an empty or null name and are skipped, so
							// only named function objects count.
							if ((name != null) && (name.length() != 0))
							{
								return funcNode;
							}
						}
					}
					else if (nearest instanceof IFunctionNode)
					{
						return nearest;
					}
					else if (nearest instanceof IVariableNode)
					{
						return nearest;
					}
					else if (nearest instanceof IDecoration)
					{
						// Decorations such as metadata are stepped over by searching again from
						// their end, so the decorated member is returned.
						return getNearestFunctionOrVariableNode(type, nearest.getAbsoluteEnd());
					}
					else if (nearest instanceof IExpressionNode)
					{
						IASNode parent = nearest.getParent();
						// An expression counts only when it belongs directly to a variable or
						// function declaration, which is then returned.
						if ((parent instanceof IVariableNode) || (parent instanceof IFunctionNode))
						{
							return parent;
						}
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the instance of <code>ITypeNode</code> which succeeds <code>offset</code>
	 * The method ignores offsets which intersect with decorators.
	 * 
	 * @param type - an instance of <code>IASNode</code>.
	 * @param offset with an integer value
	 * @return an instance of <code>ITypeNode</code> if it node is found, else <code>null</code>.
	 */
	protected ITypeNode getNearestMemberedNode(IASNode type, int offset)
	{
		if (type != null)
		{
			IASNode nearest = type.getSucceedingNode(offset);
			if (nearest != null)
			{
				// Returns the first type node from the file based on offset.
				if (nearest.getAbsoluteStart() > offset)
				{
					if (nearest instanceof ITypeNode)
					{
						return (ITypeNode) nearest;
					}
					else if (nearest instanceof IDecoration)
					{
						// As with members, decorations are skipped by searching again from their
						// end.
						return getNearestMemberedNode(type, nearest.getAbsoluteEnd());
					}
				}
			}
		}
		return null;
	}
	
}
