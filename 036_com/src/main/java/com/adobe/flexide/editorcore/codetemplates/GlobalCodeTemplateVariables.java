/*
 * Template variable resolvers shared by every context type that calls addGlobalResolvers, plus the
 * names of the context variables they read. cursor and dollar have fixed values, and date, year
 * and time read the clock when resolved. user reads the JVM's user.name property. word_selection
 * and line_selection both return the "selection" context variable that
 * AbstractCodeTemplateContextType.applyAutoIndent fills.
 */
package com.adobe.flexide.editorcore.codetemplates;

import java.text.DateFormat;
import java.util.Calendar;

import org.eclipse.jface.text.templates.SimpleTemplateVariableResolver;
import org.eclipse.jface.text.templates.TemplateContext;

public class GlobalCodeTemplateVariables {

    public static class Cursor extends SimpleTemplateVariableResolver {
    	
    	public static final String NAME = "cursor"; //$NON-NLS-1$
        public Cursor() {
            super (NAME, Messages.getString("GlobalTemplateVariableDescription.Cursor")); //$NON-NLS-1$
            // Evaluates to an empty string, so the marker leaves no text behind in the expanded
            // template.
            setEvaluationString ("");
        }
    }
    public static class WordSelection extends SimpleTemplateVariableResolver {
        public static final String NAME = "word_selection"; //$NON-NLS-1$
    	public WordSelection() {
            super (NAME, Messages.getString("GlobalTemplateVariableDescription.WordSelection"));//$NON-NLS-1$
        }
        @Override
        protected String resolve (TemplateContext context) {
            // Returns the same variable as LineSelection; an unset selection becomes an empty
            // string rather than null.
            String selection = context.getVariable (SELECTION);
            if (selection == null) {
                return "";
            }
            return selection;
        }
    }

    public static class LineSelection extends SimpleTemplateVariableResolver {
        public static final String NAME = "line_selection"; //$NON-NLS-1$
        
        public LineSelection() {
            super (NAME, Messages.getString ("GlobalTemplateVariableDescription.LineSelection")); //$NON-NLS-1$
        }

        @Override
        protected String resolve (TemplateContext context) {
            // applyAutoIndent sets this when the context has selected_text and the pattern
            // contains line_selection after its first character; otherwise this resolves to "".
            String selection = context.getVariable (SELECTION);
            if (selection == null) {
                return "";
            }
            return selection;
        }
    }

    public static class Dollar extends SimpleTemplateVariableResolver {
        public Dollar() {
            super ("dollar", Messages.getString ("GlobalTemplateVariableDescription.Dollar")); //$NON-NLS-1$
            // Lets a template emit a literal dollar sign through ${dollar}.
            setEvaluationString ("$");
        }
    }

    public static class Date extends SimpleTemplateVariableResolver {
        public Date() {
            super ("date", Messages.getString ("GlobalTemplateVariableDescription.Date")); //$NON-NLS-1$
        }

        @Override
        protected String resolve (TemplateContext context) {
            // Uses the default-locale date format, evaluated at expansion time.
            return DateFormat.getDateInstance().format(new java.util.Date());
        }
    }    

    public static class Year extends SimpleTemplateVariableResolver {
        public Year() {
            super ("year", Messages.getString ("GlobalTemplateVariableDescription.Year")); //$NON-NLS-1$
        }

	    @Override
	    protected String resolve (TemplateContext context) {
	        // The year in the default time zone, as a plain decimal string.
	        return Integer.toString (Calendar.getInstance().get(Calendar.YEAR));
	    }
    }    

    public static class Time extends SimpleTemplateVariableResolver {
        public Time() {
            super ("time", Messages.getString ("GlobalTemplateVariableDescription.Time")); //$NON-NLS-1$
        }

        @Override
        protected String resolve (TemplateContext context) {
            // Uses the default-locale time format, evaluated at expansion time.
            return DateFormat.getTimeInstance().format(new java.util.Date());
        }
    }    

    public static class User extends SimpleTemplateVariableResolver {
        public User( ) {
            super ("user", Messages.getString ("GlobalTemplateVariableDescription.User")); //$NON-NLS-1$
        }

        @Override
        protected String resolve (TemplateContext context) {
        	return System.getProperty("user.name"); //$NON-NLS-1$
        }
    }

    /**
     * Context variable names: SELECTION holds the re-indented text, SELECTED_TEXT the raw
     * selection, and INDENT the indent removed from the pattern's line indent.
     */
    public static final String SELECTION = "selection"; //$NON-NLS-1$
    public static final String SELECTED_TEXT = "selected_text"; //$NON-NLS-1$
    public static final String INDENT = "indent"; //$NON-NLS-1$
}
