/*
 * Holds one stack frame's function, location, file and line as strings and formats them compactly.
 * Whether the frame lies in a given project is decided once, at construction.
 */
package com.adobe.flexbuilder.flexunitrunresults.data;

public class StackTraceData
{

	private String	fFucntionName;
	private String	fLocation;
	private String	fFileName;
	private String	fLineNumber;
	private boolean	fPartOfPassedProject;

	public StackTraceData(final String fucntionName, final String location, final String fileName,
			final String lineNumber, final String projectLocation)
	{
		fFucntionName = fucntionName;
		fLocation = location;
		fFileName = fileName;
		fLineNumber = lineNumber;
		fPartOfPassedProject = isFilePartOfThisProject(projectLocation);
	}

	public String getFunctionName()
	{
		return fFucntionName;
	}

	public String getLocation()
	{
		return fLocation;
	}

	public String getFileName()
	{
		return fFileName;
	}

	public String getLineNumber()
	{
		return fLineNumber;
	}

	public boolean isFilePartOfThisProject(final String projectLocation)
	{
		// A blank project location never matches. Otherwise the trimmed location must start with
		// it, e.g. "/ws/app/src/T.as" under "/ws/app" matches.
		if (projectLocation.trim().length() == 0)
			return false;
		if (fLocation.trim().indexOf(projectLocation.trim()) == 0)
			return true;
		return false;
	}

	public String getCompactString()
	{
		String completeString = fFucntionName;
		// With no file name only the function name is returned. Otherwise the result looks like
		// "run(T.as:12)", wrapped as "**[ run(T.as:12) ]" for frames in the project.
		if (fFileName.length() > 0)
		{
			completeString += "(" + fFileName + ":" + fLineNumber + ")";
			if (fPartOfPassedProject)
				completeString = "**[ " + completeString + " ]";
		}
		return completeString;
	}

}
