/*
 * Records a search hit as a located occurrence of a definition, together with flags that classify
 * the hit. Every instance starts with a potential of 1.0 unless it is copied from another.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

public class DefinitionOccurrence extends DefinitionRelativeLocation
    implements IDefinitionOccurrence
{
    private IDefinition fDefinition;
    private boolean fIsInstance = false;
    private boolean fIsDecl = false;
    private boolean fIsAccessorMatch = false;
    private boolean fIsReference = false;

    public DefinitionOccurrence(String path, int start, int end)
    {
        super(path, start, end);
        fPotential = 1.0;
    }

    public DefinitionOccurrence(IOccurrence occurrence)
    {
        super(occurrence);
        fPotential = 1.0;
    }

    /**
     * This copies the path, offsets, definition, flags and potential. The base class's node,
     * container and containing definition are not copied, so they start out null.
     */
    public DefinitionOccurrence(DefinitionOccurrence right)
    {
        super(right.fPath, right.fStart, right.fEnd);

        this.fDefinition = right.fDefinition;
        this.fIsInstance = right.fIsInstance;
        this.fIsDecl = right.fIsDecl;
        this.fIsAccessorMatch = right.fIsAccessorMatch;
        this.fIsReference = right.fIsReference;
        this.fPotential = right.fPotential;
    }

    public void setIsInstance(boolean isDefinition)
    {
        fIsInstance = isDefinition;
    }

    public boolean isInstance()
    {
        return fIsInstance;
    }

    /**
     * Setting this to true also clears the reference flag, and setIsReference does the reverse.
     * The setters therefore never leave both flags true. Setting either one to false leaves the
     * other unchanged.
     */
    public void setIsDeclaration(boolean isDecl)
    {
        fIsDecl = isDecl;
        if ( fIsDecl ) {
            fIsReference = !isDecl;
        }
    }

    public boolean isDeclaration()
    {
        return fIsDecl;
    }

    public void setIsAccessorMatch( boolean isMatch ) {
        fIsAccessorMatch = isMatch;
    }

    public boolean isAccessorMatch() {
        return fIsAccessorMatch;
    }

    public void setIsReference( boolean isRef ) {
        fIsReference = isRef;
        if ( fIsReference ) {
            fIsDecl = !isRef;
        }
    }

    public boolean isReference() {
        return fIsReference;
    }

    public void setDefinition(IDefinition definition)
    {
        fDefinition = definition;
    }

    public IDefinition getDefinition()
    {
        return fDefinition;
    }
}
