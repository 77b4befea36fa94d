/*
 * Keeps one static launcher slot. register overwrites it, getLauncher returns it, and the slot is
 * null until a launcher is registered or after it is deregistered.
 */
package com.adobe.flexbuilder.editorcore.ui.pi;

public class BindDataToComponentManager
{
	private BindDataToComponentManager()
	{
		// cannot instantiate
	}
	
	public static void register(IBindDataLauncher launcher)
	{
		_launcher = launcher;
	}

	public static void deregister(IBindDataLauncher launcher)
	{
		// Identity check, so an outdated launcher cannot clear a newer one.
		if (_launcher == launcher)
			_launcher = null;
	}
	
	public static IBindDataLauncher getLauncher()
	{
		return _launcher;
	}
	
    private static IBindDataLauncher _launcher;
    
}
