package com.adobe.flexide.as.core.codetemplates.internal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateException;
import org.eclipse.jface.text.templates.TemplateTranslator;

/**
 * Context for code templates that are generated rather than typed (event handlers, functions):
 * it is not tied to a document, it only translates a template and resolves its variables.
 */
public class CodeTemplateContext extends TemplateContext
{
    public CodeTemplateContext(TemplateContextType contextType)
    {
        super(contextType);
    }

    /**
     * Every template can be evaluated in this context.
     */
    public boolean canEvaluate(Template template)
    {
        return true;
    }

    /**
     * Translates the template and resolves its variables with the context type.
     */
    public TemplateBuffer evaluate(Template template) throws BadLocationException, TemplateException
    {
        // A new translator for each call, since a translator keeps state from its last
        // translation.
        TemplateTranslator translator = new TemplateTranslator();
        TemplateBuffer buffer = translator.translate(template);
        // Resolving writes the variable values into the same buffer, which is then returned.
        getContextType().resolve(buffer, this);
        return buffer;
    }
}
