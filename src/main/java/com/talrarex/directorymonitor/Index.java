/*
 * Turns one configured index definition into a text value for a file. The value comes from one of
 * several sources, chosen by a type name matched without regard to case: path or name segments,
 * dates, constants, a value from a sidecar barcode XML, an INI text file beside the file, or tags
 * of a given XML file. Each GetIndexValue overload clears the previous files and runs
 * SetIndexValue, which fills sIndexValue and then applies optional charset re-encoding, a regular
 * expression with an optional mask, an equality check and apostrophe replacement. The result is
 * "id;value", and the plain value is kept in sIndexValue2 for the SQL type on a later call. A
 * mismatch flag persists across calls until resetIndexEqual is called.
 */
package com.talrarex.directorymonitor;

import com.talrarex.ini.INIFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * One instance holds the settings of one index and the mutable state of its last computation, so
 * calls on the same instance must not overlap.
 */
public class Index {

	private static Logger log = Logger
			.getLogger(Index.class);
	
	/**
	 * Used as the prefix of the returned value and as the default INI property name when no
	 * parameter is configured.
	 */
	protected String sIndexId;
	protected String sName;
	/**
	 * Compared without regard to case against the type constants below; a null type leaves the
	 * value empty and skips every later step.
	 */
	protected String sType;
	protected boolean bAllowEmpty;
	/**
	 * Type names accepted in sType; matching ignores case, so "pathsegment" selects the same
	 * branch.
	 */
	protected static String sPATH_SEGMENT = "PathSegment";
	protected static String sFILE_SEGMENT = "FileSegment";
	protected static String sDATE = "Date";
	protected static String sFILE_DATE = "FileDate";
	protected static String sSTRING = "ConstantString";
	protected static String sFILE_NAME = "FileName";
	protected static String sEXTENTION = "Extention";
	protected static String sVOID = "Void";
	protected static String sSQL = "SQL";
	protected static String sINI = "INI";
	protected static String sBarcode2D = "Barcode2D";
	protected static String sINI_File = "INIFile";
	protected static String sXML_FILE = "XMLFile";
	protected File fFile;
	protected File fXMLFile;
	protected String sIndexString;
	/**
	 * One-based positions; out-of-range values leave the value empty instead of throwing.
	 */
	protected int nPathSegment;
	protected int nFileSegment;
	protected String sRegExp;
	protected String sFileSeparator;
	protected String sMask;
	protected String sSQLName;
	protected String sSQLScheme;
	protected String sEncoding;
	protected String sDecoding;
	protected String sMustBeEqual;
	protected String sBarcode_XML_Path;
	protected String sBarcode_Nr;
	protected String sBarcode_XML_FileDelete;
	protected String sBarcode_XML_FileBackup;
	protected String sBarcode_XML_BackupPath;	
	protected String sXMLValueTag; //XML tag
	protected String sXMLValueAttribute; //XML attribute
	protected boolean bMultiValue; 
	protected String sINISection;
	protected String sINIParameter;
	/**
	 * Result of the last run; after a successful run it holds "id;value", or just the value when
	 * no id is set.
	 */
	protected String sIndexValue;
	/**
	 * Plain value of the last successful run, before the id prefix; the SQL type returns it as its
	 * base value.
	 */
	protected String sIndexValue2;
	protected String sIndexSQLValue;
	
	
	/**
	 * Starts true and is only set to false by a failed MustBeEqual check; it stays false for later
	 * files until resetIndexEqual.
	 */
	protected Boolean bIndexEqual = true;

	public String getSType() {
		return sType;
	}

	public void setSType(String sType) {
		this.sType = sType;
	}

	public int getNPathSegment() {
		return nPathSegment;
	}

	public void setNPathSegment(int nPathSegment) {
		this.nPathSegment = nPathSegment;
	}

	public int getNFileSegment() {
		return nFileSegment;
	}

	public void setNFileSegment(int nFileSegment) {
		this.nFileSegment = nFileSegment;
	}

	public String getSFileSeparator() {
		return sFileSeparator;
	}

	public void setSFileSeparator(String sFileSeparator) {
		this.sFileSeparator = sFileSeparator;
	}

	public String getSMask() {
		return sMask;
	}

	public void setSMask(String sMask) {
		this.sMask = sMask;
	}

	/**
	 * Replaces each slash-plus-three-digit token listed below with its fixed letter, using
	 * single-character classes so the slash and digits match literally. The pairs are the same as
	 * in encodeJavaUTF8String, so decoding its output restores the letters when the input held no
	 * such tokens beforehand.
	 */
	public static String decodeJavaUTF8String(String sText){
		sText = sText.replaceAll("[/][2][6][1]", "ą");
		sText = sText.replaceAll("[/][2][6][3]", "ć");
		sText = sText.replaceAll("[/][2][8][1]", "ę");
		sText = sText.replaceAll("[/][3][2][2]", "ł");
		sText = sText.replaceAll("[/][3][2][4]", "ń");
		sText = sText.replaceAll("[/][2][4][3]", "ó");
		sText = sText.replaceAll("[/][3][4][7]", "ś");
		sText = sText.replaceAll("[/][3][7][8]", "ź");
		sText = sText.replaceAll("[/][3][8][0]", "ż");
		sText = sText.replaceAll("[/][2][6][0]", "Ą");
		sText = sText.replaceAll("[/][2][6][2]", "Ć");
		sText = sText.replaceAll("[/][2][8][0]", "Ę");
		sText = sText.replaceAll("[/][3][2][1]", "Ł");
		sText = sText.replaceAll("[/][3][2][3]", "Ń");
		sText = sText.replaceAll("[/][2][1][1]", "Ó");
		sText = sText.replaceAll("[/][3][4][6]", "Ś");
		sText = sText.replaceAll("[/][3][7][7]", "Ź");
		sText = sText.replaceAll("[/][3][7][9]", "Ż");
		return sText;
	}
	
	/**
	 * Inverse of decodeJavaUTF8String: each of the eighteen listed letters becomes its
	 * slash-plus-three-digit token, and other characters, including digits and slashes already
	 * present, are left as they are.
	 */
	public static String encodeJavaUTF8String(String sText){
		sText = sText.replaceAll("ą","/261");
		sText = sText.replaceAll("ć","/263");
		sText = sText.replaceAll("ę","/281");
		sText = sText.replaceAll("ł","/322");
		sText = sText.replaceAll("ń","/324");
		sText = sText.replaceAll("ó","/243");
		sText = sText.replaceAll("ś","/347");
		sText = sText.replaceAll("ź","/378");
		sText = sText.replaceAll("ż","/380");
		sText = sText.replaceAll("Ą","/260");
		sText = sText.replaceAll("Ć","/262");
		sText = sText.replaceAll("Ę" ,"/280");
		sText = sText.replaceAll("Ł" ,"/321");
		sText = sText.replaceAll("Ń" ,"/323");
		sText = sText.replaceAll("Ó" ,"/211");
		sText = sText.replaceAll("Ś" ,"/346");
		sText = sText.replaceAll("Ź" ,"/377");
		sText = sText.replaceAll("Ż" ,"/379");
		return sText;
	}
	
	 /**
	  * Loads every section into mmINIFile as section name mapped to a LinkedHashMap of property
	  * name to string value, keeping file order. A missing file or read error is only logged, and
	  * the map comes back with whatever was added before the failure, empty for a missing file.
	  * The "loaded" debug line is written in every case.
	  */
	 private Map ReadINIFile(String sINIFile, Map mmINIFile)
	    {	    	
	    	log.debug("*** Loading INI File ***");
			try
			{
				File f = new File(sINIFile);
				INIFile oINIFile = null;
			    if(f.exists())
			    {
			    	oINIFile = new INIFile(sINIFile);
			    	
			    	String[] asSections = oINIFile.getAllSectionNames();
			    	for (int i=0; i<asSections.length; i++)
			    	{
			    		String[] asProp = oINIFile.getPropertyNames(asSections[i]);
			    		Map mSection = new LinkedHashMap();
			    		for (int j=0; j<asProp.length; j++)
			    		{
			    			mSection.put(asProp[j], oINIFile.getStringProperty(asSections[i], asProp[j]));
			    		}
			    		mmINIFile.put(asSections[i], mSection);
			    	}
			    }
			    else
			    {
			    	log.error("!!! Can not find INI file: " + sINIFile + " !!!");
			    }
			    	
			}
			
			catch (Exception e)
			{
				log.error("! ! Error while loading INI file ! !");
				log.error(e.getLocalizedMessage(), e);
			}
			log.debug("*** File " + sINIFile + " loaded ***");
			
			return mmINIFile;
	    }	
	
	/**
	 * Computes the value for the current fFile and fXMLFile, as set by GetIndexValue. Any
	 * exception escaping the branches lands in the final catch, which only logs it. The returned
	 * value is then whatever was stored so far, without the charset, regex, apostrophe or id
	 * steps.
	 */
	public void SetIndexValue() {

		try{
			// Reset first so that branches finding nothing, and file-based types called without a
			// file, end with an empty value.
			sIndexValue = "";
			if (sType != null) {
				if (fFile != null
						&& sType.compareToIgnoreCase(sPATH_SEGMENT) == 0) {
					
					String sFile = fFile.getAbsolutePath();
					// The backslash makes the separator literal in the regex. On "/data/in/a.pdf"
					// the split gives "", "data", "in", "a.pdf", so segment 2 returns "data" and
					// segment 1 the empty piece before the leading separator. The bound length - 1
					// excludes the file name.
					String[] asFileMembers = sFile.split("\\".concat(File.separator));
					if (nPathSegment > 0 && nPathSegment <= asFileMembers.length - 1) {
						sIndexValue = asFileMembers[nPathSegment - 1];
					}
					
				} else if (fFile != null
						&& sType.compareToIgnoreCase(sFILE_SEGMENT) == 0) {
					
					// "AB_12_x.pdf" loses its last extension to give "AB_12_x", which splits on
					// "_" into three parts, so segment 2 yields "12". Inner dots are dropped, so
					// "a.b_c.pdf" becomes "ab_c". sFileSeparator is a regex, so "." or "|" need
					// escaping.
					String sTemp = fFile.getName();
					String[] asTemp = sTemp.split("\\.");
					String sFile = "";
					for (int i = 0; i < asTemp.length - 1; i++) {
						sFile += asTemp[i];
					}
					String[] asFileMembers = sFile.split(sFileSeparator);
					if (nFileSegment > 0 && nFileSegment <= asFileMembers.length) {
						sIndexValue = asFileMembers[nFileSegment - 1];
					}
					
				} else if (sType.compareToIgnoreCase(sDATE) == 0) {
					
					// Builds today's date as two-digit year, month and day joined by slashes and
					// zero-padded, so day 5 of the third month ends in "/03/05". Calendar.MONTH is
					// zero-based, hence the +1, and substring(2) keeps the year's last two digits.
					Calendar oNow = Calendar.getInstance();
					Date oDate = new Date();
					oNow.setTime(oDate);
					String sDate;
					if (oNow.get(Calendar.DAY_OF_MONTH) < 10) {
						sDate = "0" + oNow.get(Calendar.DAY_OF_MONTH);
					} else {
						sDate = oNow.get(Calendar.DAY_OF_MONTH) + "";
					}
					int nMonth = oNow.get(Calendar.MONTH) + 1;
					String sMonth;
					if (nMonth < 10) {
						sMonth = "0" + nMonth;
					} else {
						sMonth = nMonth + "";
					}
					String sYear = oNow.get(Calendar.YEAR) + "";
					sYear = sYear.substring(2);
					sIndexValue = sYear + "/" + sMonth + "/" + sDate;
					
				} else if (fFile != null
						&& sType.compareToIgnoreCase(sFILE_DATE) == 0) {
					
					// Uses the modification time with a four-digit year and unpadded month and
					// day, so the fifth of the third month ends in "/3/5", unlike the Date type.
					// getYear counts from 1900 and getMonth from zero.
					Date oDate = new Date(fFile.lastModified());
					sIndexValue = (oDate.getYear() + 1900) + "/" + (oDate.getMonth() + 1) + "/"
							+ oDate.getDate();
					
				} else if (sType.compareToIgnoreCase(sSTRING) == 0) {
					
					sIndexValue = sIndexString;
					
				} else if (fFile != null
						&& sType.compareToIgnoreCase(sFILE_NAME) == 0) {
					
					// Keeps everything before the last dot, so "report.final.pdf" gives
					// "report.final". "README" keeps its whole name because Math.max forces one
					// pass; the trailing dot added by the loop is then cut off.
					String sTemp = fFile.getName();
					String[] asTemp = sTemp.split("\\.");
					sIndexValue = "";
					for (int i = 0; i < Math.max(asTemp.length - 1, 1); i++) {
						sIndexValue += asTemp[i] + ".";
					}
					sIndexValue = sIndexValue.substring(0, sIndexValue.length() - 1);
					
				} else if (fFile != null
						&& sType.compareToIgnoreCase(sEXTENTION) == 0) {
					
					// Last dot-separated part, or empty when the name has no dot.
					String sTemp = fFile.getName();
					String[] asTemp = sTemp.split("\\.");
					if (asTemp.length > 1) {
						sIndexValue = asTemp[asTemp.length - 1];
					} else {
						sIndexValue = "";
					}
					
				} else if (sType.compareToIgnoreCase(sVOID) == 0) {
					
					sIndexValue = "";
					
				} else if (sType.compareToIgnoreCase(sBarcode2D) == 0) {
					
					// The trailing separator lets the sidecar name be concatenated directly onto
					// the directory.
					if (!sBarcode_XML_Path.endsWith(File.separator)) {
						sBarcode_XML_Path = sBarcode_XML_Path.concat(File.separator);
					}
					
					// A missing or non-positive number selects the first barcode; a non-numeric
					// string throws here and aborts the run via the outer catch.
					if (sBarcode_Nr == null || Integer.parseInt(sBarcode_Nr) < 1)
						sBarcode_Nr = "1";
						
					Integer nBarcode_Nr = Integer.parseInt(sBarcode_Nr);
							
					String sFileName = fFile.getName();
					// The regex strips only the last extension, so "scan01.tif" looks for
					// "scan01.xml" in the barcode directory.
					sFileName = sFileName.replaceFirst("\\.[^.]*$", "") + ".";
					
					
					File fBarcodeXMLFile = new File(sBarcode_XML_Path.concat(sFileName.concat("xml")));
					
					if (fBarcodeXMLFile.exists()) {
						try {
							// The map is keyed by barcode number; an absent key leaves the value
							// empty, but backup and deletion still run.
							Map<Integer, String> codesMap = new DirectoryMonitorTools().GetXMLMap(fBarcodeXMLFile.getAbsolutePath());
							
							if (codesMap.containsKey(nBarcode_Nr)) {
								sIndexValue = codesMap.get(nBarcode_Nr);
							}
							
							// The backup runs before the delete, so a failed copy, rethrown to the
							// enclosing catch, skips deletion and keeps the only copy of the XML.
							if (sBarcode_XML_FileBackup.compareToIgnoreCase("true") == 0) {
								
								FileChannel in = null;
								FileChannel out = null;
								File fXMLBackupFile = null;
								ByteBuffer byteBuffer = null;
								try {
									
									
									File fXMLBackupDir = new File(sBarcode_XML_BackupPath);
									
									// When the backup directory is missing nothing is copied and
									// no error is raised, yet the delete below still runs.
									if(fXMLBackupDir.exists() && fXMLBackupDir.isDirectory()) {
										
										fXMLBackupFile = new File(fXMLBackupDir.getAbsolutePath().concat(File.separator).concat(fBarcodeXMLFile.getName()));
										
										in = new FileInputStream(fBarcodeXMLFile.getAbsolutePath()).getChannel();
										out = new FileOutputStream(fXMLBackupFile.getAbsolutePath()).getChannel();
										
										// Copies in 1024-byte chunks: flip exposes the bytes just
										// read for writing, and clear makes room for the next
										// read. An existing backup with the same name is
										// overwritten.
										byteBuffer = ByteBuffer.allocate(1024);
										while (in.read(byteBuffer) != -1) {
										  byteBuffer.flip();
										  out.write(byteBuffer);
										  byteBuffer.clear();
										}
										
									}
								}
								catch (Exception e) {
									log.error(e.getLocalizedMessage(), e);
									throw e;
								}
								finally {
									// Both channels are closed even when copying fails; a channel
									// never opened stays null and is skipped.
									if (in != null)
										in.close();
									if (out != null)
										out.close();
								}
							}
							if (sBarcode_XML_FileDelete.compareToIgnoreCase("true") == 0) {
								try{
									// File.delete reports failure by returning false rather than
									// throwing, so this catch only sees runtime errors.
									fBarcodeXMLFile.delete();
								}
								catch (Exception e) {
									log.error(e.getLocalizedMessage(), e);
									throw e;
								}
							}
						}
						catch (Exception e) {
							log.error(e.getLocalizedMessage(), e);
						}
					}
				} else if(fFile != null && sType.compareToIgnoreCase(sINI_File) == 0) {
					
					log.debug("Typ indeksu: INI");
					
					// The INI source is the full path with its last extension replaced by ".txt",
					// so "/in/a.b.pdf" becomes "/in/a.b.txt".
					String sFilePath = fFile.getAbsolutePath();
					String sINIFile = "";
										
					String[] asTemp = sFilePath.split("\\.");
					for (int i = 0; i < asTemp.length - 1; i++) {
						sINIFile += (i > 0 ? "." : "") + asTemp[i];
					}
					
					sINIFile += ".txt";
					
					Map mmINIFile = new LinkedHashMap();
					
					mmINIFile = ReadINIFile(sINIFile, mmINIFile);
					
					Map mIndex = new LinkedHashMap();
					
					// Without a configured section the name "wlasnosci" is used, and without a
					// parameter the index id is the key. A missing section or key leaves the value
					// empty.
					mIndex = (LinkedHashMap)mmINIFile.get(sINISection != null && !sINISection.isEmpty() ? sINISection : "wlasnosci");
					String sParameter = sINIParameter != null && !sINIParameter.isEmpty() ? sINIParameter : sIndexId;
					
					if (mIndex != null && mIndex.containsKey(sParameter)) {
						sIndexValue = (String)mIndex.get(sParameter);
					}
										
				} else if (sType.compareToIgnoreCase(sSQL) == 0) {
					
					// Reuses the plain value stored at the end of this instance's previous run, so
					// the result depends on what this index produced last.
					sIndexValue = sIndexValue2;
					
				} else if (sType.compareToIgnoreCase(sXML_FILE) == 0) {
					
					DirectoryMonitorTools oDirMT = new DirectoryMonitorTools();
					Vector<String> vResult = new Vector<String>();
					
					// fXMLFile is set only by the two-argument GetIndexValue; with any other
					// overload it is null here and the run aborts through the outer catch.
					log.trace("Plik xml: " + fXMLFile.getAbsolutePath() + " Tag: " + sXMLValueTag + " Attribute: " + sXMLValueAttribute);
					
					// A non-empty attribute name reads that attribute of each matching tag;
					// otherwise tag contents are read. Only the first result is used unless
					// bMultiValue is set.
					if (sXMLValueAttribute != null && sXMLValueAttribute.compareToIgnoreCase("") != 0) {
						vResult = oDirMT.GetXMLAttributes(fXMLFile.getAbsolutePath(), sXMLValueTag, sXMLValueAttribute);
					}
					else {
						vResult = oDirMT.GetXMLTags(fXMLFile.getAbsolutePath(), sXMLValueTag);
					}
					if (vResult.size() > 0) {
						sIndexValue = vResult.get(0);
					}
					else {
						sIndexValue = "";
					}
					// The default is written back into sRegExp, so it persists for later runs and
					// getSRegExp returns it. Its first group greedily takes the whole string, and
					// DOTALL lets it span line breaks.
					if (sRegExp == null || sRegExp.compareToIgnoreCase("") == 0) {
						sRegExp = "(.*)(?:.*)"; // return entire string
					}
					log.trace("MultiValue RegExp: " + sRegExp);
					
					log.trace("PartIndexValue: " + sIndexValue);						
					
					Pattern myPattern = Pattern.compile(sRegExp,
							Pattern.CANON_EQ | Pattern.DOTALL);
					Matcher myMatcher = myPattern.matcher(sIndexValue);
					
					// Only the first match is used; with the default pattern, input "AB-12" stays
					// "AB-12".
					if (myMatcher.find()) {
						// extract the first matching parenthesized group
						if (myMatcher.groupCount() > 0) {
							sIndexValue = myMatcher.group(1);
						} else {
							sIndexValue = myMatcher.group();
						}
					} else {
						sIndexValue = "";
					}
					//apply mask
					if (sMask != null && sRegExp.compareToIgnoreCase("") != 0) {
						// replaceAll rescans the whole original input and replaces every match
						// with the mask, discarding the group extracted above. Pattern
						// "([A-Z]+)-(\d+)" with mask "$2$1" turns "AB-12" into "12AB". The default
						// pattern with mask "[$1]" turns "abc" into "[abc][]", because the empty
						// match at the end is replaced too.
						sIndexValue = myMatcher.replaceAll(sMask);
					}
					
					//MultiValue
					if (bMultiValue) {
												
						// Each further value gets the same extraction and mask and is appended
						// after a semicolon, so "A1" and "B2" give "A1;B2"; an unmatched value
						// adds an empty field.
						for (int i=1; i < vResult.size(); i++) {
	
							String sTempValue = vResult.get(i);
							
							log.trace("PartIndexValue: " + sTempValue);
																					
							myPattern = Pattern.compile(sRegExp,
									Pattern.CANON_EQ | Pattern.DOTALL);
							myMatcher = myPattern.matcher(sTempValue);
																
							if (myMatcher.find()) {
								// extract the first matching parenthesized group
								if (myMatcher.groupCount() > 0) {
									sTempValue = myMatcher.group(1);
								} else {
									sTempValue = myMatcher.group();
								}
							} else {
								sTempValue = "";
							}
							//apply mask
							if (sMask != null && sRegExp.compareToIgnoreCase("") != 0) {
								sTempValue = myMatcher.replaceAll(sMask);
							}
	
							sIndexValue += (";" + sTempValue);
						}
					}
					log.trace("sIndexValue after RegExp: " + sIndexValue);
				}
				
				log.trace("Encoding: " + sEncoding + " Decoding: " + sDecoding);
				
				// Encodes the text to bytes with sEncoding and reads them back as sDecoding,
				// reinterpreting rather than converting characters. An unmappable or malformed
				// sequence is logged and leaves the value unchanged. An unknown charset name
				// throws before the try and aborts the run.
				if (sEncoding != null && !sEncoding.isEmpty() && sDecoding != null && !sDecoding.isEmpty()) {
					
					Charset charsetEncoding = Charset.forName(sEncoding);
					Charset charsetDecoding = Charset.forName(sDecoding);
					CharsetDecoder decoder = charsetDecoding.newDecoder();
					CharsetEncoder encoder = charsetEncoding.newEncoder();
					try {
						ByteBuffer bbuf = encoder.encode(CharBuffer.wrap(sIndexValue));
						CharBuffer cbuf = decoder.decode(bbuf);
						sIndexValue = cbuf.toString();
					} catch(Exception e) {
						
						log.error(e.getLocalizedMessage(), e);
						
					}
					log.trace("Decoding: " + sDecoding + " Value: " + sIndexValue);
				}
					
	
				
				//apply regexp
				// When sType == sXML_FILE then RegExp had been already applied 
				if (!sType.equalsIgnoreCase(sXML_FILE)) { // even if sRegExp was empty
					
					// Every other type passes through the same extraction, constants and Void
					// included. With the default pattern and no mask the value is unchanged, and
					// an empty value stays empty.
					if (sRegExp == null || sRegExp.compareToIgnoreCase("") == 0) {
						sRegExp = "(.*)(?:.*)"; // return entire string
					}
					
					log.trace("RegExp: " + sRegExp + " sIndexValue: " + sIndexValue);
					
					Pattern myPattern = Pattern.compile(sRegExp,
							Pattern.CANON_EQ | Pattern.DOTALL);
					Matcher myMatcher = myPattern.matcher(sIndexValue);
					
					if (myMatcher.find()) {
						// extract the first matching parenthesized group
						if (myMatcher.groupCount() > 0) {
							sIndexValue = myMatcher.group(1);
						} else {
							sIndexValue = myMatcher.group();
						}
					} else {
						sIndexValue = "";
					}
					//apply mask
					if (sMask != null && sRegExp.compareToIgnoreCase("") != 0) {
						// As for XML values, the mask replaces every match in the pre-extraction
						// text, not the extracted group.
						sIndexValue = myMatcher.replaceAll(sMask);
					}
					
					log.trace("sIndexValue after RegExp: " + sIndexValue);
				}
				
				//sMustBeEqual
				if (sMustBeEqual != null && !sMustBeEqual.isEmpty() && !sMustBeEqual.equalsIgnoreCase(sIndexValue)) {
					// The comparison ignores case. The run still finishes and returns the value,
					// so the caller must read getIndexEqual to skip the file.
					log.info("Index: " + sIndexValue + " nie pasuje do wymaganej wartosci: " + sMustBeEqual + " Plik pomijany.");
					bIndexEqual = false;
				}
								
				//Add index value
				sIndexValue = sIndexValue.replace("'", "_");
				// Apostrophes become underscores first, so "O'Brien" is stored as "O_Brien" for a
				// later SQL-type run, and with id "DOC" the result is "DOC;O_Brien".
				sIndexValue2 = sIndexValue;
				if (sIndexId != null) {
					sIndexValue = sIndexId + ";" + sIndexValue;
				}
				log.debug("Index: " + sIndexValue);
				
				
			}
		}
		catch (Exception e) {
			log.error(e.getLocalizedMessage(), e);
		}
	}

	/**
	 * Only stores the settings; nothing is validated or parsed until SetIndexValue runs, so a bad
	 * barcode number or regex shows up as a logged error on the first call. The barcode backup and
	 * delete flags count as set only when they equal "true", ignoring case.
	 */
	public Index(String indexId, String name, String type, boolean AllowEmpty,
			int pathMember, int fileMember, String separator,
			String indexString, String regExp, String mask, String SQLName,
			String SQLScheme, String sXML_Path, String sBarcode_Nr, String sXML_BackupPath, String sXML_FileBackup, String sXML_FileDelete,
			String sXMLValueTag, String sXMLValueAttribute, String sINISection, String sINIParameter,
			boolean MultiValue, String sEncoding, String sDecoding, String sMustBeEqual) {

		log.trace("Starting Index constructor");

		sIndexId = indexId;
		sName = name;
		sType = type;
		bAllowEmpty = AllowEmpty;
		nPathSegment = pathMember;
		nFileSegment = fileMember;
		sFileSeparator = separator;
		sIndexString = indexString;
		sRegExp = regExp;
		sMask = mask;
		sSQLName = SQLName;
		sSQLScheme = SQLScheme;
		sBarcode_XML_Path = sXML_Path;
		this.sBarcode_Nr = sBarcode_Nr;
		this.sBarcode_XML_BackupPath = sXML_BackupPath; 
		this.sBarcode_XML_FileBackup = sXML_FileBackup;
		this.sBarcode_XML_FileDelete = sXML_FileDelete;
		this.sXMLValueTag = sXMLValueTag;
		this.sXMLValueAttribute =  sXMLValueAttribute;
		this.sINISection = sINISection;
		this.sINIParameter = sINIParameter;
		this.bMultiValue = MultiValue;
		this.sEncoding = sEncoding;
		this.sDecoding = sDecoding;
		this.sMustBeEqual = sMustBeEqual;

	}
	
	/**
	 * Clears both file fields so no file from an earlier call leaks in; file-based types then
	 * yield an empty value.
	 */
	public String GetIndexValue(){
		
		fFile = null;
		fXMLFile = null;
		SetIndexValue();
		return sIndexValue;
		
	}
	
	/**
	 * Sets the data file and clears the XML file, so XMLFile indexes need the two-argument form.
	 */
	public String GetIndexValue(File f) {
		
		fFile = f;
		fXMLFile = null;
		SetIndexValue();
		return sIndexValue;
		
	}
	
	/**
	 * The only overload that supplies fXMLFile, which the XMLFile type reads.
	 */
	public String GetIndexValue(File f, File fXML) {
		
		fFile = f;
		fXMLFile = fXML;
		SetIndexValue();
		return sIndexValue;
	}

	public String getSIndexId() {
		return sIndexId;
	}

	public void setSIndexId(String sIndexId) {
		this.sIndexId = sIndexId;
	}

	public File getFFile() {
		return fFile;
	}

	public void setFFile(File fFile) {
		this.fFile = fFile;
	}

	public String getSIndexString() {
		return sIndexString;
	}

	public void setSIndexString(String indexString) {
		sIndexString = indexString;
	}

	public String getSRegExp() {
		return sRegExp;
	}

	public void setSRegExp(String sRegExp) {
		this.sRegExp = sRegExp;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	/**
	 * False when any run since the last reset failed the MustBeEqual requirement.
	 */
	public Boolean getIndexEqual() {
		return bIndexEqual;
	}

	/**
	 * Call this between files; otherwise one mismatch marks every later file as mismatching.
	 */
	public void resetIndexEqual() {
		bIndexEqual = true;
	}
	
	
}
