package com.adobe.flexbuilder.codemodel.definitions.links;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.internal.definitions.ClassDefinition;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Link to the built-in type of the undefined value; it always resolves to that one definition.
 */
public final class UndefinedLink implements IDefinitionLink
{
    /**
     * Shared by get(). Links read from a stream are new objects, and without equals they are not
     * equal to this one.
     */
    private static final UndefinedLink instance = new UndefinedLink();

    public static UndefinedLink get()
    {
        return instance;
    }

    private UndefinedLink()
    {
    }

    public UndefinedLink(ObjectInputStream anInputStream) throws Exception
    {
        // There is no state; the constructor lets the serializer rebuild the link like the others.
        readObjectData(anInputStream);
    }

    @Override
    public void writeObjectData(ObjectOutputStream anOutputStream) throws Exception
    {
    }

    @Override
    public void readObjectData(ObjectInputStream anInputStream) throws Exception
    {
    }

    /**
     * Always the same built-in definition; no project or file is consulted.
     */
    @Override
    public IDefinition resolveLink()
    {
        return ClassDefinition.getUndefinedClassDefinition();
    }

    @Override
    public boolean isCurrent()
    {
        // Nothing can go stale, since resolveLink reads no file.
        return true;
    }
}
