/*
 * Exposes a compiled SWF, the names of its compiled classes, and a way to write it to disk.
 */
package com.adobe.flexbuilder.project.compiler;

import org.apache.flex.swf.ISWF;

import java.io.IOException;
import java.util.Collection;

public interface ICompileSwfResult
{
	/**
	 * Failures while writing to outputFile surface as IOException.
	 */
	public void writeSwf(String outputFile, boolean isDebugEnabled)
			throws IOException;

	public Collection<String> getCompiledClasses();

	public ISWF getSwf();

}
