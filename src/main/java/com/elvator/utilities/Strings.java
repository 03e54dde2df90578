/*
 * Loads English display text from JSON files into one static map keyed by zone and dotted path,
 * and looks text up by key. It reads the files from a folder when one exists, and otherwise scans
 * the running jar's entries. Each file's name becomes the zone prefix, and nested objects extend
 * the key. Get falls back to the key itself, and format feeds the looked-up text to String.format.
 */
package com.elvator.utilities;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.elvator.spaceheist.Spaceheist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Strings {
	
	private static Locale locale=Locale.ENGLISH;
	
	/**
	 * Maps each dotted key to its text; get also adds missing keys here.
	 */
	private static Map<String,String> translations=new HashMap<String,String>();
	
	private static void addStringsFromFile(FileHandle file) throws JSONException {
		addStringsFromString(file.nameWithoutExtension(),file.readString());
	}
	
	private static void addStringsFromString(String zone,String text) throws JSONException {
		
		JSONObject o=new JSONObject(text);
		addStringsFromJSONObject(o,zone);
		
	}
	
	/**
	 * Walks nested objects depth-first, building dotted keys. For zone menu,
	 * {"title":"Play","pause":{"resume":"Go"}} yields menu.title and menu.pause.resume. Values
	 * that are neither objects nor strings are skipped.
	 */
	private static void addStringsFromJSONObject(JSONObject o, String prefix) throws JSONException {
		
		Iterator<String> keys=o.keys();
		while (keys.hasNext()) {
			
			String key=keys.next();
			Object value=o.get(key);
			if (value instanceof JSONObject) {
				addStringsFromJSONObject((JSONObject)value,prefix+"."+key);
			} else if (value instanceof String) {
				String translation=o.getString(key);
				translations.put(prefix+"."+key,translation);
			}
			
		}
		
	}
	
	/**
	 * Initialises strings for a given locale.
	 * Scans the data/strings/<locale> folder for .string files,
	 * and loads any strings within. If there is no such folder,
	 * it assumes that the game is running from a jar file.
	 * 
	 * @throws JSONException 
	 * @param locale
	 */
	private static void initialiseStringsForLocale(String locale) throws JSONException {
		
		FileHandle stringdir;
		// Desktop runs read from a bin folder relative to the working directory; other platforms
		// use the internal data path.
		if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
			stringdir=Gdx.files.internal("./bin/data/strings/"+locale);
		} else {
			stringdir = Gdx.files.internal("data/strings/"+locale);
		}
		
		// When the folder is missing, isDirectory is false and the strings are read from the jar
		// on the class path instead.
		if (stringdir.isDirectory()) {
			
			FileHandle[] stringfiles=stringdir.list(".string");
			for (int i=0;i<stringfiles.length;i++) {
				
				FileHandle file=stringfiles[i];
				// A malformed file throws JSONException out of this method, so files after it are
				// not loaded.
				addStringsFromFile(file);
				
			}
			
			
		} else {
	        // we're in a jar file, so extract all string zones in the given locale
	        
			try
			{
				// The code source location is where this class was loaded from; a null source
				// loads nothing.
				CodeSource src = Strings.class.getProtectionDomain().getCodeSource();
	            if (src != null) {
	            	URL jar = src.getLocation();
	                ZipInputStream zip = new ZipInputStream(jar.openStream());
	                while(true) {
	                	
					   
	                    ZipEntry ze = zip.getNextEntry();
	                    if (ze == null)
	                    {
	                    	break;
	                    }

	                    String entryName = ze.getName();
	                    
	                    // Both slash styles are accepted; since the prefixes are the same length,
	                    // the cut below works for either.
	                    if (entryName.startsWith("data/strings/"+locale) || entryName.startsWith("data\\strings\\"+locale)) {
	                    	
	                    	if (entryName.endsWith(".string")) {
	                    		// Example: data/strings/en/menu.string becomes zone menu.
	                    		String zone=entryName.substring(("data/strings/"+locale+"/").length());
	                    		zone=zone.replace(".string","");
	                    		// The bytes are kept whole and decoded as UTF-8 at the end.
	                    		ByteArrayOutputStream bytes=new ByteArrayOutputStream();
	                    		
	                    		int c;
	                    		// read returns -1 at the end of the current entry, so this loop
	                    		// reads exactly one file.
	                    		c=zip.read();
	                    		while (c!=-1) {
	                    			bytes.write(c);
	                    			c=zip.read();
	                    		}
	                    		addStringsFromString(zone,bytes.toString("UTF-8"));
	                    	}
	                    }
	                }
	                zip.close();
	            }
			}
			catch (IOException e)
			{
				// An IO failure stops the scan but keeps whatever was already loaded.
				e.printStackTrace();
			}
	        
		}
		
	}
	
	/**
	 * Initialises the strings, calling the locale initialiser for the
	 * English locale.
	 */
	public static void initialiseStrings() {
		try {
			initialiseStringsForLocale("en");
			locale.getLanguage().equals("en");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a given string, or the provided key if the translation
	 * was not found
	 * 
	 * @param key
	 * @return
	 */
	public static String get(String key) {
		String translated=translations.get(key);
		// A missing key is stored mapped to itself, so it is logged only once and later calls
		// return the key.
		if (translated==null) {
			translations.put(key,key);
			Spaceheist.self.log("Translation '"+key+"' not found");
			translated=key;
		}
		return translated;
	}
	
	/**
	 * As above, optionally also uses the provided arguments to 
	 * format the string.
	 * 
	 * @param key
	 * @param args
	 * @return
	 */
	public static String format(String key, Object... args) {
    	// With a null locale, String.format applies no localisation; a mismatch between
    	// placeholders and arguments throws from the formatter.
    	return String.format(null,get(key), args);
	}

}
