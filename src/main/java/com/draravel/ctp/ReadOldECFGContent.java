/*
 * Reads a whole text file from the Hadoop file system into a StringBuilder, ending each line with
 * a newline. Failures while opening or reading are printed and swallowed, so the result may be
 * partial or empty.
 */
package com.draravel.ctp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class ReadOldECFGContent {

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
				// Closing in finally frees the stream even when a read throws.
				br.close();
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return oldEcfgContents;
		
	}
	
}
