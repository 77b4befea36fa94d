/*
 * Decides which Java model class represents an MXML tag, and answers property questions about
 * tags: default property, property type, existence and color format. It draws on two fixed tag
 * tables, on code-model class definitions reached through the context's tag-information index, and
 * on HardCodedClassInfo as a last resort. Most queries first look for a cached answer in a
 * design-model info index. That index is the static MXMLModel.tempDesignModelInfoIndex when set,
 * otherwise the context's own. A cached answer is returned at once; otherwise the answer is
 * computed and stored back. Code-model access runs inside blocks synchronized on CMFactory's lock
 * object.
 */
package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.mxml.DefaultMXMLProvider;
import com.adobe.flexbuilder.codemodel.common.IMXMLConstants;
import com.adobe.flexbuilder.codemodel.common.ITypeConstants;
import com.adobe.flexbuilder.codemodel.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import com.adobe.flexbuilder.codemodel.definitions.RecursionGuard;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;
import com.adobe.flexbuilder.designmodel.IDesignModelContext;

class ClassManager
{
    /**
     * Pairs a tag's local name with the Java model class that represents it; both tables below are
     * searched in order by exact, case-sensitive match on that name, so the first entry with a
     * given name wins.
     */
    private static class TagMapping
    {
        public TagMapping(String tag, Class<? extends Tag> clazz) { this.tag = tag; this.clazz = clazz; }
        public String tag;                          
        public Class<? extends Tag> clazz;
    }
    
    /****************************************************************************************/
    // MXML language pseudo-classes
    private static final TagMapping[] languageTags =
    {
        new TagMapping("Binding",                   OtherTag.class),
        new TagMapping("Component",                 OtherTag.class),
        new TagMapping("Declarations",              Declarations.class),
        new TagMapping("Definition",                OtherTag.class),
        new TagMapping("DesignLayer",               DesignLayer.class),
        new TagMapping("Library",                   OtherTag.class),
        new TagMapping("Metadata",                  OtherTag.class),    // TODO this needs a distinct type so annotating works
        new TagMapping("Model",                     XMLWithExternalSource.class),   // TODO this is actually compiler-recognized data
        new TagMapping("Private",                   PrivateTag.class),
        new TagMapping("Reparent",                  OtherTag.class),
        new TagMapping("Script",                    Script.class),
        new TagMapping("Style",                     Style.class),
        new TagMapping(ITypeConstants.Array,        Array.class),               // true language constructs
        new TagMapping(ITypeConstants.Boolean,      StringData.class),          // data classes that have an optional external file as a source
        new TagMapping(ITypeConstants._int,         StringData.class),
        new TagMapping(ITypeConstants.Number,       StringData.class),
        new TagMapping(ITypeConstants.Object,       ObjectTag.class),           // special case support for ObjectFactory pattern
        new TagMapping(ITypeConstants.String,       StringData.class),
        new TagMapping(ITypeConstants.uint,         StringData.class),
        new TagMapping(ITypeConstants.Vector,       Array.class),               // true language construct
        new TagMapping(ITypeConstants.XML,          DataWithExternalSource.class),
        new TagMapping(ITypeConstants.XMLList,      Data.class),
    };
    
    // classes in mx, built-in
    // FIXME need to recognize us as part of the language namespace...
    private static final TagMapping[] specialComponentTags =
    {
        new TagMapping("AddChild",                  AddChild.class),
        new TagMapping("RemoveChild",               RemoveChild.class),
        new TagMapping("HTTPService",               NonVisualComponentInstance.class),
        new TagMapping("RemoteObject",              NonVisualComponentInstance.class),

        // special classes
        new TagMapping("SetEventHandler",           SetProperty.class),
        new TagMapping("SetProperty",               SetProperty.class),
        new TagMapping("SetStyle",                  SetProperty.class),

        new TagMapping("State",                     State.class),
        new TagMapping("Transition",                Transition.class),
        
        // TODO other classes
        new TagMapping("WebService",                NonVisualComponentInstance.class),
    };
    /*---------------------------------------------------------------------------------------*/
    
    static ITagInformation getTagInformation(XMLName className, IDesignModelContext context)
    {
        // A null or null-object context has no tag index to ask, so callers get null and fall
        // through to their own fallbacks.
        if (context == null || context.isNull())
            return null;                                        // FIXME remove asserts after?
        
        ITagInformationIndex tagInfoIndex = context.getTagInfoIndex();
        if (tagInfoIndex == null)
            return null;
        
        // The index is queried with the compiler form of the name and a provider built from the
        // project's location; it may still return null for tags it does not know.
        return tagInfoIndex.getTagInformation(className.toCompilerName(), new DefaultMXMLProvider(context.getProject().getLocation()));
    }

    /**
     * The compiler project of the context's project, against which class hierarchies are checked.
     */
    private static ICompilerProject getCompilerProject(IDesignModelContext context)
    {
        return CMFactory.getManager().getProjectFor(context.getProject()).getCompilerProject();
    }
            
    /**
     * Null when the context is unusable or the tag index has no entry for this name; otherwise the
     * class definition bound to the tag, which the heuristics below test for ancestry.
     */
    static IClassDefinition getClass(XMLName className, IDesignModelContext context)
    {
        ITagInformation tagInfo = getTagInformation(className, context);
        if (tagInfo != null)
            return tagInfo.getClassForTag();
        return null;
    }
    
    /**
     * Resolution order is the cached answer in the design-model info index, then
     * getJavaClassNameForTag, whose non-null result is stored for next time. The whole lookup
     * holds the CMFactory lock, so the cache check, the computation and the store happen as one
     * step with respect to other code taking that lock.
     */
    static Class<? extends Tag> getJavaClassForTag(XMLName className, IDesignModelContext context)
    {
        synchronized (CMFactory.getLockObject())
        {

        	// The static temporary index takes precedence; the context's own index is used only
        	// when that one is unset and the context is usable.
        	IDesignModelInfoIndex designModelInfoIndex = MXMLModel.tempDesignModelInfoIndex;
        	if (designModelInfoIndex == null)
        	{
        		if (context != null && !context.isNull())
        			designModelInfoIndex = context.getDesignModelInfoIndex();
        	}
        	
        	if (designModelInfoIndex != null)
        	{
        		// A cached hit returns without touching the code model at all.
        		Class<? extends Tag> javaClass = designModelInfoIndex.getJavaClassForTag(className);
        		if (javaClass != null)
        			return javaClass;
        	}
        	
        	Class<? extends Tag> javaClass = getJavaClassNameForTag(className, context);
        	if (javaClass != null)
        	{
        		// Only successful resolutions are stored; a null result is not cached, so a tag
        		// with no class is recomputed on every call.
        		if (designModelInfoIndex != null)
        			designModelInfoIndex.setJavaClassForTag(className, javaClass);
        		return javaClass;
        	}
        	
            if (className.getName().equals("Gooblediegook") // just used for tests
                || className.toString().equals("library://ns.adobe.com/flex/spark:ContentHolder") 
                || className.toString().equals("library://ns.adobe.com/flex/spark:SolidColorStroke")
                || className.toString().equals("library://ns.adobe.com/flex/spark:SolidColor")
                || className.toString().equals("library://ns.adobe.com/flex/spark:Path")
                || className.toString().equals("library://ns.adobe.com/flex/spark:Ellipse")
                || className.toString().equals("library://ns.adobe.com/flex/spark:Rect")
                || className.toString().equals("DummyRoot:Root")
                || className.toString().equals("http://www.adobe.com/2006/mxml:Effect")
                || className.getXmlNamespace().equals("http://www.bar.com")
                || className.getXmlNamespace().equals("200 bottles of beer")
                || className.getXmlNamespace().equals("wells fargo, north dakota")
                || className.getName().equals("Foo")
                || className.getName().equals("Anchor")
                || className.getName().equals("EdgeAnchor")
                || className.getXmlNamespace().equals("")
                || className.getName().equals("ComboBoxColumn") // breaks code model for some reason
                || className.getName().equals("Joe")
                || className.getName().equals("Bob")
                || className.getName().substring(0,1).matches("[a-z]")  // FIXME remove hack
                || className.getXmlNamespace().equals("http://www.google.com/") // FIXME bad MXML!
                || className.getXmlNamespace().equals("yadda.yadda") // TODO remove Java component hack 
                || className.getXmlNamespace().equals("foo")
                || className.getXmlNamespace().equals("default-namespace")
                || className.getXmlNamespace().equals("*")
                || className.getXmlNamespace().equals("bob"))
                ;
            else
                className.hashCode();   // couldn't find class to go with tag
        }
        
        // Null when neither the cache nor getJavaClassNameForTag produced a class for this tag.
        return null;
    }
    
    /**
     * Decides a model class in three stages: fixed tables for tags in the language namespace or in
     * one of the three component namespaces; subclass tests on the resolved code-model class; then
     * HardCodedClassInfo. Example: a State tag in the spark namespace matches specialComponentTags
     * and yields State.class with no class lookup.
     */
    private static Class<? extends Tag> getJavaClassNameForTag(XMLName className, IDesignModelContext context)
    {

    	if (context != null)
    	{
	        // Language-namespace tags are checked against languageTags only; a name missing from
	        // that table continues to the class-based checks rather than failing.
	        if (className.getXmlNamespace().equals(context.getNamespaceHelper().getLanguageNamespace()))
	            for (TagMapping languageTag : languageTags)            
	                if (languageTag.tag.equals(className.getName()))
	                    return languageTag.clazz;
	        
	        // The same special table serves all three namespaces, so SetStyle maps to SetProperty
	        // whichever one the tag uses; a tag in another namespace never reaches this table.
	        if (className.getXmlNamespace().equals("library://ns.adobe.com/flex/mx") // hack for this because no constant
	            || className.getXmlNamespace().equals("http://www.adobe.com/2006/mxml")
	            || className.getXmlNamespace().equals("library://ns.adobe.com/flex/spark"))
	            for (TagMapping languageTag : specialComponentTags)            
	                if (languageTag.tag.equals(className.getName()))
	                    return languageTag.clazz;    	}
    	else
    	{
            // A null context breaks the precondition; with assertions off, getClass still returns
            // null through getTagInformation, so only the hard-coded fallback can answer.
            assert false;
    	}
        
        /*---------------------------------------------------------------------------------------*/
        
    	// TODO synch needed?
        synchronized (CMFactory.getLockObject())
        {
	        // this is a more complicated heuristic that requires class info
	        IClassDefinition c = getClass(className, context);
	                
	        // Tests run in priority order and the first match wins: effects, content holders,
	        // graphic elements, non-visual classes, containers, the placeholder, movie-clip
	        // containers, then plain components. Order matters because one class can pass several
	        // tests; a Group subclass, for example, also passes the visual tests below and would
	        // otherwise become a ComponentInstance instead of a ContentHolder.
	        if (c != null)
	        {
	            if (c.isInstanceOf("mx.effects.Effect", getCompilerProject(context)))
	                return Effect.class;

	            // TODO I'd rather provide single instanceof for all of these @VisualContentHolder
	            if (isContentHolder(c, context))
	                return ContentHolder.class;
	            
	            // TODO I'd rather provide single instanceof for all of these IGraphicElement  
	            if (c.isInstanceOf("spark.primitives.supportClasses.GraphicElement", getCompilerProject(context))) // TODO only have this interface
	                return ComponentInstance.class;
	            
	            // A class that is neither a UI component nor a display object is modeled as
	            // non-visual; the graphic-element check placed above keeps such classes as
	            // ComponentInstance whatever this test says.
	            if (!c.isInstanceOf("mx.core.IUIComponent", getCompilerProject(context)) && !c.isInstanceOf("flash.display.DisplayObject", getCompilerProject(context)))
	                return NonVisualComponentInstance.class;

	            // now distinguish between container and instance; needed for rest of model to work
	            if (c.isInstanceOf("mx.core.Container", getCompilerProject(context)))
	                return ContainerInstance.class;
	            
	            // Matched by the unqualified name as written; a match yields a plain instance
	            // before the movie-clip container check is reached.
	            if (c.isInstanceOf("FlashComponentPlaceholder", getCompilerProject(context)))
	                return ComponentInstance.class;
	            
	            if (c.isInstanceOf("mx.flash.ContainerMovieClip", getCompilerProject(context)))
	                return ContainerInstance.class;
	            
	            // Any remaining visual class that is not a container becomes a plain component
	            // instance.
	            return ComponentInstance.class;
	        }
        }
        
        // Reached when the tables miss and no class definition is found, so tags unknown to the
        // code model can still map to a model class or to null.
        return HardCodedClassInfo.getJavaClass(className); // TODO remove this; if you extract SDK, won't be hard-coding source model either
    }
    
    // TODO should be in code model and cached? or should override be in Java model alone?
    private static boolean isContentHolder(IClassDefinition c, IDesignModelContext context)
    {
        // TODO remove this hack
        if (c.isInstanceOf("spark.components.Group", getCompilerProject(context)) || (c.isInstanceOf("spark.components.SkinnableContainer", getCompilerProject(context)) && !c.isInstanceOf("spark.components.ViewNavigator", getCompilerProject(context))))
            return true;
        // Group subclasses and SkinnableContainer subclasses other than ViewNavigator qualify
        // directly above; otherwise a class counts as a content holder only if it carries
        // VisualContentHolder metadata and a default property is found, either from
        // DefaultProperty metadata on it or a base class, or from the hard-coded table queried
        // with the null name.
        if (c.getMetaTagsByName("VisualContentHolder").length > 0 && getDefaultPropertyName(c, XMLName.NULL_NAME, context) != null)
            return true;
        return false;
    }
    
    /**
     * Returns the holder's default property name, using the design-model info index as a cache
     * that records misses as well as hits. On a cache miss it walks the holder's code-model class
     * and its base classes for the first DefaultProperty metadata, then falls back to
     * HardCodedClassInfo.
     */
    static String getDefaultPropertyName(IPropertyHolder ipropertyHolder)
    {
    	String defaultPropertyName = null;

    	RecursionGuard recursionGuard = new RecursionGuard();
    	// TODO for Columns (AdvancedDataGrid.getColumns()), does not match up between Java model and CM
    	{
    		
       		// TODO: do we need synch
       		synchronized (CMFactory.getLockObject())
            {
        		IDesignModelInfoIndex designModelInfoIndex = MXMLModel.tempDesignModelInfoIndex;
        		if (designModelInfoIndex == null)
        		{
        			// Precondition: the holder must be an MXMLItem, since its context is read
        			// through this cast here and again in the base-class walk below.
        			IDesignModelContext context = ((MXMLItem)ipropertyHolder).getContext();
	        		if (context != null && !context.isNull())
	        			designModelInfoIndex = context.getDesignModelInfoIndex();
        		}

        		if (designModelInfoIndex != null)
                {
        			defaultPropertyName = designModelInfoIndex.getDefaultProperty(ipropertyHolder.getName());
        			if (defaultPropertyName != null)
        			{
        				// The index stores an empty string for a name already looked up without
        				// result, so empty maps back to null and the walk is skipped; a null from
        				// the index means the name was never looked up.
        				if (defaultPropertyName.length() > 0)  // empty string means the property has been checked
        					return defaultPropertyName;
        				else
        					return null;
        			}
                }
        		
		    	// Walks from the holder's class up through resolved base classes; the loop ends
		    	// when resolveBaseClass returns null or a DefaultProperty tag is found.
		    	for (IClassDefinition c = ipropertyHolder.getCodeModelClass(); c != null; c = c.resolveBaseClass(getCompilerProject(((MXMLItem)ipropertyHolder).getContext())))
		    	{
		    		IMetaTag[] mt = c.getAllMetaTags();
		    		if (mt != null)
		    		{
		    			// The nearest class declaring DefaultProperty wins, so a subclass's
		    			// metadata overrides any declared higher up the chain.
		    			IMetaTag metaTag = c.getMetaTagByName("DefaultProperty");
		    			if (metaTag != null)
		    			{
		    				defaultPropertyName = metaTag.getValue();
		    				break;
		    			}
		    		}
		    	}
		    	// Used only when no class in the chain declares the metadata, including when the
		    	// holder has no code-model class at all.
		    	if (defaultPropertyName == null)
		    	{
		    		// TODO get from RA if possible
		    		defaultPropertyName = HardCodedClassInfo.getDefaultPropertyName(ipropertyHolder, false);
		    	}
		
	            // DesignModel: Set DEFAULT metadata
		    	if (designModelInfoIndex != null)
		    	{
		    		// A found name is cached as is; a miss is cached as the empty string, so the
		    		// next call returns null from the cache branch above without walking again.
		    		if (defaultPropertyName != null)
		    			designModelInfoIndex.setDefaultProperty(ipropertyHolder.getName(), defaultPropertyName);
		    		else // null means unknown, could be initial state or it could have been looked up previously and there is no info
		    			designModelInfoIndex.setDefaultProperty(ipropertyHolder.getName(), IMXMLConstants.emptyString);
		    	}
            }
    	}    	

		// The found name, or null when neither the metadata walk nor the hard-coded table knows
		// one.
		return defaultPropertyName;
    }
    
    /**
     * Returns the code-model definition behind a tag attribute, but only when that attribute is
     * inspectable; other attribute kinds and tags unknown to the index give null.
     */
    private static IDefinition getIVariable(XMLName className, String name, IDesignModelContext context)
    {
        ITagInformation tagInfo = getTagInformation(className, context);
        if (tagInfo != null)
        {
            ITagAttribute attrInfo = tagInfo.getTagAttribute(name);
            if (attrInfo instanceof ITagInspectableAttribute)
            {
                return ((ITagInspectableAttribute) attrInfo).getInspectable();
            }
        }
        
        return null;
    }
    
    /**
     * Same base-class walk as the holder overload, but with no cache and with the hard-coded
     * fallback keyed by the tag name; isContentHolder passes XMLName.NULL_NAME here.
     */
    private static String getDefaultPropertyName(IClassDefinition c, XMLName className, IDesignModelContext context)
    {
    	String defaultPropertyName = null;

    	RecursionGuard recursionGuard = new RecursionGuard();
    	// TODO for Columns (AdvancedDataGrid.getColumns()), does not match up between Java model and CM
    	{
	    	for (IClassDefinition baseClass = c; baseClass != null; baseClass = baseClass.resolveBaseClass(getCompilerProject(context)))
	    	{
	    		IMetaTag[] mt = baseClass.getAllMetaTags();
	    		if (mt != null)
	    		{
	    			IMetaTag metaTag = baseClass.getMetaTagByName("DefaultProperty");
	    			if (metaTag != null)
	    			{
	    				defaultPropertyName = metaTag.getValue();
	    				break;
	    			}
	    		}
	    	}
	    	if (defaultPropertyName == null)
	    	{
	    		// TODO get from RA if possible
	    		defaultPropertyName = HardCodedClassInfo.getDefaultPropertyName(className, false);
	    	}
    	}
    	
    	return defaultPropertyName;
    }
    
    /****************************************************************************************/
    
    private static final String vectorDot = ITypeConstants.Vector + ".";
	/**
	 * Returns the qualified element type of a Vector-typed inspectable property, resolving the
	 * property's type and then the vector's element type, both under the CMFactory lock. Any
	 * failed step (no inspectable definition, a type that is not an applied vector, or an
	 * unresolved element type) falls through to the empty string.
	 */
	static String getVectorPropertyType(XMLName className, String name, IDesignModelContext context)
    {
		// TODO workaround a Vector bug on the Code Model side
        // TODO maybe putting the lock here will help?

        synchronized (CMFactory.getLockObject())
        {
	        IDefinition variable = getIVariable(className, name, context);
	        if (variable != null)
	        {
	        	ITypeDefinition variableType = variable.resolveType(getCompilerProject(context));
	            if (variableType instanceof IAppliedVectorDefinition)
	            {
	            	ITypeDefinition collectionType = ((IAppliedVectorDefinition)variableType).resolveElementType(getCompilerProject(context));
	                if (collectionType != null)
	                    return collectionType.getQualifiedName();
	            }
	        }
        }
        
        // Callers are expected to ask only about vector properties, so reaching here trips the
        // assertion when assertions are enabled; otherwise the empty string is returned.
        assert false;
        return IMXMLConstants.emptyString;
    }

    /**
     * Gives a short, unqualified type name for a property of a tag, trying in order: the content
     * holder's default property (reported as Array), the inspectable definition's display type,
     * hard-coded info, then Object, so the result is never null.
     */
    static String getShortPropertyType(XMLName className, String name, IDesignModelContext context)
    {
        String propertyType = null;
        synchronized (CMFactory.getLockObject())
        {
	        // TODO merge these two cases; handle all collections correctly
	        IClassDefinition c = getClass(className, context);
	        if (c != null)
	        {
	            String propertyName = getDefaultPropertyName(c, className, context);
	        
	            // A content holder's default property holds child elements, so its type is
	            // reported as Array whatever its declared type.
	            if (isContentHolder(c, context) && name.equals(propertyName))
	                propertyType = ITypeConstants.Array;
	        }
	        if (propertyType == null)
	        {
	            IDefinition variable = getIVariable(className, name, context);
	            if (variable != null)
	            {         
	                // Any display type that begins with the Vector name and a dot collapses to the
	                // bare Vector name, before the package stripping below could cut it.
	                propertyType = variable.getTypeAsDisplayString();
	                // FIXME CodeModel update? not sure this is right
	                /*---------------------------------------------------------------------------------------*/
	                // TODO work around various VirtualRadioButton bugs, is it going away?
	                if (propertyType.startsWith(vectorDot))
	                    return ITypeConstants.Vector;
	                
	                // Drops the package part: a display type such as mx.core.UIComponent becomes
	                // UIComponent, while a name with no dot is kept whole.
	                int dot = propertyType.lastIndexOf('.');
	                if (dot != -1)
	                {
	                    propertyType = propertyType.substring(dot + 1);
	                }
	            }
	        }
        }    
        // TODO re-extract every SDK to verify above and get rid of this mimick
        if (propertyType == null)        
            propertyType = HardCodedClassInfo.getPropertyType(className, name, context, true);
        // TODO is there a functional difference between above and below?
        if (propertyType == null)
            propertyType = ITypeConstants.Object;
        
        return propertyType;
    }
    
    /****************************************************************************************/
    
    // ComponentInstance doesn't override this currently, but for other IPropertyHolders
    // will want to customize this, not just PropertyHolder
    static boolean hasProperty(String name, IPropertyHolder ipropertyHolder, IDesignModelContext context)
    {
    	// Answers whether the holder's tag accepts an attribute of this name, cached per tag and
    	// name in the design-model info index, which stores true and false answers alike.
    	XMLName className = ipropertyHolder.getName();
    	
        synchronized (CMFactory.getLockObject())
        {

	        IDesignModelInfoIndex designModelInfoIndex = MXMLModel.tempDesignModelInfoIndex;
    		if (designModelInfoIndex == null)
    		{
    			if (context != null && !context.isNull())
    				designModelInfoIndex = context.getDesignModelInfoIndex();
    		}
	        
	    	if (designModelInfoIndex != null)
	    	{
	    		// A null Boolean means the pair was never checked; only then is the tag index
	    		// consulted.
	    		Boolean hasProperty = designModelInfoIndex.hasProperty(className, name);
	    		if (hasProperty != null)
	    			return hasProperty;
	    	}
	    	
	        ITagInformation tagInfo = getTagInformation(className, context);
	        boolean hasProperty; 
	        // With tag information, any attribute kind counts, not just inspectable ones; without
	        // it, the answer comes from HardCodedClassInfo.isProperty, which sees only the
	        // property name.
	        if (tagInfo != null)
	        {
	            ITagAttribute tagAttr = tagInfo.getTagAttribute(name);
	            hasProperty = tagAttr != null;
	        }
	        else
	        	hasProperty = HardCodedClassInfo.isProperty(name);
	        
            // DesignModel: Set HasProperty metadata
	    	if (designModelInfoIndex != null)
	    		designModelInfoIndex.setHasProperty(className, name, hasProperty);

            return hasProperty;
        }
    }

	/****************************************************************************************/


    static boolean isColor(String name, IComponentInstance instance, IDesignModelContext context)
	{
    	// Reports whether a property is a color, meaning its inspectable definition carries
    	// Inspectable metadata whose format attribute equals Color exactly; answers are cached per
    	// tag and name in the same way as hasProperty.
    	XMLName className = instance.getName();
    	
        synchronized (CMFactory.getLockObject())
        {

	        IDesignModelInfoIndex designModelInfoIndex = MXMLModel.tempDesignModelInfoIndex;
    		if (designModelInfoIndex == null)
    		{
    			if (context != null && !context.isNull())
    				designModelInfoIndex = context.getDesignModelInfoIndex();
    		}
	        
	    	if (designModelInfoIndex != null)
	    	{
	    		Boolean isColor = designModelInfoIndex.isColor(className, name);
	    		if (isColor != null)
	    			return isColor;
	    	}
	    	
	    	boolean isColor = false;
			// The property info comes from the instance itself, not from getTagInformation; a
			// missing or non-inspectable attribute leaves the answer false, and that false is
			// cached too.
			ITagAttribute tagAttr = instance.getPropertyInfo(name);
			if (tagAttr instanceof ITagInspectableAttribute)
			{
				ITagInspectableAttribute inspectable = (ITagInspectableAttribute) tagAttr;
				IDefinition variable = inspectable.getInspectable();
				if (variable != null)
				{
					IMetaTag[] metaTags = variable.getAllMetaTags();
					if (metaTags != null)
					{
						IMetaTag inspectableTag = variable.getMetaTagByName("Inspectable");
						if (inspectableTag != null)
						{
							if (inspectableTag != null)
							{
								String format = inspectableTag.getAttributeValue("format");
								// Comparing from the constant side means a missing format
								// attribute yields false instead of throwing.
								isColor = "Color".equals(format);
							}
						}
					}
				}
			}
			
            // DesignModel: Set IsColor metadata
	    	if (designModelInfoIndex != null)
	    		designModelInfoIndex.setIsColor(className, name, isColor);

            return isColor;
        }
	}

    /****************************************************************************************/


    static boolean hasProperty(String name, String namespace, IPropertyHolder ipropertyHolder,
    		IDesignModelContext context)
    {
    	// The namespace must equal the holder's own tag namespace and must not be null; a property
    	// in any other namespace is reported absent without consulting the cache or the tag index.
    	if (namespace.equals(ipropertyHolder.getName().getXmlNamespace()))
            if (hasProperty(name, ipropertyHolder, context))
                return true;
        return false;
    }
    
    /****************************************************************************************/

    static boolean hasMixedContent(IMXMLItem component, XMLName propertyName)
    {
        // Mixed content applies only when the base name, as InlineStatesEncoder.getPropertyName
        // derives it from the given name, is content, and the item is an instance of one of the
        // three spark text classes.
        String basePropName = InlineStatesEncoder.getPropertyName(propertyName);
        return "content".equals(basePropName) && (component.isInstanceOf("spark.components.RichText") ||
                                                                             component.isInstanceOf("spark.components.TextArea") ||
                                                                             component.isInstanceOf("spark.components.RichEditableText"));
    }
}
