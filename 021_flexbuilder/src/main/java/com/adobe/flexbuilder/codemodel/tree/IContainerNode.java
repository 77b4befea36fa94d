package com.adobe.flexbuilder.codemodel.tree;

/**
 * A node grouping other nodes, such as a block or an argument list.
 */
public interface IContainerNode extends IASNode
{
	/**
	 * How a container came about.
	 */
	public static enum ContainerType
	{
		/**
		 * Written in source with braces or parentheses.
		 */
		BRACES,
		/**
		 * Made by the parser around a single statement written without braces.
		 */
		SYNTHESIZED,
		/**
		 * Holding nodes that are not written in source at all.
		 */
		IMPLICIT
	}

	/**
	 * @return how the container came about
	 */
	public ContainerType getContainerType();
}
