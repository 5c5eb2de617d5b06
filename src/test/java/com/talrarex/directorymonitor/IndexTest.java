/*
 * Checks the value GetIndexValue builds for each index type: from a file's path, name or date,
 * from constants with regex and mask, and from XML, INI and XMLEncoder files. It also covers the
 * must-equal flag and the /ddd letter codes. A non-null id gives "id;value" and a null id the
 * value alone.
 */
package com.talrarex.directorymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IndexTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An Index of the given type; the other settings are those a caller leaves empty. */
	private static Index index(String id, String type) {
		// The 8th argument is the index string and the last the value to compare with, as
		// mustBeEqual shows; the rest stay 0, null or false.
		return new Index(id, "name", type, true, 0, 0, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null, false, null, null, null);
	}

	private static void write(File f, String text) throws Exception {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void valuesFromPathAndName() throws Exception {
		File f = new File(tmp.newFolder("dir"), "scan_2024_07.tif");
		write(f, "x");
		// GregorianCalendar months start at 0, so 2 is March and FileDate gives 2024/3/5.
		f.setLastModified(new GregorianCalendar(2024, 2, 5, 12, 0).getTimeInMillis());

		Index i = index("I", "PathSegment");
		// length - 1 is the position of the file name in the split path; with it the expected
		// value is dir, the folder holding the file.
		i.setNPathSegment(f.getAbsolutePath().split(File.separator).length - 1);
		assertEquals("I;dir", i.GetIndexValue(f));
		i = index(null, "FileSegment");
		i.setSFileSeparator("_");
		// Segments count from 1: scan_2024_07 split at _ gives scan, 2024 and 07, so 2 selects
		// 2024.
		i.setNFileSegment(2);
		assertEquals("2024", i.GetIndexValue(f));
		assertEquals("scan_2024_07", index(null, "FileName").GetIndexValue(f));
		assertEquals("tif", index(null, "Extention").GetIndexValue(f));
		assertEquals("2024/3/5", index(null, "FileDate").GetIndexValue(f));
	}

	@Test
	public void valuesWithoutFile() {
		Index i = index("I", "ConstantString");
		i.setSIndexString("abc");
		assertEquals("I;abc", i.GetIndexValue());
		assertEquals(new SimpleDateFormat("yy/MM/dd").format(new Date()), index(null, "Date").GetIndexValue());
		assertEquals("I;", index("I", "Void").GetIndexValue());
	}

	@Test
	public void regExpMaskAndQuotes() {
		Index i = index("I", "ConstantString");
		i.setSIndexString("20240115");
		i.setSRegExp("(\\d{4})(\\d{2})(\\d{2})");
		i.setSMask("$3.$2.$1");
		// The mask $3.$2.$1 reorders the groups of 20240115 into 15.01.2024. With no mask, group 1
		// is expected, and a regex that doesn't match gives an empty value.
		assertEquals("I;15.01.2024", i.GetIndexValue());
		i.setSMask(null);
		assertEquals("I;2024", i.GetIndexValue());
		i.setSRegExp("x(\\d+)");
		assertEquals("I;", i.GetIndexValue());
		i.setSRegExp(null);
		i.setSIndexString("o'brien");
		assertEquals("I;o_brien", i.GetIndexValue());
	}

	@Test
	public void mustBeEqual() {
		Index i = new Index(null, "name", "ConstantString", true, 0, 0, null, "A", null, null, null, null, null, null,
				null, null, null, null, null, null, null, false, null, null, "a");
		// Value A against compare value a is expected to set the flag true, so case is ignored.
		// Once a different value clears the flag, it stays false, even after A again, until
		// resetIndexEqual.
		i.GetIndexValue();
		assertTrue(i.getIndexEqual());
		i.setSIndexString("B");
		assertEquals("B", i.GetIndexValue());
		assertFalse(i.getIndexEqual());
		i.setSIndexString("A");
		i.GetIndexValue();
		assertFalse(i.getIndexEqual());
		i.resetIndexEqual();
		assertTrue(i.getIndexEqual());
	}

	@Test
	public void encodingAndDecoding() {
		Index i = new Index(null, "name", "ConstantString", true, 0, 0, null, "zażółć", null, null, null, null, null,
				null, null, null, null, null, null, null, null, false, "UTF-8", "ISO-8859-1", null);
		// The value's UTF-8 bytes are read back as ISO-8859-1.
		assertEquals(new String("zażółć".getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1),
				i.GetIndexValue());
	}

	private static Index xmlIndex(String tag, String attribute, boolean multiValue) {
		return new Index("I", "name", "XMLFile", true, 0, 0, null, null, null, null, null, null, null, null, null,
				null, null, tag, attribute, null, null, multiValue, null, null, null);
	}

	@Test
	public void valuesFromXMLFile() throws Exception {
		File xml = tmp.newFile("a.xml");
		write(xml, "<doc><nr typ=\"F\">12</nr><nr typ=\"K\">34</nr></doc>");
		// An empty attribute gives the text of the first nr element and a named attribute its
		// value. multiValue joins all texts with ;, and no matching element gives an empty value.
		assertEquals("I;12", xmlIndex("nr", "", false).GetIndexValue(null, xml));
		assertEquals("I;F", xmlIndex("nr", "typ", false).GetIndexValue(null, xml));
		assertEquals("I;12;34", xmlIndex("nr", null, true).GetIndexValue(null, xml));
		assertEquals("I;", xmlIndex("brak", null, true).GetIndexValue(null, xml));
	}

	@Test
	public void valueFromINIFileBesideDocument() throws Exception {
		File tif = tmp.newFile("a.tif");
		Index i = index("NrFaktury", "INIFile");
		// The INI file is the document's name with .txt; none exists yet, so the value is empty.
		assertEquals("NrFaktury;", i.GetIndexValue(tif));
		write(tmp.newFile("a.txt"), "[inne]\nNrFaktury=zle\nNumer=7\n\n[wlasnosci]\n; uwaga\nNrFaktury = FV/1/2024\n");
		// By default section wlasnosci and the property named by the id are read, so NrFaktury in
		// section inne is passed over.
		assertEquals("NrFaktury;FV/1/2024", i.GetIndexValue(tif));
		i = new Index("NrFaktury", "name", "INIFile", true, 0, 0, null, null, null, null, null, null, null, null, null,
				null, null, null, null, "inne", "Numer", false, null, null, null);
		assertEquals("NrFaktury;7", i.GetIndexValue(tif));
		File dir = tmp.newFolder("2024.07");
		write(new File(dir, "b.txt"), "[wlasnosci]\nNrFaktury=FV/2\n");
		// A dot in the folder name does not change the .txt name taken from b.tif.
		assertEquals("NrFaktury;FV/2", index("NrFaktury", "INIFile").GetIndexValue(new File(dir, "b.tif")));
	}

	@Test
	public void valueFromBarcodeXML() throws Exception {
		File xmlDir = tmp.newFolder("xml");
		File backupDir = tmp.newFolder("backup");
		Map<Integer, String> codes = new HashMap<Integer, String>();
		codes.put(1, "A1");
		codes.put(2, "B2");
		XMLEncoder encoder = new XMLEncoder(new FileOutputStream(new File(xmlDir, "a.xml")));
		encoder.writeObject(codes);
		encoder.close();

		// The XML file is found in xmlDir by the document's base name, and the value is read for
		// key 2. After reading, the file is expected to be moved to backupDir, so a second call
		// finds nothing.
		Index i = new Index("I", "name", "Barcode2D", true, 0, 0, null, null, null, null, null, null,
				xmlDir.getAbsolutePath(), "2", backupDir.getAbsolutePath(), "true", "true", null, null, null, null,
				false, null, null, null);
		assertEquals("I;B2", i.GetIndexValue(new File(tmp.getRoot(), "a.tif")));
		assertTrue(new File(backupDir, "a.xml").exists());
		assertFalse(new File(xmlDir, "a.xml").exists());
		assertEquals("I;", i.GetIndexValue(new File(tmp.getRoot(), "a.tif")));
		encoder = new XMLEncoder(new FileOutputStream(new File(xmlDir, "b.xml")));
		encoder.writeObject(codes);
		encoder.close();
		assertEquals("I;B2", i.GetIndexValue(new File(tmp.getRoot(), "b.jpeg")));
	}

	@Test
	public void javaUTF8Codes() {
		String sLetters = "ąćęłńóśźżĄĆĘŁŃÓŚŹŻ";
		// ASCII letters stay, and each other letter becomes / and its code point in three decimal
		// digits: ż, U+017C, is /380.
		assertEquals("Za/380/243/322/263", Index.encodeJavaUTF8String("Zażółć"));
		assertTrue(Index.encodeJavaUTF8String(sLetters).matches("(/\\d{3}){18}"));
		assertEquals(sLetters, Index.decodeJavaUTF8String(Index.encodeJavaUTF8String(sLetters)));
	}
}
