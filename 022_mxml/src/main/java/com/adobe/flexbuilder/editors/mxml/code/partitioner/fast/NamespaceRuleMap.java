/*
 * Routes one document's namespace rule queries to one MX database plus a list of further
 * NamespaceRuleDatabase instances. Context-tag and event-tag questions go only to the MX database.
 * isValidEventName resolves the tag's prefix through the document and asks the first database that
 * claims that prefix and namespace. The methods that dereference fMXDatabase need
 * setMXNamespaceRuleDatabase called first.
 */
package com.adobe.flexbuilder.editors.mxml.code.partitioner.fast;

import com.adobe.flexbuilder.codemodel.common.PrefixedXMLName;
import com.adobe.flexbuilder.editors.mxml.document.MXMLDocument;

import java.util.ArrayList;
import java.util.Iterator;

public class NamespaceRuleMap{
    
    private ArrayList fDatabaseList = new ArrayList();
    private MXNamespaceRuleDatabase fMXDatabase;
    private MXMLDocument fDocument;
    
    public NamespaceRuleMap(MXMLDocument document){
        fDocument = document;
    }
    
    public void setMXNamespaceRuleDatabase(MXNamespaceRuleDatabase db){
        fMXDatabase = db; 
    }
    
    public void addNamespaceDatabase(NamespaceRuleDatabase db){
        fDatabaseList.add(db);
    }
    
    public boolean isContextTag(String tag){
        return fMXDatabase.isContextTag(tag);
    }
    
    public PartitionType getContextTypeInformation(String tag){
        return fMXDatabase.getContextTagInformation(tag);
    }
    
    public boolean isEventTag(String tag){
        return fMXDatabase.isEventTag(tag);
    }
    
    public PartitionType getEventTagInformation(String tag){
        return fMXDatabase.getEventTagInformation(tag);
    }
    
    /**
     * The tag's prefix is resolved through the document's prefix map. The result is false when no
     * database claims the pair.
     */
    public boolean isValidEventName(String tagName, String attrName){
        PrefixedXMLName tag = new PrefixedXMLName(tagName, fDocument.getPrefixToXmlNamespaceMap());
        INamespaceRuleDatabase db = getDatabaseFor(tag.getPrefix(), tag.getXmlNamespace());
        if (db != null)
            return db.isValidEventName(fDocument, tagName, attrName);
        else
            return false;
    }
    
    public boolean hasMXRuleDatabase(){
        if (fMXDatabase != null)
            return true;
        else
            return false;
    }
    
    public boolean hasNamespaceDatabases(){
        if (fDatabaseList.size() > 0)
            return true;
        else
            return false;
    }
    
    /**
     * Checks the list before the MX database, the opposite order to getDatabaseFor; only the yes
     * or no answer is returned, so the order does not change the result.
     */
    public boolean containsNamespace(String prefix, String uri){
        Iterator it = fDatabaseList.iterator();
        while (it.hasNext()){
            INamespaceRuleDatabase db = (INamespaceRuleDatabase)it.next();
            if (db.isContainedInDatabase(prefix,uri))
                return true;
        }
        return fMXDatabase.isContainedInDatabase(prefix,uri);
    }
    
    /**
     * Returns the first database that claims the pair, or null when none does.
     */
    private INamespaceRuleDatabase getDatabaseFor(String prefix, String uri){
        Iterator it = fDatabaseList.iterator();
        // the MX database is checked before the others
        if (fMXDatabase.isContainedInDatabase(prefix, uri))
            return fMXDatabase;
        while (it.hasNext()){
            INamespaceRuleDatabase db = (INamespaceRuleDatabase)it.next();
            if (db.isContainedInDatabase(prefix,uri))
                return db;
        }
        return null;
    }
    
    /**
     * The result lists the extra databases in the order they were added, then the MX database last
     * when set. For example, two extras plus MX give length 3 with MX at index 2.
     */
    public INamespaceRuleDatabase [] getAllDatabases(){
        try{
            int size = fDatabaseList.size();
            if (hasMXRuleDatabase())
                size++;
            INamespaceRuleDatabase [] db = new INamespaceRuleDatabase[size];
            // The array is at least as large as the list, so toArray fills the front slots and
            // leaves the last one free for the MX database.
            fDatabaseList.toArray(db);
            if (hasMXRuleDatabase())
                db[fDatabaseList.size()] = fMXDatabase;
            return db;
        }
        catch (Exception e){}
        // An empty array is returned when building the array throws.
        return new INamespaceRuleDatabase[0];
    }
    
}
