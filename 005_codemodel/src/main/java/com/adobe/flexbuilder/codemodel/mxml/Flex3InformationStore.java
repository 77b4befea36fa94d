/*
 * Describes extra MXML tags that are not in the class model: tags for remote-service components,
 * and compiler attributes of the Application tag. The constructor fills the inherited context map,
 * which is keyed by the enclosing tag, and the tag map. It also builds result and fault event
 * definitions and keeps them in an immutable map for getLanguageEventDefinition. Each event
 * definition carries a link that records only this store's component URI and the event name. After
 * serialization, that link finds its definition again through FlexComponentSetResolver, which
 * looks the store up by the URI.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.references.ReferenceFactory;
import org.apache.flex.compiler.internal.definitions.EventDefinition;
import org.apache.flex.compiler.workspaces.IWorkspace;
import com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink;
import com.google.common.collect.ImmutableMap;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashSet;
import java.util.Map;

public class Flex3InformationStore extends BaseFlexInformationStore implements IFlexComponentSet
{
    /**
     * Inner, not static, so the link it builds can read the enclosing store's component URI; for a
     * Flex4InformationStore that is the spark URI.
     */
    public class LanguageEventDefinition extends EventDefinition
    {
        private IDefinitionLink link;
        
        public LanguageEventDefinition(IWorkspace workspace, String name, String eventType)
        {
            super(name, null);
            // The event type arrives as a qualified name, such as mx.rpc.events.ResultEvent, and
            // is turned into a reference within the given workspace.
            setTypeReference(ReferenceFactory.packageQualifiedReference(workspace, eventType));
            link = new LanguageEventDefinitionLink(Flex3InformationStore.this.getComponentURI(), name);
        }
        
        public IDefinitionLink getLink()
        {
            return link;
        }
    }
    
    private static class LanguageEventDefinitionLink implements IDefinitionLink
    {
        private String infoStoreComponentURI;
        private String eventName;

        LanguageEventDefinitionLink(String infoStoreComponentURI, String eventName)
        {
            this.infoStoreComponentURI = infoStoreComponentURI;
            this.eventName = eventName;
        } 

        @Override
        public void writeObjectData(ObjectOutputStream anOutputStream)
                throws Exception
        {
            // The URI is written before the event name, and readObjectData must read them back in
            // that same order.
            anOutputStream.writeUTF(infoStoreComponentURI);
            anOutputStream.writeUTF(eventName);
        }

        @Override
        public void readObjectData(ObjectInputStream anInputStream)
                throws Exception
        {
            infoStoreComponentURI = anInputStream.readUTF();
            eventName = anInputStream.readUTF();
        }

        @Override
        public boolean isCurrent()
        {
            // The link holds only two strings and keeps no resolved target between calls, so
            // nothing in it can go stale.
            return true;
        }

        @Override
        public IDefinition resolveLink()
        {
            // Finds the store registered under the saved URI and then its event by name, so a
            // store with that URI must already have been added to the resolver.
            return FlexComponentSetResolver.getResolver().getLanguageEventDefinition(infoStoreComponentURI, eventName);
        }
    }

    /**
     * Event definitions for the result and fault event attribute tags
     */
    private final Map<String, EventDefinition> languageEventDefinitions;
    
    /**
     * getComponentURI and getTargetMXMLVersion are called here, before any subclass constructor
     * body runs, so overrides must return values that do not depend on subclass fields, as
     * Flex4InformationStore's constants do.
     */
    public Flex3InformationStore(IWorkspace workspace)
    {
        ExtraTagInformation tagInfo = null;
        IMXMLCoreLanguage lang = getTargetMXMLVersion().getCoreLanguage();

        // These attribute objects are shared by the operation and method tags rather than copied,
        // so a change to one shows under both.
        TagAttribute nameAttr = new TagAttribute("name", new String[0]);
        TagAttribute conAttr = new TagAttribute("concurrency", new String[] {
                "single", "last", "multiple" });
        TagAttribute bindableAttr = new TagAttribute("makeObjectsBindable",
                new String[] { "true", "false" });

        EventDefinition resultEventAttribute = new LanguageEventDefinition(workspace, "result", "mx.rpc.events.ResultEvent");
        TagAttribute resultAttr = new TagEventAttribute(resultEventAttribute);
        EventDefinition faultEventAttribute = new LanguageEventDefinition(workspace, "fault", "mx.rpc.events.FaultEvent");
        TagAttribute faultAttr = new TagEventAttribute(faultEventAttribute);
        // The keys match the event names passed in above, so getLanguageEventDefinition("fault")
        // returns the very object that faultAttr wraps.
        languageEventDefinitions = ImmutableMap.<String, EventDefinition>of
        (
                "result", resultEventAttribute,
                "fault", faultEventAttribute
        );
        
        // Web service operation tag; the description attribute is not listed

        tagInfo = new ExtraTagInformation(new XMLName(getComponentURI(),
                "operation"));
        tagInfo.addAttribute(conAttr);
        tagInfo.addAttribute(faultAttr);
        tagInfo.addAttribute(nameAttr);
        tagInfo.addAttribute(resultAttr);
        tagInfo.addAttribute(new TagAttribute("resultFormat", new String[] {
                "xml", "object", "e4x" }));
        tagInfo.addAttribute(bindableAttr);

        // Only a name-only placeholder for the child; the request tag's own xmlns attribute and
        // child tags are registered further down under the operation context.
        tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
                getComponentURI(), "request")));

        HashSet<ExtraTagInformation> set = new HashSet<ExtraTagInformation>(1);
        set.add(tagInfo);
        // Keyed by the enclosing tag, so inside WebService the operation tag is the one extra
        // child offered.
        fContextTags.put(new XMLName(getComponentURI(), "WebService"), set);

        // Now we create the Remote Object information store, and save it to the
        // tag set..
        // In MXML Remote Object can contain the following tags:
        // -> operation and -> method
        HashSet<ExtraTagInformation> remoteObjectTags = new HashSet<ExtraTagInformation>();
        // First append the operation tag, we can reuse tagInfo here..
        remoteObjectTags.add(tagInfo);

        // Now add an entirely new instance of tagInfo to represent the 'method'
        // attribute..
        tagInfo = new ExtraTagInformation(new XMLName(getComponentURI(),
                "method"));
        tagInfo.addAttribute(conAttr);
        tagInfo.addAttribute(faultAttr);
        tagInfo.addAttribute(nameAttr);
        tagInfo.addAttribute(resultAttr);
        tagInfo.addAttribute(bindableAttr);
        tagInfo.addChildTag(new ExtraTagInformation(new XMLName(
                getComponentURI(), "arguments")));

        // Append it to remoteobject set, and then store on the fContextTags
        // object.
        remoteObjectTags.add(tagInfo);
        // RemoteObject reuses the same operation instance given to WebService and adds method
        // beside it.
        fContextTags.put(new XMLName(getComponentURI(), "RemoteObject"),
                remoteObjectTags);

        tagInfo = new ExtraTagInformation(new XMLName(getComponentURI(),
                "request"));
        tagInfo.addAttribute(new TagAttribute("xmlns", new String[] {}));

        // The request tag may hold Array, Object, XML, String and Number tags, with names taken
        // from the target version's core language.
        tagInfo.addChildTag(new ExtraTagInformation(lang.resolveArray()));
        tagInfo.addChildTag(new ExtraTagInformation(lang.resolveObject()));
        tagInfo.addChildTag(new ExtraTagInformation(lang.resolveXML()));
        tagInfo.addChildTag(new ExtraTagInformation(lang.resolveString()));
        tagInfo.addChildTag(new ExtraTagInformation(lang.resolveNumber()));

        HashSet<ExtraTagInformation> oSet = new HashSet<ExtraTagInformation>(1);
        oSet.add(tagInfo);
        fContextTags.put(new XMLName(getComponentURI(), "operation"), oSet);

        tagInfo = new ExtraTagInformation(new XMLName(getComponentURI(),
                "arguments"));
        tagInfo.addChildTag(new ExtraTagInformation(lang.resolveArray()));

        HashSet<ExtraTagInformation> aSet = new HashSet<ExtraTagInformation>(1);
        aSet.add(tagInfo);
        // Inside method, the arguments tag is described with Array as its only child.
        fContextTags.put(new XMLName(getComponentURI(), "method"), aSet);

        // Add compiler attributes for the application tag (mx:Application)
        // and store them in the info store

        tagInfo = new ExtraTagInformation(new XMLName(getComponentURI(),
                "Application"));

        // Built with the two-argument constructor, so each of these compiler attributes counts as
        // valid on the root tag.
        tagInfo.addAttribute(new CompilerTagAttribute("frameRate",
                getTargetMXMLVersion()));
        tagInfo.addAttribute(new CompilerTagAttribute("implements",
                getTargetMXMLVersion()));
        tagInfo.addAttribute(new CompilerTagAttribute("pageTitle",
                getTargetMXMLVersion()));
        tagInfo.addAttribute(new CompilerTagAttribute("preloader",
                getTargetMXMLVersion()));
        tagInfo.addAttribute(new CompilerTagAttribute("scriptRecursionLimit",
                getTargetMXMLVersion()));
        tagInfo.addAttribute(new CompilerTagAttribute("usePreloader",
                getTargetMXMLVersion()));

        // Stored in the tag map under the tag's own name, unlike the context entries above, which
        // are keyed by the parent tag.
        this.fTags.put(new XMLName(getComponentURI(), "Application"), tagInfo);
    }

    @Override
    public String getComponentURI()
    {
        return "http://www.adobe.com/2006/mxml";
    }

    @Override
    public MXMLVersion getTargetMXMLVersion()
    {
        return MXMLVersion.MXML_2006;
    }

    @Override
    public ExtraTagInformation getTagInformationWithContext(XMLName tagName,
            XMLName contextTag, IMXMLDataProvider provider)
    {
        // Delegates to the inherited lookup with the same tag, context and provider.
        return super.getTagInformation(tagName, contextTag, provider);
    }

    @Override
    public IDefinition getLanguageEventDefinition(String eventName)
    {
        // Returns null for any name other than result or fault.
        return languageEventDefinitions.get(eventName);
    }
}
