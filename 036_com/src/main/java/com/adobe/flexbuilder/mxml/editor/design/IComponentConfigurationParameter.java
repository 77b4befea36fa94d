package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.mxml.editor.design.extensions.IComponentConfiguration;

/**
 * Describes one component configuration entry: the class to instantiate, its UI label and the
 * calling mode it serves.
 */
public interface IComponentConfigurationParameter
{
	/**
	 * used if this class only contains parameters for a dataBindingProvider
	 */
	final public static String MODE_EMPTY = "";

	/**
	 * to distinguish the parameters only the context menu is using
	 */
	final public static String MODE_CONTEXTMENU = "contextMenu";

	/**
	 * to distinguish the parameters only the dataBindingProvider is using
	 */
	final public static String MODE_DATABINDING = "dataBinding";

	/**
	 * used for parameters for all calling modes
	 */
	final public static String MODE_ALL = "all";

	/**
	 * generic wildcard identifier for any component implementation class
	 */
	final public static String ALL_COMPONENTS = "*";

	/**
	 * stores the class to be instantiated later
	 * 
	 * @param componentConfigurationClass class that implements <code>IComponentConfiguration</code>
	 */
	public void setComponentConfigurationClass(Class<?> componentConfigurationClass);

	/**
	 * creates a new instance of the <code>IComponentConfiguration</code>s class
	 * 
	 * @return new instance of the <code>IComponentConfiguration</code>s class
	 */
	public IComponentConfiguration getComponentConfiguration();

	/**
	 * stores the given <code>displayString</code> to display on UI
	 * 
	 * @param displayString the given <code>displayString</code> to display on UI
	 */
	public void setDisplayString(String displayString);

	/**
	 * returns the given <code>displayString</code> to display on UI
	 * 
	 * @return given <code>displayString</code> to display on UI
	 */
	public String getDisplayString();

	/**
	 * stores the given <code>mode</code> in which this is being used
	 * 
	 * @param mode <code>mode</code> in which this is being used
	 */
	public void setMode(String mode);
	
	/**
	 * returns the given <code>mode</code> in which this is being used
	 * 
	 * @return given <code>mode</code> in which this is being used
	 */
	public String getMode();
}
