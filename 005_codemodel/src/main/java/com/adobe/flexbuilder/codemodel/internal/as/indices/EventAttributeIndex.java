/*
 * Gathers event metadata from every class the index knows. Each query walks all non-excluded
 * classes and reads each class's event definitions from the project's workspace, so nothing is
 * cached between calls. The caller must hold the code-model lock, which each query asserts on
 * entry.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IEventDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.indices.IEventAttributeIndex;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventAttributeIndex extends BaseDefinitionIndex<IClassDefinition> implements IEventAttributeIndex
{

    /**
     * Constructor
     * @param compilerProject
     */
    protected EventAttributeIndex(ICompilerProject compilerProject)
    {
        // Indexes classes, not events; events are reached through each class at query time.
        super(compilerProject, new IClassDefinition[0], ASDefinitionFilter.ClassificationValue.CLASSES);
    }

    @Override
    public String getIndexID()
    {
        // Literal ID string for this index.
        return "eventAttributes";
    }

    @Override
    public String[] getEventNames()
    {
        // Checked only when assertions are enabled; the walk below reads shared project state.
        assert (CMFactoryInternal.hasLockObject());
        // A set removes repeats: two classes that both declare "click" give a single "click", and
        // the array order is not defined.
        final Set<String> eventNames = new HashSet<String>();
        for (IClassDefinition c : getAllDefinitions(false))
        {
            for (IEventDefinition e : c.getEventDefinitions(projectRef.get().getWorkspace()))
            {
                eventNames.add(e.getBaseName());
            }
        }
        return eventNames.toArray(new String[0]);
    }

    @Override
    public IEventDefinition[] getAllEvents()
    {
        assert (CMFactoryInternal.hasLockObject());
        // Unlike getEventNames, a list keeps every definition, so the same event name from two
        // classes appears twice.
        final List<IEventDefinition> events = new ArrayList<IEventDefinition>();
        for (IClassDefinition c : getAllDefinitions(false))
        {
            for (IEventDefinition e : c.getEventDefinitions(projectRef.get().getWorkspace()))
            {
                events.add(e);
            }
        }
        return events.toArray(new IEventDefinition[0]);
    }

    @Override
    public boolean hasEventName(String name)
    {
        assert (CMFactoryInternal.hasLockObject());
        // Stops at the first class whose events contain the name; the match is exact and
        // case-sensitive.
        for (IClassDefinition c : getAllDefinitions(false))
        {
            for (IEventDefinition e : c.getEventDefinitions(projectRef.get().getWorkspace()))
            {
                if (e.getBaseName().equals(name))
                    return true;
            }
        }
        return false;
    }

}
