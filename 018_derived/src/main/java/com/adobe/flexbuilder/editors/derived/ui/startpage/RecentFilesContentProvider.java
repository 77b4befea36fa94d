/*
 * Reads the workbench editor history through reflection and caches each history item in a static
 * map keyed by its input's tooltip text. getRecentFiles must run before getResourceHistory,
 * because only getRecentFiles fills the map.
 */
package com.adobe.flexbuilder.editors.derived.ui.startpage;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorHistory;
import org.eclipse.ui.internal.EditorHistoryItem;
import org.eclipse.ui.internal.Workbench;

public class RecentFilesContentProvider
{
	private static Map<String, EditorHistoryItem> resourceMap = new HashMap<String, EditorHistoryItem>();
	
	/**
	 * Returns the recent file history shown in the welcome page.
	 * 
	 * @return recent file history items or <code>null</code>, if no input
	 *         where found.
	 */
	public static EditorHistoryItem[] getRecentFiles()
	{
		Workbench workbench = (Workbench) PlatformUI.getWorkbench();
		
		try
		{
			// getEditorHistory is found by name and made accessible. Any failure in this lookup or
			// the call, including a missing method, makes getRecentFiles return null.
			Method m = Workbench.class.getDeclaredMethod("getEditorHistory");
			m.setAccessible(true);
			Object obj = m.invoke(workbench);
			if (obj instanceof EditorHistory)
			{
				EditorHistory editorHistory = (EditorHistory) obj;
				EditorHistoryItem[] entries = editorHistory.getItems();
				updateMap(entries);
				return entries;
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return null;
	}
	
	private static void updateMap(EditorHistoryItem[] entries)
	{
		// The map is cleared first so that items which have left the history cannot be found. When
		// two items share a tooltip, the later one wins.
		resourceMap.clear();
		if (entries != null)
		{
			for (int i = 0; i < entries.length; i++)
			{
				EditorHistoryItem item = entries[i];
				if(!item.isRestored()){
					// The state is restored before getInput is read, so the item has an input to
					// key by.
					item.restoreState();
				}
				if (item.getInput() != null)
				{
					IEditorInput editorInput = item.getInput();	
					resourceMap.put(editorInput.getToolTipText(), entries[i]);
				}
			}
		}
	}
	
	public static EditorHistoryItem getResourceHistory(String key){
		return resourceMap.get(key);
}
}
