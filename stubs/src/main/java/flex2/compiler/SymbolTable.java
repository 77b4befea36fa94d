/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

import macromedia.asc.util.ContextStatics;

/** The definitions known to one compile; the per-compile data is kept between builds. */
public class SymbolTable
{
	public final ContextStatics perCompileData;
	private final boolean strict;
	private final int dialect;
	private final boolean suppressWarnings;

	public SymbolTable(Object perCompileData)
	{
		this.perCompileData = (ContextStatics) perCompileData;
		this.strict = false;
		this.dialect = 0;
		this.suppressWarnings = false;
	}

	public SymbolTable(boolean strict, int dialect, boolean suppressWarnings)
	{
		this.perCompileData = new ContextStatics();
		this.strict = strict;
		this.dialect = dialect;
		this.suppressWarnings = suppressWarnings;
	}

	public boolean isStrict()
	{
		return strict;
	}

	public int getDialect()
	{
		return dialect;
	}

	public boolean isSuppressWarnings()
	{
		return suppressWarnings;
	}
}
