/*
 * Builds the font part of a properties form: a font family combo, a size slider,
 * bold/italic/underline toggles, alignment radio buttons and colour swatches, each a child
 * property bound to one properties model and kept in propertyList. When not inline (stylesheet
 * mode) it adds an embed checkbox and keeps it in step with @font-face rules in the stylesheet
 * root. Picking a non-builtin family, clicking a style toggle while embedding is on, or clicking
 * the checkbox adds or removes a matching font-face rule. Family names in any letter case are
 * mapped to one spelling through a lowercase lookup map filled from builtin, system, project and
 * font-face fonts. connect(Composite, IPropertiesModel) must run first, since it sets the model,
 * stylesheet root and widgets every later method reads.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.form.controls;

import com.adobe.flexbuilder.designmodel.IStyleBlock;
import com.adobe.flexbuilder.designmodel.IStyleProperty;
import com.adobe.flexbuilder.designmodel.IStyleRule;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.designmodel.cssmodel.ICSSModel;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ButtonBarProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ColorProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CommonMessages;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.ScaleProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.StaticListProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.ui.utilities.PathUtility;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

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

public class FontSection implements IProperty
{
    private IPropertiesModel fModel;
    private Composite fParent;
    /**
     * Child properties in creation order; disconnect and dispose walk it, and isDisconnected looks
     * only at its first entry, the font combo.
     */
    private ArrayList propertyList;
    
    /**
     * True when constructed with isInline false; it gates the embed checkbox, project and
     * font-face scanning, and the extra rollover, selected and disabled colour controls.
     */
    private boolean cssMode;
    /**
     * Set in connect only in stylesheet mode; every font-face lookup, creation and removal goes
     * through it.
     */
    private IStyleBlock cssRoot;
    
    /**
     * Stays null in inline mode; the style-button listener checks for null, while updateChkEmbed
     * and embedToggled are reached only in stylesheet mode.
     */
    private Button chkEmbed;
    private ButtonBarProperty fontStyles;
    
    // Font lists
    private static ArrayList builtinFonts;
    /**
     * Static and filled once, so every section shares it; the TreeSet keeps system family names
     * sorted and drops duplicates.
     */
    private static TreeSet systemFonts;
    
    public FontSection(boolean isInline)
    {
        cssMode = !isInline;
        propertyList = new ArrayList();
    }
    
    public void connect(Composite parent, IPropertiesModel model)
    {
        fModel = model;
        // In stylesheet mode the design model must be an ICSSModel, and the root has to be read
        // here because createFontsList below scans its children.
        if (cssMode)
            cssRoot = ((ICSSModel)model.getDesignModel()).getRoot();
        
        // Top panel
        Composite topPanel = new Composite(parent, SWT.NONE);
        GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        topPanel.setLayoutData(gd);
        // Three columns: combo, slider and style buttons fill the first row, and later widgets
        // either take the next cells or span several.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        topPanel.setLayout(layout);
        // The section's container is this inner panel, so dispose removes only it and leaves the
        // caller's parent alone.
        fParent = topPanel;
        
        // Fonts list
        FontComboProperty fontsList = 
            new FontComboProperty(
            		CommonMessages.getString("StyleContent.FontFamily"), //$NON-NLS-1$
            		FlexImageDatabase.get("C_FontFace_md.png"), //$NON-NLS-1$
            		createFontsList(model)); 
        fontsList.setIsEditable(true);
        fontsList.setShouldDisplayLabel(false);
		fontsList.setLayoutDataOnCombo(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fontsList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fontsList.connect(topPanel, model);
        // Each child is enabled only when the model exposes the attribute it edits, a pattern
        // repeated for every control below.
        fontsList.setEnabled(model.getAttributeByName("fontFamily") != null); //$NON-NLS-1$
        propertyList.add(fontsList);
        
        // Size slider
        ScaleProperty fontSize = new ScaleProperty("fontSize", //$NON-NLS-1$
            CommonMessages.getString("StyleContent.FontSize"), 6, 36, 1); //$NON-NLS-1$
        fontSize.setShouldDisplayLabel(false);
        // The slider's text field is made wider on macOS than elsewhere.
        if (Platform.getOS().equals(Platform.OS_MACOSX))    
            fontSize.setTextSize(32);
        else
        	fontSize.setTextSize(25);
        fontSize.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
        // Default value comes from the model's own default for fontSize, read before connect binds
        // the slider.
        fontSize.setDefaultValue(model.getDefaultValue(model.getAttributeByName("fontSize")));
        fontSize.connect(topPanel, model);
        fontSize.setEnabled(model.getAttributeByName("fontSize") != null); //$NON-NLS-1$
        propertyList.add(fontSize);
        
        // Bold/Italic/Underline buttons
        fontStyles = new ButtonBarProperty(topPanel, SWT.PUSH, 1);
        // Each toggle writes its second value (here "bold") when down and "normal" when up.
        fontStyles.addToggleButton("fontWeight", "normal", "bold", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	FlexImageDatabase.get("C_Bold_md.png"), //$NON-NLS-1$
        	FlexImageDatabase.get("C_Bold_md_down.png"), //$NON-NLS-1$
        	FlexImageDatabase.get("C_Bold_md_D.png"), //$NON-NLS-1$
        	CommonMessages.getString("StyleContent.bold")); //$NON-NLS-1$
        fontStyles.addToggleButton("fontStyle", "normal", "italic", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	FlexImageDatabase.get("C_Italics_md.png"), //$NON-NLS-1$
        	FlexImageDatabase.get("C_Italics_md_down.png"), //$NON-NLS-1$
        	FlexImageDatabase.get("C_Italics_md_D.png"), //$NON-NLS-1$
        	CommonMessages.getString("StyleContent.italic")); //$NON-NLS-1$
        fontStyles.addToggleButton("textDecoration", "normal", "underline", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        	FlexImageDatabase.get("C_Underline_md.png"), //$NON-NLS-1$
        	FlexImageDatabase.get("C_Underline_md_down.png"), //$NON-NLS-1$
        	FlexImageDatabase.get("C_Underline_md_D.png"), //$NON-NLS-1$
        	CommonMessages.getString("StyleContent.underline")); //$NON-NLS-1$
		fontStyles.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        fontStyles.setEnabled(model.getAttributeByName("fontStyle") != null); //$NON-NLS-1$
        fontStyles.connect(model);
        propertyList.add(fontStyles);
        // When embedding is on, a style click re-runs embedToggled, which reads the current bold
        // and italic toggles and adds a font-face rule for that combination if none matches; rules
        // for other combinations are left in place.
        fontStyles.addDirectClickListener(new IClickListener() {
        	public void clicked(AbstractButton button)
        	{
        		if ((chkEmbed != null) && chkEmbed.getSelection())
        			embedToggled();
        	}
    		
    		public void doubleClicked(AbstractButton button) {}
        });
        
        // Font Color, pt 1
        if (!cssMode)
        {
            addColorControls(topPanel, model, propertyList);
        }
        else
        {
            // Checkbox to enable font embedding
            chkEmbed = new Button(topPanel, SWT.CHECK);
            chkEmbed.setText(CommonMessages.getString("StyleContent.FontEmbed")); //$NON-NLS-1$
            // Spans the two columns after the style buttons, indented 21 pixels.
            GridData chkEmbedGD = new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1);
            chkEmbedGD.horizontalIndent = 21;
            chkEmbed.setLayoutData(chkEmbedGD);
            // Both default and plain selection run the same embed logic, so keyboard and mouse
            // activation behave alike.
            chkEmbed.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    embedToggled();
                }

                public void widgetSelected(SelectionEvent e)
                {
                    embedToggled();
                }
            });
        }
        
        // Text alignment buttons
        ButtonBarProperty alignment = 
            new ButtonBarProperty(topPanel, SWT.RADIO | SWT.PUSH, 1);
		alignment.addRadioButton("textAlign", "left", //$NON-NLS-1$ //$NON-NLS-2$
			FlexImageDatabase.get("C_JustifyLeft_md.png"), //$NON-NLS-1$
			FlexImageDatabase.get("C_JustifyLeft_md_down.png"), //$NON-NLS-1$
			FlexImageDatabase.get("C_JustifyLeft_md_D.png"), //$NON-NLS-1$
			CommonMessages.getString("StyleContent.AlignLeft")); //$NON-NLS-1$
		alignment.addRadioButton("textAlign", "center", //$NON-NLS-1$ //$NON-NLS-2$
			FlexImageDatabase.get("C_JustifyCenter_md.png"), //$NON-NLS-1$
			FlexImageDatabase.get("C_JustifyCenter_md_down.png"), //$NON-NLS-1$
			FlexImageDatabase.get("C_JustifyCenter_md_D.png"), //$NON-NLS-1$
			CommonMessages.getString("StyleContent.AlignCenter")); //$NON-NLS-1$
		alignment.addRadioButton("textAlign", "right", //$NON-NLS-1$ //$NON-NLS-2$
			FlexImageDatabase.get("C_JustifyRight_md.png"), //$NON-NLS-1$
			FlexImageDatabase.get("C_JustifyRight_md_down.png"), //$NON-NLS-1$
			FlexImageDatabase.get("C_JustifyRight_md_D.png"), //$NON-NLS-1$
			CommonMessages.getString("StyleContent.AlignRight")); //$NON-NLS-1$
        alignment.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		alignment.connect(parent, model);
        // Alignment is disabled when the selection derives from mx.core.Container, as well as when
        // textAlign is missing.
        alignment.setEnabled(
        		!FormUtilities.isDerivedFrom(model.getCommonBaseClass(),"mx.core.Container") && //$NON-NLS-1$
        		model.getAttributeByName("textAlign") != null); //$NON-NLS-1$
        propertyList.add(alignment);
        
        // Font colors, pt 2 (css only)
        if (cssMode)
        {
            // In stylesheet mode the colours are added after alignment so their panel starts a new
            // row spanning all three columns.
            addColorControls(topPanel, model, propertyList);
        }
        
        // Sets the checkbox from the current family, normalized to its listed spelling; this reads
        // fontFamily without a null check, so stylesheet mode needs that attribute present.
        if (cssMode)
            updateChkEmbed(normalize(model.getAttributeByName("fontFamily").getStringValue()));    //$NON-NLS-1$ 
    }
    
    /**
     * Inline mode gets one text-colour swatch spanning two cells beside the style buttons;
     * stylesheet mode gets a three-column-wide panel holding the main, rollover, selected and
     * disabled colour swatches in that order.
     */
    private void addColorControls(Composite topPanel, IPropertiesModel model, List propertyList)
    {
        if (!cssMode)
        {
            ColorProperty fontColorMain =   
                    createMainColorControl(topPanel, model, propertyList);
            fontColorMain.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        }
        else
        {
            Composite rollPanel = new Composite(topPanel, SWT.NONE);
            rollPanel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
            // Five columns with no side or top-bottom margins, plus a 4-pixel top gap to separate
            // the row from the controls above.
            GridLayout gl = new GridLayout(5, false);
            gl.marginWidth = 0;
            gl.marginHeight = 0;
            gl.marginTop = 4;
            rollPanel.setLayout(gl);
            
            createMainColorControl(rollPanel, model, propertyList);
            
            ColorProperty fontColorRoll = 
                new ColorProperty("textRollOverColor", CommonMessages.getString("StyleContent.FontColorOver"), FlexImageDatabase.get("C_FontColorOver_md.png")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            fontColorRoll.connect(rollPanel, model);
            // The three secondary swatches share a 19-pixel width and differ only in left indent
            // (10, 3, 0).
            fontColorRoll.setSwatchWidth(19);
            fontColorRoll.setEnabled(model.getAttributeByName("textRollOverColor") != null); //$NON-NLS-1$
            GridData gd = new GridData();
            gd.horizontalIndent = 10;
            fontColorRoll.setLayoutData(gd);
            propertyList.add(fontColorRoll);
            
            ColorProperty fontColorSel = 
                new ColorProperty("textSelectedColor", CommonMessages.getString("StyleContent.FontColorSel"), FlexImageDatabase.get("C_FontColorSel_md.png")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            fontColorSel.connect(rollPanel, model);
            fontColorSel.setSwatchWidth(19);
            fontColorSel.setEnabled(model.getAttributeByName("textSelectedColor") != null); //$NON-NLS-1$
            gd = new GridData();
            gd.horizontalIndent = 3;
            fontColorSel.setLayoutData(gd);
            propertyList.add(fontColorSel);
            
            ColorProperty fontColorDis = 
                new ColorProperty("disabledColor", CommonMessages.getString("StyleContent.FontColorDis"), FlexImageDatabase.get("C_FontColorDis_md.png")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            fontColorDis.connect(rollPanel, model);
            fontColorDis.setSwatchWidth(19);
            fontColorDis.setEnabled(model.getAttributeByName("disabledColor") != null); //$NON-NLS-1$ 
            gd = new GridData();
            gd.horizontalIndent = 0;
            fontColorDis.setLayoutData(gd);
            propertyList.add(fontColorDis);
        }
    }

	/**
	 * Creates the "color" swatch, registers it in the given list and returns it so the inline
	 * caller can set its layout data.
	 */
	private ColorProperty createMainColorControl(Composite parent,
			IPropertiesModel model, List propertyList)
	{
		ColorProperty color;
		color = new ColorProperty("color", CommonMessages.getString("StyleContent.FontColor"), FlexImageDatabase.get("C_ColorFont_md.png")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		color.connect(parent, model);
		color.setEnabled(model.getAttributeByName("color") != null); //$NON-NLS-1$
		propertyList.add(color);
		return color;
	}
    
    public Composite getContainer()
    {
        return fParent;
    }
    
    /**
     * Lowercased family name to the spelling shown in the list; rebuilt on each createFontsList
     * call and read by normalize.
     */
    private Map lcaseFontsMap;
    /**
     * List order in stylesheet mode is project fonts, divider, font-face families not yet known,
     * divider, builtin fonts, divider, sorted system fonts; inline mode lists builtin fonts only.
     * For example, one project font "A" and one font-face family "B" give [A, divider, B, divider,
     * builtin..., divider, system...].
     */
    private String[] createFontsList(IPropertiesModel model)
    {
        initializeFonts();
        
        lcaseFontsMap = new HashMap();
        addToLcaseMap(builtinFonts);
        // System names are put after builtin ones, so a system name equal ignoring case replaces
        // the builtin spelling in the map.
        addToLcaseMap(systemFonts);
        
        ArrayList fontsList = new ArrayList();
        
        if (cssMode)
        {
            // Scan project
            IActionScriptProject flexProj = model.getProject();
            if (flexProj != null)
            {
                Map projFonts = ProjectFontsManager.getProjectFonts(flexProj);
                // The divider after project fonts is added only when there is at least one of
                // them.
                if (projFonts.size() > 0)
                {
                    for (Iterator it = projFonts.keySet().iterator(); it.hasNext();)
                    {
                        String fontName = (String)it.next();
                        fontsList.add(fontName);
                        // Project font names overwrite any builtin or system spelling with the
                        // same lowercase key.
                        lcaseFontsMap.put(fontName.toLowerCase(), fontName);
                    }
                
                    fontsList.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
                }
            }
            
            // Fonts declared by @font-face rules
            for (Iterator it = cssRoot.getChildren().iterator(); it.hasNext();)
            {
                IStyleRule rule = (IStyleRule)it.next();
                if (rule.isFontFace())
                {
                    String value = null;
                    IStyleProperty p;
                    p = rule.getProperty("fontFamily"); //$NON-NLS-1$
                    if (p != null)
                        value = p.getStringValue();
                    if (value != null)
                    {
                        // A font-face family already known in any letter case is not listed again,
                        // so a rule for "arial" does not duplicate a listed Arial.
                        if (!lcaseFontsMap.containsKey(value.toLowerCase()))
                        {
                            fontsList.add(value);
                            lcaseFontsMap.put(value.toLowerCase(), value);
                        }
                    }
                }
            }
            
            // Adds a divider only when something precedes it and the last item is not already a
            // divider, so two dividers never appear in a row here.
            if (fontsList.size() > 0 &&
                !isDividerItem((String)fontsList.get(fontsList.size() - 1)))
            {
                fontsList.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
            }
        }
        
        // Builtin fonts
        for (Iterator it = builtinFonts.iterator(); it.hasNext();)
            fontsList.add(it.next());

        // System fonts
        if (cssMode)
        {
            // This divider is added unconditionally, separating builtin from system fonts.
            fontsList.add(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
            for (Iterator it = systemFonts.iterator(); it.hasNext();)
                fontsList.add(it.next());
        }
        
        return (String[])fontsList.toArray(new String[fontsList.size()]);
    }

    /**
     * Compares against the localized divider text, the same string inserted into the list.
     */
    private static boolean isDividerItem(String string)
    {
    	return string.equals(CommonMessages.getString("StyleContent.FontDivider")); //$NON-NLS-1$
	}

	/**
	 * Builds each static list once, on first use. Builtin fonts are five common families, plus two
	 * Japanese families when the default locale string is exactly "ja_JP" and the OS is Windows or
	 * macOS.
	 */
	private static void initializeFonts()
    {
        if (builtinFonts == null)
        {
            builtinFonts = new ArrayList();
            builtinFonts.add(CommonMessages.getString("StyleContent.Arial")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.TimesNewRoman")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.CourierNew")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.Georgia")); //$NON-NLS-1$
            builtinFonts.add(CommonMessages.getString("StyleContent.Verdana")); //$NON-NLS-1$
            
            String locale = Locale.getDefault().toString();
            if (locale.equals("ja_JP")) //$NON-NLS-1$
            {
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
        }
        
        if (systemFonts == null)
        {
            systemFonts = new TreeSet();
            // System fonts come from the AWT graphics environment's installed family names.
            String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
            for (int i = 0; i < fonts.length; i++)
                systemFonts.add(fonts[i]);
        }
    }
    
    private void addToLcaseMap(Collection customSet)
    {
        for (Iterator it = customSet.iterator(); it.hasNext();)
        {
            String item = (String)it.next();
            // Later items with the same lowercase key replace earlier ones.
            lcaseFontsMap.put(item.toLowerCase(), item);
        }
    }

    /**
     * Returns the listed spelling for a case-insensitive match, else the input unchanged, null
     * included; for example "VERDANA" becomes whatever spelling was registered under "verdana".
     */
    private String normalize(String inValue)
    {
        if (inValue != null)
        {
            String value = inValue.toLowerCase();
            String fixedValue = (String)lcaseFontsMap.get(value);
            if (fixedValue != null)
                return fixedValue;
        }
        return inValue;
    }
    
    /**
     * Editable combo bound to fontFamily whose writes go through normalize and, in stylesheet
     * mode, drive the embed checkbox.
     */
    private class FontComboProperty extends StaticListProperty
    {
        public FontComboProperty(String label, Image image, String[] options)
        {
            super("fontFamily", label, image, options); //$NON-NLS-1$
        }
        
        protected void createControl(Composite parent)
        {
            super.createControl(parent);
            // Shows 15 rows when open, up from the combo default.
            this.fCombo.setVisibleItemCount(15);
        }
        
        /**
         * Skips the write when old and new values are equal after normalization, so a change of
         * letter case alone writes nothing. Choosing a divider puts the old value (or "" if none)
         * back into the combo. Otherwise the value is written inside an edit batch together with
         * any embedding it triggers.
         */
        protected void updateAttribute(String newValue)
        {
            String oldValue = fItem.getStringValue();
            
            String normOldValue = normalize(oldValue);
            String normNewValue = normalize(newValue);
            // The new value is dereferenced here, so the combo must pass a non-null string.
            if (normNewValue.equals(normOldValue))
                return;
            
            if (isDividerItem(normNewValue))
                comboProxy.setValue((normOldValue == null) ? "" : normOldValue); //$NON-NLS-1$
            else
            {
                try
                {
                    fModel.getDesignModel().beginEditBatch();
                    super.updateAttribute(normNewValue);
                    
                    if (cssMode && (normNewValue.length() > 0))
                    {
                        // A non-empty family that is not builtin turns embedding on at once,
                        // adding its font-face rule in the same batch as the family change.
                        if (!builtinFonts.contains(normNewValue))
                        {
                            chkEmbed.setSelection(true);
                            embedToggled();
                        }
                    }
                }
                finally
                {
                    // The batch is closed in finally, so a failed write still ends it.
                    fModel.getDesignModel().endEditBatch();
                }
                        
                // Refreshed after the batch ends so the checkbox reflects the rules as they now
                // stand.
                if (cssMode)
                    updateChkEmbed(normNewValue);
            }
        }
    }

    /**
     * Blank or null family leaves the box unchecked and disabled. Otherwise it is checked when a
     * font-face rule matches the family and current bold/italic, and enabled when the family is
     * builtin or not embedded; an embedded non-builtin font therefore shows checked but disabled.
     */
    private void updateChkEmbed(String fontName)
    {
        if ((fontName == null) || fontName.trim().equals("")) //$NON-NLS-1$
        {
            chkEmbed.setSelection(false);
            chkEmbed.setEnabled(false);
        }
        else
        {
            chkEmbed.setSelection(cssRoot.findFontFace(fontName, isBold(), isItalic()) != null);
            chkEmbed.setEnabled(builtinFonts.contains(fontName) || !chkEmbed.getSelection());
        }
    }

    private void embedToggled()
    {
        // Reads the family from the model rather than the combo, normalized to its listed
        // spelling.
        String fontName = normalize(fModel.getAttributeByName("fontFamily").getStringValue());   //$NON-NLS-1$
        boolean bold = isBold();
        boolean italic = isItalic();
        if (chkEmbed.getSelection())
        {
            // Builtin and system fonts embed by local name with no file path.
            if (builtinFonts.contains(fontName))
                embedFont(fontName, bold, italic, null);
            else if (systemFonts.contains(fontName))
                embedFont(fontName, bold, italic, null);
            else
            {
                // Other names are looked up among project .ttf files; a name found nowhere leaves
                // the checkbox checked but adds no rule.
                Map projFonts = ProjectFontsManager.getProjectFonts(fModel.getProject());
                if (projFonts.containsKey(fontName))
                    embedFont(fontName, bold, italic, ((IPath)projFonts.get(fontName)).toString());
            }
        }
        else
        unembedFont(fontName, bold, italic);
    }
    
    /**
     * Does nothing when a matching rule already exists. Otherwise adds a font-face rule whose src
     * is local("Name") when path is null, or url("...") built from the file path via PathUtility;
     * fontWeight and fontStyle are set only when bold or italic. Edit errors are logged and the
     * batch is still ended.
     */
    private void embedFont(String fontFamily, boolean bold, boolean italic, String path)
    {
        if (cssRoot.findFontFace(fontFamily, bold, italic) == null)
        {
            try
            {
                fModel.getDesignModel().beginEditBatch();
                IStyleRule newRule = cssRoot.newFontFace(fontFamily, bold, italic);
                if (path == null)
                {
                	String localValue = new StringBuffer().append("local(\"").append(fontFamily).append("\")").toString();
                	newRule.setProperty("src", localValue); //$NON-NLS-1$
                }
                else
                {
                    String urlPath = PathUtility.getEmbedPath(path, fModel.getProject(), EditorUtility.getActiveFilePath());
                    String localValue = new StringBuffer().append("url(\"").append(urlPath).append("\")").toString();
                	newRule.setProperty("src", localValue); //$NON-NLS-1$
                }
                if (bold)
                    newRule.setProperty("fontWeight", "bold"); //$NON-NLS-1$ //$NON-NLS-2$
                if (italic)
                    newRule.setProperty("fontStyle", "italic"); //$NON-NLS-1$ //$NON-NLS-2$
            }
            catch (ModelEditException e)
            {
                CSSEditorPlugin.log("Error embedding font", e); //$NON-NLS-1$
            }
            finally
            {
                fModel.getDesignModel().endEditBatch();
            }
        }
    }
    
    /**
     * Removes the rule matching family, bold and italic; with none found it logs and, when
     * assertions are enabled, fails.
     */
    private void unembedFont(String fontFamily, boolean bold, boolean italic)
    {
        IStyleRule existingRule = cssRoot.findFontFace(fontFamily, bold, italic);
        if (existingRule != null)
        {
            try
            {
                existingRule.remove();
            }
            catch (ModelEditException e)
            {
                CSSEditorPlugin.log("Error un-embedding font", e); //$NON-NLS-1$
            }
        }
        else
        {
            CSSEditorPlugin.log("Error: tried to un-embed font that was not embedded", null); //$NON-NLS-1$
            assert(false);
        }
    }
    
    /**
     * Both style queries read the toggle buttons rather than the model.
     */
    private boolean isBold()
    {
        return fontStyles.getButtonSelected("fontWeight"); //$NON-NLS-1$
    }

    private boolean isItalic()
    {
        return fontStyles.getButtonSelected("fontStyle"); //$NON-NLS-1$
    }

    /**
     * Rebinding to another model is not supported; this only asserts it is the model given to the
     * first connect.
     */
    public void connect(IPropertiesModel model)
    {
        assert (model == fModel);
    }

    public void disconnect()
    {
        for (Iterator it = propertyList.iterator(); it.hasNext();)
        {
            IProperty prop = (IProperty)it.next();
            prop.disconnect();
        }
    }

    /**
     * Disconnects before disposing each child, then empties the list and disposes the inner panel;
     * afterwards isDisconnected reports true.
     */
    public void dispose()
    {
        disconnect();
        for (Iterator it = propertyList.iterator(); it.hasNext();)
        {
            IProperty prop = (IProperty)it.next();
            prop.dispose();
        }
        propertyList.clear();
        if (fParent != null)
            fParent.dispose();
    }

    public boolean isDisconnected()
    {
        // An empty list counts as disconnected; otherwise the first child's state stands for all.
        return (propertyList.size() == 0) ? true : ((IProperty)propertyList.get(0)).isDisconnected();
    }

    public IProperty newIPropertyFromObject()
    {
        throw new UnsupportedOperationException();
    }

    public boolean isFullWidth()
    {
        return true;
    }

    public int getFullWidthColumns()
    {
        return 1;
    }
}
