/*
 * Null-object implementation of IInvisibleCompilationUnit, offered as one shared INSTANCE for
 * places that need a unit object but must never use it. Every method asserts false, so with
 * assertions enabled any call fails with an AssertionError. With assertions disabled, the methods
 * return null, false, an empty set or nothing, and do no work.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.common.IDefinitionPriority;
import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.projects.ICompilerProject;
import org.apache.flex.compiler.targets.ITarget;
import org.apache.flex.compiler.units.ICompilationUnit;
import org.apache.flex.compiler.units.IInvisibleCompilationUnit;
import org.apache.flex.compiler.units.requests.IABCBytesRequestResult;
import org.apache.flex.compiler.units.requests.IFileScopeRequestResult;
import org.apache.flex.compiler.units.requests.IOutgoingDependenciesRequestResult;
import org.apache.flex.compiler.units.requests.IRequest;
import org.apache.flex.compiler.units.requests.ISWFTagsRequestResult;
import org.apache.flex.compiler.units.requests.ISyntaxTreeRequestResult;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class NilInvisibleCompilationUnit implements IInvisibleCompilationUnit
{
    /**
     * The only instance; the constructor is private, so callers can compare against INSTANCE by
     * identity.
     */
    public static final IInvisibleCompilationUnit INSTANCE = new NilInvisibleCompilationUnit();

    private NilInvisibleCompilationUnit()
    {
    }

    @Override
    public ICompilerProject getProject()
    {
        // With assertions off this returns null, so a caller sees no project rather than an error.
        assert false : "This method should never be called!" ;
        return null ;
    }

    @Override
    public IRequest<ISyntaxTreeRequestResult, ICompilationUnit> getSyntaxTreeRequest()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public IRequest<IFileScopeRequestResult, ICompilationUnit> getFileScopeRequest()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public IRequest<IOutgoingDependenciesRequestResult, ICompilationUnit> getOutgoingDependenciesRequest()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public IRequest<IABCBytesRequestResult, ICompilationUnit> getABCBytesRequest()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public IRequest<ISWFTagsRequestResult, ICompilationUnit> getSWFTagsRequest()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    /**
     * The name list getters declare InterruptedException only to match the interface; these bodies
     * never wait.
     */
    public List<String> getShortNames() throws InterruptedException
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public List<String> getQualifiedNames() throws InterruptedException
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public String getName()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public String getAbsoluteFilename()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public List<IDefinition> getDefinitionPromises()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    public ICompilationUnit.UnitType getCompilationUnitType()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }
    
    /**
     * Returns false without reading or changing either map when assertions are off.
     */
    public boolean clean(Map<ICompilerProject, Set<File>> invalidatedSWCFiles, Map<ICompilerProject, Set<ICompilationUnit>> cusToUpdate, boolean clearFileScope)
    {
        assert false : "This method should never be called!" ;
        return false ;
    }
    
    public IDefinitionPriority getDefinitionPriority()
    {
        assert false : "This method should never be called!" ;
        return null ;
    }

    public void clearProject()
    {
        assert false : "This method should never be called!" ;
    }

    /**
     * These void build methods simply return when assertions are off, so nothing is built, waited
     * on or added to the problem collection.
     */
    public void waitForBuildFinish(Collection<ICompilerProblem> problems, ITarget.TargetType targetType) throws InterruptedException
    {
        assert false : "This method should never be called!" ;
        return ;
    }

    public void startBuildAsync(ITarget.TargetType targetType)
    {
        assert false : "This method should never be called!" ;
        return ;
    }

    public boolean isBuiltinCompilationUnit()
    {
        assert false : "This method should never be called!" ;
        return false ;
    }

    /**
     * Both flag queries report false when assertions are disabled.
     */
    public boolean isInvisible()
    {
        assert false : "This method should never be called!" ;
        return false ;
    }

    public void getCompilerProblems(Collection<ICompilerProblem> problems) throws InterruptedException
    {
        assert false : "This method should never be called!" ;
        return ;
    }

    @Override
    public void clean()
    {
        assert false : "This method should never be called!" ;
        return ;
    }

    @Override
    public void remove()
    {
        assert false : "This method should never be called!" ;
        return ;
    }

    public Collection<String> getEmbeddedFilenames() {
        assert false : "This method should never be called!" ;
        // Unlike the other collection getters, this one returns an empty set rather than null when
        // assertions are off.
        return Collections.emptySet();
    }
}
