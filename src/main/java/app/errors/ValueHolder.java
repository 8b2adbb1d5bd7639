/*
 * Holds one mutable value of type T, which stays null after the no-argument constructor.
 */
package app.errors;

public class ValueHolder <T> {
	public ValueHolder(T value) {
		this.value = value;
	}

	public ValueHolder() {
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	private T value;

	@Override
	public String toString(){
		// An empty holder yields null rather than the text "null".
		if(value==null) return null;
		return value.toString();
	}
}
