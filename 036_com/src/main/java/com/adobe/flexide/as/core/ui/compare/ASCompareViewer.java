/*
 * Sets up ActionScript syntax coloring for a compare viewer. The document is split by
 * ActionScriptFastPartitioner, and configureTextViewer installs a presentation reconciler that
 * pairs each partition type key with a scanner. The "ag" key gets a FastActionScriptScanner behind
 * an ActionScriptDamagerRepairer, while the other five keys get TrivialScanner instances, styled
 * from the ActionScript coloring configuration, behind DefaultDamagerRepairer.
 * getPartitionScannerMap builds the scanners, addDamagerRepairers registers them, and
 * getPresentationReconciler ties the two together with a fresh GraphicsManager.
 */
package com.adobe.flexide.as.core.ui.compare;

import com.adobe.flexide.as.core.color.ActionScriptColoringAndStylingConfiguration;
import com.adobe.flexide.as.core.color.ActionScriptDamagerRepairer;
import com.adobe.flexide.as.core.color.FastActionScriptScanner;
import com.adobe.flexide.as.core.partitioner.ActionScriptFastPartitioner;
import com.adobe.flexide.editorcore.ColoringAndStylingPreferenceManager;
import com.adobe.flexide.editorcore.FlexCompareViewer;
import com.adobe.flexide.editorcore.color.GraphicsManager;
import com.adobe.flexide.editorcore.color.ManagedRuleBasedScanner;
import com.adobe.flexide.editorcore.color.TrivialScanner;

import java.util.HashMap;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.swt.widgets.Composite;

public class ASCompareViewer extends FlexCompareViewer {
	public ASCompareViewer(Composite parent, CompareConfiguration configuration)
	{
		super(parent, configuration);
	}
		
	@Override
	protected void configureTextViewer(TextViewer textViewer)
	{
		// Only source viewers can take a SourceViewerConfiguration, so any other TextViewer is
		// left without this coloring.
		if (textViewer instanceof SourceViewer)
		{
			((SourceViewer) textViewer).configure(new SourceViewerConfiguration()
			{
				@Override
				public IPresentationReconciler getPresentationReconciler(
						ISourceViewer sourceViewer) {
					PresentationReconciler reconciler = new PresentationReconciler();
					
					// Each reconciler gets its own GraphicsManager, which is handed to every
					// scanner built for it.
					GraphicsManager graphicsManager = new GraphicsManager();
					addDamagerRepairers(reconciler, graphicsManager);
					return reconciler;
				}
				
			    public void addDamagerRepairers(PresentationReconciler reconciler, GraphicsManager graphicsManager)
			    {
			        HashMap<String, ManagedRuleBasedScanner> map = getPartitionScannerMap(graphicsManager);
			        
			        // The same object is registered as both damager and repairer for a key, here
			        // and in addDefaultDamagerRepairer.
			        ActionScriptDamagerRepairer asdr = new ActionScriptDamagerRepairer((ITokenScanner) map.get("ag"));
			        reconciler.setDamager(asdr, "ag");
			        reconciler.setRepairer(asdr, "ag");
			        addDefaultDamagerRepairer(reconciler, map, "ac");
			        addDefaultDamagerRepairer(reconciler, map, "mc");
			        addDefaultDamagerRepairer(reconciler, map, "ad");
			        addDefaultDamagerRepairer(reconciler, map, "as");
			        addDefaultDamagerRepairer(reconciler, map, "ar");		        
			    }
			    
			    // map.get returns null for a key that getPartitionScannerMap did not put, but
			    // every key passed from addDamagerRepairers is one it puts.
			    protected void addDefaultDamagerRepairer(PresentationReconciler reconciler, HashMap<String, ManagedRuleBasedScanner> map, String type)
			    {
			        DefaultDamagerRepairer ddr = new DefaultDamagerRepairer((ITokenScanner) map.get(type));
			        reconciler.setDamager(ddr, type);
			        reconciler.setRepairer(ddr, type);

			    }
			    
			    public HashMap<String, ManagedRuleBasedScanner> getPartitionScannerMap(GraphicsManager graphicsManager)
			    {
			        HashMap<String, ManagedRuleBasedScanner> map = new HashMap<String, ManagedRuleBasedScanner>();
			        ColoringAndStylingPreferenceManager manager = ColoringAndStylingPreferenceManager.getManager();
			        // The cast throws ClassCastException if the manager returns another
			        // configuration type for "ActionScript".
			        ActionScriptColoringAndStylingConfiguration config = (ActionScriptColoringAndStylingConfiguration) manager.getColoringAndStylingConfiguration("ActionScript");
			        
			        map.put("ag", new FastActionScriptScanner(graphicsManager) );
			        // "ac" and "mc" share the Comment style, and "as" and "ar" share the String
			        // style, yet each key still gets its own scanner instance.
			        map.put("ac", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment")));        
			        map.put("mc", new TrivialScanner(graphicsManager, config.getTextStyleSpec("Comment")));            
			        map.put("ad", new TrivialScanner(graphicsManager, config.getTextStyleSpec("ASDoc")));
			        map.put("as", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String")));
			        map.put("ar", new TrivialScanner(graphicsManager, config.getTextStyleSpec("String")));
			                
			        return map;
			    }
			});
		}
	}
	
	@Override
	protected IDocumentPartitioner getDocumentPartitioner() {
		return new ActionScriptFastPartitioner();
	}
	
	
}
