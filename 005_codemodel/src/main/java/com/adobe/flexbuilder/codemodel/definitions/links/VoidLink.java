package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A definition link for the void keyword (which isn't a type, but ActionScript also maps it
 * to one for the sake of completeness).
 */
public final class VoidLink implements IDefinitionLink
{
    //--------------------------------------------------------------------------
    //
    //  Class Variables
    //
    //--------------------------------------------------------------------------

    private static VoidLink instance;
    
    /**
     * The instance is made when the class loads, so get never returns null and needs no locking.
     */
    static
    {
        instance = new VoidLink();
    }
    
    //--------------------------------------------------------------------------
    //
    //  Class Methods
    //
    //--------------------------------------------------------------------------
    
    /**
     * Returns the single instance of the VoidLink class.
     * 
     * @return the instance of the VoidLink implementation.
     */
    public static VoidLink get()
    {
        // Callers get this shared instance rather than creating one, although the stream
        // constructor can still make separate instances.
        return VoidLink.instance;
    }
    
    
    //--------------------------------------------------------------------------
    //
    //  Public API
    //
    //--------------------------------------------------------------------------

    /**
     * Constructor for the single instance of this class.  There's nothing to create so this
     * constructor is private.
     */
    private VoidLink()
    {
    }
    
    /**
     * Reads the object state from the specified input stream.  Reading the state is trivial
     * here because the target instance is known, too.
     * 
     * @param anInputStream the stream that contains the state data for the link.
     * @throws Exception
     */
    public VoidLink(ObjectInputStream anInputStream) throws Exception
    {
        // There is no state, so nothing is read from the stream; the constructor exists so the
        // serializer can build the link from a stream the same way as the other link types.
        readObjectData(anInputStream);
    }
    
    
    //--------------------------------------------------------------------------
    //
    //  Base Class Overrides
    //
    //--------------------------------------------------------------------------
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#writeObjectData(java.io.ObjectOutputStream)
     */
    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#readObjectData(java.io.ObjectInputStream)
     */
    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#resolveLink()
     */
    @Override
    public IDefinition resolveLink()
    {
        // always void...
        return ClassDefinition.getVoidClassDefinition();
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.codemodel.definitions.links.IDefinitionLink#isCurrent()
     */
    @Override
    public boolean isCurrent()
    {
        // Void is always void, so we're always current...
        return true;
    }

}
