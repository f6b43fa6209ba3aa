/*
 * Stores downloaded bitmaps as files in a fixed folder on external storage, each file named by the
 * decimal hash code of its source URI. A HashMap of the stored URIs is serialized to a .cache file
 * in the same folder. The single instance, created lazily by getInstance, loads that map when
 * constructed or starts empty. saveCacheFile writes the image and then rewrites the whole map, and
 * reads check the map before touching disk. After construction, map changes run under the
 * instance's lock.
 */
package com.galtevel.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

/**
 * 이미지를 외부 저장소 캐시 폴더에 저장하기 위한 클래스. HashMap으로 관리한다.
 */
public class ImageHardCache {
	
	private static final String CACHE_DIR = "Android/data/com.galtevel.banner/cache/";
	private static final String CACHE_FILENAME = ".cache";
	
	/**
	 * volatile lets getInstance read the field without a lock; createInstance checks again under
	 * the class lock, so only one instance is built.
	 */
	private static volatile ImageHardCache INSTANCE = null;
	
	/**
	 * Maps a source URI string to its local file name; only these two types get past the
	 * deserialization filter.
	 */
	private HashMap cacheMap;

	//HashMap에 저장된 이미지 불러오기.
	@SuppressWarnings("unchecked")
	private ImageHardCache() {
		
		// Starts empty, so a missing or unreadable cache file still leaves a usable map.
		cacheMap = new HashMap();
		
		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		
		// 만약 없으면, 캐쉬 파일을 생성함.
		if (!fullCacheDir.exists()) {
			cleanCacheStart();
		} else {
			// 캐쉬 파일이 있음. 읽어들인다.
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(fullCacheDir.toString(), CACHE_FILENAME));
				// Rejects any class other than HashMap and String while reading, so a cache file
				// holding other objects fails and is reset instead of loaded.
				ObjectInputStream is = new ObjectInputStream(
						new BufferedInputStream(fis)) {
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc)
							throws IOException, ClassNotFoundException {
						String name = desc.getName();
						if (!HashMap.class.getName().equals(name)
								&& !String.class.getName().equals(name)) {
							throw new InvalidClassException(name, "Unexpected class in cache file");
						}
						return super.resolveClass(desc);
					}
				};
				cacheMap = (HashMap) is.readObject();
		        
				is.close();
			} catch (Exception e) {
				// Any failure, including a missing .cache file inside a folder that exists, falls
				// back to an empty map and recreates the folder and the .nomedia marker.
				cleanCacheStart();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		}
}
	
	//폴더생성 및 미디어 저장시스템 제어.
	private void cleanCacheStart()
	{
		cacheMap = new HashMap();
		
		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		fullCacheDir.mkdirs();
		// .nomedia 파일을 생성함으로서 미디어 파일이 아닌것으로 인식.
		File noMedia = new File(fullCacheDir.toString(), ".nomedia");
		
		try {
			noMedia.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	private static synchronized void createInstance() {
		if (INSTANCE == null) {
			INSTANCE = new ImageHardCache();
		}
	}
	public static ImageHardCache getInstance() {
		if (INSTANCE == null) {
			createInstance();
		}
		return INSTANCE;
	}
	
	//파일을 만들고, 그 파일명을 인덱스를 지정해서 해시맵에 저장한다.
	public void saveCacheFile(String cacheUri, Bitmap image) {
		
		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		
		
		// The name is the decimal hashCode and may be negative, such as "-12345"; every accessor
		// recomputes it this way instead of reading it from the map.
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// Only a lowercase .png suffix selects PNG; "a.PNG" or any other name is written as JPEG
		// at quality 100.
		if (cacheUri.endsWith(".png")) {
			format = Bitmap.CompressFormat.PNG;
		}
		File fileUri = new File(fullCacheDir.toString(), fileLocalName);
		FileOutputStream outStream = null;
		
		try {
			outStream = new FileOutputStream(fileUri);
			image.compress(format, 100, outStream);
			outStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// When the write fails, the map is left as it was, so the URI is not reported as
			// cached.
			return ;
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
				}
			}
		}

		
		synchronized (this) {
			cacheMap.put(cacheUri, fileLocalName);
			
			// HashMap을 디스크에 저장.
			try{
				// Each save rewrites the entire map to .cache while holding the lock, so two
				// concurrent saves cannot interleave their writes.
				ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(new File(fullCacheDir.toString(), CACHE_FILENAME))));
				try {
					os.writeObject(cacheMap);
				} finally {
					os.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
	}
	
	//해당 파일 삭제.
	public void deleteCacheFile(String cacheUri) {
		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(fullCacheDir.toString(), fileLocalName);
		
		synchronized (this) {
			fileUri.delete();
			cacheMap.remove(cacheUri);
		}
			

					
	}
	
	public Uri getUri(String cacheUri) {

		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(fullCacheDir.toString(), fileLocalName);
		
		// Built from the hash name alone, without checking the map or whether the file exists.
		return Uri.fromFile(fileUri);
	}
	
	public Uri getShareUri(String cacheUri) {

		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		File fileUri = new File(fullCacheDir.toString(), fileLocalName);
		File newFile = new File(fullCacheDir.toString(), "abcd.jpg");
		// Moves the cached file to a fixed name. Afterwards getCacheFile finds the hashed file
		// missing, drops the entry and returns null.
		fileUri.renameTo(newFile);
		
		return Uri.fromFile(newFile);
	}

	public File getFile(String cacheUri) {

		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		
		return new File(fullCacheDir.toString(), fileLocalName);
	}

	
	public synchronized boolean isExisting(String cacheUri) {	
		return cacheMap.containsKey(cacheUri);		
	}
	
	
	
	public Bitmap getCacheFile(String cacheUri) {	
		// The map is checked first, so a URI that was never saved returns null without touching
		// disk.
		if (!isExisting(cacheUri)) return null;
		
		String fileLocalName = Integer.toString(cacheUri.hashCode());
		
		File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
		File fileUri = new File(fullCacheDir.toString(), fileLocalName);
		
		if (!fileUri.exists()) {		// 파일이 없으면 목록에서 제거.
			synchronized (this) {
				cacheMap.remove(cacheUri);
			}
			return null;
		} else {
			Bitmap bm = null;
			
			String path = fileUri.toString(); 
			try { // 메모리 부족 시 GC 후 다시 시도.
				bm = BitmapFactory.decodeFile(path);
			} catch (OutOfMemoryError e) {
				System.gc();
				// The retry catches a second OutOfMemoryError itself and returns null, so decoding
				// is tried at most twice.
				bm = getCacheFile2(cacheUri);
			}

			return bm;
		}
		
	}
	
	
	// 메모리 부족 시 다시 한번더..
		public Bitmap getCacheFile2(String cacheUri) {	
			if (!isExisting(cacheUri)) return null;
			
			String fileLocalName = Integer.toString(cacheUri.hashCode());
			
			File fullCacheDir= new File(Environment.getExternalStorageDirectory().toString(), CACHE_DIR);	
			File fileUri = new File(fullCacheDir.toString(), fileLocalName);
			
			if (!fileUri.exists()) {		// 파일이 없으면 목록에서 제거.
				synchronized (this) {
					cacheMap.remove(cacheUri);
				}
				return null;
			} else {

				Bitmap bm = null;
				String path = fileUri.toString();
				
				try {
					bm = BitmapFactory.decodeFile(path);
							
				} catch (OutOfMemoryError e) {
					System.gc();
					bm = null;
				}
	
				return bm;
			}
			
			

		}
}
