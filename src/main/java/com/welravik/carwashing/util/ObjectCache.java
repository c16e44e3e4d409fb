/*
 * Stores objects with Java serialization, one file per key under obj_cache in the app's files
 * folder, and keeps the values it has read in a memory table. The static initializer fills the key
 * list from the file names already on disk, so keys survive restarts; each key is used directly as
 * a file name.
 */
package com.welravik.carwashing.util;

import com.welravik.carwashing.JXCApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ObjectCache{
	
	private static List<String> keys = new ArrayList();
	private static Hashtable<String, Object> objs = new Hashtable();
	private static File rootFolder;
	
	static{
		init();
	}
	
	/**
	 * Reads the file on every call while it exists; when the file is missing or reading throws,
	 * the last value read for that key is returned, or null if there is none.
	 */
	public static Object getObject(String key){
		Object result = null;
		if(keys.contains(key)){
			File file = new File(rootFolder, key);
			if(file.exists()){
				FileInputStream fin = null;
				try{
					fin = new FileInputStream(file);
					ObjectInputStream in = new ObjectInputStream(fin);
					result = in.readObject();
					
					in.close();
					objs.put(key, result);
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					try{
						if(fin != null) fin.close();
					}catch(Exception e){
					}
				}
			}
		}
		if(objs.containsKey(key)){
			result = objs.get(key);
		}
		return result;
	}
	
	private static void init() {
		rootFolder = new File(JXCApp.getInstance().getFilesDir(), "obj_cache");
		if(!rootFolder.exists()){
			rootFolder.mkdir();
		}
		String[] ns = rootFolder.list();
		for (int i = 0; i < ns.length; i++)
			keys.add(ns[i]);
	}
	
	/**
	 * Writes only to disk and leaves the memory table unchanged, so if this write fails a later
	 * getObject can still return an older value.
	 */
	public static void setObject(String key, Object value){
		if(!keys.contains(key)){
			keys.add(key);
		}
		File file = new File(rootFolder, key);
		FileOutputStream fout = null;
		try{
			fout = new FileOutputStream(file);
			ObjectOutputStream out = new ObjectOutputStream(fout);
			out.writeObject(value);
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(fout != null) fout.close();
			}catch(Exception e){
			}
		}
	}
}
