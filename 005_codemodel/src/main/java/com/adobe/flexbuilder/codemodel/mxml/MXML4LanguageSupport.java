/*
 * Describes the MXML 2009 language to the code model. The constructor registers the special tags
 * in the 2009 core namespace and the AS3 Vector tag, each with its allowed attributes. It also
 * builds the default fx prefix map once and creates four state-related attributes that are shared
 * across calls. getTagInformation adds those shared attributes onto the tag information that the
 * base class returns. The resolve methods name each special tag through getCoreTag or getAS3Tag,
 * and getResolver hands child-tag resolution to MXML4ChildTagResolver.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.MutablePrefixMap;
import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.project.IProject;

public class MXML4LanguageSupport extends BaseMXMLLanguage implements IMXML4Language {

    private PrefixMap fPrefixMap;
	
	private CompilerTagAttribute fIncludeIn;
	
	private CompilerTagAttribute fExcludeFrom;
	
    private CompilerTagAttribute fItemCreationPolicy;
    
    private CompilerTagAttribute fItemDestructionPolicy;

    public MXML4LanguageSupport()
	{
		super();
	
	    addCoreTag("Declarations", "http://ns.adobe.com/mxml/2009");
	    ExtraTagInformation defInfo = addCoreTag("Definition", "http://ns.adobe.com/mxml/2009");
	    defInfo.addAttribute(new CompilerTagAttribute("name", MXMLVersion.MXML_2009));
	    
	    addCoreTag("DesignLayer", "http://ns.adobe.com/mxml/2009");
	    ExtraTagInformation libraryTag = addCoreTag("Library", "http://ns.adobe.com/mxml/2009");
        // Library accepts Definition as a child tag; Definition is registered above, before
        // resolveDefinition is called here.
        libraryTag.addChildTag(new ExtraTagInformation(resolveDefinition()));
        
	    addCoreTag("Private", "http://ns.adobe.com/mxml/2009");
        ExtraTagInformation reparent = addCoreTag("Reparent", "http://ns.adobe.com/mxml/2009");
        reparent.addAttribute(new CompilerTagAttribute("includeIn", MXMLVersion.MXML_2009));
        reparent.addAttribute(new CompilerTagAttribute("target", MXMLVersion.MXML_2009));
        
        ExtraTagInformation vector = addAS3Tag("Vector", "http://ns.adobe.com/mxml/2009");
        CompilerTagAttribute tagAttribute = new CompilerTagAttribute("fixed", MXMLVersion.MXML_2009);
        tagAttribute.setDefaultValues(new String[] {"true","false"});
        vector.addAttribute(tagAttribute);
        vector.addAttribute(new CompilerTagAttribute("type", MXMLVersion.MXML_2009));
        // The id attribute comes from the MxmlIdAttribute singleton rather than being built here.
        vector.addAttribute(MxmlIdAttribute.getInstance().getTagAttribute());
        
        // Built once and made immutable, mapping the prefix fx to the 2009 namespace;
        // getDefaultPrefixMap returns this same object on every call.
        fPrefixMap = new MutablePrefixMap("fx", "http://ns.adobe.com/mxml/2009").toImmutable();
		
		// These four attribute objects are created once, and the same instances are attached to
		// every qualifying tag in getTagInformation.
		fIncludeIn = new CompilerTagAttribute("includeIn", MXMLVersion.MXML_2009, false);
		fExcludeFrom = new CompilerTagAttribute("excludeFrom", MXMLVersion.MXML_2009, false);
		fItemCreationPolicy = new CompilerTagAttribute("itemCreationPolicy", MXMLVersion.MXML_2009, false);
		fItemCreationPolicy.setDefaultValues(new String[] {"immediate", "deferred"});
		fItemDestructionPolicy = new CompilerTagAttribute("itemDestructionPolicy", MXMLVersion.MXML_2009, false);
		fItemDestructionPolicy.setDefaultValues(new String[] {"never", "auto"});
				
		// fTags is filled by the base class; twoWay is added to Binding only if the base class
		// registered that tag, otherwise this step is skipped.
		ExtraTagInformation tagInformation = fTags.get(resolveBinding());
		if(tagInformation != null)
		{
			CompilerTagAttribute twoWayAttribute = new CompilerTagAttribute("twoWay", MXMLVersion.MXML_2009);
			twoWayAttribute.setDefaultValues(new String[] {"true", "false"});
			tagInformation.addAttribute(twoWayAttribute);
		}
	}

	@Override
	public MXMLVersion getVersion() {
		return MXMLVersion.MXML_2009;
	}
	
	@Override
	public boolean isCompatible(String namespace)
	{
	    // Any namespace other than the two below counts as compatible, including unknown ones;
	    // namespace must not be null, because String.compareTo throws NullPointerException on a
	    // null argument.
	    boolean compatible = true;
	    	    
	    // FXG or MXML 2006 namespaces are not compatible.
	    if("http://ns.adobe.com/fxg/2008".compareTo(namespace) == 0 || 
	       "http://www.adobe.com/2006/mxml".compareTo(namespace) == 0)
		{
	    	compatible = false;
		}
	    
	    return compatible;
	}

	
	
    @Override
    public ExtraTagInformation getTagInformation(XMLName tagName, XMLName parentTag, IMXMLDataProvider provider) {
        ExtraTagInformation tagInformation = super.getTagInformation(tagName, parentTag, provider);
        // When the base class knows nothing about the tag, a fresh ExtraTagInformation is built so
        // the caller never gets null; it is not put into fTags here.
        if (tagInformation == null)
        {
            tagInformation = new ExtraTagInformation(tagName);
        }
        // The state attributes apply only to non-built-in tags, and only when the provider's
        // version is equivalent to 2009. The match on Application and State uses the local name
        // alone, so these names are excluded in any namespace.
        if (!tagInformation.isActionScriptBuiltin()
                && !tagInformation.isFlexBuiltin()
                && provider.getMXMLVersion().isEquivalent(MXMLVersion.MXML_2009)
                && !tagName.getName().equals("Application")
                && !tagName.getName().equals("State"))
        {
            tagInformation.addAttribute(fIncludeIn);
            tagInformation.addAttribute(fExcludeFrom);
            tagInformation.addAttribute(fItemCreationPolicy);
            tagInformation.addAttribute(fItemDestructionPolicy);
        }
        
        return tagInformation;
    }
	
	@Override
	public String getCoreLanguageURI()
	{
		return "http://ns.adobe.com/mxml/2009";
	}

	@Override
	public String getGraphicsNamespaceURI()
	{
		return "library://ns.adobe.com/flex/spark";
	}
    
    @Override
    public IMXMLChildTagResolver getResolver(IMXMLDataProvider provider, XMLName language, IProject project)
    {
        // Same as the four-argument overload, with no root name passed to the resolver.
        return new MXML4ChildTagResolver(provider, language, null, project);
    }
    
    @Override
    public IMXMLChildTagResolver getResolver(IMXMLDataProvider provider, XMLName language, XMLName rootName, IProject project)
    {
        return new MXML4ChildTagResolver(provider, language, rootName, project);
    }
    
    @Override
    public XMLName resolveDeclarations() {
        return getCoreTag("Declarations");
    }

    @Override
    public XMLName resolveIdProperty() {
        // A new XMLName is built on each call, in whatever namespace getCoreLanguageURI returns.
        return new XMLName(getCoreLanguageURI(), "id");
    }
    
    @Override
    public XMLName resolveDefinition() {
        return getCoreTag("Definition");
    }

    @Override
    public XMLName resolveVector() {
        return getAS3Tag("Vector");
    }

    @Override
    public XMLName resolveDesignLayer() {
        return getCoreTag("DesignLayer");
    }

    @Override
    public XMLName resolveLibrary() {
        return getCoreTag("Library");
    }

    @Override
    public XMLName resolvePrivate() {
        return getCoreTag("Private");
    }
    
    @Override
    public XMLName resolveReparent() {
        return getCoreTag("Reparent");
    }

    @Override
    public PrefixMap getDefaultPrefixMap() {
        return fPrefixMap;
    }
}
