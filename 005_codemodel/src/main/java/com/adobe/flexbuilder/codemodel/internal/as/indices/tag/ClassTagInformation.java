/*
 * Builds, caches and serves the MXML tag attributes a class offers: events, public settable
 * properties, styles, effects and an id attribute, gathered over the class's ancestry and filtered
 * by Exclude and Inspectable(environment="none") metadata. ClassTagInformation holds only weak
 * references to the project and class, and lazily builds a name-to-attribute map that it keeps
 * behind a soft reference, so the map is rebuilt if the garbage collector clears it.
 * createTagInformation wraps this shared state in a TagInfo for a given tag name. TagInfo answers
 * attribute queries from the shared map, adds a compiler "implements" attribute and drops "id"
 * when asked about a root tag, and returns listings sorted by name.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices.tag;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IAccessorDefinition;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IConstantDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEffectDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IGetterDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.ISetterDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.compiler.definitions.metadata.IMetaTag;
import org.apache.flex.compiler.definitions.references.INamespaceReference;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;
import org.apache.flex.compiler.internal.definitions.NamespaceDefinition;
import org.apache.flex.compiler.projects.IFlexProject;
import org.apache.flex.compiler.tree.metadata.IInspectableTagNode;
import org.apache.flex.compiler.tree.metadata.IMetaTagNode;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.MemberedDefinitionUtils;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.ITagAdapter;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.mxml.CompilerTagAttribute;
import com.adobe.flexbuilder.codemodel.mxml.MXMLCoreLanguageManager;
import com.adobe.flexbuilder.codemodel.mxml.MxmlIdAttribute;
import com.adobe.flexbuilder.codemodel.mxml.TagEffectAttribute;
import com.adobe.flexbuilder.codemodel.mxml.TagEventAttribute;
import com.adobe.flexbuilder.codemodel.mxml.TagInspectableAttribute;
import com.adobe.flexbuilder.codemodel.mxml.TagStyleAttribute;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Represents information known about a class by the tag indexing system.
 * 
 */
final class ClassTagInformation
{

    /**
     * Weak references, so this object never keeps the project or class alive; the asserts below
     * expect both to be held elsewhere for as long as queries run.
     */
    private final WeakReference<IFlexProject> projectRef;
    private final WeakReference<ClassDefinition> classDefRef;
    /**
     * Holds the attribute map built by buildAttributeMap; null until the first getAttributeMap
     * call, and its referent may later be cleared under memory pressure.
     */
    private SoftReference<Map<String, ITagAttribute>> attributes;

    ClassTagInformation(IFlexProject flexProject, ClassDefinition classInfo)
    {
        projectRef = new WeakReference<IFlexProject>(flexProject);
        classDefRef = new WeakReference<ClassDefinition>(classInfo);
        attributes = null;
    }

    /**
     * The assert only fires when assertions are enabled; otherwise a collected class definition
     * comes back as null.
     */
    private IClassDefinition getClassForTag()
    {
        assert classDefRef.get() != null : "Class definition should be pinned by project symbol table.";
        return classDefRef.get();
    }

    /**
     * Order matters here: events, then properties, then id, then styles and effects are added, and
     * an entry is only added when its name is not already present, so earlier kinds and classes
     * earlier in the ancestry array win a name clash. The one exception is
     * Inspectable(environment="none"), which removes whatever entry holds that name.
     */
    private Map<String, ITagAttribute> buildAttributeMap()
    {
        Map<String, ITagAttribute> result = new HashMap<String, ITagAttribute>();
        ClassDefinition tagClass = (ClassDefinition) getClassForTag();
        IFlexProject project = projectRef.get();
        IWorkspace workspace = project.getWorkspace();
        assert project != null : "project should be pinned else where!";
        // The cache is only used to hand the project to resolveCorrespondingAccessor in
        // isInspectableNone.
        ASDefinitionCache definitionCache = new ASDefinitionCache(project);
        IClassDefinition[] classHierachy = tagClass.resolveAncestry(project);

        // Members are kept only if they are in this public namespace, so protected, private and
        // custom-namespace members never become attributes.
        INamespaceDefinition.IPublicNamespaceDefinition publicNamespaceDefinition = NamespaceDefinition.getPublicNamespaceDefinition();

        // Names excluded through 'Exclude' metadata anywhere in the
        // class hierarchy, grouped by kind.
        Set<String> excludedEvents = new HashSet<String>();
        Set<String> excludedProps = new HashSet<String>();
        Set<String> excludedStyles = new HashSet<String>();
        Set<String> excludedEffects = new HashSet<String>();

        // Exclusions from every class are gathered before any attribute is added, so an Exclude
        // anywhere in the ancestry hides the name for all classes, not just from the declaring
        // class down. Tags lacking name or kind, or with another kind, are ignored; "method" and
        // "property" share one set, e.g. [Exclude(name="label", kind="method")] also hides a
        // property named label.
        for (IClassDefinition classDef : classHierachy)
        {
            // We currently utilize only one metadata key 'Exclude' to trigger
            // this logic.
            IMetaTag metaTags[] = classDef.getMetaTagsByName("Exclude");
            for (IMetaTag metaTag : metaTags)
            {
                String name = metaTag.getAttributeValue("name");
                String kind = metaTag.getAttributeValue("kind");
                if (name != null && kind != null)
                {
                    if (kind.equals("event"))
                    {
                        excludedEvents.add(name);
                    }
                    else if (kind.equals("method") || kind.equals("property"))
                    {
                        excludedProps.add(name);
                    }
                    else if (kind.equals("style"))
                    {
                        excludedStyles.add(name);
                    }
                    else if (kind.equals("effect"))
                    {
                        excludedEffects.add(name);
                    }
                }
            }
        }

        // find events
        for (IClassDefinition classDef : classHierachy)
        {
            // For a given event name the first class in the ancestry that declares it supplies the
            // attribute; later duplicates are skipped by the containsKey check.
            IEventDefinition[] events = classDef.getEventDefinitions(project.getWorkspace());
            for (IEventDefinition event : events)
            {
                String eventName = event.getBaseName();
                if (!result.containsKey(eventName) && !excludedEvents.contains(eventName))
                {
                    // We have events, let's add the attributes to the tag.
                    ITagAttribute newTagAttribute = new TagEventAttribute(event);

                    result.put(eventName, newTagAttribute);
                }
            }
        }

        /*find properties*/
        /*Algorithm followed to find inspectable properties, for each
          non-static, public, non-excluded member of each class in the hierarchy:
          1. If it is marked Inspectable(environment="none") (directly or via its
             corresponding accessor), remove any attribute with that name.
          2. If it is an IGetterDefinition, just store its Inspectable metatag
             if available (this will be matched up with the ISetterDefinition).
          3. If it is an ISetterDefinition, remember it; after the members of the
             class are processed, a TagInspectableAttribute is created for it if
             no attribute with that name exists yet.
          4. If it is a non-constant IVariableDefinition, and none of the tag
             attributes match its name, create a new TagInspectableAttribute.
         */
        ASDefinitionFilter immediatePropertyFilter = ASDefinitionFilter.createImmediateMemberFilter(tagClass, ASDefinitionFilter.ClassificationValue.ALL, false);

        // The getter-tag and setter maps are fresh for each class, so a getter's Inspectable tag
        // is paired only with a setter declared in the same class.
        for (IClassDefinition classDef : classHierachy)
        {
            IDefinition[] immediateMembers = MemberedDefinitionUtils.getAllMembers(classDef, project, immediatePropertyFilter);
            Map<String, IMetaTag> getterInspectableTags = new HashMap<String, IMetaTag>();
            Map<String, ISetterDefinition> setters = new HashMap<String, ISetterDefinition>();
            for (IDefinition member : immediateMembers)
            {
                String memberName = member.getBaseName();
                if (excludedProps.contains(memberName))
                {
                    continue;
                }
                if (member.isStatic())
                {
                    continue;
                }
                if (member.hasNamespace((INamespaceReference) publicNamespaceDefinition, project))
                {
                    // Removal happens even if the entry came from another kind or class: an event
                    // attribute "change" added above is dropped when a public property "change" is
                    // marked Inspectable(environment="none").
                    boolean ignore = isInspectableNone(member, definitionCache);
                    if (ignore)
                    {
                        result.remove(memberName);
                    }
                    else
                    {
                        IMetaTag metaTag = member.getMetaTagByName("Inspectable");

                        // A getter alone never yields an attribute, so read-only properties do not
                        // appear; its Inspectable tag is only kept to describe the matching
                        // setter.
                        if (member instanceof IGetterDefinition)
                        {
                            if (metaTag != null)
                            {
                                getterInspectableTags.put(memberName, metaTag);
                            }
                        }
                        else if (member instanceof ISetterDefinition)
                        {
                            // Setters are deferred until all members of this class are seen, so
                            // the getter's tag is available whichever order the two accessors come
                            // in.
                            setters.put(memberName, (ISetterDefinition) member);
                        }
                        else if (!result.containsKey(memberName) && (member instanceof IVariableDefinition) && !(member instanceof IConstantDefinition))
                        {
                            // We have a property, let's add the attributes to
                            // the tag.
                            IInspectableTagNode metaTagNode = null;
                            // When the tag node is not an inspectable node, the node passed on is
                            // null but the meta tag itself is still handed to the attribute.
                            if (metaTag != null && metaTag.getTagNode() instanceof IInspectableTagNode)
                            {
                                metaTagNode = (IInspectableTagNode) metaTag.getTagNode();
                            }

                            ITagAttribute newTagAttribute = new TagInspectableAttribute(member, metaTagNode, metaTag);

                            result.put(memberName, newTagAttribute);
                        }
                    }
                }
            }
            // A setter whose name is already mapped, for example by an event or by a class earlier
            // in the ancestry, is skipped.
            for (String attributeName : setters.keySet())
            {
                if (!result.containsKey(attributeName))
                {
                    ISetterDefinition setter = setters.get(attributeName);
                    IMetaTag getterInspectableTag = getterInspectableTags.get(attributeName);
                    IMetaTagNode metaTagNode = getterInspectableTag == null ? null : getterInspectableTag.getTagNode();
                    ITagAttribute tagAttribute = new TagInspectableAttribute(setter, (IInspectableTagNode) metaTagNode, getterInspectableTag);
                    result.put(attributeName, tagAttribute);
                }
            }
        }

        // Either Flex Application base class, checked by qualified name, marks the tag as an
        // application.
        boolean isApplication = tagClass.isInstanceOf("spark.components.Application", project) || tagClass.isInstanceOf("mx.core.Application", project);
        // If the custom class doesn't already have an id, and the class is not
        // Application, then add the mxml id attribute
        if (!result.containsKey("id") && !isApplication)
        {
            // A class member named "id" found above takes precedence over the shared MXML id
            // attribute.
            result.put("id", MxmlIdAttribute.getInstance().getTagAttribute());
        }
        else if (isApplication)
        {
            // Application tags never offer an id attribute.
            result.remove("id");
        }

        // find styles and effects
        for (IClassDefinition classDef : classHierachy)
        {
            // Styles and effects are checked after properties and id, so a same-named event,
            // property or id keeps its entry; within each class styles are checked before effects.
            IStyleDefinition[] styles = classDef.getStyleDefinitions(workspace);
            for (IStyleDefinition style : styles)
            {
                String styleName = style.getBaseName();
                if (!result.containsKey(styleName) && !excludedStyles.contains(styleName))
                {
                    // We have styles, let's add the attributes to the tag.
                    ITagAttribute newTagAttribute = new TagStyleAttribute(style);

                    result.put(styleName, newTagAttribute);
                }
            }

            IEffectDefinition[] effects = classDef.getEffectDefinitions(workspace);
            for (IEffectDefinition effect : effects)
            {
                String effectName = effect.getBaseName();
                if (!result.containsKey(effectName) && !excludedEffects.contains(effectName))
                {
                    // We have effects, let's add the attributes to the tag.
                    ITagAttribute newTagAttribute = new TagEffectAttribute(effect);

                    result.put(effectName, newTagAttribute);
                }
            }
        }


        return result;
    }

    /**
     * The corresponding accessor is consulted only when the member itself has no Inspectable tag;
     * a member with its own tag is judged by that tag alone. Example: a getter with
     * [Inspectable(environment="none")] and a setter with no tag make the setter report true as
     * well.
     */
    private boolean isInspectableNone(IDefinition definition, ASDefinitionCache definitionCache)
    {
        /*
         * The corresponding setter/getter are checked to find if they have
         * Inspectable(environment="none").
         */
        boolean ret = false;

        IMetaTag inspectableTag = definition.getMetaTagByName("Inspectable");
        if (inspectableTag != null)
        {
            String env = inspectableTag.getAttributeValue("environment");
            ret = "none".equals(env);
        }
        else
        {
            IDefinition siblingDefintion = null;
            if (definition instanceof IAccessorDefinition)
            {
                siblingDefintion = ((IAccessorDefinition) definition).resolveCorrespondingAccessor(definitionCache
                        .getProject());
            }
            if (siblingDefintion != null)
            {
                inspectableTag = siblingDefintion.getMetaTagByName("Inspectable");
            }
            if (inspectableTag != null)
            {
                String env = inspectableTag.getAttributeValue("environment");
                ret = "none".equals(env);
            }

        }
        return ret;
    }

    /**
     * Returns the cached map while the soft reference still holds it, otherwise rebuilds and
     * re-caches it; callers receive the cached instance itself, so all TagInfo objects share one
     * map.
     */
    private Map<String, ITagAttribute> getAttributeMap()
    {
        Map<String, ITagAttribute> result = null;
        if (attributes != null)
        {
            result = attributes.get();
        }

        if (result != null)
        {
            return result;
        }

        result = buildAttributeMap();
        attributes = new SoftReference<Map<String, ITagAttribute>>(result);

        return result;
    }

    /**
     * Built anew on each call; the MXML language version is looked up from the tag's XML
     * namespace, and the project is fetched only for the assert.
     */
    private ITagAttribute getImplementsAttribute(XMLName tagName)
    {
        IFlexProject project = projectRef.get();
        assert project != null : "project should be pinned else where!";
        MXMLCoreLanguageManager languageManager = CMFactoryInternal
                .getMXMLLanguageManager();

        String version = tagName.getXMLNamespace();
        return new CompilerTagAttribute(
                "implements", languageManager.getMXMLVersion(version));
    }

    /**
     * Each call yields a new TagInfo, but all of them read the attribute map cached in this
     * object.
     */
    ITagInformation createTagInformation(XMLName tagName)
    {
        return new TagInfo(tagName, this);
    }

    /**
     * Adaptable implementation of ITagInformation provider for a specific tag.
     */
    private final static class TagInfo implements ITagInformation
    {
        private final ClassTagInformation classTagInfo;
        private final XMLName tagName;

        protected TagInfo(XMLName tag, ClassTagInformation tagInformation)
        {
            classTagInfo = tagInformation;
            tagName = tag;
        }

        /**
         * {@inheritDoc}
         */
        public ITagAttribute[] getTagAttributes()
        {
            return getTagAttributes(false);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ITagAttribute[] getTagAttributes(boolean isRootTag)
        {
            // A values view of the cached map; the copy made by toArray below keeps the sort from
            // touching the map.
            Iterable<ITagAttribute> result = classTagInfo.getAttributeMap().values();
            if (isRootTag)
            {
                // For a root tag the "implements" attribute is appended and any "id" entry,
                // whether a class member or the MXML one, is filtered out.
                result = Iterables.concat(result, Collections.singleton(classTagInfo.getImplementsAttribute(tagName)));

                result = Iterables.filter(result, new Predicate<ITagAttribute>()
                {
                    public boolean apply(ITagAttribute tagAttribute)
                    {
                        return !"id".equals(tagAttribute.getName());
                    }
                });
            }

            ITagAttribute[] resultArray = Iterables.toArray(result, ITagAttribute.class);

            // Names are compared with String.compareTo, so ordering is case-sensitive and
            // uppercase names sort before lowercase ones.
            Arrays.sort(resultArray, new Comparator<ITagAttribute>()
            {
                public int compare(ITagAttribute first, ITagAttribute second)
                {
                    return first.getName().compareTo(second.getName());
                }
            });

            return resultArray;
        }

        /**
         * {@inheritDoc}
         */
        public ITagAttribute getTagAttribute(String name)
        {
            // Defaults to a non-root tag with language attributes included.
            return getTagAttribute(name, false, true);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public ITagAttribute getTagAttribute(String name, boolean isRootTag, boolean includeLanguageAttrs)
        {
            // Omit the id attribute for the root tag.
            if (name.equals("id") && isRootTag)
            {
                // Checked before the map lookup, so a class member named "id" is also hidden on a
                // root tag.
                return null;
            }

            ITagAttribute result = classTagInfo.getAttributeMap().get(name);
            // A map entry named "implements" wins over the compiler attribute; the compiler
            // attribute is returned only for a root tag when language attributes are included.
            if (result == null && includeLanguageAttrs)
            {
                if (isRootTag && name.equals("implements"))
                {
                    return classTagInfo.getImplementsAttribute(tagName);
                }
                else
                {
                    return null;
                }
            }

            return result;

        }

        /**
         * {@inheritDoc}
         */
        public ITagAdapter[] getChildTags()
        {
            // Returns the non-root attribute array, so each attribute also serves as a child tag.
            return getTagAttributes(); // Same thing...
        }

        public boolean isActionScriptBuiltin()
        {
            // Tags from this index are never treated as ActionScript builtins.
            return false;
        }

        public boolean isFlexBuiltin()
        {
            // Tags from this index are never treated as Flex builtins.
            return false;
        }

        /**
         * Only the part of the prefix before any colon is kept: prefix "s:x" with local name
         * "Button" gives "s:Button", and an empty prefix gives just "Button".
         */
        public String getTagName(String prefix)
        {
            String myPrefix = prefix;
            if (myPrefix.length() > 0)
            {
                int pos = myPrefix.indexOf(':');
                if (pos != -1)
                {
                    myPrefix = myPrefix.substring(0, pos);
                }

                return myPrefix + ":" + tagName.getName();
            }

            return tagName.getName();
        }

        public XMLName getName()
        {
            return tagName;
        }

        /**
         * Delegates to the shared information, so the same class definition backs every tag name
         * created from it.
         */
        public IClassDefinition getClassForTag()
        {
            return classTagInfo.getClassForTag();
        }
    }

}
