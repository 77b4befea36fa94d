package com.adobe.flexbuilder.project.datamodel.validations;

import java.util.Collection;

/**
 * 
 * Provides a container to collect messages during validation process. Also
 * exceptions that validation rules might have encountered can also be added
 * which can be queried by clients
 * 
 */
public interface IValidationContext
{
	/**
	 * Gets all the error messages that were collected during the current
	 * validation run
	 * 
	 * @return
	 */
	public Collection<String> getErrorMessages();

	/**
	 * Gets all the info messages that were collected during the current
	 * validation run
	 * 
	 * @return
	 */
	public Collection<String> getInfoMessages();

	/**
	 * Gets all the warning messages that were colledted during the current
	 * validation run
	 * 
	 * @return
	 */
	public Collection<String> getWarningMessages();

	/**
	 * true if error messages are present.
	 * 
	 * @return
	 */
	public boolean hasError();

	/**
	 * true if info messages are present
	 * 
	 * @return
	 */
	public boolean hasInfo();

	/**
	 * true if warning messages are present
	 * 
	 * @return
	 */
	public boolean hasWarning();

	/**
	 * get all exceptions that were reporteed during current validation process
	 * 
	 * @return
	 */

	public Collection<Exception> getExceptions();

	/**
	 * API through which error messages encountered during validation process
	 * are added
	 * 
	 * @param errorMessage
	 */
	public void addErrorMessage(String errorMessage);

	/**
	 * API through which warning messages encountered during validation process
	 * are added
	 * 
	 * @param warningMessage
	 */
	public void addWarningMessage(String warningMessage);

	/**
	 * API through which info messages encountered during validation process are
	 * added
	 * 
	 * @param infoMessage
	 */
	public void addInfoMessage(String infoMessage);

	/**
	 * API through which exceptions encountered during the course of the current
	 * validation process are added. Implementers should call super.addException
	 * to add these exceptions to the collection of exceptions
	 * 
	 * @param ex
	 */
	public void addException(Exception ex);
}
