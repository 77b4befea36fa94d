/*
 * Decides whether item-renderer tooling applies to a project, and maps list-style components to
 * the renderer base class their renderers must extend. It also finds renderer classes in the
 * active project's code model. allowedForProject admits only projects on a Flex 4 or later SDK
 * that are neither MX-only nor in Flex 3 compatibility mode. createItemRenderer and
 * editItemRenderer do no editing themselves: they put the component into an evaluation context and
 * run workbench commands whose handlers do the work. getAvailableRendererClasses scans every
 * indexed class and keeps subclasses of the base class picked by
 * getComponentTemplateBaseClassName, skipping those whose source sits under the SDK folder. The
 * code-model queries hold the CMFactory lock object while reading the index.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexide.editorcore.EditorUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.IPath;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Holds only static members; its one piece of state is the class-name map filled once by the
 * static initializer.
 */
public final class RendererUtility
{
    /**
     * Keys are qualified component or column class names and values are the qualified renderer
     * base class. A container and its column class map to the same base, so a renderer can be made
     * for either one.
     */
    private static Map<String, String> fComponentTemplateBaseClassMap =
            new HashMap<String, String>(5);
    
    static 
    {
        fComponentTemplateBaseClassMap.put("mx.controls.AdvancedDataGrid", "mx.controls.advancedDataGridClasses.MXAdvancedDataGridItemRenderer");
        fComponentTemplateBaseClassMap.put("mx.controls.advancedDataGridClasses.AdvancedDataGridColumn", "mx.controls.advancedDataGridClasses.MXAdvancedDataGridItemRenderer");
        fComponentTemplateBaseClassMap.put("mx.controls.DataGrid", "mx.controls.dataGridClasses.MXDataGridItemRenderer");
        fComponentTemplateBaseClassMap.put("mx.controls.dataGridClasses.DataGridColumn", "mx.controls.dataGridClasses.MXDataGridItemRenderer");
        fComponentTemplateBaseClassMap.put("mx.controls.Tree", "mx.controls.treeClasses.MXTreeItemRenderer");
        fComponentTemplateBaseClassMap.put("spark.components.DataGrid", "spark.components.gridClasses.GridItemRenderer");
        fComponentTemplateBaseClassMap.put("spark.components.gridClasses.GridColumn", "spark.components.gridClasses.GridItemRenderer");
    }
    
    
    /**
     * Uses the active ActionScript or Flex project; when none is active the overload receives null
     * and returns false.
     */
    public static boolean allowedForProject()
    {
        return allowedForProject(EditorUtility.getActiveActionScriptOrFlexProject());
    }
    
    
    public static boolean allowedForProject(IActionScriptProject project)
    {
        if (project == null)
        {
            return false;
        }
        
        IActionScriptProjectSettings projectSettings = project.getProjectSettings();
        
        if (projectSettings == null || projectSettings.getFlexSDK() == null)
        {
            return false;
        }

        // Any SDK whose version compares below FLEX_VERSION_4 is rejected here, before the project
        // flags are consulted.
        if (projectSettings.getFlexSDK().getVersion().compareTo(
                FlexProjectConstants.FLEX_VERSION_4) < 0)
        {                
            return false;
        }
      
        // A Flex 4 SDK is not enough on its own: true comes back only when the project is not
        // MX-only and Flex 3 compatibility mode is off.
        if (!project.isSDK4MXOnlyProject() && !projectSettings.isFlex3CompatibilityMode())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Hands out the static map itself, not a copy, so entries a caller adds or removes change
     * every later lookup in getComponentTemplateBaseClassName and getAvailableRendererClasses.
     */
    public static Map<String, String> getHaloComponentTemplateBaseClassMap()
    {
        return fComponentTemplateBaseClassMap;
    }
    
    
    
    
    /**
     * Wraps the component and the creation handler in a CreateRendererActionContext, which becomes
     * the context's default variable. The two flags travel as command parameters in string form,
     * "true" or "false". Execution errors are printed and the other command exceptions only trip
     * an assert, so callers get neither an exception nor a result back.
     */
    public static void createItemRenderer(
            final IComponentInstance componentInstance, boolean updateMXMLProperty,
            boolean openFileAfterCreation, IItemRendererCreationHandler handler)
    {
        IHandlerService handlerService = (IHandlerService)PlatformUI
                .getWorkbench().getService(IHandlerService.class);
        
        ICommandService commandService = (ICommandService)PlatformUI
                .getWorkbench().getService(ICommandService.class);
        
        CreateRendererActionContext actionContext = new CreateRendererActionContext();
        actionContext.setSelectedComponent(componentInstance);
        actionContext.setHandler(handler);
        
        // With a null parent, the action context object is the default variable that the command
        // handler reads.
        IEvaluationContext context = new EvaluationContext(null, actionContext);
        // Tells the handler which component property the renderer belongs to; this method always
        // passes itemRenderer.
        context.addVariable("rendererProperty", "itemRenderer");
        
        Command command = commandService.getCommand("com.adobe.flexbuilder.mxml.editor.createRenderer");
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("com.adobe.flexbuilder.mxml.editor.createRenderer.openFileAfterCreation", Boolean.toString(openFileAfterCreation));
        parameters.put("com.adobe.flexbuilder.mxml.editor.createRenderer.updateMXMLProperty", Boolean.toString(updateMXMLProperty));
        ParameterizedCommand pCommand = ParameterizedCommand.generateCommand(command, parameters);
        
        try
        {
            // No trigger event is passed, so the handler must take everything it needs from the
            // context and the parameters.
            handlerService.executeCommandInContext(pCommand, null, context);
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        catch (NotDefinedException e)
        {
            assert(false);
        }
        catch (NotEnabledException e)
        {
            assert(false);
        }
        catch (NotHandledException e)
        {
            assert(false);
        }
        
    }
    
    /**
     * Follows the same flow as createItemRenderer but runs the editRenderer command. Here the
     * component instance itself is the default variable, and the parameter map is empty.
     */
    public static void editItemRenderer(final IComponentInstance componentInstance)
    {
        IHandlerService handlerService = (IHandlerService)PlatformUI
                .getWorkbench().getService(IHandlerService.class);
        
        ICommandService commandService = (ICommandService)PlatformUI
                .getWorkbench().getService(ICommandService.class);
        
        
        IEvaluationContext context = new EvaluationContext(null, componentInstance);
        context.addVariable("rendererProperty", "itemRenderer");
        
        Command command = commandService.getCommand("com.adobe.flexbuilder.mxml.editor.editRenderer");
        Map<String, Object> parameters = new HashMap<String, Object>();       
        ParameterizedCommand pCommand = ParameterizedCommand.generateCommand(command, parameters);
        
        try
        {
            handlerService.executeCommandInContext(pCommand, null, context);
        }
        catch (ExecutionException e)
        {
            e.printStackTrace();
        }
        catch (NotDefinedException e)
        {
            assert(false);
        }
        catch (NotEnabledException e)
        {
            assert(false);
        }
        catch (NotHandledException e)
        {
            assert(false);
        }
        
    }
    
    
    
    /**
     * Spark classes named DataGrid that derive from SkinnableContainerBase are checked first,
     * because SkinnableDataContainer would otherwise give them the generic spark ItemRenderer. A
     * subclass of a map entry gets that entry's base class. The result is null when neither the
     * qualified name nor a superclass is in the map, and callers then have no base class to match
     * against.
     */
    public static String getComponentTemplateBaseClassName(IClass component)
    {
    		// The test uses the simple name, so any class named DataGrid that derives from
    		// SkinnableContainerBase matches, whatever its package.
    		if(component.getName().equals("DataGrid") && component.isInstanceOf("spark.components.supportClasses.SkinnableContainerBase"))
    			return "spark.components.gridClasses.GridItemRenderer";
    		
        // Reached only when the DataGrid test fails. For example, a spark List, being a
        // SkinnableDataContainer, gets the generic spark ItemRenderer without the map being
        // consulted.
        if (component.isInstanceOf("spark.components.SkinnableDataContainer"))
            return "spark.components.supportClasses.ItemRenderer";
        
        // An exact qualified-name hit wins first; for example, mx.controls.Tree returns
        // MXTreeItemRenderer straight away.
        String baseClass = fComponentTemplateBaseClassMap.get(component.getQualifiedName());
        if (baseClass != null)
            return baseClass;
        // Fallback for subclasses of mapped classes. HashMap iteration order is unspecified, so
        // when a class is an instance of several keys, which value comes back depends on that
        // order.
        for (Map.Entry<String, String> entry : fComponentTemplateBaseClassMap.entrySet())
        {
            if (component.isInstanceOf(entry.getKey()))
                return entry.getValue();
        }
        return null;
    }
    
    /**
     * Keeps the order of getAvailableRendererClasses and turns each class into its qualified name.
     * Java monitors are reentrant, so the nested synchronized block on the same lock object does
     * not block.
     */
    public static List<String> getAvailableRenderers(IComponentInstance component, String itemrenderer)
    {
        synchronized(CMFactory.getLockObject())
        {
            List<IClass> availableRendererClasses = getAvailableRendererClasses(
            		component.getCodeModelClass(), itemrenderer);
            List<String> retval = new ArrayList<String>(
                    availableRendererClasses.size());
            
            for (IClass c : availableRendererClasses)
            {
            	retval.add(c.getQualifiedName());
            }
            
            return retval;
        }
    }
    
    /**
     * Returns classes from the active project's index, in index order, that can serve as renderers
     * for the component's base class.
     */
    public static List<IClass> getAvailableRendererClasses(IClass component,
            String itemrenderer)
    {
        synchronized (CMFactory.getLockObject())
        {
            IClass[] all = new IClass[] {};
            List<IClass> shortList = new ArrayList<IClass>();
            String baseClassName = null;

            // Resolves the code-model project for the workbench's active project and reads its
            // "className" index; getAllClasses(true) supplies every candidate scanned below.
            IProject project = CMFactory.getManager().getProjectFor(
                    EditorUtility.getActiveProject());
            IClassNameIndex index = (IClassNameIndex)project
                    .getIndex("className");
            all = index.getAllClasses(true);

            // Get our item renderer's base class, so we can do subclass
            // comparisons.
            baseClassName = getComponentTemplateBaseClassName(component);
            
            IActionScriptProject asProject = EditorUtility.getActiveActionScriptOrFlexProject();
            // In mobile projects, LabelItemRenderer and IconItemRenderer subclasses are also
            // offered through the else branch, even when they do not extend the base class.
            boolean isMobileProject = EditorUtility.isMobileProject(asProject.getProject());
                                    
            // Only consider subclasses of the base class that are not part
            // of the SDK
            for (IClass c : all)
            {
                // Keeps subclasses of the base class whose containing file does not start with the
                // SDK location, so only classes outside the SDK are offered.
                if (c.isInstanceOf(baseClassName) && !isSdkPath(asProject, c.getContainingFilePath()))
                {
                    // Subclasses of the generic spark ItemRenderer that are also MX grid, tree or
                    // spark grid renderers are dropped here, because those belong to the DataGrid,
                    // AdvancedDataGrid and Tree mappings instead.
                    if(baseClassName.equals("spark.components.supportClasses.ItemRenderer"))
                    {
                        if (!c.isInstanceOf("mx.controls.advancedDataGridClasses.MXAdvancedDataGridItemRenderer") &&
                                !c.isInstanceOf("mx.controls.dataGridClasses.MXDataGridItemRenderer") && 
                                !c.isInstanceOf("mx.controls.treeClasses.MXTreeItemRenderer") &&
                                !c.isInstanceOf("spark.components.gridClasses.GridItemRenderer"))
                        {   
                            shortList.add(c);
                        }
                    }
                    else
                    {
                        shortList.add(c);
                    }
                }
                // mobile project, add label and icon item renderers in spark.components
                else if(isMobileProject && (c.isInstanceOf("spark.components.LabelItemRenderer") || c.isInstanceOf("spark.components.IconItemRenderer")) && !isSdkPath(asProject, c.getContainingFilePath()))
                {
                    shortList.add(c);
                }
            }
            
            return shortList;
        }
    }
    
    /**
     * Collects every class in the active project's index that implements
     * spark.components.IItemRenderer. Unlike getAvailableRendererClasses, it applies no SDK path
     * filter, so SDK renderers are included.
     */
    public static List<IClass> getIItemRenderers()
    {
        synchronized (CMFactory.getLockObject())
        {
            IClass[] all = new IClass[] {};
            List<IClass> allIItemRenderers = new ArrayList<IClass>();

            IProject project = CMFactory.getManager().getProjectFor(
                    EditorUtility.getActiveProject());
            IClassNameIndex index = (IClassNameIndex)project
                    .getIndex("className");
            all = index.getAllClasses(true);

            // Collect every class implementing IItemRenderer
            for (IClass c : all)
            {
            	if (c.isInstanceOf("spark.components.IItemRenderer"))
            	{
            		allIItemRenderers.add(c);
            	}
            }
                        
            return allIItemRenderers;
        }
                
    }
    
    /**
     * Compares by plain string prefix against the SDK location in OS form. For example, an SDK at
     * /sdks/flex and a path /sdks/flex/frameworks/List.as give true, while a null project always
     * gives false.
     */
    public static boolean isSdkPath(IActionScriptProject asProject, String path)
    {
    	boolean result = false;
        if(asProject != null)
        {
	    	IPath sdkRoot = asProject.getProjectSettings().getFlexSDK().getLocation();
	        String sdkPath = sdkRoot.toOSString();
	        result = path.startsWith(sdkPath);
        }
        return result;        	
    }  
}
