package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.clients.problems.ProblemFormatter;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.problems.ICompilerProblem;
import org.apache.flex.compiler.targets.ITarget;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;

import java.util.Collection;

/**
 * This class validates a set of Flex command line compiler arguments.
 */
public class CompilerArgumentValidatorNext
{
    /**
     * Validate the provided set of compiler arguments.
     * 
     * @param arguments
     *            - command line compiler arguments
     * @param libraryBuild
     *            - indicates if this is a library build
     * @return a string with an error message encountered while parsing. Returns <code>null</code> if no
     *         problems are encountered.
     */
    public static String validateCompilerArguments(String arguments, boolean libraryBuild)
    {
        // Null or empty input is accepted without tokenizing or running the compiler configurator.
        if (arguments == null || arguments.length() == 0)
        {
            // A null or empty string means the current compiler arguments are valid.
            return null;
        }

        String[] arr = CommandLineArgumentsTokenizer.tokenize(arguments);

        // Text that produces no tokens, such as only whitespace, is treated as invalid rather than
        // empty.
        if (arr == null || arr.length == 0)
        {
            // A non-empty argument string that yields no tokens is invalid
            String msg = Messages.getString("properties.FlexLocalCompilePropertyPage.errors.invalidCompilerArgs"); //$NON-NLS-1$
            return msg;
        }

        // Check for disallowed options
        String optionString = findDisallowedOption(arr);

        if (optionString != null)
        {
            String msg = Messages.format(
                    "properties.FlexLocalCompilePropertyPage.errors.unsupportedCompilerArg", new Object[] //$NON-NLS-1$
                            { optionString });
            return msg;
        }

        Configurator configurator = new Configurator();
        Collection<ICompilerProblem> problems = null;

        try
        {
            // Library builds are validated as SWC targets, all others as SWF targets.
            problems = configurator.validateConfiguration(arr, libraryBuild ? ITarget.TargetType.SWC
                    : ITarget.TargetType.SWF);

        }
        catch (Exception e)
        {
            String msg = Messages.getString("properties.FlexLocalCompilePropertyPage.errors.invalidCompilerArgs"); //$NON-NLS-1$
            return msg;
        }

        if (problems != null && !problems.isEmpty())
        {
            // Only the first reported problem is returned; the others are dropped.
            ICompilerProblem problem = problems.iterator().next();
            ProblemFormatter formatter = ProblemFormatter.DEFAULT_FORMATTER;
            return formatter.format(problem).trim();
        }
        else
        {
            return null;
        }

    }

    /**
     * Matching is exact, so forms like "-output=x" or "+debug" are not caught here.
     */
    private static final String disallowedOptions[] = new String[] { "-output", "-help", "-version", "-benchmark", "-debug" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

    private static String findDisallowedOption(String[] arr)
    {
        for (int i = 0; i < arr.length; ++i)
        {
            String str = arr[i];

            for (int k = 0; k < disallowedOptions.length; k++)
            {
                // Returns the first disallowed token in argument order.
                if (str.equals(disallowedOptions[k]))
                {
                    return str;
                }
            }
        }

        return null;
    }
}
