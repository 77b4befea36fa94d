/*
 * Keeps two lookup tables of variable definitions: one from short name to every variable with that
 * name, and one from qualified name to a single variable. addVariable and deleteVariable update
 * both tables together. The getters read them and assert that the code model lock is held.
 * getByAsIsName qualifies a name against each imported package in turn before trying it as already
 * qualified.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IVariableNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class VariableNameIndex extends BaseDefinitionIndex
    implements IVariableNameIndex
{
        /**
         * Each value is a LinkedList because several variables can share one short name;
         * getByShortName casts to that type.
         */
        protected HashMap fShortNameIndex;        // by short name
        /**
         * Holds one variable per qualified name, so adding a second variable with the same
         * qualified name replaces the first.
         */
        protected HashMap fQualifiedNameIndex;    // by qualified name

        //=========================== Constructor ===============================

        public VariableNameIndex()
        {
                // Both maps must exist before any add or lookup, so the constructor creates them
                // through reset.
                reset();
        }

        protected void reset()
        {
                fShortNameIndex = new HashMap();

                // Straight mapping.  No need for selective filtering by type
                fQualifiedNameIndex = new HashMap();
        }

        //=========================== Public Methods ========================

        public IVariable[] getByShortName(String shortName)
        {
                assert (CMFactory.hasLockObject());


                LinkedList l = (LinkedList)fShortNameIndex.get(shortName);
                // A missing or emptied list yields an empty array rather than null, so callers can
                // loop without a null check.
                if (l == null || l.isEmpty())
                    return new IVariable[0];

                return (IVariable[])l.toArray(new IVariable[0]);
        }

        public IVariable getByQualifiedName(String qualifiedName)
        {
                assert (CMFactory.hasLockObject());

                return (IVariable)fQualifiedNameIndex.get(qualifiedName);
        }

        /**
        * Intermediate step in resolving an unqualified name used within a body
        *
        * @param asIsName the name as written in source
        * @param importedPackages Packages imported from standard imports
        * @return variable (null if not found)
        */
        public IVariable getByAsIsName(String asIsName, List importedPackages)
        {
                assert (CMFactory.hasLockObject());

                IVariable res = null;

                for (Iterator it = importedPackages.iterator(); it.hasNext(); )
                {
                    ASImportTarget target = new ASImportTarget((String)it.next());
                    String qualifiedName = target.getQualifiedName(asIsName);
                    if (qualifiedName == null)
                        continue;

                    // The first imported package whose qualified form names a known variable wins,
                    // so the order of importedPackages decides between clashing names.
                    res = getByQualifiedName(qualifiedName);
                    if (res != null) break;
                }
                if (res != null) return res;

                // With no import match, including an empty import list, the name is tried as if it
                // were already fully qualified.
                res = getByQualifiedName(asIsName);
                if (res != null) return res;

                return res;
        }

        public IVariable[] getAllVariables()
        {
                assert (CMFactory.hasLockObject());

                return (IVariable[])fQualifiedNameIndex.values().toArray(new IVariable[0]);
        }

        public String getIndexID()
        {
                return "variableName";
        }


        public void addVariable(IVariable var)
        {
                addToLinkedListInHashMap(fShortNameIndex, var.getName(), var);
                fQualifiedNameIndex.put(var.getQualifiedName().intern(), var);
        }

        public void deleteVariable(IVariable var)
        {
                removeFromLinkedListInHashMap(fShortNameIndex, var.getName(), var);
                // Removal is by key, so whatever variable is stored under this qualified name is
                // dropped, even a different object than var.
                fQualifiedNameIndex.remove(var.getQualifiedName());
        }

        public void beforeReset()
        {
                reset();
        }
}
