package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.project.internal.FlexFileTemplatesParameterTable;
import com.adobe.flexide.as.core.generator.ASMobileItemRendererClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.mxml.core.document.MXMLDocument;

import java.util.ArrayList;

/**
 * The Class MXMLMobileComponentContentGenerator.
 */
public class MXMLMobileComponentContentGenerator extends
		MXMLComponentContentGenerator implements
		IMXMLMobileComponentContentGenerator
{
	 private String fIconField;
	 
	 private String fDecoratorClass;
	 
	 private String fLabelField;
	 
	 private String fMessageField;
	 
	 private ComponentClassModel model;
	 
	 private boolean fGenerateActionScript;
	 
	 // The value of true if decorator class is multi-image version.
	 private boolean fIsDecoratorHasMultiImage;
	 
	 //Entered list of fxgs
	 private ArrayList<String> fFxgs;
	 
	 /**
	  * The file extension follows the ActionScript flag, so the created file is .as when
	  * ActionScript output is chosen.
	  */
	 static class ComponentClassModel extends ActionScriptClassModel
	 {
		 private boolean fGenerateActionScript;

		/**
		 * @param generateActionScript The generateActionScript to set.
		 */
		protected void setGenerateActionScript(boolean generateActionScript)
		{
			this.fGenerateActionScript = generateActionScript;
		}
		
		protected boolean isGenerateActionScript()
		{
			return fGenerateActionScript;
		}

		@Override
		public String getFileExtension()
		{
			if( fGenerateActionScript )
				return ".as";
			else 
				return ".mxml";
		}
		 
	 }
	
	 /**
	  * Updated only on the ActionScript path; the MXML path leaves the last value.
	  */
	 private int fCursorOffset = 0;
	
	/**
	 * @param generateActionScript The generateActionScript to set.
	 */
	public void setGenerateActionScript(boolean generateActionScript)
	{
		this.fGenerateActionScript = generateActionScript;
		// Both flags must be kept in step: this one picks the builder, the model's one picks the
		// file extension.
		model.setGenerateActionScript(generateActionScript);
	}

	public boolean generateActionScript()
	{
		return fGenerateActionScript;
	}

	/**
	 * The Constructor.
	 * 
	 * @param s
	 *            the template Id
	 */
	public MXMLMobileComponentContentGenerator(String s)
	{
		// The constructor always installs a ComponentClassModel, so the cast on the next line
		// holds.
		super(s,new ComponentClassModel());
		model = (ComponentClassModel)this.getActionScriptClassModel();
	}
	
	/**
	 * Returns Decorator classname.
	 */
	public String getDecoratorClass()
	{
		return fDecoratorClass; 
	}
	
	/**
	 * Returns Iconfield name.
	 */
	public String getIconField()
	{
		return fIconField; 
	}
	
	/**
	 * Method used to set decorator classname.
	 */
	public void setDecoratorClass(String className)
	{
		this.fDecoratorClass = className; 
	}
	
	/**
	 * Method used to set iconfield name.
	 */
	public void setIconField(String field)
	{
		this.fIconField = field; 
	}
	
    /** {@inheritDoc} */
    @Override
    protected String getExtraAttrs()
    {
    	/* Custom extra attrs map to
    	 * <s:ItemRenderer labelField="..." messageField="..." iconField="..." ...
    	 */
    	StringBuilder buf = new StringBuilder();
    	
    	// labelField is always written; the message, icon and decorator getters must be non-null
    	// or trim() throws. Unset optional values should be empty strings rather than null.
    	buf.append("labelField");
		buf.append("=");
		buf.append("\"");
		buf.append(getLabelField());
		buf.append("\"");
		if (getMessageField().trim().length()>0)
		{
			buf.append(' ');
			buf.append("messageField");
			buf.append("=");
			buf.append("\"");
			buf.append(getMessageField());
			buf.append("\"");
		}

		if (getIconField().trim().length()>0)
		{
			buf.append(' ');
			buf.append("iconField");
			buf.append("=");
			buf.append("\"");
			buf.append(getIconField());
			buf.append("\"");
		}
		
		if (getWidth().trim().length()>0)
		{
			buf.append(' ');
			buf.append("iconWidth");
			buf.append("=");
			buf.append("\"");
			buf.append(getWidth());
			buf.append("\"");
		}
		
		if (getHeight().trim().length()>0)
		{
			buf.append(' ');
			buf.append("iconHeight");
			buf.append("=");
			buf.append("\"");
			buf.append(getHeight());
			buf.append("\"");
		}

		// Only add decorator as attribute if it is not multi-decorator
		if (!isDecoratorHasMultiImage() && getDecoratorClass().trim().length()>0)
		{
			buf.append(' ');
			buf.append("decorator");
			buf.append("=");
			buf.append("\"");
			buf.append(getDecoratorClass());
			buf.append("\"");
		}

        return buf.toString();
    }
    
    /**
     * Overriding to include decorator class in the tag itself.
     */
    @Override
    protected FlexFileTemplatesParameterTable getParameterTable()
    {
		FlexFileTemplatesParameterTable parameterTable = super
				.getParameterTable();
		
		// Include the decorator class as part of tag or tag_attributes
		parameterTable.setAttributeValue("tag_attributes",
				getDecoratorClass());
		
		return parameterTable;
    }
    
    /**
     * Overriding to generate AS instead of MXML.
     */
    @Override
    public String generateFileContent()
    {
    	if( generateActionScript())
    	{
		    // The ActionScript path skips the fxg import handling below.
		    ASMobileItemRendererClassBuilder asClassBuilder = new ASMobileItemRendererClassBuilder(getTemplateId(),getActionScriptClassModel());
		    String content = asClassBuilder.toActionScriptElement();
		    fCursorOffset = asClassBuilder.getCursorPosition();
		    return content;
    	}
    	
    	String fileContent = super.generateFileContent();
    	// Add imports of fxgs list to the generated file
    	if(fFxgs != null)
    	{
    		MXMLDocument document = new MXMLDocument(fileContent);
    	
    		for(String fxg : fFxgs)
    		{
    			//If the input is of form {s.Bitmap}, remove {} from it.
            	if((fxg.startsWith("{") == true) && (fxg.endsWith("}") == true))
            	{
            		fxg = fxg.substring(1, fxg.length() - 1);
            	}
    			// If the entered fxg is of form spark.core.SpriteVisualElement, add the import.
    			if(fxg.indexOf('.') != -1)
    			{
    				document.insertImport(fxg,0);
    			}
    		}
    		fileContent = document.get();
    	}
    	return fileContent;
    }
    
    
    @Override
    public int getCursorOffset()
    {
    	return  fCursorOffset;
    }
    
    public void setLabelField(String field)
	{
		this.fLabelField = field; 
	}
    
		
    public String getLabelField()
	{
		return fLabelField; 
	}
    
    public void setMessageField(String field)
	{
		this.fMessageField = field; 
	}
    
		
    public String getMessageField()
	{
		return fMessageField; 
	}


/**
 * @return the fIsDecoratorHasMultiImage
 */
public boolean isDecoratorHasMultiImage() {
	return fIsDecoratorHasMultiImage;
}

/**
 * @param isDecoratorHasMultiImage the decoratorHasMultiImage to set
 */
public void setDecoratorHasMultiImage(boolean isDecoratorHasMultiImage) {
	this.fIsDecoratorHasMultiImage = isDecoratorHasMultiImage;
}

/** {@inheritDoc}
 * @param fxgs the fxgs to set
 */
public void setFxgs(ArrayList<String> fxgs) {
	this.fFxgs = fxgs;
}

}
