/*
 * Keeps a selection over a growing list of actors, with index −1 meaning nothing is selected.
 * movePrevious and moveNext step by one through moveBy, which picks an end when there is no
 * selection and otherwise applies wrapMode at the ends. tryPrevious and tryNext act only in EMPTY
 * mode, where they select the last or first actor from nothing, or clear an existing selection; in
 * STAY and TO they return false.
 */
package app.navigation;

import com.badlogic.gdx.scenes.scene2d.Actor;

import util.ObjectList;

public class ListNavigator implements Navigator {

	private ObjectList<Actor> actors;
	/**
	 * Counted apart from the list and raised by addActor; moveBy uses it for bounds checks and
	 * wrapping.
	 */
	private int size = 0;
	private int index = -1;
	Actor current = null;
	public PlainListNavigator.WrapMode wrapMode = PlainListNavigator.WrapMode.TO;

	@Override
	public boolean tryPrevious() {
		switch (this.wrapMode){
			case STAY:
				return false;
			case EMPTY:
				if(-1 == index){
					return this.moveBy(-1);
				}else{
					index = -1;
					current = null;
					return false;
				}
			case TO:
			default:
				return false;
		}
	}

	@Override
	public boolean movePrevious() {
		return this.moveBy(-1);
	}

	@Override
	public Object current() {
		return this.current;
	}

	@Override
	public boolean tryNext() {
		switch (this.wrapMode){
			case STAY:
				return false;
			case EMPTY:
				if(-1 == index){
					return this.moveBy(1);
				}else{
					index = -1;
					current = null;
					return false;
				}
			case TO:
			default:
				return false;
		}
	}

	@Override
	public boolean moveNext() {
		return this.moveBy(1);
	}

	/**
	 * The list is created on first use.
	 */
	public void addActor(Actor actor){
		if(this.actors == null){
			this.actors = new ObjectList<Actor>();
		}
		this.actors.add(actor);
		size++;
	}

	public boolean moveBy(int step) {
		boolean returnValue = true;
		// From no selection, a positive step picks index 0 and a negative step picks size − 1,
		// whatever the step's size.
		if(-1 == this.index){
			if(step > 0){
				this.index = 0;
			}else if(step < 0){
				this.index = this.size - 1;
			}
		}else{
			switch (this.wrapMode){
				case STAY:
					if(step > 0){
						this.index = this.index + step;
						if(this.index<0 || (this.size - 1) < this.index){
							// STAY keeps the index where it was and returns false. For example,
							// size 5, index 4, step 1 stays at 4.
							this.index = this.index - step;
							returnValue = false;
						}
					}else if(step < 0){
						this.index = this.index + step;
						if(this.index<0 || (this.size - 1) < this.index){
							this.index = this.index - step;
							returnValue = false;
						}
					}
					break;
				case TO:
					// Java's % keeps the sign of its left side, hence the correction: with size 5,
					// index 0 and step −1, −1 % 5 is −1, which becomes 4; with index 4 and step 1
					// the result is 0.
					if(step > 0){
						this.index = (this.index + step) % this.size;
						if(this.index < 0){
							this.index = this.index + this.size;
						}
					}else if(step < 0){
						this.index = (this.index + step) % this.size;
						if(this.index < 0){
							this.index = this.index + this.size;
						}
					}
					break;
				case EMPTY:
					// Example: with size 5, index 4 and step 1, the index leaves the range, so the
					// selection clears and the method returns false.
					if(step > 0){
						this.index = this.index + step;
						if(this.index<0 || (this.size - 1) < this.index){
							// Leaving the range clears the index and the current actor.
							this.index = -1;
							this.current = null;
							return false;
						}
					}else if(step < 0){
						this.index = this.index + step;
						if(this.index<0 || (this.size - 1) < this.index){
							this.index = -1;
							this.current = null;
							return false;
						}
					}
					break;
			}

		}
		// In STAY, a rejected step reaches here too, reselecting the unchanged actor while
		// returning false.
		this.current = this.actors.get(this.index);
		return returnValue;
	}
}
