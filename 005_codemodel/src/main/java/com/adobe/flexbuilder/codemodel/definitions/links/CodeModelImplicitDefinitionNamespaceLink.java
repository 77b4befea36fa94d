/*
 * Links to the compiler's code model implicit definition namespace without any project, file or
 * cached definition, so it resolves the same way every time and has no state to serialize; a
 * shared instance from get() is the usual way to obtain one.
 */
package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Implementation of IDefinitionLink for the code model implicit definition namespace.
 * Completely independent of projects. Can be created by calling
 * CodeModelImplicitDefinitionNamespaceLink.get();
 *
 */
public class CodeModelImplicitDefinitionNamespaceLink implements IDefinitionLink
{
	public static IDefinitionLink get()
	{
		return sharedInstance;
	}

	private CodeModelImplicitDefinitionNamespaceLink( )
	{

	}
	
	/**
	 * readObjectData consumes nothing, so the stream position is left unchanged.
	 */
	public CodeModelImplicitDefinitionNamespaceLink(ObjectInputStream anInputStream) throws Exception
	{
		readObjectData(anInputStream);
	}
	
	public IDefinition resolveLink()
	{
		return NamespaceDefinition.getCodeModelImplicitDefinitionNamespace();
	}
	
	/**
	 * Every instance is equal to every other, so a constant hash keeps equals and hashCode
	 * consistent.
	 */
	public int hashCode()
	{
		return 0;	
	}
	
	public boolean equals( Object left )
	{
		if ( this == left )
			return true;
		
		if( left instanceof CodeModelImplicitDefinitionNamespaceLink )
			return true;
			
		return false;
	}
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#writeObjectData(java.io.ObjectOutputStream)
	 */
	@Override
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		// Writes nothing because the link holds no state; readObjectData must likewise read
		// nothing to keep the stream aligned.
		return;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#readObjectData(java.io.ObjectInputStream)
	 */
	@Override
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		return;
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.definitions.IDefinitionLink#isCurrent()
	 */
	@Override
	public boolean isCurrent()
	{
		// link never changes
		return true;
	}
	
	private static CodeModelImplicitDefinitionNamespaceLink sharedInstance = new CodeModelImplicitDefinitionNamespaceLink( );
}
