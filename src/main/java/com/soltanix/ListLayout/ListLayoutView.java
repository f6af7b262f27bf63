/*
 * Shows a directory as a list and navigates on tap: createView inflates the layout and loads the
 * browser's default directory, and each item click passes the tapped path to loadDirectory. When
 * the engine builds adapter data, it is swapped into the existing adapter or a new ListAdapter;
 * otherwise the path is treated as a file and only GIF paths reach the listener. The last
 * directory and tapped path are static, so every instance shares them.
 */
package com.soltanix.ListLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.soltanix.View.BaseLayoutView;
import com.soltanix.View.FileBrowserView;
import com.zallaria.libraries.R;

import java.io.File;

import app.browser.model.AdapterData;
import app.core.prefs.AndroidInfo;
import app.util.ToastUtilsKt;

public class ListLayoutView extends BaseLayoutView {
	private static File currentDirectory = null;
	/**
	 * Starts as the literal text "null", not a null reference, so the contains checks below never
	 * see null.
	 */
	public static String currentPath = "null";
	private Context viewContext;
	private FileBrowserView browserView;
	
	public ListLayoutView(Context context, AttributeSet attrSet,FileBrowserView browser) {
		super(context, attrSet);
		viewContext = context;
		browserView = browser;
	}

	@Override
	public ListLayoutView createView(ViewGroup parentView) {
		View.inflate(viewContext, R.layout.simple_list_file_browser, parentView);

		// listView must be set here, before loadDirectory uses it.
		listView = parentView.findViewById(R.id.file_browser_list_view);
		// set default directory
		currentDirectory = browserView.getDefaultDirectory();

		loadDirectory(browserView.getDefaultDirectory());
		return this;
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			File fileObject = null;
			try {
				String filePath = browserView.getFileBrowserAdapter().getPaths().get(position);
				// Stored before loading so the non-directory branch of loadDirectory can test this
				// path's extension.
				currentPath = filePath;
				fileObject = new File(filePath);
				loadDirectory(fileObject);

			} catch (Exception e) {				
				e.printStackTrace();

				// If the path lookup itself failed, fileObject is still null, so the listener
				// receives null and neither toast is shown.
				if(listener != null){
					listener.onFileFolderOpenFailed(fileObject);
				}

				if (fileObject != null && fileObject.isDirectory()) {
					Toast.makeText(viewContext, R.string.unable_to_load_dir, Toast.LENGTH_SHORT).show();

				}else if(fileObject != null && !fileObject.isDirectory()) {
					Toast.makeText(viewContext, R.string.unable_to_open_file, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	public void loadDirectory(File directory){
		if(directory != null){
			// A null result is taken to mean the path is not a loadable directory.
			AdapterData adapterData = browserView.getFileBrowserEngine().buildAdapterData(directory);
			if(adapterData != null){
				currentDirectory = directory;

				if(listener != null){
					listener.onNewDirLoaded(directory);
				}

				if(browserView.getFileBrowserAdapter() != null){
					browserView.getFileBrowserAdapter().setAdapterData(adapterData);
				}else{
					com.soltanix.ListLayout.ListAdapter customAdapter = new com.soltanix.ListLayout.ListAdapter(viewContext,browserView, adapterData);
					browserView.setFileBrowserAdapter(customAdapter);
				}

				listView.setAdapter(browserView.getFileBrowserAdapter());
				listView.setOnItemClickListener(itemClickListener);
			}else{
				// The shown directory is unchanged, so the listener is told about the previous one
				// again.
				if(listener != null){
					listener.onNewDirLoaded(currentDirectory);
				}
				// photo.gif and photo.GIF pass but photo.Gif does not, and the text may appear
				// anywhere in the path.
				if (currentPath.contains(".gif") || currentPath.contains(".GIF")) {
					if (listener != null) listener.getImagePath(currentPath);
				} else {
					ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.only_support_gif_file));
				}
			}

		}else{
			ToastUtilsKt.showToast(AndroidInfo.instance.getString(R.string.unable_to_load_dir));

		}
	}
}
