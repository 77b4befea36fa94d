/*
 * Static factory methods that build MXML file content generators, each bound to a template id and,
 * for the module variants, a fixed superclass written into the generator's class model after
 * construction. Alongside them, getFileName and isValidFileName turn a free-form name into a file
 * name the code-model identifier analyzer accepts, where an analyzer state of 0 means accepted and
 * any other state means rejected.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.internal.common.IASIdentifierAnalyzer;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

/**
 * Factory methods for the MXML file content generators.
 * 
 *
 */
public class MXMLFileContentGeneratorFactory
{
	public static IMXMLSkinFileContentGenerator newMXMLSkinGenerator()
    {
        return new MXMLSkinFileContentGenerator();
    }
	
	/**
	 * The web and desktop application generators share one class and differ only in the template
	 * id passed in; the overloads taking a class model hand it to the generator instead of leaving
	 * the generator to create one.
	 */
	public static IMXMLApplicationContentGenerator newMXMLWebApplicationGenerator()
    {
        return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application");
    }	
	
	public static IMXMLApplicationContentGenerator newMXMLWebApplicationGenerator(ActionScriptClassModel scm)
    {
        return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_web_application",scm);
    }	
	
	public static IMXMLApplicationContentGenerator newMXMLDesktopApplicationGenerator()
    {
        return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application");
    }
	
	public static IMXMLApplicationContentGenerator newMXMLDesktopApplicationGenerator(ActionScriptClassModel scm)
    {
        return new MXMLApplicationContentGenerator("com.adobe.flexide.mxml.core.filetemplates.new_mxml_desktop_application",scm);
    }
	
	public static IMXMLMobileApplicationContentGenerator newMXMLMobileApplicationGenerator()
    {
        return new MXMLMobileApplicationContentGenerator();
    }
	
	public static IMXMLMobileApplicationContentGenerator newMXMLMobileApplicationGenerator(ActionScriptClassModel scm)
    {
        return new MXMLMobileApplicationContentGenerator(scm);
    }

    public static IMXMLComponentContentGenerator newMXMLComponentContentGenerator()
    {
        return new MXMLComponentContentGenerator();
    }

    public static IMXMLComponentContentGenerator newMXMLComponentContentGenerator(String templateId)
    {
        return new MXMLComponentContentGenerator(templateId);
    }
    
    /**
     * Create a new generator from a template of  templateId.
     * @param templateId the template id
     * @return the new mobile component generator
     */
    public static IMXMLMobileComponentContentGenerator newMXMLMobileComponentContentGenerator(String templateId)
    {
        return new MXMLMobileComponentContentGenerator(templateId);
    }

    public static IMXMLComponentContentGenerator newMXMLComponentContentGenerator(ActionScriptClassModel classModel)
    {
        return new MXMLComponentContentGenerator(classModel);
    }

    /**
     * Template id and superclass are set after construction, so they replace whatever the new
     * generator's class model held; the Spark variants below follow the same steps with the Spark
     * template and spark.modules.Module.
     */
    public static IMXMLComponentContentGenerator newMXMLModuleContentGenerator()
    {
        IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator();
        generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module");
        generator.getActionScriptClassModel().setSuperClassName("mx.modules.Module");
        return generator;
    }

    /**
     * Any superclass already on the class model the generator reports is replaced by
     * mx.modules.Module, whatever classModel carried.
     */
    public static IMXMLComponentContentGenerator newMXMLModuleContentGeneratorWithModel(ActionScriptClassModel classModel)
    {
        IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator(classModel);
        generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module");
        generator.getActionScriptClassModel().setSuperClassName("mx.modules.Module");
        return generator;
    }
    
    public static IMXMLComponentContentGenerator newSparkMXMLModuleContentGenerator()
    {
        IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator();
        generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module");
        generator.getActionScriptClassModel().setSuperClassName("spark.modules.Module");
        return generator;
    }
    
    public static IMXMLComponentContentGenerator newSparkMXMLModuleContentGeneratorWithModel(ActionScriptClassModel classModel)
    {
        IMXMLComponentContentGenerator generator = new MXMLComponentContentGenerator(classModel);
        generator.setTemplateId("com.adobe.flexide.mxml.core.filetemplates.new_spark_mxml_module");
        generator.getActionScriptClassModel().setSuperClassName("spark.modules.Module");
        return generator;
    }

    public static IMXMLViewContentGenerator newMXMLViewContentGenerator()
    {
        return new MXMLViewContentGenerator();
    }

    public static IMXMLViewContentGenerator newMXMLViewContentGenerator(ActionScriptClassModel classModel)
    {
        return new MXMLViewContentGenerator(classModel);
    }
    
    /**
     * Returns base unchanged when the analyzer already accepts it; otherwise builds a candidate
     * from base with every character outside ASCII letters, digits and '_' dropped. An empty base
     * is returned unchanged.
     */
    public static String getFileName( String base, String extension )
    {
        // Because the analyzer is asked first, an accepted name comes back exactly as given, even
        // if it holds characters the filter below would drop.
        IASIdentifierAnalyzer analyzer = CMFactory.getASIdentifierAnalyzer();
        int state = analyzer.isValidFileName(base, extension);
        if (state == 0)
            return base;
        
        StringBuilder buf = new StringBuilder();
        String result = null;

        char[] chars = base.toCharArray();
        int len = chars.length;
        
        // The first character must be an ASCII letter or '_'; anything else, including a digit,
        // becomes a single '_' rather than being dropped, so "9 Lives" starts the buffer with '_'.
        if( len == 0 || !isValidFileNameStart(chars[0]) )
        	buf.append("_");
        else
        	buf.append( chars[0] );
        
        // Later characters are kept only if they are an ASCII letter, digit or '_', so "9 Lives"
        // becomes "_Lives": the space is dropped and the letters are copied.
        for( int i = 1; i < len; i++)
        {
            if( isValidFileNamePart( chars[i]) )
                buf.append( chars[i] );
        }
        
        result = buf.toString();
        
        // The cleaned candidate must still pass the analyzer; if it does not, base is returned, so
        // the method can hand back a name the analyzer rejects.
        state = analyzer.isValidFileName(result, extension);
        if (state != 0)
            return base;
        
        // Return base if after substituting invalid characters, the result is "_"
        if (result.equals("_"))
            return base;
        
        // Reached only when the candidate is accepted and holds more than the placeholder; for
        // example "!!!" reduces to "_" and comes back as "!!!" instead.
        return result;
    }
    
    /**
     * Characters above 127 are rejected before the Character checks, so non-ASCII letters never
     * survive the cleanup.
     */
    private static boolean isValidFileNamePart(char c)
    {
    	if( c > 127 )
    		return false;
    	
    	if(( c == '_' ) || Character.isLowerCase( c ) || Character.isUpperCase( c ) || Character.isDigit( c ) )
    		return true;
    	
    	return false;
    }

    /**
     * Same test as isValidFileNamePart but without digits, because only the first character is
     * checked with it.
     */
    private static boolean isValidFileNameStart(char c)
    {
    	if( c > 127 )
    		return false;
    	
    	if(( c == '_' ) || Character.isLowerCase( c ) || Character.isUpperCase( c ))
    		return true;
    	
    	return false;
    }

    /**
     * Only turns the analyzer's state into a boolean; unlike getFileName it makes no attempt to
     * repair the name.
     */
    public static boolean isValidFileName( String basedBase, String extension )
    {
    	IASIdentifierAnalyzer analyzer = CMFactory.getASIdentifierAnalyzer();

        int state = analyzer.isValidFileName( basedBase, extension );
    	
    	if( state == 0 )
    		return true;
    	
    	return false;
    }
}
