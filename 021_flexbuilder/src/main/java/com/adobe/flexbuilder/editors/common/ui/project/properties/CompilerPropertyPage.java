/*
 * A project property page that shows the compiler options of an ActionScript project, checks the
 * user's edits as they are made, and writes the changed values back on apply. createContents
 * builds the plain check boxes and up to three section objects: namespace/manifest for library
 * projects, additional arguments for every project, and the HTML wrapper for web-launchable
 * projects. Each section is an Observable whose edits call update, which re-runs the validators
 * and sets the page's error and valid state. applyProjectSettings copies control values into a
 * clone of the project settings, after prompting about overwriting html-template when wrapper
 * flags differ. For library projects it writes the manifest entry in a separate step under a
 * progress dialog.
 */
package com.adobe.flexbuilder.editors.common.ui.project.properties;

import com.adobe.flexbuilder.editors.common.CommonPlugin;
import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.PathUtils;

import flash.localization.LocalizationManager;
import flash.localization.ResourceBundleLocalizer;
import flash.localization.XLRLocalizer;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * The property page for flex compiler settings.
 */
public class CompilerPropertyPage extends AbstractFlexProjectPropertyPage implements Observer {
	
	/**
	 * Built in createContents with an XLR localizer and a resource-bundle localizer, and passed to
	 * CompilerArgumentValidator so it can build the error text for bad arguments.
	 */
	private LocalizationManager localizationManager;

	/**
	 * Whether the current project is an SWC project.
	 */
	private boolean fIsLibrary;

	/**
	 * The 'generate accessible swf' check box.
	 */
	private Button fAccessibleSWFButton;
	
	/**
	 * The 'strict compile' checkbox.
	 */
	private Button fStrictButton;
	
	/**
	 * The 'coach' checkbox.
	 */
	private Button fShowWarningsButton;
	
	/**
	 * Additional compiler args.
	 */
	private AdditionalCompilerArgsSection fAdditionalCompilerArgsSection;
	
	/**
	 * HTML Wrapper section.
	 */
	private HTMLWrapperSection fHTMLWrapperSection;
	
	/**
	 * Namespace and manifest section.
	 */
	private NamespaceManifestSection fNamespaceManifestSection;
	
	/**
	 * Copy dependent files button.
	 */
	private Button fCopyDependentFiles;

	/**
	 * Section for the namespace/manifest properties of an SWC project.
	 */
	private final class NamespaceManifestSection extends Observable {
		
		/**
		 * The XML namespace of the manifest.
		 */
		private Text fNamespace;
		
		/**
		 * The path to the manifest file that contains the definitions of this namespace.
		 */
		private Text fManifestFile;
		
		/**
		 * Lays out a label, a text box and a browse button, filled from the first
		 * namespace/manifest pair of the library settings. Every edit raises fireEvent so the page
		 * revalidates as the user types.
		 */
		public NamespaceManifestSection(Composite parent) {
			// Create and initialize the composite.
			Composite composite = new EnablingComposite(parent, SWT.NONE);
			// The three columns give two rows: namespace label, namespace text and an empty filler
			// label, then manifest label, manifest text and the Browse button.
			GridLayout layout = new GridLayout(3, false);
			layout.marginWidth = 0;
			composite.setLayout(layout);
			composite.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
			
			// Create the namespace label and text box.
			Label label = new Label(composite, SWT.NONE);
			label.setText(FlexProjectUI.getString("properties.FlexLocalCompilerPropertyPage.namespaceLabel"));
			
			// The page constructs this section only when createContents found an
			// IFlexLibraryProject, and this cast relies on that check.
			IFlexLibraryProject flexLibrary = (IFlexLibraryProject)getActionScriptProject();
			
			// Only the first pair is shown. applyProjectSettings writes back a list of zero or one
			// entries.
			XMLNamespaceManifestPath[] paths = flexLibrary.getFlexLibraryProjectSettings().getManifestPaths();
			
			fNamespace = new Text(composite, SWT.SINGLE | SWT.BORDER);
			fNamespace.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			if (paths.length > 0) {
				fNamespace.setText(paths[0].getXmlNamespace());
			}
			fNamespace.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
	                fireEvent();
                }
			});
			
			// Create the manifest label and text box.
			label = new Label(composite, SWT.NONE);
			// This empty label fills the third cell of the namespace row, so the manifest label
			// starts the next row instead of sitting beside the namespace text.
			label.setText("");
			label = new Label(composite, SWT.NONE);
			label.setText(FlexProjectUI.getString("properties.FlexLocalCompilerPropertyPage.manifestFileLabel"));
			
			fManifestFile = new Text(composite, SWT.SINGLE | SWT.BORDER);
			fManifestFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			if (paths.length > 0) {
				// toOSString shows the path with the platform's separators.
				// validateNamespaceManifest later parses it back with new Path.
				fManifestFile.setText(paths[0].getManifestPath().toOSString());
			}
			fManifestFile.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                	fireEvent();
                }
			});
			
			// Create the 'Browse...' button.
			Button browseButton = new Button(composite, SWT.PUSH);
			browseButton.setText(FlexProjectUI.getString("properties.FlexLocalCompilerPropertyPage.browseDotDotDot"));
			browseButton.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent e) {
            	   browseForManifestFile();
               }  
			});
		}
		
		/**
		 * Opens a single-selection tree rooted at the project's source container and shows only
		 * folders and .xml files. A chosen file is stored relative to the source container, which
		 * satisfies the relative-path rule in validateNamespaceManifest.
		 */
		protected void browseForManifestFile() {
			ElementTreeSelectionDialog dialog = new ElementTreeSelectionDialog(getShell(),
					new WorkbenchLabelProvider(), new WorkbenchContentProvider());
			dialog.setTitle(FlexProjectUI.getString("properties.FlexLocalCompilerPropertyPage.browseForManifestTitle"));
			dialog.setMessage(FlexProjectUI.getString("properties.FlexLocalCompilerPropertyPage.browseForManifestMessage"));
			dialog.setInput(getActionScriptProject().getSourceContainer());
			dialog.setAllowMultiple(false);
			dialog.addFilter(new ViewerFilter() {
                @Override
                public boolean select(Viewer viewer, Object parentElement, Object element) {
	                if (element instanceof IFolder) {
	                	IFolder folder = (IFolder)element;
	                	
	                	// Exclude derived folders.
	                	if (folder.isDerived()) {
	                		return false;
	                	}
	                	
	                	// Exclude files from .settings
	                	if (folder.getProjectRelativePath().equals(new Path(".settings"))) {
	                		return false;
	                	}
	                	
	                	return true;
	                }
	                else if (element instanceof IFile) {
	                	IFile file = (IFile)element;
	                	String extension = file.getFileExtension();
	                	// getFileExtension is null for a name with no dot, hence the null check.
	                	// Lower-casing lets Manifest.XML through as well.
	                	return extension != null && extension.toLowerCase().equals("xml");
	                }
	                return false;
                }
			});
			
			dialog.setSorter(new ApplicationsPropertyPage.ContainersFirstWorkbenchViewerSorter());
			
			dialog.open();

			// getResult is null when the dialog was cancelled, and a folder can still be selected,
			// so both the null and IFile checks are needed before using the choice.
			Object[] objects = dialog.getResult();
			if (objects != null && objects.length > 0) {
				Object object = objects[0];
				if (object instanceof IFile) {
					IFile file = (IFile)object;
					IPath filePath = getActionScriptProject().getSourceRelativePath(file);
					// setText already fires the modify listener, so with the explicit fireEvent
					// below the observers run twice. Both runs validate the same text.
					fManifestFile.setText(filePath.toOSString());
					fireEvent();
				}
			}
        }

		protected void fireEvent() {
			// Observable.notifyObservers does nothing unless the changed flag is set, and it
			// clears the flag after notifying, so every event needs its own setChanged.
			setChanged();
			notifyObservers();
        }

		/**
		 * @return The XML namespace in the namespace/manifest pair.
		 */
		public String getNamespace() {
			// Trimmed, so a namespace of only spaces counts as empty, both in validation and when
			// applyProjectSettings decides between adding and removing the entry.
			return fNamespace.getText().trim();
		}
		
		/**
		 * @return The manifest file path in the namespace/manifest pair.
		 */
		public String getManifestFile() {
			return fManifestFile.getText().trim();
		}

		/**
		 * Clearing both fields makes the next apply take the remove branch, dropping the stored
		 * namespace/manifest entry if one exists.
		 */
		public void performDefaults() {
			fNamespace.setText("");
			fManifestFile.setText("");
        }
	}
	
	/**
	 * Section for additional compiler args.
	 */
	private final class AdditionalCompilerArgsSection extends Observable {
		
		// UI Controls.
		private Text fAdditionalCompilerArgs;
		
		/**
		 * A single-line text box holding extra compiler arguments, read from the project settings
		 * and reported to the page on every keystroke so that CompilerArgumentValidator runs on
		 * each change.
		 */
		public AdditionalCompilerArgsSection(Composite parent) {
			// Create and initialize the composite.
			Composite composite = new EnablingComposite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			GridLayout gridLayout = initGridLayout(new GridLayout(1, false), false);
			// Adds 4 vertical dialog units above the label. initGridLayout was called without
			// margins, so this is the only gap from the check boxes above.
			gridLayout.marginTop = convertVerticalDLUsToPixels(4);
			composite.setLayout(gridLayout);
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Label additionalArgsLabel = new Label(composite, SWT.NULL);
			additionalArgsLabel.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.additionalCompilerArgs.desc"));

			fAdditionalCompilerArgs = new Text(composite, SWT.SINGLE|SWT.BORDER);
			fAdditionalCompilerArgs.setFont(composite.getFont());
			fAdditionalCompilerArgs.setText(getActionScriptProject().getProjectSettings().getAdditionalCompilerArgs());
			GridData gridData = new GridData();
			gridData.horizontalAlignment = SWT.FILL;
			gridData.grabExcessHorizontalSpace = true;
			fAdditionalCompilerArgs.setLayoutData(gridData);

			fAdditionalCompilerArgs.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
   	                fireEvent();
                }
			});
		}
		
		protected void fireEvent() {
			setChanged();
			notifyObservers();
        }
		
		public String getCompilerArgs() {
			// Trimmed before validation and before applyProjectSettings compares it with the
			// stored value, so typing "  -x " where "-x" is stored does not count as a change.
			return fAdditionalCompilerArgs.getText().trim();
		}

		/**
		 * Restore Defaults leaves the argument text as it is.
		 */
		public void performDefaults() {
			
        }
		
		/**
		 * Reloads the stored arguments and discards unapplied edits. The setText raises a modify
		 * event, so the page revalidates straight afterwards.
		 */
		public void refresh() {
			fAdditionalCompilerArgs.setText(getActionScriptProject().getProjectSettings().getAdditionalCompilerArgs());
		}
	}
	
	/**
	 * Section for HTML wrapper properties.
	 */
	private final class HTMLWrapperSection extends Observable {
		
		// UI Controls.
		private Button fGenerateHtmlWrapperButton;
		private Button fDetectFlashVersion;
		private Text fVersionMajor;
		private Text fVersionMinor;
		private Text fVersionRevision;
		private Label fFirstDot;
		private Label fSecondDot;
		private Button fUseExpressInstall;
		private Button fUseHistoryManagement;
		
		/** Whether the HTML wrapper controls may be enabled. */
		private boolean fEnableHtmlWrapper;
		
		/**
		 * fEnableHtmlWrapper starts true and stays true for projects that are neither IFlexProject
		 * nor FlexLibraryProject. A Flex project follows its tool-compile flag and a library is
		 * never allowed a wrapper.
		 */
		public HTMLWrapperSection(Composite parent) {
			fEnableHtmlWrapper = true;
			
			IActionScriptProject actionScriptProject = getActionScriptProject();
			if (actionScriptProject instanceof IFlexProject) {
				fEnableHtmlWrapper = ((IFlexProject)actionScriptProject).getFlexProjectSettings().isToolCompile();
			}
			else if (actionScriptProject instanceof FlexLibraryProject) {
				// This branch tests the concrete FlexLibraryProject class, while createContents
				// tests the IFlexLibraryProject interface.
				fEnableHtmlWrapper = false;
			}
			
			// Create and initialize the composite.
			Composite composite = new EnablingComposite(parent, SWT.NONE);
			composite.setFont(parent.getFont());
			composite.setLayout(initGridLayout(new GridLayout(1, false), false));
			composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			Group htmlWrapperGroup = new Group(composite, SWT.NONE);
			GridLayout groupLayout = new GridLayout();
			groupLayout.numColumns = 3;
			htmlWrapperGroup.setLayout(groupLayout);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.grabExcessHorizontalSpace = true;
			// The group spans the three columns of its own layout. Its children each set the same
			// span, so every control takes a full row.
			gd.horizontalSpan = groupLayout.numColumns;
			htmlWrapperGroup.setLayoutData(gd);
			htmlWrapperGroup.setText(FlexProjectUI.getString("CompilerPropertyPage.headingForGroupBox"));
			htmlWrapperGroup.setFont(parent.getFont());

			fGenerateHtmlWrapperButton = new Button(htmlWrapperGroup, SWT.CHECK);
			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			fGenerateHtmlWrapperButton.setLayoutData(gd);
			fGenerateHtmlWrapperButton.setText(FlexProjectUI.getString("CompilerPropertyPage.checkboxGenerateHTMLWrapperFile"));
			fGenerateHtmlWrapperButton.addSelectionListener(new SelectionAdapter() {
               public void widgetSelected(SelectionEvent e) {
            	   fireEvent();
               }	
			});
			
			// An eight-column row. The detect check box spans 3 columns and the major box, dot,
			// minor box, dot and revision box take the other five (3 + 5 = 8).
			Composite versionLine = new Composite(htmlWrapperGroup, SWT.NONE);
			GridData versionLineIndent = new GridData();
			versionLine.setLayoutData(versionLineIndent);
			GridLayout versionLayout = new GridLayout();
			versionLayout.numColumns = 8;
			versionLayout.makeColumnsEqualWidth = false;
			versionLayout.marginHeight = 0;
			versionLayout.marginWidth = 0;
			versionLine.setLayout(versionLayout);
			
			fDetectFlashVersion = new Button(versionLine, SWT.CHECK);
			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			fDetectFlashVersion.setLayoutData(gd);
			fDetectFlashVersion.setText(FlexProjectUI.getString("CompilerPropertyPage.checkboxDetectFlashVersion"));
			// The detect and express-install boxes always show the stored values. The generate and
			// history boxes are filled only when the wrapper is allowed, further down.
			fDetectFlashVersion.setSelection(actionScriptProject.getProjectSettings().isHTMLPlayerVersionCheck());
			fDetectFlashVersion.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                 	fireEvent();
                }	
 			});
			
			// Each part of the stored minimum version goes into its own box. The boxes are read
			// back by getMinimumPlayerVersion.
			FlashPlayerVersion pv = actionScriptProject.getProjectSettings().getHTMLMinimumPlayerVersion();
			fVersionMajor = addVersionEditBox(versionLine, pv.getMajor());
			
			fFirstDot = new Label(versionLine, SWT.NONE);
			fFirstDot.setText(".");
			
			fVersionMinor = addVersionEditBox(versionLine, pv.getMinor());
			
			fSecondDot = new Label(versionLine, SWT.NONE);
			fSecondDot.setText(".");
			
			fVersionRevision = addVersionEditBox(versionLine, pv.getRevision());

			fUseExpressInstall = new Button(htmlWrapperGroup, SWT.CHECK);
			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			// Indents express install by 20 pixels under the version row it depends on.
			gd.horizontalIndent = 20;
			fUseExpressInstall.setLayoutData(gd);
			fUseExpressInstall.setText(FlexProjectUI.getString("CompilerPropertyPage.checkboxUseFlashExpressInstall"));
			fUseExpressInstall.setSelection(actionScriptProject.getProjectSettings().isHTMLExpressInstall());
			fUseExpressInstall.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                 	fireEvent();
                }	
 			});
	
			fUseHistoryManagement = new Button(htmlWrapperGroup, SWT.CHECK);
			gd = new GridData();
			gd.horizontalSpan = groupLayout.numColumns;
			fUseHistoryManagement.setLayoutData(gd);
			fUseHistoryManagement.setText(FlexProjectUI.getString("CompilerPropertyPage.EnableHistoryManagement"));
			fUseHistoryManagement.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                 	fireEvent();
                }	
 			});
			
			// When the wrapper is not allowed these two boxes stay unchecked.
			// updateFieldEnablement then sees generation as off and disables every dependent
			// control.
			if (fEnableHtmlWrapper) {
				fGenerateHtmlWrapperButton.setSelection(actionScriptProject.getProjectSettings().isGenerateHTMLWrappers());
				fUseHistoryManagement.setSelection(actionScriptProject.getProjectSettings().isEnableHistoryManagement());
			}
			
			// Sets the initial enabled states from the values just loaded, before any user event
			// has fired.
			updateFieldEnablement();
		}
		
		/**
		 * Adds a version edit box to the parent that allows only up to three digits to be entered.
		 */
		protected Text addVersionEditBox(Composite parent, int value) {
			// Each box holds up to three digits, filtered on each keystroke, and is sized to that
			// width.
			Text versionEditBox = new Text(parent, SWT.BORDER);
			versionEditBox.setFont(parent.getFont());
			// The text is set before the verify listener is attached, so the initial value is not
			// filtered. Later setText calls, such as in performDefaults, do pass through the
			// filter.
			versionEditBox.setText(Integer.toString(value));
			versionEditBox.addVerifyListener(new VerifyListener() {
				public void verifyText(VerifyEvent e) {
	                // Builds the text as it would be after the edit: the prefix before e.start,
	                // the inserted text, then the rest after e.end. For example, with "10", typing
	                // "5" at position 2 gives "105", which is accepted. A further "5" would give
	                // "1055", which is refused, and pasting "9a" is refused too.
	                String currentText = ((Text)e.widget).getText();
	                // Create a string representing what the new text will be.
	                String newText = currentText.substring(0, e.start)
	                	+ e.text + currentText.substring(e.end);
	                // All we check for now is that the new text is all digits, up to 3.
	                if (!newText.matches("\\d{0,3}")) {
	                	// An empty string matches \d{0,3}, so the box can be cleared.
	                	// getMinimumPlayerVersion then throws NumberFormatException, and
	                	// validateHTMLArguments reports it.
	                	e.doit = false;
	                }
                }
			});
			versionEditBox.addModifyListener(new ModifyListener() {
               public void modifyText(ModifyEvent e) {
               	fireEvent();
               }
            });
			GridData gd = new GridData();
			// Compute the width in characters.
			GC gc = new GC(versionEditBox);
			gc.setFont(versionEditBox.getFont());
			FontMetrics fontMetrics = gc.getFontMetrics();
			gc.dispose();
			gd.widthHint = Dialog.convertWidthInCharsToPixels(fontMetrics, 3);
			versionEditBox.setLayoutData(gd);
			return versionEditBox;
		}
		
		protected void fireEvent() {
			// Enablement is recomputed before observers are told, so ticking or unticking a box
			// immediately greys or ungreys the controls that depend on it.
			updateFieldEnablement();
			setChanged();
			notifyObservers();
        }
		
		/**
		 * Generate controls detect and history management, and generate and detect together
		 * control the version boxes, the dots and express install. For example, with generate
		 * checked and detect unchecked, detect and history are enabled while the version boxes and
		 * express install are disabled.
		 */
		private void updateFieldEnablement() {
			boolean isGenerateHTMLWrappers = isGenerateHTMLWrappers();
			if (!fEnableHtmlWrapper) {
				isGenerateHTMLWrappers = false;
				// fEnableHtmlWrapper does not change after construction, so in the allowed case
				// the generate button keeps its default enabled state without being set here.
				fGenerateHtmlWrapperButton.setEnabled(isGenerateHTMLWrappers);
			}
			fDetectFlashVersion.setEnabled(isGenerateHTMLWrappers);
			boolean isDetectFlashVersion = isGenerateHTMLWrappers && isDetectFlashVersion();
			fVersionMajor.setEnabled(isDetectFlashVersion);
			fFirstDot.setEnabled(isDetectFlashVersion);
			fVersionMinor.setEnabled(isDetectFlashVersion);
			fSecondDot.setEnabled(isDetectFlashVersion);
			fVersionRevision.setEnabled(isDetectFlashVersion);
			fUseExpressInstall.setEnabled(isDetectFlashVersion);
			fUseHistoryManagement.setEnabled(isGenerateHTMLWrappers);
		}

		public boolean isGenerateHTMLWrappers() {
			return fGenerateHtmlWrapperButton.getSelection();
		}
		
		public boolean isDetectFlashVersion() {
			return fDetectFlashVersion.getSelection();
		}
		
		public FlashPlayerVersion getMinimumPlayerVersion() {
			// Throws NumberFormatException for an empty box. The fourth version component is
			// always 0.
			int major = Integer.parseInt(fVersionMajor.getText());
			int minor = Integer.parseInt(fVersionMinor.getText());
			int revision = Integer.parseInt(fVersionRevision.getText());
			return new FlashPlayerVersion(major, minor, revision, 0);
		}
		
		public boolean isUseExpressInstall() {
			return fUseExpressInstall.getSelection();
		}

		/**
		 * Applies the stock wrapper defaults only when the wrapper is allowed. The version setText
		 * calls come after the check boxes, so the modify events they raise recompute enablement
		 * using the new selections.
		 */
		public void performDefaults() {
			if (fEnableHtmlWrapper)
			{
				fGenerateHtmlWrapperButton.setSelection(true);
				fDetectFlashVersion.setSelection(true);
				fVersionMajor.setText(Integer.toString(FlexProjectConstants.DEFAULT_HTML_PLAYER_VERSION.getMajor()));
				fVersionMinor.setText(Integer.toString(FlexProjectConstants.DEFAULT_HTML_PLAYER_VERSION.getMinor()));
				fVersionRevision.setText(Integer.toString(FlexProjectConstants.DEFAULT_HTML_PLAYER_VERSION.getRevision()));
				fUseExpressInstall.setSelection(true);
				fUseHistoryManagement.setSelection(true);
			}
        }
		
		public boolean isEnableHistoryManagement() {
			return fUseHistoryManagement.getSelection();
		}
	}
	
	/**
	 * Initializes a GridLayout to the proper defaults and margins used on property pages.
	 */
	protected GridLayout initGridLayout(GridLayout layout, boolean margins) {
		// Converts dialog units to pixels using the font metrics that createContents sets up with
		// initializeDialogUnits. That call therefore has to come before any layout is built with
		// this method.
		layout.horizontalSpacing= convertHorizontalDLUsToPixels(4);
		layout.verticalSpacing= convertVerticalDLUsToPixels(4);
		if (margins) {
			layout.marginWidth= convertHorizontalDLUsToPixels(7);
			layout.marginHeight= convertVerticalDLUsToPixels(7);
		} else {
			layout.marginWidth= 0;
			layout.marginHeight= 0;
		}
		return layout;
	}

	/**
	 * Builds the controls from the current settings and records whether the project is a library.
	 * The sections are created in order: namespace/manifest, additional arguments, a spacer, then
	 * the HTML wrapper. Each section has this page as its observer.
	 */
	protected Control createContents(Composite parent) {
    	
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.adobe.flexbuilder.help.CompilerPropertyPage"); //$NON-NLS-1$
		
		// Create the localization manager.
		localizationManager = new LocalizationManager();
		localizationManager.addLocalizer(new XLRLocalizer());
		localizationManager.addLocalizer(new ResourceBundleLocalizer());
		
		// Determine whether the build location is on the server.
		boolean isToolCompile = true;
		fIsLibrary = false;
		
		IActionScriptProject actionScriptProject = getActionScriptProject();
		if (actionScriptProject instanceof IFlexProject) {
			isToolCompile = ((IFlexProject)actionScriptProject).getFlexProjectSettings().isToolCompile();
		}
		if (actionScriptProject instanceof IFlexLibraryProject) {
			fIsLibrary = true;
		}
		
        // Must run before initGridLayout and the sections' DLU conversions below, which depend on
        // the dialog font metrics.
        initializeDialogUnits(parent);      
        
        if (!isToolCompile) {
    		// The server-compile notice goes on the parent, above the controls composite, so it
    		// stays readable when that composite is disabled.
    		Label label = new Label(parent, SWT.WRAP);
    		label.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
    		label.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.serverCompile.desc"));
        }

        Composite composite = new EnablingComposite(parent, SWT.NULL);
        composite.setFont(parent.getFont());
        composite.setLayout(initGridLayout(new GridLayout(1, false), true));
        composite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));

        // The Copy dependent files button.
        fCopyDependentFiles = new Button(composite, SWT.CHECK);
        fCopyDependentFiles.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.copyDependentFiles.desc"));
        fCopyDependentFiles.setSelection(actionScriptProject.getProjectSettings().isCopyDependentFiles());
        // Greyed out for libraries, but its selection is still compared and saved by
        // applyProjectSettings.
        fCopyDependentFiles.setEnabled(!fIsLibrary);
        
        // The 'Generate accessible SWF' checkbox.
        fAccessibleSWFButton = new Button(composite, SWT.CHECK);
        fAccessibleSWFButton.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.accessibleSWF.desc"));
        fAccessibleSWFButton.setSelection(actionScriptProject.getProjectSettings().isGenerateAccessibleSWF());
        
        // The 'Strict compile' checkbox.
        fStrictButton = new Button(composite, SWT.CHECK);
        fStrictButton.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.strict.desc"));
        fStrictButton.setSelection(actionScriptProject.getProjectSettings().isStrictCompile());
        
        // The 'Coach' checkbox.
        fShowWarningsButton = new Button(composite, SWT.CHECK);
        fShowWarningsButton.setText(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.coach.desc"));
        fShowWarningsButton.setSelection(actionScriptProject.getProjectSettings().isShowWarnings());
        
        if (fIsLibrary) {
        	// The namespace/manifest properties.
        	fNamespaceManifestSection = new NamespaceManifestSection(composite);
        	fNamespaceManifestSection.addObserver(this);
        }
        
        // The additional compiler arguments.
        fAdditionalCompilerArgsSection = new AdditionalCompilerArgsSection(composite);
        fAdditionalCompilerArgsSection.addObserver(this);
        
        // An empty label adds a blank row between the argument section and the HTML wrapper group.
        Label dummy = new Label(composite, SWT.NONE);
        dummy.setText("");

        // For web launchable projects, allow html generation
        if (actionScriptProject.isWebLaunchable()) {
        	
        	// The HTML wrapper properties.
     	   fHTMLWrapperSection = new HTMLWrapperSection(composite);
        	// Only web-launchable projects get this section. Elsewhere fHTMLWrapperSection stays
        	// null, which update, didHTMLWrapperPropertiesChange and performDefaults check for.
        	fHTMLWrapperSection.addObserver(this);
        }

        // Editing is disabled when the build location is on the server.
        if (!isToolCompile) {
        	// Remove the 'Restore Defaults' and 'Apply' buttons.
        	noDefaultAndApplyButton();
        	
        	// Disable the composite.
        	composite.setEnabled(false);
        }
        
        // Runs after all controls exist so that every one of them gets the dialog font.
        Dialog.applyDialogFont(composite);
        return composite;
    }
    
    /**
     * Validates that the compiler arguments that were entered are valid.
     * If they are not, an error will be displayed and the page is marked invalid.
     * @returns Returns <code>true</code> if the compiler arguments are valid, <code>false</code> otherwise.
     */
    private boolean validateCompilerArguments() {
    	// The validator returns null for acceptable arguments and an error message otherwise.
    	String result = CompilerArgumentValidator.validateCompilerArguments
    		(fAdditionalCompilerArgsSection.getCompilerArgs(), fIsLibrary, localizationManager);
    	if (result == null) {
    		return true;
    	}
    	else {
    		setErrorMessage(result);
    		// Marking the page invalid keeps the preference dialog from accepting OK or Apply
    		// until update later calls setValid(true).
    		setValid(false);
    		return false;
    	}
    }
    
    /**
     * Validate the html detection fields are valid.
     * @returns Returns <code>true</code> if the HTML version is valid, <code>false</code> otherwise.
     */
    public boolean validateHTMLArguments()
    {
    	// The version boxes are checked only when both boxes are ticked. Otherwise their content
    	// is ignored, which matches applyProjectSettings keeping the stored version in that case.
    	if (fHTMLWrapperSection.isGenerateHTMLWrappers() && fHTMLWrapperSection.isDetectFlashVersion())
        {
        	// The HTML minimum version of Flash Player must be Flex minimum or greater.
        	FlashPlayerVersion flexBuilderMinimum = new FlashPlayerVersion(9, 0, 0, 0);
        	try
        	{
        		FlashPlayerVersion pv = fHTMLWrapperSection.getMinimumPlayerVersion();
		    	if (pv.compareTo(flexBuilderMinimum) < 0)
		    	{
		    		// The minimum version of Flash Player must be greater than or equal to {0}.
		    		String errorMessage = MessageFormat.format(FlexProjectUI.getString("CompilerPropertyPage.specifyMinimumFlashPlayerVersion"),
		    			flexBuilderMinimum.toString('.', true, false));
		    		setErrorMessage(errorMessage);
		        	setValid(false);
		    		return false;
		    	}
        	}
    		catch (NumberFormatException e)
    		{
    			// The minimum version of Flash Player must be a numeric value of the format MAJOR.MINOR.REVISION.
    			String errorMessage = MessageFormat.format(FlexProjectUI.getString("CompilerPropertyPage.specifyFlashVersionNumberMustBeAllDigits"),
    				flexBuilderMinimum.toString('.', true, false));
    			// Because the verifier admits only up to three digits and the initial text comes
    			// from an int, the input that reaches here in practice is an empty version box.
    			setErrorMessage(errorMessage);
    	    	setValid(false);
    			return false;
    		}
        }
    	return true;
    }
    
    /**
     * Validates that the namespace/manifest properties that were entered are valid.
     * If they are not, an error will be displayed and the page is marked invalid.
     * @returns Returns <code>true</code> if the namespace/manifest properties are
     * valid, <code>false</code> otherwise.
     */
    public boolean validateNamespaceManifest() {
    	// Checks, in order: the namespace parses as a URL and is not just a protocol; a manifest
    	// needs a namespace; the manifest is a valid, relative path ending in .xml. Both fields
    	// empty is valid and removes the entry on apply. A namespace with an empty manifest also
    	// passes, and applyProjectSettings then neither adds nor removes an entry.
    	String namespace = fNamespaceManifestSection.getNamespace();
    	String manifest = fNamespaceManifestSection.getManifestFile();
    	
    	// Validate the namespace.
    	if (namespace != null && namespace.length() > 0) {
    		try {
            	URL namespaceURL = new URL(namespace);
            	// Rejects input such as "http:", which has a protocol but no host and no path.
            	// Text with no protocol at all, such as "foo", fails earlier with
            	// MalformedURLException.
            	if (namespaceURL.getProtocol().length() > 0 && namespaceURL.getHost().length() == 0
            		&& namespaceURL.getPath().length() == 0) {
            		setErrorMessage(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.invalidNameSpaceURL"));
                	setValid(false);
            		return false;
            	}
			} catch (MalformedURLException e) {
				setErrorMessage(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.invalidNameSpaceURL"));
            	setValid(false);
        		return false;
			}
    	}
    	
    	// Validate the manifest.
    	if (manifest != null && manifest.length() > 0) {
    		
    		// If a manifest file is given, a namespace must be given.
    		if (namespace == null || namespace.length() == 0) {
				setErrorMessage(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.mustGiveNamespaceWithURL"));
            	setValid(false);
        		return false;
    		}
    		
    		// Validate the path for the manifest file.
    		IPath manifestPath = new Path(manifest);
    		// IPath.isValidPath checks the string's segments against the workspace path rules.
    		if (!manifestPath.isValidPath(manifestPath.toString())) {
				setErrorMessage(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.invalidManifestFilePath"));
            	setValid(false);
        		return false;
    		}
    		
    		// Manifest must be a relative path.
    		if (manifestPath.isAbsolute()) {
				setErrorMessage(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.manifestFilePathNotRelative"));
            	setValid(false);
        		return false;
    		}
    		
    		// Manifest must be XML.
    		String extension = manifestPath.getFileExtension();
    		// For example, "lib/manifest.txt" fails here, and so does a name with no extension,
    		// since getFileExtension returns null for it.
    		if (extension == null || extension.length() == 0 || !extension.toLowerCase().equals("xml")) {
				setErrorMessage(FlexProjectUI.getString("properties.FlexLocalCompilePropertyPage.errors.manifestFileNotXml"));
            	setValid(false);
        		return false;
    		}
    	}
    	
    	return true;
    }

	/**
	 * Observer callback for every section. The validators run in a fixed order: arguments, HTML
	 * version, then namespace/manifest. The first one that fails leaves its message and stops the
	 * rest.
	 */
	public void update(Observable item, Object obj) {
		// Every section is validated on each change, so an error in one section is not cleared
		// by a change in another.
		if (!validateCompilerArguments()) {
			return;
		}
		// The wrapper section and the namespace section exist only for web-launchable and library
		// projects, hence these guards.
		if (fHTMLWrapperSection != null && !validateHTMLArguments())
		{
			return;
		}
		if (fIsLibrary && !validateNamespaceManifest()) {
			return;
		}
		// Reached only when every present section is valid, so it clears any message left by an
		// earlier failure.
		setErrorMessage(null);
		setValid(true);
	}

	/**
	 * Whether the HTML wrapper settings differ from the given settings. The
	 * minimum player version is not compared. This check must be performed
	 * before the new values are assigned to the description.
	 */
	private boolean didHTMLWrapperPropertiesChange( IActionScriptProjectSettings  description ) {

		// Null check.
		if ( fHTMLWrapperSection == null ) {
			// A page without a wrapper section has no wrapper flags to compare, so nothing counts
			// as changed.
			return false;
		}

		// Html Wrapper
		boolean newGenerateHTMLWrappers = fHTMLWrapperSection.isGenerateHTMLWrappers();
		// Each of the four flags is compared with the stored value in turn. The first difference
		// answers true.
		if (description.isGenerateHTMLWrappers() != newGenerateHTMLWrappers) {
			return true;
		}

		// Enable version detection
		boolean newDetectFlashVersion = fHTMLWrapperSection.isDetectFlashVersion();
		if (description.isHTMLPlayerVersionCheck() != newDetectFlashVersion) {
			return true;
		}

		// Use Express Install
		boolean newUseExpressInstall = fHTMLWrapperSection.isUseExpressInstall();
		if (description.isHTMLExpressInstall() != newUseExpressInstall) {
			return true;
		}
		
		// History Management
		boolean newEnableHistory = fHTMLWrapperSection.isEnableHistoryManagement();
		if ( description.isEnableHistoryManagement() != newEnableHistory ) {
			return true;
		}

		return false;
	}
	
	/**
	 * Prompt the user to overwrite the HTML wrapper if it has changed
	 * @return return <code>true</code> if the user wishes to overwrite or if
	 *         no prompt was needed; 
	 *         return <code>false</code> if the user
	 *         does not want to overwrite the settings.
	 */
	protected boolean promptOverwriteHTMLWrapperIfChanged()
	{
		IActionScriptProject actionScriptProject = getActionScriptProject();
	    // Compares against the project's current settings rather than the clone made in
	    // applyProjectSettings, so the baseline is what is stored now.
	    IActionScriptProjectSettings description = actionScriptProject.getProjectSettings();
	    
	    IFolder htmlTemplatesFolder = actionScriptProject.getProject().getFolder("html-template");
	    boolean htmlTemplateAlreadyExists;
	    try {
	    	// An html-template folder that is missing or empty cannot be overwritten, so no prompt
	    	// is shown for it.
	    	htmlTemplateAlreadyExists = htmlTemplatesFolder != null && htmlTemplatesFolder.exists() && htmlTemplatesFolder.members().length > 0;
        }
        catch (CoreException e) {
        	// Log the error and assume the folder exists so the user is prompted.
        	CommonPlugin.log("Error while checking status of html-template folder", e);
        	htmlTemplateAlreadyExists = true;
        }
        if (htmlTemplateAlreadyExists && didHTMLWrapperPropertiesChange(description)) 
	    {
	    	// Warn the user that the html-template will be overwritten.
	    	String warningText = MessageFormat.format(FlexProjectUI.getString("CompilerPropertyPage.warningDialogText"),
	    		"html-template");
			// The buttons are OK at index 0 and Cancel at index 1, with OK as the default button.
			MessageDialog overwriteDialog = new MessageDialog(getShell(),
				FlexProjectUI.getString("CompilerPropertyPage.warningDialogTitle"), 
				null,
				warningText,
				MessageDialog.WARNING,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
			// open blocks until the user answers and returns the index of the button pressed.
			int clicked = overwriteDialog.open();
			// 1 is "Cancel", -1 means the dialog was closed.
			if (clicked == 1 || clicked == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the general settings through setProjectDescription only when a value differs. The
	 * library manifest entry is written separately by the library project. The result is true only
	 * if neither write failed and the user did not cancel the overwrite prompt.
	 */
	protected boolean applyProjectSettings() {
		
		// A one-element array, because the anonymous runnable below can write only to an
		// effectively final variable.
		final boolean result[] = new boolean[1];
		result[0] = true;

		IActionScriptProject project = getActionScriptProject();
		// Setters act on this clone. Nothing reaches the project until setProjectDescription at
		// the end.
		IMutableActionScriptProjectSettings settings = project.getProjectSettingsClone();
	    boolean changed = false;
		
		// If the HTML Wrapper settings have changed, ask them to confirm that
		// the html-template should be overwritten and return false if they
		// cancel.
		if (!promptOverwriteHTMLWrapperIfChanged()) {
			// Cancelling the overwrite prompt returns before any value is changed, so nothing is
			// saved.
			return false;
		}
		
	    // Accessible SWF
        boolean newAccessibleSWF = fAccessibleSWFButton.getSelection();
        if (settings.isGenerateAccessibleSWF() != newAccessibleSWF)
        {
        	settings.setGenerateAccessibleSWF(newAccessibleSWF);
        	changed = true;
        }
        
        // 'Strict compile'
        boolean newStrict = fStrictButton.getSelection();
        if (settings.isStrictCompile() != newStrict)
        {
        	settings.setStrictCompile(newStrict);
        	changed = true;
        }
        
        // 'Coach'
        boolean newCoach = fShowWarningsButton.getSelection();
        if (settings.isShowWarnings() != newCoach)
        {
        	settings.setShowWarnings(newCoach);
        	changed = true;
        }
        
        // Copy dependent files
        boolean newCopyDependentFiles = fCopyDependentFiles.getSelection();
        if (settings.isCopyDependentFiles() != newCopyDependentFiles) {
        	settings.setCopyDependentFiles(newCopyDependentFiles);
        	changed = true;
        }
        
        // HTML wrapper
        if (getActionScriptProject().isWebLaunchable() && fHTMLWrapperSection.fEnableHtmlWrapper) {

        	// Html Wrapper
        	boolean newGenerateHTMLWrappers = fHTMLWrapperSection.isGenerateHTMLWrappers();
        	if (settings.isGenerateHTMLWrappers() != newGenerateHTMLWrappers)
        	{
        		settings.setGenerateHTMLWrappers(newGenerateHTMLWrappers);
        		changed = true;
        	}

        	// Enable version detection.
        	boolean newDetectFlashVersion = fHTMLWrapperSection.isDetectFlashVersion();
        	if (settings.isHTMLPlayerVersionCheck() != newDetectFlashVersion)
        	{
        		settings.setHTMLPlayerVersionCheck(newDetectFlashVersion);
        		changed = true;
        	}
        	
        	// Flash Minimum Version 
        	FlashPlayerVersion oldVersion = settings.getHTMLMinimumPlayerVersion();
        	// The boxes are read only when generate and detect are both ticked. Otherwise the
        	// stored version is kept. For example, with detect unticked, boxes showing 10.0.0 and
        	// 9.0.28 stored, the stored version is kept and no change is recorded.
        	FlashPlayerVersion newVersion = (fHTMLWrapperSection.isGenerateHTMLWrappers() && fHTMLWrapperSection.isDetectFlashVersion()) ? fHTMLWrapperSection.getMinimumPlayerVersion() : oldVersion;
        	if( ! oldVersion.equals( newVersion ) )
        	{
        		settings.setHTMLMinimumPlayerVersion(newVersion);
        		changed = true;
        	}
        	
        	// Flash player express install
        	boolean newUseExpressInstall = fHTMLWrapperSection.isUseExpressInstall();
        	if (settings.isHTMLExpressInstall() != newUseExpressInstall)
        	{
        		settings.setHTMLExpressInstall(newUseExpressInstall);
        		changed = true;
        	}
        	
        	// Flash history management
        	boolean newEnableHistoryManagement = fHTMLWrapperSection.isEnableHistoryManagement();
        	if( settings.isEnableHistoryManagement() != newEnableHistoryManagement )
        	{
        		settings.setEnableHistoryManagement(newEnableHistoryManagement);
        		changed = true;
        	}
        	
        }
        
        // Additional compiler args.
        if (!equals(settings.getAdditionalCompilerArgs(), fAdditionalCompilerArgsSection.getCompilerArgs()))
        {
        	// The trimmed field text replaces the stored arguments.
        	settings.setAdditionalCompilerArgs(fAdditionalCompilerArgsSection.getCompilerArgs());
        	changed = true;
        }
        
        // Namespace and manifest for SWC projects.
        if (fIsLibrary)
        {
        	String namespace = fNamespaceManifestSection.getNamespace();
        	String manifest = fNamespaceManifestSection.getManifestFile();
        	if (namespace != null && manifest != null) {
        		// Four cases: both fields filled adds or replaces the entry, both empty removes
        		// it, and only one filled changes nothing. For example, namespace "ns" with an
        		// empty manifest takes neither branch.
        		boolean addNamespaceManifest = namespace.length() > 0 && manifest.length() > 0;
        		boolean removeNamespaceManifest = namespace.length() == 0 && manifest.length() == 0;
        		if (addNamespaceManifest || removeNamespaceManifest) {
        			// Set the namespace and manifest if they have changed.
					IFlexLibraryProject flexLibrary = (IFlexLibraryProject)project;
            		// Java asserts run only when enabled with -ea. The if below repeats the check
            		// either way.
            		assert (flexLibrary != null);  // This should always be true because we already checked that it is a library.
            		if (flexLibrary != null) {
            			IMutableFlexLibraryProjectSettings flexLibSettings = flexLibrary.getFlexLibraryProjectSettingsClone();
                		XMLNamespaceManifestPath[] paths = flexLibSettings.getManifestPaths();
                		boolean needUpdate = false;
                		// Starts as an empty list, which is exactly what the remove case writes.
                		XMLNamespaceManifestPath[] newList = new XMLNamespaceManifestPath[0];
                		
                		XMLNamespaceManifestPath entry = paths.length > 0 ? paths[0] : null;
                		if (addNamespaceManifest) {
	                		// The entry is replaced when there is none yet, or when the namespace
	                		// or the manifest path differs. PathUtils.arePathsEqual decides
	                		// whether the paths match.
	                		if (entry == null || !entry.getXmlNamespace().equals(namespace)
	            				|| !PathUtils.arePathsEqual(entry.getManifestPath(), new Path(manifest)))
	            			{
	                			XMLNamespaceManifestPath newEntry = new XMLNamespaceManifestPath(namespace, new Path(manifest));
	                			newList = new XMLNamespaceManifestPath[] { newEntry };
	                			needUpdate = true;
	            			}
                		}
                		// Otherwise, we're removing the entry if one exists.
                		else if (removeNamespaceManifest) {
                			if (entry != null) {
                				needUpdate = true;
                			}
                		}
                		
                		// Update the entries in the description.
                		if (needUpdate) {
                			// The library settings have their own clone and are saved by
                			// flexLibrary.setProjectDescription, apart from the general settings
                			// written at the end.
                			flexLibSettings.setManifestPaths(newList);
                			
                			// Update the description in a progress dialog.
                			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
                			try {
								// With fork false the runnable runs in the UI thread, and with
								// cancelable false the user cannot stop the write.
								dialog.run(false, false, new IRunnableWithProgress() {
									public void run(IProgressMonitor monitor) throws InvocationTargetException,
                                            InterruptedException {
	                                	try {
	                                		flexLibrary.setProjectDescription(flexLibSettings, monitor);
										} catch (CoreException e) {
											FlexProjectCore.log("Could not set flex library project description.", e);
											// A CoreException is caught inside the runnable and
											// recorded in result[0] rather than thrown, so the
											// page can still save the other settings.
											result[0] = false;
										}
                                    }
								});
							} catch (InvocationTargetException e) {
								FlexProjectCore.log("Could not set flex library project description.", e);
								result[0] = false;
							} catch (InterruptedException e) {
								FlexProjectCore.log("Could not set flex library project description.", e);
								result[0] = false;
							}
                		}
            		}
        		}
        	}
        }

        // If general settings changed, both their write and the library write must succeed. If
        // not, the library outcome alone decides. For example, when only the manifest changed and
        // its write failed, changed is false and false is returned.
        if (changed) {
        	// Update the project description.
        	if (setProjectDescription(project, settings) && result[0]) {
    			return true;
    		} else {
    			return false;
    		}
        } else {
    		return result[0];
    	}
	}
	
	/**
	 * Resets the controls only; nothing is saved until apply. Button.setSelection sends no
	 * selection event, while the setText calls inside the sections fire their modify listeners and
	 * so run update.
	 */
	protected void performDefaults() {
		fAccessibleSWFButton.setSelection(false);
        fStrictButton.setSelection(true);
        fShowWarningsButton.setSelection(true);
        if (fHTMLWrapperSection != null)
        	fHTMLWrapperSection.performDefaults();
        fCopyDependentFiles.setSelection(true);
        // This section's performDefaults is empty, so the argument text keeps whatever it holds.
        fAdditionalCompilerArgsSection.performDefaults();
        if (fIsLibrary)
        	fNamespaceManifestSection.performDefaults();
	}
	
	public void setVisible(boolean visible) {
		// Refresh the additional compiler args from the project settings
		// whenever the page becomes visible.
		if (visible && fAdditionalCompilerArgsSection != null) {
			fAdditionalCompilerArgsSection.refresh();
		}
		
		// The refresh is done first, so the page shows the stored arguments by the time it becomes
		// visible.
		super.setVisible(visible);
	}
}
