/* Stand-in for the Fiber model/code-generation engine (not served on Maven Central): a small working
 * model of services, entities, views and styles with annotations, type resolution and an XML (.fml)
 * loader/serializer, written from the way the program calls it. */
package fiber.core.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Which names the model accepts for its definitions. */
public final class NameUtil
{
	public enum NameType
	{
		ENTITY, SERVICE, FUNCTION, PROPERTY
	}

	/** Words the generated code reserves; no definition may be named so. */
	private static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
			"as", "break", "case", "catch", "class", "const", "continue", "default", "delete", "do", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"else", "extends", "false", "finally", "for", "function", "if", "implements", "import", "in", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"instanceof", "interface", "internal", "is", "new", "null", "package", "private", "protected", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
			"public", "return", "super", "switch", "this", "throw", "true", "try", "typeof", "use", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$ //$NON-NLS-10$
			"var", "void", "while", "with")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

	private NameUtil()
	{
	}

	/**
	 * A valid name starts with a letter or '_' (or '$'), goes on with letters, digits, '_' or '$',
	 * and is not a reserved word.
	 */
	public static boolean isValidName(String name, NameType type)
	{
		if (name == null || name.length() == 0)
			return false;
		if (!Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++)
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		return !RESERVED.contains(name);
	}
}
