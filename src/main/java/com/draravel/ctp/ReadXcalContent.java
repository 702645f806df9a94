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

public class ReadXcalContent {

	public StringBuilder readXcalContent(String xcalPath) throws IOException{
		StringBuilder xcalContents = new StringBuilder();
		try {
			FileSystem fs = FileSystem.get(new Configuration());
			BufferedReader br = new BufferedReader(new InputStreamReader(fs.open(new Path(xcalPath))));
			
			try {
				String line;
				line = br.readLine();
				while(line!=null){
					xcalContents.append(line);
					xcalContents.append("\n");
				    line = br.readLine();
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			
			e.printStackTrace();
		}
		return xcalContents;
		
	}
	
}
