/*
 * Generates ActionScript source for FlexUnit test cases and test suites. It fills a file-template
 * parameter table, then picks a template by model type and FlexUnit version. For test cases, each
 * selected method name becomes a uniquely named stub whose body fails. For suites, FlexUnit 4 gets
 * one public var per test class or sub-suite, and other versions get a static suite() function
 * that assembles a TestSuite. Suite entries are colon-separated strings: package, class and, for
 * test functions, a method name. An empty package means the class is referred to by its bare name.
 */
package com.adobe.flexbuilder.flexunit.generator;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import org.apache.flex.compiler.definitions.IParameterDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.wizard.internal.FlexUnitVersionEnum;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.generator.ActionScriptClassBuilder;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * 
 * Helper for flex unit test class builder
 *
 */
public class FlexUnitClassBuilder extends ActionScriptClassBuilder
{
   /**
    * constructor
    * 
    * @param model
    * @exclude
    */
   public FlexUnitClassBuilder(ActionScriptClassModel model)
   {
      super(model);
   }

   /**
    * build the test class methods based on the selected methods
    * @return test method string
    * @exclude
    */
   protected String outputTestMethodStubs()
   {
      // Collects the stubs separated by blank lines; it stays empty when the model is not a test
      // case model or no methods are selected.
      StringBuffer block = new StringBuffer();

      if(classModel != null && classModel instanceof FlexUnitClassModel)
      {
         FlexUnitClassModel flexUnitClassModel = (FlexUnitClassModel) classModel;
         ArrayList<String> arrayList = flexUnitClassModel.getSelectedTestMethodNames();

         // Holds the base names already used in this call, so repeated names get numbered suffixes
         // instead of producing duplicate ActionScript functions.
         Set<String> tempFunctionNameSet = new HashSet<String>();

         for (int i = 0; i < arrayList.size(); i++)
         {
            // Each name must be non-empty, because charAt(0) is read before any other check.
            String functionName = arrayList.get(i);
            //transforms the first character to uppercase
            if (Character.isLowerCase(functionName.charAt(0)))
            {
               StringBuilder stringBuilder = new StringBuilder(functionName);
               // Capitalises only the first character, e.g. "getValue" becomes "GetValue", so the
               // stub is later named "testGetValue".
               stringBuilder.replace(0, 1, Character.toUpperCase(functionName.charAt(0)) + "");
               functionName = stringBuilder.toString();
            }

            // if space is encountered replace with underscore(_)
            if (functionName.contains(" "))
            {
               // Every space becomes an underscore, e.g. "my method" is first capitalised to "My
               // method" and then becomes "My_method".
               functionName = functionName.replace(" ", "_");
            }

            String testFunctionName = getValidTestFunctionName(tempFunctionNameSet, functionName);
            //outputs any empty lines if needed
            if (i != 0)
            {
               // Two line breaks after the previous closing brace leave one empty line between
               // stubs; the first stub gets none.
               block.append(newLine + newLine);
            }
            createTestCaseFunction(block, testFunctionName);
         }
      }
      return block.toString();
   }

   /**
    * creates all the classes and save as class variable
    * @param block the global string buffer
    */
   private void creteSuiteClassVariable(StringBuffer block)
   {
      // FlexUnit 4 suite body: test classes come first, then sub-suites, numbered in one sequence,
      // e.g. two classes and one suite give test1, test2 and test3.
      FlexUnitTestSuiteClassModel flexUnitTestSuiteClassModel = (FlexUnitTestSuiteClassModel) model;

      // creates test classes
      int cnt = 1;
      String classFullyQualifiedName;
      String[] testSuiteNameParts;
      String packageName;
      String className;

      for (String testCaseClass : flexUnitTestSuiteClassModel.getTestClasses())
      {
         // An entry "util:MathTest" yields "util.MathTest", while ":MathTest" splits into an empty
         // package and the bare name "MathTest".
         testSuiteNameParts = testCaseClass.split(":");
         packageName = testSuiteNameParts[0];
         className = testSuiteNameParts[1];

         classFullyQualifiedName = packageName + "." + className;
         if (packageName == null || packageName.trim().equals(""))
         {
            classFullyQualifiedName = className;
         }
         // Each declared var type is also imported so the generated class compiles.
         addImport(classFullyQualifiedName);
         block.append("public var test" + cnt + ":" + classFullyQualifiedName + ";" + newLine);

         cnt++;
      }

      // creates test suites
      for (String testSuiteClass : flexUnitTestSuiteClassModel.getTestSuites())
      {
         testSuiteNameParts = testSuiteClass.split(":");
         packageName = testSuiteNameParts[0];
         className = testSuiteNameParts[1];

         classFullyQualifiedName = packageName + "." + className;
         if (packageName == null || packageName.trim().equals(""))
         {
            classFullyQualifiedName = className;
         }
         addImport(classFullyQualifiedName);
         block.append("public var test" + cnt + ":" + classFullyQualifiedName + ";" + newLine);

         cnt++;
      }
   }

   /**
    * Valid the functionName and adds to Set
    * @param tempFunctionNameSet holds the non repeated test function
    * @param functionName
    * @return valid function name
    */
   private String getValidTestFunctionName(Set<String> tempFunctionNameSet, String functionName)
   {
      // The set stores names without the "test" prefix, so the suffixed lookups below compare like
      // with like.
      String testFunctionName = "test" + functionName;
      if (!tempFunctionNameSet.contains(functionName))
      {
         tempFunctionNameSet.add(functionName);
         return testFunctionName;
      }

      // Tries suffixes 1, 2, … until one is free, e.g. "GetValue" three times gives testGetValue,
      // testGetValue1 and testGetValue2; the loop ends because the set is finite.
      int i = 1;
      while (true)
      {
         if (!tempFunctionNameSet.contains(functionName + i))
         {
            testFunctionName = "test" + functionName + i;
            tempFunctionNameSet.add(functionName + i);
            return testFunctionName;
         }
         i++;
      }
   }

   /**
    * Appends a test method stub
    * @param buffer
    * @param functionName
    */
   private void createTestCaseFunction(StringBuffer buffer,String functionName)
   {
      
      // Casts model, so this is only reached for test case models, through outputTestMethodStubs.
      FlexUnitClassModel flexUnitClassModel=(FlexUnitClassModel) model;
      if(flexUnitClassModel.getFlexUnitVersion()==FlexUnitVersionEnum.FlexUnit4)
      {
         // FlexUnit 4 marks tests with [Test] metadata and calls fail through Assert, hence the
         // import; other versions call fail unqualified.
         buffer.append("[Test]");
         buffer.append(newLine);
         addImport("flexunit.framework.Assert");
      }
      buffer.append("public function ").append(functionName).append("():void");
      buffer.append(newLine +"{" + newLine);
      
      // Every stub fails until a real test body is written.
      String body = "fail(\"Test method Not yet implemented\");";
      if(flexUnitClassModel.getFlexUnitVersion()==FlexUnitVersionEnum.FlexUnit4)
      {
         body= "Assert."+body;
      }

      buffer.append(getTab() + body + newLine);
      buffer.append("}");
   }

   /**
    * Appends the static suite() function
    * @param buffer
    */
   private void createSuiteFunction(StringBuffer buffer)
   {
      // Depth 0 indents the signature and braces and depth 1 the statements; getTabs turns it into
      // indent strings.
      int depth = 0;

      FlexUnitTestSuiteClassModel testSuiteClassModel = (FlexUnitTestSuiteClassModel) classModel;
      // A set, so a class used by several entries is imported once; imports are added only after
      // the body is built.
      HashSet<String> classesToImport = new HashSet<String>();

      // 1. Append the method name and return type parameter
      buffer.append(getTabs(depth));
      buffer.append("public static function suite").append("():TestSuite");
      buffer.append(newLine + getTabs(depth) + "{" + newLine);

      depth++;
      buffer.append(getTabs(depth) + "var newTestSuite:TestSuite = new TestSuite();" + newLine);

      ArrayList<String> testFunctions = testSuiteClassModel.getTestFunctions();
      ArrayList<String> testSuites = testSuiteClassModel.getTestSuites();
      ArrayList<String> testClasses = testSuiteClassModel.getTestClasses();
      int cnt = 0;
      String classFullyQualifiedName;
      String[] testFunctionNameParts;
      String packageName;
      String className;
      String functionName;

      // 2. build method's test cases
      for (String testFunction : testFunctions)
      {
         // Test function entries have the form "package:Class:method".
         testFunctionNameParts = testFunction.split(":");
         packageName = testFunctionNameParts[0];
         className = testFunctionNameParts[1];
         functionName = testFunctionNameParts[2];

         // avoids duplicates in the generated suite
         classFullyQualifiedName = packageName + ":" + className;
         // Test classes are stored as "package:Class", so this colon form is compared; a method
         // whose whole class is also selected is skipped, because the class adds all its tests
         // below.
         if (testClasses.contains(classFullyQualifiedName))
         {
            // skip test method which is in tested test classes
            // in case both test method and test class are selected
            continue;
         }
         classFullyQualifiedName = packageName + "." + className;
         if (packageName == null || packageName.trim().equals(""))
         {
            classFullyQualifiedName = className;
         }
         classesToImport.add(classFullyQualifiedName);
         // Resolves the class in the project's code model; getIClass gives null when the project
         // has no code model.
         IClassDefinition theClass = getIClass(model.getEclipseProject(), classFullyQualifiedName);
         // Looks up the member named like the class, which in ActionScript is its constructor, to
         // learn whether it takes arguments.
         IFunctionDefinition function = (IFunctionDefinition) FlexUnitUtil.getFunctionMemberDefenition(theClass, className);
         IParameterDefinition[] variables = new IParameterDefinition[] {};
         // Parameters are read under the same code model lock that getIClass uses.
         synchronized (CMFactory.getLockObject())
         {
            variables = function.getParameters();
         }

         // if the constructor takes arguments the method name is passed to it,
         // otherwise declare a var, set its methodName and add it to the test suite
         if (variables.length != 0)
         {
            buffer.append(getTabs(depth) + "newTestSuite.addTest(new ").append(classFullyQualifiedName).append(
               "(\"" + functionName + "\"));").append(newLine);
         }
         else
         {
            // The counter keeps each generated var name (newTC1, newTC2, …) unique within suite().
            cnt++;
            buffer.append(newLine);
            buffer.append(getTabs(depth) + "var newTC" + cnt + ":").append(classFullyQualifiedName);
            buffer.append(" = new ").append(classFullyQualifiedName).append("();" + newLine);
            buffer.append(getTabs(depth)).append("newTC" + cnt).append(".methodName=\"" + functionName + "\";").append(
               newLine);
            buffer.append(getTabs(depth) + "newTestSuite.addTest(").append("newTC" + cnt).append(");").append(newLine);
         }
      }

      // 3. build sub test test suites
      for (String testSuite : testSuites)
      {
         testFunctionNameParts = testSuite.split(":");
         packageName = testFunctionNameParts[0];
         className = testFunctionNameParts[1];
         classFullyQualifiedName = packageName + "." + className;
         if (packageName == null || packageName.trim().equals(""))
         {
            classFullyQualifiedName = className;
         }
         classesToImport.add(classFullyQualifiedName);
         // Sub-suites contribute through their own static suite() functions.
         buffer.append(getTabs(depth)).append("newTestSuite.addTest(").append(classFullyQualifiedName).append(".suite()").append(");" + newLine);
      }

      // 4. build test cases classes
      for (String testCase : testClasses)
      {
         testFunctionNameParts = testCase.split(":");
         packageName = testFunctionNameParts[0];
         className = testFunctionNameParts[1];
         classFullyQualifiedName = packageName + "." + className;
         if (packageName == null || packageName.trim().equals(""))
         {
            classFullyQualifiedName = className;
         }
         classesToImport.add(classFullyQualifiedName);
         // Whole test classes are added with addTestSuite, which takes the class itself rather
         // than an instance.
         buffer.append(getTabs(depth)).append("newTestSuite.addTestSuite(").append(classFullyQualifiedName).append(");" + newLine);

      }

      // 5. build return value
      buffer.append(getTabs(depth) + "return newTestSuite;" + newLine);

      // 6. add required importes
      for (String ic : classesToImport)
      {
         // Imports are registered only after all three loops have filled classesToImport.
         addImport(ic);
      }
      depth--;
      // Returns to depth 0 so the closing brace lines up with the signature.
      buffer.append(getTabs(depth) + "}");
   }

   /**
    * Get the tab string based on the depth
    * @param depth
    * @return indent string
    */
   private String getTabs(int depth)
   {
      // Repeats the single indent depth times, e.g. depth 2 gives two indent strings and depth 0
      // gives "".
      String temp = "";
      for(int i =0 ; i < depth ;i++)
      {
         temp +=getTab();
      }
      return temp;
   }

   /** 
    * returns the single tab with the tab size
    * @return single tab
    */
   protected String getTab()
   {
      // The indent string comes from the Flex project core settings rather than a fixed tab.
      return FlexProjectCore.getDefault().getIndentString();
   }

   /**
    * Looks up a class in the code model of the project
    * @param eclipseProject
    * @param className
    * @return the class, or null if the project has no code model
    */
   private IClassDefinition getIClass(IProject eclipseProject, String className)
   {
      synchronized (CMFactory.getLockObject())
      {
         // Maps the Eclipse project to its code-model project; both this lookup and the index
         // query stay inside the lock.
         com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(eclipseProject);
         if (cmProject == null)
            return null;

         // Queries the "className" index by the dotted qualified name built by the callers.
         IClassDefinition theClass = ((IClassNameIndex) cmProject.getIndex("className")).getByQualifiedName(className);
         return theClass;
      }
   }

   /**
    * Builds the element based on the template
    * @return generated file
    * @exclude
    */
   @Override
   public String toActionScriptElement()
   {
      // The parameter table must be filled before a template is rendered, since each template
      // reads its values from it.
      setElementVariables();

      // Four templates are possible: test case or suite, each for FlexUnit 4 or the older format;
      // any other version value, null included, falls to the older template.
      if (classModel instanceof FlexUnitClassModel)
      {
         FlexUnitClassModel flexUnitClassModel = (FlexUnitClassModel) classModel;
         if (flexUnitClassModel.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4)
         {
            return FlexProjectManager.getFileTemplateContent(
               "com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit4_testcase_class", model.getActionScriptProject(), fParameterTable);
         }
         else
         {

            return FlexProjectManager.getFileTemplateContent(
               "com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit1_testcase_class", model.getActionScriptProject(), fParameterTable);
         }
      }
      else
      {
         if (classModel instanceof FlexUnitTestSuiteClassModel)
         {
            FlexUnitTestSuiteClassModel flexUnitTestSuiteClassModel = (FlexUnitTestSuiteClassModel) classModel;
            if (flexUnitTestSuiteClassModel.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4)
            {
               return FlexProjectManager.getFileTemplateContent("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit4_testsuite_class",
                  model.getActionScriptProject(), fParameterTable);
            }
            else
            {
               return FlexProjectManager.getFileTemplateContent("com.adobe.flexbuilder.flexunit.filetemplates.new_flexunit1_testsuite_class",
                  model.getActionScriptProject(), fParameterTable);
            }
         }
         else
         {
            // Models of any other type produce no file content.
            return "";
         }
      }
   }

   /**
    * generates all the necessary elements for the template
    * @exclude
    */
   public void setElementVariables()
   {
      // The attribute keys are fixed template parameter names that the templates reference.
      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_declaration", outputPackage());

      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.package_name", model.getPackageName());

      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_declaration", outputTypeDeclaration());

      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_name", model.getElementName());

      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.type_body", outputTypeBody());

      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.file_name", model.getFileName());

      // Only test case templates receive method stubs; suite templates get their content from the
      // type body instead.
      if (classModel instanceof FlexUnitClassModel)
         fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.testmethod_stubs", outputTestMethodStubs());

      // Imports are produced last, after the type body and stubs have made their addImport calls.
      fParameterTable.setAttributeValue("com.adobe.flexbuilder.project.filetemplates.parameters.import_declaration", outputImports());
   }

   /**
    * Method to build the file content
    * @return generated file content
    * @exclude
    */
   protected String outputTypeBody()
   {
      StringBuffer block = new StringBuffer();

      // FlexUnit 4 suites declare class vars; every other version gets a suite() function body.
      if (classModel != null && classModel instanceof FlexUnitTestSuiteClassModel)
      {
         FlexUnitTestSuiteClassModel flexUnitTestSuiteClassModel = (FlexUnitTestSuiteClassModel) classModel;
         if (flexUnitTestSuiteClassModel.getFlexUnitVersion() == FlexUnitVersionEnum.FlexUnit4)
         {
            creteSuiteClassVariable(block);
         }
         else
         {
            createSuiteFunction(block);
         }         
      }

      return block.toString();
   }
}
