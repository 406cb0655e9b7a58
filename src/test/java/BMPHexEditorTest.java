/*
 * Drives the editor end to end through its real Swing window. Each test starts the program through
 * main on the event thread, finds the showing frame, and takes the editor and image views out of
 * the content pane's BorderLayout. Menu items are clicked from a queued event-thread task, so the
 * modal dialogs they open can be answered from the test thread. Helpers find the showing dialog,
 * fill in its file chooser or option pane, and then wait on a latch until the click has returned.
 * Keys and mouse events are dispatched straight to the components and followed by a synchronous
 * repaint, and assertions read the file's bytes, public view fields and label texts.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Jede Aufgabe des Programms einmal durch das echte Fenster, so wie BMPHexEditor.main es startet.
public class BMPHexEditorTest {

	/**
	 * Each test gets fresh files that are removed afterwards, so names like ten.bmp can be reused
	 * across tests.
	 */
	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	BMPHexEditor fenster;
	Edit edit;
	Bild bild;
	/**
	 * Created anew by every menue call and counted down once doClick has returned; fertig waits on
	 * it.
	 */
	CountDownLatch laeuft;

	@Before
	public void starten() throws Exception {
		// invokeAndWait returns only after main has run on the event thread, so the frame exists
		// for the lookup below.
		SwingUtilities.invokeAndWait(() -> BMPHexEditor.main(new String[0]));
		// getFrames can still list frames disposed by earlier tests, so only a frame that is
		// showing is taken.
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && f instanceof BMPHexEditor)
				fenster = (BMPHexEditor) f;
		// The centre area holds a scroll pane whose view is the editor, and the line-end area
		// holds one whose view is the image; these casts fail if that layout changes.
		edit = (Edit) ((JScrollPane) bereich(BorderLayout.CENTER)).getViewport().getView();
		bild = (Bild) ((JScrollPane) bereich(BorderLayout.LINE_END)).getViewport().getView();
	}

	@After
	public void schliessen() throws Exception {
		// Disposing every window, dialogs included, keeps dialog() and the frame lookup of the
		// next test from finding leftovers.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	// ---------- Hilfsmittel ----------

	Component bereich(String lage) {
		return ((BorderLayout) fenster.getContentPane().getLayout()).getLayoutComponent(lage);
	}

	// Text des Labels an Stelle i im Titelbereich (0 Dateiname, 2 Modus)
	String oben(int i) {
		return ((JLabel) ((Container) bereich(BorderLayout.PAGE_START)).getComponent(i)).getText();
	}

	// Text des Labels, das in der Infozeile hinter dem Titel steht
	String info(String titel) {
		// The labels are scanned in container order, and the first JLabel after the one whose text
		// equals titel is returned; for example, "Bedeutung:" yields the value label next to it.
		Container zeile = (Container) bereich(BorderLayout.PAGE_END);
		boolean gefunden = false;
		for (Component c : zeile.getComponents()) {
			if (gefunden && c instanceof JLabel)
				return ((JLabel) c).getText();
			// Once set, gefunden stays true, so non-label components between title and value are
			// skipped.
			gefunden |= c instanceof JLabel && ((JLabel) c).getText().equals(titel);
		}
		throw new AssertionError("kein Label " + titel);
	}

	// drückt den Menüeintrag; Dialoge, die er öffnet, werden danach beantwortet
	void menue(String eintrag) {
		laeuft = new CountDownLatch(1);
		// invokeLater rather than invokeAndWait, because doClick blocks inside a modal dialog's
		// own event loop and the test thread must stay free to answer that dialog.
		SwingUtilities.invokeLater(() -> {
			// Walks menu bar, menu, popup and items, three levels deep, and clicks every item
			// whose text matches.
			for (MenuElement m : fenster.getJMenuBar().getSubElements())
				for (MenuElement p : m.getSubElements())
					for (MenuElement e : p.getSubElements())
						if (((JMenuItem) e).getText().equals(eintrag))
							((JMenuItem) e).doClick();
			// Reached only after doClick has returned, that is, after any modal dialog it opened
			// has been closed.
			laeuft.countDown();
		});
	}

	// wartet, bis der Menüeintrag fertig ist, und lässt den Editor zeichnen
	void fertig() throws Exception {
		// Fails after 10 seconds instead of hanging when a dialog was left unanswered.
		assertTrue(laeuft.await(10, TimeUnit.SECONDS));
		zeichnen();
	}

	void klicke(String eintrag) throws Exception {
		menue(eintrag);
		fertig();
	}

	void zeichnen() throws Exception {
		// Forces a synchronous paint of the visible area on the event thread before the next
		// assertion reads state.
		SwingUtilities.invokeAndWait(() -> edit.paintImmediately(edit.getVisibleRect()));
	}

	JDialog dialog() throws Exception {
		// Polls up to 200 times at 50 ms, about 10 seconds, because the modal dialog appears
		// asynchronously after the queued click.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					return (JDialog) w;
			Thread.sleep(50);
		}
		throw new AssertionError("kein Dialog");
	}

	static <T> T teil(Container c, Class<T> art) {
		for (Component k : c.getComponents()) {
			// Depth-first search that returns the first component of the requested class in the
			// tree, or null when there is none.
			T t = art.isInstance(k) ? art.cast(k) : k instanceof Container ? teil((Container) k, art) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	void waehle(File datei) throws Exception {
		JFileChooser auswahl = teil(dialog(), JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			auswahl.setSelectedFile(datei);
			// Closes the chooser's dialog as if the user had pressed its approve button with this
			// file selected.
			auswahl.approveSelection();
		});
	}

	// liest die Meldung des offenen Dialogs und bestätigt sie
	String meldung() throws Exception {
		JOptionPane meldung = teil(dialog(), JOptionPane.class);
		// Setting the value closes the message dialog; its text is read afterwards from the same
		// pane.
		SwingUtilities.invokeAndWait(() -> meldung.setValue(JOptionPane.OK_OPTION));
		return meldung.getMessage().toString();
	}

	void eingeben(String text) throws Exception {
		JOptionPane eingabe = teil(dialog(), JOptionPane.class);
		SwingUtilities.invokeAndWait(() -> {
			// The input value is set before the value, because setting the value closes the input
			// dialog.
			eingabe.setInputValue(text);
			eingabe.setValue(JOptionPane.OK_OPTION);
		});
	}

	String suche(String text) throws Exception {
		// The order matters: the click is queued, the input dialog is answered, then the result
		// message is confirmed, and only then is the latch awaited.
		menue("Suchen");
		eingeben(text);
		String meldung = meldung();
		fertig();
		return meldung;
	}

	String vergleiche(File datei) throws Exception {
		menue("Dateivergleich");
		waehle(datei);
		String meldung = meldung();
		fertig();
		return meldung;
	}

	void oeffne(File datei) throws Exception {
		menue("Öffnen");
		waehle(datei);
		fertig();
	}

	// eine Taste wie von der Tastatur: erst gedrückt, dann getippt
	void taste(int code, char zeichen) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// KEY_PRESSED carries the key code; KEY_TYPED with VK_UNDEFINED follows only for real
			// characters, so navigation keys passed with CHAR_UNDEFINED send just the press.
			edit.dispatchEvent(new KeyEvent(edit, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, zeichen));
			if (zeichen != KeyEvent.CHAR_UNDEFINED)
				edit.dispatchEvent(new KeyEvent(edit, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, zeichen));
		});
		zeichnen();
	}

	void tippe(String text) throws Exception {
		for (char c : text.toCharArray())
			taste(KeyEvent.getExtendedKeyCodeForChar(c), c);
	}

	void klickeByte(int i) throws Exception {
		// Clicks one pixel inside the byte's cell: the column is i % proZeile times breite and the
		// row is i / proZeile times hoehe.
		SwingUtilities.invokeAndWait(() -> edit.dispatchEvent(new MouseEvent(edit, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, (i % edit.proZeile) * edit.breite + 1, (i / edit.proZeile) * edit.hoehe + 1,
				1, false, MouseEvent.BUTTON1)));
		zeichnen();
	}

	byte[] bytes() {
		Datei d = edit.getDatei();
		// Copies only the first getLength bytes of the file's array, so the comparisons see
		// exactly the file content.
		return Arrays.copyOf(d.getByteArray(), d.getLength());
	}

	// ein 10x6-Bild mit 24 Bit pro Pixel: Zeilen von 30 Bytes, gespeichert auf 32 aufgefüllt
	File bmp(File datei) throws Exception {
		// Pixel (4,2), counted from zero, lies in stored row 3 because BMP rows run bottom-up;
		// after the 54-byte header its blue byte is 54 + 3*32 + 4*3 = 162, holding 0x56.
		BufferedImage b = new BufferedImage(10, 6, BufferedImage.TYPE_INT_RGB);
		b.setRGB(4, 2, 0x123456);
		ImageIO.write(b, "bmp", datei);
		return datei;
	}

	File bmp() throws Exception {
		return bmp(new File(ordner.getRoot(), "ten.bmp"));
	}

	// 9x3 Pixel, 4 Bit pro Pixel mit Farbpalette: Zeilen von 5 Bytes, gespeichert auf 8 aufgefüllt
	File bmp4() throws Exception {
		byte[] grau = new byte[16];
		for (int i = 0; i < 16; i++)
			grau[i] = (byte) (i * 16);
		File f = new File(ordner.getRoot(), "neun.bmp");
		// A 4-bit palette image is written with 4 bits per pixel; after 54 header bytes and 16*4
		// palette bytes, the pixel data starts at byte 118 (zero-based).
		ImageIO.write(new BufferedImage(9, 3, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, grau, grau, grau)), "bmp", f);
		return f;
	}

	// ist Byte i im Editor hellgrau hinterlegt? (unter der Grundlinie der Schrift gemessen)
	boolean grau(int i) throws Exception {
		BufferedImage b = new BufferedImage(edit.getWidth(), edit.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Paints into an off-screen image, then samples the cell's mid column two pixels below its
		// row, where a light-grey background shows and the glyphs do not reach.
		SwingUtilities.invokeAndWait(() -> edit.paint(b.getGraphics()));
		return b.getRGB((i % edit.proZeile) * edit.breite + edit.breite / 2, (i / edit.proZeile + 1) * edit.hoehe + 2) == Color.lightGray.getRGB();
	}

	File datei(String name, int... werte) throws Exception {
		// Values are truncated to their low 8 bits, so 0xFF becomes byte -1.
		byte[] b = new byte[werte.length];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) werte[i];
		File f = new File(ordner.getRoot(), name);
		Files.write(f.toPath(), b);
		return f;
	}

	// ---------- die Aufgaben ----------

	@Test
	public void start() {
		assertEquals("BMPHexEditor", fenster.getTitle());
		String menues = "";
		for (MenuElement m : fenster.getJMenuBar().getSubElements())
			menues += ((JMenuItem) m).getText() + " ";
		// The top-level menus are expected in exactly this order, each followed by one space.
		assertEquals("Datei Bearbeiten Ansicht Zoom Info ", menues);
		assertNotNull(edit);
		assertNotNull(bild);
		assertEquals("Überschreibmodus", oben(2));
		// Before any byte is chosen, the meaning label holds a single space.
		assertEquals(" ", info("Bedeutung:"));
	}

	@Test
	public void oeffnen() throws Exception {
		File f = bmp();
		oeffne(f);
		assertArrayEquals(Files.readAllBytes(f.toPath()), bytes());
		// Width 10 matches the image's own size, so the image is first shown at 100%.
		assertEquals(10, bild.image.getWidth(null));
		assertEquals("ten.bmp", oben(0));
	}

	@Test
	public void suchen() throws Exception {
		// A search without an opened file reports an error.
		assertTrue(suche("42").startsWith("Fehler bei der Suche"));

		oeffne(datei("d.bin", 0x42, 0x4D, 0x42, 0x4D, 0x42));
		// The default view is binary; 12 bits do not make whole bytes, so the pattern is rejected.
		assertTrue(suche("01000010 0100").startsWith("Fehler bei der Suche"));
		// 0x42 0x4D is found at offsets 0 and 2; bytes 0 to 3 are marked, and byte 4 is not.
		assertEquals("Gesuchte Bytes wurden 2 mal gefunden.", suche("0100001001001101"));
		assertEquals(1, edit.getDatei().getSearchByte(3));
		assertEquals(0, edit.getDatei().getSearchByte(4));

		klicke("Hexadezimaldarstellung");
		// Hex patterns may contain spaces and either case; 4D 42 4D matches only at offset 1, so
		// byte 0 stays unmarked.
		assertEquals("Gesuchte Bytes wurden 1 mal gefunden.", suche("4d 42 4D"));
		assertEquals(0, edit.getDatei().getSearchByte(0));

		klicke("ASCII-Darstellung");
		assertEquals("Gesuchte Bytes wurden nicht gefunden.", suche("MM"));
	}

	@Test
	public void vergleichen() throws Exception {
		File kurz = datei("kurz.bin", 1, 9, 3);
		// Comparing without an opened file reports an error.
		assertTrue(vergleiche(kurz).startsWith("Fehler beim Vergleich"));

		oeffne(datei("lang.bin", 1, 2, 3, 4, 5));
		// Only the common length of 3 is compared: 1,2,3 against 1,9,3 differs at index 1, which
		// gets marked.
		assertEquals("1 Bytes unterscheiden sich.", vergleiche(kurz));
		assertEquals(1, edit.getDatei().getSearchByte(1));
		// The extra sixth byte lies beyond the opened file's length, so nothing differs.
		assertEquals("Keine Unterschiede gefunden.", vergleiche(datei("gleich.bin", 1, 2, 3, 4, 5, 6)));
	}

	@Test
	public void einfuegenUndUeberschreiben() throws Exception {
		oeffne(datei("d.bin", 0x11, 0x22));
		klicke("Hexadezimaldarstellung");
		klicke("Einfügemodus wählen");
		assertEquals("Einfügemodus", oben(2));
		// In insert mode two hex digits create a new byte 0xAB at cursor 0 and shift 11 and 22
		// right.
		tippe("AB");
		assertArrayEquals(new byte[] { (byte) 0xAB, 0x11, 0x22 }, bytes());

		klicke("Überschreibemodus wählen");
		assertEquals("Überschreibemodus", oben(2));
		// The cursor is now on index 1, so CD replaces 0x11 instead of inserting.
		tippe("CD");
		assertArrayEquals(new byte[] { (byte) 0xAB, (byte) 0xCD, 0x22 }, bytes());
	}

	@Test
	public void ansicht() throws Exception {
		oeffne(datei("d.bin", 0x42));
		String[] eintraege = { "Hexadezimaldarstellung", "ASCII-Darstellung", "Binärdarstellung" };
		int[] zeichenProByte = { 2, 1, 8 };
		for (int i = 0; i < 3; i++) {
			klicke(eintraege[i]);
			// anzahl is the number of characters shown per byte in each view.
			assertEquals(eintraege[i], zeichenProByte[i], edit.anzahl);
		}
	}

	@Test
	public void zoom() throws Exception {
		oeffne(bmp());
		klicke("Zoom 400%");
		assertEquals(40, bild.image.getWidth(null));
		// 44 = 6 rows * 4 + 20, which fits the 10-pixel offset used when clicking pixels.
		assertEquals(44, bild.getPreferredSize().height);
		klicke("Zoom 200%");
		assertEquals(20, bild.image.getWidth(null));
	}

	@Test
	public void info() throws Exception {
		menue("Info");
		assertTrue(meldung().startsWith("Autor:"));
		fertig();
	}

	@Test
	public void bytesBearbeiten() throws Exception {
		oeffne(bmp());
		int laenge = bytes().length;
		// In the default binary view, eight digits replace byte 0 with 0x41 and move the cursor to
		// 1; the header no longer starts with BM, so no image is shown.
		tippe("01000001");
		assertEquals(0x41, bytes()[0]);
		assertEquals(1, edit.pos);
		assertNull("BM zu AM: kein Bild mehr", bild.image);

		klicke("Hexadezimaldarstellung");
		klickeByte(0);
		tippe("42");
		assertNotNull(bild.image);
		// PageDown moves the cursor one past the last byte, where typing appends a byte.
		taste(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
		assertEquals(laenge, edit.pos);
		tippe("F");
		assertEquals(laenge + 1, bytes().length);
		// A single hex digit fills the high nibble, so F gives 0xF0.
		assertEquals((byte) 0xF0, bytes()[laenge]);
	}

	@Test
	public void loeschenUndBewegen() throws Exception {
		oeffne(datei("d.txt", 'a', 'b', 'c', 'd', 'e'));
		klicke("ASCII-Darstellung");
		klickeByte(2);
		// Delete removes the byte under the cursor ('c'); Backspace then removes the one before it
		// ('b') and moves the cursor to 1.
		taste(KeyEvent.VK_DELETE, (char) 127);
		assertEquals("abde", new String(bytes()));
		taste(KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals("ade", new String(bytes()));
		assertEquals(1, edit.pos);

		taste(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		taste(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
		// At position 0, Backspace has nothing before it and the cursor stays at 0.
		taste(KeyEvent.VK_BACK_SPACE, '\b');
		assertEquals(0, edit.pos);
		taste(KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
		assertEquals(3, edit.pos);
		// Delete at position 3, past the last byte, leaves "ade" unchanged.
		taste(KeyEvent.VK_DELETE, (char) 127);
		assertEquals("ade", new String(bytes()));
		taste(KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED);
		taste(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
		assertEquals(1, edit.pos);
	}

	@Test
	public void pixelImBildAnklicken() throws Exception {
		oeffne(bmp());
		klicke("Zoom 1600%");
		// Mitte des Pixels (5/3)
		SwingUtilities.invokeAndWait(() -> bild.dispatchEvent(new MouseEvent(bild, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 10 + 4 * 16 + 8, 10 + 2 * 16 + 8, 1, false, MouseEvent.BUTTON1)));
		zeichnen();
		assertEquals(162, edit.pos);
		assertEquals(0x56, bytes()[162]);
		assertEquals("Byte 163 Farbe des Pixels an Pos (5/3) (Blauanteil)", info("Bedeutung:"));
		assertEquals(5, bild.posx);
		assertEquals(3, bild.posy);
	}

	@Test
	public void speichern() throws Exception {
		File f = bmp(new File(ordner.newFolder("a"), "ten.bmp"));
		oeffne(f);
		// The comparison uses a file in folder b; the save chooser is still expected to preselect
		// the opened file f.
		vergleiche(datei(ordner.newFolder("b").getName() + "/anders.bin", 0x42));
		// In binary view, a 1 as first digit sets the top bit: 0x42 becomes 0xC2.
		tippe("1");

		menue("Speichern");
		JFileChooser auswahl = teil(dialog(), JFileChooser.class);
		assertEquals(f, auswahl.getSelectedFile());
		waehle(auswahl.getSelectedFile());
		fertig();
		assertArrayEquals(bytes(), Files.readAllBytes(f.toPath()));
		assertEquals((byte) 0xC2, bytes()[0]);

		File neu = new File(ordner.getRoot(), "neu.bmp");
		menue("Speichern");
		waehle(neu);
		fertig();
		assertArrayEquals(bytes(), Files.readAllBytes(neu.toPath()));
		assertEquals("neu.bmp", oben(0));

		menue("Speichern");
		// The folder fehlt does not exist, so saving fails and the file name label stays
		// unchanged.
		waehle(new File(ordner.getRoot(), "fehlt/neu.bmp"));
		assertTrue(meldung().startsWith("Fehler beim Speichern"));
		fertig();
		assertEquals("neu.bmp", oben(0));
	}

	@Test
	public void neu() throws Exception {
		oeffne(bmp());
		klicke("Neu");
		assertEquals("unbenannt.txt", oben(0));
		assertEquals(0, bytes().length);
		assertNull(bild.image);
		klicke("Hexadezimaldarstellung");
		// Typing into an empty file appends bytes, and the image view works on the same Datei
		// object.
		tippe("424D");
		assertArrayEquals(new byte[] { 0x42, 0x4D }, bytes());
		assertEquals(edit.getDatei(), bild.file);
	}

	@Test
	public void byteErklaeren() throws Exception {
		oeffne(bmp4());
		klickeByte(0);
		assertEquals("01000010", info("Binär:"));
		assertEquals("42", info("Hexadezimal:"));
		assertEquals("B", info("ASCII-Code:"));
		assertEquals("Byte 1+2 immer 'BM' zur Kennzeichnung eines BMP-Bildes", info("Bedeutung:"));
		// Bytes 0 and 1 form the BM field and are both highlighted; byte 2 is not.
		assertTrue(grau(1));
		assertFalse(grau(2));

		// Zero-based 27 is the 28th byte; the planes field covers 1-based 27+28, so indices 26 and
		// 27 are highlighted.
		klickeByte(27);
		assertEquals("Byte 27+28: Anzahl der Farbebenen: 1 (immer 1)", info("Bedeutung:"));
		assertTrue(grau(26));
		assertFalse(grau(28));

		// The palette starts at index 54, so entry 1 spans 58 to 61 and 59 is its second, green
		// byte.
		klickeByte(59);
		assertEquals("Byte 60 Farbe Nr. 1 der Palette  (Grünanteil)", info("Bedeutung:"));
		assertTrue(grau(58) && grau(61));
		assertFalse(grau(62));

		klickeByte(118);
		// The first stored row is the bottom row, y = 3, and each byte holds two 4-bit pixels.
		assertEquals("Byte 119 Farbnummer des Pixels an Pos (1/3) und des nächsten Pixels", info("Bedeutung:"));
		assertEquals(1, bild.posx);
		assertEquals(3, bild.posy);
		// 130 is byte 4 of the second stored row (y = 2), holding pixels 9 and 10.
		klickeByte(118 + 8 + 4);
		assertEquals("Byte 131 Farbnummer des Pixels an Pos (9/2) und des nächsten Pixels", info("Bedeutung:"));
	}
}
