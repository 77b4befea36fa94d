package com.adobe.flexbuilder.codemodel.tree;

/**
 * An import: a package wildcard ("a.b.*") or a single definition ("a.b.C").
 */
public interface IImportNode extends IASNode
{
	/**
	 * How an import came about.
	 */
	public static enum ImportKind
	{
		/**
		 * Written in ActionScript with "import".
		 */
		AS_SCOPED_IMPORT,
		/**
		 * Brought in by the namespace of an MXML tag.
		 */
		MXML_NAMESPACE_IMPORT,
		/**
		 * Always in effect (the top-level package and the file's own package).
		 */
		IMPLICIT_IMPORT
	}

	/**
	 * @return how the import came about
	 */
	public ImportKind getImportKind();

	/**
	 * @return the imported name as written, such as "a.b.*"
	 */
	public String getImportName();

	/**
	 * @return the node holding the imported name
	 */
	public IExpressionNode getImportNameNode();

	/**
	 * @return the import target: the package of a wildcard import, the definition's qualified
	 * name otherwise
	 */
	public String getImportTarget();
}
