/*
 * Runs a byte editor for one file at a time: an Edit component in the centre scroll pane shows and
 * edits the bytes, and a Bild component on the right shows the same bytes decoded as an image.
 * Both components are handed the same Datei object, so the new, open and file-changed paths pass
 * each new or modified Datei to both views. Menu actions route to the methods below. Bild calls
 * posClicked when the image is pressed, and the remaining public callbacks serve the components
 * that receive this frame at construction. Results of search and compare are reported in message
 * dialogs.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//Hauptklasse

public class BMPHexEditor extends JFrame {

	private JMenuBar mb = new JMenuBar();
	private JMenu fileMenu = new JMenu("Datei");
	private JMenu editMenu = new JMenu("Bearbeiten");
	private JMenu viewMenu = new JMenu("Ansicht");
	private JMenu bildMenu = new JMenu("Zoom");
	private JMenu infoMenu = new JMenu("Info");

	/**
	 * One static chooser is shared by open, save and compare, so each dialog starts in the folder
	 * last used; the first one starts in the working directory.
	 */
	private static JFileChooser dateiauswahldialog = new JFileChooser(System.getProperty("user.dir"));

	/**
	 * Both views get this frame so they can call back into it, for example Bild into posClicked.
	 */
	private Edit eingabe = new Edit(this);
	private JScrollPane scrollPane = new JScrollPane(eingabe);

	private Bild bmpBild = new Bild(this);
	private JScrollPane bmpscrollPane = new JScrollPane(bmpBild);

	private JPanel infoPane = new JPanel();
	private JLabel binLabel = new JLabel("        ");
	private JLabel hexLabel = new JLabel("        ");
	private JLabel ascLabel = new JLabel(" ");
	private JLabel infoLabel = new JLabel(" ");

	private JLabel binTitle = new JLabel("Binär:");
	private JLabel hexTitle = new JLabel("Hexadezimal:");
	private JLabel ascTitle = new JLabel("ASCII-Code:");
	private JLabel infoTitle = new JLabel("Bedeutung:");

	private JPanel titelPane = new JPanel();
	private JLabel dateiname = new JLabel("");
	/**
	 * The label shows the current mode and modeAction offers the other one; changeUeberschreiben
	 * switches both texts together.
	 */
	private JLabel modus = new JLabel("Überschreibmodus");

	private JMenuItem modeAction = new JMenuItem("Einfügemodus wählen");
	
	public BMPHexEditor(String title) {
		super(title);

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				System.exit(0);
			}
		});

		int frameWidth = 800;
		int frameHeight = 500;
		setSize(frameWidth, frameHeight);

		//-> Fenster zentrieren
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame on its initial 800x500 size. For example, on a 1920x1080 screen, x =
		// (1920-800)/2 = 560 and y = (1080-500)/2 = 290.
		int x = (d.width - getSize().width) / 2;
		int y = (d.height - getSize().height) / 2;
		setLocation(x, y);

		Container cp = getContentPane();

		// On a JFrame, setLayout is forwarded to the content pane, so cp uses BorderLayout.
		setLayout(new BorderLayout());

		setJMenuBar(mb);

		mb.add(fileMenu);
		mb.add(editMenu);
		mb.add(viewMenu);
		mb.add(bildMenu);
		mb.add(infoMenu);

		JMenuItem newAction = new JMenuItem("Neu");
		JMenuItem openAction = new JMenuItem("Öffnen");
		JMenuItem saveAction = new JMenuItem("Speichern");
		JMenuItem saveAsAction = new JMenuItem("Speichern unter");
		JMenuItem exitAction = new JMenuItem("Beenden");
		JMenuItem searchAction = new JMenuItem("Suchen");
		JMenuItem compareAction = new JMenuItem("Dateivergleich");
		JMenuItem binAction = new JMenuItem("Binärdarstellung");
		JMenuItem hexAction = new JMenuItem("Hexadezimaldarstellung");
		JMenuItem ascAction = new JMenuItem("ASCII-Darstellung");
		JMenuItem zoom100 = new JMenuItem("Zoom 100%");
		JMenuItem zoom200 = new JMenuItem("Zoom 200%");
		JMenuItem zoom400 = new JMenuItem("Zoom 400%");
		JMenuItem zoom800 = new JMenuItem("Zoom 800%");
		JMenuItem zoom1600 = new JMenuItem("Zoom 1600%");
		JMenuItem infoAction = new JMenuItem("Info");

		fileMenu.add(newAction);
		fileMenu.add(openAction);
		fileMenu.add(saveAction);
		fileMenu.addSeparator();
		fileMenu.add(exitAction);

		editMenu.add(searchAction);
		editMenu.add(compareAction);
		editMenu.addSeparator();
		editMenu.add(modeAction);
		
		viewMenu.add(binAction);
		viewMenu.add(hexAction);
		viewMenu.add(ascAction);
		
		bildMenu.add(zoom100);
		bildMenu.add(zoom200);
		bildMenu.add(zoom400);
		bildMenu.add(zoom800);
		bildMenu.add(zoom1600);
		
		infoMenu.add(infoAction);

		newAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) { 
				
					// A fresh Datei has length 0 and name and path "unbenannt.txt". One instance
					// goes to both views, so editor changes reach the image after fileChanged.
					Datei file = new Datei();
					eingabe.setDatei(file);
					bmpBild.setDatei(file);
					dateiname.setText("unbenannt.txt");
					// pack resizes the frame to the preferred sizes of the newly filled
					// components.
					pack();
					repaint();
					
				
			}
		});

		openAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openFile();
			}
		});

		saveAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				saveFile();
			}
		});

		exitAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				System.exit(0);
			}
		});
		
		searchAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				suchen();
			}
		});
		
		compareAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				vergleiche();
			}
		});
		
		modeAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				changeUeberschreiben();
			}
		});

		binAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The numbers 1, 2 and 3 (binary, hex, ASCII) match the modus values of
				// Datei.search, where a byte is 8, 2 or 1 input characters. Setting the view again
				// makes the viewport lay out the component at its new size.
				eingabe.setMode(1);
				scrollPane.getViewport().setView(eingabe);
			}
		});
		
		hexAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eingabe.setMode(2);
				scrollPane.getViewport().setView(eingabe);
			}
		});
		
		ascAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				eingabe.setMode(3);
				scrollPane.getViewport().setView(eingabe);
			}
		});
		
		zoom100.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The value is a percentage; Bild decodes the bytes again and rescales the image
				// to it.
				bmpBild.setZoom(100);
				bmpscrollPane.getViewport().setView(bmpBild);
			}
		});
		
		zoom200.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bmpBild.setZoom(200);
				bmpscrollPane.getViewport().setView(bmpBild);
			}
		});
		
		zoom400.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bmpBild.setZoom(400);
				bmpscrollPane.getViewport().setView(bmpBild);
			}
		});
		
		zoom800.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bmpBild.setZoom(800);
				bmpscrollPane.getViewport().setView(bmpBild);
			}
		});
		
		zoom1600.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bmpBild.setZoom(1600);
				bmpscrollPane.getViewport().setView(bmpBild);
			}
		});

		infoAction.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JOptionPane.showMessageDialog(null, "Autor: M. Beispiel  Version: April 2013", "Information",JOptionPane.INFORMATION_MESSAGE);
			}
		});
		
		//Editor und Bild in Scrollpanes
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// The preferred widths of 600 and 200 split the 800-pixel frame; the pack call below
		// applies these sizes.
		scrollPane.setPreferredSize(new Dimension(600, 450));
		scrollPane.setBorder(BorderFactory.createEtchedBorder());
		cp.add(scrollPane, BorderLayout.CENTER);
		
		bmpscrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		bmpscrollPane.setPreferredSize(new Dimension(200, 450));
		bmpscrollPane.setBorder(BorderFactory.createEtchedBorder());
		cp.add(bmpscrollPane, BorderLayout.LINE_END);
		
		//Infobereich unten
		infoPane.setLayout(new BoxLayout(infoPane, BoxLayout.LINE_AXIS));
		infoPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 3, 5));
		infoPane.add(binTitle);
		infoPane.add(Box.createRigidArea(new Dimension(3,0)));
		infoPane.add(binLabel);
		infoPane.add(Box.createRigidArea(new Dimension(10,0)));
		infoPane.add(hexTitle);
		infoPane.add(Box.createRigidArea(new Dimension(3,0)));
		infoPane.add(hexLabel);
		infoPane.add(Box.createRigidArea(new Dimension(10,0)));
		infoPane.add(ascTitle);
		infoPane.add(Box.createRigidArea(new Dimension(3,0)));
		infoPane.add(ascLabel);
		infoPane.add(Box.createRigidArea(new Dimension(10,0)));
		infoPane.add(infoTitle);
		infoPane.add(Box.createRigidArea(new Dimension(3,0)));
		infoPane.add(infoLabel);
		// The bottom row shows the four values set by showLabels, each after its title.
		cp.add(infoPane, BorderLayout.PAGE_END);
		
		//Titelbereich oben
		titelPane.setLayout(new BoxLayout(titelPane, BoxLayout.LINE_AXIS));
		titelPane.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 5));
		titelPane.add(dateiname);
		titelPane.add(Box.createHorizontalGlue());
		titelPane.add(modus);
		cp.add(titelPane, BorderLayout.PAGE_START);

		//Darstellung
		setResizable(true);
		// The position was centred for 800x500, and pack then replaces that size with the
		// preferred size.
		setVisible(true);
		pack();
		
		//ersten Cursor setzen
		eingabe.requestFocus();

	}

	/**
	 * Callers pass preformatted strings; they are shown as given.
	 */
	public void showLabels(String bin, String hex, String asc, String info) {
		binLabel.setText(bin);
		hexLabel.setText(hex);
		ascLabel.setText(asc);
		infoLabel.setText(info);
	}

	public void openFile() {
		int ergebnis = dateiauswahldialog.showOpenDialog(this);
		// -> wurde eine Datei ausgewählt?
		if (ergebnis != JFileChooser.APPROVE_OPTION)
			return;

		// On a read failure, Datei(File) leaves its path empty. The check below relies on that, so
		// the previous file stays loaded.
		Datei file = new Datei(dateiauswahldialog.getSelectedFile());
		// -> konnte die Datei gelesen werden? Sonst bleibt die bisherige Datei offen.
		if (file.getPathName().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Fehler beim Öffnen. Die Datei konnte nicht gelesen werden.");
			return;
		}

		// Both views share the new instance, as in the new-file action.
		eingabe.setDatei(file);
		bmpBild.setDatei(file);

		dateiname.setText(file.getFileName());

		// The views are set again so the scroll panes pick up the new content sizes.
		scrollPane.getViewport().setView(eingabe);
		bmpscrollPane.getViewport().setView(bmpBild);
		repaint();

	}

	/**
	 * Does nothing while no file is loaded. The dialog starts with the file's own path preselected,
	 * and the Datei writes its bytes under the chosen name and then takes that name.
	 */
	public void saveFile() {
		
		Datei file = eingabe.getDatei();
		if (file != null) {

			dateiauswahldialog.setSelectedFile(new File(file.getPathName()));
			int ergebnis = dateiauswahldialog.showSaveDialog(this);

			// -> wurde eine Datei ausgewählt?
			if (ergebnis != JFileChooser.APPROVE_OPTION)
				return;

			if (!file.saveFile(dateiauswahldialog.getSelectedFile()))
				JOptionPane.showMessageDialog(this, "Fehler beim Speichern. Die Datei wurde nicht gespeichert.");
			
			// Datei changes its name only after a successful write, so after a failure the label
			// keeps the old name.
			dateiname.setText(file.getFileName());
			
			repaint();
			
		}	
	}
	
	/**
	 * Decodes the image again from the bytes of the shared Datei, so edits made in the editor
	 * appear in the preview.
	 */
	public void fileChanged(){
		bmpBild.setDatei(eingabe.getDatei());
		repaint();
	}
	/**
	 * Passes a position to Bild, which stores it as its crosshair position and repaints.
	 */
	public void posChanged(int x, int y){
		bmpBild.setPos(x,y);
	}
	/**
	 * The reverse direction: an image position from Bild is passed on to the editor cursor.
	 */
	public void posClicked(int x, int y){
		eingabe.moveToPos(x, y);
	}
	/**
	 * Only y is applied, to the vertical scroll bar of the editor; x is ignored.
	 */
	public void scrollTo(int x, int y){
		scrollPane.getVerticalScrollBar().setValue(y);
	}

	/**
	 * Value 1 is overwrite mode and 0 is insert mode, as the label texts set in each branch show.
	 */
	public void changeUeberschreiben() {
		
		if (eingabe.getUeberschreiben() == 1) {
			eingabe.setUeberschreiben(0);
			modeAction.setText("Überschreibemodus wählen");
			modus.setText("Einfügemodus");
		} else {
			eingabe.setUeberschreiben(1);
			modeAction.setText("Einfügemodus wählen");
			modus.setText("Überschreibemodus");
		}
	}
	
	/**
	 * The result is read as -1 for an error, 0 for no match and otherwise a count, the codes
	 * Datei.search returns. There, hex input "ABC" becomes the byte AB and leaves "C" over, which
	 * gives -1.
	 */
	public void suchen() {
		String s = JOptionPane.showInputDialog("Geben Sie bitte die gesuchten Bytes ein.");
		if (s != null) {
			int erg = eingabe.search(s);
			if (erg == -1) JOptionPane.showMessageDialog(this, "Fehler bei der Suche. Es muss eine Datei geöffnet sein und es können immer nur ganze Bytes gesucht werden.");
			if (erg == 0) JOptionPane.showMessageDialog(this, "Gesuchte Bytes wurden nicht gefunden.");
			if (erg > 0) JOptionPane.showMessageDialog(this, "Gesuchte Bytes wurden " + erg + " mal gefunden.");
		}
	}
	
	/**
	 * Datei.compare counts differing bytes over the shorter of the two lengths and marks them. For
	 * example, 10 open bytes compared with a 12-byte file checks only the first 10.
	 */
	public void vergleiche(){
		int ergebnis = dateiauswahldialog.showOpenDialog(this);
		// -> wurde eine Datei ausgewählt?
		if (ergebnis != JFileChooser.APPROVE_OPTION)
			return;

		int erg = eingabe.compare(dateiauswahldialog.getSelectedFile());
		
		// Repaints before the modal dialog so the marked differences are visible while it is open.
		repaint();
		
		if (erg == -1) JOptionPane.showMessageDialog(this, "Fehler beim Vergleich. Es muss eine Datei geöffnet sein.");
		if (erg == 0) JOptionPane.showMessageDialog(this, "Keine Unterschiede gefunden.");
		if (erg > 0) JOptionPane.showMessageDialog(this, "" + erg + " Bytes unterscheiden sich.");


	}

	public static void main(String[] args) {
		new BMPHexEditor("BMPHexEditor");

	}
}
