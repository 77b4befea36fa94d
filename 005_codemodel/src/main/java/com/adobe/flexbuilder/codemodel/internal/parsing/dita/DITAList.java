/*
 * Holds, for one SWC file path, a map from package name to DITA entry, and resolves ASDoc comments
 * by choosing which package's entry to ask. getComment tries three routes in order and moves on
 * whenever a route finds no entry. First come package or file level types, functions, variables
 * and namespaces, looked up by their own package. Next come functions, variables and namespaces
 * inside a type, looked up by the enclosing type's package. Last come events and styles, looked up
 * by the package of the definition they decorate.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.dita;

import org.apache.flex.compiler.asdoc.IASDocComment;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IMetadataDefinition;
import org.apache.flex.compiler.definitions.INamespaceDefinition;
import org.apache.flex.compiler.definitions.IStyleDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.definitions.IVariableDefinition;
import org.apache.flex.swc.dita.IDITAEntry;
import org.apache.flex.swc.dita.IDITAList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DITAList implements IDITAList
{
    /**
     * Entries for the unnamed package are looked up under the "__Global__" key.
     */
    private Map<String, IDITAEntry> fLocations;
    private static final String GLOBAL = "__Global__";
    private String fSwcFilePath;

    public DITAList(String name)
    {
        fLocations = new HashMap<String, IDITAEntry>();
        fSwcFilePath = name;
    }

    public void setPackageLocation(String pkgName, String location)
    {
        // Each entry is given this list. Setting the same package again replaces the earlier
        // entry.
        fLocations.put(pkgName, new DitaEntry(this, pkgName, location));
    }

    String getSWCFilePath()
    {
        return fSwcFilePath;
    }

    public List<IDITAEntry> getEntries()
    {
        // Returns a new list each call, in the HashMap's unspecified order.
        return new ArrayList<IDITAEntry>(fLocations.values());
    }

    public Iterator<String> getKeyIterator()
    {
        // The iterator runs over the live key set, so adding a package while iterating can throw
        // ConcurrentModificationException.
        return fLocations.keySet().iterator();
    }

    public boolean hasEntries()
    {
        if (fLocations.size() > 0)
            return true;
        return false;
    }

    public IDITAEntry getEntry(String pkgName)
    {
        // An empty name maps to the global key. A null name throws NullPointerException here.
        if (pkgName.isEmpty())
        {
            return fLocations.get(GLOBAL);
        }
        else
        {
            return fLocations.get(pkgName);
        }
    }

    @Override
    public IASDocComment getComment(IDefinition definition) throws Exception
    {
        if ((definition instanceof ITypeDefinition ) ||
            (definition instanceof IFunctionDefinition && 
             (((IFunctionDefinition) definition).getFunctionClassification() == IFunctionDefinition.FunctionClassification.PACKAGE_MEMBER ||
             ((IFunctionDefinition) definition).getFunctionClassification() == IFunctionDefinition.FunctionClassification.FILE_MEMBER)) ||
            (definition instanceof IVariableDefinition && 
             (((IVariableDefinition)definition).getVariableClassification() == IVariableDefinition.VariableClassification.PACKAGE_MEMBER ||
             ((IVariableDefinition)definition).getVariableClassification() == IVariableDefinition.VariableClassification.FILE_MEMBER)) ||
            (definition instanceof INamespaceDefinition && 
            (((INamespaceDefinition)definition).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.PACKAGE_MEMBER ||
             ((INamespaceDefinition)definition).getNamespaceClassification() == INamespaceDefinition.NamespaceClassification.FILE_MEMBER)))
        {
            String pkgName = definition.getPackageName();
            // This mapping matches what getEntry already does for an empty name.
            if (pkgName.isEmpty())
                pkgName = GLOBAL;
            IDITAEntry od = this.getEntry(pkgName);
            // With no entry for the package, a package-level function, variable or namespace still
            // goes on to the enclosing-type check below.
            if (od != null)
            {
                return od.getComment(definition);
            }
        }
        
        // handle function, variable, namespace - definitions that can be in Type Definitions also. 
        if ((definition instanceof IFunctionDefinition) || 
            (definition instanceof IVariableDefinition) ||
            (definition instanceof INamespaceDefinition))
        {
            // members of a type take their comment from the entry of the type's package
            IDefinition td = definition.getAncestorOfType(ITypeDefinition.class);

            if (td != null)
            {
                IDITAEntry od = this.getEntry(td.getPackageName());
                if (od != null)
                {
                    return od.getComment(definition);
                }
            }
        }

        if ((definition instanceof IEventDefinition) || (definition instanceof IStyleDefinition) )
        {
            // events and styles take their comment from the package of the decorated definition
            IMetadataDefinition ed = (IMetadataDefinition) definition;
            IDefinition parent = ed.getDecoratedDefinition();
            if (parent != null)
            {
                IDITAEntry od = this.getEntry(parent.getPackageName());
                if (od != null)
                {
                    return od.getComment(ed);
                }
            }
        }

        // Null means no route found both a suitable definition and an entry for its package.
        return null;
    }
}
