/*
 * Times a labelled piece of work and reports its heap growth to standard output, but only when the
 * plugin's "/debug" option is on; otherwise start and end return at once. Elapsed time and memory
 * in end are measured against what start recorded, so start must run first.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.PluginProperties;

import java.util.Date;

class DebugStats
	{
        private String label;
        private long start;
        private long usedMem;
        
        private boolean showDebugInfo;
        
        public DebugStats(String label) {
            this.label = label;
            
			PluginProperties props = new PluginProperties(FlexProjectCore.getDefault().getBundle());
            String pluginIdentifier = FlexProjectCore.getDefault().getBundle().getSymbolicName();
			showDebugInfo = props.getBooleanOption(pluginIdentifier + "/debug", false);

        }
        
        public void end() {

        	if(!showDebugInfo)
        		return;

        	long stop = System.currentTimeMillis();
            System.out.print("End "+label+", "+(stop-start)+"ms, "+
            	(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()-usedMem)+" bytes in use");
            System.gc();
            // Memory is printed a second time after a garbage collection request, so growth still
            // held can be told apart from growth that was collectable.
            System.out.println(", after GC: "+
            	(Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory()-usedMem)+" bytes in use");
        }
        
        public void start() {
        	
        	if(!showDebugInfo)
        		return;        	
            start = 0;
            usedMem = 0;
            // Collection is requested before the baseline is sampled so the baseline holds less
            // garbage.
            System.gc();
            usedMem =  Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
            String now = new Date().toString();
            System.out.println("\nStart "+label+" "+now);
            start = System.currentTimeMillis();
        } 
        
    }
