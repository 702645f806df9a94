/*
 * Loads a file from the Hadoop file system either as text, with each line followed by a newline,
 * or as raw bytes into a ByteBuffer the caller supplies. The text overload prints and swallows
 * IOExceptions and returns whatever was read. The byte overload throws when the buffer is too
 * small and leaves the buffer flipped, ready to be read from the start.
 */
package com.draravel.ctp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FSDataInputStream;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ReadFiles {
	public static String ReadFile(String FilePath) throws IOException {
		StringBuilder fileContents = new StringBuilder();
		try {
			FileSystem fs = FileSystem.get(new Configuration());
			FSDataInputStream stream = fs.open(new Path(FilePath));
			InputStreamReader reader = new InputStreamReader(stream);
			BufferedReader bReader = new BufferedReader(reader);
			try {
				String line;
				line = bReader.readLine();
				while (line != null) {
					fileContents.append(line);
					fileContents.append("\n");
					line = bReader.readLine();
				}
			} finally {
				bReader.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
			return fileContents.toString();
		
	}
	
	public static void ReadFile (String FilePath, ByteBuffer buf) throws IOException {
		FileSystem fs = FileSystem.get(new Configuration());
		long fileSize = fs.getFileStatus(new Path(FilePath)).getLen();
		
		// Capacity must exceed the file size to leave room for the zero byte added after the data;
		// a 100-byte file needs capacity 101 or more.
		if(fileSize >= buf.capacity()){
			throw new IOException(("Byte buffer is not large enough to hold file: " + FilePath));
		}
		
		FSDataInputStream stream = fs.open(new Path(FilePath));
		buf.rewind();
		// clear sets position to 0 and limit to capacity, so reads start at the front and may use
		// the whole buffer.
		buf.clear();
		// One read call may return fewer bytes than the file holds, so read until the file's size
		// is loaded or the stream ends. A mismatch below is only logged.
		int bytesLoaded = 0;
		int count;
		try {
			while (bytesLoaded < fileSize && (count = stream.read(buf)) != -1) {
				bytesLoaded += count;
			}
		} finally {
			stream.close();
		}
		
		System.out.println(bytesLoaded + " bytesLoaded from " + FilePath + " total size " + fileSize);
		
		if(bytesLoaded-fileSize != 0){
		    System.out.println("#LOG_ FATAL +\n");
		}
		// Writes a zero byte right after the loaded data, in the spare byte the capacity check
		// reserved.
		buf.put((byte)0);
		// flip sets the limit to the current position and the position to 0; 100 loaded bytes give
		// limit 101, including the zero.
		buf.flip();
		
	}

}
