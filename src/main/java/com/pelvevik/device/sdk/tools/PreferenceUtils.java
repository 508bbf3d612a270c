/*
 * Wraps Android SharedPreferences. The methods that take a file name open that private preferences
 * file, and the methods ending in 2 use the app's default preferences. get and put pick the typed
 * getter or setter from the runtime class of the default or value, so they handle only String,
 * Integer, Boolean, Float and Long. Writes use commit, which stores the data before it returns.
 */
package com.pelvevik.device.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Preference 工具类，用于保存配置</BR></BR>
 *
 *  功能：</BR>
 *  	1. * 2的方法都是用默认文件存。带文件名参数的方法则用指定文件存。</BR>
 *  	2. 保存什么类型就用什么类型取。</BR>
 *
 * **/
public class PreferenceUtils {


	/**按指定文件名读取</BR>
	 * @param def 默认值，由它来定是什么类型。</BR>
	 * */
	public static Object get(Context context,String filename,String key,Object def){
		SharedPreferences settings;
		// A null def throws NullPointerException here. Reading a key that was stored as another
		// type makes SharedPreferences throw ClassCastException, for example get with def 0 on a
		// key saved as a Long.
		String type = def.getClass().getSimpleName();

		settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE) ;
		if("String".equals(type)){
			return settings.getString(key, (String) def);
		} else if("Integer".equals(type)){
			return settings.getInt(key, (Integer) def);
		} else if("Boolean".equals(type)){
			return settings.getBoolean(key, (Boolean) def);
		} else if("Float".equals(type)){
			return settings.getFloat(key, (Float) def);
		} else if("Long".equals(type)){
			return settings.getLong(key, (Long) def);
		}

		// Reached for any other type of def, such as Double, without reading the file.
		return null;
	}
	/**按指定文件名保存</BR>
	 * @param value 保存的值，由它来定是什么类型。</BR>
	 * */
	public static boolean put(Context context,String filename,String key,Object value){
		SharedPreferences settings;
		// For an unsupported type nothing is put, but the empty edit is still committed and its
		// result returned.
		String type = value.getClass().getSimpleName();

		settings = context.getSharedPreferences(filename,Context.MODE_PRIVATE) ;
		SharedPreferences.Editor edit=settings.edit();
		if("String".equals(type)){
			edit.putString(key, (String)value);
		} else if("Integer".equals(type)){
			edit . putInt(key,(Integer)value);
		} else if("Boolean".equals(type)){
			edit . putBoolean(key,(Boolean)value);
		} else if("Float".equals(type)){
			edit . putFloat(key,(Float)value);
		} else if("Long".equals(type)){
			edit . putLong(key,(Long)value);
		}

		// True only when the write reached storage.
		return edit.commit();
	}

	/**获取map。</BR> */
	public static Map<String,?> getAllFromFile(Context context,String name){
		return  context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll() ;
	}

	/**清除所有Preference项。</BR>*/
	public static void clearFile(Context context,String name){
		// Empties the named file and drops the result of commit.
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit() ;
	}
	/**是否包含该key。</BR> */
	public static boolean containsInFile(Context context,String name,String key){
		boolean ret = false;
		try {
			// Any error while opening or reading is printed and reported as false.
			ret = context.getSharedPreferences(name, Context.MODE_PRIVATE).contains(key) ;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
	/**移除一项Preference。</BR>*/
	public static boolean  removeInFile(Context context,String name,String key){
		// Returns the result of commit; removing a key that is absent still commits.
		return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(key).commit() ;
	}





	/**
	 * The default-file getters return defValue when the key is absent and, like get, throw
	 * ClassCastException when the key holds another type.
	 */
	public static int getInt2(Context context, String key, int defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(key, defValue);
	}
	public static long getLong2(Context context, String key, long defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getLong(key, defValue);
	}

	public static boolean getBoolean2(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(key, defValue);

	}
	public static String getString2(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString(key, defValue);
	}

	public static float getFloat2(Context context, String key, float defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getFloat(key, defValue);

	}


	/**
	 * Only putInt2 returns the result of commit; the other default-file setters discard it.
	 */
	public static boolean  putInt2(Context context, String key, int value) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putInt(key, value).commit();
	}

	public static void  putString2(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString(key, value).commit();

	}
	public static void  putLong2(Context context, String key, long value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putLong(key, value).commit();

	}

	public static void  putBoolean2(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(key, value).commit();

	}
	public static void  putFloat2(Context context, String key, float value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putFloat(key, value).commit();

	}


	/**
	 * Removes every key in the default file in one commit.
	 */
	public static void clear2(Context context) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Maps each stored key to its boxed value; an empty file gives an empty map.
	 */
	public static Map<String, ?> getAll2(Context context){
		return  PreferenceManager
				.getDefaultSharedPreferences(context).getAll();
	}

	public static void  remove2(Context context, String key) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.remove(key).commit();
	}

	/**是否包含该key。</BR>*/
	public static boolean contains2(Context context,String key){
		return  PreferenceManager
				.getDefaultSharedPreferences(context).contains(key);
	}


}
