/*
 * Marks an application generator as a component generator; it adds no members of its own.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

public interface IMXMLApplicationContentGenerator extends IMXMLComponentContentGenerator {

}
