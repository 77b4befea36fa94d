package com.adobe.flexbuilder.css.editor.design;

import com.adobe.flexbuilder.css.editor.CSSEditor;
import com.adobe.flexbuilder.editors.css.CSSEditorPlugin;
import com.adobe.flexbuilder.css.editor.ui.dialogs.PreviewStyleForComponentDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.model.ColorAttribute;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.IFlexEditor;
import com.adobe.flexide.editorcore.ui.controls.colorpicker.ColorPicker;
import com.adobe.flexide.playerview.IPlayerListener;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.RGB;

/**
 * Callback functions invoked from the CSSDesignPart's player
 */

public class CSSDesignCallbacks implements IPlayerListener {
	
	/**
	 * The CSSDesignPart instance
	 */
	private CSSDesignPart myCSSDesignPart;
	
	/**
	 * The CSSDesignEditor instance
	 */
	private CSSDesignEditor myCSSDesignEditor;
	
	/**
	 * CSSDesignCallbacks Constructor
	 * @param inCSSDesignPart The CSSDesignPart instance
	 * @param inCSSDesignEditor The CSSDesignEditor instance
	 */
	public CSSDesignCallbacks(CSSDesignPart inCSSDesignPart, CSSDesignEditor inCSSDesignEditor )
	{
		myCSSDesignPart = inCSSDesignPart;
		myCSSDesignEditor = inCSSDesignEditor;
		
		// Registers at construction; dispose must run to drop this listener from the part.
		myCSSDesignPart.addDesignListener( this );
	}
	
	/**
	 * Dispose method.  Allows memory to get reclaimed.
	 */
	public void dispose()
	{
		// After dispose, myCSSDesignPart is null and any late callback that uses it throws.
		if( myCSSDesignPart != null )
		{
			myCSSDesignPart.removeDesignListener( this );
			myCSSDesignPart = null;
		}
	}

		
	/**
	 * function called when the style view is initialised at start up
	 */
	public void styleViewInitialized(ArrayList<String> inParams)
	{
		myCSSDesignPart.designSwfLoaded(); 
	}	
	
	/**
	 * function called when all library path SWFs are loaded
	 */
	public void libraryPathSwfsLoaded(ArrayList<String> inParams)
	{
		myCSSDesignPart.libraryPathSwfsLoaded(); 
	}
	
	/**
	 * called when all embedded assets have been loaded
	 */
	public void embeddedAssetsSwfLoaded(ArrayList<String> inParams)
	{
		myCSSDesignPart.embeddedAssetsSwfLoaded();
	}
	
	/**
	 * callback to change the editor mode
	 */
	public void changeMode( ArrayList<String> inParams )
	{
		myCSSDesignEditor.changeMode();
	}
	
	/**
	 * callback while changing slice values
	 */
	public void updateScaleGrid( ArrayList<String> inParams )
	{
		// The player sends positional string parameters; fewer than two entries throws
		// IndexOutOfBoundsException.
		myCSSDesignEditor.updateScaleGrid(inParams.get(0), inParams.get(1));
	}
	
	/**
	 * callback while changing a style value
	 */
	public void updateStyle( ArrayList<String> inParams )
	{
		myCSSDesignEditor.updateStyle(inParams.get(0), inParams.get(1));
	}
	
	/**
	 * callback to update several styles given as name/value pairs
	 */
	public void updateStyles( ArrayList<String> inParams )
	{
		int length = inParams.size();
		// Parameters alternate name, value; an odd trailing entry is dropped, e.g. 5 entries give
		// 2 styles.
		int numStyles = length / 2;
		String[] names = new String[numStyles];
		String[] values = new String[numStyles];
		
		for (int i = 0; i < numStyles; i++){
			names[i] = inParams.get(i * 2);
			values[i] = inParams.get(i * 2 + 1);
		}
		
		myCSSDesignEditor.updateStyles(names, values);
	}
	
	/**
	 * notification when slice editing is switched on or off
	 */
	public void notifyEditScaleGridChange( ArrayList<String> inParams )
	{
		String isEditScaleGridOn = inParams.get(0);
		
		// Only the exact lowercase string "true" turns editing on.
		myCSSDesignEditor.setEditScaleGrid(isEditScaleGridOn.equals("true"));
	}
	
	/**
	 * callback to change the sample component 
	 */
	public void changePreview(ArrayList<String> inParams)
	{
		IFlexEditor curEditor = EditorUtility.getActiveEditor();
		if (curEditor instanceof CSSEditor)
		{
			PreviewStyleForComponentDialog dialog = new PreviewStyleForComponentDialog(CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), curEditor);
			dialog.setCurrentComponent(inParams.get(0));
			
			if (dialog.open() == Window.OK)
			{
				String componentName = dialog.getComponentName();
				
				// Already guaranteed by the outer check.
				if( curEditor instanceof CSSEditor )
				{
					((CSSEditor)curEditor).setPreviewAsButton(componentName);
				}
				
				myCSSDesignEditor.changeSampleComponent( componentName );
			}
		}
	}
	
	/**
	 * callback to change the preview background color 
	 */
	public void changePreviewBackgroundColor(ArrayList<String> inParams)
	{
		IFlexEditor curEditor = EditorUtility.getActiveEditor();
		if (curEditor instanceof CSSEditor)
		{
			String currentColor = inParams.get(0);
			RGB rgb = ColorAttribute.makeRGBFromString(currentColor);
			
			//Launch a color picker dialog; a null result falls back to the default background color.
			ColorPicker dlg = new ColorPicker(CSSEditorPlugin.getDefault().getWorkbench().getDisplay().getActiveShell(), false);
			// Nothing changes if the picker is cancelled.
			if (dlg.open(rgb,myCSSDesignPart.getPlayerControl())){
				RGB result = dlg.getColor();
				
				if (result == null)
				{
					// A confirmed dialog with no color falls back to light grey 0xDDDDDD.
					result = new RGB(0xDD,0xDD,0xDD);
				}
				
				((CSSEditor)curEditor).setPreviewBackgroundColor(result);
			}
			
			
			
		}
	}
	
	/**
	 * callback to change the cursor
	 */
	public void changeCursor(ArrayList<String> inParams){
		// Unlike the other callbacks, an empty list is tolerated here.
		if (inParams.size() > 0){
			myCSSDesignEditor.updateCursor(inParams.get(0));
		}
	}
	
	/**
	 * callback to zoom in at the given position
	 */
	public void zoomIn( ArrayList<String> inParams )
	{
		// Non-numeric coordinates throw NumberFormatException.
		myCSSDesignEditor.zoomIn(true, Integer.parseInt(inParams.get(0)), Integer.parseInt(inParams.get(1)));
	}
	
	/**
	 * callback to zoom out at the given position
	 */
	public void zoomOut( ArrayList<String> inParams )
	{
		myCSSDesignEditor.zoomIn(false, Integer.parseInt(inParams.get(0)), Integer.parseInt(inParams.get(1)));
	}
	
	/**
	 * callback when the size of the swf is available 
	 */
	public void adjustHostWindow( ArrayList<String> inParams )
	{
		myCSSDesignEditor.adjustHostWindow( Integer.parseInt(inParams.get(0)), Integer.parseInt(inParams.get(1))  );
	}
	
	/**
	 * callback reporting an internal error from the style view 
	 */
	public void reportInternalError( ArrayList<String> inParams )
	{
		// Logged as "first:second", e.g. "Parse:bad value".
		GlobalLog.log(inParams.get(0) + ":" + inParams.get(1),null);
	}
	/**
	 * Function to determine if a scroll operation is possible and if so, then
	 * return the scroll type
	 */
	public String autoScroll(ArrayList<String> inParams)
	{
		return myCSSDesignPart.autoScroll(inParams.get(0),
				(inParams.get(1)));
	}

}
