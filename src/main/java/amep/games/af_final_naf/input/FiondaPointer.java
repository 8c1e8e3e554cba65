package amep.games.af_final_naf.input;

import amep.games.af_final_naf.world.fionda.Fionda;

/**
 * One finger holding one slingshot: its pointer id and last world position, which aims the slingshot.
 */
public class FiondaPointer {
	/**
	 * How near (world units) a new pointer id must land to the last position to be taken as this finger.
	 */
	public static final int NEAR = 100;

	public Fionda fionda;
	public int idPointer;
	/**
	 * Set after every pointer fix; cleared when this finger is found again, so a finger not found by
	 * its id may adopt a nearby unbound one.
	 */
	public boolean firstPointerChecked;
	private int x, y;

	public FiondaPointer(Fionda fionda, int idPointer) {
		this.fionda = fionda;
		this.idPointer = idPointer;
	}

	public void set(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void move() {
		// Aims at the position from the last set, which may be from an earlier event.
		fionda.aim(x, y);
	}

	/**
	 * The id is matched first. Otherwise a nearby pointer is adopted only once per fix, and only
	 * within NEAR on each axis, which makes the catch area a square.
	 */
	public void canBeItsPointer(int idPointer, int x, int y) {
		if (idPointer == this.idPointer) {
			set(x, y);
			firstPointerChecked = false;
		}
		else if (firstPointerChecked && Math.abs(x - this.x) < NEAR && Math.abs(y - this.y) < NEAR) {
			this.idPointer = idPointer;
			set(x, y);
			firstPointerChecked = false;
		}
	}
}
