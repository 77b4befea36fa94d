/*
 * Caches, per prefixed tag name, the set of ActionScript attribute names that tags of one prefix
 * and namespace pair accept, and fills the cache lazily from the project's "tagInfo" index.
 * isValidEventName reads fEventMap, and on a missing key calls initializeTag. initializeTag first
 * checks the tag's resolved prefix and namespace against this database. Then, under the code-model
 * lock, it queries the index for every leading substring of the tag name and records each hit's
 * ActionScript attributes. removeTag drops one entry so the next lookup rebuilds it.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.codemodel.indices.ITagAttribute;
import com.adobe.flexbuilder.codemodel.indices.ITagInformation;
import com.adobe.flexbuilder.codemodel.indices.ITagInformationIndex;
import com.adobe.flexbuilder.codemodel.partitioner.IPartitionerConstants;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.resources.IFile;

public class NamespaceRuleDatabase implements IPartitionerConstants, INamespaceRuleDatabase{

    /**
     * Maps a tag name in "prefix:name" form to a HashSet of its ActionScript attribute names. A
     * set holding only null marks a tag the index knows that has no such attributes.
     */
    protected HashMap fEventMap = new HashMap();
    protected String fPrefix, fNamespace;
    
    public NamespaceRuleDatabase(String namespace, String prefix){
        fNamespace = namespace;
        fPrefix = prefix;
    }
    
    protected boolean initializeTag(MXMLDocument document, String tagName){
        boolean retFlag = false;
        if (tagName == null)
            return false;
        // Resolving the prefix through the document's map lets the method return before taking the
        // lock when the prefix is unbound or names another prefix or namespace.
        PrefixedXMLName sanityCheck = new PrefixedXMLName(tagName, document.getPrefixToXmlNamespaceMap());
        
        if(sanityCheck.getXmlNamespace() == null || !sanityCheck.getPrefix().equals(fPrefix) ||
                !sanityCheck.getXmlNamespace().equals(fNamespace))
            return false;
        
        // All index reads and fEventMap writes in this method happen while holding the shared
        // code-model lock.
        synchronized(CMFactory.getLockObject()){
            ITagInformationIndex index = getTagDatabase(document.getIFile());
            if (index != null){
                // Shorter names are queried too, and any the index knows get cached. For example,
                // "mx:Button" also queries "mx:Butto", "mx:Butt" and so on down to "m".
                PrefixedXMLName [] theTag = getAllPotentialTagNames(tagName, document);
                for(int d=0;d<theTag.length;d++){
                    boolean added = false;
                    // Builds the cache key with a colon only when the prefix is non-empty, the
                    // same form removeTag builds.
                    String theName = theTag[d].getPrefix() + ((theTag[d].getPrefix().length() > 0) ? ":" : "") + theTag[d].getName();
                    ITagInformation info = index.getTagInformation(theTag[d]);
                    if (info != null){
                        // map the tag name to the set of ActionScript (event) attributes it allows
                        ITagAttribute[] attr = info.getTagAttributes();
                        for (int i=0;i<attr.length;i++){
                            if (attr[i].isActionScript()){
                                addAttributeToMap(fEventMap,theName, attr[i].getName());
                                added = true;
                            }
                        }
                        // A null entry still creates the key, so isValidEventName will not
                        // re-initialise this tag and will answer false for any non-null attribute.
                        if (!added)
                            addAttributeToMap(fEventMap,theName, null);
                        // The result is true only when the full requested name itself was found,
                        // not merely one of its shorter leading substrings.
                        if (tagName.equals(theName))
                            retFlag = true;
                    }
                }
            }
        }
        return retFlag;
    }
    
    /**
     * A name of length n yields n entries; for example, "ab" gives "ab" then "a".
     */
    private PrefixedXMLName [] getAllPotentialTagNames(String tagName, MXMLDocument document){
        // every leading substring of the tag name, longest first
        ArrayList list = new ArrayList(tagName.length());
        for (int i = tagName.length(); i > 0; i--){
            String name = tagName.substring(0,i);
            list.add(new PrefixedXMLName(name, document.getPrefixToXmlNamespaceMap()));
        }
        list.trimToSize();
        PrefixedXMLName [] retVal = new PrefixedXMLName[list.size()];
        list.toArray(retVal);
        return retVal;
    }
    
    /**
     * Returns null when the file is null or has no code-model project. Otherwise it registers the
     * project with the lookup manager before fetching the index.
     */
    protected ITagInformationIndex getTagDatabase(IFile file){
        if (file != null){
            IProject curProj = CMFactory.getManager().getProjectFor(file.getProject());
            if (curProj != null){
            	MXMLPartitionerLookupManager.Instance().registerWithTagIndexOfProject(curProj);
            	ITagInformationIndex index = (ITagInformationIndex)curProj.getIndex("tagInfo");
            	return index;
            }
        }
        return null;
    }
    
    /**
     * Creates the tag's set on first use with an initial capacity of 25. Adding a name already
     * present leaves the set unchanged.
     */
    protected void addAttributeToMap(HashMap map, String tagName, String attrName){
        if (map.containsKey(tagName)){
            if (!((HashSet)map.get(tagName)).contains(attrName))
                ((HashSet)map.get(tagName)).add(attrName);
        }
        else{
            HashSet temp = new HashSet(25);
            temp.add(attrName);
            map.put(tagName, temp);
        }
    }
    
    public String getNamespaceForDatabase(){
        return fNamespace;
    }
    
    public String getPrefixForDatabase(){
        return fPrefix;
    }
    
    /**
     * When both of this database's fields hold the literal "?***?", every prefix and namespace
     * pair is accepted.
     */
    public boolean isContainedInDatabase(String prefix, String namespace){
        if ((fPrefix.equals(prefix) && fNamespace.equals(namespace)) ||
                (fPrefix.equals("?***?") && fNamespace.equals("?***?")))
            return true;
        else
            return false;
    }
    
    /**
     * Only a missing key triggers initialisation. A tag rejected by the prefix check or absent
     * from the index adds no key, so it is retried on every call and yields false.
     */
    public boolean isValidEventName(MXMLDocument document, String tagName, String attrName){
        if (!fEventMap.containsKey(tagName))
            initializeTag(document, tagName);
        if (fEventMap.get(tagName) != null)
            return ((HashSet)fEventMap.get(tagName)).contains(attrName);
        return false;
    }
    
    /**
     * A bare name gets this database's prefix so it matches keys built in initializeTag; for
     * example, prefix "mx" and tag "Button" remove "mx:Button".
     */
    public void removeTag(String tag){
        if (tag.indexOf(":") == -1)
            tag = fPrefix + ((fPrefix.length() > 0) ? ":" : "") + tag;
        fEventMap.remove(tag);
    }
    
    /**
     * This database never reports context tags.
     */
    public boolean isContextTag(String tagName){
        return false;
    }
}
