/*
 * Moves a highlight between actors supplied by a Navigator, giving the focused CheckBox,
 * TextButton, SelectBox, Slider or Label a yellow-tinted copy of its style and restoring its saved
 * style when focus leaves. click() acts on the focused actor: it fires synthetic touch and change
 * events, toggles a select box list, or opens a lazily built VirtualKeyboard that types into a
 * TextField. The shared expanded flag records whether a list, slider or keyboard was opened by
 * clicks. setNavigator must be called before any move or click, and a skin is needed for the
 * slider and check box highlight drawables.
 */
package app.navigation;

import app.keyboard.VirtualKeyboard;
import app.services.GamepadUtils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

/** A simple helper class making keyboard navigation by the arrow keys, or the DPAD, possible.
 */
public class FocusNavigator {

	/**
	 * UP and DOWN map to tryPrevious and tryNext on the Navigator, LEFT and RIGHT to movePrevious
	 * and moveNext.
	 */
	private enum Direction {
		UP, DOWN, LEFT, RIGHT
	};

	private Skin skin;

	private Navigator navigator = null;

	/**
	 * Flipped by click for select boxes, sliders and text fields, and cleared by the keyboard's OK
	 * and hide callbacks.
	 */
	boolean expanded = false;

	/**
	 * Each highlight style is built once from the first actor of its type and then reused; each
	 * original holds the style of the focused actor of that type so move can put it back.
	 */
	TextButton.TextButtonStyle highlightButtonStyle = null;
	TextButton.TextButtonStyle originalButtonStyle = null;

	SelectBox.SelectBoxStyle highlightSelectBoxStyle = null;
	SelectBox.SelectBoxStyle originalSelectBoxStyle = null;

	CheckBox.CheckBoxStyle highlightCheckBoxStyle = null;
	CheckBox.CheckBoxStyle originalCheckBoxStyle = null;

	Slider.SliderStyle highlightSliderStyle = null;
	Slider.SliderStyle originalSliderStyle = null;

	Label.LabelStyle highlightLabelStyle = null;
	Label.LabelStyle originalLabelStyle = null;

	private VirtualKeyboard keyboard = null;
	/**
	 * The field that receives keyboard input, set when click shows the keyboard and cleared by the
	 * hide callback.
	 */
	private TextField activeTextField = null;

	/**
	 * Builds the keyboard on first use, hidden, with a listener that edits activeTextField; later
	 * calls return the same instance.
	 */
	private VirtualKeyboard getKeyboard(){
		if (keyboard == null) {
			keyboard = new VirtualKeyboard(skin, new VirtualKeyboard.KeyboardListener() {
				@Override
				public void onOkPressed() {
					if (activeTextField != null) {
						keyboard.hide();
						expanded = false;
					}
				}

				@Override
				public void onCharTyped(char c) {
					if (activeTextField != null) {
						String text = activeTextField.getText();
						// Characters are always appended at the end of the text, whatever the
						// cursor position.
						activeTextField.setText(text + c);
					}
				}

				@Override
				public void onBackspacePressed() {
					if (activeTextField != null) {
						String text = activeTextField.getText();
						// Backspace on empty text does nothing; "abc" becomes "ab".
						if (text.length() > 0) {
							activeTextField.setText(text.substring(0, text.length() - 1));
						}
					}
				}

				@Override
				public void onHidePressed() {
					// Dropping the target means later typed characters are ignored until click
					// sets a new field.
					activeTextField = null;
					expanded = false;
				}

				@Override
				public void onCaseChanged(boolean isUpperCase) {
				}
			});
			keyboard.setVisible(false);
		}
		return keyboard;
	}


	/**
	 * Uses the check box's own skin, falling back to this navigator's; with no skin at all only
	 * the font turns yellow and the original box images stay.
	 */
	private void highlightCheckBox(CheckBox.CheckBoxStyle style, CheckBox checkBox) {
		highlightCheckBoxStyle = new CheckBox.CheckBoxStyle(style);

		Color highlight = Color.YELLOW;
		highlightCheckBoxStyle.fontColor = highlight;

		Skin useSkin = checkBox.getSkin();
		if (useSkin == null) {
			useSkin = skin;
		}

		if (useSkin != null) {
			// The drawables are cached in public fields, so values set from outside are used as is
			// and never rebuilt.
			if(checkedDrawable == null) {
				checkedDrawable = useSkin.newDrawable("white", highlight);
				checkedDrawable.setMinWidth(10);
				checkedDrawable.setMinHeight(10);
			}
			highlightCheckBoxStyle.checkboxOn = checkedDrawable;

			if(uncheckedDrawable == null) {
				uncheckedDrawable = useSkin.newDrawable("white", Color.RED);
				uncheckedDrawable.setMinWidth(10);
				uncheckedDrawable.setMinHeight(10);
			}
			highlightCheckBoxStyle.checkboxOff = uncheckedDrawable;
		}
	}
	
	
	private void highlightLabel(Label.LabelStyle style) {
		highlightLabelStyle = new Label.LabelStyle(style);
		Color highlight = Color.YELLOW;
		highlightLabelStyle.fontColor = highlight;
	}

	private void highlightSelectBox(SelectBox.SelectBoxStyle style) {
		highlightSelectBoxStyle = new SelectBox.SelectBoxStyle(style);
		Color highlight = Color.YELLOW;
		highlightSelectBoxStyle.fontColor = highlight;
	}

	public Drawable checkedDrawable;
	public Drawable uncheckedDrawable;
	public Drawable sliderBackgroundDrawable;
	public Drawable sliderKnobDrawable;

	/**
	 * The slider style has no font colour to change, so without a skin the highlight copy looks
	 * the same as the original.
	 */
	private void highlightSlider(Slider.SliderStyle style) {
		highlightSliderStyle = new Slider.SliderStyle(style);

		if (skin != null) {
			
			// The highlighted slider gets a red 3-pixel track and a yellow 6 by 14 knob.
			if (sliderBackgroundDrawable == null) {
				sliderBackgroundDrawable = skin.newDrawable("white", Color.RED);
				sliderBackgroundDrawable.setMinHeight(3);
			}
			highlightSliderStyle.background = sliderBackgroundDrawable;
			
			if (sliderKnobDrawable == null) {
				sliderKnobDrawable = skin.newDrawable("white", Color.YELLOW);
				sliderKnobDrawable.setMinWidth(6);
				sliderKnobDrawable.setMinHeight(14);
			}
			highlightSliderStyle.knob = sliderKnobDrawable;
		}
	}

	private void highlightTextButton(TextButton.TextButtonStyle style) {
		highlightButtonStyle = new TextButton.TextButtonStyle(style);
		Color highlight = Color.YELLOW;
		highlightButtonStyle.fontColor = highlight;
	}

	public void moveDown() {
		move(Direction.DOWN);
	}

	public void moveLeft() {
		move(Direction.LEFT);
	}

	/**
	 * Restores the old actor's saved style, moves the navigator, then saves the new actor's style
	 * and applies the shared highlight. Exact class checks keep a CheckBox, which extends
	 * TextButton in scene2d, out of the button branch, and give no highlight to other subclasses.
	 */
	public void move(Direction direction) {

		// un- 'select'
		Actor actor = (Actor) navigator.current();

		if (actor != null) {

			if (CheckBox.class == actor.getClass()) {
				((CheckBox) actor).setStyle(originalCheckBoxStyle);

			} else if (TextButton.class == actor.getClass()) {
				((TextButton) actor).setStyle(originalButtonStyle);

			} else if (SelectBox.class == actor.getClass()) {
				((SelectBox) actor).setStyle(originalSelectBoxStyle);

			} else if (Slider.class == actor.getClass()) {
				((Slider) actor).setStyle(originalSliderStyle);

			} else if (Label.class == actor.getClass()) {
				((Label) actor).setStyle(originalLabelStyle);
			}
		}

		// Move according to the direction
		switch (direction) {
		case UP:
			navigator.tryPrevious();
			break;
		case DOWN:
			navigator.tryNext();
			break;
		case LEFT:
			navigator.movePrevious();
			break;
		case RIGHT:
			navigator.moveNext();
			break;
		}

		// 'select' the current actor
		actor = (Actor) navigator.current();

		// With nothing focused after the move, there is nothing to highlight.
		if (actor == null) {
			return;
		}
		if (CheckBox.class == actor.getClass()) {

			CheckBox checkbox = (CheckBox) actor;

			// The style is saved before it is replaced so the next move can restore it.
			originalCheckBoxStyle = checkbox.getStyle();

			// Every later check box gets this same copy, even if its own style differs from the
			// first one.
			if (highlightCheckBoxStyle == null) {
				highlightCheckBox(checkbox.getStyle(), checkbox);
			}
			checkbox.setStyle(highlightCheckBoxStyle);
		}

		else if (TextButton.class == actor.getClass()) {
			TextButton button = (TextButton) actor;
			originalButtonStyle = button.getStyle();
			if (highlightButtonStyle == null) {
				highlightTextButton(button.getStyle());
			}
			button.setStyle(highlightButtonStyle);
		}

		else if (SelectBox.class == actor.getClass()) {
			SelectBox selectBox = (SelectBox) actor;
			originalSelectBoxStyle = selectBox.getStyle();

			if (highlightSelectBoxStyle == null) {
				highlightSelectBox(selectBox.getStyle());
			}
			selectBox.setStyle(highlightSelectBoxStyle);

		}

		else if (Slider.class == actor.getClass()) {
			Slider slider = (Slider) actor;
			originalSliderStyle = slider.getStyle();

			if (highlightSliderStyle == null) {
				highlightSlider(slider.getStyle());
			}
			slider.setStyle(highlightSliderStyle);
		}

		else if (Label.class == actor.getClass()) {
			Label label = (Label) actor;
			originalLabelStyle = label.getStyle();

			if (highlightLabelStyle == null) {
				highlightLabel(label.getStyle());
			}
			label.setStyle(highlightLabelStyle);
		}
	}

	public void moveRight() {
		move(Direction.RIGHT);
	}

	/**
	 * Acts on the currently focused actor by its exact class; with nothing focused it does
	 * nothing.
	 */
	public void click() {

		Actor o = (Actor) navigator.current();

		if (o != null) {

			if (CheckBox.class == o.getClass()) {

				// A touch-down then touch-up pair is fired so listeners see a complete press and
				// release.
				InputEvent event = new InputEvent();
				event.setTarget(o);
				event.setStage(o.getStage());
				event.setType(InputEvent.Type.touchDown);
				event.setListenerActor(o);
				GamepadUtils.fireEvent(o, event);

				event = new InputEvent();
				event.setTarget(o);
				event.setStage(o.getStage());
				event.setType(InputEvent.Type.touchUp);
				event.setListenerActor(o);
				GamepadUtils.fireEvent(o, event);
			}

			else if (TextButton.class == o.getClass()) {

				// The loop starts at index 1, so the first listener is never checked; at most one
				// touch pair is sent, and only if a later listener is a ClickListener.
				for (int i = 1; o.getListeners().size > i; i++) {
					if (o.getListeners().get(i) instanceof ClickListener) {
						InputEvent event = new InputEvent();
						event.setTarget(o);
						event.setStage(o.getStage());
						event.setType(InputEvent.Type.touchDown);
						event.setListenerActor(o);
						GamepadUtils.fireEvent(o, event);

						event = new InputEvent();
						event.setTarget(o);
						event.setStage(o.getStage());
						event.setType(InputEvent.Type.touchUp);
						event.setListenerActor(o);
						GamepadUtils.fireEvent(o, event);

						break;
					}
				}

				// The change event is fired whether or not any touch events were sent.
				Event eventChange = new ChangeListener.ChangeEvent();
				eventChange.setTarget(o);
				eventChange.setStage(o.getStage());
				GamepadUtils.fireEvent(o, eventChange);
			}

			else if (SelectBox.class == o.getClass()) {

				SelectBox box = (SelectBox) o;

				// The shared flag, not the select box itself, decides whether this click shows or
				// hides the list.
				if (expanded) {
					box.hideScrollPane();
					expanded = false;
				} else {
					box.showScrollPane();
					expanded = true;
				}
			}

			else if (Slider.class == o.getClass()) {

				// A slider click only flips the flag and sends no event.
				if (expanded) {
					expanded = false;
				} else {
					expanded = true;
				}

			} else if (Label.class == o.getClass()) {

				// A label gets a change event first, then a touch pair.
				Event eventChange = new ChangeListener.ChangeEvent();
				eventChange.setTarget(o);
				eventChange.setStage(o.getStage());
				GamepadUtils.fireEvent(o, eventChange);

				InputEvent event = new InputEvent();
				event.setTarget(o);
				event.setStage(o.getStage());
				event.setType(InputEvent.Type.touchDown);
				event.setListenerActor(o);
				GamepadUtils.fireEvent(o, event);

				event = new InputEvent();
				event.setTarget(o);
				event.setStage(o.getStage());
				event.setType(InputEvent.Type.touchUp);
				event.setListenerActor(o);
				GamepadUtils.fireEvent(o, event);

			} else if (TextField.class == o.getClass()) {
				// The keyboard is built and added to the stage only when the field is on a stage;
				// otherwise it stays null and the click does nothing.
				if(keyboard == null){
					if(o.getStage()!=null)
					  o.getStage().addActor(getKeyboard());
				}
				if (keyboard != null) {
					// A visible keyboard is hidden; otherwise this field becomes the typing target
					// and the keyboard is shown.
					if (keyboard.isVisible()) {
						keyboard.hide();
						expanded = false;
					} else {
						expanded = true;
						activeTextField = (TextField) o;
						keyboard.show();
					}
				}
			}
		}
	}

	/**
	 * Must be set before move or click, since both read the navigator without a null check.
	 */
	public void setNavigator(Navigator navigator) {
		this.navigator = navigator;
	}

	public void setSkin(Skin skin) {
		this.skin = skin;
	}

	public void moveUp() {
		move(Direction.UP);
	}

}
