/*
 * Writes a comment ref as a presence flag, its class name and the ref's own data, and reads it
 * back by reflection. Deserializing needs a public constructor on the named class that takes an
 * ObjectInputStream; if there is none, getConstructor throws NoSuchMethodException.
 */
package com.adobe.flexbuilder.codemodel.internal.asdoc;

import org.apache.flex.utils.ISerializable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

public class CommentRefSerializer
{
    
    public static void serialize(ICommentRef ref, ObjectOutputStream stream) throws Exception
    {
        // The flag lets null refs round-trip: false is written with nothing after it.
        stream.writeBoolean((ref != null));
        if (ref != null)
        {
            stream.writeUTF(ref.getClass().getName());
            ref.writeObjectData(stream);
        }
    }

    public static ICommentRef deserialize(ObjectInputStream stream) throws IOException, Exception
    {
        if (stream.readBoolean())
        {
            String clazz = stream.readUTF();
            Class[] arguments = new Class[]{ObjectInputStream.class};
            Object[] values = new Object[]{stream};
            // The class is loaded by name, so it must be on the classpath when the stream is read.
            Class<?> childClass = Class.forName(clazz);
            Constructor<?> constructor = childClass.getConstructor(arguments);
            ISerializable newChild = (ISerializable)constructor.newInstance(values);
            // An object that isn't an ICommentRef is built and then dropped, and null is returned.
            if (newChild instanceof ICommentRef)
                return (ICommentRef)newChild;
        }
        return null;
    }
    
}
