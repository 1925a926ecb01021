package ipas.threed.drill;

import app.data.DrillDocument;
import app.data.Page;
import app.data.Performer;
import app.grid.GridView;
import app.ui.board.BoardView;

import ipas.users.UserProfile;
import ipas.view.ViewManager;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows the drill's first page on the board; a click on a performer's spot picks that performer
 * and fires "performerPicked".
 */
public class PerformerPickerPanel extends JPanel {

	/** How far (pixels) from a performer's spot a click still picks it. */
	private static final int PICK_RADIUS = 10;

	private final ViewManager stage;

	private final ActionListener listener;

	private final GridView view;

	private final DrillDocument drill;

	private final BoardView board;

	private final JLabel prompt = new JLabel("Click on your spot on the field.");

	private Performer selected = null;

	private JFrame wizard = null;

	private final MouseAdapter picker = new MouseAdapter() {
		@Override
		public void mouseClicked(MouseEvent e) {
			pickAt(e.getPoint());
		}
	};

	private final ComponentAdapter resizer = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			fitBoard();
		}
	};

	public PerformerPickerPanel(ViewManager stage, ActionListener listener, GridView view, DrillDocument drill) {
		super(new BorderLayout());
		this.stage = stage;
		this.listener = listener;
		this.view = view;
		this.drill = drill;
		this.board = new BoardView(view, drill);
		add(prompt, BorderLayout.NORTH);
		add(board, BorderLayout.CENTER);
		board.addMouseListener(picker);
		board.addComponentListener(resizer);
	}

	/** The performer picked, null before a pick. */
	public Performer getSelectedPerformer() {
		return selected;
	}

	public void setUser(UserProfile user) {
		if (user != null) prompt.setText(user.getName() + ", click on your spot on the field.");
	}

	/** The window the panel shows in: it shows a crosshair while the pick is open. */
	public void setWizard(JFrame wizard) {
		this.wizard = wizard;
		wizard.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	/** The board takes the size it is given; the performers' spots follow the new scale. */
	private void fitBoard() {
		if (board.getWidth() <= 0 || board.getHeight() <= 0) return;
		view.setViewSizeXY(board.getWidth(), board.getHeight());
		drill.getPage(0).applyTo(view);
		board.refresh();
		stage.refresh();
	}

	private void pickAt(Point click) {
		Page page = drill.getPage(0);
		Performer nearest = null;
		double best = PICK_RADIUS;
		for (int i = 0; i < page.size(); i++) {
			Performer p = page.jointAt(i);
			double d = p.screenPointFor(view).distance(click);
			if (d <= best) {
				best = d;
				nearest = p;
			}
		}
		if (nearest == null) return;
		selected = nearest;
		listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "performerPicked"));
	}

	public void dispose() {
		board.removeMouseListener(picker);
		board.removeComponentListener(resizer);
		if (wizard != null) wizard.setCursor(Cursor.getDefaultCursor());
	}
}
