package com.adobe.flexide.as.core.document;

import org.apache.flex.compiler.definitions.IDefinition;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.as.core.code.IBlockElement;
import com.adobe.flexide.as.core.code.IFunctionCallElement;
import com.adobe.flexide.as.core.code.IIfElement;
import com.adobe.flexide.as.core.code.IMemberAssignmentElement;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.inserters.AutoInsertData;

import java.util.List;

import org.eclipse.jface.text.IRegion;

/**
 * ASModel objects are used to manipulate AS contents of the Flex document, such as ActionScript 
 * code contents in an MXML file.
 *
 */
public interface IASModel extends IFlexDocument {	
	/**
	 * Inserts an import into the model at the specified offset. The content to be inserted
	 * is determined by the supplied IImportElement object.
	 * @param importElem IImportElement object.
	 * @param offset Offset at which to insert imports.
	 * @return The region of text actually replaced.
	 */
	public IRegion insertImport(IImportElement importElem, int offset);
	
	/**
	 * Insert an import into the model at the specified offset
	 * @param importName Name of import.
	 * @param offset Offset at which to insert imports.
	 * @see #insertImport(IImportElement, int)
	 */
	public IRegion insertImport(String importName, int offset);

	/**
	 * Inserts a meta tag for the definition, either before its first tag or after its last, as
	 * insertPosition says.
	 */
	public IRegion insertMetaTag(IMetaTagElement metaElement, IDefinition definition, MetaTagInsertPosition insertPosition);
	/**
	 * Inserts a variable into the model.  
	 * The element, IASNode and offset are used to locate the position at which to insert
	 * the variable.
	 * @param variableElement The variable model to insert. 
	 * @param refNode Node used to help determine insertion location
	 * @param insertPosition Indicates where this node should be inserted, in relation to refNode  
	 * @param offset Offset in the document
	 * @return The region set in the model
	 */
	public IRegion insertVariable(IVariableElement variableElement, IASNode refNode, VariableInsertPosition insertPosition, int offset);	
	/**
	 * Executes a job that will insert into the model an import with the
	 * specified qualified name. 
	 * @param qualifiedName Qualified name that specifies the import
	 * @param offset Offset of import
	 * @param selectResult Flag indicating to automatically select inserted name after the import operation completes
	 * @return AutoInsertData object providing details of the result.
	 */
	public AutoInsertData buildInsertImport(String qualifiedName, int offset, boolean selectResult);

	/**
	 * Build a job that can be used to insert multiple imports into the model.
	 * @param imports Array of qualified names to import. The result should be available from the job when 
	 * the job completes.
	 * @param insertLocation Location the import section in the model should be placed, when creating a new
	 * import section. If this is -1, the import will be placed according to some heuristics in the model. 
	 * @param selectAfterInsert Flag indicating to automatically select inserted name after the import operation completes
	 * @return Pair containing integer with the updated location of the import section, and a string with the name of 
	 * inserted import that will be made the primary type for codecompletion.  
	 */
	public Pair<Integer, String> buildInsertMultipleImports(String[] imports, int insertLocation, 
																	 boolean selectAfterInsert);
	/**
     * Creates an empty import model element.
     */
    public IImportElement createImportElement();
    /**
     * Creates an empty Function model element.
     */
    public IFunctionElement createFunctionElement();
	/**
	 * Creates a Template for an existing function.
	 */
	public IFunctionTemplateElement createFunctionTemplateElement(
			String functionName);

    /**
     * Creates an empty variable model element.
     */
    public IVariableElement createVariableElement();
    /**
     * Creates an empty Meta tag model element
     */
    public IMetaTagElement createMetaTagElement();
    
    /**
     * Creates and empty member assignment element.
     */
    public IMemberAssignmentElement createMemberAssignElement();
    
    /**
     * Creates and empty block element.
     */
    public IBlockElement createBlockElement();
    
    /**
     * Creates and empty function call element.
     */
    public IFunctionCallElement createFunctionCallElement();
    
    /**
     * Creates and empty if element.
     */
    public IIfElement createIfElement();

   /**
     * Organize Imports in the Document for the selected Offset.
     * 
     * @param offset
     * @param saveOnCompletion set to true if the document needs to be saved on the disk
     */
	public void organizeImports(int offset, boolean saveOnCompletion);
	
	/**
	 * Organize the imports in the model for the selected region.
	 * @param saveOnCompletion set to true if the document needs to be saved on the disk
	 */
	public void organizeImports(boolean saveOnCompletion);

	/**
	 * Gets extra information regarding the implicitly added imports
	 * Provides list of names of all the imports for the selected offset
	 * @param offset
	 */
	public List<String> getAllImports(int offset);
	
    /** 
	 * Returns the base file node of this model.
	 */
	public IASNode getBaseFileNode();
	/**
	 * Closes this model.
	 */
    public void close();
    /**
     * Add a 'IASModelLifecycleListener' to get notified of document's close event.
     * 
     * @param lifecycleListener IASModelLifeCycleListener
     */
    public void addLifecyleListener(IASModelLifecyleListener lifecycleListener);
    /**
     * Remove the added 'IASModelLifecycleListener' when not needed.
     * @param lifecycleListener IASModelLifeCycleListener
     */
    public void removeLifecyleListener(IASModelLifecyleListener lifecycleListener);

}
