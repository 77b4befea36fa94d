package com.adobe.flexbuilder.axis2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.axis2.description.AxisMessage;
import org.apache.axis2.description.AxisOperation;
import org.apache.axis2.description.InOutAxisOperation;
import org.apache.axis2.description.OutInAxisOperation;
import org.apache.axis2.schema.BeanWriterMetaInfoHolder;
import org.eclipse.core.resources.IProject;

/**
 * Global state for one import run; every collection is null until init() is called, so any add or
 * lookup before that throws.
 */
public class ServiceOperations {
	
    //Holds references to all the Axis2 operations and whether or not each one is enabled
	private static Map<AxisOperation, String> operationsMap;
	
	//Hold a list of the operation names
    private static Map<String, AxisOperation> operationNames;
    
    // Holds the list of the operations for which output was generated
    private static Set<AxisOperation> opsWithOutput;
    
    // Holds the list of the operations for which input was generated
    private static Set<AxisOperation> opsWithInput;
        
    //list of all the processed elements in the operations, useful to find which complex types use common elements and generate them only once
    private static Map<QName,BeanWriterMetaInfoHolder> processedElements;
        
    //global pointer to project
    private static IProject project = null;
    
    //Flag to identify if the schema uses encoded or literal encoding
    private static boolean useEncoded = false;
    
    public static void setProject(IProject nproject)
    {
    	project = nproject;
    }
    
    public static IProject getProject()
    {
    	// Returns null whatever setProject stored, so callers can never read the project back
    	// through here.
    	return null;
    }
	
    //Holds a map of all the operations from the service and if they are validated for the import process
	public static void addOperation(AxisOperation op, boolean val)
	{
		// Enablement is stored as the text "true" or "false", not a Boolean, so readers must
		// compare strings.
		operationsMap.put(op, String.valueOf(val));
		// Keyed by local part only: two operations with the same local name in different
		// namespaces overwrite each other here.
		operationNames.put(op.getName().getLocalPart(), op);
	}
	
	public static Map<AxisOperation, String> getOperationsMap() {
		return operationsMap;
	}
	
	public static void setOperationsMap( Map<AxisOperation, String> operationsMap) {
		ServiceOperations.operationsMap = operationsMap;
	}
		
	public static Map<String, AxisOperation> getOperationNames() {
		return operationNames;
	}
	
	public static void setOperationNames( Map<String, AxisOperation> operationNames) {
		ServiceOperations.operationNames = operationNames;
	}
	
	public static void generatedOutput( AxisOperation op )
	{
		opsWithOutput.add(op);
	}
	
	public static boolean hasOutput( AxisOperation op )
	{
		return opsWithOutput.contains(op);
	}
	
	public static void generatedInput( AxisOperation op )
	{
		opsWithInput.add(op);
	}
	
	public static boolean hasInput( AxisOperation op )
	{
		return opsWithInput.contains(op);
	}
	
	public static void setEncodedUse( boolean isEncoded )
	{
		useEncoded = isEncoded;
	}
	
	public static String getEncodedUsage( )
	{
		if ( useEncoded )
			return "encoded";
		
		return "literal";
	}
	
	/**
	 * Resets all state for a new run, replacing rather than clearing the collections, so maps
	 * handed out earlier keep the old contents.
	 */
	public static void init(){
		operationsMap = new HashMap<AxisOperation,String>();
	    operationNames = new HashMap<String,AxisOperation>();
	    opsWithInput = new HashSet<AxisOperation>();
	    opsWithOutput = new HashSet<AxisOperation>();
	    processedElements = new HashMap<QName,BeanWriterMetaInfoHolder>();
	    // Literal is the default encoding until setEncodedUse says otherwise.
	    useEncoded = false;
	    project = null;
	}
	
	public static Map<QName,BeanWriterMetaInfoHolder> getProcessedElements() {
		return processedElements;
	}

	public static void setProcessedElements(
			Map<QName,BeanWriterMetaInfoHolder> processedElements) {
		ServiceOperations.processedElements = processedElements;
	}
	
	public static void addProcessedElement(QName qname,BeanWriterMetaInfoHolder metainf) 
	{
		// A later put for the same QName replaces the earlier holder, so each element is kept
		// once.
		processedElements.put(qname,metainf);
	}
	
	public static AxisMessage getInputMessageForOperation(AxisOperation op) 
	{
		AxisMessage inmsg =  null;
		// For an out-in operation the messages are swapped, so "input" always means what the
		// service receives from the client side being generated.
		if (op instanceof InOutAxisOperation) {
		    // in/out is normal
			inmsg = (AxisMessage)op.getChild("inMessage");
		} else if (op instanceof OutInAxisOperation) {
		    // reverse
			inmsg = (AxisMessage)op.getChild("outMessage");
		} else {
			// Any other operation kind is treated like in-out; the child may be absent, giving
			// null.
			inmsg = (AxisMessage)op.getChild("inMessage");
		}
		return inmsg;
	}
	
	public static AxisMessage getOutputMessageForOperation(AxisOperation op) 
	{
		AxisMessage outmsg;
		if (op instanceof InOutAxisOperation) {
		    // in/out is normal
			outmsg = (AxisMessage)op.getChild("outMessage");
		} else if (op instanceof OutInAxisOperation) {
		    // reverse
			outmsg = (AxisMessage)op.getChild("inMessage");
		} else {
			// Any other operation kind is treated like in-out; a one-way operation may have no out
			// message and return null.
			outmsg = (AxisMessage)op.getChild("outMessage");
		}
		return outmsg;
	}
	
}
