package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;

import flash.localization.LocalizationManager;

import flex2.compiler.common.Configuration;
import flex2.compiler.config.CommandLineConfigurator;
import flex2.compiler.config.ConfigurationBuffer;
import flex2.compiler.config.ConfigurationException;
import flex2.tools.CommandLineConfiguration;
import flex2.tools.CompcConfiguration;

import java.util.Locale;

//--------------------------------------------------------------------------------------------------------------------------
/**
 * A common class for validating compiler argument strings.
 * It checks for several things:
 * <ul>
 * <li>The string contains only tokens that can be processed correctly by a CommandLineConfigurator
 * <li>The string does not specify some specific disallowed options (e.g. -help, -version)
 * <li>The string can be parsed without error by a CommandLineConfigurator
 * </ul>
 */
public class CompilerArgumentValidator
{
    /**
     * Exact-match options that the validator rejects, even though the compiler itself would accept
     * them.
     */
    private static final String[] disallowedOptions = new String[]
    {
        "-output",
        "-help",
        "-version",
        "-benchmark",
        "-debug"
    };

    //--------------------------------------------------------------------------------------------------------------------------

    private static String findDisallowedOption(String[] args)
    {
        for (int i=0;i<args.length;i++)
        {
            String s = args[i];

            for (int j=0; j<disallowedOptions.length; j++)
            {
                // The comparison is exact and case-sensitive, so a token such as "-output=x" or
                // "--help" does not match here.
                if (s.equals(disallowedOptions[j]))
                    return s;
            }
        }

        return null;
    }

    // returns null if there are no compiler arg errors, otherwise returns the error string
    public static String validateCompilerArguments(String compilerArguments, boolean isLibrary, LocalizationManager localizationManager)
    {
    	// Null or empty arguments count as valid, so no error is reported.
    	if ((compilerArguments == null) || (compilerArguments.length() == 0))
    		return null;
    		
        Class configClass;
        
        if (isLibrary)
        {
            configClass = CompcConfiguration.class;
        }
        else
        {
            configClass = CommandLineConfiguration.class;
        }       

        // A non-empty string that tokenizes to nothing, for example whitespace only, is reported
        // as invalid.
        String[] args = CommandLineArgumentsTokenizer.tokenize(compilerArguments);

        if (args == null || args.length == 0)
        {
            return FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.invalidCompilerArgs"); //$NON-NLS-1$
        }
                  
        String disallowedOption = findDisallowedOption(args);

        if (disallowedOption != null)
        {
            return FlexProjectUI.formatString("properties.FlexLocalCompilePropertyPage.errors.unsupportedCompilerArg", //$NON-NLS-1$
                    new Object[] { disallowedOption });
        }

        ConfigurationBuffer cfgbuf = new ConfigurationBuffer(configClass, Configuration.getAliases());

        try
        {
    		// Parsing is only a dry run into a throwaway buffer, to get the configurator's error
    		// message. The result is discarded.
    		CommandLineConfigurator.parse(cfgbuf, null, args);
        }
        catch (ConfigurationException e)
        {
        	// Configuration errors produce the localized message from the compiler in the default
        	// locale. Any other failure falls back to a generic message.
        	return localizationManager.getLocalizedTextString(Locale.getDefault(), e);
        }
        catch (Exception e)
        {
            return FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.invalidCompilerArgs"); //$NON-NLS-1$
        }
    	
    	return null;
    }
}
