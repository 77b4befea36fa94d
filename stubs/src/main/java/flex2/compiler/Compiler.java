/* Stand-in for the legacy SDK compiler API (not served on Maven Central): lets the builders run and report; it does not compile. */
package flex2.compiler;

/** A compiler for one kind of source file. */
public interface Compiler
{
	/** The mime types of the sources it compiles. */
	String[] getSupportedMimeTypes();
}
