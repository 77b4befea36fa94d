package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The Any definition link.
 * <p> The link can be created by using:
 * AnyLink.get();
 * </p><p>It never relies on any specific project infomation.</p>
 */
public final class AnyLink implements IDefinitionLink 
{
	/**
	 * The single shared instance; every caller of get() receives this same object.
	 */
	private static AnyLink instance = new AnyLink();
	
	public static AnyLink get()
	{
		return instance;
	}
	
	
	private AnyLink(){}
	
	/**
	 * Used when reading a serialized link; it builds a fresh object, not the shared instance, and
	 * reads nothing since the link has no state.
	 */
	public AnyLink(ObjectInputStream s) throws Exception
	{
		readObjectData(s);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#writeObjectData(java.io.ObjectOutputStream)
	 */
	@Override
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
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
	
	public IDefinition resolveLink()
	{
		// Resolves without any project, so the result is the same for every project.
		return ClassDefinition.getAnyTypeClassDefinition();
	}
	
	public boolean isCurrent()
	{
		// Always current because resolving depends on no cached definition or project state.
		return true;
	}
}
