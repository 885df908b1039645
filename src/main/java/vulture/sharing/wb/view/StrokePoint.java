/*
 * Integer whiteboard point that can belong to a Stroke and converts itself to normalized drawing
 * coordinates.
 */
package vulture.sharing.wb.view;

public class StrokePoint {

	public static final int LIMIT = 1000;
	private int posX;
	private int posY;
	private Stroke stroke;

	public StrokePoint(int x, int y) {
		posX = x;
		posY = y;
		stroke = null;
	}

	public StrokePoint(int x, int y, Stroke l) {
		this(x, y);
		stroke = l;
	}

	public Stroke getStroke() {
		return stroke;
	}

	/**
	 * Also appends this point to the stroke's active list, so line must not be null.
	 */
	public void setStroke(Stroke line) {
		this.stroke = line;
		stroke.addActivePoint(this);
	}

	public int getPosX() {
		return posX;
	}

	public void setPosX(int posX) {
		this.posX = posX;
	}

	public int getPosY() {
		return posY;
	}

	public void setPosY(int posY) {
		this.posY = posY;
	}

	/**
	 * Maps 0..1000 to -1..1, flips y so it points upward, then scales y by ratio. For example,
	 * (750, 250) gives (0.5, 0.5 × ratio).
	 */
	public Vec2f toVec2f(float ratio) {
		float newPosX = posX / 500.0f - 1;
		float newPosY = 1 - (posY / 500.0f);
		return new Vec2f(newPosX, newPosY * ratio);
	}

	@Override
	public String toString() {
		return "Point [line=" + stroke + ", getX()=" + getPosX() + ", getY()=" + getPosY() + "]";
	}

}
