/*
 * Decides whether item-renderer editing applies to a project, picks the renderer base class for a
 * grid, list or tree component, lists the project classes that can serve as its renderer, and runs
 * the workbench create and edit renderer commands. Renderer lists come from the active project's
 * class-name index. They are filtered by instanceof checks against the compiler project and by
 * dropping classes whose file lies under the Flex SDK root. The list methods hold the code model
 * lock object while they read the index, and the only state is one static map filled once when the
 * class loads.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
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

public final class RendererUtility {

	/**
	 * Checks if renderer editing is allowed for the current active project
	 * 
	 * @return true if the active project uses a Flex 4 SDK without MX-only
	 *         or Flex 3 compatibility mode
	 */
	public static boolean allowedForProject() {
		// Uses whatever project the editor reports as active; a null result gives false.
		return allowedForProject(EditorUtility.getActiveActionScriptOrFlexProject());
	}

	/**
	 * Checks if renderer editing is allowed for a specific project
	 * 
	 * @return true if the given project uses a Flex 4 SDK without MX-only
	 *         or Flex 3 compatibility mode
	 */
	public static boolean allowedForProject(IActionScriptProject project) {
		if (project == null) {
			return false;
		}

		IActionScriptProjectSettings settings = project.getProjectSettings();

		// Without settings or an SDK there is no version to compare, so the method falls through
		// to the final false.
		if (settings != null && settings.getFlexSDK() != null) {
			// An SDK that compareTo orders below FLEX_VERSION_4 is rejected before the MX-only and
			// compatibility-mode checks run.
			if (settings.getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0) {
				return false;
			}

			if(project.isSDK4MXOnlyProject() || settings.isFlex3CompatibilityMode()) {
				return false;
			}

			return true;
		}

		return false;
	}

	/**
	 * Maps component class names to the base class of their item renderer template.
	 */
	private static Map<String, String> fComponentTemplateBaseClassMap = new HashMap<String, String>(5);
	
	/**
	 * Runs once at class load. Each component class and its column class share one renderer base.
	 * HashMap iteration order is unspecified, so if a class extends more than one key, insertion
	 * order does not decide which base the lookup loop returns.
	 */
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
	 * Returns the same map instance the lookups read, so a caller's changes to it alter later
	 * base-class results.
	 */
	public static Map<String, String> getHaloComponentTemplateBaseClassMap()
	{
		return fComponentTemplateBaseClassMap;
	}
	
	
	/**
	 * Runs the create renderer command for the given component.
	 */
	public static void createItemRenderer(IComponentInstance componentInstance, boolean updateMXMLProperty,boolean openFileAfterCreation, IItemRendererCreationHandler handler) {
		// Both services come from the running workbench, so this can only run once the workbench
		// is up.
		IHandlerService handlerService = PlatformUI.getWorkbench().
							getService(IHandlerService.class);
		ICommandService commandService = PlatformUI.getWorkbench().
							getService(ICommandService.class);
		
		// The action context carries the component and the callback handler, and it becomes the
		// default variable the command handler sees. rendererProperty names the property to set.
		CreateRendererActionContext actionContext = new CreateRendererActionContext();
		actionContext.setSelectedComponent(componentInstance);
		actionContext.setHandler(handler);
		IEvaluationContext context = new EvaluationContext(null, actionContext);
		context.addVariable("rendererProperty", "itemRenderer");
		Command command = commandService.getCommand("com.adobe.flexbuilder.mxml.editor.createRenderer");
		// Command parameters are strings, so each flag is sent as text; for example,
		// openFileAfterCreation false becomes "false".
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("com.adobe.flexbuilder.mxml.editor.createRenderer.openFileAfterCreation", 
													Boolean.toString(openFileAfterCreation));

		parameters.put("com.adobe.flexbuilder.mxml.editor.createRenderer.updateMXMLProperty", 
													Boolean.toString(updateMXMLProperty));
		ParameterizedCommand pCommand = ParameterizedCommand.generateCommand(command, parameters);
		// Execution failures are only printed. The not-defined, not-enabled and not-handled cases
		// trip an assertion only when assertions are on, so the caller gets no signal that the
		// command did not run.
		try {
			handlerService.executeCommandInContext(pCommand, null, context);
		} catch (ExecutionException ex) {
			ex.printStackTrace();
		} catch (NotDefinedException e) {
			assert(false);
		} catch (NotEnabledException e) {
			assert(false);
		} catch (NotHandledException e) {
			assert(false);
		}
	}

	public static void editItemRenderer(IComponentInstance componentInstance) {
		IHandlerService handlerService = PlatformUI.getWorkbench().
									getService(IHandlerService.class);
		ICommandService commandService = PlatformUI.getWorkbench().
									getService(ICommandService.class);
		
		// Unlike createItemRenderer, the component itself is the default variable and no
		// parameters are sent.
		IEvaluationContext context = new EvaluationContext(null, componentInstance);
		context.addVariable("rendererProperty", "itemRenderer");
		Command command = commandService.getCommand("com.adobe.flexbuilder.mxml.editor.editRenderer");
		Map<String, Object> parameters = new HashMap<String, Object>();
		ParameterizedCommand pCommand = ParameterizedCommand.generateCommand(command, parameters);
		try {
			handlerService.executeCommandInContext(pCommand, null, context);
		} catch (ExecutionException ex) {
			ex.printStackTrace();
		} catch (NotDefinedException e) {
			assert(false);
		} catch (NotEnabledException e) {
			assert(false);
		} catch (NotHandledException e) {
			assert(false);
		}
	}

	
	public static String getComponentTemplateBaseClassName(IClassDefinition component)
	{ 
		// The active project's compiler project supplies the class hierarchy for every
		// isInstanceOf check below.
		ICompilerProject cp = CMFactory.getManager().getProjectFor(EditorUtility.getActiveProject()).getCompilerProject();
		// A DataGrid that derives from SkinnableContainerBase is matched by simple name before the
		// map lookup, so it gets the generic Spark ItemRenderer base rather than the map's
		// GridItemRenderer entry. A subclass of a map entry gets that entry's base class; returns
		// null for a component absent from both checks and the map.
		if (component.getBaseName().equals("DataGrid") && component.isInstanceOf("spark.components.supportClasses.SkinnableContainerBase", cp))
			return "spark.components.supportClasses.ItemRenderer";
		else if (component.isInstanceOf("spark.components.SkinnableDataContainer", cp))
			return "spark.components.supportClasses.ItemRenderer";
		else
		{
			// An exact qualified name such as mx.controls.Tree returns MXTreeItemRenderer without
			// scanning the map.
			String baseClass = fComponentTemplateBaseClassMap.get(component.getQualifiedName());
			if (baseClass != null)
				return baseClass;
			for (Map.Entry<String, String> entry : fComponentTemplateBaseClassMap.entrySet())
			{
				if (component.isInstanceOf(entry.getKey(), cp))
					return entry.getValue();
			}
			return null;
		}
	}
	
    public static List<String> getAvailableRenderers(IComponentInstance component, String itemrenderer) {
        // Holds the code model lock while the candidate classes are found and turned into
        // qualified names.
        synchronized (CMFactory.getLockObject()) {
            List<IClassDefinition> availableRendererClasses = getAvailableRendererClasses(component.getCodeModelClass(),
                    itemrenderer);
            List<String> retval = new ArrayList<String>(availableRendererClasses.size());
            for (IClassDefinition c : availableRendererClasses) {
                retval.add(c.getQualifiedName());
            }
            return retval;
        }
    }
	/**
	 * Returns a list of registered components that can be selected as 
	 * renderers for given component.
	 * @param component 
	 * @param itemrenderer 
	 * @return List<IClassDefinition>  
	 */
	public static List<IClassDefinition> getAvailableRendererClasses(IClassDefinition component, String itemrenderer) {
		// The same lock guards the index read and the instanceof checks, so nested calls from
		// getAvailableRenderers take it again on the same thread.
		synchronized (CMFactory.getLockObject()) {
			IClassDefinition[] all = new IClassDefinition[0];
			List<IClassDefinition> shortList = new ArrayList<IClassDefinition>();
			
			String baseClassName = null;
			
			IProject project = CMFactory.getManager().getProjectFor(EditorUtility.getActiveProject());
			IClassNameIndex index = (IClassNameIndex) project.getIndex("className");
			ICompilerProject cp = project.getCompilerProject();
			all = index.getAllClasses(true);
			// The chosen base class drives the filter: a candidate must be an instance of it and
			// be declared outside the SDK root.
			baseClassName = getComponentTemplateBaseClassName(component);
			IActionScriptProject asProject = EditorUtility.getActiveActionScriptOrFlexProject();
			boolean isMobileProject = EditorUtility.isMobileProject(asProject.getProject());
			for (IClassDefinition c : all) {
				if (c.isInstanceOf(baseClassName, cp) && !isSdkPath(asProject, c.getContainingFilePath())) {
					// When the base is the generic Spark ItemRenderer, classes that also extend an
					// MX grid or tree renderer, or GridItemRenderer, are left out. Such classes
					// are offered only for components whose base is that specific class.
					if (baseClassName.equals("spark.components.supportClasses.ItemRenderer")) {
						if (!c.isInstanceOf("mx.controls.advancedDataGridClasses.MXAdvancedDataGridItemRenderer", cp)
								&& !c.isInstanceOf("mx.controls.dataGridClasses.MXDataGridItemRenderer", cp)
								&& !c.isInstanceOf("mx.controls.treeClasses.MXTreeItemRenderer", cp)
								&& !c.isInstanceOf("spark.components.gridClasses.GridItemRenderer", cp)) {
							shortList.add(c);
						}
					} else {
						shortList.add(c);
					}
				} else if (isMobileProject
						&& (c.isInstanceOf("spark.components.LabelItemRenderer", cp) || c
								.isInstanceOf("spark.components.IconItemRenderer", cp))
						&& !isSdkPath(asProject, c.getContainingFilePath())) {
					// In mobile projects, LabelItemRenderer and IconItemRenderer subclasses
					// outside the SDK are offered even when they do not extend the base class.
					shortList.add(c);
				}
			}
			
			return shortList;
		}
	}
	
	public static List<IClassDefinition> getIItemRenderers() {
		// Collects every indexed class that is an instance of spark.components.IItemRenderer. SDK
		// classes are included here, unlike in getAvailableRendererClasses.
		synchronized (CMFactory.getLockObject()) {
			IClassDefinition[] all = new IClassDefinition[0];
			List<IClassDefinition> allIItemRenderers = new ArrayList<IClassDefinition>();
			IProject project = CMFactory.getManager().getProjectFor(EditorUtility.getActiveProject());
			IClassNameIndex index = (IClassNameIndex) project.getIndex("className");
			ICompilerProject cp = project.getCompilerProject();

			all = index.getAllClasses(true);

			for (IClassDefinition tempClass : all) {
				if (tempClass.isInstanceOf("spark.components.IItemRenderer", cp)) {
					allIItemRenderers.add(tempClass);
				}
			}
			return allIItemRenderers;
		}
	}
	
	/**
	 * A plain string prefix test against the OS form of the SDK location. For example, with the
	 * SDK at /opt/flexsdk, a file at /opt/flexsdk/frameworks/A.as counts as SDK. A null project
	 * gives false.
	 */
	public static boolean isSdkPath(IActionScriptProject asProject, String path) {
		boolean result = false;
		if (asProject != null) {
			IPath sdkRoot = asProject.getProjectSettings().getFlexSDK().getLocation();
			String sdkPath = sdkRoot.toOSString();
			result = path.startsWith(sdkPath);
		}
		return result;
	}

}
