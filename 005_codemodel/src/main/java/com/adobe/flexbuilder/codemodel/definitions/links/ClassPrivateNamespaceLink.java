package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.definitions.DefinitionBase;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A definition link class for a Private namespace. The link is made through
 * the class that contains the private namespace, and resolves to that class's
 * private namespace reference.
 *
 */

public class ClassPrivateNamespaceLink extends BaseDefinitionLink
{
	/**
	 * The class link carries the identity of this link; equality and hashing depend only on it.
	 */
	private IDefinitionLink classLink;
	/**
	 * Creates a private namespace link. The parent scope of the new definition link must be a class specifically.
	 * @param project the current project.
	 * @param ns the private namespace definition to be base to this link.
	 * @return A new link or null if there is either no containing scope or the parent scope is not a 
	 * class definition.
	 */
	public static IDefinitionLink createLink( IProject project , INamespaceDefinition.IPrivateNamespaceDefinition ns )
	{
		// private namespaces are linked through the class
		// that contains them.
		DefinitionBase namespaceDefinition = (DefinitionBase)ns;
		// A namespace with no containing scope, or one whose scope is not a class, cannot be
		// linked this way.
		if( namespaceDefinition.getContainingScope() == null)
			return null;
		
		if( !(namespaceDefinition.getContainingScope().getDefinition() instanceof ClassDefinition ) )
		{
			return null;
		}
	
		return  new ClassPrivateNamespaceLink(project,(ClassDefinition)namespaceDefinition.getContainingScope().getDefinition(),ns);
	}

	
	/**
	 * The class link is made before setDefinition, so the class link registers its own definition
	 * independently of this one.
	 */
	private ClassPrivateNamespaceLink( IProject project , ClassDefinition classDef , INamespaceDefinition.IPrivateNamespaceDefinition ns )
	{
		super(project);
		// link to the class def for this namespace.
		classLink = DefinitionLinkFactory.createLink(project, classDef);
		setDefinition(ns);
	}
	
	/**
	 * Deserialization must read the base specification first and then the class link, in the same
	 * order writeObjectData writes them.
	 */
	public ClassPrivateNamespaceLink(ObjectInputStream stream) throws Exception
	{
		readObjectData(stream);	
	}
	
	public IDefinition resolveLink()
	{
		// Resolving the class link performs the look up,
		// so the cached definition is not used here.
		IDefinition classIDef = classLink.resolveLink();
		// This also covers a null result when the class link cannot resolve.
		if( !(classIDef instanceof ClassDefinition) )
		{
			return null;
		}
		ClassDefinition classDef = (ClassDefinition)classIDef;
		return  classDef.getPrivateNamespaceReference();	
	}
	
	/**
	 * Adding 1 keeps this hash different from the hash of the class link it wraps.
	 */
	public int hashCode()
	{
		// the 1 (one) is just here for some variety... 
		return classLink.hashCode() + 1;
	}
	
	public boolean equals( Object left )
	{
		if ( this == left )
			return true;
		
		if( !(left instanceof ClassPrivateNamespaceLink ) )
			return false;
		
		ClassPrivateNamespaceLink leftLink = (ClassPrivateNamespaceLink)left;
		return classLink.equals(leftLink.classLink);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#readObjectData(java.io.ObjectInputStream)
	 */
	@Override
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		// The order must mirror writeObjectData: specification string first, then the serialized
		// class link.
		super.readObjectData(anInputStream);
		classLink = (IDefinitionLink)Serializer.getSerializer().deserializeObject(anInputStream);		
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#writeObjectData(java.io.ObjectOutputStream)
	 */
	@Override
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		super.writeObjectData(anOutputStream);
		Serializer.getSerializer().serializeObject(classLink,anOutputStream);
	}
}
