/*
 * Builds the lists of item-renderer file templates offered to the user and decides which component
 * classes can get a generated renderer. The two template methods look through the registered file
 * template providers for the MXML one, and for mobile also the ActionScript one, unwrapping
 * proxies as they go. They then turn fixed template ids into (id, display name plus a language
 * suffix) pairs. The classification methods test a class definition against
 * spark.components.SkinnableDataContainer or against the keys of a shared Halo base-class map,
 * checked in the active project's compiler project while holding the code model lock. Small
 * helpers resolve a property's definition by offset, find the source container holding a file and
 * decide whether a project supports mobile renderers.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.filetemplates.ActionScriptFileTemplatesProvider;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProvider;
import com.adobe.flexide.editorcore.filetemplates.AbstractFileTemplatesProviderProxy;
import com.adobe.flexide.editorcore.filetemplates.FileTemplatesManager;
import com.adobe.flexide.mxml.core.editor.lookup.MXMLLookupProcessor;
import com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplatesProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;

public final class RendererUtility
{  
	/**
	 * Desktop renderer template ids, looked up only in the MXML provider; the returned pairs
	 * follow this order.
	 */
	private static List<String> fRendererTemplateIds = new ArrayList<String>(5);
	/**
	 * Mobile renderer template ids; each is looked up in the MXML provider first and falls back to
	 * the ActionScript provider, and that choice picks the suffix.
	 */
	private static List<String> fmobileRendererTemplateIds = new ArrayList<String>(2);;
	/**
	 * Suffixes appended to a template's display name, so a template named "Item Renderer" would be
	 * listed as "Item Renderer (MXML)".
	 */
	private static final String MXMLRendererExtn = " (MXML)";
	private static final String ASRendererExtn  = " (ActionScript)";
	/**
	 * Fills both id lists once at class load, before any static method can read them.
	 */
	static
	{		
		fRendererTemplateIds.add("com.adobe.flexide.mxml.core.filetemplates.spark_itemrenderer");
		fRendererTemplateIds.add("com.adobe.flexide.mxml.core.filetemplates.spark_dg_itemrenderer");
		fRendererTemplateIds.add("com.adobe.flexide.mxml.core.filetemplates.halo_adg_itemrenderer");
		fRendererTemplateIds.add("com.adobe.flexide.mxml.core.filetemplates.halo_dg_itemrenderer");
		fRendererTemplateIds.add("com.adobe.flexide.mxml.core.filetemplates.halo_tree_itemrenderer");
		
		
		fmobileRendererTemplateIds.add("com.adobe.flexide.mxml.core.filetemplates.mobile_icon_itemrenderer");
		fmobileRendererTemplateIds.add("com.adobe.flexide.as.core.filetemplates.mobile_itemrenderer");
	}
	
	/*
	 *  Get remplate ids and names for templates that will be displayed as options while creating renderer from 
	 *  FlexBuilder DataView
	 */
	public static List<Pair<String, String>> getRendererTemplates()
	{
		// A provider may be registered directly or wrapped in a proxy, so both forms are checked.
		// The loop stops at the first MXML provider, so when several qualify only the earliest in
		// the list is used.
		List<AbstractFileTemplatesProvider> fileTemplateProviders = FileTemplatesManager.getManager().getFileTemplateProviders();
		MXMLFileTemplatesProvider mxmlProvider = null;
		for(AbstractFileTemplatesProvider provider : fileTemplateProviders)
		{
			if(provider instanceof AbstractFileTemplatesProviderProxy)
			{
				AbstractFileTemplatesProviderProxy proxy = (AbstractFileTemplatesProviderProxy)provider;
				if(proxy.isProviderOfType(MXMLFileTemplatesProvider.class))
				{
					mxmlProvider = (MXMLFileTemplatesProvider)proxy.getDelegate();	
					break;
				}
			}
			else if(provider instanceof MXMLFileTemplatesProvider)
			{
				mxmlProvider = (MXMLFileTemplatesProvider)provider;
				break;
			}
		}
		// With no MXML provider the result is an empty list, not null, so callers can iterate it
		// without a check.
		if(mxmlProvider==null)
			return (new ArrayList<Pair<String,String>>(0));
		List<Pair<String, String>> retVal = new ArrayList<Pair<String, String>>(4);
		for(String templateId : fRendererTemplateIds)
		{
			// Each id yields exactly one pair, (id, name + " (MXML)"), so the result has one entry
			// per desktop id, in list order.
			TemplatePersistenceData template = mxmlProvider.getTemplate(templateId);			
			Pair<String, String> p = new Pair<String, String>( templateId,
					(template.getTemplate().getName() + MXMLRendererExtn));
			retVal.add(p);			
		}
		return retVal;
	}
	
	public static List<Pair<String, String>> getMobileItemRendererTemplates()
	{
		
		// Same provider search as in getRendererTemplates: the first MXML provider, direct or
		// behind a proxy.
		List<AbstractFileTemplatesProvider> fileTemplateProviders = FileTemplatesManager.getManager().getFileTemplateProviders();
		MXMLFileTemplatesProvider mxmlProvider = null;
		for(AbstractFileTemplatesProvider provider : fileTemplateProviders)
		{
			if(provider instanceof AbstractFileTemplatesProviderProxy)
			{
				AbstractFileTemplatesProviderProxy proxy = (AbstractFileTemplatesProviderProxy)provider;
				if(proxy.isProviderOfType(MXMLFileTemplatesProvider.class))
				{
					mxmlProvider = (MXMLFileTemplatesProvider)proxy.getDelegate();	
					break;
				}
			}
			else if(provider instanceof MXMLFileTemplatesProvider)
			{
				mxmlProvider = (MXMLFileTemplatesProvider)provider;
				break;
			}
		}
		if(mxmlProvider==null)
			return (new ArrayList<Pair<String, String>>(0));

		// A second pass over the same provider list finds the ActionScript provider. Both
		// providers must exist, otherwise the result is empty even for ids the MXML provider alone
		// could serve.
		ActionScriptFileTemplatesProvider asProvider = null;
		for(AbstractFileTemplatesProvider provider : fileTemplateProviders)
		{
			if(provider instanceof AbstractFileTemplatesProviderProxy)
			{
				AbstractFileTemplatesProviderProxy proxy = (AbstractFileTemplatesProviderProxy)provider;
				if(proxy.isProviderOfType(ActionScriptFileTemplatesProvider.class))
				{
					asProvider = (ActionScriptFileTemplatesProvider)proxy.getDelegate();	
					break;
				}
			}
			else if(provider instanceof ActionScriptFileTemplatesProvider)
			{
				asProvider = (ActionScriptFileTemplatesProvider)provider;
				break;
			}
		}
		if(asProvider==null)
				return (new ArrayList<Pair<String, String>>(0));
		
		List<Pair<String, String>> retVal = new ArrayList<Pair<String, String>>(2);
		for(String templateId : fmobileRendererTemplateIds)
		{
			// The suffix starts as MXML and switches to ActionScript only when the MXML provider
			// has no template with this id.
			String extn = MXMLRendererExtn;
			TemplatePersistenceData template = mxmlProvider.getTemplate(templateId);
			if(template == null)
			{
				template = asProvider.getTemplate(templateId);
				extn = ASRendererExtn;
			}
			Pair<String, String> p = new Pair<String, String>( templateId,
					(template.getTemplate().getName() + extn) );
			retVal.add(p);			
		}
		return retVal;
	}
	
	/*
	 *  Returns boolean whether some FlexBuilder-specific context menus should be enabled or disabled
	 */
	public static boolean enableDVContextMenuItemsFor(IClassDefinition tag)
	{
		// True for any class that passes the SkinnableDataContainer check or is an instance of
		// mx.controls.Tree; every other class gives false.
		if(!isSupportedSparkComponent(tag) && !tag.isInstanceOf("mx.controls.Tree", getActiveCompilerProject()))
		{
			return false;
		}
		return true;
	}
	
	/**
	 * This method tells whether we should run code associated with Flex Builder-only context menu items
	 * during the creation of custom item renderers.
	 * 
	 * Since the Halo components that we support are clamped, we check only the fully qualified class names.
	 * For example if someone defines a subclass of Tree called spark.components.Tree (name same as a Spark component), 
	 * we will still treat it as mx.controls.Tree, as far as populating the respective templates.
	 */
	public static boolean isSupportedHaloComponent(IClassDefinition tag)
	{
		// Holds the code model lock while querying the class hierarchy. Returns true at the first
		// map key the class is an instance of, so an empty map gives false.
		synchronized (CMFactory.getLockObject())
		{
			for (String component : getHaloComponentTemplateBaseClassMap().keySet())
			{
				if (tag.isInstanceOf(component, getActiveCompilerProject()))
					return true;
			}
			
			return false;
		}
	}
	
	/**
	 * This method returns the base class for functinonality code that will be used to populate item renderers
	 * created for the specified component.
	 * 
	 * Please specify fully qualified names only for Halo components (for example mx/controls/Tree or spark/components/Tree
	 * would be considered separately).
	 *
	 * 
	 * return : null : for unsupported component, else the fully qualified class name of base class.     
	 */
	public static String getComponentsRendererBaseClass( IClassDefinition component )
	{
		synchronized (CMFactory.getLockObject())
		{
			// The Spark check runs first, so a SkinnableDataContainer subclass gets the Spark
			// ItemRenderer base even if it also matches a Halo key.
			if (isSupportedSparkComponent(component))
				return "spark.components.supportClasses.ItemRenderer";
			
			if (isSupportedHaloComponent(component))
			{
				// An exact qualified-name hit wins. For a subclass the entries are walked and the
				// value of the first key it inherits from is returned, so with several matching
				// keys the result follows the map's iteration order.
				String baseClass = getHaloComponentTemplateBaseClassMap().get(component.getQualifiedName());
				if (baseClass != null)
					return baseClass;
				for (Map.Entry<String, String> entry : getHaloComponentTemplateBaseClassMap().entrySet())
				{
					if (component.isInstanceOf(entry.getKey(), getActiveCompilerProject()))
						return entry.getValue();
				}
			}
			
			// null tells the caller the component is unsupported.
			return null;
		}
	}

	/**
	 * The compiler project of the active project, against which class hierarchies are checked.
	 */
	private static ICompilerProject getActiveCompilerProject()
	{
		// Resolves the active project on every call, so results follow whichever project is active
		// in the editor at that moment.
		return CMFactory.getManager().getProjectFor(EditorUtility.getActiveProject()).getCompilerProject();
	}

	private static Map<String, String> getHaloComponentTemplateBaseClassMap() 
	{
		// Delegates to the class of the same name in the grid package; this class keeps no copy of
		// the map.
		return com.adobe.flexbuilder.editorcore.ui.pi.grid.RendererUtility.getHaloComponentTemplateBaseClassMap();
	}

	public static boolean isSupportedSparkComponent(IClassDefinition tag)
	{
		// Java monitors are reentrant, so calling this from getComponentsRendererBaseClass, which
		// already holds the same lock, does not block.
		synchronized (CMFactory.getLockObject())
		{
			return tag.isInstanceOf("spark.components.SkinnableDataContainer", getActiveCompilerProject());
		}
	}
	/*
	 * Returns the IDefinition of the Property (eg. attribute or binding), else returns null
	 */	
	public static IDefinition getPropertyDefinition( IComponentInstance component, IMXMLProperty property, IFile f)
	{
		synchronized (CMFactory.getLockObject())
		{
			// Points at the property's last character. For example, offset 100 and length 12 give
			// 111, so the lookup lands inside the property text rather than just past it.
			final int offset = property.getOffset() + property.getLength() - 1;
			IDefinitionLink definitionLink = null;
			// Without a file no lookup is done; null is also returned when no definition link
			// exists at the offset.
			if(f != null)
			{				
				MXMLLookupProcessor mxmlLookupProcessor = new MXMLLookupProcessor(true);				
				definitionLink = mxmlLookupProcessor.getDefinitionLink(f, offset);			
				if (definitionLink != null)
				{					
					return definitionLink.resolveLink();
				}
			}
			return null;
		}
	}
	
	public static IContainer getSourceContainerForFile(IFile file, IActionScriptProject project) 
	{
		// Returns the first source container of the active ActionScript or Flex project whose
		// project-relative path is a prefix of the file's path. For example, a container "src"
		// matches "src/view/A.mxml"; if none matches, the result is null.
		IPath path = file.getProjectRelativePath();
	    IContainer[] sourceContainers = EditorUtility.getActiveActionScriptOrFlexProject().getSourceContainers();
	    for (int i = 0; i < sourceContainers.length; ++i)
	    {
	    	IContainer c = sourceContainers[i];
	        if (c.getProjectRelativePath().isPrefixOf(path))
	        {
	            return c;
	        }
	    }
	    return null;
	}
	public static boolean isSupportMobileItemRenderers(IProject eclipseProject)
	{
		// Mobile projects always qualify; otherwise only a library project whose settings use the
		// multi-platform config does, and every other project gives false.
		if (EditorUtility.isMobileProject(eclipseProject))
		{
			return true;
		}
		else 
		{
			IActionScriptProject asProject;
			// The instanceof test on the assigned project makes the later cast of its settings
			// clone to library settings apply only to library projects.
			if((asProject = FlexProjectManager.getActionScriptOrFlexProject(eclipseProject)) instanceof FlexLibraryProject)
			{
				if (((IMutableFlexLibraryProjectSettings)asProject.getProjectSettingsClone()).useMultiPlatformConfig())
						return true;
			}
		}
		return false;
	}

	
}
