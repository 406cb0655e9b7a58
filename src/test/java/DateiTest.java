/*
 * Checks Datei directly on small temporary files built byte by byte. The tests cover search with
 * overlapping matches and rejection of partial bytes, comparison limited to the common length,
 * insertion and deletion at both ends, text forms of bytes from 0x80 up, and unsigned
 * little-endian word reads.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Die Regeln, auf denen Suchen, Vergleichen, Bearbeiten und die Erklärung der Bytes beruhen.
public class DateiTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	Datei datei(int... werte) throws Exception {
		byte[] b = new byte[werte.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) werte[i];
		File f = ordner.newFile();
		Files.write(f.toPath(), b);
		return new Datei(f);
	}

	@Test
	public void sucheZaehltUeberlappendeTrefferUndVerwirftHalbeBytes() throws Exception {
		Datei d = datei(0xAA, 0xAA, 0xAA, 0x01);
		// AA AA AA matches AAAA at offsets 0 and 1, overlapping; bytes 0 to 2 are marked and byte
		// 3 is not.
		assertEquals(2, d.search("AAAA", 2));
		assertEquals("1110", "" + d.getSearchByte(0) + d.getSearchByte(1) + d.getSearchByte(2) + d.getSearchByte(3));
		assertEquals(1, d.search("01", 2));
		// A new search replaces the earlier marks.
		assertEquals(0, d.getSearchByte(0));
		// Patterns that do not fill whole bytes, three hex digits or seven bits, give -1.
		assertEquals(-1, d.search("AAA", 2));
		assertEquals(-1, d.search("1010101", 1));
		// A pattern longer than the file gives 0 matches, not an error.
		assertEquals(0, d.search("01AAAAAAAA", 2));
	}

	@Test
	public void vergleichNurUeberDieGemeinsameLaenge() throws Exception {
		Datei d = datei(1, 2, 3);
		File kuerzer = ordner.newFile();
		Files.write(kuerzer.toPath(), new byte[] { 9, 2 });
		// Only two bytes are compared: 1,2 against 9,2 differ once.
		assertEquals(1, d.compare(kuerzer));
		File laenger = ordner.newFile();
		Files.write(laenger.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		assertEquals(0, d.compare(laenger));
		assertEquals(0, d.getSearchByte(0));
		assertEquals(0, d.compare(ordner.newFile()));
		// A missing file gives -1, while an empty file compares as 0 differences.
		assertEquals(-1, d.compare(new File(ordner.getRoot(), "fehlt")));
	}

	@Test
	public void einfuegenUndLoeschenAnBeidenEnden() throws Exception {
		Datei d = datei(1, 2, 3);
		d.insertByte(0);
		// After the first insert the length is 4, so index 4 appends a zero byte at the end.
		d.insertByte(4);
		assertEquals("0001020300", d.getHex());
		d.deleteByte(4);
		d.deleteByte(0);
		assertEquals("010203", d.getHex());
		// Past the end the hex text is empty.
		assertEquals("", d.getByteHex(3));
	}

	@Test
	public void textNegativerBytes() throws Exception {
		Datei d = datei(0x80, 0xFF, 0x05);
		// 0x80 is negative as a Java byte, yet yields exactly eight binary digits.
		assertEquals("10000000", d.getByteBinary(0));
		assertEquals("11111111", d.getByteBinary(1));
		assertEquals("00000101", d.getByteBinary(2));
		assertEquals("80FF05", d.getHex());
		// Byte 0xFF is shown as character U+00FF.
		assertEquals("\u00ff", d.getByteChar(1));
		d.setByteBinary(0, "11111110");
		d.setByteHex(1, "7F");
		assertEquals("FE7F05", d.getHex());
	}

	@Test
	public void wordUndDwordLittleEndianOhneVorzeichen() throws Exception {
		Datei d = datei(0x01, 0x02, 0xFF, 0x80);
		// The low byte comes first, and 0x80FF stays positive.
		assertEquals(0x0201, d.getWORD(0));
		assertEquals(0x80FF, d.getWORD(2));
		assertEquals(0x80FF0201, d.getDWORD(0));
	}
}
