/*
 * Parses an ECFG file with GTISConfigFile and turns each id-to-name pair it reports into a TisData
 * entry held in a sorted set.
 */
package com.draravel.ctp;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class ReadECFGFile {
	@SuppressWarnings("unused")
	public void readEcfgFile(String ecfgPath) throws IOException{
		TreeSet<TisData> ecmList = new TreeSet<TisData>();
		try {
            GTISConfigFile configFile = new GTISConfigFile();
            configFile.ParseFile(ecfgPath, true);
             
            
            Hashtable<Integer, String> tisParams = configFile.GetAllTISParams();
            
            Set<Map.Entry<Integer, String>> set = tisParams.entrySet();
            Iterator<Map.Entry<Integer, String>> it = set.iterator();
            
            // Hashtable iteration order is unspecified; the TreeSet imposes its own order on the
            // entries as they are added.
            while(it.hasNext()){
            	Map.Entry<Integer, String> entry = it.next();
             	TisData d = new TisData();
            	d.setName(entry.getValue());
            	d.setID(entry.getKey());
            	// TreeSet drops an entry that compares equal to one already present, so duplicates
            	// under TisData's ordering keep only the first.
            	ecmList.add(d);
            }
            } catch (Exception e) {
            // Any failure in parsing or building entries is rethrown as an IOException with the
            // original cause attached.
            throw new IOException("Failed to load ECM available param lists.", e);
            }
	}
}
