/*
 * Reads, writes, truncates and deletes files on external storage. Each path is appended as-is to
 * the absolute storage directory, so callers pass paths that start with a slash. Every method
 * except getRealPathFromURI first throws a bare IOException when the storage state is
 * MEDIA_REMOVED; other states are not checked. Both write methods create the parent directories,
 * then open a FileOutputStream that replaces the file's contents, either from a byte array or from
 * an HTTP entity.
 */
package tw.com.eltafen.lib.ezhttp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

public class SDCardUtils 
{
	public static final String TAG = "SDCardUtils";
	/*
	 * clean the file in SDCard & keep the file
	 */
	public static void cleanFileInSDCard(String path) throws IOException
	{
		// Writing an empty array through the normal writer truncates the file to zero length but
		// keeps it and its directories; a missing file is created empty.
		writeFile2SDCard(path,"".getBytes());
	}
	
	/*
	 * 將 SDCard 的檔案儲存成 byte data
	 */
	public static byte[] loadFileFromSDCard(String path) throws IOException {
		
		BufferedInputStream fin = null;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) 
		{
			throw new java.io.IOException();
		}
		
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
		// The buffer is sized from the file's current length; a missing file gives length 0 here
		// and then fails with FileNotFoundException when the stream is opened.
		byte[] data = new byte[(int) file.length()];
		
		try
		{
			fin = new BufferedInputStream(new FileInputStream(file));
			// One read call is made into the pre-sized array, which is then returned.
			fin.read(data, 0, data.length);
		} 
		catch (FileNotFoundException e) 
		{
			throw e;
		}
		catch (IOException e) 
		{
			throw e;
		} 
		finally 
		{
			// The stream is null only when opening it failed, so there is nothing to close.
			if(fin!=null)
			{
				try
				{
					fin.close();
				} 
				catch (IOException e) 
				{
					throw e;
				}
			}
		}
		return data;
	}
	
	public static void removeFileFromSDCard(String path) throws IOException {
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) 
		{
			throw new java.io.IOException();
		}
		
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + path);
		// A missing file is not an error; the method just returns.
		if(file.exists())
		{
			file.delete();
		}
	}
	
	public static void writeFile2SDCardWithEntity(String path,HttpEntity entity) throws IOException {

		BufferedOutputStream fWriter = null;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			throw new java.io.IOException();
		}
		
		try {
			String pathTemp= "";
			
			// The parent directory is rebuilt from every segment but the last: "/a/b/c.txt" splits
			// to ["", "a", "b", "c.txt"], the loop runs from index 2 down to 0 and yields "/a/b/".
			// A path with no slash yields "", the storage root itself.
			String[] paths = path.split("/");
			for(int i=paths.length-2; i>=0; i--){
				pathTemp = paths[i]+"/"+pathTemp;
			}
			
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+pathTemp);
			if (!file.exists()) 
			{
		        file.mkdirs();
		    }
			
			// Opening the stream replaces any existing content, and the entity then writes its
			// body into it.
			fWriter = new BufferedOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+path));
			//Network Streaming
			entity.writeTo(fWriter);
		} 
		catch (FileNotFoundException e) {
			throw e;
		} 
		catch (IOException e) {
			throw e;
		} 
		finally {
			if(fWriter!=null){
				try {
					// Flushing before close pushes buffered bytes to disk; the stream is closed
					// even when flushing fails. An exception thrown here replaces any exception
					// already in flight.
					try {
						fWriter.flush();
					} finally {
						fWriter.close();
					}
				} catch (IOException e) 
				{
					throw e;
				}
			}
		}
	}
	public static void writeFile2SDCard(String path,byte[] data) throws IOException {

		BufferedOutputStream fWriter = null;
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
			throw new java.io.IOException();
		}
		
		try {
			String pathTemp= "";
			
			// Same parent-directory derivation as the entity writer, so "/a/b/c.txt" gives
			// "/a/b/".
			String[] paths = path.split("/");
			for(int i=paths.length-2; i>=0; i--){
				pathTemp = paths[i]+"/"+pathTemp;
			}
			
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+pathTemp);
			if (!file.exists()) 
			{
		        file.mkdirs();
		    }
			
			fWriter = new BufferedOutputStream(new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+path));
			fWriter.write(data);
			
			
		} 
		catch (FileNotFoundException e) {
			throw e;
		} 
		catch (IOException e) {
			throw e;
		} 
		finally {
			if(fWriter!=null){
				try {
					try {
						fWriter.flush();
					} finally {
						fWriter.close();
					}
				} catch (IOException e) 
				{
					throw e;
				}
			}
		}
		
	}
	
	/**
	 * Returns the MediaStore DATA column of the first row that the URI resolves to, or null when
	 * the resolver gives no cursor or no row.
	 */
	public static String getRealPathFromURI(final Context context, final Uri contentUri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };

		Cursor cursor = context.getContentResolver().query(contentUri,
				filePathColumn, null, null, null);
		if(cursor == null){
			return null;
		}

		String picturePath = null;
		if(cursor.moveToFirst()){
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
		}
		cursor.close();

		return picturePath;
	}
}
