/*
 * Holds one freehand whiteboard stroke: its pen attributes, the points drawn so far and the points
 * queued for sending. New points join the active list, through addActivePoint or
 * StrokePoint.setStroke. smoothPoints then consumes them in groups, moves them to the committed
 * list and returns curve control points, and needsSmoothing tells whether a group is ready.
 * Separately, addPendingPoint queues points that buildLineMessage packs into a LineMessage once
 * enough have gathered; the first message carries width and color. The smooth flag lowers the
 * thresholds in both paths so that smaller groups go through.
 */
package vulture.sharing.wb.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vulture.sharing.message.LineMessage;

public class Stroke {

	public static final float ALPHA_OPAQUE = 1.0f;
	public static final float ALPHA_HALF = 0.5f;
	public static final float ALPHA_CLEAR = 0.0f;
	private static final int DEFAULT_WIDTH = 200;
	private static final float[] DEFAULT_COLOR = new float[] { 1.0f, 0, 0, ALPHA_OPAQUE };

	private List<StrokePoint> committedPoints = Collections.synchronizedList(new ArrayList<StrokePoint>());
	private List<StrokePoint> activePoints = Collections.synchronizedList(new ArrayList<StrokePoint>());

	private int width;
	private float[] color;
	private long timestamp;
	private boolean closed;
	private boolean filled;
	private boolean smooth;
	private ArrayList<Vec2f> vectors;
	/**
	 * Points waiting for buildLineMessage; this plain list is cleared each time a message is
	 * built.
	 */
	private List<StrokePoint> pendingPoints;
	/**
	 * Stays false until the first message is built; it decides whether width and color are
	 * attached and which threshold applies.
	 */
	private boolean sent;
	/**
	 * The committed point whose midpoint with the next active point ended the last segment.
	 */
	private StrokePoint joinPoint;

	public Stroke(float[] color, int width) {
		this.color = color;
		this.width = width;

		this.timestamp = -1;
		smooth = false;
		vectors = new ArrayList<Vec2f>(3);
		pendingPoints = new ArrayList<StrokePoint>(4);
		sent = false;
	}

	public Stroke() {
		this(DEFAULT_COLOR, DEFAULT_WIDTH);
	}

	public Stroke(float[] color, int width, long timeStamp) {
		this(color, width);
		this.timestamp = timeStamp;
	}

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isFilled() {
		return filled;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public float[] getColor() {
		return color;
	}

	public void setColor(float[] color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean isSmooth() {
		return smooth;
	}

	public void setSmooth(boolean smooth) {
		this.smooth = smooth;
	}

	public ArrayList<Vec2f> getVectors() {
		return vectors;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	/**
	 * Mirrors the branches of smoothPoints: it is true exactly when the next call there would
	 * return a non-zero count. Without smoothing, the first group needs five active points and
	 * later groups need four, because one point is kept back to form the closing midpoint. With
	 * smoothing, two points, or one after the first group, are enough.
	 */
	public boolean needsSmoothing() {
		return (committedPoints.isEmpty() && activePoints.size() > 4) || (!committedPoints.isEmpty() && activePoints.size() > 3)
				|| (isSmooth() && ((committedPoints.isEmpty() && activePoints.size() >= 2) || (!committedPoints.isEmpty() && activePoints.size() >= 1)));
	}

	/**
	 * Prefers the newest active point, then the newest committed one; returns null for a stroke
	 * with no points.
	 */
	public synchronized StrokePoint getLastPoint() {
		StrokePoint re = null;
		if (activePoints.size() > 0) {
			re = activePoints.get(activePoints.size() - 1);
		}
		else if (committedPoints.size() > 0) {
			re = committedPoints.get(committedPoints.size() - 1);
		}
		return re;
	}

	public synchronized void addActivePoint(StrokePoint point) {
		activePoints.add(point);
	}

	public synchronized void commitPoint(StrokePoint point) {
		activePoints.remove(point);
		committedPoints.add(point);
	}

	/**
	 * Unlike commitPoint, this takes no lock on the stroke; smoothPoints calls it while already
	 * holding that lock. After remove(0) the point is already gone from the active list, so only
	 * the add has any effect.
	 */
	public void moveToCommitted(StrokePoint point) {
		activePoints.remove(point);
		committedPoints.add(point);
	}

	public synchronized boolean isCommitted(StrokePoint point) {
		return committedPoints.contains(point);
	}

	/**
	 * Fills points with the control points of the next curve segment and returns how many were
	 * set: 4, 3, 2, or 0 with the array left untouched. The array must therefore hold at least
	 * four entries. Consumed points move from the active list to the committed list.
	 */
	public synchronized int smoothPoints(StrokePoint[] points) {
		int re = 0;
		StrokePoint p1, p2, p3;
		if (committedPoints.isEmpty() && activePoints.size() > 4) {
			points[0] = activePoints.remove(0);
			points[1] = activePoints.remove(0);
			points[2] = activePoints.remove(0);
			points[3] = activePoints.remove(0);
			p3 = activePoints.get(0);
			moveToCommitted(points[0]);
			moveToCommitted(points[1]);
			moveToCommitted(points[2]);
			moveToCommitted(points[3]);
			p1 = points[2];
			p2 = points[3];
			joinPoint = p1;
			// The final control point is the midpoint of the third taken point and the next active
			// point, which stays active. Coordinates are ints, so (20 + 45) / 2 gives 32.
			p3 = new StrokePoint((p1.getPosX() + p3.getPosX()) / 2, (p1.getPosY() + p3.getPosY()) / 2);
			re = 4;
			points[3] = p3;
		}
		else if (!committedPoints.isEmpty() && activePoints.size() > 3) {
			// The start, the midpoint of joinPoint and the new point, equals the previous
			// segment's end, so segments join.
			p1 = joinPoint;
			points[1] = activePoints.remove(0);
			p2 = points[1];
			p2 = new StrokePoint((p1.getPosX() + p2.getPosX()) / 2, (p1.getPosY() + p2.getPosY()) / 2);
			points[0] = p2;
			points[2] = activePoints.remove(0);
			points[3] = activePoints.remove(0);
			// The fourth active point is only read, not removed, so it stays first in the active
			// list for the next call.
			p3 = activePoints.get(0);
			moveToCommitted(points[1]);
			moveToCommitted(points[2]);
			moveToCommitted(points[3]);
			p1 = points[2];
			p2 = points[3];
			joinPoint = p1;
			p3 = new StrokePoint((p1.getPosX() + p3.getPosX()) / 2, (p1.getPosY() + p3.getPosY()) / 2);
			points[3] = p3;
			re = 4;

		}
		else if (isSmooth()) {
			// With smoothing, three-point segments are produced while enough points exist. When
			// exactly two points remain on a fresh stroke, or one on a continued stroke, a plain
			// pair is returned instead.
			if (committedPoints.isEmpty() && activePoints.size() > 2) {
				points[0] = activePoints.remove(0);
				points[1] = activePoints.remove(0);
				points[2] = activePoints.get(0);
				moveToCommitted(points[0]);
				moveToCommitted(points[1]);
				p2 = points[1];
				joinPoint = p2;
				p3 = points[2];
				p3 = new StrokePoint((p2.getPosX() + p3.getPosX()) / 2, (p2.getPosY() + p3.getPosY()) / 2);
				points[2] = p3;
				re = 3;
			}
			else if (!committedPoints.isEmpty() && activePoints.size() > 1) {
				p1 = joinPoint;
				points[1] = activePoints.remove(0);
				p2 = points[1];
				p2 = new StrokePoint((p1.getPosX() + p2.getPosX()) / 2, (p1.getPosY() + p2.getPosY()) / 2);
				points[0] = p2;
				p3 = activePoints.get(0);
				moveToCommitted(points[1]);
				p2 = points[1];
				joinPoint = p2;
				p3 = new StrokePoint((p2.getPosX() + p3.getPosX()) / 2, (p2.getPosY() + p3.getPosY()) / 2);
				points[2] = p3;
				re = 3;
			}
			else if (committedPoints.isEmpty() && activePoints.size() > 1) {
				points[0] = activePoints.remove(0);
				points[1] = activePoints.remove(0);
				moveToCommitted(points[0]);
				moveToCommitted(points[1]);
				joinPoint = points[1];
				re = 2;
			}
			else if (!committedPoints.isEmpty() && activePoints.size() >= 1) {
				// This pair starts at the last committed point itself rather than at a midpoint.
				points[0] = committedPoints.get(committedPoints.size() - 1);
				points[1] = activePoints.remove(0);
				moveToCommitted(points[1]);
				joinPoint = points[1];
				re = 2;
			}
		}
		return re;
	}

	public void addPendingPoint(StrokePoint point) {
		pendingPoints.add(point);
	}

	/**
	 * Returns null until enough points are pending. Without smoothing that is five for the first
	 * message and four after; with smoothing it is two, then one. Every pending point goes into
	 * the message, then the list is cleared and sent is set.
	 */
	public LineMessage buildLineMessage(long penColor, PenType penType) {
		boolean isNeedSend = ((smooth == false && ((sent == false && pendingPoints.size() > 4) || (sent == true && pendingPoints.size() > 3)))
				|| (smooth && ((sent == false && pendingPoints.size() > 1) || (sent == true && pendingPoints.size() > 0))));

		if (isNeedSend == false) {
			return null;
		}
		else {
			LineMessage msg = new LineMessage();
			for (int i = 0; i < pendingPoints.size(); ++i) {
				StrokePoint p = pendingPoints.get(i);
				LineMessage.PointInfo pt = new LineMessage.PointInfo();
				pt.setX(p.getPosX());
				pt.setY(p.getPosY());

				if (sent == false && i == 0) {
					// 带上宽度和色彩属性
					pt.setW(getWidth());
					// The pen color moves up one byte and the low byte becomes alpha: 0x7F for
					// translucent, 0xFF otherwise, and the whole value is 0 for the eraser. For
					// example, 0x00FF00 becomes #ff00ff.
					long color = penColor << 8;
					if (PenType.TRANSLUCENT == penType) {
						color |= 0x7F;
					}
					else if (PenType.ERASER == penType) {
						color = 0;
					}
					else {
						color |= 0xFF;
					}
					pt.setC(toHexColor(color));

				}
				else if (isSmooth() == true && i == pendingPoints.size() - 1) {
					// With smoothing, the last point of each message gets width 0.
					pt.setW(0);
				}
				msg.getP().add(pt);
			}
			pendingPoints.clear();
			sent = true;
			return msg;
		}

	}

	/**
	 * The cast keeps the low 32 bits, and toHexString drops leading zeros, so the digit count
	 * varies; for example 0x0000FF7F gives #ff7f.
	 */
	private String toHexColor(long penColor) {
		return "#" + Integer.toHexString((int) penColor);
	}
}
