/*
 * Holds a volatile boolean that one thread sets and another reads in its polling loop; the
 * no-argument constructor leaves it false.
 */
package mj;

class BooleanHolder {

	private volatile boolean canRunning;

	BooleanHolder(boolean b) {
		canRunning = b;
	}

	BooleanHolder() {
	}

	void setTrue() {
		canRunning = true;
	}

	void setFalse() {
		canRunning = false;
	}

	boolean getValue() {
		return canRunning;
	}
}
