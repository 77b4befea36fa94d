/*
 * Test wizard model that builds the type lists the wizard offers for response fields, arguments
 * and manually chosen return types, fills default argument values, and invokes the operation
 * through the inherited invoker. updateTypesArrays merges the built-in type values from
 * FiberToASTypeMap with the caller's entity type names, placing the sorted built-ins ahead of the
 * entity names. Invocation reads the authentication flag from the plain TestuiState this model
 * creates, so basic credentials are sent only when that flag is set.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.ArgumentInfo;
import com.adobe.flexbuilder.DCDService.extensions.InvocationException;
import com.adobe.flexbuilder.DCDService.extensions.UnsupportedTypeException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.dcrad.Messages;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * @see TestuiModel
 */
public final class TestuiModelWS extends TestuiModel 
{
    /**
     * Constructor
     * @param operation   Current operation.
     */
    public TestuiModelWS(final IFlexServiceOperation operation)
    {
        super(operation);
    }

    /**
     * @see TestuiModel.updateTypesArrays
     */
    @Override
    protected void updateTypesArrays(final String[] listOfTypes,
                                     final boolean shouldUpdateArgumentTypes) 
    {
        final Map<String, String> asTypeToFiberTypeMap = FiberToASTypeMap.getTypeMap();

        //Sorting the list 
        Arrays.sort(listOfTypes);
        
        // listOfTypes was sorted in place just above, so the caller's array order changes; these
        // insertion-ordered sets drop duplicate values coming from the type map.
        final Set<String> inputSetTmp = new LinkedHashSet<String>();
        final Set<String> responseSetTmp = new LinkedHashSet<String>();
        final Set<String> returnTypeSetTmp = new LinkedHashSet<String>();
        final Set<String> manualReturnTypeSetTmp = new LinkedHashSet<String>();
        
        // The "void" entry counts only as a manual return type; every other value becomes a
        // response type and an argument type in plain and array form, e.g. value "string" gives
        // "string" and "string[]".
        for(final Map.Entry<String,String> entry : asTypeToFiberTypeMap.entrySet()) 
        {
            if(entry.getKey().equals("void")) 
            {
                manualReturnTypeSetTmp.add(entry.getValue());
                continue;
            }
            responseSetTmp.add(entry.getValue());
            inputSetTmp.add(entry.getValue());                                          
            inputSetTmp.add(entry.getValue() + "[]");  
            manualReturnTypeSetTmp.add(entry.getValue());
            
            // The "opaque" entry gets no array form among manual return types, though it still
            // gets one among argument types.
            if(!entry.getKey().equals("opaque")) 
            {
                manualReturnTypeSetTmp.add(entry.getValue() + "[]");
            }
        }
        
        // Response types are the sorted built-ins followed by the sorted entity names, with no
        // array forms.
        setTypesForResponseFields(new String[responseSetTmp.size() + listOfTypes.length]);
        String[] tmpArr = responseSetTmp.toArray(new String[0]);
        Arrays.sort(tmpArr);
        System.arraycopy(tmpArr, 0, getTypesForResponseFields(), 0, tmpArr.length);
        System.arraycopy(listOfTypes, 0, getTypesForResponseFields(), responseSetTmp.size(), 
                         listOfTypes.length);
        
        // Saved before the set is cleared and reused below, so entity types can be appended right
        // after the built-in argument types.
        final int inputSetSize = inputSetTmp.size();
        
        if(shouldUpdateArgumentTypes) 
        {
            // Sized for the built-ins plus two slots per entity (name and array form); the entity
            // part is copied in later under the same flag.
            setTypesForArguments(new String[inputSetTmp.size() + (listOfTypes.length * 2)]);
            tmpArr = inputSetTmp.toArray(new String[0]);
            Arrays.sort(tmpArr);
            System.arraycopy(tmpArr, 0, getTypesForArguments(), 0,  inputSetTmp.size());
        }
        
        setTypesForManualReturnType(new String[manualReturnTypeSetTmp.size() +  (listOfTypes.length * 2)]);
        tmpArr = manualReturnTypeSetTmp.toArray(new String[0]);
        Arrays.sort(tmpArr);
        System.arraycopy(tmpArr, 0, getTypesForManualReturnType(), 0,  manualReturnTypeSetTmp.size());
        
        // Both sets are reused for entity names; returnTypeSetTmp is still empty at this point.
        inputSetTmp.clear();
        returnTypeSetTmp.clear();
                
        // For sorted entities {"Item","Order"} this yields return types Item, Order and the
        // argument and manual-return tail Item, Item[], Order, Order[].
        for(final String entityName : listOfTypes) 
        {
            returnTypeSetTmp.add(entityName); 
            inputSetTmp.add(entityName);
            inputSetTmp.add(entityName + "[]");
        }
        
        if(shouldUpdateArgumentTypes) 
        {
            System.arraycopy(inputSetTmp.toArray(new String[0]), 0, getTypesForArguments(), 
                             inputSetSize,  inputSetTmp.size());
        }
        
        // Plain return types hold only entity names, with no built-ins or array forms.
        setTypesForReturnType(new String[returnTypeSetTmp.size()]);
        System.arraycopy(returnTypeSetTmp.toArray(new String[0]), 0, getTypesForReturnType(), 0,  
                         returnTypeSetTmp.size());
        // Entity names and their array forms go after all built-in manual return types.
        System.arraycopy(inputSetTmp.toArray(new String[0]), 0, getTypesForManualReturnType(), 
                         manualReturnTypeSetTmp.size(), inputSetTmp.size());
    }
    
    public void fillArgumentsWithDefaultValues() 
    {
        // Only the first argument gets the localized default text; the inherited paging step then
        // runs whether or not there are arguments.
        if(getArguments().size() > 0) 
        {
            ArgumentInfo argument = getArguments().get(0);
            argument.setArgumentValue(Messages.getString("OperationInputOutputPage.DefaultTextForArgument"));
        }
        fillArgumentsWithDefaultValuesForPagingOperations();
    }
    
    @Override
    protected TestuiState createTestuiWizardState()
    {
        // A plain state with no HTTP input option, since this model only reads the shared
        // authentication and page flags.
        return new TestuiState();                            
    }

    /**
     * @see TestuiModel.doInvokeOperationUsingInvoker
     */
    @Override
    protected void doInvokeOperationUsingInvoker(final LinkedList<ArgumentInfo> arguments) 
    throws InvocationException, DataIntrospectionException, UnsupportedTypeException 
    {        
        // Basic username and password are passed only when the state requires authentication;
        // otherwise those positions are null too, as are the remaining arguments in both calls.
        if(getState().isAuthenticationRequired())
        {
            getInvoker().invoke(arguments, null, getBasicUsername(), getBasicPassword(), null, null, null);
        }
        else 
        {
            getInvoker().invoke(arguments, null, null, null, null, null, null);
        }
    }
}
