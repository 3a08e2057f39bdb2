package com.meldetor.commerce.android.io;

import android.util.Log;

import com.meldetor.commerce.android.ZumbaCommerceApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps one object per class in the app's private files, by Java serialization, so it survives a
 * restart.
 */
public class LocalCache {

	private static final String TAG = LocalCache.class.getSimpleName();
	private static final String DIRECTORY = "local_cache";

	/**
	 * Stores the object under its class, replacing any earlier one.
	 */
	public static synchronized void serializeSingleton(Serializable object) {
		File file = getFile(object.getClass());
		try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeObject(object);
		} catch (IOException e) {
			Log.e(TAG, "could not cache " + object.getClass().getName(), e);
			file.delete();
		}
	}

	/**
	 * The object stored under the class, or null when there is none or it cannot be read.
	 */
	public static synchronized Serializable deserializeSingleton(Class<?> clazz) {
		File file = getFile(clazz);
		if (!file.exists()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)))) {
			return (Serializable) in.readObject();
		} catch (IOException | ClassNotFoundException | ClassCastException e) {
			Log.w(TAG, "could not read cached " + clazz.getName(), e);
			return null;
		}
	}

	public static synchronized boolean hasSerializedSingleton(Class<?> clazz) {
		return getFile(clazz).exists();
	}

	/**
	 * Removes every cached object.
	 */
	public static synchronized void clearCache() {
		File[] files = getDirectory().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static File getDirectory() {
		File dir = new File(ZumbaCommerceApplication.getInstance().getFilesDir(), DIRECTORY);
		dir.mkdirs();
		return dir;
	}

	private static File getFile(Class<?> clazz) {
		return new File(getDirectory(), clazz.getName());
	}
}
