package com.adobe.flexbuilder.DCDService.core;

import java.util.List;
import java.util.Map;

/**
 * One operation of a service, with its return type, input types keyed by OperationTypeInfo, paging
 * and info strings.
 */
public interface IFlexServiceOperation 
{

    public IDataType getReturnType();

    public void setReturnType(OperationTypeInfo returnTypeInfo, IDataType returnType);

    public void addInputType(OperationTypeInfo inputType, IDataType inputTypeValue);

    public void removeInputType(OperationTypeInfo inputType);

    /**
     * Inputs are keyed by OperationTypeInfo; its equals compares name and array flag, but no
     * hashCode matches it.
     */
    public void setInputTypes(Map<OperationTypeInfo, IDataType> inputTypes);
    
    public Map<OperationTypeInfo, IDataType> getInputTypes();
    
    public IFlexService getService();
    
    public void setService(IFlexService service);
    
    public String getName();
    
    public void setName(String name);
    
    public void setRemoteName(String _remoteName);
    
    public String getRemoteName();
    
    public OperationTypeInfo getReturnTypeInfo();
    
    public List<String> getOriginalInputParamTypes();
    
    public List<String> getOriginalInputParamNames();
    
    /**
     * Original types are kept so a refresh can tell whether the operation was modified.
     */
    public void setOriginalInputParamTypes(final Map<OperationTypeInfo, IDataType> originalInputParamTypes);

    public String getOriginalReturnType();
    
    public void setOriginalReturnType(IDataType originalReturnType);
    
    public void setOriginalReturnType(String original);
    
    public Boolean getIsModified();
    
    public String getInfo(String groupName, String key);
    
    public Map<String,String> getInfo(String groupName);
    
    public void setInfo(String groupName, String key, String value);
    
    public Map<String, Map<String, String>> getInfoMap();

    public void setInfoMap(Map<String, Map<String, String>> infoMap);
    
    public boolean getIsAnalyzed();
    
    public void setIsAnalyzed(Boolean _isAnalyzed);
    
    public boolean getIsPagingEnabled();
    
    /**
     * Turns paging on with the given parameters, which include the count operation.
     */
    public void setIsPaged(IPageParams pageParams);
    
    /**
     * Disable paging on this operation. This removes the paging summary parameter
     * and the associated CountOperation
     * <p>
     * This method will <em>NOT</em> remove the PageParams object. In order to 
     * remove the PageParams for this operation the service this operation
     * belongs to must also be removed.
     * </p>
     */
    public void disablePaging();
    
    /**
     * Convenience method that will remove the paging summary
     * and paging parameters.
     */
    public void removePaging();
    
    IPageParams getPageParams();
    
    public boolean getIsValidProperty(String property);
    
    public void setValidReturnTypeProperties(IComplexType returnType);
    
    public List<String> getValidProperties();
    
    public String getValidPropertiesString();
    
    public void setReturnTypeName(String name);
    
    public String getReturnTypeName();

    /**
     * Compares return types, by case if ignoreCase is false.
     */
    public boolean isReturnTypeSame(IFlexServiceOperation operation, boolean ignoreCase);

    /**
     * Compare the number of arguments passed to this operation; the type of those arguments;
     * and the sequence of the types passed
     * @param operation Operation to use for comparison
     * @param ignoreCase If the argument types must be of the same case, pass false
     * @param anyType In general, any type in either operation matches the other;
     */
    boolean isArgumentListSame(IFlexServiceOperation operation, boolean ignoreCase, boolean anyType);

    public String getXPath();
    
    public void setXPath(String path);

    /**
     * Get the expression defining the signature of this operation
     * @param justSignature the full expression is of the signature plus 
     * return type, there is an option to include the names 
     * (eg) public function foo(s:String):Array; is the full expression 
     * where as public function foo(arg0:String) is the signature
     * @return the expression for this operation
     */
    public String getExpression(boolean justSignature);

    /**
     * This operation is used to restore information from the project file into an IFlexServiceOperation
     * Not all operations have custom data. Implementors of the interface should do nothing for such operations.
     */
    void loadCustomData();
    
    /**
     * Returns true if any argument expected by this operation is a Array of ByteArrays
     */
    public boolean hasByteArrayArrayArgument();
    
    public void setReturnTypeInfo(OperationTypeInfo info);
    
}
