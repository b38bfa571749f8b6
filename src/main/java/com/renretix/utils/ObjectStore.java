package com.renretix.utils;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects (city, country, address, favourites, ...) in private files of the
 * app, one file per name.
 */
public class ObjectStore {

	/**
	 * Writes the object (null included) in place of what the name held.
	 */
	public static void writeObject(Context context, Object object, String name) {
		ObjectOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the file instead of appending. A write that fails partway can
			// leave a file that readObject cannot read, and it answers null for that name.
			out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(object);
		} catch (Exception e) {
			Log.e("ObjectStore", "Cannot write " + name, e);
		} finally {
			close(out);
		}
	}

	/**
	 * The object last written under the name, or null when there is none or it cannot be read.
	 */
	public static Object readObject(Context context, String name) {
		// A name never written answers null without logging an error. Only a file that exists but
		// cannot be read is logged.
		if (!context.getFileStreamPath(name).exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(context.openFileInput(name));
			return in.readObject();
		} catch (Exception e) {
			Log.e("ObjectStore", "Cannot read " + name, e);
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * A failed close is only logged and never reaches the caller.
	 */
	private static void close(java.io.Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
			Log.e("ObjectStore", e.toString());
		}
	}
}
