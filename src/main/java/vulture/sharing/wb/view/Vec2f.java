/*
 * Mutable 2D float vector with value equality and basic arithmetic. add and subtract return new
 * vectors, while normalize and scale change this one.
 */
package vulture.sharing.wb.view;

public class Vec2f {

	public float x;
	public float y;

	public Vec2f(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (obj instanceof Vec2f) {
			Vec2f temp = (Vec2f) obj;
			// Components are compared with ==, so a NaN component never matches and 0.0f equals
			// -0.0f.
			if (temp.x == this.x && temp.y == this.y) {
				return true;
			}
		}

		return false;
	}

	public static Vec2f subtract(Vec2f src, Vec2f sub) {
		return new Vec2f(src.x - sub.x, src.y - sub.y);
	}

	public static Vec2f add(Vec2f src, Vec2f add) {
		return new Vec2f(src.x + add.x, src.y + add.y);
	}

	public Vec2f normalize() {
		// Float division by zero throws nothing in Java, so a zero-length vector becomes (NaN,
		// NaN) and is returned.
		float temp = (float) Math.sqrt((x * x + y * y));

		try {
			x = x / temp;
			y = y / temp;

			return this;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public float dot(Vec2f vec) {
		return x * vec.x + y * vec.y;
	}

	public void scale(float ratio) {
		x *= ratio;
		y *= ratio;
	}

	@Override
	public String toString() {
		return "Vec2f [x=" + x + ", y=" + y + "]";
	}

}
