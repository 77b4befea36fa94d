package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.common.PrefixMap;
import org.apache.flex.compiler.common.PrefixedXMLName;
import org.apache.flex.compiler.common.XMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Base implementation for {@link IFlexInformationStore}.
 * Where possible, define commonly reused component structures here
 * to be reused by versions.
 */
public abstract class BaseFlexInformationStore implements IFlexInformationStore {

   /** A map of all possible tags in the language */
   protected HashMap<XMLName, ExtraTagInformation> fTags = new HashMap<XMLName, ExtraTagInformation>();
   /** Maps a parent-tag name to the set of child-tag information allowed in that context. */
   protected HashMap<XMLName, HashSet<ExtraTagInformation>> fContextTags = new HashMap<XMLName, HashSet<ExtraTagInformation>>();
      
   /**
    * Resolves the raw prefixed name through the root tag's prefix map, so the same prefix can name
    * different tags in different documents; a prefix not found in the map gives a name that
    * matches no key.
    */
   public ExtraTagInformation getTagInformation( String rawTagName, IMXMLDataProvider provider ) {
      PrefixMap prefixToXmlNamespaceMap = provider.getRootTagNamespaceMap();
      XMLName tagName = new PrefixedXMLName(rawTagName, prefixToXmlNamespaceMap);  
      return fTags.get(tagName);
   }
   
   /**
    * Lookup order: a child entry under the given context tag wins, then the flat tag map, then the
    * context keys and the children of every context. A null context skips only the first step.
    */
   public ExtraTagInformation getTagInformation( XMLName tagName, XMLName contextTag, IMXMLDataProvider provider ) {
      if (contextTag != null) {
         HashSet<ExtraTagInformation> set = fContextTags.get(contextTag);
         if (set != null) {
            Iterator<ExtraTagInformation> it = set.iterator();
            while (it.hasNext()) {
               ExtraTagInformation next = it.next();
               if (next.getName().equals(tagName)) {
                  return next;
               }
            }
         }
      }
      ExtraTagInformation retVal = fTags.get(tagName);
      // Reached only when the flat map has no entry; a name present in fTags is returned as it
      // stands, with no merging.
      if (retVal == null) {
         // consult context keys
         Iterator<XMLName> it = fContextTags.keySet().iterator();
         ExtraTagInformation retVal2 = null;
         while (it.hasNext()) {
            XMLName next = it.next();
            if (next.equals(tagName)) {
               // Builds a fresh entry for a tag used as a context key, with that context's allowed
               // children as its child tags, so the stored sets are not changed.
               retVal2 = new ExtraTagInformation(next);
               HashSet<ExtraTagInformation> contextSet = fContextTags.get(next);
               Iterator<ExtraTagInformation> iter = contextSet.iterator();
               while (iter.hasNext()) {
                  retVal2.addChildTag(iter.next());
               }
            }
         }

         // Returns at the first child entry whose name matches. Iteration over a HashMap and
         // HashSet has no fixed order, so if several contexts hold the same child name, which one
         // is used can vary.
         Iterator<Map.Entry<XMLName, HashSet<ExtraTagInformation>>> xit = fContextTags.entrySet().iterator();
         while (xit.hasNext()) {
            Map.Entry<XMLName, HashSet<ExtraTagInformation>> entry = xit.next();
            if (entry != null) {
               Iterator<ExtraTagInformation> iterator = entry.getValue().iterator();
               while (iterator.hasNext()) {
                  ExtraTagInformation next = iterator.next();
                  if (next.getName().equals(tagName)) {
                     // if we found one, and we already found a context match (retVal2 != null)
                     // then we need to merge the matches together into retVal2.. otherwise
                     // the match itself is returned
                     if (retVal2 != null) {
                        // Merging adds the child entry's attributes to the built entry; the
                        // child's own child tags are not copied.
                        ITagAttribute[] attrs = next.getTagAttributes();
                        for (int i = 0; i < attrs.length; i++) {
                           retVal2.addAttribute(attrs[i]);
                        }
                        return retVal2;
                     } else {
                        return next;
                     }
                  }
               }
            }
         }
         if (retVal2 != null) {
            return retVal2;
         }
      }
      return retVal;
   }
}
