/* Stand-in for the player debugger protocol API (not served on Maven Central): a plain in-process player session that lets the program's debug model run. */
package flash.tools.debugger.expression;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;

/** Parses expression text. */
public interface IASTBuilder
{
	ValueExp parse(Reader in) throws IOException, ParseException;

	ValueExp parse(Reader in, boolean ignoreUnknownCharacters) throws IOException, ParseException;
}
