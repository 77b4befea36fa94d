package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.INamespace;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * A namespace declaration: "namespace name" or "namespace name = 'uri'".
 */
public class NamespaceNode extends VariableNode implements INamespace
{
	protected String fURI;

	public NamespaceNode(IdentifierNode nameNode)
	{
		super(nameNode);
	}

	public void setURI(String uri)
	{
		fURI = uri;
	}

	/**
	 * A namespace declared without a URI stands for a URI made of its qualified name.
	 */
	public String getURI()
	{
		if (fURI != null)
			return fURI;
		return getQualifiedName();
	}

	public NamespaceClassification getNamespaceClassification()
	{
		for (IASNode node = getParent(); node != null; node = node.getParent())
		{
			if (node instanceof FunctionNode)
				return NamespaceClassification.LOCAL;
			if (node instanceof ClassNode || node instanceof InterfaceNode)
				return NamespaceClassification.CLASS_MEMBER;
			if (node instanceof PackageNode)
				return NamespaceClassification.PACKAGE_MEMBER;
		}
		return NamespaceClassification.FILE_MEMBER;
	}

	public String getAdaptableAttribute(String attribute)
	{
		if (attribute.equals("uri")) //$NON-NLS-1$
			return fURI;
		return super.getAdaptableAttribute(attribute);
	}

	public String[] getAdaptableAttributes()
	{
		String[] attributes = { "uri" }; //$NON-NLS-1$
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}
}
