/*
 * Holds one operation argument: its declared data type, the entity that type resolves to, and its
 * value as JSON text or as a blob read from a file. Calling setDataType resolves the type name
 * against the fiber type map or the supplied entity collection, then updates the entity name, the
 * complex flag and the array flag on the shared OperationTypeInfo. getASObject parses the text
 * value and builds ASObject graphs, typed arrays or plain strings for sending. The type given at
 * construction is kept so hasTypeChanged can compare against it and restoreOriginal can return to
 * it.
 */
package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.internal.ASTypeToJavaObjectEnum;
import com.adobe.flexbuilder.json.JSONArray;
import com.adobe.flexbuilder.json.JSONException;
import com.adobe.flexbuilder.json.JSONObject;
import com.adobe.flexbuilder.json.JSONTokener;

import fiber.core.api.entity.DataProperty;

import flex.messaging.io.amf.ASObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Assert;

public class ArgumentInfo 
{
    /**
     * Type name as built at construction, including any "[]" suffix; restoreOriginal passes it
     * back to setDataType.
     */
    private String _originalEntityName = null;
    private boolean _originalWasArray = false;
    /**
     * Resolved entity; it sets both _entityName and _isComplex through setArgumentEntity.
     */
    private IDataType _argumentEntity = null;
    private OperationTypeInfo _argumentEntityInfo = null;
    private String _argumentValue = null;
    private byte[] _argumentBlobValue = null;
    private String _argumentBlobFileName = null;
    /**
     * Copy of _argumentValue with carriage returns, newlines and tabs turned into spaces, kept in
     * step by setArgumentValue.
     */
    private String _noNewLineArgumentValue = null;
    /**
     * True for IComplexType and IUnknownType entities; getASObject uses it to choose between
     * object parsing and primitive-array building for "[...]" values.
     */
    private boolean _isComplex = false;
    /**
     * Set from the entity (the AS type for simple types, the entity name otherwise) and
     * overwritten with "opaque" when the data type is exactly "Object".
     */
    private String _entityName = null;
    private String _dataType = null;
    private static final String _OBJECT = "Object";
    private String _typeWithoutArraySuffix;
	private Collection<IComplexType> entities;
	
	public Collection<IComplexType> getEntities() {
		return entities;
	}

	public void setEntities(Collection<IComplexType> entities) {
		this.entities = entities;
	}

    
    
	/**
	 * The call order matters: entity info must be set before setDataType writes its array flag,
	 * the entity must be set first to supply _entityName, and the entities must be set before
	 * setDataType looks names up in them.
	 */
	public ArgumentInfo(IDataType argumentEntity, OperationTypeInfo argumentEntityInfo, Collection<IComplexType> entities)
    {
    	this.setArgumentEntityInfo(argumentEntityInfo);
        this.setArgumentEntity(argumentEntity);
		this.setEntities(entities);
        // For an entity named "Customer" whose info says array, this passes "Customer[]";
        // setDataType then resolves the entity again from that name and writes the array flag back
        // from the suffix.
        this.setDataType(_entityName + (argumentEntityInfo.getIsArray() ? "[]" : ""));
        this.setArgumentValue("");
        
        //remember the original type so restoreOriginal can undo type changes
        setOriginalEntityName(getDataType());
        setOriginalWasArray(argumentEntityInfo.getIsArray());
    }
    
	public boolean hasTypeChanged()
	{
		// Fiber type names are mapped to their AS names first, so a fiber name and its AS name
		// count as the same type.
		String name = FiberToASTypeMap.isFiberType(getEntityName())?FiberToASTypeMap.getASType(getEntityName()):getEntityName();
		// Example: original "Customer[]" with originalWasArray true, then setDataType("Customer")
		// turns the array flag off, so the names match but the flags differ and the result is
		// true.
		if((getOriginalEntityName().replaceAll("\\[\\]", "").equals(name)) && (getOriginalWasArray() == this.isArray()) ) return false;
		return true;
	}
	
	public boolean hasChanged()
	{
		return this.hasTypeChanged();
	
	}
    
    
    
    public Object getASObject()
    {
        return getASObject(getArgumentValue());
    }
     
    /**
     * Returns null for the text "null" in any case and an empty String for blank input. Text
     * starting with '[' becomes an Object[] of objects for complex types, or a primitive array for
     * other types. Any other text is parsed as a JSON object. A JSON parse error is logged and the
     * result is null.
     */
    @SuppressWarnings("unchecked")
    public Object getASObject(String value)
    {
            
        if(value.equalsIgnoreCase("null")) 
            return null;
            
        JSONTokener jsonTokener = new JSONTokener(value);
        value = value.trim();
          
        try{ 
            if(value.equals( "") )
                 return new String( "" );
                 
             if(value.charAt(0) == '[') 
             {
                 if(isComplex()) 
                 {
                     JSONArray jsonArray = new JSONArray( jsonTokener );
                     return introspectArray(jsonArray, getArgumentEntity());
                 }
                 else
                 {
                     // This branch builds the array from getArgumentValue(), not from the value
                     // parameter.
                     return getPrimitiveArray(getTypeWithoutArraySuffix(), getArgumentValue());
                 } 
             }
            else
             {
                    JSONObject jsonObject = new JSONObject( jsonTokener );
                    return introspectObject(jsonObject, getArgumentEntity());
             }
        }catch(JSONException je)
         {
             DCDServicePlugin.log(je.getLocalizedMessage(), je);
         }
         
        return null;
    }
    
    /**
     * Only a JSONArray counts here; JSON objects and scalars give false.
     */
    private boolean isArray(Object result)
     {
         return (result instanceof JSONArray);
     }
    
    /**
     * Nested arrays are walked recursively with the same entity. JSON objects inside them are
     * built as ASObjects for that entity, and every other element is stored as its toString()
     * text. The result keeps the nesting as ArrayLists.
     */
    @SuppressWarnings("unchecked")
    private ArrayList introspectInnerArray(JSONArray input, IDataType entity) throws JSONException
    {
        if(input == null) return null;
         
        ArrayList<Object> arr = new ArrayList<Object>();
         
        for(int i=0; i< input.length(); i++)
        {
            Object object = null;
            if(isArray(input.get(i)))
            {
                ArrayList subArr = introspectInnerArray((JSONArray)input.get(i), entity);
                arr.add(subArr);
            }
            else
            {
                if(input.get(i) instanceof JSONObject)
                 {
                     object = introspectObject(input.getJSONObject(i), entity);
                 }
                 else
                 {
                     object = input.get(i).toString();
                 }
                 arr.add(object);
            }
        }
         
        return arr;
    }
    
    /**
     * Array slots are HashMap for unknown entities and ASObject otherwise. Each element that is
     * not an array is read with getJSONObject, which throws JSONException on a scalar. Elements
     * that are arrays are skipped, so their slots stay null.
     */
    private Object[] introspectArray(JSONArray input, IDataType entity) throws JSONException
     {
         if(input == null) return null;
         
         Object[] arr;
         if(entity instanceof IUnknownType)
                 arr = new HashMap[input.length()];
         else
                 arr = new ASObject[input.length()];
         
         for(int i=0; i< input.length(); i++)
         {
                 Object object = null;
                 if(!isArray(input.get(i)))
                 {
                         object = introspectObject(input.getJSONObject(i), entity);
                         arr[i] = object;
                 }
         }
         
         return arr;
     }
    
    /**
     * Builds one ASObject from a JSON object. For known complex types the remote class name
     * becomes the ASObject type. Each property is then resolved against the entity's child of the
     * same name: arrays go to introspectInnerArray, nested objects recurse, and scalars are
     * converted to Java values.
     */
    @SuppressWarnings("unchecked")
    private Object introspectObject(JSONObject input, IDataType entity) throws JSONException
     {
         if(input == null) return null;
         
         Object object = null; 
         IComplexType complexType = null;
         
         //in most cases
         object = new ASObject();
         if( !(entity instanceof IUnknownType) )
         {
             //use the remote class info
             complexType = (IComplexType)entity;
             String remoteClass = complexType.getRemoteClassName();
             if(remoteClass != null && !remoteClass.equals(""))
             {
                 ((ASObject)object).setType(remoteClass);
             }
         }
         
          @SuppressWarnings("unchecked")
        Iterator<?> propertyNameItr = input.keys();
         
          
          while(propertyNameItr.hasNext())
         {
             String propertyName = (String)propertyNameItr.next();
                  Object property = input.get(propertyName);
                  if(isArray(property))
                  {
                      ArrayList<Object> arr = introspectInnerArray((JSONArray)property, entity);
                      ((ASObject)object).put(propertyName, arr);
                      continue;
                  }
                  
                  if (property instanceof JSONObject)
                 {
                     String subType;
                     IDataType subEntity = null;
                     // A property with no matching child, or one typed "opaque", becomes an
                     // unknown type. Otherwise its type expression is looked up by name in the
                     // entity collection.
                     if(complexType != null) //check opaque
                     {
                         DataProperty dp = (DataProperty)complexType.getChildByName(propertyName);
                         if (dp == null)
                               subType = "opaque"; 
                         else
                                  subType = dp.getTypeExpression();
                         
                         if (subType.compareTo("opaque") == 0)
                         {
                             subEntity = ServicesFactory.newUnknownType();
                         }
 
                         else
                         {
                             subEntity = getEntity(subType);
                         }
                         
                         // This assert runs only when Java assertions are enabled; otherwise a
                         // null subEntity is passed on to the recursive call.
                         assert subEntity != null;
                     }
                     else
                         subEntity = ServicesFactory.newUnknownType();
                     
                     Object subObject = introspectObject((JSONObject)property, subEntity);
                     ((ASObject)object).put(propertyName, subObject);
                 }
                 else
                 {
                      Object primitiveObj = null;
                      if(complexType != null)
                      {
                         String subType;
                                 DataProperty dp = (DataProperty)complexType.getChildByName(propertyName);
                                 if (dp == null)
                                         subType = "opaque"; 
                                  else
                                          subType = dp.getTypeExpression();
                                 
                                  // Opaque or unknown properties keep their JSON text. Typed
                                  // properties have their fiber type mapped to an AS type, and
                                  // that AS type converts the text into a Java object.
                                  if (subType.compareTo("opaque") == 0)
                                 {
                                      primitiveObj = property.toString();
                                  }
                                 else if(dp != null)
                                  {
                                     String type = FiberToASTypeMap.getASType(dp.getTypeExpression());
                                     primitiveObj = ASTypeToJavaObjectEnum.getJavaObject(type, property.toString());
                                 }
                      }
                      else
                      {
                           primitiveObj = property.toString();
                      }
                     ((ASObject)object).put(propertyName, primitiveObj);
                 }
                  
         }
         
         return object;
     }
    
    
    
    /************************************************ Getters/Setters *******************************************/
    public String getDataType() 
    {
        return _dataType;
    }
    
    public void setDataType(String dataType) 
    {
        // A null type fails right away with an AssertionFailedException instead of failing later
        // inside replaceAll.
        Assert.isNotNull(dataType, "dataType should not be null here dude!");
        
        _dataType = dataType;
        
        //strip the [] suffix from the type name before we look up the entity
        this.setTypeWithoutArraySuffix(_dataType.replaceAll("\\[\\]", ""));

    IDataType e = null;
    //if we're matching a type defined in fiber
    if(FiberToASTypeMap.getFiberType(this.getTypeWithoutArraySuffix()) != null)
    {
            //if we matched a type in fiber, get the entity for that type
            e = FiberToASTypeMap.getEntityForAsType(this.getTypeWithoutArraySuffix());
    }
    else
    {
            // Names not found in the fiber map are looked up by exact name in the entity
            // collection. If there is no match or the collection is null, the Assert below throws.
            e = getEntity(getTypeWithoutArraySuffix());
    }
    
        Assert.isNotNull(e, "entity should not be null here!");
        
        this.setArgumentEntity(e);
		
		// Only the exact string "Object" is renamed to "opaque"; "Object[]" keeps the entity's own
		// name.
		if(_dataType.equals(_OBJECT))
	        _entityName = "opaque";
       
    // This writes into the OperationTypeInfo given to the constructor, so isArray() and anything
    // else holding that object see the change.
    if(_dataType.endsWith("[]"))
        getArgumentEntityInfo().setIsArray(true);
    else
            getArgumentEntityInfo().setIsArray(false);
    
    }
    
    public IDataType getArgumentEntity() 
    {
        return _argumentEntity;
    }
    
    /**
     * Private because _entityName and _isComplex must stay consistent with the entity; setDataType
     * and the constructor are the only callers.
     */
    private void setArgumentEntity(IDataType argumentEntity) 
    {
        _argumentEntity = argumentEntity;
        
        if (_argumentEntity instanceof ISimpleType)
        {// simple types are named by their AS type
            _entityName = ((ISimpleType)_argumentEntity).getASType();
            
        }
        else
        {
            _entityName = _argumentEntity.getName();
        }
        
        if (_argumentEntity instanceof IComplexType || _argumentEntity instanceof com.adobe.flexbuilder.DCDService.core.IUnknownType)
        {
                _isComplex = true;
        }
        else
        {
                _isComplex = false;
        }
    }
    
    /**
     * This overload ignores its parameter and reads the value from nothing; it still builds from
     * the element type, passing the value as given.
     */
    public Object getPrimitiveArray(String value)
     {
             return ArrayCreator.getArray(this.getTypeWithoutArraySuffix(), value);
    }
    
    public Object getPrimitiveArray()
    {
            return ArrayCreator.getArray(this.getTypeWithoutArraySuffix(), this.getArgumentValue());
    }
    
    private void setTypeWithoutArraySuffix(String type)
    {
        //get the dataType without the Array suffix which we will strip off.
        _typeWithoutArraySuffix = type; 
    }
    
    private String getTypeWithoutArraySuffix()
    {
        return _typeWithoutArraySuffix;
    }
    
    /**
     * Unlike the other two overloads, the element type comes from the caller here instead of from
     * the current data type.
     */
    public Object getPrimitiveArray(String dataType, String value)
     {
        return ArrayCreator.getArray(dataType, value);
     }
    
    public OperationTypeInfo getArgumentEntityInfo() 
    {
        return _argumentEntityInfo;
    }
    
    public void setArgumentEntityInfo(OperationTypeInfo argumentName) 
    {
        _argumentEntityInfo = argumentName;
    }
    
    public String getArgumentValue() 
    {
        return _argumentValue;
    }
    
    /**
     * argumentValue must not be null, because replace is called on it directly.
     */
    public void setArgumentValue(String argumentValue) 
    {
        _argumentValue = argumentValue;
        _noNewLineArgumentValue = argumentValue.replace('\r', ' ');
        _noNewLineArgumentValue = _noNewLineArgumentValue.replace('\n', ' ');
        _noNewLineArgumentValue = _noNewLineArgumentValue.replace('\t', ' ');
    }
    
    public byte[] getBlobArgumentValue()
    {
            return _argumentBlobValue;
    }
    
    public void setBlobArgumentValue(byte[] blobValue)
    {
            _argumentBlobValue = blobValue;
    }
    
    /**
     * A file is read only when no blob is held yet and the name is non-empty. A missing file or a
     * read error clears the blob, sets the value and file name to empty, and logs the error for
     * the read case.
     */
    public void setArgumentBlobFileName(String argumentBlobFileName) 
    {
        _argumentBlobFileName = argumentBlobFileName;
        
        if(_argumentBlobValue == null && _argumentBlobFileName != null && !_argumentBlobFileName.equals(""))
        {
            File file = new File(_argumentBlobFileName);
            if (!file.exists())
            {
                _argumentBlobValue = null;
                setArgumentValue("");
                _argumentBlobFileName = "";
                return;
            }
            
            try (RandomAccessFile raFile = new RandomAccessFile(_argumentBlobFileName, "rw"))
            {
                // The file length is cast to int, so the whole file must fit in one byte array.
                _argumentBlobValue = new byte[(int)raFile.length()];
                raFile.read(_argumentBlobValue);
            }
            catch (IOException e) 
            {
                _argumentBlobValue = null;
                setArgumentValue("");
                _argumentBlobFileName = "";
                DCDServicePlugin.log(e.getLocalizedMessage(), e);
            }
        }
    }
    
    /**
     * Callers get "" instead of null when no file name has been set.
     */
    public String getArgumentBlobFileName() 
    {
        if(_argumentBlobFileName == null)
            return "";  //need to return empty string instead of null here
        
        return _argumentBlobFileName;
    }
    
    public boolean isComplex()
    {
        return _isComplex;
    }
    
    public String getEntityName()
    {
        return _entityName;
    }
    
    /**
     * Reads the flag kept on the shared OperationTypeInfo, which setDataType updates.
     */
    public boolean isArray()
    {
        return this.getArgumentEntityInfo().getIsArray();
        
    }
    
    public String getNoNewLineArgumentValue()
    {
        return _noNewLineArgumentValue;  
    }
    
    private void setOriginalEntityName(String originalEntityName) {
            _originalEntityName = originalEntityName;
    }
    
    private String getOriginalEntityName()
    {
    	return _originalEntityName;
    }

    private void setOriginalWasArray(boolean originalWasArray) {
            _originalWasArray= originalWasArray;
    }

    public boolean getOriginalWasArray() {
            return _originalWasArray;
    }

    //builds a typed array from a text list of values such as "[1, 2, 3]"
    private static class ArrayCreator{
            
            /**
             * Group 1 matches the leading class name and group 2 matches the text between the last
             * pair of square brackets; the type name and the "[]" marker in between are required.
             */
            private static Pattern pattern = Pattern
    	    .compile("^\\s*(\\S+)\\s*\\w+\\[\\].*\\[\\s*([^}]+)\\s*\\]");
    	
	    
	    /**
	     * Builds an array of the Java class that matches the AS type, making each element by
	     * calling that class's String constructor on one token.
	     */
	    public static Object[] getArray(String type, String value)
	    {	    	
	    	ASTypeToJavaObjectEnum astype = ASTypeToJavaObjectEnum.get(type);
	    	// Class.toString() gives "class " plus the fully qualified name, so removing the
	    	// prefix leaves a name Class.forName can load.
	    	String s = astype.getClassType().toString();
	    	s = s.replace("class ", "");
	    	// For example, with java.lang.Integer and value "[1, 2, 3]", s becomes
	    	// "java.lang.Integer bi[] = [1, 2, 3]", group 1 is "java.lang.Integer", and group 2 is
	    	// "1, 2, 3".
	    	s = s + " bi[] = " + value;
	    	Matcher m = pattern.matcher(s);
		
			if (m.find()) 
			{
				String cName = m.group(1);
				// Splitting on runs of commas and whitespace gives "1", "2" and "3" here, so n is
				// 3.
				String[] cVals = m.group(2).split("[\\s,]+");
				int n = cVals.length;
			
				try 
				{
					Class<?> c;
		            Object o;
	
				    c = Class.forName(cName);
				    o = Array.newInstance(c, n);
		
					for (int i = 0; i < n; i++)
					{
						String v = cVals[i];
						@SuppressWarnings("unchecked")
						Constructor ctor = c.getConstructor(String.class);
						// Each token goes through the String constructor, so "x" with Integer
						// throws, and the InvocationTargetException catch below makes the method
						// return null.
						Object val = ctor.newInstance(v);
							Array.set(o, i, val);
				    }
		
				// The cast works because Array.newInstance was given a class loaded by name, which
				// is a reference type, so the array is an Object[] subtype.
				return (Object[]) o;
				} 
				catch (ClassNotFoundException e)
				{
				} 
				catch (NoSuchMethodException e)
				{
				} 
				catch (IllegalAccessException e) 
				{ 
				} 
				catch (InstantiationException e) 
				{
				}
	
				catch (InvocationTargetException e)
				{
				}
			}
	    // Reached when the pattern does not match or any reflection step fails, since each catch
	    // is empty.
	    return null;
        }
        }

/* restores the original data type */
public void restoreOriginal() 
{
        // The saved name carries any "[]" suffix, so this also restores the array flag through
        // setDataType.
        this.setDataType(getOriginalEntityName());
}


private IComplexType getEntity(String entityName)
{
        return getEntity(entityName, false);
}

/**
 * Returns the first entity whose name matches, ignoring case only when asked to. It returns null
 * when the collection is null or nothing matches.
 */
private IComplexType getEntity(String entityName, boolean ignoreCase)
{
        if (entities == null)
                return null;
        
        for (IComplexType entity : entities)
        {
                if (entity.getName().equals(entityName) || (ignoreCase && entity.getName().equalsIgnoreCase(entityName)))
                {
                        return entity;
                }
        }
        return null;
}
}
