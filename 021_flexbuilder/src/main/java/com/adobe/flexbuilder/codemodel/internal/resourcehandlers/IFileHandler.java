package com.adobe.flexbuilder.codemodel.internal.resourcehandlers;

import com.adobe.flexbuilder.codemodel.internal.project.IFileSpecification;
import com.adobe.flexbuilder.codemodel.internal.tree.ProjectUnitNode;

/**
 * Private: Defines the API implemented by objects that perform file type specific operations. 
 * Instances of these objects are registered with the ResourceHandlerManager.
 */

public interface IFileHandler
{
	/**
	 * @return The file extensions handled by this object.
	 */
	public String[] getExtensions();

	/**
	 * @param fileSpecification The file to check.
	 * @return true if this handler can parse the file, false otherwise.
	 */
	public boolean canParseFile( IFileSpecification fileSpecification );

	/**
	 * Parse the contents from the file until the time the AST must be built up. More derived file types can
	 * override this method to pre-process documents based on project information.
	 * 
	 * @param fileSpecification Filespecification for .as file.
	 * @param projectUnit the code model project unit.
	 * @return The parse result holding the token stream.
	 */
	public ResourceHandlerManager.ParseResult parseToASTokens( IFileSpecification fileSpecification, ProjectUnitNode projectUnit );

	/**
	 * Parse the contents from the file. More derived file types can
	 * override this method to pre-process documents based on project information.
	 * @param fileSpecification Filespecification for .as file.
	 * @param projectUnit the code model project unit.
	 */
	public ResourceHandlerManager.ParseResult parseFile( IFileSpecification fileSpecification, boolean isPreloading, ProjectUnitNode projectUnit );

	/**
	 * Test that a name is a valid identifier
	 * 
	 * @param nameString Code that appears in the name location
	 * @param extension file extension
	 * @return 0 if no problems found, 1 if empty, 2 if reserved word, 3 if invalid syntax, 4 for invalid prefix, -1 means not handled
	 */
	public int isValidName( String nameString, String extension );

}
