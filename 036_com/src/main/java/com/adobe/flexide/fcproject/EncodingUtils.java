package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Utility for Unicode composition (NFC) of names, reached only through reflection so no
 * compile-time dependency on either normalizer class exists.
 */
public class EncodingUtils
{
	/**
	 * Returns the NFC form of the input, or null when both reflective attempts fail; callers must
	 * handle a null result.
	 */
	public static String normalizeWord(String nameToNormalize)
	{
		//Try to use java.text.Normalizer
		String normalizedWord = null;
		
		try
		{
			//First, get the java.text.Normalizer class.
			Class<?> normalizer_class = Class.forName("java.text.Normalizer");
			
			//Next, get the nested enum class Normalizer.Form
			Class<?> form_class = null;
			Class<?>[] normalizer_classes = normalizer_class.getDeclaredClasses();
			for(Class<?> c : normalizer_classes)
			{
				if(c.getName().equals("java.text.Normalizer$Form"))
				{
					form_class = c;
				}
			}
			//Make sure we actually got it.
			assert(form_class != null && form_class.isEnum());
			
			//Contract: This class comes with a staticly-defined instance of itself 
			//for each form of normalization.  Fish out the one corresponding to 
			//"NFC", which is standard unicode composition.
			Object nfc_form = null;
			// If no constant prints as "NFC", nfc_form stays null and the invoke below is still
			// attempted with it; any resulting exception falls through to the second attempt.
			Object[] forms = form_class.getEnumConstants();
			for(Object f : forms)
			{
				if(f.toString().equals("NFC"))
				{
					nfc_form = f;
				}
			}
			
			//Get the .normalize method and use it to normalize the string into NFC.
			Method method = normalizer_class.getDeclaredMethod("normalize", new Class<?>[] { CharSequence.class, form_class });
			// Passing null as the target is required because normalize is static.
			normalizedWord = (String)(method.invoke(null, new Object[] { nameToNormalize, nfc_form }));	
		}
		catch(Exception e)
		{
			//We'll try again with a different method.
			normalizedWord = null;
		}
		
		//If we've already got a normalized word, return it.
		if(normalizedWord != null)
			return normalizedWord;
		
		
		//Fall-through if the good way doesn't work.		
		try
		{
			//Attempt to get the sun.text.Normalizer class.
			Class<?> normalizer_class = Class.forName("sun.text.Normalizer");
			
			//Next, get the nested enum class Normalizer.Mode
			Class<?> mode_class = null;
			Class<?>[] normalizer_classes = normalizer_class.getDeclaredClasses();
			for(Class<?> c : normalizer_classes)
			{
				if(c.getName().equals("sun.text.Normalizer$Mode"))
				{
					mode_class = c;
				}
			}
			
			//Next, get the constant sun.text.Normalizer.COMPOSE, which is the mode 
			//corresponding to NFC.
			Field field = normalizer_class.getField("COMPOSE");
			Object nfc_mode = field.get(null);
			
			//Now, get the .normalize method (from sun.text.Normalizer) as well. 
			Method method = normalizer_class.getDeclaredMethod("normalize", new Class<?>[] { String.class, mode_class, int.class });
			// The third argument is passed as 0 and boxed to Integer, which invoke unboxes to
			// match the int parameter.
			normalizedWord = (String)(method.invoke(null, new Object[] { nameToNormalize, nfc_mode, 0 }));
		}
		catch(Exception e)
		{
			// Reached only after both attempts failed, so this is the single log point for the
			// method.
			GlobalLog.log("Failed unicode composition of " + nameToNormalize, e);
			normalizedWord = null;
		}
		
		return normalizedWord;
	}
}
