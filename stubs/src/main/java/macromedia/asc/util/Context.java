/* Stand-in for the legacy SDK ActionScript compiler (ASC) API, not served on Maven Central: a plain
 * syntax-tree data type that lets the code model's ABC reader run; it does not compile. */
package macromedia.asc.util;

import macromedia.asc.embedding.CompilerHandler;
import macromedia.asc.semantics.Emitter;

public class Context
{
	private final ContextStatics statics;
	private Emitter emitter;
	private CompilerHandler handler;
	private String scriptName;
	private String path;

	public Context(ContextStatics statics)
	{
		this.statics = statics;
	}

	public ContextStatics statics()
	{
		return statics;
	}

	public void setEmitter(Emitter emitter)
	{
		this.emitter = emitter;
	}

	public Emitter getEmitter()
	{
		return emitter;
	}

	public void setHandler(CompilerHandler handler)
	{
		this.handler = handler;
	}

	public CompilerHandler getHandler()
	{
		return handler;
	}

	public void setScriptName(String scriptName)
	{
		this.scriptName = scriptName;
	}

	public String scriptName()
	{
		return scriptName;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String path()
	{
		return path;
	}
}
