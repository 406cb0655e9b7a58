import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

//Dateiklasse zum Abspeichern und Durchsuchen der Bytes

public class Datei {
	int ib = 0;
	int iLength = 0;
	/**
	 * Both arrays have a fixed size, so a file is held only up to 10,000,000 bytes. searchBuffer
	 * marks with 1 the bytes that belong to a search hit or a compare difference.
	 */
	byte[] buffer = new byte[10000000];
	byte[] searchBuffer = new byte[10000000];
	String dateiname = "";
	String pfad = "";

	/**
	 * Konstruktor ohne Datei
	 */
	public Datei() {
		dateiname = "unbenannt.txt";
		pfad = dateiname;
	}
	
	
	/**
	 * Konstruktor mit Datei
	 * 
	 * @param file
	 */
	public Datei(File file) {
		try {
			FileInputStream inFile = new FileInputStream(file);
			// A single read call is made. iLength is the count it returned, and only the first
			// iLength bytes are treated as content. If opening fails, iLength stays 0.
			iLength = inFile.read(buffer);
			// -> leere Datei liefert -1
			if (iLength < 0)
				iLength = 0;
			for (int i = 0; i < iLength; i++)
				searchBuffer[i] = 0;
			inFile.close();
			dateiname = file.getName();
			pfad = file.getAbsolutePath();
		} catch (Exception ex) {
			System.out.println("Fehler beim Dateiöffnen");
		}
	}

	/**
	 * Speichern der Buffer unter neuem Namen
	 * 
	 * @param file
	 * @return false, wenn nicht gespeichert werden konnte
	 */
	public boolean saveFile(File file) {
		try {
			FileOutputStream outFile = new FileOutputStream(file);
			// Only the first iLength bytes are written. The name and path change only after the
			// write succeeded.
			outFile.write(buffer, 0, iLength);
			outFile.close();
			dateiname = file.getName();
			pfad = file.getAbsolutePath();
		} catch (Exception ex) {
			System.out.println("Fehler beim Dateiöffnen");
			return false;
		}
		return true;
	}
	/**
	 * Abfrage des Dateinamens
	 * 
	 * @return
	 */
	public String getFileName() {
		return dateiname;
	}

	
	/**
	 * Abfrage des Pfadnamens
	 * 
	 * @return
	 */
	public String getPathName() {
		return pfad;
	}

	
	/**
	 * Abfrage des gesamten Byte-Arrays
	 * 
	 * @return
	 */
	public byte[] getByteArray() {
		return buffer;
	}

	
	/**
	 * Abfrage eines Bytes in binärer Form
	 * 
	 * @param i (Position)
	 * @return
	 */
	public String getByteBinary(int i) {
		String p;
		String s = "";
		if (i < iLength) {
			byte c = buffer[i];
			// toBinaryString sign-extends negative bytes to 32 digits, so only the low 8 are kept.
			// For example, -1 gives "11111111", and 5 is padded to "00000101".
			s = Integer.toBinaryString(c);
			p = "00000000";
			if (s.length() == 32)
				s = s.substring(24);
			s = p.substring(0, 8 - s.length()) + s;
		}
		return s;
	}

	
	/**
	 * Bearbeiten eines Bytes in binärer Form
	 * 
	 * @param i
	 * @param s
	 */
	public void setByteBinary(int i, String s) {
		if (i < iLength) {
			buffer[i] = (byte) Integer.parseInt(s, 2);
		}
	}

	
	/**
	 * Abfrage eines Bytes in hexadezimaler Form
	 * 
	 * @param i
	 * @return
	 */
	public String getByteHex(int i) {
		String s = "";
		if (i < iLength) {
			byte c = buffer[i];
			s = Integer.toHexString(c);
			s = s.toUpperCase();
			if (s.length() < 2)
				s = "0" + s;
			// A negative byte gives eight hex digits. For example, -128 becomes "FFFFFF80", which
			// is cut to "80".
			if (s.length() == 8) s = s.substring(6);
		}
		return s;
	}

	
	/**
	 * Bearbeiten eines Bytes in hexadezimaler Form
	 * 
	 * @param i
	 * @param s
	 */
	public void setByteHex(int i, String s) {
		if (i < iLength) {
			buffer[i] = (byte) Integer.parseInt(s, 16);
		}
	}

	
	/**
	 * Abfrage eines Bytes als ASCII-Wert
	 * 
	 * @param i
	 * @return
	 */
	public String getByteChar(int i) {
		String s = "";
		if (i < iLength) {
			int j = 0xff & buffer[i];
			s = "" + (char) j;
			
		}
		return s;
	}
	

	/**
	 * Bearbeiten eines Bytes als ASCII-Wert
	 * 
	 * @param i
	 * @param c
	 */
	public void setByteChar(int i, char c) {
		if (i < iLength) {
			buffer[i] = (byte) c;
		}
	}

	
	/** 
	 * Abfrage des signed Byte-Wertes
	 * 
	 * @param i
	 * @return
	 */
	public byte getByte(int i){
		if (i < iLength) {
			return buffer[i];
		}else{
			return 0;
		}
	}
	

	/**
	 * Abfrage des unsigned Byte-Wertes
	 * 
	 * @param i
	 * @return
	 */
	public int getUnsignedInt(int i){
		
		// Rebuilds the unsigned value from the low 7 bits plus the sign bit. For example, -1 gives
		// 127+128 = 255.
		return (buffer[i]&0x7F)+((buffer[i]<0)?128:0);
		
	}
	

	/**
	 * Abfrage von 4 Byte als DWORD
	 * 
	 * @param i
	 * @return
	 */
	public int getDWORD(int i){
		
		// Little-endian: the byte at i is the lowest. For example, bytes 01 02 00 00 give 1 +
		// 256*2 = 513.
		return getUnsignedInt(i)+
				256*(getUnsignedInt(i+1)+
				256*(getUnsignedInt(i+2)+
				256*getUnsignedInt(i+3)));	
		
	}
	

	/**
	 * Abfrage von 2 Byte als WORD
	 * 
	 * @param i
	 * @return
	 */
	public int getWORD(int i){
		
		return getUnsignedInt(i)+
				256*getUnsignedInt(i+1);	
	}
	

	/**
	 * Abfrage des Search-Buffers
	 * 
	 * @param i
	 * @return
	 */
	public byte getSearchByte(int i) {
		return searchBuffer[i];
	}

	
	/**
	 * Abfrage der gesamten Buffer als binäre Zeichenkette
	 * 
	 * @return
	 */
	public String getBinary() {
		String s = "";
		for (int i = 0; i < iLength; i++)
			s = s + getByteBinary(i);
		return s;
	}

	
	/**
	 * Abfrage der gesamten Buffer als hexadezimale Zeichenkette
	 * 
	 * @return
	 */
	public String getHex() {
		String s = "";
		for (int i = 0; i < iLength; i++)
			s = s + getByteHex(i);
		return s;
	}

	
	/**
	 * Abfrage der Länge
	 * 
	 * @return
	 */
	public int getLength() {
		return iLength;
	}

	
	/**
	 * Einfügen eines Bytes
	 * 
	 * @param pos
	 */
	public void insertByte(int pos) {
		// Shifts from the end downwards so that each byte is moved before it is overwritten. The
		// new byte is 0.
		for (int i = iLength; i >= pos; i--)
			buffer[i + 1] = buffer[i];
		buffer[pos] = 0;
		iLength++;
	}

	
	/**
	 * Löschen eines Bytes
	 * 
	 * @param pos
	 */
	public void deleteByte(int pos) {
		for (int i = pos; i < iLength; i++)
			buffer[i] = buffer[i + 1];
		buffer[iLength] = 0;
		iLength--;
	}

	public int search(String s, int modus) {
		byte[] searchBytes = new byte[s.length()];
		int searchLength = 0;
		int treffer;
		int laenge = 0;

		for (int i = 0; i < iLength; i++) {
			searchBuffer[i] = 0;
		}

		if (modus == 1)
			laenge = 8;
		if (modus == 2)
			laenge = 2;
		if (modus == 3)
			laenge = 1;
		int i = 0;

		// Erzeugen des Suchbuffers
		while (s.length() >= laenge) {
			if (modus == 1) {
				searchBytes[i] = (byte) Integer.parseInt(s.substring(0, 8), 2);
			}
			if (modus == 2) {
				searchBytes[i] = (byte) Integer.parseInt(s.substring(0, 2), 16);
			}
			if (modus == 3) {
				searchBytes[i] = (byte) s.charAt(0);
			}
			if (s.length() > laenge)
				s = s.substring(laenge);
			else
				s = "";
			i++;
		}

		searchLength = i;

		// -> Muster suchen
		if (s.length() == 0) {
			// -> Suche nach Byte-Mustern (nur genaue Übereinstimmung)
			treffer = 0;
			int j = 0;
			int gefunden = 0;
			// The start advances by one, so overlapping matches are each counted. For example, AA
			// AA in AA AA AA gives 2.
			while (j <= iLength - searchLength) {
				gefunden = 1;
				i = 0;
				while (i < searchLength && gefunden == 1) {
					if (buffer[j + i] == searchBytes[i]) {
						gefunden = 1;
					} else
						gefunden = 0;
					i++;
				}
				if (gefunden == 1) {
					for (i = 0; i < searchLength; i++)
						searchBuffer[j + i] = 1;
					treffer++;
				}
				j++;
			}
		} else {
			treffer = -1;
		}

		return treffer;
	}

	
	/**
	 * Vergleich mit einer anderen Datei
	 * 
	 * @param file
	 * @return
	 */
	public int compare(File file){
		
		int unterschiede =0;
		int cLength = 0;
		byte[] cbuffer = new byte[10000000];
		for (int i = 0; i < iLength; i++) {
			searchBuffer[i] = 0;
		}
		
		try {
			FileInputStream inFile = new FileInputStream(file);
			cLength = inFile.read(cbuffer);
			inFile.close();			
			// Only the common prefix is compared; bytes past the shorter length are not counted.
			// An empty comparison file returns -1 from read, so the result is 0.
			if (iLength < cLength) cLength = iLength;
			for (int i = 0; i < cLength; i++) {
				if (buffer[i] != cbuffer[i]) {
					searchBuffer[i]=1;
					unterschiede++;
				}
			}
		} catch (Exception ex) {
			System.out.println("Fehler beim Dateiöffnen");
			unterschiede =-1;
		}
		
		
		return unterschiede;
		
	}
	
}
