/*
 * Turns whiteboard JSON texts into a list of strokes and repaints the whole list onto the view's
 * texture after each text or batch. handleText and addPoint build strokes under the view's lock,
 * with current as the stroke being extended, while render takes the same lock and paints every
 * stroke. start and stop empty the board and tell the listener the mode changed, and the surface
 * callbacks repaint when the texture appears or is resized.
 */
package vulture.sharing.wb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.log.L;
import android.util.AttributeSet;
import android.view.TextureView;

import com.valvirex.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import vulture.sharing.message.BaseMessage;
import vulture.sharing.message.LineMessage;

/**
 * Shows a shared whiteboard: the line messages of the board (JSON texts from the sharing module)
 * are drawn as strokes, in the board's 0..1000 space scaled to the view (a width of 10 is one
 * unit of that space). A point carrying a colour starts a stroke, a point of width 0 ends it; a
 * clear message (type 2) empties the board.
 */
public class WhiteBoardTextureView extends TextureView implements TextureView.SurfaceTextureListener {

	private static final String TAG = "WhiteBoardTextureView";

	public interface WhiteBoardListener {
		void showWhiteboardToolBar(boolean visiable);

		void onWhiteboardStateChanged(boolean isWhiteBoardMode);
	}

	private static class DrawnStroke {
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	/**
	 * Kept in arrival order, so on each repaint later strokes, erasers included, paint over
	 * earlier ones.
	 */
	private final List<DrawnStroke> strokes = new ArrayList<DrawnStroke>();

	/**
	 * Null means the next point opens a new stroke, even when it carries no colour.
	 */
	private DrawnStroke current;

	/**
	 * lastColor and lastWidth survive clear, start and stop, so a stroke without its own colour or
	 * width reuses the last ones seen.
	 */
	private String lastColor;

	private Integer lastWidth;

	private WhiteBoardListener listener;

	private boolean started;

	public WhiteBoardTextureView(Context context) {
		this(context, null);
	}

	public WhiteBoardTextureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOpaque(false);
		setSurfaceTextureListener(this);
	}

	public void setWhiteBoardListener(WhiteBoardListener listener) {
		this.listener = listener;
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		clear();
		if (listener != null) {
			listener.onWhiteboardStateChanged(true);
			listener.showWhiteboardToolBar(true);
		}
	}

	public void stop() {
		started = false;
		clear();
		if (listener != null) {
			listener.showWhiteboardToolBar(false);
			listener.onWhiteboardStateChanged(false);
		}
	}

	public void onWhiteBoardMessages(List<String> texts) {
		for (String text : texts) {
			handleText(text);
		}
		// One repaint for the whole batch, not one per text.
		render();
	}

	public void onWhiteBoardMessage(String text) {
		handleText(text);
		render();
	}

	private synchronized void clear() {
		strokes.clear();
		current = null;
		render();
	}

	private synchronized void handleText(String text) {
		BaseMessage message = JsonUtils.fromJson(text, BaseMessage.class);
		if (message == null) {
			return;
		}
		if (message.getType() == 2) {
			strokes.clear();
			current = null;
		} else if (message.getType() == 1) {
			// The text is parsed a second time, now as a line message, to get its points.
			for (LineMessage.PointInfo point : JsonUtils.fromJson(text, LineMessage.class).getP()) {
				addPoint(point);
			}
		}
	}

	private void addPoint(LineMessage.PointInfo point) {
		float x = point.getX();
		float y = point.getY();
		if (point.getC() != null || current == null) {
			current = new DrawnStroke();
			current.paint.setStyle(Paint.Style.STROKE);
			current.paint.setStrokeCap(Paint.Cap.ROUND);
			current.paint.setStrokeJoin(Paint.Join.ROUND);
			if (point.getC() != null) {
				lastColor = point.getC();
			}
			if (point.getW() != null) {
				lastWidth = point.getW();
			}
			// Width is in tenths of a unit: w 40 gives 4, no width ever seen gives 200 / 10 = 20,
			// and w 5 is raised to the floor of 1.
			current.paint.setStrokeWidth(Math.max(1f, (lastWidth == null ? 200 : lastWidth) / 10f));
			long color = lastColor == null ? 0xFF0000FFL : Long.parseLong(lastColor.substring(1), 16);
			// A colour of all zero bits makes an eraser stroke that clears what lies under it.
			if (color == 0) {
				current.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			} else {
				// The colour text is rrggbbaa, so alpha is the low byte: "#00ff0080" gives alpha
				// 128, red 0, green 255, blue 0.
				current.paint.setColor(Color.argb((int) (color & 0xFF), (int) (color >> 24) & 0xFF,
						(int) (color >> 16) & 0xFF, (int) (color >> 8) & 0xFF));
			}
			current.path.moveTo(x, y);
			strokes.add(current);
		} else {
			current.path.lineTo(x, y);
		}
		// Width 0 ends the stroke after its own point is added.
		if (point.getW() != null && point.getW() == 0) {
			current = null;
		}
	}

	private synchronized void render() {
		// Without a surface the strokes are kept, and onSurfaceTextureAvailable paints them later.
		if (!isAvailable()) {
			return;
		}
		Canvas canvas = lockCanvas();
		if (canvas == null) {
			L.w(TAG, "no canvas to draw the board on");
			return;
		}
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Scales 0..1000 to the view on each axis: in a 500x300 view, point (1000, 1000) lands at
		// (500, 300).
		canvas.scale(getWidth() / 1000f, getHeight() / 1000f);
		for (DrawnStroke stroke : strokes) {
			canvas.drawPath(stroke.path, stroke.paint);
		}
		unlockCanvasAndPost(canvas);
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		render();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		render();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the view release the surface texture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
}
