package com.adobe.flexbuilder.codemodel.internal.tree;

/**
 * An identifier used as a namespace: the namespace attribute of a definition ("public",
 * "mx_internal") or the qualifier in "ns::name".
 */
public class NamespaceIdentifierNode extends IdentifierNode
{
	public NamespaceIdentifierNode(String text)
	{
		super(text);
	}

	/**
	 * @return true for the language namespaces public, private, protected and internal
	 */
	public boolean isLanguageNamespace()
	{
		return "public".equals(fText) || "private".equals(fText) || //$NON-NLS-1$ //$NON-NLS-2$
			"protected".equals(fText) || "internal".equals(fText); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
