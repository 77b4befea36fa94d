/*
 * Lets an inherited node report the nearest non-inherited node it belongs to.
 */
package com.adobe.flexbuilder.ajaxbridge.nodes;

public interface ISInherited {
	SAbstractNode getFosterParent();
}
