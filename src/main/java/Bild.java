/*
 * Shows the shared Datei bytes decoded as an image at a percentage zoom, inside a 10-pixel margin,
 * and draws a red crosshair at a position given in image pixels. Pressing the mouse turns the
 * screen point back into image coordinates and reports it to the frame through posClicked, while
 * setPos accepts positions from the frame. Every change of file or zoom decodes the bytes again.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

//Komponente zur Anzeige des Bildes

class Bild extends JComponent {

	/**
	 * image holds the decoded and scaled copy; it is null when there is no file or the bytes did
	 * not decode.
	 */
	Datei file;
	BMPHexEditor parent;
	Image image;
	int zoom=100;
	int posx=2;
	int posy=2;
	
	class myMouseListener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			
		}

		public void mouseExited(MouseEvent e) {
			
		}

		public void mouseEntered(MouseEvent e) {
			
		}

		public void mousePressed(MouseEvent e) {
			
			// Removes the margin and undoes the zoom, then adds 1. For example, at 200% a press at
			// x=30 gives (30-10)*100/200+1 = 11, which is the pixel 10 plus 1.
			setPos((e.getX()-10)*100/zoom+1,(e.getY()-10)*100/zoom+1);
			parent.posClicked(posx, posy);
		}

		public void mouseReleased(MouseEvent e) {
			
		}

	}
	
	

	public Bild(BMPHexEditor parent) {
		this.parent = parent;
		file = null;
		image = null;
		addMouseListener(new myMouseListener());
		
	}

	public void paint(Graphics g) {
		if (file != null && image != null) {
		
			// Image is placed at the margin offset of 10; the frame rectangle starts one pixel
			// outside it.
			g.drawImage(image, 10, 10, this);
			g.drawRect(9, 9, image.getWidth(this) + 2, image.getHeight(this) + 2);
			if(posx >=0 && posy >=0){
				g.setColor(Color.red);
				// The four bars lie to the right of, below, left of and above a gap, each 4 pixels
				// long and 1 pixel thick, scaled by zoom. The gap centres on posx-1 and posy-1, so
				// the +1 from mousePressed puts the crosshair on the pixel that was clicked.
				g.fillRect((posx+1) * zoom / 100+10, (posy-1) * zoom / 100+10, 4 * zoom / 100, zoom / 100);
				g.fillRect((posx-1) * zoom / 100+10, (posy+1) * zoom / 100+10, zoom / 100, 4 * zoom / 100);
				g.fillRect((posx-6) * zoom / 100+10, (posy-1) * zoom / 100+10, 4 * zoom / 100, zoom / 100);
				g.fillRect((posx-1) * zoom / 100+10, (posy-6) * zoom / 100+10, zoom / 100, 4 * zoom / 100);
			}
			
		} 

	}
	
	/**
	 * 
	 * @param file
	 */
	public void setDatei(Datei file) {
		this.file = file;
		try {
			// Any exception sets image to null and so hides the picture, including a null file or
			// bytes ImageIO cannot decode.
			image = ImageIO.read(new ByteArrayInputStream(file.getByteArray()));
			// Scales by the zoom percentage. For example, a 40x30 image at 400 becomes 160x120.
			image = image.getScaledInstance(image.getWidth(this)*zoom/100, image.getHeight(this)*zoom/100, Image.SCALE_DEFAULT);
		}catch(Exception e){
			image = null;
		}
		
		
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		
	}
	
	/**
	 * Setzen des Zoomwertes
	 * @param z
	 */
	public void setZoom(int z){
		zoom = z;
		// Decodes from the file bytes again instead of scaling the already scaled image, so zoom
		// is always taken relative to the original size.
		setDatei(file);
	}

	/**
	 * 
	 * @param x
	 * @param y
	 */
	public void setPos(int x, int y){
		posx=x;
		posy=y;
		repaint();
	}
	
	/**
	 * Image size plus the 10-pixel margin on each side, so the scroll pane can reach the whole
	 * picture; 300x200 is used when there is no image.
	 */
	public Dimension getPreferredSize() {
		if (file != null && image != null)
			return new Dimension(image.getWidth(this) + 20, image.getHeight(this) + 20);
		else
			return new Dimension(300, 200);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public boolean isFocusable() {
		return true;
	}
}
