/* Stand-in for the compiler model's SWFWriterAndSizeReporter, which the served compiler
 * (org.apache.flex.flexjs.compiler 0.8.0) has under the name SizeReportWritingSWFWriter: a SWF
 * writer that also writes a size report; getSWFWriterFactory(File) is inherited from it. */
package org.apache.flex.swf.io;

import java.io.File;

import org.apache.flex.swf.Header;
import org.apache.flex.swf.ISWF;

public class SWFWriterAndSizeReporter extends SizeReportWritingSWFWriter
{
	public SWFWriterAndSizeReporter(ISWF swf, Header.Compression useCompression, boolean enableDebug, boolean enableTelemetry, File sizeReport)
	{
		super(swf, useCompression, enableDebug, enableTelemetry, sizeReport);
	}
}
