/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.threadsafe;

import flash.tools.debugger.expression.IASTBuilder;
import flash.tools.debugger.expression.ValueExp;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;

/** An expression parser whose calls run under the shared lock. */
public class ThreadSafeASTBuilder extends ThreadSafeDebuggerObject implements IASTBuilder
{
	private final IASTBuilder m_builder;

	public ThreadSafeASTBuilder(Object syncObj, IASTBuilder builder)
	{
		super(syncObj);
		m_builder = builder;
	}

	public ValueExp parse(Reader in) throws IOException, ParseException
	{
		synchronized (getSyncObject())
		{
			return m_builder.parse(in);
		}
	}

	public ValueExp parse(Reader in, boolean ignoreUnknownCharacters) throws IOException, ParseException
	{
		synchronized (getSyncObject())
		{
			return m_builder.parse(in, ignoreUnknownCharacters);
		}
	}
}
