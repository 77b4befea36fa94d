/*
 * Gathers the string constants used to build help page IDs and links: summary page names, base
 * addresses of the language reference for several locales, a command-link pattern and ID
 * separators and prefixes. ActionScriptHelpResource uses the summary page name, the link pattern
 * and the separator.
 */
package com.adobe.flexide.as.core.help;

/**
 * Definitions for Flex help constants
 * 
 */
public interface IFlexHelpConstants
{
    String HELP_ROOT_URI                                    = "";
    String HELP_API_SUMMARY                                 = "class-summary.html";
    String HELP_PACKAGE_SUMMARY                             = "package-summary.html";
    String FLEX_3_HELP                                      = "http://livedocs.adobe.com/flex/3/langref/";
    String FLEX_4_HELP_EN                                         = "http://www.adobe.com/go/fb4lr/";
    String FLEX_4_HELP_JP                                         = "http://www.adobe.com/go/fb4lr_jp/";
    String FLEX_4_HELP_FR                                         = "http://www.adobe.com/go/fb4lr_fr/";
    String FLEX_4_HELP_DE                                         = "http://www.adobe.com/go/fb4lr_de/";
    String FLEX_4_HELP_ZH_CN                                      = "http://www.adobe.com/go/fb4lr_zh_cn/";
    String FLEX_4_HELP_RU                                         = "http://www.adobe.com/go/fb4lr_ru/";
    
    /**
     * MessageFormat pattern whose {0} slot receives a page ID in ActionScriptHelpResource.getHref.
     */
    String HELP_COMMAND_LINK        = "command://com.adobe.flexide.communityhelp.launchHelp(productHelpConfig=FlashBuilder_4.6,pageID={0})";
        
    /**
     * Pattern with one {0} slot, to be filled through MessageFormat.
     */
    String GLOBAL_QUALIFIER = "globalClassifier_{0}";
    String GLOBAL_OPERATION_PREFIX  = "globalOperation";
    String GLOBAL_VALUE_PREFIX      = "globalValue";
    
    /**
     * Placed between package, class and member in createPageID, e.g. pkg_Class_member.
     */
    String PAGEID_SEPARATOR         = "_";
    
    String GETTER_TYPE              = "get";
    
    String SETTER_TYPE              = "set";
}
