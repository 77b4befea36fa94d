package com.adobe.flexbuilder.editorcore.ui.pi;

/**
 * Manages content providers for the Column Config UI.  
 * 
 * Clients should register their content providers, for example:
 * 
 * <pre> ColumnConfigContentManager.register(new MyColumnConfigContentProvider());</pre>
 * 
 * Clients should deregister their content provider, when plugin is unloaded, for example:
 * 
 * <pre> ColumnConfigContentManager.deregister(contentProvider);</pre>
 */
public class ColumnConfigContentManager
{
	/**
	 * Cannot instantiate
	 */
	private ColumnConfigContentManager()
	{
	}
	
	
	/**
	 * Only one provider is kept; a later register silently replaces the earlier one.
	 */
	public static void register(IColumnConfigContentProvider contentProvider)
	{
		_contentProvider = contentProvider;
	}

	public static void deregister(IColumnConfigContentProvider contentProvider)
	{
		// Compared by identity, so deregistering a provider that was already replaced leaves the
		// current one in place.
		if (_contentProvider == contentProvider)
			_contentProvider = null;
	}
	
	/**
	 * Returns null when nothing is registered or after deregistration, so callers must check.
	 */
	public static IColumnConfigContentProvider getContentProvider()
	{
		return _contentProvider;
	}
	
    /** Holds the column config content provider */
    private static IColumnConfigContentProvider _contentProvider;
}
