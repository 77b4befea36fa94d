package com.adobe.flexide.as.core.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * Where the new class and interface wizards put the file, and which class options they
 * offer.
 */
class ActionScriptClassModelTest
{
	private static IContainer sourceFolder(String fullPath)
	{
		return (IContainer) Proxy.newProxyInstance(IContainer.class.getClassLoader(),
			new Class<?>[] { IContainer.class },
			(proxy, method, args) -> method.getName().equals("getFullPath") ? new Path(fullPath) : null);
	}

	@Test
	void newClassGoesIntoItsPackageFolder()
	{
		ActionScriptClassModel model = new ActionScriptClassModel();
		model.setRoot(sourceFolder("/shop/src"));
		model.setPackageName("com.example.cart");
		model.setElementName("ShoppingCart");

		assertEquals("/shop/src/com/example/cart/ShoppingCart.as", model.getFilePath().toString());
		assertEquals("com.example.cart.ShoppingCart", model.getQualifiedName());
	}

	@Test
	void defaultPackageKeepsTheFileInTheSourceFolder()
	{
		ActionScriptInterfaceModel model = new ActionScriptInterfaceModel();
		model.setRoot(sourceFolder("/shop/src"));
		model.setPackageName("");
		model.setElementName("ICart");

		assertEquals("/shop/src/ICart.as", model.getFilePath().toString());
		assertEquals("ICart", model.getQualifiedName());
	}

	@Test
	void withoutSourceFolderThereIsNoPath()
	{
		ActionScriptClassModel model = new ActionScriptClassModel();
		model.setPackageName("com.example");
		model.setElementName("Cart");

		assertNull(model.getFilePath());
	}

	@Test
	void stubOptionsNeedASuperclassOrInterfaces()
	{
		ActionScriptClassModel model = new ActionScriptClassModel();
		assertFalse(model.isGenerateConstructorsEnabled());
		assertFalse(model.isGenerateInterfacesEnabled());
		assertFalse(model.isGenerateCommentsEnabled());

		model.setInterfaceNames(new String[] { "flash.events.IEventDispatcher" });
		assertFalse(model.isGenerateConstructorsEnabled());
		assertTrue(model.isGenerateInterfacesEnabled());
		assertTrue(model.isGenerateCommentsEnabled());

		model.setInterfaceNames(new String[0]);
		model.setSuperClassName("flash.display.Sprite");
		assertTrue(model.isGenerateConstructorsEnabled());
		assertTrue(model.isGenerateCommentsEnabled());
	}
}
