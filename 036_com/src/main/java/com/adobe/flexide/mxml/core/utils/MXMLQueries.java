/*
 * Answers type questions about classes named by qualified name in a code-model project. It reports
 * whether one class derives from another; whether a class counts as a Spark, skin-editable,
 * style-client or visual component; whether it has a usable layout property; and which layouts and
 * skins can pair with it. Most checks come down to isDerivedFrom, which looks the name up in the
 * project's "className" index and asks the definition for inheritance against the compiler
 * project. Index and definition access runs in blocks synchronized on CMFactory's lock object. The
 * IDocumentSpecification and IPath overloads resolve the project under that lock and then
 * delegate.
 */
package com.adobe.flexide.mxml.core.utils;

import org.apache.flex.compiler.common.ASModifier;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.constants.INamespaceConstants;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.codemodel.indices.IVisibleComponentIndex;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.project.IProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class MXMLQueries
{
    /** Returns fully qualified name of all Spark Layouts in the given project. */
    public static Collection<String> getAllSparkLayouts(String qName, IProject proj )
    {
        // A HashSet, so each layout name appears once and the returned order is unspecified.
        Collection<String> result = new HashSet<String>();
        // With no project, no index exists to search, so the result stays empty.
        if (proj == null)
        {
            // FIXME: if we don't have a project, should we return just [spark.layouts.BasicLayout, spark.layouts.VerticalLayout, spark.layouts.HorizontalLayout, spark.layouts.TileLayout]?
        	return result;
        }
        
        // The class array is read under one hold of the lock and walked under a second; the lock
        // is released between them while the host-component checks run.
        IClassDefinition[] allClasses = null;
        synchronized(CMFactory.getLockObject())
        {
            IClassNameIndex cdx = (IClassNameIndex)proj.getIndex( "className"); //$NON-NLS-1$
            // With assertions disabled, a missing index is not caught here and fails on the next
            // line.
            assert cdx != null;
            allClasses = cdx.getAllClasses();
        }

        // Both host checks are made once, not per candidate class; an exact name match counts, so
        // qName "spark.components.List" itself sets clsisList.
        boolean clsisButtonBar = isDerivedFrom(qName, "spark.components.ButtonBar", proj);     //$NON-NLS-1$
        boolean clsisList = isDerivedFrom(qName, "spark.components.List", proj);        //$NON-NLS-1$
        
        synchronized(CMFactory.getLockObject())
        {
            for (IClassDefinition cl : allClasses) 
            {
                // A public LayoutBase subclass other than LayoutBase itself is added unless a
                // special rule applies. A ButtonBarHorizontalLayout subclass is kept only when
                // qName derives from ButtonBar, and that check comes first. Otherwise a
                // BasicLayout subclass is dropped when qName derives from List. For example, for a
                // List subclass any BasicLayout subclass is skipped, and ButtonBarHorizontalLayout
                // is skipped as well unless the class is also a ButtonBar.
                if (cl.isPublic() && cl.isInstanceOf("spark.layouts.supportClasses.LayoutBase", proj.getCompilerProject())) //$NON-NLS-1$
                { 
                    // It's (accessible & instance of Layout)
                    if (!result.contains(cl.getQualifiedName()) && !cl.getQualifiedName().equals("spark.layouts.supportClasses.LayoutBase")) //$NON-NLS-1$
                    { 
                        // It's not already included & it's not the base class
                        if (cl.isInstanceOf("spark.components.supportClasses.ButtonBarHorizontalLayout", proj.getCompilerProject())) //$NON-NLS-1$
                        { 
                            // It's this type of layout
                            if (clsisButtonBar)
                            { 
                                // The host component is equivalent or acceptable
                                result.add(cl.getQualifiedName());
                            }
                        }
                        else if (cl.isInstanceOf("spark.layouts.BasicLayout", proj.getCompilerProject()) && clsisList) //$NON-NLS-1$
                        { 
                            // Basic layout has been excluded for list instances
                            continue;
                            
                        }
                        else
                        { 
                            // No special conditions need to be met
                            result.add(cl.getQualifiedName());
                        }
                    }
                }
            }                        
        }
        // Holds the public LayoutBase subclasses that passed the host-component rules in the loop
        // above.
        return result;
    }

	/**
	 * True only when the class resolves, has a public non-static variable named layout in any
	 * scope, and carries no Exclude tag hiding that property; an unknown class or null project
	 * gives false.
	 */
	public static boolean hasLayout(String qualifiedName, IProject proj)
	{
		IClassDefinition baseComponent = getClass(qualifiedName, proj);
        if (baseComponent != null)
        {
            // Matches public variables found in any scope relative to the component, so an
            // inherited layout property counts.
            ASDefinitionFilter f = new ASDefinitionFilter(ASDefinitionFilter.ClassificationValue.VARIABLES, ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, ASDefinitionFilter.AccessValue.PUBLIC, baseComponent);
            f.setExcludedModifier(ASModifier.STATIC );
            
            synchronized(CMFactory.getLockObject())
            {
                // The layout member is looked up by name with the filter above.
                if (MemberedDefinitionUtils.getMemberByName(baseComponent, proj.getCompilerProject(), "layout", f) != null) //$NON-NLS-1$
                {
                    // The Exclude tags are read only from this class's own definition.
                    IMetaTag[] excludedAttributes = baseComponent.getMetaTagsByName("Exclude"); //$NON-NLS-1$
                    for (IMetaTag excludeAttribute : excludedAttributes)
                    {
                        String name = excludeAttribute.getAttributeValue( "name" ); //$NON-NLS-1$
                        String kind = excludeAttribute.getAttributeValue( "kind" ); //$NON-NLS-1$
        
                        // See if this is what we are looking for
                        if ("property".equals(kind)) //$NON-NLS-1$
                        {
                            // Only an exclusion with kind "property" and name "layout" hides it;
                            // for example kind "style" with name "layout" is ignored and the loop
                            // goes on.
                            if ("layout".equals(name)) //$NON-NLS-1$
                            {
                                return false;
                            }
                        }
                    }
                    // The layout member exists and no matching exclusion was found.
                    return true;
                }	
            }
        }
        
        return false;
	}

	/**
	 * RichEditableText and Label match by name alone, even with a null project. Any other class
	 * must derive from SkinnableComponent, GroupBase or TextGraphicElement. Because isDerivedFrom
	 * accepts an exact match, those three base classes count as well.
	 */
	public static boolean isSparkComponent(String qualifiedName, IProject proj)
	{
        // qualifiedName must be non-null, since equals is called on it directly.
        return qualifiedName.equals("spark.components.RichEditableText") || qualifiedName.equals("spark.components.Label") || 
            isDerivedFrom(qualifiedName, "spark.components.supportClasses.SkinnableComponent", proj) || isDerivedFrom(qualifiedName, "spark.components.supportClasses.GroupBase", proj) || isDerivedFrom(qualifiedName, "spark.primitives.supportClasses.TextGraphicElement", proj); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
	
	public static boolean isSparkComponent(String qualifiedName, IDocumentSpecification spec)
	{
	    synchronized (CMFactory.getLockObject())
        {
            // The project is resolved under the lock and the project overload is called while the
            // lock is still held; Java monitors are reentrant, so the nested synchronized blocks
            // do not block.
            return isSparkComponent(qualifiedName, CMFactory.getManager().getProjectForDocument(spec));
        }
	}

    public static boolean isSparkComponent(String qualifiedName, IPath path)
    {
        synchronized (CMFactory.getLockObject())
        {
            // Same as the document overload, but the project is found from a resource path.
            return isSparkComponent(qualifiedName, CMFactory.getManager().getProjectFor(path));
        }
    }
    
	/**
	 * Skin-editable means deriving from SkinnableComponent, or being that class itself.
	 */
	public static boolean isSkinEditableComponent(String qualifiedName, IProject proj)
	{
	    return isDerivedFrom(qualifiedName, "spark.components.supportClasses.SkinnableComponent", proj); //$NON-NLS-1$
    }
	
	public static boolean isSkinEditableComponent(String qualifiedName, IDocumentSpecification spec)
	{
        synchronized (CMFactory.getLockObject())
        {
            return isSkinEditableComponent(qualifiedName, CMFactory.getManager().getProjectForDocument(spec));
        }
	}

    public static boolean isSkinEditableComponent(String qualifiedName, IPath path)
    {
        synchronized (CMFactory.getLockObject())
        {
            return isSkinEditableComponent(qualifiedName, CMFactory.getManager().getProjectFor(path));
        }
    }

	public static boolean isStyleClient(String qualifiedClassName, IProject proj)
	{
		// The base name given here is an interface, so the outcome rests on how isInstanceOf
		// handles interfaces.
		return isDerivedFrom(qualifiedClassName, "mx.styles.IStyleClient", proj); //$NON-NLS-1$
	}

	/**
	 * Visual means implementing IUIComponent while also being a DisplayObject, or deriving from
	 * GraphicElement or SpriteVisualElement.
	 */
	public static boolean isVisualComponent(String qualifiedName, IProject proj)
	{
        return (isDerivedFrom(qualifiedName, "mx.core.IUIComponent", proj) &&  isDerivedFrom(qualifiedName, "flash.display.DisplayObject", proj)) || //$NON-NLS-1$ //$NON-NLS-2$
            isDerivedFrom(qualifiedName, "spark.primitives.supportClasses.GraphicElement", proj) || isDerivedFrom(qualifiedName, "spark.core.SpriteVisualElement", proj); //$NON-NLS-1$ //$NON-NLS-2$
    }

	/**
	 * A null name on either side gives false. Identical names give true before the project is
	 * consulted, so ("spark.components.List", "spark.components.List", null) returns true.
	 * Otherwise the class must resolve in the project's "className" index; an unresolved name or a
	 * null project gives false.
	 */
	public static boolean isDerivedFrom(String className, String baseClass, IProject proj)
	{
		if(className == null || baseClass == null)
		{
			return false;
		}
		
		// We consider an exact match the same boat as derivation. (An exact match is an ability to place such a component anywhere you can the base class)
		if(className.equals(baseClass))
		{
			return true;
		}

        IClassDefinition definition = null;
        synchronized(CMFactory.getLockObject())
        {
            if(proj != null)
            {
                IClassNameIndex indx = (IClassNameIndex)proj.getIndex( "className"); //$NON-NLS-1$
                // The returned definition is null when the name is not in the index.
                definition = indx.getByQualifiedName( className );
                if(definition != null)
                {
                    return definition.isInstanceOf( baseClass, proj.getCompilerProject() );
                }
            }
        }
        
		return false;
	}

    /**
     * Returns null for a null name or null project, and otherwise whatever the index lookup
     * yields, which may itself be null.
     */
    private static IClassDefinition getClass(String name, IProject proj)
    {
        if(name != null)
        {
            synchronized(CMFactory.getLockObject())
            {
                if (proj == null)
                    return null;
                
                IClassNameIndex indx = (IClassNameIndex)proj.getIndex( "className"); //$NON-NLS-1$
                return indx.getByQualifiedName( name );
            }
            
        }
        return null;
    }

    /**
     * Return any classes matching a skin to a tag
     * 
     * @param curProj
     * @param tagClass
     * @return skins whose HostComponent is the tag class, then skins whose HostComponent is a base
     *         of the tag class, then skins without HostComponent metadata
     */
    public static List<IClassDefinition> getSkinClassMatches( IProject curProj, IClassDefinition tagClass )
    {
        // Three buckets, later joined in this order: skins whose host is exactly the tag class,
        // skins whose host is a base of it, and wildcard skins with no HostComponent metadata.
        List<IClassDefinition> skinClassesEqual = new ArrayList<IClassDefinition>();
        List<IClassDefinition> skinClassesCompatible = new ArrayList<IClassDefinition>();
        List<IClassDefinition> noHostComponentMatches = new ArrayList<IClassDefinition>();
        
        synchronized(CMFactory.getLockObject())
        {
            IVisibleComponentIndex vcIndex = (IVisibleComponentIndex) curProj.getIndex( "visibleComponent" ); //$NON-NLS-1$
            // Without a visibleComponent index, the method returns an empty list.
            if (vcIndex != null)
            {
                for ( IClassDefinition aClass : vcIndex.getComponentClasses() )
                {
                    String hostComponent = null;
                    IMetaTag[] metaTags = aClass.getMetaTagsByName( "HostComponent" ); //$NON-NLS-1$
                    if ((metaTags != null) && (metaTags.length > 0))
                    {
                        // A class whose HostComponent tag does not resolve to a type keeps
                        // hostComponent null and lands in no bucket.
                        ITypeDefinition theType = aClass.resolveHostComponent( curProj.getCompilerProject() );
                        if(theType != null)
                        {
                            hostComponent = theType.getQualifiedName();
                        }
                    }
                    else if (((metaTags != null) && (metaTags.length > 0)) || ((aClass.isInstanceOf( "spark.components.supportClasses.Skin", curProj.getCompilerProject() ) && !aClass.isInstanceOf( "mx.skins.spark.SparkSkinForHalo", curProj.getCompilerProject() )) || aClass.isInstanceOf( "spark.skins.mobile.supportClasses.MobileSkin", curProj.getCompilerProject() ))) //$NON-NLS-1$
                    {
                        // A class without HostComponent metadata becomes a wildcard only if it is
                        // a Skin that is not SparkSkinForHalo, or a MobileSkin.
                        noHostComponentMatches.add( aClass );
                    }
    
                    // A resolved host unrelated to the tag class puts the skin in no bucket.
                    if ( hostComponent != null)
                    {
                        // Is this the same class we are looking for?
                        if ( tagClass.getQualifiedName().equals( hostComponent ) )
                        {
                            skinClassesEqual.add( aClass );
                        }
                        else if ( tagClass.isInstanceOf( hostComponent, curProj.getCompilerProject() ) )
                        {
                            // The tag class derives from the host, so the skin can serve it as
                            // well.
                            skinClassesCompatible.add( aClass );
                        }
                    }
                }  
            }          
        }
        
        // Each bucket is sorted on its own, so sorting never moves a skin across the exact,
        // compatible and wildcard groups.
        IClassTypeComparator comparator = new IClassTypeComparator();

        Collections.sort(skinClassesEqual, comparator);
        Collections.sort(skinClassesCompatible, comparator);
        Collections.sort(noHostComponentMatches, comparator);
            
        // The first list is extended in place and returned, so the compatible and wildcard entries
        // follow the exact matches.
        skinClassesEqual.addAll(skinClassesCompatible);
        
        // add the no host matches as wildcards
        skinClassesEqual.addAll(noHostComponentMatches);
        
        // Holds the exact matches, then the compatible skins, then the wildcards.
        return skinClassesEqual;
    }
}
