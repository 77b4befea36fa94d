package com.adobe.flexbuilder.importartwork.inside;

import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;
import com.adobe.flexbuilder.importartwork.ui.importWizards.SkinArtworkTable;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferencesWorkingCopy;
import com.adobe.flexbuilder.project.sdks.IFlexSDKWorkingCopy;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * File > Import > Skin Artwork as the user runs it, inside the program (see
 * com.adobe.flexbuilder.ui.InProgram).
 */
public final class ArtworkSteps
{
	private ArtworkSteps()
	{
	}

	/**
	 * The import wizard (import registry) on a Flex 3 project (on the Flex 3 SDK in the folder) with
	 * its main application's text, from the folder of bitmaps: the first page's message for a
	 * folder that does not exist, then for the folder, with the artwork folder and CSS file it
	 * proposes; on the skins page the skins found (name, style, part, checked), the page's state
	 * with those checked by default, after Check All, after the item unchecked; whether Finish
	 * closed the wizard; then the files of the artwork folder, the CSS file's text and the main
	 * application's text. Then the wizard again, from the SWC: the artwork folder and CSS file it
	 * proposes, the skins found, whether Finish (all checked) closed it, the CSS file's text,
	 * whether the SWC is in the source folder and the project's library path.
	 */
	public static List<String> importArtwork(String projectName, String sdkFolder, String application, String missingFolder, String folder,
			String uncheck, String swc) throws Exception
	{
		IFlexSDKPreferencesWorkingCopy sdks = FlexProjectCore.getDefault().getFlexSDKPreferences().getWorkingCopy();
		IFlexSDKWorkingCopy sdk = sdks.addItem();
		sdk.setName("Flex 3.6"); //$NON-NLS-1$
		sdk.setLocation(new Path(sdkFolder));
		sdk.commit();
		sdks.commit();
		IProject project = FlexProjectManager.createSimpleFlex3Project(projectName, null, null).getProject();
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
		IFile main = asProject.getMainApplication();
		Steps.file(project, main.getProjectRelativePath().toString(), application);
		IContainer source = asProject.getMainSourceContainer();
		List<String> seen = new ArrayList<String>();
		WizardDialog dialog = Steps.openWizard("com.adobe.flexbuilder.importartwork.ImportSkinArtworkWizard", project); //$NON-NLS-1$
		Object first = dialog.getCurrentPage();
		Text bitmaps = text((Composite) dialog.getShell(), "ImportSkinArtwork.bitmapFolderText"); //$NON-NLS-1$
		bitmaps.setText(missingFolder);
		seen.add(Steps.message(first) + " " + dialog.getCurrentPage().canFlipToNextPage()); //$NON-NLS-1$
		bitmaps.setText(folder);
		seen.add(Steps.message(first) + " " + dialog.getCurrentPage().canFlipToNextPage()); //$NON-NLS-1$
		String artworkFolder = text((Composite) dialog.getShell(), "ImportSkinArtwork.artworkFolderText").getText(); //$NON-NLS-1$
		String cssFile = text((Composite) dialog.getShell(), "ImportSkinArtwork.cssFileText").getText(); //$NON-NLS-1$
		seen.add(artworkFolder + " " + cssFile); //$NON-NLS-1$
		Method next = WizardDialog.class.getDeclaredMethod("nextPressed"); //$NON-NLS-1$
		next.setAccessible(true);
		next.invoke(dialog);
		Steps.settle();
		Object skinsPage = dialog.getCurrentPage();
		SkinArtworkTable table = (SkinArtworkTable) Steps.field(skinsPage, "skinsTable"); //$NON-NLS-1$
		List<String> skins = new ArrayList<String>();
		for (TableItem item : table.getTable().getItems())
		{
			ISkinArtworkItem skin = (ISkinArtworkItem) item.getData();
			skins.add(skin.getName() + " " + skin.getStyle() + " " + skin.getPart() + " " + item.getChecked()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Collections.sort(skins);
		seen.add(skins.toString());
		seen.add(state(dialog, skinsPage));
		Steps.click((Button) Steps.field(skinsPage, "checkAll")); //$NON-NLS-1$
		seen.add(state(dialog, skinsPage));
		for (TableItem item : table.getTable().getItems())
			if (((ISkinArtworkItem) item.getData()).getName().equals(uncheck))
			{
				item.setChecked(false);
				Event click = new Event();
				click.item = item;
				click.detail = SWT.CHECK;
				table.getTable().notifyListeners(SWT.Selection, click);
			}
		seen.add(state(dialog, skinsPage));
		seen.add(String.valueOf(Steps.finish(dialog)));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFolder artwork = source.getFolder(new Path(artworkFolder));
		List<String> files = new ArrayList<String>();
		if (artwork.exists())
			for (IResource r : artwork.members())
				files.add(r.getName());
		Collections.sort(files);
		seen.add(files.toString());
		seen.add(Steps.read(source.getFile(new Path(cssFile))));
		seen.add(Steps.read(main));
		Steps.closeDialogs();

		dialog = Steps.openWizard("com.adobe.flexbuilder.importartwork.ImportSkinArtworkWizard", project); //$NON-NLS-1$
		first = dialog.getCurrentPage();
		((Button) Steps.field(first, "folderRadio")).setSelection(false); //$NON-NLS-1$
		Steps.click((Button) Steps.field(first, "swcOrSwfRadio")); //$NON-NLS-1$
		text((Composite) dialog.getShell(), "ImportSkinArtwork.swfOrSwcFileText").setText(swc); //$NON-NLS-1$
		cssFile = text((Composite) dialog.getShell(), "ImportSkinArtwork.cssFileText").getText(); //$NON-NLS-1$
		seen.add("[" + text((Composite) dialog.getShell(), "ImportSkinArtwork.artworkFolderText").getText() + "] " + cssFile); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		next.invoke(dialog);
		Steps.settle();
		skinsPage = dialog.getCurrentPage();
		table = (SkinArtworkTable) Steps.field(skinsPage, "skinsTable"); //$NON-NLS-1$
		skins.clear();
		for (TableItem item : table.getTable().getItems())
		{
			ISkinArtworkItem skin = (ISkinArtworkItem) item.getData();
			skins.add(skin.getName() + " " + skin.getStyle() + " " + skin.getPart()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Collections.sort(skins);
		seen.add(skins.toString());
		Steps.click((Button) Steps.field(skinsPage, "checkAll")); //$NON-NLS-1$
		seen.add(String.valueOf(Steps.finish(dialog)));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		seen.add(Steps.read(source.getFile(new Path(cssFile))));
		seen.add(String.valueOf(source.getFile(new Path(new Path(swc).lastSegment())).exists()));
		List<String> libraries = new ArrayList<String>();
		for (IClassPathEntry entry : FlexProjectManager.getActionScriptOrFlexProject(project).getProjectSettings().getLibraryPath())
			libraries.add(entry.getValue());
		seen.add(libraries.toString());
		Steps.closeDialogs();
		return seen;
	}

	/** The page's message (its error first) and whether the wizard can finish. */
	private static String state(WizardDialog dialog, Object page)
	{
		return Steps.message(page) + " " + dialog.getCurrentPage().getWizard().canFinish(); //$NON-NLS-1$
	}

	/** The text field the page names (its "name" data). */
	private static Text text(Composite composite, String name)
	{
		for (Control c : composite.getChildren())
		{
			if (c instanceof Text && name.equals(c.getData("name"))) //$NON-NLS-1$
				return (Text) c;
			if (c instanceof Composite)
			{
				Text found = text((Composite) c, name);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
