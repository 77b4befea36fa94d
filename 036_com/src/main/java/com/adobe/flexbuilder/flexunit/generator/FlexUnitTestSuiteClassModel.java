package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitVersionEnum;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 *Flex unit all tests model
 */
public class FlexUnitTestSuiteClassModel extends ActionScriptClassModel
{
   // lists keep the order of selection
   private ArrayList<String> testFunctionsQualifiedName;
   /**
    * Suite and class entries are "package:Class" strings, split on the colon by the builder.
    */
   private ArrayList<String> testSuitesQualifiedName;
   private ArrayList<String> testClassQualifiedNames;
   private FlexUnitVersionEnum flexUnitVersion;
   
   public FlexUnitVersionEnum getFlexUnitVersion()
   {
    return flexUnitVersion;
   }

   public void setFlexUnitVersion(FlexUnitVersionEnum flexUnitVersion)
   {
      this.flexUnitVersion = flexUnitVersion;
   }
   /**
    * constructorr
    */
   public FlexUnitTestSuiteClassModel()
   {
      super();
      
      // Starts all lists empty, not null, so the builder can loop over them without a check.
      testFunctionsQualifiedName = new ArrayList<String>();
      testSuitesQualifiedName = new ArrayList<String>();
      testClassQualifiedNames = new ArrayList<String>();
   }

   /**
    * 
    * Adds a test suite
    * @param testSuite
    */
   public void addTestSuite(String testSuite)
   {
      // Duplicates are allowed; each one becomes a separate addTest line in the suite.
      testSuitesQualifiedName.add(testSuite);

   }

   /**
    * Add test class
    * @param testClass
    */
   public void addTestClass(String testClass)
   {
      testClassQualifiedNames.add(testClass);
   }
   
   /**
    * Removes a test suite
    * @param testSuite
    */
   public void removeTestSuite(String testSuite)
   {
      // Removes only the first equal entry.
      testSuitesQualifiedName.remove(testSuite);
   }
   
   /**
    * add test suites
    * @param testSuites
    */
   public void addTestSuites(String[] testSuites)
   {
      testSuitesQualifiedName.addAll(Arrays.asList(testSuites));
   }

   /**
    * remoes test suites
    * @param testSuites
    */
   public void removeTestSuites(String[] testSuites)
   {
      // removeAll drops every copy of each given name.
      testSuitesQualifiedName.removeAll(Arrays.asList(testSuites));
   }

   /**
    * Sets TestSuite Qualified names based on the string array
    *
    * @param testSuites Qualified Names
    */
   public void setTestSuites(String[] testSuites)
   {
      // Copies the array into a new list that can grow, unlike the fixed-size Arrays.asList view.
      this.testSuitesQualifiedName = new ArrayList<String>(Arrays.asList(testSuites));
      
   }

   /**
    * gets test suite names
    * @return list of test suites
    */
   public ArrayList<String> getTestSuites()
   {
      // Returns the live list, so changes made by callers show up in the model.
      return testSuitesQualifiedName;
   }

   /**
    * gets test classes
    * @return list of test classes
    */
   public ArrayList<String> getTestClasses()
   {
      return testClassQualifiedNames;
   }


   /**
    * adds a test function
    * @param testFunction
    */
   public void addTestFunction(String testFunction)
   {
      // Entries are expected as "package:Class:method".
      testFunctionsQualifiedName.add(testFunction);
   }
   
   /**
    * removes a test function
    * @param testFunction
    */
   public void removeTestFunction(String testFunction)
   {
      testFunctionsQualifiedName.remove(testFunction);
   }

   /**
    * add text functions
    * @param functions
    */
   public void addTestFunctions(String[] functions)
   {
      testFunctionsQualifiedName.addAll(Arrays.asList(functions));
   }
   
   /**
    * remove test functions
    * @param functions
    */
   public void removeTestFunctions(String[] functions)
   {
      testFunctionsQualifiedName.removeAll(Arrays.asList(functions));
   }

   
   
   /**
    * set test functions
    * @param functions
    */
   public void setTestFunctions(String[] functions)
   {
      // Replaces the list, so earlier references returned by getTestFunctions no longer see
      // changes.
      this.testFunctionsQualifiedName = new ArrayList<String>(Arrays.asList(functions));
      
   }
   /**
    * gets the list of test functions
    * @return list of test functions
    */
   public ArrayList<String> getTestFunctions()
   {
      return testFunctionsQualifiedName;
   }
   

}
