package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

/**
 * Used to determine the behavior of tags in a certain namepace.
 * This is usually obtained through <code>IMXMLCoreLanguage.getResolver</code>
 * to return the default resolver for a certain namespace.
 * One or more of its qualities can then be modified.
 *
 */
public interface IMXMLChildTagResolver {
	
	/**
	 * Specifies whether tag can be a valid child of the namespace determined by this resolver.
	 * 
	 * @param childTag the name of the tag
	 * @param checkFullName if true, uses the full name, otherwise uses the local name.
	 */
	public boolean isValidChildTag( XMLName childTag, boolean checkFullName );
	
	/**
	 * Is the resolved tag a certain value or a child of that value.
	 * The resolved tag is the one set as the parent tag.
	 */
	public boolean isDerivedFrom( String classObject);
	
	/**
	 * Is the resolved tag any of the values or their children in the array.
	 * The resolved tag is the one set as the parent tag.
	 */
	public boolean isDerivedFrom( String[] classObjects);
	
	/**
	 * Can children be added to the resolved tag.
	 */
	public boolean isFlexContainer();
	
	/**
	 * Is the resolved tag an application.
	 */
	public boolean isApplication();
	
	/**
	 * Is the given attribute of the resolved tag of type IFactory.
	 */
	public boolean attributeIsIFactory( String attributeName );
	
	/**
	 * Is the resolved tag a visual object.
	 */
	public boolean isVisualObject();
	
	/**
	 * The project whose definitions are used for the class checks.
	 */
	public IProject getIProject();
	
	/**
	 * Specify the name of a tag that the resolved tag
	 * will be a nested child of. Useful if there is a
	 * top-level, non-namespaced tag that restricts what
	 * namespaces can be contained within.
	 */
	public void setParent(XMLName parent);
	
	/**
	 * Provider for the file the resolved tag belongs to; its core language decides which language
	 * tags are recognised.
	 */
	public IMXMLDataProvider getIMXMLDataProvider();

}
