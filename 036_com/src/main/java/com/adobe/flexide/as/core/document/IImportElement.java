package com.adobe.flexide.as.core.document;

/**
 * Each import name given here is turned into an import statement.
 */
public interface IImportElement extends IElement {

    	/**
    	 * Sets the full qualified name of the imports.
    	 * @param importName Flex_Root.com.PopUpButton.Selector, this would generate
    	 * import com.PopUpButton.Selector; AS code.
    	 */
	 public void setImportName(String importName);
	 
	 /**
	  * Duplicate imports wouldn't be added.
	  * @param importNames
	  */
	 public void setImportNames(String[] importNames);
}
