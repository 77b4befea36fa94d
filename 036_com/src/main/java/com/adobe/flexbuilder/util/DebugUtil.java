/*
 * Keeps test-mode flags and the current unit test name in static fields shared by the whole
 * process. It also offers debugging helpers that format a call stack, write a string to a file and
 * parse a comma-separated parameter list. The shown code only ever sets the flags to true.
 */
package com.adobe.flexbuilder.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Methods to help out in debugging.
 *
 */

public class DebugUtil
{
	private static boolean runningThermoUnitTests = false;
	private static String currentUnitTestName = null;
	private static boolean runningArtBoardTests = false;

	public static void setRunningThermoUnitTests()
	{
		DebugUtil.runningThermoUnitTests = true;
	}

	public static boolean isRunningThermoUnitTests()
	{
		return DebugUtil.runningThermoUnitTests;
	}

	public static void setRunningArtBoardTests()
	{
		DebugUtil.runningArtBoardTests = true;
	}

	/**
	 * True when either flag has been set, so unit-test mode also counts as art-board mode.
	 */
	public static boolean isRunningArtBoardTests()
	{
		return (DebugUtil.runningArtBoardTests || DebugUtil.runningThermoUnitTests);
	}

	public static void setCurrentUnitTestName(String s)
	{
		DebugUtil.currentUnitTestName = s;
	}

	public static String getCurrentUnitTestName()
	{
		return DebugUtil.currentUnitTestName;
	}

	public static String getCurrentUnitTestLabel()
	{
		if (DebugUtil.currentUnitTestName == null)
		{
			return "";
		}
		else
		{
			return ", test " + DebugUtil.currentUnitTestName;
		}
	}

	public static String maybeGetCurrentUnitTestLabel()
	{
		// Needs the THERMO_UNIT_TEST_LABELS system property to be set, with any value, as well as
		// a test name.
		if ((System.getProperty("THERMO_UNIT_TEST_LABELS") != null) && (DebugUtil.currentUnitTestName != null))
		{
			return ", test " + DebugUtil.currentUnitTestName;
		}
		else
		{
			return IXMLConstants.emptyString;
		}
	}

	public static String traceback(int skipLevels, int numLevels, boolean verbose)
	{
		StringBuilder result = new StringBuilder();
		try
		{
			// The thrown Throwable captures the stack, whose element 0 is this method, so the loop
			// starts at 1 plus skipLevels. With skipLevels 1 and numLevels 2 it reads elements 2
			// and 3, stopping earlier if the stack is shorter.
			throw new Throwable();
		}
		catch( Throwable t )
		{
			StackTraceElement[] stackTrace = t.getStackTrace();

			for (int i = 1 + skipLevels; (i <= (numLevels + skipLevels)) && (i < stackTrace.length); ++i)
			{
				StackTraceElement element = stackTrace[i];
				if (verbose)
				{
					String elementString = element.toString();
					result.append("   ... ");
					result.append(elementString);
					result.append("\n");
				}
				else
				{
					if (result.length() > 0)
					{
						result.append(",");
					}
					result.append( DebugUtil.getSimpleClassName( element.getClassName()));
					result.append(".");
					result.append(element.getMethodName());
				}
			}
			
		}
		return result.toString();
	}

	public static void dumpToFile(String s, String absolutePath)
	{
		IPath path = new Path(absolutePath);

		Writer writer = null;
		try
		{
			File file = path.toFile();
			// An existing file is deleted and recreated, then written as UTF-8. Any IOException,
			// such as one from a missing parent directory, is printed rather than thrown.
			if (file.exists())
				file.delete();

			file.createNewFile();

			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			writer.write(s);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (writer != null)
					writer.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	private static String getSimpleClassName(String fullClassName)
	{
		// Keeps the last dot-separated token, so a.b.C becomes C.
		String[] tokens = fullClassName.split("\\.");
		return tokens[tokens.length - 1];
	}

	public static class NameAndDefaultValue
	{
		public String name;
		public String defaultValue;
	}

	public static DebugUtil.NameAndDefaultValue[] parameterArrayFromNames(String names)
	{
		if (names.length() > 0)
		{
			// For example, "a, b = 1,c=x" yields names a, b and c with defaults null, 1 and x. An
			// entry with two '=' signs splits into three parts, so it keeps a null default.
			String[] namesAndDefaultValues = names.split(", *"); // also drops spaces after each comma

			NameAndDefaultValue[] params = new NameAndDefaultValue[namesAndDefaultValues.length];

			for (int i = 0; i < namesAndDefaultValues.length; i++)
			{
				String name = namesAndDefaultValues[i];
				String defaultValue = null;

				String[] nameAndDefaultValue = name.split(" *= *"); // drops spaces around '='

				name = nameAndDefaultValue[0];
				if (nameAndDefaultValue.length == 2)
				{
					defaultValue = nameAndDefaultValue[1];
				}

				params[i] = new NameAndDefaultValue();
				params[i].name = name;
				params[i].defaultValue = defaultValue;
			}

			return params;
		}
		else
		{
			// Needed because splitting an empty string would give one entry with an empty name
			// rather than no entries.
			return new NameAndDefaultValue[0];
		}
	}
}
