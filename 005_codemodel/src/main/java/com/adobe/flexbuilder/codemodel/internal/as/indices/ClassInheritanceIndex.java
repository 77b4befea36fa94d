/*
 * Answers inheritance questions for ActionScript classes by asking the compiler project, held
 * through a weak reference, to resolve each class's base class and implemented interfaces. The two
 * lookup methods pass straight through to the class definitions' own resolve calls. The nested
 * information node reads those two lookups to expose "this", "base" and "interfaces" attributes.
 * dumpAllInheritanceInformation gathers every class in the project scope, wraps each in such a
 * node and sorts the nodes by qualified name.
 */
package com.adobe.flexbuilder.codemodel.internal.as.indices;

import org.apache.flex.compiler.common.RecursionGuard;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.IInterfaceDefinition;
import org.apache.flex.compiler.internal.projects.CompilerProject;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.definitions.filters.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.filters.GlobalFilterContext;
import com.adobe.flexbuilder.codemodel.scopes.ASScopeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Index that answers base class and implemented interface queries by
 * resolving the definitions against the compiler project.
 */
public class ClassInheritanceIndex implements IClassInheritanceIndex
{
    /**
     * Constructor
     * @param compilerProject
     */
    protected ClassInheritanceIndex(ICompilerProject compilerProject)
    {
        // The project parameter must be a CompilerProject, or the cast fails; the weak reference
        // does not keep the project reachable on its own.
        projectRef = new WeakReference<CompilerProject>((CompilerProject) compilerProject);
    }
    
    /**
     * Orders nodes by plain String.compareTo on qualified names, which is case-sensitive: "a.Z"
     * sorts before "a.b" because 'Z' (90) is below 'b' (98).
     */
    private final class ClassInheritanceInformationComparator implements Comparator<ClassInheritanceInformation>
    {
        @Override
        public int compare(ClassInheritanceInformation o1, ClassInheritanceInformation o2)
        {
            String class1 = o1.thisClass.getQualifiedName();
            String class2 = o2.thisClass.getQualifiedName();
            return class1.compareTo(class2);
        }
        
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IClassInheritanceIndex#getBaseClassDefinition(org.apache.flex.compiler.definitions.IClassDefinition, org.apache.flex.compiler.common.RecursionGuard)
     */
    @Override
    public IClassDefinition getBaseClassDefinition(IClassDefinition thisClass, RecursionGuard recursionGuard)
    {
        // Resolution is done by the class definition against the current project, so the result
        // follows the project's present state rather than any stored copy.
        return thisClass.resolveBaseClass(projectRef.get());
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.internal.as.indices.IClassInheritanceIndex#getImplementedInterfaceDefinitions(org.apache.flex.compiler.definitions.IClassDefinition, org.apache.flex.compiler.common.RecursionGuard)
     */
    @Override
    public IInterfaceDefinition[] getImplementedInterfaceDefinitions(IClassDefinition thisClass, RecursionGuard recursionGuard)
    {
        // May hold null entries for interfaces that did not resolve; getInterfaces below handles
        // them.
        return thisClass.resolveImplementedInterfaces(projectRef.get());
    }
    
    @Override
    public String getIndexID()
    {
        return IClassInheritanceIndex.ID;
    }

    /**
     * Computes nothing up front, so each attribute read resolves the base class or interfaces
     * again through the parent index.
     */
    private static class ClassInheritanceInformation implements IAdaptableNode
    {
        private IClassDefinition thisClass;
        private ClassInheritanceIndex parent;
        
        public ClassInheritanceInformation(IClassDefinition thisClass, ClassInheritanceIndex parent)
        {
            this.thisClass = thisClass;
            this.parent = parent;
        }
        
        public String[] getInterfaces()
        {
            // Passes a null guard because these lookups forward straight to the resolve calls.
            final IInterfaceDefinition[] interfaces = parent.getImplementedInterfaceDefinitions(thisClass, null);

            final String[] result = new String[interfaces.length];
            for (int i = 0; i < interfaces.length; i++)
            {
                if (interfaces[i] != null)
                {
                    result[i] = interfaces[i].getQualifiedName();
                }
                else
                {
                    // An unresolved interface is written as the literal text "null", so it still
                    // takes a slot and sorts among the real names.
                    result[i] = "null";
                }
            }
            return result;
        }

        @Override
        public String getAdaptableName()
        {
            return "inheritanceInformation";
        }

        @Override
        public IAdaptableNode[] getAdaptableChildren()
        {
            return null;
        }

        @Override
        public String[] getAdaptableAttributes()
        {
            // "base" is advertised only when the base class resolves, which keeps the attribute
            // list in step with getAdaptableAttribute.
            IClassDefinition baseClass = parent.getBaseClassDefinition(thisClass, null);
            if (baseClass == null)
            {
                return new String[] { "this", "interfaces" };
            }
            else
            {
                return new String[] { "this", "base", "interfaces" };
            }
        }

        @Override
        public String getAdaptableAttribute(String attribute)
        {
            if (attribute.equals("this"))
            {
                return thisClass.getQualifiedName();
            }
            // When the base class does not resolve, this branch falls through to the final return
            // null.
            if (attribute.equals("base"))
            {
                IClassDefinition baseClass = parent.getBaseClassDefinition(thisClass, null);
                if (baseClass != null)
                {
                    return baseClass.getQualifiedName();
                }
            }
            else if (attribute.equals("interfaces"))
            {
                String[] inames = getInterfaces();
                // Sorting makes the output independent of declaration order: interfaces b.IB then
                // a.IA give "a.IA,b.IB,".
                Arrays.sort(inames);
                final StringBuilder allSubNames = new StringBuilder();
                for (int i = 0; i < inames.length; i++)
                {
                    allSubNames.append(inames[i]);
                    // Every name, the last included, is followed by a comma, and no interfaces
                    // gives an empty string.
                    allSubNames.append(",");
                }
                return allSubNames.toString();
            }
            // Any attribute name other than the three listed also ends here with null.
            return null;
        }
    }
    
    public List<IAdaptableNode> dumpAllInheritanceInformation()
    {        
        // Excluded classes are switched on just below, so the dump covers every class the filter
        // finds, not only the included ones.
        final ASDefinitionFilter allClasses = ASDefinitionFilter.createAllClassesFilter(GlobalFilterContext.get());
        final ArrayList<IDefinition> defs = new ArrayList<IDefinition>();
        
        allClasses.setIncludeExcludedClasses(true);
        ASScopeUtils.findAllDefinitions(projectRef.get().getScope(),
                                    projectRef.get(),
                                    allClasses,
                                    defs);
        
        final List<ClassInheritanceInformation> values = new ArrayList<ClassInheritanceInformation>();

        for (IDefinition def : defs)
        {
            // The all-classes filter is expected to yield only class definitions; the assert
            // checks this only when assertions are enabled.
            assert (def instanceof IClassDefinition);
            values.add(new ClassInheritanceInformation((IClassDefinition) def, this));
        }
        
        ClassInheritanceInformation[] valueArray = values.toArray(new ClassInheritanceInformation[0]);
        ClassInheritanceInformationComparator comparator = new ClassInheritanceInformationComparator();
        // Arrays.sort on objects is stable, so two classes with the same qualified name keep the
        // order in which the scope search found them.
        Arrays.sort(valueArray, comparator);
        
        // The list is fixed-size and backed by the sorted array, so add and remove on it throw.
        return Arrays.asList(valueArray);
    }

    /**
     * Shared with no subclass state beyond this field; every lookup reads the project through it
     * at call time.
     */
    protected final WeakReference<CompilerProject> projectRef;
    
}
