package com.adobe.flexbuilder.dcrad.introspection.data.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.IUnknownType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IDataIntrospector;
import com.adobe.flexbuilder.DCDService.introspection.data.JavatoFiberTypeMap;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.introspection.data.DataNodeFactory;
import com.adobe.flexbuilder.dcrad.introspection.data.JSONDataNode;
import com.adobe.flexbuilder.json.JSONArray;
import com.adobe.flexbuilder.json.JSONException;
import com.adobe.flexbuilder.json.JSONObject;
import com.adobe.flexbuilder.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JSONIntrospector implements IDataIntrospector
{

    /**
     * Counts up for each call, so successive top-level results get the type names "NoName1",
     * "NoName2" and so on.
     */
    private int entityCount = 1;
    /**
     * Kept across calls and keyed by the generated type name, so objects with the same name share
     * one entity, even from different results.
     */
    private Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
    private int renameCount = 0;
    private IFlexService _service;
    private boolean _invokeOnly;
    
    @Override
    public JSONDataNode introspect(IFlexServiceOperation operation, Object result, boolean invokeOnly) throws DataIntrospectionException
    {
        if(result == null) return null;
        if(!(result instanceof String)) throw new DataIntrospectionException("Incorrect Result Format");// TODO fix message
        
        // Stored in a field so the name conversion methods can skip their validation failures
        // during a plain invoke.
        _invokeOnly = invokeOnly;
        JSONTokener jsonTokener = new JSONTokener((String)result);
        JSONDataNode dataNode;
        try
        {
            // The first non-blank character picks the parser; a result that opens with anything
            // other than '[' is parsed as a JSON object.
            if( ((String)result).trim().startsWith("["))
            {
                JSONArray jsonArray = new JSONArray(jsonTokener);
                //TODO clean code
                dataNode = introspectResult(jsonArray, "NoName" + entityCount++); //TODO Make it unique
            }
            else
            {
                JSONObject jsonObject = new JSONObject(jsonTokener);
                //TODO clean code
                dataNode = introspectResult(jsonObject, "NoName" + entityCount++); //TODO Make it unique
            }
        }
        catch(JSONException e)
        {
            throw new DataIntrospectionException(e);
        }
        IDataType entity = getEntityFromJSONDataNode(dataNode);
        // Every entity gathered so far is added to the service, including ones from earlier calls
        // that share this instance's map.
        for (IComplexType serviceEntity : entityMap.values())
        {
            operation.getService().addType(serviceEntity);
        }
        // For an array result this is the first element's entity, with the array flag carried
        // separately in the type info.
        operation.setReturnType(new OperationTypeInfo(entity.getName(),dataNode.getIsArray()), entity);
        return dataNode;
    }
    
    /**
     * Builds a node tree for one JSON value. Returns null only for a null value. The name is the
     * type name used if the value is an object.
     */
    private JSONDataNode introspectResult(Object result, String name) throws JSONException, DataIntrospectionException
    {
        if(result == null) return null;
        JSONDataNode node = DataNodeFactory.newJSONDataNode();
        
        if(isArray(result))
        {
            node.setIsArray(true);
            for(int i = 0 ; i< ((JSONArray)result).length(); i++)
            {
                JSONDataNode childNode = introspectResult(((JSONArray)result).get(i), name);
                if(childNode == null)
                {
                    // A null element ends the scan, so later elements are never added.
                    break;
                }
                // childnode will be same as previous node so set name as "[index]"
                childNode.setName("[" + i + "]");
                node.addChildNode(childNode);
            }
        }
        
        // Arrays take their name and value from the first element only; later elements are assumed
        // to be of the same type.
        if(node.getIsArray())
        {
            if(node.hasChildren())
            {
                List<DataNode> allChildNodes = node.getChildNodes();
                DataNode firstChildNode = allChildNodes.get(0);
                
                if(firstChildNode.getIsArray()) // if this node is a multi-dimentional array
                {
                    // A nested array reuses the inner array's value, so an inner "Foo[]" becomes
                    // "Foo[][]" here.
                    node.setName(convertToPropertyName(firstChildNode.getValue().replace("[]", "")));
                    node.setValue(firstChildNode.getValue() + "[]");
                }
                else // Need to use the entity of child node
                {
                    IDataType entityInArray = firstChildNode.getEntity();
                    if(entityInArray instanceof ISimpleType)
                    {
                        node.setName(convertToPropertyName(((ISimpleType)entityInArray).getASType()));
                        node.setValue(((ISimpleType)entityInArray).getASType() + "[]");
                    }
                    else
                    {
                        node.setName(convertToPropertyName(entityInArray.getName()));
                        node.setValue(entityInArray.getName() + "[]");
                    }
                }
            }
            else // Array has no element
            {
                node.setName("array");
                node.setValue("Array");
            }
        }
        else // Not an Array
        {
            IDataType entity;
            if(result instanceof JSONObject)
            {
                // check if object have no elements
                if( ((JSONObject) result).keys().hasNext() )
                {
                    String type = name;
                    // reuse the entity if one with this name already exists

                    boolean isExistingEntity = false;

                    // A reused entity keeps the properties from its first sighting; keys that only
                    // appear on later objects still get child nodes but are not added to the type.
                    if(entityMap.containsKey(type))
                    {
                        entity = entityMap.get(type);
                        isExistingEntity = true;
                    }
                    else
                    {
                        // Needs the service to be set through setService first.
                        entity = ServicesFactory.newComplexEntityType(type, _service.getProject(),_service.getModelFileLocation());
                        entityMap.put(type, (IComplexType)entity);
                    }
                    // TODO check if setName should be called up
                    node.setName(convertToPropertyName(entity.getName()));
                    node.setValue(entity.getName());
                    // add all properties of this complex type object 
                    Iterator<?> iter = ((JSONObject) result).keys();
                    while(iter.hasNext())
                    {
                        String key = (String) iter.next();
                        Object value = ((JSONObject) result).get(key);
                        // The key is capitalised to name any nested type, so key "address" gives
                        // type "Address".
                        JSONDataNode childNode = introspectResult(value, convertToClassName(key));

                        // add the child node only if it exists
                        if(childNode != null)
                        {
                            childNode.setName(key);
                            node.addChildNode(childNode);
                        }
                        
                        if (!isExistingEntity)
                        {
                            // A null child node gives a null entity here, which is then replaced
                            // by an unknown type so the property always has one.
                            IDataType childEntity = getEntityFromJSONDataNode(childNode);
                            // TODO Come up with a better construct here.. 
                            // We need to set something non-null as entity.
                            // This can happen in cases where property is null in an object.
                            if (childEntity == null)
                            {
                                childEntity = ServicesFactory.newUnknownType();
                            }
                            
                            boolean multi = false;
                            if(childNode != null && childNode.getIsArray())
                            {
                                multi = true;
                            }
                        
                            ((IComplexEntityType) entity).addDataProperty(key, childEntity, multi);
                        }
                    }
                }
                else // object with no property
                {
                    entity = ServicesFactory.newUnknownType();
                    
                    // TODO fix this: reflecting null type in actionscript
                    node.setName(((IUnknownType)entity).getASType());
                    node.setValue("");
                }
            }
            else // object is not complex type e.g.String, int etc.            
            {
                // its simple type
                String type = JavatoFiberTypeMap.get(result.getClass().getCanonicalName());
                entity = ServicesFactory.newSimpleType(type);

                // TODO for validation check if name is same as entity, then make it "{old name}_type" 
                // and if it is not unique just chekc with uniqueness using counter
                
                node.setName(((ISimpleType) entity).getASType());
                // Simple values keep their text form, for example the number 42 becomes "42".
                node.setValue(result.toString());
            }
            node.setEntity(entity);
        }
        return node;
    }

    /**
     * Returns null for a null node. For an array it gives the first element's entity, or an
     * unknown type when the array is empty or its first element is itself an array.
     */
    private IDataType getEntityFromJSONDataNode(JSONDataNode dataNode)
    {
        IDataType entity = null;
        if(dataNode != null)
        {
            // TODO currently considering array to be only one dimentional
            if(dataNode.getIsArray())
            {
                List<DataNode> allChildNodes = dataNode.getChildNodes();
                DataNode firstChildNode = (allChildNodes!=null && allChildNodes.size()>0)? allChildNodes.get(0): null;
                if(firstChildNode != null && !firstChildNode.getIsArray())
                {
                    entity = firstChildNode.getEntity();
                }
                else
                {
                    // TODO check whether to set anyType or VOID
                    entity = ServicesFactory.newUnknownType();
                }
            }
            else
            {
                entity = dataNode.getEntity();
            }
        }
        return entity;
    }

    // check whether result is an array
    private boolean isArray(Object result)
    {
        return result instanceof JSONArray;
    }
    
    // convert given string to a valid actionscript property name
    private String convertToPropertyName(String value) throws DataIntrospectionException
    {
        String newStr = value;
        // A leading underscore is always doubled, so "_id" becomes "__id", even during a plain
        // invoke.
        if(newStr.startsWith("_"))
        {
            newStr = "_" + newStr;
            // Outside a plain invoke, a name still invalid after doubling the underscore fails the
            // whole introspection.
            if(!NameValidationUtils.validatePropertyName(newStr) && !_invokeOnly)
            {
                throw new DataIntrospectionException(new InvalidNameException(Messages.getString("NameValidation.invalidPropertyName"), value)); // TODO pick exception string
            }
        }
        // Outside a plain invoke, a name that fails validation gets one underscore prepended and
        // is checked once more before failing.
        if(!NameValidationUtils.validatePropertyName(newStr) && !_invokeOnly)
        {
            newStr = "_" + newStr; 
            if(!NameValidationUtils.validatePropertyName(newStr)) 
            {
                throw new DataIntrospectionException(new InvalidNameException(Messages.getString("NameValidation.invalidPropertyName"), value)); // TODO pick exception string
            }
        }
        
        return newStr;
    }

    // capitalize given string and make it a valid entity name
    private String convertToClassName(String value) throws DataIntrospectionException
    {
        // Needs a non-empty value, since the first character is read directly.
        String newStr = String.valueOf(String.valueOf(value.charAt(0)).toUpperCase()) + value.substring(1);
        
        // A name that is already capitalised gets a suffix so the type differs from the key, so
        // "Name" becomes "Name_type".
        if( newStr.equals(value)) newStr = newStr + "_type";
        
        // if still not valid after adding "_type", fall back to "Renamed{renameCount}"
        if(!NameValidationUtils.validateEntityName(newStr, _service.getName()))
        {
            // A second suffix is tried first, giving for example "Name_type_type", before falling
            // back to a numbered name.
            newStr = newStr + "_type";
            if(!NameValidationUtils.validateEntityName(newStr, _service.getName()))
            {
                // The counter lives on this instance, so fallback names stay distinct across
                // calls: "Renamed0", "Renamed1" and so on.
                newStr = "Renamed" + renameCount++;
            }
        }
        
        return newStr;
    }

    public IFlexService getService() {
        return _service;
    }

    /**
     * Must be called before introspect; entity creation and class name validation both read this
     * service.
     */
    public void setService(IFlexService flexService) {
        _service = flexService;
    }
    
}
