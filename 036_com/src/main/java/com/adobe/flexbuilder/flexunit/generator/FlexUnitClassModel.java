package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitVersionEnum;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

import java.util.ArrayList;

/**
 * 
 * Flex unit class model
 *
 */
public class FlexUnitClassModel  extends ActionScriptClassModel
{
   /**
    * Setup and teardown are generated unless turned off.
    */
   private boolean generateSetUpTaerDown = true;
   /**
    * Left null until set; a null version is treated as not FlexUnit 4 by the builder.
    */
   private FlexUnitVersionEnum flexUnitVersion;
   
   public FlexUnitVersionEnum getFlexUnitVersion()
   {
    return flexUnitVersion;
   }

   public void setFlexUnitVersion(FlexUnitVersionEnum flexUnitVersion)
   {
      this.flexUnitVersion = flexUnitVersion;
   }

   private String testClassName="";
   /**
    * @exclude
    */
   public FlexUnitClassModel()
   {
      super();
   }

   /**
    * Test cases get no generated constructors
    */
   public boolean isGenerateConstructors()
   {
      // Always false, whatever the base model is set to.
      return false;
   }
   /**
    * set weather to generate setup tear down
    * @param createSetUpTearDown
    */
   public void setGenerateSetUpTearDownMethod(boolean createSetUpTearDown)
   {
      this.generateSetUpTaerDown=createSetUpTearDown;
   }
   
   /**
    * check whether the setup teardown is on or off
    */
   public boolean isGenerateSetUpTearDown()
   {
      return generateSetUpTaerDown;
   }
   
   /**
    * get the test class name
    */
   public String getTestClassName()
   {
      return testClassName;
   }
   
   /**
    * set the test class name
    * @param testClassName
    */
   public void setTestClassName(String testClassName)
   {
      this.testClassName=testClassName;
   }
   
   private ArrayList<String>  selectedTestMethodNames=new ArrayList<String>();
   
   
   /**
    * add the test method
    * @param methodName
    */
   public void addTestMethod(String methodName)
   {
      selectedTestMethodNames.add(methodName);
   }
   
   /**
    * remove test method
    * @param methodName
    */
   public void removeTestMethod(String methodName)
   {
      // Removes only the first matching entry when a name was added more than once.
      selectedTestMethodNames.remove(methodName);
   }
   
   /**
    * returns the list of selected names
    */
   public ArrayList<String> getSelectedTestMethodNames()
   {
      // Returns the list itself, not a copy, so callers share it with the model.
      return selectedTestMethodNames;
   }
   
   /**
    * set the selected test method names
    * @param selectedTestMethodNames
    */
   public void setSelectedTestMethodNames(ArrayList<String> selectedTestMethodNames)
   {
      // Keeps the given list without copying it.
      this.selectedTestMethodNames=selectedTestMethodNames;
   }
}
