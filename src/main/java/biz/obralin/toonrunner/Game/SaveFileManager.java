/*
 * Stores and reads single objects with Java serialization, one file per name in the app's private
 * files directory. loadObject returns null both when the file is absent and when reading fails.
 * saveObject overwrites the file, reports whether it succeeded, and deletes the file when a write
 * fails.
 */
package biz.obralin.toonrunner.Game;

import biz.obralin.toonrunner.ToonApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SaveFileManager
{

	public static Object loadObject(String filename)
	{
		File file = new File(ToonApplication.getAppContext().getFilesDir(), filename);
		if (!file.exists())
		{
			return null;
		}
		
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		Object object = null;
		
		try
		{
			fileInputStream = new FileInputStream(file);
			objectInputStream = new ObjectInputStream(fileInputStream);			
			// Any exception during deserialization, such as a class mismatch, is printed and
			// leaves object null.
			object = objectInputStream.readObject();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			try
			{
				// The object stream is closed before the file stream it wraps.
				if (objectInputStream != null) { objectInputStream.close(); }
				if (fileInputStream != null) { fileInputStream.close(); }
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		return object;
	}

	public static boolean saveObject(String filename, Object object)
	{
		File file = null;
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
			
		boolean success = true;
		
		try
		{	
			file = new File(ToonApplication.getAppContext().getFilesDir(), filename);

			if (!file.exists())
			{
				// A false result from createNewFile is turned into an exception so it takes the
				// same failure path.
				if (!file.createNewFile())
				{
					throw new IOException("Unable to create save file: " + filename);
				}
			}

			// Opening the stream truncates any earlier content of the file.
			fileOutputStream = new FileOutputStream(file);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			
			objectOutputStream.writeObject(object);
			objectOutputStream.flush();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			success = false;
		}
		finally
		{
			try
			{
				if (objectOutputStream != null) { objectOutputStream.close(); }
				if (fileOutputStream != null) { fileOutputStream.close(); }
				// On failure the partly written file is removed, so a later loadObject returns
				// null instead of reading a broken stream; the previous saved data is gone as
				// well.
				if (!success && null != file) {file.delete(); }
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return success;
	}

}
