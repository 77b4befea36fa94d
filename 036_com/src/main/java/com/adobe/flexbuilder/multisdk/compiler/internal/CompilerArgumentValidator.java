package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;

import flash.localization.LocalizationManager;
import flash.localization.ResourceBundleLocalizer;
import flash.localization.XLRLocalizer;

import flex2.compiler.common.Configuration;
import flex2.compiler.config.CommandLineConfigurator;
import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;
import flex2.tools.CommandLineConfiguration;
import flex2.tools.CompcConfiguration;

import java.util.Locale;

/**
 * Validate the compiler arguments for a project
 */
public class CompilerArgumentValidator
{
    /**
     * Validate the compiler arguments for a project
     * 
     * @param arguments Compiler arguments string to be validated
     * @param isLibrary If set to true, the arguments are for a library project build; otherwise, for an application
     *        build
     * @return An error message if the validation failed; otherwise null
     */
    public static String validateCompilerArguments(String arguments, boolean isLibrary)
    {
        // Null or empty arguments are valid and give no error message.
        if (arguments == null || arguments.length() == 0)
        {
            return null;
        }

        Class<?> configurationClass = null;

        // Determine the proper configuration handler class
        if (isLibrary)
        {
            configurationClass = CompcConfiguration.class;
        }
        else
        {
            configurationClass = CommandLineConfiguration.class;
        }

        // Break command arguments into tokens
        String[] cmdArray = CommandLineArgumentsTokenizer.tokenize(arguments);
        // A string that yields no tokens, such as whitespace only, is rejected as invalid.
        if (cmdArray == null || cmdArray.length == 0)
        {
            return Messages.getString("properties.FlexLocalCompilePropertyPage.errors.invalidCompilerArgs");
        }

        // Process the tokens to disallow the compiler options we don't support
        String disallowedOption;
        // Disallowed options are checked before parsing, so their specific message takes
        // precedence over any parse error.
        if ((disallowedOption = findDisallowedOption(cmdArray)) != null)
            return Messages.format(
                    "properties.FlexLocalCompilePropertyPage.errors.unsupportedCompilerArg",
                    new Object[] { disallowedOption });

        // Determine the validity of the parsing
        ConfigurationBuffer cfgbuf = new ConfigurationBuffer(configurationClass, Configuration.getAliases());
        try
        {
            // Just steal this method from the compiler
            CommandLineConfigurator.parse(cfgbuf, null, cmdArray);

            // The parsed buffer is thrown away; only whether parsing succeeds matters here.
            return null; // Success
        }
        catch (ConfigurationException ce)
        {
            // A localized error message for the user
            LocalizationManager localizationManager = new LocalizationManager();
            localizationManager.addLocalizer(new XLRLocalizer());
            localizationManager.addLocalizer(new ResourceBundleLocalizer());
            // The message is given in the default locale of the JVM.
            return localizationManager.getLocalizedTextString(Locale.getDefault(), ce);
        }
        catch (Exception e)
        {
            // in some cases we may have an invalid set of arguments resulting in a NullPointerException or
            // IndexOutOfBoundsException
            return Messages.getString("properties.FlexLocalCompilePropertyPage.errors.invalidCompilerArgs");
        }
    }

    /**
     * Options that are not allowed in Flex Builder, they will be rejected
     */
    private static final String[] disallowedOptions = { "-output", "-help", "-version", "-benchmark", "-debug" };

    /**
     * Find disallowed options in the given array of command line arguments
     */
    private static String findDisallowedOption(String[] cmdArray)
    {
        // Tokens must match exactly, so a form such as "-output=x" or "-debug=true" does not match
        // and is left to the parser.
        for (int i = 0; i < cmdArray.length; i++)
        {
            String entry = cmdArray[i];
            for (int j = 0; j < disallowedOptions.length; j++)
            {
                if (entry.equals(disallowedOptions[j]))
                    return entry;
            }
        }

        return null;
    }
}
