package com.draravel.ctp.util;

import com.draravel.ctp.CTPConstants;
import com.draravel.ctp.GTISConfigFile;

import java.io.IOException;

public class UdsToScale {
	/**
	 * Shared by every caller in the JVM. Each initialize replaces it, and getScaled throws until
	 * one has run.
	 */
	private static GTISConfigFile gtisConfig;  
	

	/**
	 * initialize method parses the PCFG file into the shared gtisConfig object
	 * 
	 * @param pcfgPath
	 * @throws IOException
	 */
	public static final void initialize(String pcfgPath) throws IOException {

		try {
			// The field is assigned before parsing, so a failed parse still leaves a non-null,
			// partly filled config for getScaled.
			gtisConfig = new GTISConfigFile();
			gtisConfig.ParseFile(pcfgPath, true, CTPConstants.TYPE_PCFG);
			System.out.println("PCFG  File sucessfully parsed for this Mapper");
		} catch (Exception e) {
			throw new IOException("PCFG  File parsing failed :" + pcfgPath +"with message   :"+e.getMessage(),e);
		}
	}

	
	/**
	 * getScaled method return scaled values 
	 * Note:- Initialize method must be called before invoking this method
	 * @param paramId
	 * @param hexValue
	 * @return scaled values
	 * @throws Exception 
	 * @throws NumberFormatException 
	 */
	public static final String getScaled(String paramId, String hexValue) throws NumberFormatException, Exception {


		if (gtisConfig == null) {
			throw new Exception(" CALL initialize(String pcfgPath) Before Invoking");
		}

		// paramId must be a base-10 int string. Integer.parseInt throws NumberFormatException
		// otherwise, also for null.
		return gtisConfig.GetScaledValue(Integer.parseInt(paramId), hexValue);

	
	}
	
	/**
	 * getScaled method return scaled values 
	 * @param paramId
	 * @param hexValue
	 * @return scaled values
	 * @throws Exception
	 */
	public static final String getScaled(int paramId, String hexValue) throws NumberFormatException, Exception {
		if (gtisConfig == null) {
			throw new Exception(" CALL initialize(String pcfgPath) Before Invoking");
		}
		return gtisConfig.GetScaledValue(paramId,hexValue);
	
	}
	

	
	
   
		
	}
