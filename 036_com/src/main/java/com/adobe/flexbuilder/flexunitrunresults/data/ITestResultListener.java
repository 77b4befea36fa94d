/*
 * Callback that receives each text message read from a test result connection.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

public interface ITestResultListener
{

	void testResultDetails(String testResultDetails);
}
