/*
 * Keeps downloaded bitmaps as files in a "personalImage" folder on external storage, keyed by a
 * name built from the last three path segments of their URL. Building the object starts a
 * background thread that trims the folder. getImage decodes a cached file and refreshes its
 * modification time, saveBitmap writes one after a free-space check, and removeCache deletes the
 * files with the oldest modification times, so reading an image keeps it from being evicted. The
 * only shared state is the folder itself, whose path is recomputed on every call and becomes
 * "/personalImage" when storage is not mounted.
 */
package com.dream.imagemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

public class ImageFileCache{
    public final static String TAG = "ImageFileCache";
	/** 文件缓存目录 */
    private static final String CACHE_DIR = "personalImage";

    private static final String CACHE_FILE_SUFFIX = ".jpg";

    /**
     * Bytes per megabyte; CACHE_SIZE and FREE_SD_SPACE_NEEDED_TO_CACHE are in megabytes and are
     * scaled by this.
     */
    private static final int MB = 1024*1024;
    private static final int CACHE_SIZE = 10;
    private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;

    public ImageFileCache() {
        // 清理文件缓存
        new Thread(){

            @Override
            public void run() {
                // Runs while the caller may already be reading or saving in the same folder, since
                // nothing waits for this thread.
                removeCache(getDirectory());
            }

        }.start();
    }
    /**
     * 根据Url获取缓存的Bitmap
     * @param url
     */
    public Bitmap getImage(final String url) {
        // Built the same way as in saveBitmap, so a URL saved there is found here.
        final String path = getDirectory() + "/" + getFilename(url);
        File file = new File(path);
        if (file.exists()) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            if (bmp == null) {
                // A file that cannot be decoded is removed, so the next call returns null and the
                // caller can fetch the image again.
                file.delete();
            } else {
                // Moves the file to the newest end of the order removeCache sorts by, so recently
                // read images are deleted last.
                updateFileTime(path);
                return bmp;
            }
        }
        return null;
    }
    
    public File getFile(String url) {
    	// Unlike getImage, this neither decodes the file nor refreshes its time, so fetching a
    	// file this way does not protect it from eviction.
    	final String path = getDirectory() + "/" + getFilename(url);
        File file = new File(path);
        if (file.exists()) {
        	return file;
        }
        return null;
    }
    /**
     * 根据URL获取要保存的文件名
     * @param url
     * @return
     */
    private String getFilename(String url) {
    	if(url != null) {
    		String name = null;
    		String path = url;
    		for(int i=0; i < 3; i++) {
    			int index = path.lastIndexOf("/");
    			if(index == -1) {
    				if(name == null) {
    					return path;
    				} else {
    					return path + name;
    				}
    			} 
    			if(name == null) {
    				name = path.substring(index + 1);
    			} else {
    				name = path.substring(index + 1) + "_" + name;
    			}
    			path = path.substring(0, index);
    		}
    		return name;
    	} else {
    		return "";
    	}
    	
    }

    /**
     * 保存Bitmap到sdcard
     * @param bm
     * @param url
     */
    public void saveBitmap(Bitmap bm, String url) {
    	Log.e(TAG, "save bitmap to disk url = " + url);
        if (bm == null) {
            return;
        }
        // 判断sdcard上的空间
        if (FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            return;
        }
        String fileName = getFilename(url);
        Log.e(TAG, "save bitmap to disk filename = " + fileName);
        String dir = getDirectory();
        File dirFile = new File(dir);
        // The ".nomedia" marker is only created when the folder is created here; an existing
        // folder is left as it is.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
            File file = new File(dirFile + "/.nomedia");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        File file = new File(dir + "/" + fileName);
        try {
            file.createNewFile();
            try (OutputStream outStream = new FileOutputStream(file)) {
                // Writes PNG data whatever the file name; the quality value of 100 has no effect
                // for PNG.
                bm.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                outStream.flush();
            }
        } catch (FileNotFoundException e) {
            Log.w(TAG, "FileNotFoundException");
        } catch (IOException e) {
            Log.w(TAG, "IOException");
        }
    }

    /**
     * 计算存储目录下的文件大小，
     * 当文件总大小大于规定的CACHE_SIZE或者sdcard剩余空间小于FREE_SD_SPACE_NEEDED_TO_CACHE的规定
     * 那么删除40%最近没有被使用的文件
     * @param dirPath
     */
    private boolean removeCache(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        // A missing or empty folder needs no trimming and counts as success.
        if (files == null || files.length <= 0) {
            return true;
        }

        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return false;
        }

        // Only names containing ".jpg" are counted toward the 10 MB limit.
        int dirSize = 0;
        for (int i = 0; i < files.length; i++) {
            if (files[i].getName().contains(CACHE_FILE_SUFFIX)) {
                dirSize += files[i].length();
            }
        }

        if (dirSize > CACHE_SIZE * MB
                || FREE_SD_SPACE_NEEDED_TO_CACHE > freeSpaceOnSd()) {
            // The count comes from every file in the folder; with 25 files, 10 of the oldest are
            // checked, and only those containing ".jpg" are deleted.
            int removeCount = (int) (0.4 * files.length);
            // Switches Arrays.sort to the legacy merge sort, which does not throw if modification
            // times change while sorting.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            // 根据文件的最后修改时间进行排序
            Arrays.sort(files, new FileLastModifSort());
            for (int i = 0; i < removeCount; i++) {
            	if (files[i].getName().contains(CACHE_FILE_SUFFIX)) {
            		files[i].delete();
            	}
            }
        }

        // Returns false when 10 MB or less is free, even after deleting files.
        if (freeSpaceOnSd() <= CACHE_SIZE) {
            return false;
        }

        return true;
    }

    // 修改文件的最后修改时间
    public void updateFileTime(String path) {
        File file = new File(path);
        long newModifiedTime = System.currentTimeMillis();
        file.setLastModified(newModifiedTime);
    }

    // 计算sdcard上的剩余空间，获取失败时按100MB处理
    private int freeSpaceOnSd() {
        // Used when the StatFs query throws.
        int freeMB = 100;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
                    .getPath());
            // Casting to double before multiplying keeps large block counts from overflowing int.
            double sdFreeMB = ((double) stat.getAvailableBlocks() * stat
                    .getBlockSize()) / MB;
            freeMB = (int) sdFreeMB;
        } catch (Exception e) {
        }
        return freeMB;
    }

    // 将url转成文件名
    private String convertUrlToFileName(String url) {
    	if (url.contains("=")) {
    		return url.substring(url.lastIndexOf("=") + 1, url.length());
    	} else {
    		return url;
    	}
    }

    // 获得缓存目录
    private String getDirectory() {
        return getSDPath() + "/" + CACHE_DIR;
    }

    // 取SD卡路径
    private String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
        }
        if (sdDir != null) {
            return sdDir.toString();
        } else {
            return "";
        }

    }

    // 根据文件的最后修改时间进行排序

    private  class FileLastModifSort implements Comparator<File> {
        /**
         * Orders files oldest first by modification time, so the deletion loop in removeCache
         * starts with the least recently touched files.
         */
        public int compare(File file1, File file2) {
            if (file1.lastModified() > file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }

    }
}
