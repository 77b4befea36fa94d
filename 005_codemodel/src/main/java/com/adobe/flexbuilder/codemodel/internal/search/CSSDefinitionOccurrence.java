/*
 * Occurrence of a definition found in CSS text, reported as a reference and as neither
 * declaration, instance nor accessor match. Its definition is attached afterwards through
 * setDefinition, and getDefinition returns null until then.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.search.IDefinitionOccurrence;
import com.adobe.flexbuilder.codemodel.search.IOccurrence;

public class CSSDefinitionOccurrence extends DefinitionRelativeLocation implements IDefinitionOccurrence {

    private IDefinition fDefinition;

    public CSSDefinitionOccurrence(IOccurrence other) {
        super(other);
    }
    @Override
    public boolean isInstance() {
        return false;
    }

    @Override
    public boolean isDeclaration() {
        return false;
    }

    @Override
    public boolean isAccessorMatch() {
        return false;
    }

    @Override
    public boolean isReference() {
        return true;
    }
    @Override
    public IDefinition getDefinition() {
        return fDefinition;
    }
    /**
     * Called by CSSDefinitionVerifier once a match is confirmed.
     */
    public void setDefinition(IDefinition definition) {
        fDefinition = definition;
    }


}
