/* Stand-in for the compiler model's test-adapter node interface, which the served compiler
 * (org.apache.flex.flexjs.compiler 0.8.0) lacks: a node that can be shown as a generic DOM tree
 * (name, children and string attributes). */
package org.apache.flex.compiler.testing;

public interface IAdaptableNode
{
	/** Name of this node in the adapted tree. */
	String getAdaptableName();

	/** Children of this node in the adapted tree; may be null or empty. */
	IAdaptableNode[] getAdaptableChildren();

	/** Names of the attributes this node exposes. */
	String[] getAdaptableAttributes();

	/** Value of the named attribute, or null/empty when there is none. */
	String getAdaptableAttribute(String attribute);
}
