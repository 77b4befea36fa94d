package com.adobe.flexide.designitems.types;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.designmodel.DesignModelManager;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;
import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;
import com.adobe.flexbuilder.mxmlmodel.IUnknownTag;
import com.adobe.flexbuilder.mxmlmodel.ModelUtils;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.data.DummyDataProvider;
import com.adobe.flexide.designitems.debug.DesignViewDebug;
import com.adobe.flexide.designitems.utils.ItemUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IPath;

/**
 * Maps MXML model items to the class and extension the design view should instantiate for them.
 * Results of the class lookup are cached per item type, so one registry belongs to one project.
 */
public class DesignTypeRegistry
{
  public DesignTypeRegistry(IActionScriptProject inProject)
  {
    myProject = inProject;
    myExtensions = new DesignExtensions(inProject);
    
    // Runs in the constructor, so the SDK libraries count as class definition files before any
    // item is looked up.
    registerLinkedLibraries();
  }
  
  public void setTypeFilter(IDesignTypeFilter inFilter)
  {
    myTypeFilter = inFilter;
  }

  public IDesignTypeFilter getTypeFilter()
  {
    return myTypeFilter;
  }

  /**
   * A non-null answer from the filter's getInfoForItem wins outright and skips filterTypeInfo.
   * Otherwise the standard info is passed through filterTypeInfo, which may replace it.
   */
  public DesignTypeInfo getTypeInfo(IMXMLItem inItem, boolean inItemIsOffscreen)
  {
    DesignTypeInfo info = null;
    if(myTypeFilter != null)
    {
      info = myTypeFilter.getInfoForItem(inItem, inItemIsOffscreen);
      if(info != null)
        return info;
    }
    
    // Else get the standard info...
    info = getUnfilteredTypeInfo(inItem);
    
    // Filter the results before returning them
    if(myTypeFilter != null)
      info = myTypeFilter.filterTypeInfo(inItem, info, inItemIsOffscreen);
    
    return info;
  }

  /**
   * Returns null when no type can be determined. Without a filter, a NotLoadedComponent is mapped
   * to GoneComponent with its extension.
   */
  private DesignTypeInfo getUnfilteredTypeInfo(IMXMLItem inItem)
  {
    DesignTypeInfo info;
        
    String itemType = ItemUtils.getItemType(inItem);
    String typeToCreate = determineTypeToCreate(inItem, itemType);
    
    if (typeToCreate == null)
    {
      DesignViewDebug.logInfo("Type to create for item is null. The MXML model may be stale. "
          + inItem.getName().getName());
      return null;
    }
    else if(typeToCreate.equals(IDesignTypeConstants.NotLoadedComponent))
    {
      // A NotLoadedComponent is always treated as a visual component
      if(myTypeFilter != null)
      {
        info = myTypeFilter.getInfoForNotLoadedComponent();
      }
      else
      {
        info = new DesignTypeInfo();
        info.typeToCreate = IDesignTypeConstants.GoneComponent;
        info.extensionClassName = IDesignTypeConstants.GoneComponentExtension;
      }
    }
    else
    {
      info = new DesignTypeInfo();

      info.typeToCreate = typeToCreate;
      info.extensionClassName = determineExtensionClass(inItem, info.typeToCreate);
      // A specifier such as "NOT_VISUAL some.Extension" marks the item as not visual and names the
      // extension to use instead.
      if (info.extensionClassName.startsWith(IDesignTypeConstants.NotVisualExtensionPrefix))
      {
        adjustNotVisualType(info);
      }
    }

    return info;
  }

  /**
   * Checked in order: a registered extension, the IUIComponent fallback, 'Component', and then
   * GoneComponent. Anything else is recorded as having no extension.
   */
  private String determineExtensionClass(IMXMLItem inItem, String inItemType)
  {
    String result = myExtensions.getExtensionForType(inItem, inItemType);
    if(result != null)
      return result;

    if(inItem.isInstanceOf("mx.core.IUIComponent"))
        // The UIComponentExtension class ensures that the
        // UIComponent class is used regardless of what the extension
        // may be for the class
        return IDesignTypeConstants.UIComponentExtension;

    if (inItem.getName().getName().equals("Component"))
    {
      // Don't show extension for 'Component'
      return IDesignTypeConstants.NullExtension;
    }

    if(inItemType.equals(IDesignTypeConstants.GoneComponent))
      return IDesignTypeConstants.GoneComponentExtension;

    // Return an empty string for the extension class name, which
    // tells the extension registry that this item type has no extension.
    // By storing this information, we can avoid repeatedly checking
    // the extension for classes that don't have an extension.
    myExtensions.setExtensionName(inItemType, IMXMLConstants.emptyString);
    return IMXMLConstants.emptyString;
  }

  private void adjustNotVisualType(DesignTypeInfo ioInfo)
  {
    // This item was marked as not-visual, 
    // but its extension specifier provided
    // an alternate item to instantiate instead...
    ioInfo.notVisualItem = true;

    // Only a specifier with exactly one space-separated name after the prefix replaces the
    // extension. Otherwise the whole specifier string stays as the extension name.
    String[] parts = ioInfo.extensionClassName.split(" ");
    // If the specifier names an extension after the prefix, use that extension
    if(parts.length == 2)
    {
      ioInfo.extensionClassName = parts[1];
    }
  }

  /**
   * NotLoadedComponent and plain defined classes are cached by item type. The Spark special cases
   * are checked on every call and never cached, because they depend on the instance itself, such
   * as its skin parts or dummy data.
   */
  private String determineTypeToCreate(IMXMLItem inItem, String inItemType)
  {
    // Return the class name that we need to instantiate for creating the correct item renderer
    // This may be different from the value returned by ItemUtils.getItemType(item);
        
    // Check if we've already figured out a defined class
    String definedClass = myDefinedClassMap.get(inItemType);
    // Only a cache miss walks the code model. A null result is never cached, so that lookup
    // repeats on every call.
    if(definedClass == null)
    {
      definedClass = findDefinedClass(inItem);
    }

    // A NotLoadedComponent is cached and returned without further filtering
    if(IDesignTypeConstants.NotLoadedComponent.equals(definedClass))
    {
      myDefinedClassMap.put(inItemType, definedClass);
      return definedClass;
    }

    // Apply some filtering to determine which types need special handling
    if(inItem instanceof IComponentInstance)
    {
      // Spark's SkinnableComponent without its required skin parts
      if(inItem.isInstanceOf("spark.components.supportClasses.SkinnableComponent")
          && !ModelUtils.hasRequiredSkinParts((IComponentInstance)inItem, true))
      {
        // Returned before caching, so adding the required skin parts later gives the normal class
        // again.
        return IDesignTypeConstants.DesignSkinnableComponent;
      }
      // Spark's BitmapImage
      if(DummyDataProvider.suppliesDummyData() 
          && inItem.isInstanceOf("spark.primitives.BitmapImage"))
      {
        return IDesignTypeConstants.DesignBitmapImage;
      }
      // Spark's MultiDPIBitmapSource
      if(inItem.isInstanceOf("spark.utils.MultiDPIBitmapSource"))
      {
        return IDesignTypeConstants.DesignMultiDPIBitmapSource;
      }
    }
        
    // Cache the defined class for this item type
    if(definedClass != null)
      myDefinedClassMap.put(inItemType, definedClass);
    return definedClass;
  }
    
  /**
   * Returns the nearest class in the tag class or its ancestry whose definition file is
   * registered. Failing that, unknown tags become GoneComponent and everything else keeps its own
   * item type.
   */
  private String findDefinedClass(IMXMLItem inItem)
  {
    // Only do this check for stuff where there might actually be a difference from
    // the normal item type
    if((inItem instanceof IComponentInstance) && !isFXGComponent((IComponentInstance)inItem))
    {
      // Code model access is done while holding the CMFactory lock object.
      synchronized(CMFactory.getLockObject())
      {
        // Walk the codemodel to see if we can find a
        // normalization class for this item
        IClassDefinition tagClass = ((IComponentInstance)inItem).getCodeModelClass();
        if(tagClass != null)
        {
          String className = findDefinedClassName(tagClass, inItem);
          if(className != null)
            return className;

          IClassDefinition[] ics = tagClass.resolveAncestry(DesignModelManager.getCompilerProject(inItem));
          // Ancestors are checked in the order getAncestry returns them, and the first match wins.
          for(IClassDefinition ancestor : ics)
          {
            // Check each super class to see if we can find
            // a normalization class for this item
            className = findDefinedClassName(ancestor, inItem);
            if(className != null)
              return className;
          }
        }
      }
    }
    
    if(inItem instanceof IUnknownTag)
      return IDesignTypeConstants.GoneComponent;

    return ItemUtils.getItemType(inItem);        
  }
  
  private String findDefinedClassName(IClassDefinition inTagClass, IMXMLItem inItem)
  {
    // Check the file containing the definition
    String classDefPath = inTagClass.getContainingFilePath();
    // The containing file must exactly match a registered path string, as produced by
    // IPath.toFile().toString().
    if(myClassDefinitionFiles.contains(classDefPath))
    {
      // This is the IClassDefinition for a definition within our class path,
      // so it's a potential normalize candidate
      return inTagClass.getQualifiedName();
    }
    else if(classDefPath.toLowerCase().endsWith(".swc") && inItem.isInstanceOf("mx.core.UIComponent"))
    {
      // This is a visual component from a SWC that isn't registered,
      // so flag it as not loaded.
      return IDesignTypeConstants.NotLoadedComponent;
    }
    
    // Definition is not in our class path
    return null;
  }
  
  /**
   * True when the component's code model class is defined in an FXG file. These components skip
   * the defined-class lookup.
   */
  public static boolean isFXGComponent(IComponentInstance inItem)
  {
    synchronized(CMFactory.getLockObject())
    {
      IClassDefinition componentClass = inItem.getCodeModelClass();
      return (componentClass != null) 
             && componentClass.getContainingFilePath().toLowerCase().endsWith(".fxg"); //$NON-NLS-1$
    }
  }
  
  public String getExtensionName(String inClassName)
  {
    return myExtensions.getExtensionName(inClassName);
  }

  /**
   * Should use getDesignTimeSkinInfoList which returns an ArrayList of DesignTimeSkinInfo objects.
   * This method is kept to ensure backward compatability for this API.
   * The method returns the first element in the ArrayList of DesignTimeSkinInfo objects.
   */
  public DesignTimeSkinInfo getDesignTimeSkinInfo(String inClassName)
  {
    System.out.println("Warning from DesignTimeSkinInfo getDesignTimeSkinInfo" + 
                       "Use the getDesignTimeSkinInfoList instead of the getDesignTimeSkinInfo" + 
                       "This method is kept just to ensure backward compatability for this API");
    
    // Only the first skin info is returned. Null is returned when the class has no list or an
    // empty one.
    ArrayList<DesignTimeSkinInfo> skinList = myExtensions.getSkinInfoList().get(inClassName);
    
    if(skinList != null && skinList.size() > 0)
    {
      return skinList.get(0);
    }
    else return null;
  }
  
  public ArrayList<DesignTimeSkinInfo> getDesignTimeSkinInfoList(String inClassName)
  {
    return myExtensions.getSkinInfoList().get(inClassName);
  }
    
  public Map<IDesignModeSWCInfo.DesignModeSWCInfo, ArrayList<IDesignModeSWCInfo>> getFailureDetails()
  {
    return myExtensions.getFailureDetails();
  }
  
  public void clearFailureDetails()
  {
    myExtensions.clearFailureDetails();
  }
  
  /**
   * Adds a loaded library SWC, so classes defined in it resolve as defined classes instead of
   * NotLoadedComponent.
   */
  public void librarySWCLoaded(IPath inLibPath)
  {
    myClassDefinitionFiles.add(inLibPath.toFile().toString());
    myDefinedClassMap.clear();
  }
  
  private void registerLinkedLibraries()
  {
    // Register the default linked SDK libraries as class definition files.
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/air/airframework.swc");
    registerSdkSwc("airglobal.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/air/airspark.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/authoringsupport.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/charts.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/core.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/flash-integration.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/framework.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/mobile/mobilecomponents.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/mx/mx.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/osmf.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/rpc.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/spark.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/sparkskins.swc");
    registerSdkSwc("${PROJECT_FRAMEWORKS}/libs/textLayout.swc");
  }
  
  private void registerSdkSwc(String inSwcPath)
  {
    // The resolved path is stored in the same string form as librarySWCLoaded uses, so contains()
    // comparisons match.
    IClassPathEntry entry = ClassPathEntryFactory.newEntry(3, inSwcPath, myProject.getProjectSettings());
    myClassDefinitionFiles.add(entry.getResolvedPath().toFile().toString());
  }

  
  private IActionScriptProject myProject;
  
  /**
   * Maps an item type to its resolved class to instantiate, including NotLoadedComponent.
   */
  private Map<String, String> myDefinedClassMap = new HashMap<String, String>();
  private DesignExtensions myExtensions;
  private IDesignTypeFilter myTypeFilter;
  
  private Set<String> myClassDefinitionFiles = new HashSet<String>();
}
