package com.adobe.flexbuilder.codemodel.internal.common;

import org.apache.flex.utils.ISerializable;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;

/**
 * Utility class for serializing objects.
 */
public class Serializer
{
    // Singleton instance 
    private static Serializer fInstance;
    
    /**
     * Get the singleton instance.
     * 
     * @return Serializer instance.
     */
    public static Serializer getSerializer()
    {
        if(fInstance == null)
        {
            fInstance = new Serializer();   
        }
        
        return fInstance;
    }

    /**
     * Serialize the object.
     * 
     * @param aISerializable - a serializable object
     * @param anOutputStream - object output stream
     */
    public void serializeObject(ISerializable aISerializable, ObjectOutputStream anOutputStream) throws Exception
    {
        // Stream layout: a presence flag, then the class name, then the object's own data. A null
        // object writes only false.
        anOutputStream.writeBoolean(aISerializable != null);
        
        if(aISerializable != null)
        {
            // The full class name is stored so deserializeObject can rebuild the object by
            // reflection. Renaming or moving a class breaks reading streams already written.
            anOutputStream.writeUTF(aISerializable.getClass().getName());
            aISerializable.writeObjectData(anOutputStream);   
        }
    }
    
    /**
     * Deserialize the object.
     * 
     * @param anInputStream - an object input stream
     * @return ISerializable - a deserialized object
     */
    public ISerializable deserializeObject(ObjectInputStream anInputStream) throws Exception
    {
        boolean validObject = anInputStream.readBoolean();
        
        if(validObject)
        {
            String name = anInputStream.readUTF();
            
            // Each serialized class needs a public constructor taking an ObjectInputStream that
            // reads its own data, as SWCTypeComment has. getConstructor finds public constructors
            // only.
            Class<?>[] argTypes = new Class[] { ObjectInputStream.class };
            Object[] objects = new Object[] { anInputStream };
            
            Class<?> cls = Class.forName(name);
            Constructor<?> ct = cls.getConstructor(argTypes);
            // Any exception thrown by that constructor arrives wrapped in an
            // InvocationTargetException.
            return (ISerializable) ct.newInstance(objects);   
        }
        else
        {
            return null; 
        }
        
    }

}
