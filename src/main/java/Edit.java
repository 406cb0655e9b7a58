import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JComponent;

/**
 * This component shows a file as a grid of bytes in binary, hex or character form, and explains
 * the BMP header field under the cursor.
 */
class Edit extends JComponent {
	Datei file;							// die anzuzeigende Datei
	int pos;							// aktuelle Position in der Datei
	int subpos;							// Unter-Position im Byte
	int modus;							// aktueller Modus (siehe BMPHexEditor)
	int ueberschreiben=1;				// Flag, ob ein Byte ergänzt oder überschrieben werden soll
	int breite,hoehe;					// Breite und Höhe der Anzeige-Symbole
	int proZeile;						// wie viele Bytes werden pro Zeile angezeigt
	int luecke;							// Lücke zwischen zwei Symolen
	int anzahl;							// wie viele Symbole werden pro Byte angezeigt
	String searchString="";				// der zu suchende String
	int searchPos=-1;					// die Position des aktuell gefundenen Strings
	BMPHexEditor parent;				// der Editor
	
	// KeyListener für Tastatur-Eingaben
	class myKeyListener implements KeyListener {
		public void keyPressed(KeyEvent e) {
			int iHeight = getSize().height;	
   			if(e.getKeyCode()==KeyEvent.VK_BACK_SPACE)  //backspace
   				delete(-1);
   			if(e.getKeyCode()==KeyEvent.VK_DELETE)  //entf
   				delete(0);
   			if(e.getKeyCode()==KeyEvent.VK_LEFT)  //Pfeil nach links
   				movePos(-1);
   			if(e.getKeyCode()==KeyEvent.VK_RIGHT)  //Pfeil nach rechts
   				movePos(1);
   			if(e.getKeyCode()==KeyEvent.VK_UP)  //Pfeil nach oben
   				movePos(-proZeile);
   			if(e.getKeyCode()==KeyEvent.VK_DOWN)  //Pfeil nach unten
   				movePos(proZeile);
   			if(e.getKeyCode()==KeyEvent.VK_PAGE_UP)  //Bild nach oben
   				movePos(-proZeile*(iHeight/hoehe));
   			if(e.getKeyCode()==KeyEvent.VK_PAGE_DOWN)  //Bild nach unten
   				movePos(proZeile*(iHeight/hoehe));
			}
		public void keyReleased(KeyEvent e) {
			}
		public void keyTyped(KeyEvent e) {
   			switch(modus) {
   			case 1:
   				if(e.getKeyChar()>='0' && e.getKeyChar()<='1')
   					modifyByte(e.getKeyChar());
	   			break;
   			case 2:
   				if(e.getKeyChar()>='0' && e.getKeyChar()<='9')
   					modifyByte(e.getKeyChar());
   				if(e.getKeyChar()>='a' && e.getKeyChar()<='f')
   					modifyByte(e.getKeyChar());
   				if(e.getKeyChar()>='A' && e.getKeyChar()<='F')
   					modifyByte(e.getKeyChar());
	   			break;
   			default:
   				if(e.getKeyChar()!=127 && e.getKeyChar()!=8)  //entf und backspace: schon in keyPressed gelöscht
   					modifyByte(e.getKeyChar());
	   			break;
   				}
   			}
	}
	
	// MouseListener für Maustastendrucke über der Anzeigefläche
	class myMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			moveToMousePos(e.getX(), e.getY());
			}
		public void mouseExited(MouseEvent e) {
			}
		public void mouseEntered(MouseEvent e) {
			}
		public void mousePressed(MouseEvent e) {
			}
		public void mouseReleased(MouseEvent e) {
			}
		}

	// Konstruktor
	public Edit(BMPHexEditor hexEditor) {
		parent = hexEditor;
		file = null;
		pos = 0;
		subpos = 0;
		addKeyListener(new myKeyListener());
		addMouseListener(new myMouseListener());
		modus = 1;
		}
		
	// Setzt die neuen Schriftmaße und Anzeigebreite für die Zeichen
	public void adjustTextMetrics() {
		int iWidth = getSize().width;
		Graphics graphics = getGraphics();
		graphics.setFont(new Font("Monospaced", Font.PLAIN, 12));
		FontMetrics fm = graphics.getFontMetrics(graphics.getFont());
		hoehe = fm.getHeight();
		switch(modus) {
			case 1:
				breite = fm.stringWidth("01010101")+4;
				luecke = 4;
				anzahl=8;
				break;
			case 2:
				breite = fm.stringWidth("FF")+4;
				luecke = 4;
				anzahl=2;
				break;
			default:
				breite = fm.stringWidth("F");
				luecke = 0;
				anzahl=1;
				break;
			}
		// This is the number of whole cells that fit across the current width.
		proZeile = iWidth/breite;
		}
	
	// Datei malen
	public void paint(Graphics graphics) {
		Rectangle visible = getVisibleRect(); 
		// Metrics are recomputed on every paint so that proZeile follows the current width and
		// mode.
		adjustTextMetrics();
		graphics.setFont(new Font("Monospaced", Font.PLAIN, 12));
		graphics.setColor(Color.black);
		// min greater than max marks an empty range, so nothing is shaded grey unless a case below
		// sets one.
		int min=0, max=-1; // Range, wo hellgrauer Hintergrund hinzugefügt werden soll
        // The value -1 means the cursor is not inside the image data.
        int xx=-1,yy=-1; // Pixel-Lage im Bild
        String info;

		if(file!=null) {
			// Informationslabel für Bildinformationen bestimmen
	        int bilddaten=file.getDWORD(10); // Position, ab der die Bilddaten gespeichert sind
	        int bbreite=file.getDWORD(18);	 // Breite des Bildes
	        int bhoehe=file.getDWORD(22);	 // Höhe des Bildes
	        int farbtiefe=file.getWORD(28);	 // Farbtiefe des Bildes
	        int komprimierung=0, wert; 		 // 0=unkomprimiert, sonst RunLength
			// wenn im Byte-Editor ein Byte im Dateikopf ist, dann erkläre dessen Bedeutung
			switch(pos) {
				case 0: case 1:
					info="Byte 1+2 immer 'BM' zur Kennzeichnung eines BMP-Bildes";
					min=0;
					max=1;
					break;
				case 2: case 3: case 4: case 5:
					wert=file.getDWORD(2);
					info="Byte 3-6 Dateigröße: "+wert+" Bytes (unsicher)";
					min=2;
					max=5;
					break;		
				case 6: case 7: case 8: case 9:
					info="Byte 7-10 reservierte Bytes (keine Bedeutung)";
					min=6;
					max=9;
					break;		
				case 10: case 11: case 12: case 13:
					info="Byte 11-14 Bilddaten beginnen bei Byte Nr. "+bilddaten;
					min=10;
					max=13;
					break;		
				case 14: case 15: case 16: case 17:
					wert=file.getDWORD(14);
					info="Byte 15-18 Größe des Headers: "+wert+" Byte";
					min=14;
					max=17;
					break;
				case 18: case 19: case 20: case 21:
					info="Byte 19-22 Breite des Bildes: "+bbreite+" Pixel";
					min=18;
					max=21;
					break;
				case 22: case 23: case 24: case 25:
					// A negative height marks a top-down bitmap.
					if(bhoehe<0)
						info="Byte 23-26 Höhe des Bildes: "+(-bhoehe)+" Pixel und Top-Down-Bitmap";
					else
						info="Byte 23-26 Höhe des Bildes: "+bhoehe+" Pixel und Bottum-Up-Bitmap";
					min=22;
					max=25;
					break;
				case 26: case 27:
					wert=file.getWORD(26);
					info="Byte 27+28: Anzahl der Farbebenen: "+wert+" (immer 1)";
					min=26;
					max=27;
					break;
				case 28: case 29:
					if(farbtiefe<=8)
						info="Byte 29+30: Farbtiefe "+farbtiefe+" Bit pro Pixel mit Farbpalette";
					else
						info="Byte 29+30: Farbtiefe "+farbtiefe+" Bit pro Pixel ohne Farbpalette";
					min=28;
					max=29;
					break;
				case 30: case 31: case 32: case 33:
					komprimierung=file.getDWORD(30);
					if(komprimierung==0)
						info="Byte 31-34: Komprimierung: Die Bilddaten sind unkomprimiert";
					else
						info="Byte 31-34: Komprimierung: Die Bilddaten sind RunLength komprimiert";
					min=30;
					max=33;
					break;
				case 34: case 35: case 36: case 37:
					wert=file.getDWORD(34);
					info="Byte 35-38 Größe der Bilddaten: "+wert+" Byte (kann auch 0 sein)";
					min=34;
					max=37;
					break;
				case 38: case 39: case 40: case 41:
					wert=file.getDWORD(38);
					info="Byte 39-42 Horizontale Auflösung "+wert+" Pixel pro Meter (meist 0 gesetzt)";
					min=38;
					max=41;
					break;
				case 42: case 43: case 44: case 45:
					wert=file.getDWORD(42);
					info="Byte 43-46 Vertikale Auflösung "+wert+" Pixel pro Meter (meist 0 gesetzt)";
					min=42;
					max=45;
					break;
				case 46: case 47: case 48: case 49:
					wert=file.getDWORD(46);
					info="Byte 47-50 Anzahl der Farben in der Palette "+wert+" (0 = maximale Anzahl)";
					min=46;
					max=49;
					break;
				case 50: case 51: case 52: case 53:
					wert=file.getDWORD(50);
					info="Byte 51-54 Anzahl der benutzten Farben im Bild "+wert+" (0 = alle Farben)";
					min=50;
					max=53;
					break;
				default: // in der Farbpalette und im Bild ?
					info="sonstige Daten";
					// in der Farbpalette
					if(pos>=54 && pos<bilddaten) {
						min=max=pos;
						// Palette entries are 4 bytes each, starting at byte 54. For example, pos
						// 61 gives offset 3, so bytes 58–61 are highlighted as entry 1.
						min-=(pos-54)%4;
						max+=3-(pos-54)%4;
						info="Byte "+(pos+1)+" Farbe Nr. "+(((pos-54)/4))+" der Palette ";
						if((pos-54)%4==0) 
							info+=" (Blauanteil)";
						if((pos-54)%4==1) 
							info+=" (Grünanteil)";
						if((pos-54)%4==2) 
							info+=" (Rotanteil)";
						if((pos-54)%4==3) 
							info+=" (immer 0)";
						}
					// Position im Bild
					if(pos>=bilddaten) {
						min=max=pos;
						// Each image row is rounded up to whole bytes and padded to a multiple of 4
						// bytes. For example, 10 pixels at 24 bits gives 30 + 3 = 33, and
						// subtracting 33 % 4 leaves 32; 9 pixels at 4 bits give 5 + 3 = 8.
						int bbreite_angepasst=zeilenlaenge(bbreite,farbtiefe);  // wenn eine Zeile nicht durch 4 teilbar ist, ist sie mit Nullen aufgefüllt
						yy=(pos-bilddaten)/(bbreite_angepasst)+1;
						int pos_in_zeile=pos-bilddaten-(yy-1)*bbreite_angepasst;
						// The pixel column is 1-based and derived from the bit offset in the row.
						// For example, at 24 bits, row byte 7 gives 56 / 24 + 1 = 3.
						xx=(pos_in_zeile*8)/farbtiefe+1;
						// A positive height means the last stored row is the top row, so the row
						// number is flipped to count from the top.
						if(bhoehe>0)
							yy=bhoehe-yy+1;
						if(farbtiefe==1)
							info="Byte "+(pos+1)+" Farbenummer des Pixels an Pos ("+xx+"/"+yy+") und der nächsten 7 Pixel";
						if(farbtiefe==2)
							info="Byte "+(pos+1)+" Farbenummer des Pixels an Pos ("+xx+"/"+yy+") und der nächsten 3 Pixel";
						if(farbtiefe==4)
							info="Byte "+(pos+1)+" Farbnummer des Pixels an Pos ("+xx+"/"+yy+") und des nächsten Pixels";
						if(farbtiefe==8)
							info="Byte "+(pos+1)+" Farbnummer des Pixels an Pos ("+xx+"/"+yy+")";
						if(farbtiefe>8) {
							info="Byte "+(pos+1)+" Farbe des Pixels an Pos ("+xx+"/"+yy+")";
							if( pos_in_zeile%3==0) 
								info+=" (Blauanteil)";
							if( pos_in_zeile%3==1) 
								info+=" (Grünanteil)";
							if( pos_in_zeile%3==2) 
								info+=" (Rotanteil)";
							min-=pos_in_zeile%3;
							max+=2-pos_in_zeile%3;
							}
						// Bytes past the image width in a row are only padding, so the colour
						// grouping set above is dropped for them.
						if(xx>bbreite) { // Auffüllbyte bis zum nächsten Vierfachen
							info="Byte "+(pos+1)+" keine Bedeutung"; 
							min=max=pos;
							}
						parent.posChanged(xx,yy); // Position im aktuellen Bild dem Editor zur Anzeige übergeben
						}
					break;
				}
				
			int i=0, laenge=file.getLength();
			int zeile=0,spalte=0;
			// Only the rows that touch the visible rectangle are drawn. The end bound is one row
			// past the last partly visible row.
			int start=(int)(visible.getY()/hoehe)*proZeile;
			int ende=((int)((visible.getY()+visible.getHeight())/hoehe)+1)*proZeile;
			zeile=(int)(visible.getY()/hoehe);
			spalte=0;
			for(i=start;i<ende && i<laenge;i++) {
				// Wenn das Byte in einem String vorkommt, dann Hintergrund rot einfärben
				if(file.getSearchByte(i)==1) {
					graphics.setColor(Color.red);
					// The red box is one pixel larger on each side than the grey and yellow fills,
					// so it still shows around them as a frame.
					graphics.fillRect(spalte*breite+luecke/2-1,4+zeile*hoehe-1,breite-luecke/2+1,hoehe+2);
					graphics.setColor(Color.black);
					}
				// Wenn das Byte im erklärten Bereich liegt, dann hellgrau hinterlegen
				if(i>=min && i<=max) {
					graphics.setColor(Color.lightGray);
					graphics.fillRect(spalte*breite+luecke/2,4+zeile*hoehe,breite-luecke/2-1,hoehe);
					graphics.setColor(Color.black);
					}
				// Aktuelle Pos gelb hinterlegen
				if(i==pos) {
					graphics.setColor(Color.yellow);
					graphics.fillRect(spalte*breite+luecke/2,4+zeile*hoehe,breite-luecke/2-1,hoehe);
					if(subpos!=0) {
						graphics.setColor(Color.red);
						graphics.fillRect(spalte*breite+subpos*(breite-luecke)/anzahl+luecke/2,4+zeile*hoehe,(breite-luecke/2)/anzahl-1,hoehe);
						}
					graphics.setColor(Color.black);
					}
				// Daten im aktuellen Modus darstellen
				String text;
				switch(modus) {
					case 1: text=file.getByteBinary(i);break;
					case 2: text=file.getByteHex(i);break;
					default: text=file.getByteChar(i);break;
					}
				// Daten anzeigen
		        graphics.drawString(text, spalte*breite+luecke/2, hoehe+zeile*hoehe);
		        spalte++;
		        if(spalte>=proZeile) {
		        	zeile++;
		        	spalte=0;
		        	}
				}
			// letzte Position farbig hinterlegen
			if(pos<ende && pos==laenge) {
				graphics.setColor(Color.lightGray);
				graphics.fillRect(spalte*breite+luecke/2,4+zeile*hoehe,breite-luecke/2-1,hoehe);
				graphics.setColor(Color.black);
				}
			parent.showLabels(file.getByteBinary(pos),file.getByteHex(pos),file.getByteChar(pos),info);
			}
		}
	
	// Datei in der Komponente anzeigen
	public void setDatei(Datei file) {
		// A new file always starts with the cursor at byte 0, digit 0.
		this.file=file;
		pos=0;
		subpos=0;
		}
	
	// die aktuelle Datei geben
	public Datei getDatei() {
		return file;
		}

	// ermittelt die voraussichtliche Größe des Displays
	public Dimension getPreferredSize() {
		adjustTextMetrics();
		if(file==null)
			return new Dimension(300,200);
		else {
			int laenge=file.getLength();
			// One row of height is allowed per proZeile bytes, plus one extra row and 5 pixels,
			// and the result is never below 200.
			int komponentenhoehe=hoehe+(laenge/proZeile)*hoehe+5;
			if(komponentenhoehe<200)
				komponentenhoehe=200;
			return new Dimension(300,komponentenhoehe);
			}
		}
	public Dimension getMinimumSize() {
		return getPreferredSize();
		}
	public boolean isFocusable() {
		return true;
		}
	
	// ändert den Anzeigemodus
	public void setMode(int neuerModus) {
		// subpos is reset because the number of digits per byte depends on the mode.
		modus=neuerModus;
		subpos=0;
		repaint();
		}
	
	// setzt das Flag, ob Bytes überschrieben oder ergänzt werden sollen
	public void setUeberschreiben(int wert) {
		ueberschreiben=wert;
		}
	
	// liest das Überschreibflag aus
	public int getUeberschreiben() {
		return ueberschreiben;
		}
	
	// zum übergebenen Schritt bewegen
	public void movePos(int schritt) {
		// The cursor is clamped to the range 0 to the length. The length itself is a valid
		// position for appending.
		if(file!=null) {
			subpos=0;
			pos+=schritt;
			if(pos<0) 
				pos=0;
			if(pos>file.getLength())
				pos=file.getLength();
			repaint();
			}
		}
		
	// Mausklick auf den übergebenen Punkt nachvollziehen und die Cursor-Position berechnen
	public void moveToMousePos(int x, int y) {
		if(file!=null) {
			// The clicked cell is mapped to a byte index through the current cell size.
			pos=(y/hoehe)*proZeile+x/breite;
			subpos=0;
			if(pos<0) 
				pos=0;
			if(pos>file.getLength())
				pos=file.getLength();
			repaint();
			}
		}
	
	// Länge einer gespeicherten Bildzeile in Bytes: auf ganze Bytes aufgerundet und mit Nullen auf ein Vielfaches von 4 aufgefüllt
	int zeilenlaenge(int bbreite, int farbtiefe) {
		int laenge=(bbreite*farbtiefe+7)/8+3;
		return laenge-laenge % 4;
		}
	
	// zum Pixel (x | y) im Bild bewegen
	public void moveToPos(int x, int y) {
        int bilddaten=file.getDWORD(10);	// Position, ab der die Bilddaten gespeichert sind
        int bbreite=file.getDWORD(18);	// Breite des Bildes
        int bhoehe=file.getDWORD(22);	// Höhe des Bildes
        int farbtiefe=file.getWORD(28);	// Farbtiefe des Bildes

		// x and y are 1-based pixel coordinates. Bottom-up images store the top row last. Each
		// stored row is padded to a multiple of 4 bytes, as in paint.
		int bbreite_angepasst=zeilenlaenge(bbreite,farbtiefe);
		if(bhoehe>0)
			pos=(bhoehe-y)*bbreite_angepasst;
		else
			pos=(y-1)*bbreite_angepasst;
		pos+=((x-1)*farbtiefe)/8;
		pos+=bilddaten;
		// The view is scrolled to 100 pixels above the target row, so the row does not sit at the
		// top edge.
		parent.scrollTo(0,(pos/proZeile)*hoehe-100);
		repaint();
		}

	// aktuelle Datei mit der übergebenen vergleichen
	public int compare(File vergleichDatei) {
		int gefunden=-1;
		if(file!=null)
			gefunden=file.compare(vergleichDatei);
		repaint();
		return gefunden;
		}
	
	// nach dem übergebenen String suchen
	public int search(String suchtext) {
		int gefunden=-1;
		if(file!=null) {
			String gefiltert="";
			// Characters that are invalid for the current mode are dropped before searching.
			for(int i=0;i<suchtext.length();i++) {
				char zeichen=suchtext.charAt(i);
				if(modus==1 && (zeichen=='0'||zeichen=='1'))
					gefiltert=gefiltert+zeichen;
				if(modus==2 && ((zeichen>='0' && zeichen<='9') || (zeichen>='A' && zeichen<='F') || (zeichen>='a' && zeichen<='f')))
					gefiltert=gefiltert+zeichen;
				if(modus==3)
					gefiltert=gefiltert+zeichen;
				}
			// Hex input is upper-cased, so lower-case digits match as well.
			if(modus==2)
				gefiltert=gefiltert.toUpperCase();
			// If no usable character remains, no search runs and -1 is returned.
			if(gefiltert.length()>0)
				gefunden=file.search(gefiltert,modus);
			}
		repaint();
		return gefunden;
		}
	
	// das Byte an Position pos löschen
	public void delete(int offset) {
		if(file!=null) {
			// An offset of -1 removes the byte before the cursor and 0 removes the byte under it.
			// Positions out of range only repaint.
			if(pos+offset>=0 && pos+offset<file.getLength()) {
				file.deleteByte(pos+offset);
				subpos=0;
				pos+=offset;
				if(pos>file.getLength())
					pos--;
			}
			}
		repaint();
		}
	
	// den übergebenen Wert an das entsprechende Zeichen der Zeile hängen
	public void modifyByte(char c) {
		if(file!=null) {
			// A byte is inserted when appending at the end, or in insert mode when typing begins a
			// new byte.
			if(pos==file.getLength() || (subpos==0 && ueberschreiben!=1))
				file.insertByte(pos);
			String text;
			switch(modus) {
				case 1: text=file.getByteBinary(pos);break;
				case 2: text=file.getByteHex(pos);break;
				default: text=file.getByteChar(pos);break;
				}
			// Only the digit at subpos is replaced in the byte's text form.
			text=text.substring(0,subpos)+c+text.substring(subpos+1);
			subpos++;
			int maxSubpos;
			switch(modus) {
				// maxSubpos is the index of the last digit: 8 binary digits, 2 hex digits or 1
				// character.
				case 1: maxSubpos=7;file.setByteBinary(pos,text);break;
				case 2: maxSubpos=1;file.setByteHex(pos,text);break;
				default: maxSubpos=0;file.setByteChar(pos,c);break;
				}
			// After the last digit the cursor moves to the next byte, and movePos resets subpos.
			if(subpos>maxSubpos) {
				subpos=0;
				movePos(1);
				}
			repaint();
			parent.fileChanged();
			}
		}
	
	// leere Tastatur-Methoden
	public void keyPressed(KeyEvent e) {
		}
	public void keyReleased(KeyEvent e) {
		}
	}
