/*
 * Answers MXML tag questions for one Flex project: which class a tag name resolves to, what
 * attributes and child tags it offers, and which tag names a document can use. Lookups by raw
 * string, XMLName or MXMLTagData all funnel into a cache keyed by tag name plus MXML version. A
 * miss resolves the name to a class and builds its tag information from a second cache keyed by
 * class definition; annotate then layers core-language and component-set extras on top. The
 * enumeration methods scan every class visible in the project scope. Invalidation, reset and close
 * evict cache entries and then notify the registered listeners.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices.tag;

import org.apache.flex.compiler.common.Multiname;
import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.internal.definitions.AppliedVectorDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.scopes.SWCFileScopeProvider;
import org.apache.flex.compiler.internal.mxml.MXMLTagData;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.scopes.IFileScope;
import org.apache.flex.compiler.workspaces.IInvalidationListener;
import org.apache.flex.swc.ISWC;
import com.adobe.flexbuilder.codemodel.CodeModelSupport;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.GlobalFilterContext;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndexListener;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.mxml.ExtraTagInformation;
import com.adobe.flexbuilder.codemodel.mxml.FlexComponentSetResolver;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLCoreLanguage;
import com.adobe.flexbuilder.codemodel.mxml.IMXMLDataProvider;
import com.adobe.flexbuilder.codemodel.mxml.MXMLCoreLanguageManager;
import com.adobe.flexbuilder.codemodel.mxml.MXMLDataUtils;
import com.adobe.flexbuilder.codemodel.mxml.MXMLVersion;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.MapMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TagInformationIndex implements ITagInformationIndex {
    
    /**
     * Package-private so the computing-map functions below can use it; it resolves tag names,
     * finds definitions and is handed to each ClassTagInformation.
     */
    final IFlexProject project;
    /**
     * Computing cache: a get on a missing key builds a ClassTagInformation on the spot, so callers
     * never check for an absent entry. Keys are weak and values soft, so entries can vanish and
     * are then rebuilt on the next get.
     */
    private final Map<ClassDefinition, ClassTagInformation> classToClassTagInfoMap;
    /**
     * Computing cache of resolved tags. A name that resolves to no class is stored as the
     * NullTagInformation sentinel, because a Guava computing map cannot hold a null result.
     */
    private final Map<XMLNameAndMXMLVersion, ITagInformation> tagNameToTagInformationMap;
    /**
     * Insertion-ordered set: listeners are notified in the order they were added, and adding the
     * same listener twice has no effect.
     */
    private final LinkedHashSet<ITagInformationIndexListener> listeners;
    
    /**
     * Combines class-based tag information with extra language or component-set information: name,
     * tag name and class come from the core only, while attributes and child tags are drawn from
     * both.
     */
    private static final class AnnotatedTagInfo implements ITagInformation
    {
        private ITagInformation coreInfo;
        private ITagInformation extraInfo;
        private AnnotatedTagInfo(ITagInformation core, ITagInformation extra)
        {
            this.coreInfo = core;
            this.extraInfo = extra;
        }
        @Override
        public String getTagName(String prefix) {
            return coreInfo.getTagName(prefix);
        }

        @Override
        public XMLName getName() {
            return coreInfo.getName();
        }

        @Override
        public ITagAttribute[] getTagAttributes() {
            return getTagAttributes(false);
        }

        @Override
        public ITagAttribute[] getTagAttributes(boolean isRootTag) 
        {
            // The core array is returned itself when there are no extras, so no copy is made.
            // Example: 3 core and 2 extra attributes give a 5-element array with the extras at
            // indices 3 and 4.
            ITagAttribute[] attributes = coreInfo.getTagAttributes(isRootTag);
            ITagAttribute[] extraAttributes = extraInfo.getTagAttributes(isRootTag);
            if (extraAttributes.length == 0)
                return attributes;
            ITagAttribute[] merged = new ITagAttribute[attributes.length + extraAttributes.length];
            System.arraycopy(attributes, 0, merged, 0, attributes.length);
            System.arraycopy(extraAttributes, 0, merged, attributes.length, extraAttributes.length);
            return merged;
        }

        @Override
        public ITagAttribute getTagAttribute(String name) {
            return getTagAttribute(name, false, false);
        }

        @Override
        public ITagAttribute getTagAttribute(String name, 
                                             boolean isRootTag,
                                             boolean includeLanguageAttrs) {
            // The core lookup wins, so an extra attribute with the same name as a core one is
            // reachable only through getTagAttributes.
            ITagAttribute attribute = coreInfo.getTagAttribute(name, isRootTag, includeLanguageAttrs);
            if (attribute == null)
                return extraInfo.getTagAttribute(name, isRootTag, includeLanguageAttrs);
            return attribute;
        }

        @Override
        public IClassDefinition getClassForTag() {
            return coreInfo.getClassForTag();
        }

        @Override
        public ITagAdapter[] getChildTags() 
        {
            // Same concatenation as getTagAttributes: core child tags first, extras after, and the
            // core array is returned unchanged when there are no extras.
            ITagAdapter[] attributes = coreInfo.getChildTags();
            ITagAdapter[] extraAttributes = extraInfo.getChildTags();
            if (extraAttributes.length == 0)
                return attributes;
            ITagAdapter[] merged = new ITagAdapter[attributes.length + extraAttributes.length];
            System.arraycopy(attributes, 0, merged, 0, attributes.length);
            System.arraycopy(extraAttributes, 0, merged, attributes.length, extraAttributes.length);
            return merged;
        }

        /**
         * Both builtin flags report false whatever the wrapped core information says.
         */
        @Override
        public boolean isActionScriptBuiltin() {
            return false;
        }

        @Override
        public boolean isFlexBuiltin() {
            return false;
        }
    }
    
    public TagInformationIndex(final IFlexProject project)
    {
        this.project = project;
        // With weakKeys, keys are compared by identity and an entry lapses once its class
        // definition is no longer referenced. concurrencyLevel(1) sizes the map for a single
        // writer.
        this.classToClassTagInfoMap = new MapMaker()
                                        .concurrencyLevel(1)
                                        .weakKeys()
                                        .softValues()
                                        .makeComputingMap(
                                            new Function<ClassDefinition, ClassTagInformation>()
                                            {
                                                @Override
                                                public ClassTagInformation apply(final ClassDefinition key) 
                                                {
                                                    return new ClassTagInformation(project, key);
                                                }
                                            });
        // Keys here are held strongly and compared with XMLNameAndMXMLVersion.equals; only values
        // are soft, so a reclaimed value is simply recomputed on the next get.
        this.tagNameToTagInformationMap = new MapMaker()
                                            .concurrencyLevel(1)
                                            .softValues()
                                            .makeComputingMap(
                                                new Function<XMLNameAndMXMLVersion, ITagInformation>()
                                                {
                                                    @Override
                                                    public ITagInformation apply(final XMLNameAndMXMLVersion key) 
                                                    {
                                                        // Runs only on a cache miss or after the value was
                                                        // reclaimed or evicted.
                                                        return createTagInformation(key);
                                                    }                                                    
                                                });
        this.listeners = new LinkedHashSet<ITagInformationIndexListener>();
    }
    
    @Override
    public String getIndexID()
    {
        return "tagInfo";
    }
    
    @Override
    public ITagInformation getTagInformation(final String rawTagName,
                                             IMXMLDataProvider document )
    {
        // The assertion is checked only when assertions are enabled; it does not take the lock.
        assert CMFactoryInternal.hasLockObject();
        
        // The raw name is resolved against the prefixes declared on the document's root tag, and
        // no context tag is supplied.
        return getTagInformation(new PrefixedXMLName(rawTagName, document.getRootTagNamespaceMap()),
                                 null,
                                 document
                                );
    }
    
    @Override
    public XMLName[] getTagsForClass(final IClassDefinition classDefinition)
    {
        // The tag names the project maps to the class's qualified name come first. The
        // package-based name, for example namespace "com.example.*" with name "Button" for
        // com.example.Button, is appended last, except for applied Vector types.
        Iterable<XMLName> tagsForClass = project.getTagNamesForClass(classDefinition.getQualifiedName());
        if (!(classDefinition instanceof AppliedVectorDefinition))
        {
            tagsForClass = Iterables.concat(tagsForClass, Collections.singleton(createXMLNameForClassDefinition(classDefinition)));
        }
        return Iterables.toArray(tagsForClass, XMLName.class);
    }
    
    @Override
    public XMLName getTagForClass(IClassDefinition classObj,
                                  IMXMLDataProvider provider)
    {
        // The first tag whose namespace is declared on the root tag wins. Because project mappings
        // precede the package-based name, a mapped tag is preferred. Null means none of the
        // class's namespaces is declared.
        XMLName[] tagsForClass = getTagsForClass(classObj);
        PrefixMap prefixMap = provider.getRootTagNamespaceMap();
        for (int i = 0; i < tagsForClass.length; i++) {
            if (prefixMap.containsNamespace(tagsForClass[i].getXMLNamespace())) {
                return tagsForClass[i];
            }
        }
        return null;
    }
    
    @Override
    public XMLName[] getUnmappedTagNames( IMXMLDataProvider document )
    {
        return getUnmappedTagNames(document, false);
    }
    
    @Override
    public XMLName[] getUnmappedTagNames( IMXMLDataProvider document, boolean includeExcludedClasses )
    {
        // Lists public classes whose tags can be offered but whose namespace is not yet declared
        // in the document, at most one mapped tag per class plus, for source classes, the
        // package-based tag.
        assert CMFactoryInternal.hasLockObject();
        
        final ArrayList<XMLName> unmappedTagNames = new ArrayList<XMLName>();
        final MXMLCoreLanguageManager languageManager = CMFactoryInternal.getMXMLLanguageManager();
        final MXMLVersion version = document.getMXMLVersion();
        final HashSet<String> mappedNamespaces = new HashSet<String>();
        final PrefixMap prefixToXmlNamespaceMap = document.getRootTagNamespaceMap();
        final String[] prefixes = prefixToXmlNamespaceMap.getAllPrefixes();
        
        // Collects every namespace URI declared on the root tag, so a class already reachable
        // through a prefix is not reported.
        for ( int i = 0; i < prefixes.length; ++i )
            mappedNamespaces.add(prefixToXmlNamespaceMap.getNamespaceForPrefix(prefixes[i]));
        
        final ArrayList<IDefinition> definitions = new ArrayList<IDefinition>();
        // Public classes from all scopes, with imports not required, since the result feeds tag
        // suggestions rather than resolution.
        ASDefinitionFilter filter = new ASDefinitionFilter(
                                            ASDefinitionFilter.ClassificationValue.CLASSES, 
                                            ASDefinitionFilter.SearchScopeValue.ALL_SCOPES, 
                                            ASDefinitionFilter.AccessValue.PUBLIC,
                                            GlobalFilterContext.get());
        filter.setIncludeExcludedClasses(includeExcludedClasses);
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
        
        ASScopeUtils.findAllDefinitions(project.getScope(),
                                        project,
                                        filter, 
                                        definitions
                                       );
        
        List<ISWC> swcList = project.getLibraries();
        
        for (IDefinition definition : definitions)
        {
            // The filter asks for classes only, which is what makes this cast hold.
            assert definition instanceof ClassDefinition;
            
            final ClassDefinition classDefinition = (ClassDefinition) definition;
            
            // Definitions from playerglobal and airglobal are skipped. Other definitions from swc libraries
            // are only added if they have corresponding MXML tags in the project tags
            // which contain class definition to tag mappings.
            boolean swcDefinition = false;
            String definitionSwcPath = null;
            IFileScope containingFileScope = CodeModelSupport.getContainingFileScope(classDefinition);
            // Classes loaded from a SWC library are marked here; source classes keep swcDefinition
            // false and also get the package-based tag below.
            if (containingFileScope instanceof SWCFileScopeProvider.SWCFileScope) 
            {
                definitionSwcPath = ((SWCFileScopeProvider.SWCFileScope)containingFileScope).getContainingPath();
                if (definitionSwcPath.endsWith("playerglobal.swc") || definitionSwcPath.endsWith("airglobal.swc"))
                {
                    // Ignore builtins
                    continue;
                }
                
                swcDefinition = true;
            }
            
            // Tags are tried in getTagsForClass order, so mapped namespaces are tried before the
            // package-based one.
            for (XMLName tagName : getTagsForClass(classDefinition))
            {
                assert project.resolveXMLNameToQualifiedName(tagName, version.getMXMLDialect()) != null;
            
                final String tagNamespace = tagName.getXMLNamespace();
            
                // Once one of the class's tag namespaces is already declared, its remaining tags
                // are not considered. The package-based check after this loop still runs for
                // source classes.
                if (mappedNamespaces.contains(tagNamespace))
                    break;
            
                // Skip the spark and mx namespaces.
                boolean skip = (tagNamespace.startsWith("mx.") | tagNamespace.startsWith("spark."));
                if ( skip )
                    continue;
            
                // See if the namespace of this component is compatible with
                // the version of this document.
                final MXMLVersion tagVersion = languageManager.getMXMLVersion(tagNamespace);
            
                // A missing document or tag version counts as compatible. Otherwise the versions
                // must be equivalent and the document's core language must accept the namespace.
                if ((version == null || tagVersion == null || (tagVersion.isEquivalent(version)))
                    && 
                    (version == null || version.getCoreLanguage().isCompatible(tagNamespace)))
                {
                    if (swcDefinition)
                    {
                    	// check to see if we have the class definition, but it is not a component
                    	boolean shouldAddAsComponent = false;
                    	
                    	// The library whose absolute file path equals the definition's containing
                    	// path decides the outcome. If it declares components, the class needs a
                    	// project tag mapping by qualified or base name. If it declares none, the
                    	// class is admitted. If no library path matches, the class is skipped.
                    	for ( ISWC swc : swcList)
                    	{
                    	    String swcPath = swc.getSWCFile().getAbsolutePath();
                    		if (swcPath.equals(definitionSwcPath)) 
                    		{
                    			if (swc.getComponents().size() > 0 )
                    			{
                    				if(project.getTagNamesForClass(classDefinition.getQualifiedName()).size() != 0 
                    						|| project.getTagNamesForClass(classDefinition.getBaseName()).size() != 0 )
                    				{
                    					shouldAddAsComponent = true;
                        				break;
                    				}
                    			}
                    			else 
                    			{
                    				shouldAddAsComponent = true;
                    				break;
                    			}
                    		}
                    	}
                    	
                    	if (!shouldAddAsComponent)
                    	{
                    		continue;
                    	}
                    }
                    
                    // Only the first compatible tag of a class is reported, hence the break.
                    unmappedTagNames.add(tagName);
                    break;
                }
            }

            // For a source class the package-based tag, such as "com.example.*" for a class in
            // package com.example or "*" for the top-level package, is also reported unless that
            // namespace is already declared or the loop above has just reported the same tag.
            if (!swcDefinition)
            {
                final XMLName tag = createXMLNameForClassDefinition(classDefinition);
                if (!mappedNamespaces.contains(tag.getXMLNamespace())
                    && (unmappedTagNames.isEmpty() || !tag.equals(unmappedTagNames.get(unmappedTagNames.size() - 1))))
                    unmappedTagNames.add(tag);
            }
        }

        // Order follows the definitions returned by findAllDefinitions, with each class's mapped
        // tag before its package-based tag.
        return unmappedTagNames.toArray(new XMLName[0]);
    }
        
    @Override
    public void addListener( ITagInformationIndexListener listener )
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener( ITagInformationIndexListener listener )
    {
        listeners.remove(listener);
    }

    /**
     * Both the tag and its context tag are resolved against the root tag's prefix map before the
     * shared XMLName lookup.
     */
    @Override
    public ITagInformation getTagInformation( String rawTagName,
                                              String rawContextTag,
                                              IMXMLDataProvider provider )
    {
        assert CMFactoryInternal.hasLockObject();
        final PrefixMap prefixToXmlNamespaceMap = provider.getRootTagNamespaceMap();

        return getTagInformation(
                new PrefixedXMLName(rawTagName, prefixToXmlNamespaceMap),
                new PrefixedXMLName(rawContextTag, prefixToXmlNamespaceMap),
                provider);
    }

    @Override
    public ITagInformation getTagInformation( XMLName tagName,
                                              XMLName context,
                                              IMXMLDataProvider provider )
    {
        // The version is part of the cache key, so the same tag name can map to different
        // information under different MXML versions.
        MXMLVersion mxmlVersion = provider.getMXMLVersion();
        assert mxmlVersion != null;
        
        XMLNameAndMXMLVersion nameAndVersion = new XMLNameAndMXMLVersion(tagName, mxmlVersion);
        
        ITagInformation tagInfo = getTagInformation(nameAndVersion);
        return annotate(tagInfo, tagName, context, provider, mxmlVersion);
    }
    
    /**
     * When the tag resolved to no class, language information is used only for language tags and
     * core data types, and component-set information is the last fallback. An ExtraTagInformation
     * result is passed through unchanged. Class-based information is wrapped with the language and
     * component-set extras, merged if both exist. Example: an unresolved tag that is neither a
     * language tag nor a core data type yields the component-set information, or null.
     */
    private final static ITagInformation 
    annotate( ITagInformation tagInfo, 
              XMLName tagName,
              XMLName context,
              IMXMLDataProvider provider,
              MXMLVersion version)
    {
        ITagInformation returnInfo = tagInfo;
        IMXMLCoreLanguage language = version.getCoreLanguage();
        // The cast relies on the core language returning ExtraTagInformation or null.
        ExtraTagInformation information = (ExtraTagInformation) language.getTagInformation(tagName, context, provider);
        ExtraTagInformation extraInformation = FlexComponentSetResolver.getResolver().getTagInformation(tagName, context, provider);
        if (returnInfo == null || (returnInfo instanceof ExtraTagInformation))
        {
            if (returnInfo == null 
                && information != null
                && (language.isLanguageTag(tagName) || language.isCoreDataType(tagName)))
            {
                returnInfo = information;
            }
        }
        else
        {
            if (extraInformation != null)
            {
                if (information == null)
                {
                    information = extraInformation;
                }
                else
                {
                    information = ExtraTagInformation.merge(information, extraInformation);
                }
            }
            if (information != null)
            {
                returnInfo = new AnnotatedTagInfo(returnInfo, information);
            }
        }
        // This fallback can only apply on the first branch, because the else branch always starts
        // from non-null information.
        if (returnInfo == null && extraInformation != null)
        {
            returnInfo = extraInformation;
        }
        return returnInfo;
    }
    
    @Override
    public ITagInformation getTagInformation( XMLName tagName,
                                              IMXMLDataProvider provider )
    {
        assert CMFactoryInternal.hasLockObject();
        
        return getTagInformation(tagName, null, provider);
    }
    
    @Override
    public ITagInformation getTagInformation( MXMLTagData data )
    {
        // The root tag has no parent tag, so its context is null.
        final MXMLTagData parentTag = (MXMLTagData) data.getParentTag();        
        final IMXMLDataProvider mxmlDataProvider = MXMLDataUtils.getMXMLDataProvider((org.apache.flex.compiler.internal.mxml.MXMLData) data.getParent());
        
        return getTagInformation(data.getXMLName(),
                                 parentTag != null ? parentTag.getXMLName() : null,
                                 mxmlDataProvider);
    }
    
    @Override
    public String[] getTagNames( IMXMLDataProvider document, boolean includeLanguageTags )
    {
        return getTagNames(document, includeLanguageTags, false);
    }
    
    @Override
    public String[] getTagNames( IMXMLDataProvider provider, boolean includeLanguageTags, boolean includeExcludedClasses )
    {
        // Unlike getUnmappedTagNames this uses the all-classes filter, and it reports every tag a
        // class has, not just one.
        final ASDefinitionFilter filter = ASDefinitionFilter.createAllClassesFilter(GlobalFilterContext.get());
        filter.setIncludeExcludedClasses(includeExcludedClasses);
        filter.setRequireImports(ASDefinitionFilter.RequireImportsValue.NO);
    
        final LinkedList<IDefinition> classes = new LinkedList<IDefinition>();
        ASScopeUtils.findAllDefinitions(project.getScope(),
                                        project,
                                        filter, 
                                        classes
                                       );
        final ArrayList<XMLName> xmlNames = new ArrayList<XMLName>(classes.size());
        for (final IDefinition def : classes)
        {
            assert def instanceof IClassDefinition;
            
            IClassDefinition classDef = (IClassDefinition) def;
        
            // Classes from playerglobal.swc and airglobal.swc are skipped, as in
            // getUnmappedTagNames.
            IFileScope containingFileScope = CodeModelSupport.getContainingFileScope(classDef);
            if (containingFileScope instanceof SWCFileScopeProvider.SWCFileScope) 
            {
                String definitionSwcPath = ((SWCFileScopeProvider.SWCFileScope)containingFileScope).getContainingPath();
                
                if (definitionSwcPath.endsWith("playerglobal.swc") || definitionSwcPath.endsWith("airglobal.swc"))
                {
                    continue;
                }
            }
        
            final Collection<XMLName> tagsForClass = project.getTagNamesForClass(classDef.getQualifiedName());
            
            xmlNames.addAll(tagsForClass);
            
            // The package-based name is added only when the project maps no tag to the class; a
            // top-level class Foo becomes namespace "*" with name "Foo".
            if (tagsForClass.isEmpty())
            {
                String packageName = classDef.getPackageName();
                packageName = packageName.isEmpty() ? "*" : (packageName + ".*");
                final String shortName = classDef.getBaseName();
                final XMLName xmlName = new XMLName(packageName, shortName);
                xmlNames.add(xmlName);
            }
        }
        
        // Add language tags
        if (includeLanguageTags)
            Collections.addAll(xmlNames, provider.getCoreMXMLLanguage().getAllLanguageElements());
    
        // xmlNames contains tags without prefixes; build the prefixed tag names from them.
        return buildTagsWithPrefixes(xmlNames.toArray(new XMLName[0]), provider.getRootTagNamespaceMap());
    }
    
    /**
     * Walks prefixes in the map's order and, for each prefix, every tag in its namespace, giving
     * "prefix:name" or the bare name for the empty prefix. Example: prefix "s" bound to namespace
     * ns1 and tag (ns1, Button) give "s:Button". Tags in undeclared namespaces are dropped, a
     * namespace bound to two prefixes yields each of its tags twice, and a null map yields an
     * empty array.
     */
    private static String[] buildTagsWithPrefixes(XMLName[] tags, 
                                                  PrefixMap prefixToXmlNamespaceMap )
    {
        ArrayList<String> allTags = new ArrayList<String>();
        String[] allPrefixes = (prefixToXmlNamespaceMap != null) ? prefixToXmlNamespaceMap.getAllPrefixes() : new String[0];
        for (int p = 0; p < allPrefixes.length; p++)
        {
            final String prefix = allPrefixes[p];
            final String xmlNamespace = prefixToXmlNamespaceMap.getNamespaceForPrefix(prefix);
            for (int i = 0; i < tags.length; i++)
            {
                if (tags[i].getXMLNamespace().equals(xmlNamespace))
                {
                    if (prefix.length() > 0)
                    {
                        allTags.add(prefix + ":" + tags[i].getName());
                    }
                    else
                    {
                        allTags.add(tags[i].getName());
                    }
                }
            }
        }
        String[] dispStrs = new String[allTags.size()];
        for (int i = 0; i < allTags.size(); i++)
        {
            dispStrs[i] = allTags.get(i);
        }
        return dispStrs;
    }

    @Override
    public ITagInformation getTagInformationForClass( XMLName tagName, 
                                                      IClassDefinition classDefinition,
                                                      IMXMLDataProvider provider )
    {
        // Name-based lookup comes first; class-based information is used only when the name
        // resolves to nothing.
        ITagInformation tagInformation = getTagInformation(tagName, provider);
        if (tagInformation != null)
            return tagInformation;

        return getTagInformationForClass(tagName, classDefinition);
    }
    
    /**
     * Goes straight to the class cache, bypassing the name cache and annotate, so no language or
     * component-set extras are added. A null class definition is not accepted by the computing
     * map.
     */
    public ITagInformation getTagInformationForClass( XMLName tagName, 
                                                      IClassDefinition classDefinition )
    {
        ClassTagInformation classTagInfo = classToClassTagInfoMap.get(classDefinition);
        return classTagInfo.createTagInformation(tagName);
    }

    /**
     * Turns the cached sentinel back into null, so callers never see NullTagInformation.
     */
    private ITagInformation getTagInformation( final XMLNameAndMXMLVersion tagNameAndVersion )
    {
        ITagInformation result = tagNameToTagInformationMap.get(tagNameAndVersion);
        if (result == NullTagInformation.get())
            return null;
        else
            return result;
    }

    /**
     * Resolution uses the version's MXML dialect. Any result that is not a ClassDefinition,
     * including null, becomes the sentinel so the miss itself is cached.
     */
    private ITagInformation createTagInformation(final XMLNameAndMXMLVersion tagNameAndVersion)
    {        
        IDefinition tagDef = project.resolveXMLNameToDefinition(tagNameAndVersion.name, tagNameAndVersion.version.getMXMLDialect());
        if (tagDef instanceof ClassDefinition)
        {
            ClassTagInformation classTagInfo = classToClassTagInfoMap.get(tagDef);
            return classTagInfo.createTagInformation(tagNameAndVersion.name);  
        }
        return NullTagInformation.get();
    }

    /**
     * Evicts the cached tags of each changed definition under every MXML version, then tells each
     * listener about every tag that was actually evicted.
     */
    public void invalidateTagsForDefinitions( final Collection<IInvalidationListener.InvalidatedDefinition> changedDefinitions )
    {
        HashSet<XMLName> changedTagNames = new HashSet<XMLName>();
        
        // Evict interested entries in the cache.
        for (IInvalidationListener.InvalidatedDefinition changedDefinition : changedDefinitions)
        {
        	String changedDefinitionName = changedDefinition.getQName();
            // Iterables.getOnlyElement throws unless the cracked name has exactly one namespace.
            Multiname definitionName = Multiname.crackDottedQName(project, changedDefinitionName);
            String packageName = Iterables.getOnlyElement(definitionName.getNamespaceSet()).getURI();
            String baseName = definitionName.getBaseName();
            // Rebuilds the package-based tag from the dotted name: "com.example.Foo" gives
            // ("com.example.*", "Foo") and "Foo" gives ("*", "Foo").
            XMLName packageNSTagName = new XMLName((packageName.isEmpty() ? "*" : packageName + ".*"), baseName);
            Iterable<XMLName> changedTagNamesForClass = 
                        Iterables.concat(Collections.singleton(packageNSTagName), 
                                         project.getTagNamesForClass(changedDefinitionName));
            
            for ( XMLName changedTagName : changedTagNamesForClass )
            {
                // Keys include the version, so each version has to be removed separately.
                for (MXMLVersion version : MXMLVersion.ALL_VERSIONS)
                {
                	XMLNameAndMXMLVersion nameAndVersion = new XMLNameAndMXMLVersion(changedTagName, version); 
		            // Only tags that had a cache entry are reported, so names that were never
		            // looked up raise no events.
		            if (tagNameToTagInformationMap.remove(nameAndVersion) != null)
		                changedTagNames.add(changedTagName);
                }
            }
        }
        
        // Returning early also skips fetching the code-model project when there is nothing to
        // report or nobody to tell.
        if (changedTagNames.size() == 0)
        	return;        

        if (listeners.size() == 0)
        	return;

        IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
        // The set ensures each listener hears about each changed tag once, even if several
        // definitions or versions produced it.
        for ( XMLName changedTagName : changedTagNames )
            for ( ITagInformationIndexListener listener : listeners )
                listener.tagInformationChanged(changedTagName, cmProject);
    }

    /**
     * Empties both caches so every later lookup recomputes, then sends tagInformationReset to each
     * listener.
     */
    public void reset()
    {
        this.tagNameToTagInformationMap.clear();
        this.classToClassTagInfoMap.clear();
        
        if (listeners.size() == 0)
        	return;
        
        final IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
        for ( final ITagInformationIndexListener listener : listeners )
            listener.tagInformationReset(cmProject);
    }

    /**
     * Clears the same caches as reset but sends tagInformationClosed; the listeners stay
     * registered.
     */
    public void close()
    {
        this.tagNameToTagInformationMap.clear();
        this.classToClassTagInfoMap.clear();
        
        if (listeners.size() == 0)
        	return;
        
        final IProject cmProject = CMFactoryInternal.getManager().getCMProjectFor(project);
        for ( final ITagInformationIndexListener listener : listeners )
            listener.tagInformationClosed(cmProject);
    }

    /**
     * Builds the package-based tag for a class, using "*" for the top-level package and "pkg.*"
     * otherwise.
     */
    private XMLName createXMLNameForClassDefinition(final IClassDefinition classDefinition)
    {
        String packageName = classDefinition.getPackageName();
        assert packageName != null : "package name should never be null";
        packageName = packageName.isEmpty() ? "*" : (packageName + ".*");
        final String baseName = classDefinition.getBaseName();
        return new XMLName(packageName, baseName);
    }
    
    /**
     * Cache key pairing a tag name with an MXML version; equals and the summed hashCode both use
     * the two fields.
     */
    private static final class XMLNameAndMXMLVersion
    {
        private final XMLName name;
        private final MXMLVersion version;
        
        public XMLNameAndMXMLVersion(final XMLName name, final MXMLVersion version)
        {
            this.name = name;
            this.version = version;
        }
        
        @Override
        public int hashCode()
        {
            return name.hashCode() + version.hashCode();
        }

        @Override
        public boolean equals(Object o)
        {
            if (this == o)
                return true;
            if (o instanceof XMLNameAndMXMLVersion)
            {
                XMLNameAndMXMLVersion other = (XMLNameAndMXMLVersion) o;
                if (other.name.equals(this.name) && other.version.equals(this.version))
                    return true;
            }
            return false;
        }
        
        /**
         * Only the name is printed, so keys that differ only in version look the same in output.
         */
        @Override
        public String toString()
        {
            return name.toString();
        }
    }
    
    /**
     * Sentinel stored in the name cache for tags that resolve to no class; every getter returns
     * null or false. It is a single shared instance, so the identity comparison in
     * getTagInformation detects it.
     */
    private static class NullTagInformation implements ITagInformation
    {
        private static NullTagInformation instance = new NullTagInformation();
        
        public static NullTagInformation get()
        {
            return instance;
        }
        
        @Override
        public String getTagName( String prefix )
        {
            return null;
        }

        @Override
        public XMLName getName()
        {
            return null;
        }

        @Override
        public ITagAttribute[] getTagAttributes()
        {
            return null;
        }

        @Override
        public ITagAttribute[] getTagAttributes( boolean isRootTag )
        {
            return null;
        }

        @Override
        public ITagAttribute getTagAttribute( String name )
        {
            return null;
        }

        @Override
        public ITagAttribute getTagAttribute( String name,
                                              boolean isRootTag,
                                              boolean includeLanguageAttrs )
        {
            return null;
        }

        @Override
        public IClassDefinition getClassForTag()
        {
            return null;
        }

        @Override
        public ITagAdapter[] getChildTags()
        {
            return null;
        }
        
        @Override
        public boolean isActionScriptBuiltin()
        {
            return false;
        }

        @Override
        public boolean isFlexBuiltin()
        {
            return false;
        }
    }
}
