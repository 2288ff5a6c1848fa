/*
 * STAND-IN for the device's media store, which Android asks to scan the file that a camera intent
 * will write (Intent.maybeConvertFileToContentUri, for apps that target below R). It answers the
 * scan as a media store does, with a content URI for that file, one id per file scanned, and the
 * intent then carries that URI as its output. It holds no rows to query. The start command and
 * the tests register it under MediaStore.AUTHORITY.
 */
package org.evleto.gpsmon.stubs;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;

public class MediaScannerProvider extends ReadOnlyProvider
{
	private final Map<String, Long> _ids = new HashMap<>();

	@Override
	public Bundle call(String method, String arg, Bundle extras)
	{
		Bundle result = new Bundle();
		if (method.equals("scan_file"))
		{
			Long id = _ids.computeIfAbsent(arg, path -> (long) _ids.size() + 1);
			result.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL), id));
		}
		return result;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return null;
	}
}
