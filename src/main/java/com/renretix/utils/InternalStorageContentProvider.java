package com.renretix.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Lets the camera write the profile photo into the app's own files when no external storage is
 * mounted: CONTENT_URI opens temp_photo.jpg in the files directory, the file MyAccountActivity
 * then crops. Registered in the manifest under AUTHORITY.
 */
public class InternalStorageContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.renretix.internalstorage";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");

	static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		// Nothing to prepare; the file is resolved on every open.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Every URI opens the same file; any path after CONTENT_URI is ignored.
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		try {
			// Creates the file when missing so read modes open too; an existing file is reused.
			file.createNewFile();
		} catch (IOException e) {
			// openFile may only throw FileNotFoundException, so the IOException is rethrown as
			// one.
			throw new FileNotFoundException(e.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		// Every URI reports JPEG, matching temp_photo.jpg.
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Only file access is offered; query, insert, update and delete do nothing.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
