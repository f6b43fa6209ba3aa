/*
 * Keeps downloaded banner bitmaps as JPEG files under the app's files directory, through one
 * shared instance. Each URL maps to a file named by its String.hashCode in decimal, and a HashMap
 * from URL to that name is serialized to the .cache index file. The constructor reloads that index
 * and starts empty if the directory is missing or unreadable; saveCacheFile writes the image and
 * rewrites the whole index, while lookups and deletions change only the in-memory map.
 */
package com.galtevel.ingamesp.banner.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galtevel.core.common.CLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

public class ImageHardCache {
	private static final String CACHE_DIR = "galtevel/ingamesp/banner/image/";
	private static final String CACHE_FILENAME = ".cache";
	private static ImageHardCache INSTANCE = null;
	private HashMap mCacheMap;
	File mFullCacheDir;

	private ImageHardCache(Context context) {
		mCacheMap = new HashMap();
		mFullCacheDir = new File(context.getFilesDir(), CACHE_DIR);
		if (!mFullCacheDir.exists()) {
			// A missing directory means no index either, so cleanCacheStart creates the directory,
			// an empty .nomedia marker that keeps media scanners out, and an empty map.
			cleanCacheStart();
			return;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(
					new BufferedInputStream(new FileInputStream(new File(
							mFullCacheDir.toString(), CACHE_FILENAME))));
			mCacheMap = ((HashMap) ois.readObject());
			ois.close();
			return;
		} catch (Exception e) {
			cleanCacheStart();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void cleanCacheStart() {
		try {
			mCacheMap = new HashMap();
			mFullCacheDir.mkdirs();
			new File(mFullCacheDir, ".nomedia").createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static synchronized void createInstance(Context context) {
		// Checked again under the class lock so two threads racing past the unsynchronized check
		// in getInstance still create only one instance.
		if (INSTANCE == null)
			INSTANCE = new ImageHardCache(context);
	}

	public static ImageHardCache getInstance(Context context) {
		if (INSTANCE == null)
			createInstance(context);
		return INSTANCE;
	}

	public void saveCacheFile(String cacheUri, Bitmap image) {
		// A URL whose hashCode is -123 is stored as file "-123"; every lookup method recomputes
		// the same name.
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(mFullCacheDir, fileLocalName);
		FileOutputStream fos;
		
		try {
			fos = new FileOutputStream(fileUri);
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			
			// Map update and index rewrite share the instance lock so two saves cannot interleave
			// their writes to .cache.
			synchronized (this) {
				mCacheMap.put(cacheUri, fileLocalName);
				ObjectOutputStream oos = new ObjectOutputStream(
						new BufferedOutputStream(new FileOutputStream(
								new File(mFullCacheDir, CACHE_FILENAME))));
				try {
					oos.writeObject(mCacheMap);
				} finally {
					oos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}

	public void deleteCacheFile(String cacheUri) {
		CLog.d("", "delete File : cacheUri=" + cacheUri);
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(mFullCacheDir, fileLocalName);

		synchronized (this) {
			// The index file is not rewritten here, so a removal survives a restart only if a
			// later saveCacheFile writes the map.
			fileUri.delete();
			mCacheMap.remove(cacheUri);
		}
	}

	public synchronized void deleteUnusedCacheFiles(String[] excludedCacheUri) {
		// Iterating a clone lets deleteCacheFile remove entries from mCacheMap without disturbing
		// the iteration; the lock is reentrant, so the nested synchronized block does not block.
		HashMap tempMap = (HashMap) mCacheMap.clone();
		for (String cacheUri : excludedCacheUri)
			tempMap.remove(cacheUri);

		Iterator cacheUriIterator = tempMap.keySet().iterator();
		while (cacheUriIterator.hasNext()) {
			String cacheUri = (String) cacheUriIterator.next();
			deleteCacheFile(cacheUri);
		}
	}

	public Uri getUri(String cacheUri) {
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(mFullCacheDir, fileLocalName);
		return Uri.fromFile(fileUri);
	}

	public Uri getShareUri(String cacheUri) {
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(mFullCacheDir, fileLocalName);
		File newFile = new File(mFullCacheDir, "abcd.jpg");
		// The cached file is moved, not copied, to abcd.jpg; its map entry stays, so the next
		// getCacheFile finds the file gone and drops the entry.
		fileUri.renameTo(newFile);
		return Uri.fromFile(newFile);
	}

	public File getFile(String cacheUri) {
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		return new File(mFullCacheDir, fileLocalName);
	}

	public synchronized boolean isExisting(String cacheUri) {
		return mCacheMap.containsKey(cacheUri);
	}

	public Bitmap getCacheFile(String cacheUri) {
		Bitmap bitmap = null;
		if (!isExisting(cacheUri))
			return bitmap;
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(mFullCacheDir, fileLocalName);

		// An entry whose file has vanished is removed and null returned, which DownloadBitmap
		// treats as a cue to download again.
		if (!fileUri.exists()) {
			synchronized (this) {
				mCacheMap.remove(cacheUri);
			}
		} else {
			String path = fileUri.toString();
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e1) {
				System.gc();
				// On OutOfMemoryError the decode is retried once after a GC through getCacheFile2,
				// which returns null if memory runs out again.
				bitmap = getCacheFile2(cacheUri);
			}
		}
		return bitmap;
	}
	
	public Bitmap getCacheFile2(String cacheUri) {
		Bitmap bitmap = null;
		if (!isExisting(cacheUri))
			return bitmap;
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(mFullCacheDir, fileLocalName);

		if (!fileUri.exists()) {
			synchronized (this) {
				mCacheMap.remove(cacheUri);
			}
		} else {
			
			String path = fileUri.toString();
			try {
				bitmap = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e1) {
				System.gc();
				bitmap = null;
			}
		}
		return bitmap;
	}
}
