/*
 * Copies a text stream line by line into a UTF-8 file, replacing each ${key} with its mapped
 * value. Input is decoded with the platform default charset, and println ends each line with the
 * platform separator. Each line goes through substitute, which applies the map entries in
 * iteration order.
 */
package com.adobe.flexbuilder.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;

public class FileRewriter
{
	private static final String UTF_8 = "UTF-8";
	/**
	 * These delimiters are regex-escaped, but the key between them is not, so a key is matched as
	 * a regular expression fragment.
	 */
	private static final String VAR_BEGIN = "\\$\\{";
	private static final String VAR_END = "\\}";
	
	private Map<String, String> substitutions;
	
	public FileRewriter(Map<String, String> substitutions)
	{
		this.substitutions = substitutions;
	}
   
	public void rewrite(URL inputURL, File outputFile) throws IOException
	{
	    rewrite(inputURL.openStream(), outputFile);
	}    	
	
	public void rewrite(InputStream inputStream, File outputFile) throws IOException
	{
	    BufferedReader bufferedReader = null;
	    PrintWriter printWriter = null;
		try
		{
			File parent = outputFile.getParentFile();
			if (!parent.exists()) parent.mkdirs();
		    
			printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFile), UTF_8));
		    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
		    
		    for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
	        	printWriter.println(substitute(line));
		}
		finally
		{
			try
			{
		        // Errors from closing are swallowed, so they never replace an exception thrown
		        // inside the try.
		        if ( ( bufferedReader != null ) )
		        	bufferedReader.close();
		        if ( ( printWriter != null ) )
		        	printWriter.close();
			}
			catch (Exception e)
			{ } 	    
		}
	
	}
	
	/**
	 * Replace variables in a string with their definitions.
	 */
	private String substitute(String input)
	{
		if(substitutions == null)
			return input;

		String result = input;
		Iterator<String> iterator = substitutions.keySet().iterator();
		while(iterator.hasNext())
		{
			String varname = iterator.next();
			String replacement = substitutions.get(varname);
			// quoteReplacement keeps $ and \ literal. For example, {name=a$b} turns "x${name}"
			// into "xa$b".
			result = result.replaceAll(VAR_BEGIN + varname + VAR_END, Matcher.quoteReplacement(replacement));
		}
	
		return result;
	}
	
}
