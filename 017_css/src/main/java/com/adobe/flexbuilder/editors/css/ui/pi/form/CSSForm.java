/*
 * Builds the CSS properties form: a scrollable column of collapsible sections for the current
 * selection, with a toolbar toggle between style and skin modes and an optional back button.
 * switchDisplayAttributeList decides visibility and mode from the model, then renderForm rebuilds
 * every section. populateSections reads the selected mode button back to pick the section set from
 * CSSFormProvider. Each section's expanded state is kept by heading in sectionInfo, carried across
 * rebuilds, and saved and restored as the list of collapsed headings. createAssociatedToolbar must
 * run before the form is shown, because rendering reads its button bar.
 */
package com.adobe.flexbuilder.editors.css.ui.pi.form;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;
import com.adobe.flexbuilder.editorcore.ui.pi.IAttributesPanel;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormUtilities;
import com.adobe.flexbuilder.editorcore.ui.pi.form.ISectionContent;
import com.adobe.flexbuilder.editorcore.ui.pi.form.NaturalHeightScrollable;
import com.adobe.flexbuilder.editorcore.ui.pi.form.Section;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.IProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexbuilder.editors.css.ui.pi.model.CSSPropertiesModel;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class CSSForm implements IAttributesPanel {
   /**
    * Key into the dialog settings that stores the set of collapsed sections. The value is
    * an array of section headings. The array will only contain the headings of collapsed
    * sections.
    */
   private final static String SETTING_COLLAPSED_SECTIONS = "collapsedSections";

   private CSSPropertiesModel         model;
   private ScrolledComposite   scrollPane;
   private Composite           form;
   /**
    * Live Section widgets of the current render, in display order.
    */
   private ArrayList           sections;

   /**
    * Maps a section heading to its SectionInfo. Entries outlive the sections, so the expanded
    * state survives re-rendering, and sections with the same heading share one entry.
    */
   private HashMap sectionInfo;
   private Label            noSectionsLabel;
   private ButtonBar        styleSkinButtons;
   private static final String      ID_STYLE = "style";
   private static final String      ID_SKIN = "skin";
   
   private Button backButton;

   public CSSForm(Composite parentComposite, IPropertiesModel model) {
      this.model = (CSSPropertiesModel)model;
     
      sections = new ArrayList();
      sectionInfo = new HashMap();

      this.scrollPane = new ScrolledComposite(parentComposite, SWT.V_SCROLL | SWT.H_SCROLL);
      this.form = new NaturalHeightScrollable(scrollPane, 0, SWT.H_SCROLL);
      this.scrollPane.setContent(form);
      // Lets the scrolled composite stretch the form to fill its viewport in both directions.
      this.scrollPane.setExpandHorizontal(true);
      this.scrollPane.setExpandVertical(true);

      FormUtilities.setFormScrollbarIncrements(this.scrollPane);
      FormUtilities.attachEditorActions(this.form);

      GridLayout layout = new GridLayout();
      layout.marginHeight = 0;
      layout.marginWidth = 0;
      layout.horizontalSpacing = 2;
      layout.verticalSpacing = 0;
      form.setLayout(layout);

      /**
       * Spacer between the tool bar and the first section
       */
      final Label spacer = new Label(form, SWT.NONE) {
         // Reports a fixed 1 by 6 pixel size whatever hints are passed.
         public Point computeSize(int arg0, int arg1, boolean arg2) {
            return new Point(1, 6);
         }

         // An empty override is needed because SWT otherwise refuses subclasses of its widget
         // classes, such as Label.
         protected void checkSubclass() { }
      };
   }

   public Control getControl() {
      return scrollPane;
   }

   public Composite createAssociatedToolbar(Composite parent)
   {
      // Creates the style/skin switch buttons
      styleSkinButtons = new ButtonBar(parent, SWT.RADIO);
      // setButtonsVisible later casts this layout data to GridData to exclude the bar when it is
      // hidden.
      styleSkinButtons.setLayoutData(new GridData(SWT.RIGHT, SWT.BOTTOM, false, false));
      styleSkinButtons.addToggleButton(ID_STYLE,
                                       FlexImageDatabase.get("btnStyleModeUp.png"), 
                                       FlexImageDatabase.get("btnStyleModeDn.png"), 
                                       CSSFormMessages.getString("FormMode.Style"));
      // Skin mode and style mode are mutually exclusive.
      styleSkinButtons.addToggleButton(ID_SKIN,
                                       FlexImageDatabase.get("btnSkinModeUp.png"), 
                                       FlexImageDatabase.get("btnSkinModeDn.png"), 
                                       CSSFormMessages.getString("FormMode.Skin"));
      
      styleSkinButtons.create();
      
      
      // Each click re-renders the form in whichever mode is now selected.
      styleSkinButtons.addClickListener(handleModeSwitch);

      return styleSkinButtons;
   }
   
   private void createBackButton(Composite form, String styleName)
   {
      backButton = new Button(form, SWT.NONE);
      backButton.setImage(FlexImageDatabase.get("C_Prev_Style_md.png"));
      
      // The message pattern receives the target style name as argument {0}.
      String text = 
         MessageFormat.format(
                  CSSFormMessages.getString("StyleName.Back"), 
                  new Object[] { styleName });
      backButton.setText(text);
      
      backButton.addSelectionListener(handleBack);

      // Look of the back button in the form
      GridData data = new GridData();
      data.horizontalIndent = 20;
      backButton.setLayoutData(data);

      // Moves it above all the sections
      backButton.moveAbove(null);
   }

   public void dispose() {
      scrollPane.dispose();
      purgeSections();
   }

   public void setFocus() {
      // Switch the action handlers and then direct focus to
      // the scrolled composite.
      PropertiesView.useDocumentActions();
      scrollPane.forceFocus();
   }

   public void setDisplayAttributeList(AttributeItem[] attributes) {
      // This callback gives the form a chance to react to
      // selection events in the source editor. If, for instance, the form didn't support
      // the selected node and element, then the form could display an empty form.
      switchDisplayAttributeList(attributes);
      
   }

   public void switchDisplayAttributeList(AttributeItem[] attributes)
   {
      // The form shows only when there is at least one attribute and bit 0x20 of the model's
      // display state is set; null or empty input hides it.
      boolean visible = (attributes != null) && (attributes.length > 0);
      // Form display state flag
      visible = visible && ((model.getDisplayState() & 0x20) > 0);
      
      form.setVisible(visible);
      if ( visible )
      {
         
         // Base classes with a skin mode show the toggle and preselect skin when the model already
         // holds a graphical skin. Other base classes hide the toggle and force style mode, so
         // populateSections never sees skin mode for them.
         if (CSSFormProvider.hasSkinMode(model.getCommonBaseClass()))
         {
            setButtonsVisible(styleSkinButtons, true);

            if (CSSFormProvider.isGraphicalSkin(model))
               styleSkinButtons.setButtonSelected(ID_SKIN, true);
            else
               styleSkinButtons.setButtonSelected(ID_STYLE, true);
         }
         else
         {
            setButtonsVisible(styleSkinButtons, false);
            styleSkinButtons.setButtonSelected(ID_STYLE, true);
         }
         
         // Remove the existing back button
         if (backButton != null) {
            backButton.dispose();
         }
         
         // The back button is rebuilt on every visible switch so its label follows the current
         // target; with no target, no button is created.
         String styleName = model.goBackTarget();
         if (styleName != null) {
            createBackButton(form, styleName);
         }

         // WARNING This will create an unknown type label if there are no sections
         // for the selection
         renderForm();
      }
      else
      {
          // Hiding the form also hides the mode buttons and removes them from the toolbar layout.
          setButtonsVisible(styleSkinButtons, false);
      }
   }
   
   private void setButtonsVisible(ButtonBar buttonBar, boolean visible)
   {
      // Setting exclude makes GridLayout skip the bar, so it takes no space while hidden.
      buttonBar.setVisible(visible);
      ((GridData)buttonBar.getLayoutData()).exclude = !visible;
   }
   
   private void renderForm() {
      // Don't redraw the form until all sections and their contents have been laid out.
      // Furthermore, don't redraw the scrolled composite as part of the parent until
      // form.layout(true) is invoked.
      form.setRedraw(false);

      // Order matters: the expanded state is read from the old sections before purgeSections
      // disposes them, and populateSections empties the list afterward.
      recordExpandCollapseState();
      purgeSections();

      // Removes the unknown-type label left by an earlier render that had no sections.
      if (noSectionsLabel != null) {
         noSectionsLabel.dispose();
      }

      populateSections();

      if ( sections.size() != 0 )
      {
         for ( int i = 0; i < sections.size(); i++ )
         {
            Section section = (Section) sections.get( i );
            // Every section has an entry here, because populateSections creates one for each
            // heading it meets.
            section.setExpanded(getInfo(section).expanded);
         }
      }
      else
      {
         // When the selected base class and mode give no sections, a wrapping label fills the form
         // with the unknown-type message.
         noSectionsLabel = new Label(form, SWT.WRAP);
         noSectionsLabel.setText(CSSFormMessages.getString("FormMode.UnknownType"));
         GridData gridData = new GridData(GridData.FILL_BOTH);
         noSectionsLabel.setLayoutData(gridData);
      }

      form.layout( true );
      form.setRedraw(true);
      form.getParent().redraw();
   }

   private void populateSections()
   {
      sections.clear();

      assert( model.getDisplayItemCount()>0 );
      assert( model.getDesignModel() != null );

      // Reads the mode from the toolbar, so createAssociatedToolbar must have run and
      // switchDisplayAttributeList must have selected a button.
      boolean isSkin = styleSkinButtons.getButtonSelected(ID_SKIN);
      ArrayList pcs = CSSFormProvider.getFormSections( model.getCommonBaseClass(), isSkin );

      Iterator it = pcs.iterator();
      while( it.hasNext() )
      {
         PropertyContent pc = (PropertyContent) it.next();
         String heading = pc.title;

         Section section = new Section( form, heading, pc, model );
         GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
         section.setLayoutData( gridData );
         sections.add( section );

         // New headings default to expanded; headings restored from settings or recorded earlier
         // keep their stored state.
         SectionInfo savedState = (SectionInfo)sectionInfo.get(heading);
         if ( savedState == null )
         {
            savedState = new SectionInfo();
            savedState.expanded = true; // default to expanded

            sectionInfo.put(heading, savedState);
         }
         
      }
   }

   
   private void purgeSections()
   {
      // Only disposes the widgets; populateSections clears the list itself.
      for ( int i = 0; i < sections.size(); i++ )
      {
         Section section = (Section)sections.get( i );
         section.dispose();
      }
   }

   private void recordExpandCollapseState() {
      if ( sections != null )
      {
         for ( int i = 0; i < sections.size(); i++ )
         {
            Section section = (Section) sections.get( i );
            getInfo(section).expanded = section.getExpanded();
         }
      }
   }

   private SectionInfo getInfo(Section section) {
      return (SectionInfo)sectionInfo.get(section.getHeading());
   }

   private static class SectionInfo {
      boolean expanded;
   }

   public static class LayoutMode {
      /**
       * "2col" maps to TwoCol_Aligned, "1col" maps to OneCol_Aligned, and any other string maps to
       * TwoCol_Simple; a null argument throws NullPointerException.
       */
      public static LayoutMode fromString( String s ) {
         if( s.equals( "2col" ) )
         {
            return TwoCol_Aligned;
         }
         if( s.equals( "1col" ) )
         {
            return OneCol_Aligned;
         }
         return TwoCol_Simple;
      }

      private LayoutMode() {}
      /**
       * applyGridLayout compares these by identity, and the private constructor keeps these three
       * the only instances.
       */
      public static LayoutMode
         OneCol_Aligned = new LayoutMode(),
         TwoCol_Aligned = new LayoutMode(),
         TwoCol_Simple = new LayoutMode(); // Columns all the same width
   }

   /**
    * Section content made from a list of properties and laid out according to its LayoutMode; the
    * composite is built on the first request and reused after that.
    */
   public static class PropertyContent implements ISectionContent
   {
      private IProperty[] formElements = new IProperty[ 0 ];
      private Composite content;
      private LayoutMode layoutMode;
      public String title;

      public PropertyContent( String title, LayoutMode layoutMode, IProperty[] formElements ) {
         this.title = title;
         this.formElements = formElements;
         this.layoutMode = layoutMode;
      }

      public Composite createContent( Composite parent,
                                      IPropertiesModel model)
      {
         // Built only on the first call; later calls return the same composite, which must have
         // the same parent.
         if (content == null)
         {
            // create content
            content = new Composite( parent, SWT.NULL );
            applyGridLayout( content, model );

            // Determine which of our formElements have model data and enable/disable those which don't
            for( int i = 0; i < formElements.length; i++ )
            {
               // Determine if we need to enable/disable the property.
               if ( formElements[i] instanceof Property )
               {
                  Property property = (Property)formElements[i];
                  // A property is enabled only when the model has an attribute named by the
                  // property's id.
                  property.setEnabled(model.getAttributeByName(property.getId()) != null);
               }         
            }
            
            content.layout( true );
         }
         else
         {
            // return existing content
            assert( content.getParent() == parent );
         }

         return content;
      }

      private void applyGridLayout( Composite content_,
                                    IPropertiesModel model)
      {
         // One property per row across two grid cells; each property adds its own controls through
         // connect.
         if( layoutMode == LayoutMode.OneCol_Aligned )
         {
            GridLayout layout;
            layout = FormControlBuilder.createGridLayout( 2 );
            layout.makeColumnsEqualWidth = false;
            layout.marginWidth = 8;
            content_.setLayout( layout );

            for( int i = 0; i < formElements.length; i++ )
            {
               formElements[i].connect( content_, model );
               if(formElements[i].isFullWidth())
               {
                  Control[] children = content_.getChildren();
                  // The control just added by connect is the last child. A full-width property
                  // widens it to a span of 2 - n + 1, where n is getFullWidthColumns(): n of 1
                  // gives a span of 2, and n of 2 gives 1.
                  Control element = children[ children.length-1 ];
                  GridData layoutData = getGridData( element );
                  layoutData.horizontalSpan = 2 - formElements[i].getFullWidthColumns() + 1;
               }
               
            }
         }
         else
         if( layoutMode == LayoutMode.TwoCol_Simple )
         {
            // Arrange all widgets in pairs, making each column the same size.

            GridLayout layout;
            layout = FormControlBuilder.createGridLayout( 2 );
            layout.horizontalSpacing = 8;
            layout.makeColumnsEqualWidth = true;
            layout.marginWidth = 8;
            content_.setLayout( layout );

            int i;
            for( i = 0; i < formElements.length; i++ )
            {
               formElements[i].connect( content_, model );

               // The last control of each property fills horizontally in equal-width columns;
               // full-width ones span 2 - n + 1 cells.
               GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
               if(formElements[i].isFullWidth())
               {
                  gridData.horizontalSpan = 2 - formElements[i].getFullWidthColumns() + 1;
               }
               Control[] children = content_.getChildren();
               Control element = children[ children.length-1 ];
               element.setLayoutData( gridData );
            }

         }
         else
         if( layoutMode == LayoutMode.TwoCol_Aligned )
         {
            GridLayout layout;
            // Each four-cell row holds two properties side by side; isOdd is true when the next
            // property starts a new row.
            layout = FormControlBuilder.createGridLayout( 4 );
            layout.makeColumnsEqualWidth = false;
            layout.marginWidth = 8;
            content_.setLayout( layout );

            boolean isOdd = true;
            int i;
            for( i = 0; i < formElements.length; i++ )
            {
               // A full-width property that would start in the right half first gets an empty
               // 2-cell label to finish the row, so it always starts at the left.
               if ((formElements[i].isFullWidth() && (!isOdd)))
               {
                  FormControlBuilder.createLabel(content_, "", 2);
                  isOdd = true;
               }

               formElements[i].connect( content_, model );
               Control[] children = content_.getChildren();
               if(formElements[i].isFullWidth())
               {
                  assert isOdd;
                  GridData layoutData = getGridData( children[ children.length-1 ] );
                  // Spans 4 - n + 1 cells, so n of 1 fills the whole row with a span of 4.
                  layoutData.horizontalSpan = 4 -formElements[i].getFullWidthColumns() + 1;
               }
               else
               {
                  if (!isOdd)
                  {
                     // For the right-hand property, the second-to-last child is indented 10 pixels
                     // to separate it from the left pair.
                     GridData layoutData = getGridData( children[ children.length-2 ] );
                     layoutData.horizontalIndent = 10;
                  }
                  // Only half-width properties switch the row side; full-width ones leave isOdd
                  // true for the next row.
                  isOdd = !isOdd;
               }
            }
         }
      }

      private GridData getGridData( Control control )
      {
         GridData data = (GridData) control.getLayoutData();
         // Creates and attaches a GridData when the control has none, so callers can set its span
         // or indent directly.
         if( data == null ) {
            data = new GridData();
            control.setLayoutData( data );
         }
         return data;
      }

      public int getHeight() {
         if( content == null ) {
            return 0;
         }
         // Returns zero until the content exists; otherwise it returns the natural height (-1 is
         // SWT.DEFAULT for both hints) plus 5 pixels.
         return content.computeSize( -1, -1 ).y + 5;
      }

      public void dispose() {
         // The properties are disposed only if the content was created.
         if( content != null ) {
            content.dispose();

            for( int i = 0; i < formElements.length; i++ ) {
               formElements[i].dispose();
            }
         }
      }
   }

   public void updateAttribute(IAttributeHolder attribute)
   {
      // NOP
   }

   public void applyEditorValue()
   {
      // NOP
   }

   public void setPropertiesModel( IPropertiesModel model )
   {
      // Each form stays bound to the model given at construction and cannot be moved to another.
      throw new UnsupportedOperationException( "CSSForm should not be shared between properties models" );
   }

   /**
    * Save the expand/collapse state of the form sections
    */
   public void saveSettings(IDialogSettings settings)
   {
      // Refreshes sectionInfo from the live sections first, so the saved list matches what is on
      // screen.
      recordExpandCollapseState();

      // Only save the collapsed sections because, by definition, all other sections are
      // expanded.
      ArrayList sectionNames = new ArrayList();
      Iterator i = sectionInfo.keySet().iterator();
      while (i.hasNext()) {
         String heading = (String)i.next();

         // only record it if the section is collapsed
         if (!((SectionInfo)sectionInfo.get(heading)).expanded) {
            sectionNames.add(heading);
         }
      }
      // Saved as a string array; any heading not in it comes back expanded.
      settings.put(SETTING_COLLAPSED_SECTIONS, (String[])sectionNames.toArray(new String[0]));
   }

   /**
    * Restore the expand/collapse state of the form sections
    */
   public void restoreSettings(IDialogSettings settings)
   {
      String[] sectionNames = settings.getArray(SETTING_COLLAPSED_SECTIONS);

      // Record all collapsed sections so that they appear collapsed upon first viewing
      if (sectionNames != null) {
         // Marks each saved heading as collapsed before the first render; entries for other
         // headings are left as they are.
         for (int i = 0; i < sectionNames.length; i++) {
            String heading = sectionNames[i];
            SectionInfo info = new SectionInfo();
            info.expanded = false;
            sectionInfo.put(heading, info);
         }
      }
   }
   
   private final IClickListener handleModeSwitch = new IClickListener()
   {
      public void clicked(AbstractButton abstractbutton)
      {
         // Re-renders with the section set of the newly selected mode.
         renderForm();
      }

      public void doubleClicked(AbstractButton abstractbutton){}
   };
   
   private final SelectionListener handleBack = new SelectionListener()
   {
      public void widgetSelected(SelectionEvent e)
      {
         // Asks the model to go back to the previous style; the form itself is not rebuilt here.
         model.goBack();         
      }

      // Default selection does the same as a normal click.
      public void widgetDefaultSelected(SelectionEvent e)
      {
         widgetSelected(e);
      }
   };
}
