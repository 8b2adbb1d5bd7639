/*
 * Uses the same selection list and moveBy as ListNavigator, but here tryPrevious and tryNext are
 * the steps. They call moveBy with −1 and 1 and follow wrapMode at the ends, while movePrevious
 * and moveNext always return false and move nothing. The file also declares WrapMode, the edge
 * policy that all three navigators read.
 */
package app.navigation;

import com.badlogic.gdx.scenes.scene2d.Actor;

import util.ObjectList;

public class PlainListNavigator implements Navigator {

	private ObjectList<Actor> actors;
	private int size = 0;
	private int index = -1;
	Actor current = null;
	/**
	 * Defaults to TO, so stepping past either end wraps around.
	 */
	public WrapMode wrapMode = WrapMode.TO;

	@Override
	public boolean tryPrevious() {
		return this.moveBy(-1);
	}

	@Override
	public boolean movePrevious() {
		return false;
	}

	@Override
	public Object current() {
		return this.current;
	}

	@Override
	public boolean tryNext() {
		return this.moveBy(1);
	}

	@Override
	public boolean moveNext() {
		return false;
	}

	public void addActor(Actor actor){
		if(this.actors == null){
			this.actors = new ObjectList<Actor>();
		}
		this.actors.add(actor);
		size++;
	}

	/**
	 * Index −1 means no selection; the first step picks index 0 when positive and size − 1 when
	 * negative.
	 */
	public boolean moveBy(int step) {
		boolean returnValue = true;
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
							// size 3, index 2, step 1 stays at 2.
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
					// Example: with size 3, index 2 and step 1, 3 % 3 gives 0; with index 0 and
					// step −1, the result −1 is corrected to 2.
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
					// Example: with size 3, index 0 and step −1, the index becomes −1, so the
					// selection clears and the method returns false without reading the list.
					if(step > 0){
						this.index = this.index + step;
						if(this.index<0 || (this.size - 1) < this.index){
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
		// Reached after a start or an in-range move; in STAY, a rejected step still reselects the
		// unchanged actor while returning false.
		this.current = this.actors.get(this.index);
		return returnValue;
	}

	/**
	 * Shared by all navigators: EMPTY clears the selection, TO wraps to the other end and STAY
	 * keeps the selection and returns false.
	 */
	public enum WrapMode {
		STAY, EMPTY, TO
	}
}
