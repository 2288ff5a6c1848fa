/*
 * Browses the file system in a list activity and returns a chosen or new file path as the activity
 * result. onCreate wires the four buttons to onClick and shows the start folder. showFolder sorts
 * the listing, resets the selection and rebuilds the adapter over _entries, which onListItemClick
 * indexes by list position. Tapping a folder, including the parent row, moves into it, and tapping
 * a file enables Select. New swaps the list for a name field, whose Create button joins the typed
 * name onto _currentFolder.
 */
package org.evleto.gpsmon.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import org.evleto.gpsmon.R;
import org.evleto.gpsmon.modules.SelectionMode;

/**
 * Lists a folder, folders first, from START_PATH (or "/" when that can't be read). "New" asks for
 * a file name in the current folder, "Select" takes the file tapped; either path goes back to the
 * caller in RESULT_PATH.
 */
public class FileDialog extends ListActivity implements View.OnClickListener
{
	public static final String START_PATH = "START_PATH";
	public static final String RESULT_PATH = "RESULT_PATH";

	TextView _pathTextView;
	LinearLayout _listLayout;
	LinearLayout _createLayout;
	EditText _fileNameEditText;
	Button _selectButton;

	File _currentFolder;
	File _selectedFile;
	/**
	 * Backs the adapter. The first entry is the parent folder, except at the root, and the sorted
	 * listing follows it, so list positions index this directly.
	 */
	ArrayList<File> _entries = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog_main);

		_pathTextView = (TextView) findViewById(R.id.path);
		_listLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutList);
		_createLayout = (LinearLayout) findViewById(R.id.fdLinearLayoutCreate);
		_fileNameEditText = (EditText) findViewById(R.id.fdEditTextFile);
		_selectButton = (Button) findViewById(R.id.fdButtonSelect);

		_selectButton.setOnClickListener(this);
		findViewById(R.id.fdButtonNew).setOnClickListener(this);
		findViewById(R.id.fdButtonCreate).setOnClickListener(this);
		findViewById(R.id.fdButtonCancel).setOnClickListener(this);

		File startFolder = new File(getIntent().getStringExtra(START_PATH));
		// A start folder that can't be read falls back to the root, with a toast saying so.
		if (!startFolder.canRead())
		{
			Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_SHORT).show();
			startFolder = new File("/");
		}
		showFolder(startFolder);
	}

	private void showFolder(File folder)
	{
		// listFiles gives null for a folder it can't list. Returning before any field changes
		// keeps the previous folder, its entries and its selection on screen.
		File[] files = folder.listFiles();
		if (files == null)
		{
			Toast.makeText(this, R.string.cant_read_folder, Toast.LENGTH_SHORT).show();
			return;
		}
		// Folders come before files, then names are compared without case. For example, "b",
		// "A.txt" and "a" (a and b being folders) sort as a, b, A.txt.
		Arrays.sort(files, new Comparator<File>()
		{
			public int compare(File a, File b)
			{
				if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});

		_currentFolder = folder;
		// The old selection belonged to the previous folder, so Select stays disabled until a file
		// here is tapped.
		_selectedFile = null;
		_selectButton.setEnabled(false);
		_entries.clear();
		// The root has no parent, so no "../" row is added there.
		if (folder.getParentFile() != null) _entries.add(folder.getParentFile());
		Collections.addAll(_entries, files);

		_pathTextView.setText(getString(R.string.location) + ": " + folder.getPath());
		setListAdapter(new ArrayAdapter<File>(this, R.layout.file_dialog_row, _entries)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// Recycled rows are refilled rather than inflated again. The parent entry is
				// labelled "../" by comparing it with _currentFolder's parent.
				View row = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.file_dialog_row, null);
				File file = getItem(position);
				((TextView) row.findViewById(R.id.fdrowtext)).setText(file.equals(_currentFolder.getParentFile()) ? "../" : file.getName());
				((ImageView) row.findViewById(R.id.fdrowimage)).setImageResource(file.isDirectory() ? R.drawable.folder : R.drawable.file);
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		File file = _entries.get(position);
		// A directory entry, the "../" row included, opens that folder. A file only becomes the
		// selection.
		if (file.isDirectory())
		{
			showFolder(file);
		}
		else
		{
			_selectedFile = file;
			v.setSelected(true);
			_selectButton.setEnabled(true);
		}
	}

	/*setSelectionMode(int mode)
	 * 
	 *shows the folder list (MODE_OPEN) or the file name field (MODE_CREATE)
	 * */
	private void setSelectionMode(int mode)
	{
		_listLayout.setVisibility(mode == SelectionMode.MODE_OPEN ? View.VISIBLE : View.GONE);
		_createLayout.setVisibility(mode == SelectionMode.MODE_CREATE ? View.VISIBLE : View.GONE);
	}

	private void returnPath(String path)
	{
		setResult(RESULT_OK, new Intent().putExtra(RESULT_PATH, path));
		finish();
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.fdButtonNew) setSelectionMode(SelectionMode.MODE_CREATE);
		if (v.getId() == R.id.fdButtonCancel) setSelectionMode(SelectionMode.MODE_OPEN);
		// Select does nothing until a file has been tapped in the current folder.
		if (v.getId() == R.id.fdButtonSelect && _selectedFile != null) returnPath(_selectedFile.getPath());
		if (v.getId() == R.id.fdButtonCreate)
		{
			String fileName = _fileNameEditText.getText().toString();
			// An empty name keeps the dialog open with a toast. Otherwise the name is resolved in
			// the current folder, for example folder /data and name track.txt give
			// /data/track.txt, which need not exist yet.
			if (fileName.length() == 0)
				Toast.makeText(this, "Please type a file name!", Toast.LENGTH_SHORT).show();
			else
				returnPath(new File(_currentFolder, fileName).getPath());
		}
	}
}
