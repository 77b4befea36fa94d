package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * AccessorNode.java
 * 
 * Base class of accessor nodes. AccessorNode adds the ability to return the project's application root class
 * as the datatype of the "application" accessor of mx.core.Application.
 */
public abstract class AccessorNode extends FunctionNode
{

	/**
	 * True if this is the "application" accessor of mx.core.Application.
	 */
	protected boolean fIsSpecial;

	/**
	 * Constructs a new accessor node given the node for the "get" or "set" keyword and the name of the accessor. (Abstract)
	 * @param functionKeyword The keyword (get or set) for this accessor.
	 * @param nameNode The name of this accessor.
	 */
	public AccessorNode(ASToken functionKeyword, IdentifierNode nameNode)
	{
		super(functionKeyword, nameNode);
	}

	/**
	 * Reconstructs an accessor node from the given input stream.
	 * @param i The object stream containing the data of this node.
	 * @throws IOException
	 */
	public AccessorNode(ObjectInputStream i) throws IOException
	{
		super(i);
	}

	/**
	 * Sets special to false. This is overriden to ensure that special is always set.
	 */
	protected void init()
	{
		super.init();
		fIsSpecial = false;
	}
	
    /**
	 * Returns the return type of this node.
	 * 
	 * @return The qualified name of the application root class if <code>fIsSpecial</code> and name is "application"
	 *         and that class is found. Otherwise, calls {@link FunctionNode#getReturnType()}
	 */
	public String getReturnType()
	{
		if( fIsSpecial && getName().equals("application"))
		{
			// Only a root that is a ClassNode is used; otherwise the declared return type from
			// FunctionNode applies.
			ClassNode rootClass = getApplicationRootClass();
			if( rootClass != null )
				return rootClass.getQualifiedName();
		}
		
		return super.getReturnType();
	}
    
	/**
	 * Walks project root to project to application root, and returns null if any link is missing
	 * or the application root is not a ClassNode.
	 */
	protected ClassNode getApplicationRootClass()
	{
		ProjectRootNode projRoot = getProjectRoot();
		if( projRoot != null )
		{
			IProject project = projRoot.getProject();
			if( project != null )
			{
				Object root = project.getApplicationRoot();
				if( root instanceof ClassNode )
					return (ClassNode) root;
			}
		}
		return null;
	}

	/**
	 * Sets <code>fIsSpecial</code> to true if this node is the "application" member of the mx.core.Application class.
	 */
	protected void fixUpNodes()
	{
		//make sure that the property is part of mx.core.Application
		//before we set whether its change type is special.
		String myName = this.getName();
		//to validate the base class, let's get the class node.
		if(myName.equals("application") && (getParent() != null && getParent().getParent() != null))
		{			
			// The accessor's parent is taken to be the class body, so the grandparent is checked
			// as the owning class; any other nesting leaves fIsSpecial false.
			if(getParent().getParent() instanceof ClassNode)
			{
				String className = ((ClassNode) getParent().getParent()).getQualifiedName();
				
				if(className != null && className.equals("mx.core.Application"))
				{
					fIsSpecial = true;
				}				
			}
		}
		// The flag is set before the superclass pass, so work done there already sees it.
		super.fixUpNodes();
	}

	/**
	 * Returns the application root class for the "application" accessor of mx.core.Application, otherwise null.
	 */
	public IType resolveReturnType(ASDefinitionCache cache)
	{
		if( fIsSpecial && getName().equals("application"))
		{
			IType rootClass = getApplicationRootClass();
			if( rootClass != null )
				return rootClass;
		}
		// Null here means there is no override, not that the type failed to resolve.
		return null;
	}

	public IExpressionNode getVariableTypeExpression()
	{
		return fTypeNode;
	}

	/**
	 * An accessor has no initial value.
	 */
	public IExpressionNode getAssignedValueExpression()
	{
		return null;
	}

	/**
	 * An accessor is never a constant.
	 */
	public boolean isConst()
	{
		return false;
	}

	public IVariable getVariableNode()
	{
		return (IVariable)this;
	}
}
