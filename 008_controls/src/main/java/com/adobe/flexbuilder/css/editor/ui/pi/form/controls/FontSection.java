/*
 * Builds the font block of a property panel and binds it to an IPropertiesModel: a font family
 * combo, a size control, bold, italic, underline and strikeout toggles, vertical and horizontal
 * alignment radio bars, and color pickers. When built with compact false (CSS mode), it also shows
 * an embed checkbox that adds or removes @font-face rules in the CSS model's root.
 * connect(Composite, model) must run first, because it sets fModel, cssRoot and fontStyles, which
 * the later methods read. createFontsList builds the combo's entries from several font groups
 * separated by divider items, and fills lcaseFontsMap so normalize can turn any casing into the
 * listed spelling. updateChkEmbed reads the embed state from the matching @font-face rule, and
 * embedToggled writes it.
 */
package com.adobe.flexbuilder.css.editor.ui.pi.form.controls;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ButtonBarProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.StaticListProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.editors.css.ui.pi.form.controls.ProjectFontsManager;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;
import com.adobe.flexide.editorcore.ui.controls.ToggleButton;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;
import com.adobe.flexide.mxml.core.utils.MXMLQueries;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Works as a composite IProperty: its own connect(model) only asserts, while disconnect, dispose
 * and isDisconnected are passed on to the child properties collected in propertyList.
 */
@SuppressWarnings("restriction")
public class FontSection implements IProperty
{
    /**
     * Set by connect(Composite, model); the combo's updateAttribute and the embed methods read it,
     * so they need connect to have run.
     */
    protected IPropertiesModel fModel;
    /**
     * Holds every child property created in connect, in creation order. The font family combo goes
     * in first, which matters for isDisconnected.
     */
    protected ArrayList<IProperty> propertyList;
    /**
     * The three-column composite created in connect; null before then, and disposed in dispose.
     */
    protected Composite fParent;
    /**
     * True when constructed with compact false. It decides whether cssRoot, the embed checkbox,
     * the extra color row and the project and system font groups exist.
     */
    protected boolean cssMode;
    protected IStyleBlock cssRoot;
    
    /**
     * Only created in CSS mode and stays null in compact mode, which is why the style-button
     * listener checks it for null.
     */
    protected Button chkEmbed;
    protected ButtonBarProperty fontStyles;
    
    /**
     * Per-instance list filled once by initializeFonts; on mobile projects it also contains a
     * divider item. Whether a name is in this list decides if picking it turns embedding on and
     * whether the checkbox stays enabled.
     */
    protected ArrayList<String> builtinFonts;
    /**
     * Static, so it is filled by the first instance and then shared by all instances for the rest
     * of the process; TreeSet keeps the names sorted.
     */
    protected static TreeSet<String> systemFonts;
    /** Map from font name (lower case) to font name with proper case. */
    protected Map<String, String> lcaseFontsMap;
    
    /**
     * Combo box for picking the font family.
     */
    protected class FontComboProperty extends StaticListProperty
    {
        /**
         * @param toolTip
         * @param image
         * @param data
         */
        public FontComboProperty(String toolTip, Image image, String[] data)
        {
            // Binds the combo to the "fontFamily" attribute of the model.
            super("fontFamily", toolTip, image, data);
        }

        @Override
        protected void createControl(Composite parent)
        {
            super.createControl(parent);           
            // Shows up to 15 entries in the drop-down before it scrolls.
            fCombo.setVisibleItemCount(15);
            fCombo.setData("name", "FontFamilyWidget");
        }

        /*
         * (non-Javadoc)
         * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.StaticListProperty#updateAttribute(java.lang.String)
         */
        @Override
        protected void updateAttribute(String value)
        {
            // Both the stored value and the new value go through normalize, so a change in case
            // only is not treated as an edit. For example, if the map holds "foo" for "Foo",
            // typing "FOO" becomes "Foo" and returns early when the model already holds "Foo".
            String modelValue= normalize(fItem.getStringValue());
            value= normalize(value);
            if (value.equals(modelValue))
                return;
            // Divider entries are separators, not fonts. Picking one puts the combo back to the
            // model value, or to empty when there is none, and writes nothing.
            if (isDividerItem(value))
            {
                comboProxy.setValue(modelValue == null ? "" : modelValue);
                return;
            }
            else
            {
                try
                {
                    // The batch groups the fontFamily write and any @font-face rule added by
                    // embedToggled. The finally block ends the batch even if the write throws.
                    fModel.getDesignModel().beginEditBatch();
                    super.updateAttribute(value);
                    // Only in CSS mode, and only for a non-empty name outside the built-in list:
                    // the checkbox is ticked and embedToggled runs. That embeds the font only if
                    // it is a system font or a project font; otherwise no rule is added.
                    if (cssMode && value.length() > 0 && !builtinFonts.contains(value))
                    {
                        chkEmbed.setSelection(true);
                        embedToggled();
                    }
                }
                finally
                {
                    fModel.getDesignModel().endEditBatch();
                }
                // Runs after the batch is closed, so the checkbox reflects whether a matching
                // @font-face now exists for the new family and the current bold and italic states.
                if (cssMode)
                    updateChkEmbed(value);
            }
        }
    }
    
    public FontSection(boolean compact)
    {
        // Compact is the inverse of CSS mode; none of the CSS-only controls or font groups are
        // built when compact is true.
        this.cssMode = !compact;
        propertyList = new ArrayList<IProperty>();
    }
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#connect(org.eclipse.swt.widgets.Composite, com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel)
     */
    public void connect(Composite container, IPropertiesModel model)
    {
        fModel = model;
        String baseClassName = model.getCommonBaseClass();
        // Only decides whether the strikeout ("lineThrough") button stays enabled.
        boolean showGumboStyles = MXMLQueries.isSparkComponent(baseClassName, fModel.getCodeModelProject());
        
        // CSS mode relies on the design model being an ICSSModel; the cast fails for any other
        // model.
        if (cssMode) cssRoot = ((ICSSModel) model.getDesignModel()).getRoot();
        
        Composite parent= new Composite(container, SWT.NONE);
        parent.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false));
        // Three columns; the embed checkbox and the CSS color row each span all three.
        GridLayout layout= new GridLayout(3, false);
        layout.marginTop= 0;
        layout.marginWidth= 0;
        layout.marginHeight= 0;
        layout.marginBottom= 5;
        parent.setLayout(layout);
        fParent= parent;
        
        // font family combo along top
        StaticListProperty fontFamily = new FontComboProperty(CommonMessages.getString("StyleContent.FontFamily"), null,
                createFontsList(model)); //$NON-NLS-1$

        // Editable, so the user can type names that are not in the list; these still pass through
        // updateAttribute and normalize.
        fontFamily.setIsEditable(true);
        fontFamily.setShouldDisplayLabel(false);

        GridData gd = new GridData(SWT.LEFT, SWT.CENTER, true, false);
        fontFamily.setLayoutDataOnCombo(gd);

        fontFamily.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
        fontFamily.connect(parent, model);
        // Enabled only when the model exposes a fontFamily attribute; each control below follows
        // the same rule for its own attribute.
        fontFamily.setEnabled(model.getAttributeByName("fontFamily") != null);
        // make sure the attribute dispose method gets called
        propertyList.add(fontFamily);
        
        ScaleProperty fontSize = new ScaleProperty("fontSize", CommonMessages.getString("StyleContent.FontSize"), 6, 36, 1); //$NON-NLS-1$ //$NON-NLS-2$
        fontSize.setShouldDisplayLabel(false);
        
        // text size of the font size field depends on the platform
        if (Platform.getOS().equals(Platform.OS_MACOSX))
            fontSize.setTextSize(32);
        else
            fontSize.setTextSize(25);
        
        fontSize.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        // Uses the model's default for the fontSize attribute as the control's default value.
        fontSize.setDefaultValue(model.getDefaultValue(model.getAttributeByName("fontSize")));
        fontSize.connect(parent, model);
        fontSize.setData("name", "fontStyleSize");
        fontSize.setEnabled(model.getAttributeByName("fontSize") != null);
        // make sure the attribute dispose method gets called
        propertyList.add(fontSize);
        
        // in compact mode the font color sits on this row; in CSS mode it is
        // grouped with the other color pickers
        if (!cssMode)
        {
        	// In compact mode the main color goes on the first row; in CSS mode addColorControls
        	// creates it instead, so there is one main color control in either mode.
        	ColorProperty fontColor = createMainColorControl(parent, model, propertyList);
            fontColor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
            fontColor.setData("name", "color");
        }

        // font styles sub row (on its own under the font family)
        fontStyles = new ButtonBarProperty(parent, SWT.PUSH, 1);
        // Each toggle is given an attribute plus an off value and an on value, here fontWeight
        // with "normal" and "bold"; isBold later queries this button by "fontWeight".
        ToggleButton boldButton = fontStyles.addToggleButton("fontWeight", "normal", "bold", 
                FlexImageDatabase.get("C_Bold_md.png"),                                 // normal
                FlexImageDatabase.get("C_Bold_md_down.png"),                            // pressed
                FlexImageDatabase.get("C_Bold_md_D.png"),                               // disabled
                CommonMessages.getString("StyleContent.bold"));
        boldButton.setEnabled(model.getAttributeByName("fontWeight") != null);
        boldButton.setData("name", "fontStyleButtonBold");
        ToggleButton italicButton = fontStyles.addToggleButton("fontStyle", "normal", "italic",
                FlexImageDatabase.get("C_Italics_md.png"),
                FlexImageDatabase.get("C_Italics_md_down.png"),
                FlexImageDatabase.get("C_Italics_md_D.png"),
                CommonMessages.getString("StyleContent.italic"));
        italicButton.setEnabled(model.getAttributeByName("fontStyle") != null);
        italicButton.setData("name", "fontStyleButtonItalic");
        ToggleButton underlineButton = fontStyles.addToggleButton("textDecoration", "none", "underline",
                FlexImageDatabase.get("C_Underline_md.png"),
                FlexImageDatabase.get("C_Underline_md_down.png"),
                FlexImageDatabase.get("C_Underline_md_D.png"),
                CommonMessages.getString("StyleContent.underline"));
        underlineButton.setEnabled(model.getAttributeByName("textDecoration") != null);
        underlineButton.setData("name", "fontStyleButtonUnderline");
        // the style "lineThrough" maps to strikeout
        ToggleButton strikeoutButton = fontStyles.addToggleButton("lineThrough", "false", "true",
                FlexImageDatabase.get("C_Strikeout_md.png"),
                FlexImageDatabase.get("C_Strikeout_md_down.png"),
                FlexImageDatabase.get("C_Strikeout_md_D.png"),
                CommonMessages.getString("StyleContent.strikeout"));
        strikeoutButton.setEnabled(model.getAttributeByName("lineThrough") != null);
        strikeoutButton.setData("name", "fontStyleButtonStrikeout");
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        gd.horizontalIndent= 2;
        fontStyles.setLayoutData(gd);

        // strikeout is only offered for Spark components
        if (!showGumboStyles)
        {
            // Runs after the per-attribute enabling above, so for non-Spark components it turns
            // strikeout off even when the attribute exists.
            fontStyles.getButtonBar().setButtonEnabled("lineThrough", false);
        }

        fontStyles.connect(model);
        propertyList.add(fontStyles);

        // When embed is ticked, switching bold or italic needs a different @font-face variant, so
        // embedToggled embeds the variant for the new combination. Clicks on underline or
        // strikeout also run it, but embedFont finds the existing rule and does nothing. Nothing
        // happens when the box is unticked or absent.
        fontStyles.addDirectClickListener(new IClickListener()
        {
            public void clicked(final AbstractButton button)
            {
                if (chkEmbed != null && chkEmbed.getSelection())
                    embedToggled();
            }
            
            public void doubleClicked(final AbstractButton button)
            {
                // no-op
            }
        });
        
        // vertical alignment sub row (on its own under the font styles)
        ButtonBarProperty valignment = new ButtonBarProperty(parent, SWT.PUSH | SWT.RADIO, 1);
        // The four radio buttons share the verticalAlign attribute, and each writes one value:
        // top, middle, bottom or justify.
        ToggleButton topButton = valignment.addRadioButton(
            "verticalAlign", "top",
            FlexImageDatabase.get("valign-top.png"),
            FlexImageDatabase.get("valign-top-down.png"),
            FlexImageDatabase.get("valign-top-d.png"),
            CommonMessages.getString("StyleContent.verticalTop"));
        topButton.setData("name", "verticalAlignButtonTop");

        ToggleButton middleButton = valignment.addRadioButton(
            "verticalAlign", "middle",
            FlexImageDatabase.get("valign-center.png"),
            FlexImageDatabase.get("valign-center-down.png"),
            FlexImageDatabase.get("valign-center-d.png"),
            CommonMessages.getString("StyleContent.verticalMiddle"));
        middleButton.setData("name", "verticalAlignButtonMiddle");

        ToggleButton bottomButton = valignment.addRadioButton(
            "verticalAlign", "bottom",
            FlexImageDatabase.get("valign-bottom.png"),
            FlexImageDatabase.get("valign-bottom-down.png"),
            FlexImageDatabase.get("valign-bottom-d.png"),
            CommonMessages.getString("StyleContent.verticalBottom"));
        bottomButton.setData("name", "verticalAlignButtonBottom");

        ToggleButton justifyButton = valignment.addRadioButton(
            "verticalAlign", "justify",
            FlexImageDatabase.get("valign-justify.png"),
            FlexImageDatabase.get("valign-justify-down.png"),
            FlexImageDatabase.get("valign-justify-d.png"),
            CommonMessages.getString("StyleContent.verticalJustify"));
        justifyButton.setData("name", "verticalAlignButtonJustify");

        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);

        valignment.setLayoutData(gd);
        valignment.connect(container, model);
        // Enable the button bar only if the style is applicable
        // and the properties model is compatible with the property
        enableOrDisableVAlignmentOptions(valignment, model);
        // Added so the bar is disconnected and disposed along with the other controls.
        propertyList.add(valignment);
                 
        // Align sub row (on its own under the font styles)
        ButtonBarProperty alignment = new ButtonBarProperty(parent, SWT.PUSH | SWT.RADIO, 1);
        // The three radio buttons share textAlign, with the values left, center and right.
        ToggleButton leftButton = alignment.addRadioButton(
            "textAlign", "left",
            FlexImageDatabase.get("align-left.png"),
            FlexImageDatabase.get("align-left-down.png"),
            FlexImageDatabase.get("align-left-d.png"),
            CommonMessages.getString("StyleContent.AlignLeft"));
        leftButton.setData("name", "alignButtonLeft");
        ToggleButton centerButton = alignment.addRadioButton(
            "textAlign", "center",
            FlexImageDatabase.get("align-center.png"),
            FlexImageDatabase.get("align-center-down.png"),
            FlexImageDatabase.get("align-center-d.png"),
            CommonMessages.getString("StyleContent.AlignCenter"));
        centerButton.setData("name", "alignButtonCenter");
        ToggleButton rightButton = alignment.addRadioButton(
            "textAlign", "right",
            FlexImageDatabase.get("align-right.png"),
            FlexImageDatabase.get("align-right-down.png"),
            FlexImageDatabase.get("align-right-d.png"),
            CommonMessages.getString("StyleContent.AlignRight"));
        rightButton.setData("name", "alignButtonRight");
        gd= new GridData(SWT.LEFT, SWT.CENTER, false, false);
        alignment.setLayoutData(gd);
        alignment.connect(container, model);
        alignment.setEnabled(model.getAttributeByName("textAlign") != null);
        propertyList.add(alignment);
        
        if (cssMode)
        {
            
            // Spans all three columns. Both selection callbacks go to embedToggled, so default
            // selection behaves the same as a click.
            chkEmbed= new Button(parent, SWT.CHECK);
            chkEmbed.setText(CommonMessages.getString("StyleContent.FontEmbed")); //$NON-NLS-1$
            gd= new GridData(SWT.LEFT, SWT.TOP, true, false, 3, 1);
            chkEmbed.setLayoutData(gd);
            chkEmbed.addSelectionListener(new SelectionListener()
            {
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    embedToggled();
                }
                public void widgetSelected(SelectionEvent e)
                {
                    embedToggled();
                }
            });

            // The color row is built only here, below the embed checkbox.
            addColorControls(parent, model, propertyList);
        }

        
        if (cssMode)
        {
	        // embed follows font.  Do this at the end of control creation
	        String fontName = normalize(model.getAttributeByName("fontFamily").getStringValue());
	        // Sets the initial checkbox state from the model's font family and the bold and italic
	        // buttons; fontStyles must already be connected, which is why this runs last.
	        updateChkEmbed(fontName);
        }
    }

    /**
     * Enables the vertical alignment bar only when the model has a verticalAlign attribute, the
     * display class name is not null, and it is none of the classes listed in isHandledCompoents.
     */
    private void enableOrDisableVAlignmentOptions(ButtonBarProperty valignment, IPropertiesModel model) 
    {
    	boolean toBeEnabled = model.getAttributeByName("verticalAlign") != null;
    	if(toBeEnabled)
    	{
        	final String className = model.getDisplayClassName();
        	// A null class name disables the bar.
        	toBeEnabled = className == null ? false : !isHandledCompoents(className);
    	}
    	valignment.setEnabled(toBeEnabled);
    }

    /**
     * Exact string match against four fully qualified names; subclasses of these classes do not
     * match, and null returns false.
     */
    private boolean isHandledCompoents(String selectedClassName)
    {
    	boolean retValue = false;
    	if(selectedClassName != null)
    	{
    		if (selectedClassName.equals("mx.containers.HBox")  || //$NON-NLS-1$
    			selectedClassName.equals("mx.containers.VBox")  || //$NON-NLS-1$
    			selectedClassName.equals("spark.components.VGroup")  || //$NON-NLS-1$
    			selectedClassName.equals("spark.components.HGroup")) //$NON-NLS-1$
    		{
    			retValue = true;
    		}
    	}
    	return retValue;
	}

	/**
	 * Builds a five-column row spanning the parent's three columns: the main color, then the
	 * rollover, selected and disabled text colors, each added to propertyList so it gets
	 * disconnected and disposed.
	 */
	protected void addColorControls(Composite parent, IPropertiesModel model, List<IProperty> propertyList)
    {
        // Does nothing in compact mode, where connect places the main color on the first row
        // instead.
        if (!cssMode)
            return;

        Composite inner= new Composite(parent, SWT.NONE);
        inner.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        GridLayout innerGrid= new GridLayout(5, false);
        innerGrid.marginWidth= 0;
        innerGrid.marginHeight= 0;
        innerGrid.marginTop= 4;
        inner.setLayout(innerGrid);    
        
        // the main font color is grouped with the other color pickers
        createMainColorControl(inner, model, propertyList);

        // Each extra color is bound to its own attribute, enabled only when the model has that
        // attribute, and given a 19-pixel swatch; the horizontal indents are 10, 3 and 0.
        ColorProperty rolloverColor= new ColorProperty(
            "textRollOverColor",
            CommonMessages.getString("StyleContent.FontColorOver"),
            FlexImageDatabase.get("C_FontColorOver_md.png")); //$NON-NLS-1$
        rolloverColor.connect(inner, model);
        rolloverColor.setSwatchWidth(19);
        rolloverColor.setEnabled(model.getAttributeByName("textRollOverColor") != null);
        GridData gd= new GridData();
        gd.horizontalIndent= 10;
        rolloverColor.setLayoutData(gd);
        propertyList.add(rolloverColor);
        
        ColorProperty downColor= new ColorProperty(
            "textSelectedColor",
            CommonMessages.getString("StyleContent.FontColorSel"),
            FlexImageDatabase.get("C_FontColorSel_md.png")); //$NON-NLS-1$
        downColor.connect(inner, model);
        downColor.setSwatchWidth(19);
        downColor.setEnabled(model.getAttributeByName("textSelectedColor") != null);
        gd= new GridData();
        gd.horizontalIndent= 3;
        downColor.setLayoutData(gd);
        propertyList.add(downColor);

        ColorProperty disabledColor= new ColorProperty(
            "disabledColor",
            CommonMessages.getString("StyleContent.FontColorDis"),
            FlexImageDatabase.get("C_FontColorDis_md.png")); //$NON-NLS-1$
        disabledColor.connect(inner, model);
        disabledColor.setSwatchWidth(19);
        disabledColor.setEnabled(model.getAttributeByName("disabledColor") != null);
        gd= new GridData();
        gd.horizontalIndent= 0;
        disabledColor.setLayoutData(gd);
        propertyList.add(disabledColor);
    }

    /**
     * @param parent - Composite in which to display
     * @param model - Properties model
     * @param propertyList - List in which to add the color property
     * @return the created font color property
     */
    protected ColorProperty createMainColorControl(Composite parent, IPropertiesModel model,
			List<IProperty> propertyList)
    {
        // Bound to the "color" attribute and created with no icon.
        ColorProperty fontColor= new ColorProperty("color", 
        		CommonMessages.getString("StyleContent.FontColor"), 
        		(Image) null); //$NON-NLS-1$ //$NON-NLS-2$
        fontColor.connect(parent, model);
        fontColor.setEnabled(model.getAttributeByName("color") != null);
        propertyList.add(fontColor);
		// Returned so the compact-mode caller can set its layout data and name tag.
		return fontColor;
	}

	public Composite getContainer()
    {
        // Null until connect has run.
        return fParent;
    }
    
    /**
     * Check whether the project is a mobile project.
     * Mobile fonts (Sans, Serif, Typewriter) are only offered on
     * mobile projects.
     * 
     * @param project
     * @return true if the project is an AIR project that is not a desktop project
     */
    protected boolean isMobileProject(IActionScriptProject project)
    {
        // True only for AIR-based projects that are not desktop projects; a null project fails
        // instanceof and gives false.
        if (project instanceof IAIRBasedProject)
            if (!((IAIRBasedProject) project).isDesktopProject())
                return true;
        
        return false;
    }
    
    protected String[] createFontsList(IPropertiesModel model)
    {
        // The mobile flag only has an effect on the first call for this instance, since
        // initializeFonts fills builtinFonts once.
        initializeFonts(isMobileProject(model.getProject()));
        
        // Rebuilt on each call, starting from the built-in and system names; project and
        // @font-face names are added below.
        lcaseFontsMap = new HashMap<String, String>();
        addToLcaseMap(builtinFonts);
        addToLcaseMap(systemFonts);
        
        ArrayList<String> fonts = new ArrayList<String>();
        
        // In compact mode the list is just the built-in fonts.
        if (cssMode)
        {
        	// 1. get all the fonts in the current project
        	
            IActionScriptProject project = model.getProject();
            if (project != null)
            {
                // Project fonts map each name to its file path. Names are added in the map's key
                // order, followed by a divider when there is at least one.
                Map<String, IPath> projectFonts = ProjectFontsManager.getProjectFonts(project);
                
                if (projectFonts.size() > 0)
                {
                    Iterator<String> iter = projectFonts.keySet().iterator();
                    while (iter.hasNext())
                    {
                    	String fontName = iter.next();
                        fonts.add(fontName);
                        // Overwrites any built-in or system entry with the same lowercase key, so
                        // the project's spelling wins in normalize.
                        lcaseFontsMap.put(fontName.toLowerCase(), fontName);
                    }
                    fonts.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
                }
            }
            
            // 2. get the @font-face fonts in the CSS which are not listed yet
            
            for (IStyleRule rule : cssRoot.getRules())
            {
                if (rule.isFontFace())
                {
                    IStyleProperty fontFamilyProp = rule.getProperty("fontFamily");
                    String fontFamily = (fontFamilyProp == null) ? null : fontFamilyProp.getStringValue();
                    if (fontFamily != null)
                    {
                        if (!lcaseFontsMap.containsKey(fontFamily.toLowerCase()))
                        {
                            fonts.add(fontFamily);
                            lcaseFontsMap.put(fontFamily.toLowerCase(), fontFamily);
                        }
                    }
                }
            }
            
            // Ensures exactly one divider before the built-ins. For project font A and a new
            // @font-face family B, the list is [A, divider, B, divider]; with A and no new family
            // it stays [A, divider].
            if (fonts.size() > 0)
            {
                if (!isDividerItem(fonts.get(fonts.size() - 1)))
                    fonts.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
            }
        }
        
        // 3. add built-in set
        
        for (Iterator<String> iter= builtinFonts.iterator(); iter.hasNext(); )
        {
            // Built-ins are added as they are, including the mobile divider when present.
            fonts.add(iter.next());
        }
        
        // 4. add system set
        
        if (cssMode)
        {
            // A divider, then all system fonts in sorted order. These are not checked against the
            // earlier groups, so a name can appear twice.
            fonts.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
            for (Iterator<String> iter= systemFonts.iterator(); iter.hasNext(); )
            {
            	String fontName = iter.next();
                fonts.add(fontName);
            }
        }

        // In CSS mode the list always ends with the system group after a divider.
        return fonts.toArray(new String[fonts.size()]);
    }
    
    /**
     * Compares against the localized divider text; the value must not be null.
     */
    protected static boolean isDividerItem(String value)
    {
        return value.equals(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
    }
    
    /**
     * Initializes fonts, based on the type of the current project (PC v. Mobile)
     * and on the system locale.
     * 
     * @param isMobile True iff project is a mobile project
     */
    protected void initializeFonts(boolean isMobile)
    {
        // Lazy, per instance; the project type and locale are read only on the first call.
        if (builtinFonts == null)
        {
            builtinFonts= new ArrayList<String>();
            if (isMobile)
            {
                builtinFonts.add(CommonMessages.getString("StyleContent.mobile.sans")); //$NON-NLS-1$
                builtinFonts.add(CommonMessages.getString("StyleContent.mobile.serif")); //$NON-NLS-1$
                builtinFonts.add(CommonMessages.getString("StyleContent.mobile.typewriter")); //$NON-NLS-1$
                builtinFonts.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
            }
            builtinFonts.add(CommonMessages.getString("StyleContent.Arial")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.TimesNewRoman")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.CourierNew")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.Georgia")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.Verdana")); //$NON-NLS-1$

            // Add in region-specific fonts
            String locale = Locale.getDefault().toString();
            // Exact match on the full locale string, so for example a plain "ja" locale gets no
            // extra fonts, and other operating systems add nothing even for these locales.
            if (locale.equals("ja_JP"))
            {
                // Japanese
                if (Platform.getOS().equals(Platform.OS_WIN32))
                {
                    builtinFonts.add(CommonMessages.getString("StyleContent.MSMincho")); //$NON-NLS-1$
                    builtinFonts.add(CommonMessages.getString("StyleContent.MSGothic")); //$NON-NLS-1$
                }
                else if (Platform.getOS().equals(Platform.OS_MACOSX))
                {
                    builtinFonts.add(CommonMessages.getString("StyleContent.Hiragino")); //$NON-NLS-1$
                    builtinFonts.add(CommonMessages.getString("StyleContent.Osaka")); //$NON-NLS-1$
                }
            }
            else if (locale.equals("zh_CN"))
            {
                // Chinese (PRC)
                if (Platform.getOS().equals(Platform.OS_WIN32))
                {
                    builtinFonts.add(CommonMessages.getString("StyleContent.SimSun")); //$NON-NLS-1$
                    builtinFonts.add(CommonMessages.getString("StyleContent.SimHei")); //$NON-NLS-1$
                    builtinFonts.add(CommonMessages.getString("StyleContent.MingLiU")); //$NON-NLS-1$
                }
                else if (Platform.getOS().equals(Platform.OS_MACOSX))
                {
                    builtinFonts.add(CommonMessages.getString("StyleContent.Hei")); //$NON-NLS-1$
                    builtinFonts.add(CommonMessages.getString("StyleContent.STHeitiLight")); //$NON-NLS-1$
                    builtinFonts.add(CommonMessages.getString("StyleContent.STHeitiRegular")); //$NON-NLS-1$
                }
            }
        }
        
        // Shared static set, filled once with the font family names reported by the AWT local
        // graphics environment.
        if (systemFonts == null)
        {
            systemFonts= new TreeSet<String>();

            // Ask the OS for font names
            String[] familyList = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            for(int i = 0; i < familyList.length; i++)
            {
                systemFonts.add(familyList[i]);
            }
                
        }
    }
    
    /**
     * Keys are lowercase; when two names differ only by case, the later one replaces the earlier.
     */
    protected void addToLcaseMap(Collection<String> fontNames)
    {
        for (Iterator<String> iter= fontNames.iterator(); iter.hasNext(); )
        {
            final String name = iter.next();
            lcaseFontsMap.put(name.toLowerCase(), name);
        }
    }

    /** Perform case-insensitive lookup of fontName; returns name in
     * lookup table, or fontName unaltered if not found in table. */
    protected String normalize(String fontName)
    {
        // Null is returned as null, and unknown names are returned unchanged, keeping their
        // original casing.
        if (fontName != null)
        {
            final String lcaseName= fontName.toLowerCase();
            final String realName= lcaseFontsMap.get(lcaseName);
            if (realName != null)
                return realName;
        }
        return fontName;
    }
    
    protected void updateChkEmbed(String fontFamily)
    {
        if (fontFamily != null && !fontFamily.trim().equals(""))
        {
            chkEmbed.setSelection(cssRoot.findFontFace(fontFamily, isBold(), isItalic()) != null);
            chkEmbed.setEnabled(builtinFonts.contains(fontFamily) || !chkEmbed.getSelection());
        }
        else
        {
            chkEmbed.setSelection(false);
            chkEmbed.setEnabled(false);
        }
    }
    
    protected void embedToggled()
    {
        // Reads the family from the model and normalizes it; the fontFamily attribute must exist.
        String fontFamily = normalize(fModel.getAttributeByName("fontFamily").getStringValue());
        boolean bold= isBold();
        boolean italic= isItalic();
        // Ticked: built-in and system fonts are embedded with a local() source, and project fonts
        // with a url() to their file; any other name embeds nothing. Unticked: the matching rule
        // is removed.
        if (chkEmbed.getSelection())
        {
            if (builtinFonts.contains(fontFamily))
            {
                embedFont(fontFamily, bold, italic, null);
            }
            else if (systemFonts.contains(fontFamily))
            {
                embedFont(fontFamily, bold, italic, null);
            }
            else
            {
                // Looked up by the normalized name, which matches the project map's own spelling
                // because createFontsList stored it in lcaseFontsMap.
                Map<String, IPath> projectFonts= ProjectFontsManager.getProjectFonts(fModel.getProject());
                if (projectFonts.containsKey(fontFamily))
                {
                    IPath fontFile = projectFonts.get(fontFamily);
                    embedFont(fontFamily, bold, italic, fontFile.toString());
                }
            }
        }
        else
        {
            unembedFont(fontFamily, bold, italic);
        }
    }


    private void embedFont(String fontFamily, boolean bold, boolean italic, String fontFileLocation)
    {
        IStyleRule embedRule = cssRoot.findFontFace(fontFamily, bold, italic);
        String embedPath, style, weight;

        if (embedRule == null)
        {
            try
            {
                fModel.getDesignModel().beginEditBatch();
                embedRule= cssRoot.newFontFace(fontFamily, bold, italic);
                if (fontFileLocation == null)
                    embedRule.setProperty("src", "local(\"" + fontFamily + "\")");
                else
                {
                    // Turns the font file location into an embed path using the project and the
                    // active file's path.
                    embedPath= PathUtility.getEmbedPath(fontFileLocation, fModel.getProject(), EditorUtility.getActiveFilePath());
                    embedRule.setProperty("src", "url(\"" + embedPath + "\")");
                }
                // Only the non-default weight and style are written to the rule.
                if (bold)
                {
                    weight = "bold";
                    embedRule.setProperty("fontWeight", weight);
                }
                if (italic)
                {
                    style = "italic";
                    embedRule.setProperty("fontStyle", style);
                }
            }
            catch (ModelEditException e)
            {
                GlobalLog.log("Error embedding font", e);
            }
            finally
            {
                fModel.getDesignModel().endEditBatch();
            }
        }
    }

    private void unembedFont(String fontFamily, boolean bold, boolean italic)
    {
        IStyleRule embedRule = cssRoot.findFontFace(fontFamily, bold, italic);
        
        if (embedRule != null)
        {
            try
            {
                embedRule.remove();
            }
            catch (ModelEditException e)
            {
                GlobalLog.log("Error un-embedding font", e);
            }
        }
        else
        {
            GlobalLog.log("Error: tried to un-embed font that was not embedded", null);
            assert (false);
        }
    }
    
    private boolean isBold()
    {
        // Reads the fontWeight toggle's state from the style bar.
        return fontStyles.getButtonSelected("fontWeight");
    }
    
    private boolean isItalic()
    {
        // Reads the fontStyle toggle's state from the style bar.
        return fontStyles.getButtonSelected("fontStyle");
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#connect(com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel)
     */
    public void connect(IPropertiesModel model)
    {
        // Does not rebind; this section only supports the model given to connect(Composite,
        // model).
        assert model == fModel;
    }
    
    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#disconnect()
     */
    public void disconnect()
    {
        // Disconnects each child but keeps them in the list, so they can still be disposed.
        for (IProperty property : propertyList)
            property.disconnect();
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#dispose()
     */
    public void dispose()
    {
        // Disconnects first, then disposes each child, clears the list and disposes the composite;
        // afterwards isDisconnected returns true because the list is empty.
        disconnect();
        for (IProperty property : propertyList)
            property.dispose();
        
        propertyList.clear();
        
        if (fParent != null)
            fParent.dispose();
    }

    /*
     * (non-Javadoc)
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty#isDisconnected()
     */
    public boolean isDisconnected()
    {
        // Judged by the first child, the font family combo; an empty list, as before connect or
        // after dispose, counts as disconnected.
        return (propertyList.size() == 0) ? true : propertyList.get(0).isDisconnected();
    }

    /**
     * Takes the full width of the panel, in a single column.
     */
    public boolean isFullWidth() { return true; }
    public int getFullWidthColumns() { return 1; }
    public IProperty newIPropertyFromObject()
    {
    	// This section cannot be recreated from an object; the call always throws.
    	throw new UnsupportedOperationException();
    }
}
