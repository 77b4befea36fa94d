/*
 * Builds the fixed tag vocabulary of the MXML core language. The constructor registers the
 * ActionScript data-type tags and the language tags (Binding, Component, Metadata, Model, Script,
 * Style) under the namespace returned by getCoreLanguageURI(). It also stores an
 * ExtraTagInformation with its allowed attributes for each tag in the inherited fTags map. Two
 * maps keyed by local name, fAS3Tags and fCoreTags, back every resolveX method and the
 * isLanguageTag and isCoreDataType checks, so resolveX only works once those maps are filled.
 * Subclasses extend the vocabulary through addCoreTag and addAS3Tag, and they must supply
 * getVersion and the namespace URI.
 */
package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagInspectableAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The Base implementation for IMXMLCoreLanguage
 */
public abstract class BaseMXMLLanguage extends BaseFlexInformationStore implements IMXMLCoreLanguage
{

   /** A private map of all Core Language tags */
   private HashMap<String, XMLName> fCoreTags;
   /** A private map of all AS3 Tags */
   private HashMap<String, XMLName> fAS3Tags;
   
   /** Default empty Constructor */
   public BaseMXMLLanguage() {
      super();
      // Replaces the maps that the inherited field initializers already created, so each new
      // language starts with empty tag tables.
      fTags = new HashMap<XMLName, ExtraTagInformation>();
      fContextTags = new HashMap<XMLName, HashSet<ExtraTagInformation>>();
      
      // Both maps use only the local name, such as "Script", as the key and hold the
      // namespace-qualified XMLName; registering a second tag with the same local name replaces
      // the first.
      fCoreTags = new HashMap<String, XMLName>();
      fAS3Tags = new HashMap<String, XMLName>();
      
      // getCoreLanguageURI() runs here during construction, before any subclass field
      // initializers, so its result must not depend on subclass instance fields; the getVersion()
      // calls in the Binding step have the same rule.
      fAS3Tags.put( "Array",  new XMLName(getCoreLanguageURI(), "Array") );      
      fAS3Tags.put( "Boolean", new XMLName(getCoreLanguageURI(), "Boolean") );
      fAS3Tags.put( "Class", new XMLName(getCoreLanguageURI(), "Class") );
      fAS3Tags.put( "Date", new XMLName(getCoreLanguageURI(), "Date") );
      fAS3Tags.put( "Function", new XMLName(getCoreLanguageURI(), "Function") );
      fAS3Tags.put( "int", new XMLName(getCoreLanguageURI(), "int") );
      fAS3Tags.put( "Number", new XMLName(getCoreLanguageURI(), "Number") );
      fAS3Tags.put( "Object", new XMLName(getCoreLanguageURI(), "Object") );
      fAS3Tags.put( "String", new XMLName(getCoreLanguageURI(), "String") );
      fAS3Tags.put( "uint", new XMLName(getCoreLanguageURI(), "uint") );
      fAS3Tags.put( "XML", new XMLName(getCoreLanguageURI(), "XML") );
      fAS3Tags.put( "XMLList", new XMLName(getCoreLanguageURI(), "XMLList") );
      fAS3Tags.put( "RegExp", new XMLName(getCoreLanguageURI(), "RegExp") );
      
      fCoreTags.put( "Binding", new XMLName(getCoreLanguageURI(), "Binding") );
      fCoreTags.put( "Component", new XMLName(getCoreLanguageURI(), "Component") );
      fCoreTags.put( "Metadata", new XMLName(getCoreLanguageURI(), "Metadata") );
      fCoreTags.put( "Model", new XMLName(getCoreLanguageURI(), "Model") );
      fCoreTags.put( "Script", new XMLName(getCoreLanguageURI(), "Script") );
      fCoreTags.put( "Style", new XMLName(getCoreLanguageURI(), "Style") );  
      
      // now since we have the namespace being set... set up all the tags
      XMLName tagName = null;
      ExtraTagInformation tagInfo = null;
      
      // These attribute objects are created once and shared by every tag they are added to below.
      ITagInspectableAttribute idAttr = MxmlIdAttribute.getInstance().getTagAttribute();
      TagAttribute sourceAttr = new TagAttribute("source", new String[0]);
      TagAttribute nsAttr = new TagAttribute("xmlns", new String[0]);      
     
      // Gives every data-type tag the id attribute and the ActionScript built-in flag; the XML and
      // XMLList entries made here are replaced by the steps below.
      Iterator<XMLName> it = fAS3Tags.values().iterator();
      while ( it.hasNext() ) {
         XMLName name = it.next();
         tagInfo = new ExtraTagInformation(name);
         tagInfo.addAttribute(idAttr);
         tagInfo.setIsActionScriptBuiltin(true);
         fTags.put(name, tagInfo);
      }

      // resolveScript and the later resolveX calls read the maps filled above, so these steps must
      // stay after the puts; an unregistered name would come back null and become a null key in
      // fTags.
      tagName = resolveScript();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.addAttribute(sourceAttr);
      tagInfo.setIsFlexBuiltin(true);
      fTags.put(tagName, tagInfo);
      
      tagName = resolveStyle();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.setIsFlexBuiltin(true);
      tagInfo.addAttribute(sourceAttr);
      fTags.put(tagName, tagInfo);

      tagName = resolveModel();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.setIsFlexBuiltin(true);
      tagInfo.addAttribute(idAttr);
      tagInfo.addAttribute(sourceAttr);
      fTags.put(tagName, tagInfo);

      // XML already has an fTags entry from the loop, and this put replaces it, so XML's info
      // carries only the attributes added here, without the built-in flag from the loop; format
      // lists e4x and xml as its values.
      tagName = resolveXML();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.addAttribute(idAttr);
      tagInfo.addAttribute(new TagAttribute("format", new String[]{"e4x", "xml"}));
      tagInfo.addAttribute(sourceAttr);
      tagInfo.addAttribute(nsAttr);
      fTags.put(tagName, tagInfo);

      // Replaces the loop's XMLList entry, marking it as a Flex built-in rather than an
      // ActionScript built-in.
      tagName = resolveXMLList();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.setIsFlexBuiltin(true);
      tagInfo.addAttribute(idAttr);
      tagInfo.addAttribute(nsAttr);
      fTags.put(tagName, tagInfo);

      tagName = resolveBinding();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.setIsFlexBuiltin(true);
      // Binding's source and destination are compiler attributes created for the version returned
      // by getVersion().
      tagInfo.addAttribute(new CompilerTagAttribute("source", this.getVersion()));
      tagInfo.addAttribute(new CompilerTagAttribute("destination", this.getVersion()));
      fTags.put(tagName, tagInfo);

      tagName = resolveMetadata();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.setIsFlexBuiltin(true);
      fTags.put(tagName, tagInfo);

      tagName = resolveComponent();
      tagInfo = new ExtraTagInformation(tagName);
      tagInfo.setIsFlexBuiltin(true);
      tagInfo.addAttribute(idAttr);
      tagInfo.addAttribute(new TagAttribute("className", new String[0]));
      fTags.put(tagName, tagInfo);   

      /** Add this type special-case.  If anything is going to be context sensitive. This is one of them */
      tagInfo = new ExtraTagInformation(resolveString());
      // This String entry is stored only in fContextTags, under the String name. The inherited
      // context lookup returns it when both the tag and the context tag are String, ahead of the
      // fTags entry, which has only id; this one adds source.
      tagInfo.addAttribute(idAttr);
      tagInfo.addAttribute(sourceAttr);
      HashSet<ExtraTagInformation> sSet = new HashSet<ExtraTagInformation>(1);
      sSet.add(tagInfo);      
      fContextTags.put(resolveString(), sSet);

   }
   
   
   
   /**
    * Convenience method for subclasses. Sub-classes that add core beyond new namespaces
    * into the core framework (such as more framework specific tags like States, RemoteObject,
    * WebService) can register that framework specific values here
    *    
    * @param tagName
    * @param uri
    */
   protected ExtraTagInformation addCoreTag(String tagName, String uri) {
      // Registers under the local name, so a name matching an existing core tag replaces it and
      // changes what the matching resolveX returns; the new fTags entry has no attributes until
      // the caller adds them to the returned info.
      XMLName key = new XMLName(uri, tagName);
      fCoreTags.put(tagName, key);
      ExtraTagInformation info = new ExtraTagInformation(key);
      info.setIsFlexBuiltin(true);
      fTags.put(key, info);
      return info;
   }
   
   /**
    * Convenience method for subclasses. Sub-classes that are adding new builting (data type)
    * tags into the core framework (such as built-in flex components) can register those
    * tags here
    *    
    * @param tagName
    * @param uri
    */
   protected ExtraTagInformation addAS3Tag(String tagName, String uri) {
      // Unlike the constructor's loop, this adds no id attribute; the caller adds any attributes
      // through the returned info.
      XMLName key = new XMLName(uri, tagName);
      fAS3Tags.put(tagName, key);
      ExtraTagInformation info = new ExtraTagInformation(key);
      info.setIsActionScriptBuiltin(true);
      fTags.put(key, info);
      return info;
   }

  
   public abstract MXMLVersion getVersion(); 
   
   /**
    * Return the ActionScript3 tag for a given name..
    * 
    * @param tagName E.g. "Object", "Number", "String"
    * @return the registered {@link XMLName} for the name, or null if there is none
    */
   protected XMLName getAS3Tag( String tagName ) {
      // Returns null for a name that was never registered.
      return fAS3Tags.get(tagName);
   }
   protected XMLName getCoreTag ( String tagName ) {
      return fCoreTags.get(tagName);
   }

   @Override
   public XMLName[] getAllLanguageElements() {
      // Data-type tags come first, then language tags; order within each group follows HashMap
      // iteration.
      ArrayList<XMLName> retVal = new ArrayList<XMLName>(fAS3Tags.size() + fCoreTags.size());
      retVal.addAll(fAS3Tags.values());
      retVal.addAll(fCoreTags.values());
      return retVal.toArray(new XMLName[0]);
   }

   @Override
   public XMLName[] getAllLanguageBuiltIns() {
      return fAS3Tags.values().toArray(new XMLName[0]);
   }

   @Override
   public boolean isLanguageTag( XMLName name ) {
      // Matches on local name first, then requires the full XMLName to be equal, so a Script tag
      // in any other namespace is not a language tag.
      XMLName n = fCoreTags.get(name.getName());
      if ( n == null )
         return false;
      
      return n.equals(name);
   }

   @Override
   public boolean isCoreDataType( XMLName name ) {
      // Same two-step match as isLanguageTag, so a tag such as Number counts only in the
      // registered namespace.
      XMLName n = fAS3Tags.get(name.getName());
      if ( n == null )
         return false;
      
      return n.equals(name);
   }

   @Override
   public boolean isCoreDataType( String qualifiedName ) {
      // The string is used directly as a map key, so only a bare local name such as "Number"
      // matches, with no namespace check.
      return fAS3Tags.containsKey(qualifiedName);
   }

   @Override
   public boolean isLanguageTag( String qualifiedName ) {
      // Same key-only test as the string form of isCoreDataType, against the language-tag map.
      return fCoreTags.containsKey(qualifiedName);
   }
   
   @Override
   public XMLName resolveBinding() {
      // Returns whatever is currently registered under "Binding", including a replacement made
      // through addCoreTag.
      return fCoreTags.get("Binding");
   }
   @Override
   public XMLName resolveComponent() {
      return fCoreTags.get("Component");
   }
   @Override
   public XMLName resolveMetadata() {
      return fCoreTags.get("Metadata");
   }
   @Override
   public XMLName resolveModel() {
      return fCoreTags.get("Model");
   }
   @Override
   public XMLName resolveScript() {
      return fCoreTags.get("Script");
   }
   @Override
   public XMLName resolveStyle() {
      return fCoreTags.get("Style");
   }
   @Override
   public XMLName resolveString() {
      // String and the other data types are looked up in the data-type map, not the core-tag map.
      return fAS3Tags.get("String");
   }
   @Override
   public XMLName resolveXML() {
      return fAS3Tags.get("XML");
   }
   @Override
   public XMLName resolveXMLList() {
      return fAS3Tags.get("XMLList");
   }
   @Override
   public XMLName resolveArray() {
      return fAS3Tags.get("Array");
   }
   @Override
   public XMLName resolveBoolean() {
      return fAS3Tags.get("Boolean");
   }
   @Override
   public XMLName resolveClass() {
      return fAS3Tags.get("Class");
   }
   @Override
   public XMLName resolveDate() {
      return fAS3Tags.get("Date");
   }
   @Override
   public XMLName resolveFunction() {
      return fAS3Tags.get("Function");
   }  
   @Override
   public XMLName resolveInt() {
      return fAS3Tags.get("int");
   }  
   @Override
   public XMLName resolveNumber() {
      return fAS3Tags.get("Number");
   }  
   @Override
   public XMLName resolveObject() {
      return fAS3Tags.get("Object");
   }  
   @Override
   public XMLName resolveUint() {
      return fAS3Tags.get("uint");
   }
   
   

   
}
