/*
 * Shows an on-screen keyboard as a dialog and turns button presses into callbacks on a
 * KeyboardListener. The layout step builds 39 character keys in four rows, plus shift, backspace,
 * hide, space and OK buttons. It then wraps every button in a GraphNavigator node and links the
 * nodes into a grid whose root is the first digit key. Each character key keeps its base letter as
 * its user object, so the shared uppercase flag decides both the labels and the typed characters.
 * Visibility and touchability change together, and hide reports to the listener however it is
 * reached.
 */
package app.keyboard;

import util.ObjectList;

import app.navigation.FocusNavigator;
import app.navigation.GraphNavigator;
import app.navigation.NavNode;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import com.badlogic.gdx.Gdx;

import java.util.Iterator;

public class VirtualKeyboard extends Dialog {

	private FocusNavigator focusManager;
	private GraphNavigator navigator;
	/**
	 * Read at press time by every character key and by updateKeyLabels; only toggleCase changes
	 * it.
	 */
	private boolean uppercase = false;
	private boolean shown = false;

	/**
	 * Each key string is one character, because the typed value is its charAt(0); the row lengths
	 * of 10, 10, 10 and 9 fix the indices 0 to 38 that buildLayout passes to nodeAt.
	 */
	private final String[] digitKeys = {"1","2","3","4","5","6","7","8","9","0"};
	private final String[] topRowKeys = {"Q","W","E","R","T","Y","U","I","O","P"};
	private final String[] middleRowKeys = {"A","S","D","F","G","H","J","K","L","@"};
	private final String[] bottomRowKeys = {"Z","X","C","V","B","N","M",",","."};

	/**
	 * Holds only the character keys, in the order they were added. Shift, backspace, hide, space
	 * and OK are left out, so a case change never relabels them.
	 */
	private ObjectList<Button> keyButtons = new ObjectList();

	private Button shiftButton = null;
	private Button backspaceButton = null;
	private Button hideButton = null;
	private Button spaceButton = null;
	private Button okButton = null;

	private Skin skin;
	private Table keyTable;
	/**
	 * May be null; every callback site checks it before calling.
	 */
	private KeyboardListener listener;

	public interface KeyboardListener {
		void onOkPressed();
		void onCaseChanged(boolean uppercase);
		void onHidePressed();
		void onBackspacePressed();
		void onCharTyped(char ch);
	}

	/**
	 * Builds the whole layout and the navigation graph before returning.
	 */
	public VirtualKeyboard(Skin skin, KeyboardListener listener) {
		super("", skin);
		this.skin = skin;
		this.listener = listener;

		this.buildLayout();
		this.setTouchable(Touchable.enabled);
	}

	/**
	 * Appends one key to the current row of keyTable and to keyButtons. The case is recomputed at
	 * press time, so key "Q" shows and types 'q' at first, and types 'Q' after one toggleCase with
	 * no new listener; symbols such as "@" are the same in both cases.
	 */
	private void addKey(final String key) {
		String display = uppercase ? key.toUpperCase() : key.toLowerCase();
		Button btn = new TextButton(display, skin);
		btn.setUserObject(key);
		btn.addListener(new ChangeListener() {
			public void changed(ChangeEvent ev, Actor a) {
				String ch = uppercase ? key.toUpperCase() : key.toLowerCase();
				if (listener != null) {
					listener.onCharTyped(ch.charAt(0));
				}
			}
		});
		keyTable.add(btn);
		keyButtons.add(btn);
	}

	/**
	 * The order of steps matters: every key must be in keyButtons before nodeAt reads it by index,
	 * and navigator must exist before the first nodeAt call.
	 */
	private void buildLayout() {
		Table root = this.getContentTable();
		root.pad(10);

		keyTable = new Table();
		// Every cell is 60 by 60 with 2 units of padding on each side, so a row of ten keys asks
		// for 10 × 64 = 640 units of width.
		keyTable.defaults().pad(2).size(60, 60);

		for(String key : digitKeys){
			addKey(key);
		}
		keyTable.row();
		for(String key : topRowKeys){
			addKey(key);
		}
		keyTable.row();
		for(String key : middleRowKeys){
			addKey(key);
		}
		keyTable.row();
		// Shift uses a ClickListener and is not in keyButtons, so its arrow label stays the same
		// when the case changes.
		shiftButton = new TextButton("↑", skin);
		shiftButton.addListener(new ClickListener() {
			public void clicked(InputEvent ev, float x, float y) {
				toggleCase();
			}
		});
		keyTable.add(shiftButton);

		for(String key : bottomRowKeys){
			addKey(key);
		}
		backspaceButton = new TextButton("←", skin);
		backspaceButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent ev, Actor a) {
				if (listener != null) {
					listener.onBackspacePressed();
				}
			}
		});
		keyTable.add(backspaceButton);
		keyTable.row();
		// Calls this class's hide override, which also notifies the listener.
		hideButton = new TextButton("隐藏", skin);
		hideButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent ev, Actor a) {
				hide();
			}
		});
		// The bottom row spans 2 + 5 + 2 = 9 columns.
		keyTable.add(hideButton).colspan(2);

		spaceButton = new TextButton("空格", skin);
		spaceButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent ev, Actor a) {
				if (listener != null) {
					listener.onCharTyped(' ');
				}
			}
		});
		keyTable.add(spaceButton).colspan(5);

		okButton = new TextButton("确定", skin);
		okButton.addListener(new ChangeListener() {
			public void changed(ChangeEvent ev, Actor a) {
				if (listener != null) {
					listener.onOkPressed();
				}
			}
		});
		keyTable.add(okButton).colspan(2);
		root.add(keyTable);

		// Sizes the dialog to the key table's preferred size, which show later uses to centre it.
		this.setSize(keyTable.getPrefWidth(), keyTable.getPrefHeight());

		// Must come before the nodeAt calls, because nodeAt creates nodes through this field.
		this.navigator = new GraphNavigator();
		NavNode n0 = nodeAt(0);
		NavNode n1 = nodeAt(1);
		NavNode n2 = nodeAt(2);
		NavNode n3 = nodeAt(3);
		NavNode n4 = nodeAt(4);
		NavNode n5 = nodeAt(5);
		NavNode n6 = nodeAt(6);
		NavNode n7 = nodeAt(7);
		NavNode n8 = nodeAt(8);
		NavNode n9 = nodeAt(9);
		// Each nR variable is null, and linkAll treats a null as the end of a row, which gives
		// rows of 10, 10, 10, 11 and 3 nodes.
		NavNode nR1 = null;
		NavNode n10 = nodeAt(10);
		NavNode n11 = nodeAt(11);
		NavNode n12 = nodeAt(12);
		NavNode n13 = nodeAt(13);
		NavNode n14 = nodeAt(14);
		NavNode n15 = nodeAt(15);
		NavNode n16 = nodeAt(16);
		NavNode n17 = nodeAt(17);
		NavNode n18 = nodeAt(18);
		NavNode n19 = nodeAt(19);
		NavNode nR2 = null;
		NavNode n20 = nodeAt(20);
		NavNode n21 = nodeAt(21);
		NavNode n22 = nodeAt(22);
		NavNode n23 = nodeAt(23);
		NavNode n24 = nodeAt(24);
		NavNode n25 = nodeAt(25);
		NavNode n26 = nodeAt(26);
		NavNode n27 = nodeAt(27);
		NavNode n28 = nodeAt(28);
		NavNode n29 = nodeAt(29);
		NavNode nR3 = null;
		// From here the node names run one ahead of the key indices, because shift opens the
		// fourth row: n31 wraps key index 30, which is "Z".
		NavNode n30 = navigator.createNode(shiftButton);
		NavNode n31 = nodeAt(30);
		NavNode n32 = nodeAt(31);
		NavNode n33 = nodeAt(32);
		NavNode n34 = nodeAt(33);
		NavNode n35 = nodeAt(34);
		NavNode n36 = nodeAt(35);
		NavNode n37 = nodeAt(36);
		NavNode n38 = nodeAt(37);
		NavNode n39 = nodeAt(38);
		NavNode n40 = navigator.createNode(backspaceButton);
		NavNode nR4 = null;
		NavNode n41 = navigator.createNode(hideButton);
		NavNode n42 = navigator.createNode(spaceButton);
		NavNode n43 = navigator.createNode(okButton);

		// Nodes in the same row link left and right, and each node links up to the node in the
		// same column above. Backspace, the eleventh node under a row of ten, gets "@" as its up
		// neighbour, while "@" keeps "." below it. In the last row, shift leads down to hide, "Z"
		// to space, and "X", "C" through backspace all lead down to OK.
		navigator.linkAll(
				n0,  n1,  n2,  n3,  n4,  n5,  n6,  n7,  n8,  n9,  nR1,
				n10, n11, n12, n13, n14, n15, n16, n17, n18, n19, nR2,
				n20, n21, n22, n23, n24, n25, n26, n27, n28, n29, nR3,
				n30, n31, n32, n33, n34, n35, n36, n37, n38, n39, n40, nR4,
				n41, n42, n43
		);

		// The cursor starts on the "1" key when it first moves from no selection.
		navigator.setRoot(n0);

		this.focusManager = new FocusNavigator();
		this.focusManager.setNavigator(navigator);
	}

	/**
	 * The flag changes first, so both the relabelling and the callback see the new case.
	 */
	private void toggleCase() {
		uppercase = !uppercase;
		updateKeyLabels();
		if (listener != null) {
			listener.onCaseChanged(uppercase);
		}
	}

	private void updateKeyLabels() {
		// The raw iterator needs the cast; every element was added by addKey as a TextButton whose
		// user object is a String.
		Iterator iterator = keyButtons.iterator();
		while (iterator.hasNext()) {
			Button btn = (Button) iterator.next();
			if (btn instanceof TextButton) {
				TextButton tb = (TextButton) btn;
				String key = (String) tb.getUserObject();
				String label = uppercase ? key.toUpperCase() : key.toLowerCase();
				tb.setText(label);
			}
		}
	}

	/**
	 * The index is into keyButtons, so only 0 to 38 hold buttons; nodes for the other buttons are
	 * made directly with createNode.
	 */
	private NavNode nodeAt(int index) {
		return navigator.createNode(keyButtons.get(index));
	}

	@Override
	public void hide() {
		this.setVisible(false);
		this.shown = false;
		if (this.listener != null) {
			this.listener.onHidePressed();
		}
	}

	/**
	 * Places the keyboard on the bottom edge, centred across the screen. With a screen 1280 wide
	 * and a keyboard 640 wide, x is (1280 − 640) / 2 = 320.
	 */
	public void show() {
		this.setVisible(true);
		this.shown = true;
		this.setPosition((Gdx.graphics.getWidth() - this.getWidth()) / 2, 0);
	}


	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		setTouchable(visible ? Touchable.enabled : Touchable.disabled);
	}
}
