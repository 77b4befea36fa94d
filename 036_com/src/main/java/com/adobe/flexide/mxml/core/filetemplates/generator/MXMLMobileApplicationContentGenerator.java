/*
 * Builds a mobile MXML application from the mobile application template, with
 * spark.components.ViewNavigatorApplication as the default superclass. It keeps the view
 * generators and settings that callers supply through the setters, and its two overrides turn them
 * into markup. getExtraAttrs adds firstView and applicationDPI to the root tag, and getExtraTags
 * adds one ViewNavigator child per view in multi-section mode. A superclass of
 * spark.components.Application marks a blank application, which gets neither.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.mxmlmodel.NamespaceUtils;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;
import com.adobe.flexide.editorcore.filetemplates.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Content generator for Mobile MXML Application files.
 * 
 *
 */
public class MXMLMobileApplicationContentGenerator extends
        MXMLApplicationContentGenerator implements
        IMXMLMobileApplicationContentGenerator
{
    private ArrayList<IMXMLViewContentGenerator> fViews;

    private boolean fHasMultipleSections;

    private boolean fOrientationStates;

    /**
     * Zero or any negative value means no applicationDPI attribute is written.
     */
    private int fApplicationDPI;

    private String fViewsPackageName;

    /**
     * Constructor - uses a default ActionScriptClassModel
     */
    public MXMLMobileApplicationContentGenerator()
    {
        this(new MXMLClassModel());
    }

    /**
     * Constructor.
     * 
     * @param cm -
     *            the ActionScriptClassModel to use.
     */
    public MXMLMobileApplicationContentGenerator(ActionScriptClassModel cm)
    {
        super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_mobile_application", cm);
        // Written on cm itself, so the caller's model also changes; a blank application needs
        // spark.components.Application set afterwards.
        cm.setSuperClassName("spark.components.ViewNavigatorApplication");
        fViews = new ArrayList<IMXMLViewContentGenerator>();
        fHasMultipleSections = false;
        fApplicationDPI = 0;
    }
    
    @Override
    protected String getExtraAttrs()
    {
    	String originalAttrs = super.getExtraAttrs();
    	
    	StringBuilder buf = new StringBuilder(originalAttrs);
    	// Single-section, non-blank applications point firstView at the first view, so at least
    	// one view must be set before content is generated; for views.HomeView and DPI 160 this
    	// appends firstView="views.HomeView" applicationDPI="160", each attribute led by a space.
    	if (!isBlankApplication() && !hasMultipleSections())
    	{
    		buf.append(' ');
    		buf.append("firstView");
    		buf.append("=");
    		buf.append("\"");
    		buf.append(fViews.get(0).getActionScriptClassModel().getQualifiedName());
    		buf.append("\"");
    	}
    	
    	if (fApplicationDPI > 0)
    	{
    		buf.append(' ');
    		buf.append("applicationDPI");
    		buf.append("=");
    		buf.append("\"");
    		buf.append(Integer.toString(fApplicationDPI));
    		buf.append("\"");
    	}
    	
    	return buf.toString();
    }
    
    private boolean isBlankApplication()
    {
    	// Exact string match on the class model's superclass; any other superclass counts as a
    	// navigator-style application.
    	return getActionScriptClassModel().getSuperClassName().equals("spark.components.Application");
    }
    
    @Override
    protected String getExtraTags()
    {
    	/* One ViewNavigator tag per view:
    	 * 
    	 * <s:ViewNavigator label="..." width="100%" height="100%" firstView="..."/>
    	 */
    	String originalTags = super.getExtraTags();
    	// In multi-section mode firstView moves from the root tag onto each navigator, which is
    	// why getExtraAttrs skips it here.
    	if (hasMultipleSections() && !isBlankApplication())
    	{
    		StringBuilder buf = new StringBuilder(originalTags);
    		
    		String viewnavDefaultPrefix = NamespaceUtils.getSuggestedPrefixForNamespace(
    				"library://ns.adobe.com/flex/spark");
    		
    		TagInfo tagInfo = getTagInfo("spark.components.ViewNavigator");
    		// The suggested Spark prefix is only a default for getPrefix, alongside the namespace
    		// URL reported for ViewNavigator.
    		String prefix = getPrefix(tagInfo.getNamespaceURL(), viewnavDefaultPrefix);
    		
    		for (IMXMLViewContentGenerator view : getViews())
    		{
				buf.append(LINE_SEPARATOR);
				buf.append("<");
				buf.append(prefix);
				buf.append(":");
				buf.append(tagInfo.getName());
				buf.append(" ");
				buf.append("label");
				buf.append("=");
				buf.append("\"");
				// The title goes in unescaped; titles stored by MXMLViewContentGenerator are
				// already escaped.
				buf.append(view.getTitle());
				buf.append("\"");

				buf.append(" ");
				buf.append("width");
				buf.append("=");
				buf.append("\"");
				buf.append("100%");
				buf.append("\"");

				buf.append(" ");
				buf.append("height");
				buf.append("=");
				buf.append("\"");
				buf.append("100%");
				buf.append("\"");
				
				// Mark view as the navigator's first view
				buf.append(" ");
				buf.append("firstView");
				buf.append("=");
				buf.append("\"");
				buf.append(view.getActionScriptClassModel().getQualifiedName());
				buf.append("\"");
				
				buf.append("/");
				buf.append(">");
			}
    		
    		return buf.toString();
    	}
    	
    	return originalTags;
    }

    /** {@inheritDoc} */
    @Override
    public void setViews(List<IMXMLViewContentGenerator> views)
    {
        // Clearing and refilling keeps this list separate from the caller's, so later changes to
        // that list do not reach the generator.
        fViews.clear();
        fViews.addAll(views);
    }

    /** {@inheritDoc} */
    @Override
    public List<IMXMLViewContentGenerator> getViews()
    {
        // Returns a copy, so callers cannot change the generator's views through it.
        return new ArrayList<IMXMLViewContentGenerator>(fViews);
    }

    /** {@inheritDoc} */
    @Override
    public void setMultipleSections(boolean shouldAdd)
    {
        fHasMultipleSections = shouldAdd;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasMultipleSections()
    {
        return fHasMultipleSections;
    }

    /** {@inheritDoc} */
    @Override
    public void setOrientationStates(boolean shouldAdd)
    {
        fOrientationStates = shouldAdd;
    }

    /** {@inheritDoc} */
    @Override
    public void setViewsPackageName(String packageName)
    {
        fViewsPackageName = packageName;
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasOrientationStates()
    {
        return fOrientationStates;
    }

    /** {@inheritDoc} */
    @Override
    public String getViewsPackageName()
    {
        return fViewsPackageName;
    }

    /** {@inheritDoc} */
    @Override
    public void setApplicationDPI(int dpiValue)
    {
        fApplicationDPI = dpiValue;
    }

    /** {@inheritDoc} */
    @Override
    public int getApplicationDPI()
    {
        return fApplicationDPI;
    }
}
