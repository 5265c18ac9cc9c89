/*
 * Stores objects as Gson JSON files, one folder per class simple name under
 * YiGeApplication.DataStoreFolder. saveData writes the file named by getLocalKey, deletes files
 * that isLocalData rejects, then trims the folder to getMaxNum. getData reads back the newest
 * files first.
 */
package com.peltavex.yige.utils;

import com.peltavex.yige.YiGeApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地数据存储,每个类一个文件夹
 * **/
public class LocalDataStore {
	public interface ILocalData {
		/**
		 * Decides whether a file in the class folder is kept when saveData prunes.
		 */
		public boolean isLocalData(File file);

		/**
		 * Names the file that holds this object.
		 */
		public String getLocalKey();

		/**
		 * The limit passed to FileUtil.checkFolder after each save.
		 */
		public int getMaxNum();

		/**
		 * Runs after deleteData removes the file.
		 */
		public void onDelete();
	}

	private LocalDataStore() {
		super();
	}

	private static File getFolder(Class cls) {
		// Folders are keyed by simple name only, so classes with the same simple name in different
		// packages share one.
		File folder = new File(YiGeApplication.DataStoreFolder,
				cls.getSimpleName());
		folder.mkdirs();
		return folder;
	}

	public static <T> List<T> getData(Class cls, int num) {
		File folder = getFolder(cls);
		List<File> files = Arrays.asList(folder.listFiles());
		FileUtil
				.sortFileList(files, FileUtil.SortType.Time, FileUtil.SortDirection.Desc);
		List<T> list = new ArrayList<T>();
		// Reads at most num files, newest first. When num is zero or the folder has fewer files,
		// the list is shorter.
		for (int i = 0; i < num; i++) {
			if (i < files.size()) {
				String json = FileUtil.readTextFile(files.get(i));
				T data = (T) GsonUtils.getData(json, cls);
				list.add(data);
			}
		}
		return list;
	}

	public static <T extends ILocalData> void deleteData(T data) {
		File folder = getFolder(data.getClass());
		File file = new File(folder, data.getLocalKey());
		file.delete();
		data.onDelete();
	}

	public static <T extends ILocalData> void saveData(T data) {
		File folder = getFolder(data.getClass());
		File file = new File(folder, data.getLocalKey());
		if (file.exists()) {
			file.delete();
		}

		String json = GsonUtils.toString(data);
		FileUtil.saveTextToFile(file, json);
		File[] files = folder.listFiles();
		List<File> okFiles = new ArrayList<File>();
		for (File f : files) {
			if (data.isLocalData(f)) {
				okFiles.add(f);
			} else {
				// Any file the object's isLocalData rejects is deleted here.
				f.delete();
			}
		}
		// The folder is trimmed with getMaxNum, using time order, newest first.
		FileUtil.checkFolder(folder, data.getMaxNum(), FileUtil.SortType.Time, FileUtil.SortDirection.Desc);
	}
}
