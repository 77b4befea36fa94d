package com.adobe.flexbuilder.DCDService.extensions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Expands a leading "${NAME}" path segment using the workspace path variables.
 */
public class DCRADPathResolverUtility
{
        // If a path is prefixed with a path variable, we'll resolve it.
        private final static Pattern wrappedVariablePattern = Pattern.compile("^\\$\\{(.*)\\}$");
        
        public static IPath resolvePath(String path)
        {
        	IPath ipath = new Path(path);
                return DCRADPathResolverUtility.resolvePath(ipath);
        }
        
        
        /*
         * Resolves the path variables.  If the variable cannot be found, the path
         * is returned unmodified.
         */
        public static IPath resolvePath(IPath path)
        {
                String variable = DCRADPathResolverUtility.getPathVariable(path);
                if (variable!=null)
                {
                        IPath newPath = ResourcesPlugin.getWorkspace()
        			.getPathVariableManager()
        			.getValue(variable);
                        
                        if (newPath != null)
                        {
                                // The variable segment is replaced by the variable's value, and
                                // the rest of the path is appended to it.
                                newPath = newPath.append(path.removeFirstSegments(1));
                        } 
                        else
                        {	
                                
                                // An undefined variable leaves the path unchanged, "${NAME}"
                                // segment included.
                                newPath = path;
                        }
                        
                        return newPath;
                }
                return path;
        }
        
        /*
         * If the given path starts with a path variable (ie, '${HOME}/foo/bar'),
         * returns the variable name.  Otherwise returns null.
         */
        private static String getPathVariable(IPath path)
        {
                if (path != null)
                {
                        String firstSegment = path.segment(0);
                        if (firstSegment != null)
                        {
                                Matcher matcher = DCRADPathResolverUtility.wrappedVariablePattern.matcher(firstSegment);
                                if (matcher.matches())
                                {
                                        return matcher.group(1);
                                }
                        }
                }
                return null;
        }
}
