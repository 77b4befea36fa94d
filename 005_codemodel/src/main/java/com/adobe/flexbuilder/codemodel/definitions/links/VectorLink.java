package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.AppliedVectorDefinitionFactory;
import org.apache.flex.compiler.definitions.IAppliedVectorDefinition;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.definitions.ITypeDefinition;
import org.apache.flex.compiler.projects.ICompilerProject;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.internal.common.Serializer;
import com.adobe.flexbuilder.codemodel.internal.project.Project;
import com.adobe.flexbuilder.codemodel.project.IProject;
import com.adobe.flexbuilder.codemodel.project.IProjectSpecification;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

/**
 * A definition link for a Vector type.
 */
public class VectorLink implements IDefinitionLink
{
    //--------------------------------------------------------------------------
    //
    //  Variables
    //
    //--------------------------------------------------------------------------
    
    private IDefinitionLink fBaseTypeLink;
    /**
     * The project is not stored; it is found again from this specification when needed, because
     * projects can be replaced.
     */
    private IProjectSpecification fSpec;
    
    
    //--------------------------------------------------------------------------
    //
    //  Public API
    //
    //--------------------------------------------------------------------------
    
    /**
     * Create a new vector definition link using the information from the specified
     * vector definition node.  This link will create and return a vector definition
     * as the resolveLink target.
     * 
     * @param aProject the project that the source definition was created for
     * @param aVectorType the node that serves as the source for this link
     */
    VectorLink(IProject aProject, IAppliedVectorDefinition aVectorType)
    {
        fSpec = aProject.getSpecification();
        ITypeDefinition baseTypeDefinition = aVectorType.resolveElementType(aProject.getCompilerProject());
        fBaseTypeLink = DefinitionLinkFactory.createLink(aProject, baseTypeDefinition);
    }
    
    /**
     * Reads the object state from the specified input stream.
     * 
     * @param anInputStream the stream that contains the state data for the link.
     * @throws Exception
     */
    public VectorLink(ObjectInputStream anInputStream) throws Exception
    {
        readObjectData(anInputStream);
    }
    
    
    //--------------------------------------------------------------------------
    //
    //  Base Class Overrides
    //
    //--------------------------------------------------------------------------
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#isCurrent()
     */
    @Override
    public boolean isCurrent()
    {
        // The state of the compiler type system isn't related to the files in the project
        // (and therefore there isn't a concept of being out of date) because the compiler
        // constructs these definitions directly when asked.
        return true;
    }
	
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#resolveLink()
     */
    @Override
    public IDefinition resolveLink()
    {
        // resolveProject returns null when no specification was matched, and then no definition
        // is returned.
        IProject project = resolveProject();
        if (project == null)
            return null;
        ICompilerProject compilerProject = project.getCompilerProject();
        IDefinition elementType = fBaseTypeLink.resolveLink();
        // A new vector definition is built on every call from the current element type, which is
        // why isCurrent can always return true.
        return (IDefinition)AppliedVectorDefinitionFactory.newVector(compilerProject, (ITypeDefinition)elementType);
    }
    
    private IProject resolveProject()
    {
        // Callers must hold the code model lock before the manager is asked for a project.
        assert(CMFactoryInternal.hasLockObject());
        if (fSpec == null)
            return null;
        return CMFactoryInternal.getManager().getProjectFor(fSpec);

    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#readObjectData(java.io.ObjectInputStream)
     */
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
        // The path is matched against open projects by exact string; with no match fSpec stays
        // null, and when several match, the last one wins.
        String pPath = anInputStream.readUTF();
        
        Iterator<Project> projects = CMFactoryInternal.getManager().getProjects();
        while (projects.hasNext())
        {
            Project project = projects.next();
            IProjectSpecification specification = project.getSpecification();
            if (specification != null)
            {
                if (specification.getPath().toOSString().compareTo(pPath) == 0)
                {
                    fSpec = specification;
                }
            }
        }
        
        // The element link is read even when no project matched, so the stream stays aligned.
        fBaseTypeLink = (IDefinitionLink) Serializer.getSerializer().deserializeObject(anInputStream);           
    }
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#writeObjectData(java.io.ObjectOutputStream)
     */
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
        // A missing specification is written as an empty path so the format stays fixed; on
        // reading it matches no project path.
        anOutputStream.writeUTF(fSpec != null ? fSpec.getPath().toOSString() : "");
        Serializer.getSerializer().serializeObject(fBaseTypeLink, anOutputStream);
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Only the element type counts toward identity, so vectors of the same element type in
        // different projects are equal.
        result = prime * result + ((fBaseTypeLink == null) ? 0 : fBaseTypeLink.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof is used here, unlike the exact class check in VariableLink, so a subclass can
        // equal a VectorLink.
        if (!(obj instanceof VectorLink))
            return false;
        VectorLink other = (VectorLink)obj;
        if (fBaseTypeLink == null)
        {
            if (other.fBaseTypeLink != null)
                return false;
        }
        else if (!fBaseTypeLink.equals(other.fBaseTypeLink))
            return false;
        return true;
    }
}
