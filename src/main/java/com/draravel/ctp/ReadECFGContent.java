/*
 * Reads a whole text file from the file system named by the default Hadoop Configuration into a
 * StringBuilder, line by line. Both methods run the same steps and differ only in name. An
 * IOException from opening or reading is printed and swallowed, so the caller gets what was read
 * so far, possibly empty, and not an exception.
 */
package com.draravel.ctp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ReadECFGContent {

	public StringBuilder readECFGContent(String ecfgPath) throws IOException{
		StringBuilder ecfgContents = new StringBuilder();
		try {
			FileSystem fs = FileSystem.get(new Configuration());
			BufferedReader br = new BufferedReader(new InputStreamReader(fs.open(new Path(ecfgPath))));
			
			try {
				String line;
				line = br.readLine();
			
				while(line!=null){
					ecfgContents.append(line);
					// readLine strips the line ending, so "\n" is put back; CRLF lines come out as
					// LF, and the last line ends in a newline even if the file's did not.
					ecfgContents.append("\n");
					line = br.readLine();
				}
			} finally {
				// Closing in finally releases the stream even when readLine throws; that exception
				// then reaches the outer catch.
				br.close();
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return ecfgContents;
		
	}
	
	/**
	 * Same steps as readECFGContent, used for the older file's path.
	 */
	public StringBuilder readOldECFGContent(String ecfgPath) throws IOException{
		StringBuilder oldEcfgContents = new StringBuilder();
		try {
			FileSystem fs = FileSystem.get(new Configuration());
			BufferedReader br = new BufferedReader(new InputStreamReader(fs.open(new Path(ecfgPath))));
			
			try {
				String line;
				line = br.readLine();
				while(line!=null){
					oldEcfgContents.append(line);
					oldEcfgContents.append("\n");
				    line = br.readLine();
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return oldEcfgContents;
		
	}
	
}
