/*
 * Keeps a process-wide cache of image folders, built from MediaStore and from scanning those
 * folders on disk. The first loadFolders call reads one row per bucket and fills the parallel
 * folderPaths and displayNames lists, with index 0 reserved for an all-photos entry holding the
 * grand total. Later calls rescan the known folders, and a ContentLoader adds images newer than a
 * stored date threshold. listItems returns a folder's images newest first with date-group markers,
 * and release drops the loaded state.
 */
package com.renvivex.swstclient.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.renvivex.screensharepro.client.R;
import com.renvivex.swstclient.application.MyApplication;
import com.renvivex.swstclient.callback2.ResultCallback;
import com.renvivex.swstclient.input.ContentLoader;
import com.renvivex.swstclient.model.TransferRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageFolderCache {

	private List<String> folderPaths;
	private List<String> displayNames;
	/**
	 * Image records keyed by absolute folder path, filled by countImages and by the loader.
	 */
	private Map<String, List<TransferRecord>> itemsByFolder = new HashMap<String, List<TransferRecord>>();
	private static volatile ImageFolderCache instance;
	private ContentLoader query;
	private static final String SORT_ORDER = MediaStore.MediaColumns.DATE_ADDED + " DESC";
	/**
	 * Newest file modification time seen by countImages, in seconds, used to seed the loader
	 * threshold.
	 */
	private long latestDate;
	private int totalCount;

	private ImageFolderCache() { }

	public static ImageFolderCache getInstance () {
		if (instance == null) {
			synchronized (ImageFolderCache.class) {
				if (instance == null) {
					instance = new ImageFolderCache();
				}
			}
		}
		return instance;
	}

	public synchronized List<String> loadFolders(final ResultCallback callback) {
		String[] projection = new String[] {Media.DATA, Media.DATE_ADDED};
		ContentResolver cr = MyApplication.getAppContext().getContentResolver();
		if (query == null) {
			query = new ContentLoader(cr, Media.EXTERNAL_CONTENT_URI) {
				@Override
				protected void onData(Cursor cursor) {
					int index = 0;
					while (cursor.moveToNext()) {
						// Rows arrive newest first, so the first row's DATE_ADDED becomes the next
						// threshold.
						if (index == 0) {
							query.setLastId(cursor.getLong(cursor.getColumnIndexOrThrow(Media.DATE_ADDED)));
						}
						index++;
						String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
						File f = new File(path);
						File parentFile = f.getParentFile();
						String pf = parentFile.getAbsolutePath();
						List<TransferRecord> list;
						totalCount++;
						// A known folder gets the new image at the head of its list and its label
						// recounted.
						if (folderPaths.contains(pf)) {
							list = itemsByFolder.get(pf);
							list.add(0, toMediaItem(new File(path)));
							updateFolderCount(folderPaths.indexOf(pf), list.size());
							updateFolderCount(0, totalCount);
						} else {
							folderPaths.add(pf);
							displayNames.add(pf);
							updateFolderCount(folderPaths.size() - 1, 1);
							list = new ArrayList<TransferRecord>();
							list.add(toMediaItem(new File(path)));
							itemsByFolder.put(pf, list);
						}
						updateFolderCount(0, totalCount);
					}
					// The callback runs only if at least one new row arrived.
					if (index != 0 && callback != null) {
						callback.onResult(folderPaths);
					}
					cursor.close();
				}

				@Override
				protected void onReload() {
					refreshFolders();
					if (callback != null) {
						callback.onResult(folderPaths);
					}
				}
			};
			query.setQuery(projection, Media.DATE_ADDED + ">?", SORT_ORDER);
		}
		if (folderPaths != null) {
			refreshFolders();
		} else {
			// the selection closes the WHERE clause early to group the results by bucket
			Cursor cursor = cr.query(Media.EXTERNAL_CONTENT_URI, projection, "0=0) group by ("+Media.BUCKET_ID, null, Media.DATA + " asc");
			totalCount  = 0;
			displayNames = new ArrayList<String>();
			folderPaths = new ArrayList<String>();
			if (cursor != null) {
				// Each row stands for one bucket; its folder is kept only if it is not hidden and
				// holds at least one image.
				while (cursor.moveToNext()) {
					String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
					File file = new File(path);
					File parentFile = file.getParentFile();
					if (!parentFile.isHidden()) {
						String pf = parentFile.getAbsolutePath();
						int count = countImages(parentFile);
						if (count != 0) {
							folderPaths.add(pf);
							displayNames.add(pf+ "("+count+")");
							totalCount += count;
						}
					}
				}
				cursor.close();
			}
			// The loader will only pick up rows dated after the newest modification time already
			// scanned.
			query.setLastId(latestDate);
			folderPaths.add(0, MyApplication.getAppContext().getString(R.string.image_allphoto));
			displayNames.add(0, MyApplication.getAppContext().getString(R.string.image_allphoto) + "(" +totalCount + ")");
		}
		return folderPaths;
	}

	/**
	 * Starts at 1 to skip the all-photos entry; a folder now counting 0 leaves all three
	 * structures and i and size step back, so with size 4 a removal at 2 rechecks index 2.
	 */
	private void refreshFolders() {
		totalCount = 0;
		int size = folderPaths.size();
		for (int i=1; i<size; i++) {
			String path = folderPaths.get(i);
			File file = new File(path);
			int count = countImages(file);
			totalCount += count;
			if (count == 0) {
				folderPaths.remove(i);
				displayNames.remove(i);
				itemsByFolder.remove(path);
				i--;
				size--;
			} else {
				updateFolderCount(i, count);
			}
		}
		updateFolderCount(0, totalCount);
	}

	/**
	 * Rebuilds the label at position from its path and count; position 0 gets the all-photos label
	 * with the total.
	 */
	private void updateFolderCount(int position, int count) {
		displayNames.remove(position);
		displayNames.add(position, folderPaths.get(position) + "("+ count +")");
	}

	/**
	 * Counts image files directly in f and replaces its cached list; a name containing .nomedia
	 * makes the folder count 0 with its cache untouched, as does a null listFiles result.
	 */
	private int countImages(File f) {
		List<TransferRecord> list;
		File[] fs = f.listFiles();
		if (fs != null) {
			int count = 0;
			list = new ArrayList<TransferRecord>();
			for (File ff : fs) {
				if (ff.getName().contains(".nomedia")) {
					return 0;
				}
				if (isImageFile(ff)) {
					count++;
					TransferRecord item = toMediaItem(ff);
					list.add(item);
					// Modification times are in milliseconds, so dividing by 1000 gives seconds
					// like DATE_ADDED.
					latestDate = latestDate > item.getEndTime()/1000?latestDate:item.getEndTime()/1000;
				}
			}
			itemsByFolder.put(f.getAbsolutePath(), list);
			return count;
		}
		return 0;
	}

	private static boolean isImageFile(File f) {
		String name = f.getName();
		// Suffix checks are case-sensitive, so a name ending in .JPG is not counted.
		return f.isFile() && (name.endsWith(".jpg") || name.endsWith(".png") ||
				name.endsWith(".bmp") || name.endsWith(".gif") || name.endsWith(".jpeg"));
	}

	public synchronized List<TransferRecord> listItems(String path) {
		List<TransferRecord> list;
		File f = new File(path);
		if (f.exists() && f.isDirectory()) {
			list = listDirItems(f);
		} else {
			list = new ArrayList<TransferRecord>();
		}
		markSameDateGroups(list);
		return list;
	}

	private List<TransferRecord> listDirItems(File file) {
		List<TransferRecord> list = new ArrayList<TransferRecord>();
		List<TransferRecord> dirItems = itemsByFolder.get(file.getAbsolutePath());
		if (dirItems != null) {
			// Returns the cached list itself after pruning and sorting it in place.
			removeMissingItems(dirItems);
			Collections.sort(dirItems, new ModifiedDateComparator());
			return dirItems;
		} else {
			// An uncached folder is scanned directly, and the result is not stored.
			File[] listFiles = file.listFiles();
			if (listFiles != null) {
				for (File f : listFiles) {
					if (isImageFile(f)) {
						list.add(toMediaItem(f));
					}
				}
			}
			Collections.sort(list, new ModifiedDateComparator());
			return list;
		}
	}

	private void removeMissingItems(List<TransferRecord> dirItems) {
		int size = dirItems.size();
		for (int i=0; i<size; i++) {
			TransferRecord item = dirItems.get(i);
			String path = item.getUrl();
			if (!new File(path).exists()) {
				dirItems.remove(i);
				i--;
				size--;
			}
		}
	}

	private static TransferRecord toMediaItem(File f) {
		String filePath = f.getAbsolutePath(), name = f.getName();
		long size = f.length(), lastModified = f.lastModified();
		TransferRecord item = new TransferRecord();
		item.setName(name);
		item.setUrl(filePath);
		// localPath holds the formatted size string, and startTime a value derived from the
		// modification time that serves as the grouping key.
		item.setLocalPath(formatSize(size));
		item.setEndTime(lastModified);
		item.setStartTime(TimeFormatUtils.parseDuration(item.getEndTime()));
		return item;
	}

	/**
	 * Clears every finished flag, then flags the item just before each first appearance of a new
	 * startTime key; keys A, A, B flag item 1, and the last item is never flagged.
	 */
	private static void markSameDateGroups(List<TransferRecord> list) {
		HashMap<Long, Integer> groupItems = new HashMap<Long, Integer>();
		for (int i=0; i< list.size(); i++) {
			TransferRecord item = list.get(i);
			item.setFinished(false);
			long key = item.getStartTime();
			if (!groupItems.containsKey(key)) {
				groupItems.put(key, 1);
				if (i > 0) {
					list.get(i-1).setFinished(true);
				}
			} else {
				groupItems.put(key, groupItems.get(key)+1);
			}
		}
	}

	private static String formatSize(long size) {
		String res = "";
		// Sizes use 1024 steps: 1536 gives 1k by integer division, 1572864 gives 1.5M rounded to
		// two decimals, and 1 GiB or more gives an empty string.
		if (size < 1024) {
			res = size + "B";
		} else if (size >= 1024 && size < 1024*1024) {
			res = size/1024 + "k";
		} else if (size >= 1024*1024 && size < 1024*1024*1024) {
			res = Math.round(size/1024.0/1024.0*100)/100.0 + "M";
		}
		return res;
	}

	public List<String> getDisplayNames() {
		return displayNames;
	}

	public synchronized void release () {
		// Nulling folderPaths makes the next loadFolders requery MediaStore and rebuild both
		// lists.
		if (folderPaths != null) {
			folderPaths.clear();
			folderPaths = null;
		}
		if (displayNames != null) {
			displayNames.clear();
		}
		if (query != null) {
			query.close();
			query = null;
		}
		itemsByFolder.clear();
	}

	public static class ModifiedDateComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			TransferRecord f1 = (TransferRecord) o1;
			TransferRecord f2 = (TransferRecord) o2;
			// Larger endTime sorts first: 200 against 100 gives -1, so the newest items lead.
			return f1.getEndTime()<f2.getEndTime() ? 1 : (f1.getEndTime()==f2.getEndTime() ? 0 :-1);
		}
	}
}
