package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

/** 
 * Interface for launching Bind Data
 * 
 * Use a custom class  to implement this interface to customize Bind Data launch.
 * 
 * Clients should register their data bind launcher, for example:
 * 
 * <pre> BindDataToComponentManager.register(new MyDataBindLauncher());</pre>
 * 
 * Clients should deregister their data binding launcher, when plugin is unloaded, for example:
 * 
 * <pre> BindDataToComponentManager.deregister(myLauncher);</pre>
 * 
 *  @see BindDataToComponentManager
 */
public interface IBindDataLauncher 
{
	/**
	 * Two overloads: one for the whole component and one naming a specific property.
	 */
	public void launch(IComponentInstance instance);
	
    /**
     * The property argument selects which property of the instance the binding is for.
     */
    public void launch(IComponentInstance instance, String property);
}
