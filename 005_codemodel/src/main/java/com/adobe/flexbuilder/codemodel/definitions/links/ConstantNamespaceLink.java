package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.abc.semantics.Namespace;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A constant namespace link, which creates a namespace definition
 * based on the stored namespace kind and name when the cached
 * definition is no longer current.
 */
public class ConstantNamespaceLink extends BaseDefinitionLink
{
	// The namespace this link resolves to.
	private Namespace fNS;
	
	/**
	 * No project is passed, so fSpec stays null and resolveProject returns null. The cast requires
	 * a NamespaceDefinition.
	 */
	ConstantNamespaceLink(INamespaceDefinition type)
	{
		NamespaceDefinition nsDef = (NamespaceDefinition)type;
		fNS = nsDef.getAETNamespace();
		// Since we can't resolve to a given namespace def we need to 
		// setup a finalized definition pointer.
		setDefinition(type);
	}
	
	public ConstantNamespaceLink(ObjectInputStream stream) throws Exception
	{
		readObjectData(stream);
	}

	public IDefinition resolveLink()
	{
		// The cached definition is preferred; once it is stale or collected, an equivalent
		// definition is rebuilt from the stored kind and name.
		IDefinition def =  getCachedDefinition();
		if( null != def )
			return def;
		
		return  NamespaceDefinition.createNamespaceDefinition(fNS);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#readObjectData(java.io.ObjectInputStream)
	 */
	public void readObjectData(ObjectInputStream anInputStream) throws Exception
	{
		super.readObjectData(anInputStream);
		// The kind is read before the name, matching the order in writeObjectData.
		int kind = anInputStream.readInt();
		String uri = anInputStream.readUTF();
		fNS = new Namespace(kind,uri);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.common.ISerializable#writeObjectData(java.io.ObjectOutputStream)
	 */
	public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
	{
		super.writeObjectData(anOutputStream);
		// fNS must be non-null here; a link built by the package constructor sets it from the
		// namespace definition.
		anOutputStream.writeInt(fNS.getKind());
		anOutputStream.writeUTF(fNS.getName());
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.definitions.links.BaseDefinitionLink#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashing and equality depend only on the namespace, not on the cached definition or the
		// specification.
		result = prime * result + ((fNS == null) ? 0 : fNS.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.codemodel.definitions.links.BaseDefinitionLink#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// An exact class comparison means a subclass instance never equals a
		// ConstantNamespaceLink.
		if (getClass() != obj.getClass()) return false;
		ConstantNamespaceLink other = (ConstantNamespaceLink)obj;
		if (fNS == null)
		{
			if (other.fNS != null) return false;
		}
		else if (!fNS.equals(other.fNS)) return false;
		return true;
	}
}
