package com.adobe.flexbuilder.mxml.editor.ui.actions;

import com.adobe.flexbuilder.mxml.editor.wrappers.IRendererWrapper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * <p>
 * Super class for the create / edit itemrenderer action and there components.
 * 
 */
public abstract class AbstractItemRendererAction extends Action implements
		IItemRendererAction 
{
	
	private IRendererWrapper fItemRendererWrapper;

	private Shell fActiveShell;
	
	/**
	 * Map of special templates which will be used for generating ItemRenderer styles
	 * in different components
	 */
	private static Map<String, String> fComponentTemplateMap = new HashMap<String, String>();
	
	static {
		 // Keys are fully qualified tag class names and must match exactly. Halo and Spark data
		 // grids map to different templates.
		 fComponentTemplateMap.put("mx.controls.AdvancedDataGrid", "com.adobe.flexide.mxml.core.filetemplates.halo_adg_itemrenderer");
		 fComponentTemplateMap.put("mx.controls.advancedDataGridClasses.AdvancedDataGridColumn", "com.adobe.flexide.mxml.core.filetemplates.halo_adg_itemrenderer");
		 fComponentTemplateMap.put("mx.controls.DataGrid", "com.adobe.flexide.mxml.core.filetemplates.halo_dg_itemrenderer");
		 fComponentTemplateMap.put("mx.controls.dataGridClasses.DataGridColumn", "com.adobe.flexide.mxml.core.filetemplates.halo_dg_itemrenderer");
		 fComponentTemplateMap.put("mx.controls.Tree", "com.adobe.flexide.mxml.core.filetemplates.halo_tree_itemrenderer");
		 
		 fComponentTemplateMap.put("spark.components.DataGrid", "com.adobe.flexide.mxml.core.filetemplates.spark_dg_itemrenderer");
		 fComponentTemplateMap.put("spark.components.gridClasses.GridColumn", "com.adobe.flexide.mxml.core.filetemplates.spark_dg_itemrenderer");
	}
	
	/**
	 * Constructor to set the name of this action.
	 * @param actionName
	 */
	public AbstractItemRendererAction(String actionName){
		super(actionName);		
	}
	
	/**
	 * <p>
	 * Performs the actual work of the action; called from {@link #run()}.
	 */
	protected abstract void doRun();
	
	/**
	 * Get the current active shell
	 * The shell used here is used for initializing objects - like dialogs.
	 * @return Shell
	 */
	protected Shell getActiveShell()
	{
		// The shell is cached on first use. Later calls return that shell even if another one has
		// become active since.
		if (fActiveShell == null)
			fActiveShell = PlatformUI.getWorkbench()
					.getDisplay().getActiveShell();
		return fActiveShell;
	}
	
	/**
	 * <p>
	 * Set the itemRenderer wrapper. Clients should always set this. 
	 * The action based on this value does various things. 
	 * @param item
	 */
	public void setRendererWrapper(IRendererWrapper item)
	{
		this.fItemRendererWrapper = item;
	}
	
	
	/**
	 * <p>
	 * Returns the itemRenderer wrapper. See the setRendererWrapper
	 * documentation for more about this otherwise use.
	 * 
	 */
	public IRendererWrapper getRendererWrapper( )
	{
		return fItemRendererWrapper;
	}
	
	/** Returns the template id, based on the given component tag class. 
	 */
	public String getTemplateId(String componentTagClassFQN){
		// if special template id is registered for given component tag class return it.
		// Otherwise return default itemrenderer template id.
		String templateId = fComponentTemplateMap.get(componentTagClassFQN);
		// Unknown or null class names fall back to the generic Spark item renderer template.
		return (templateId == null) ? "com.adobe.flexide.mxml.core.filetemplates.spark_itemrenderer"  
									: templateId; 
	}

	public void run()
	{
		doRun();
	}

}
