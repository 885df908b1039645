package com.valvirex.android.activity.call.whiteboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.valvirex.json.JsonUtils;

import vulture.sharing.message.LineMessage;
import vulture.sharing.wb.view.WhiteBoardTextureView;

/**
 * The whiteboard cell of the call screen: it shows the shared board and turns the user's strokes
 * into line messages, which are drawn at once and handed to the listener to be sent to the board.
 */
public class WhiteBoardCell extends FrameLayout {

    /**
     * Points are in the board's 0..1000 space; a stroke starts with a width and colour and ends
     * with width 0.
     */
    private static final int PEN_WIDTH = 20;
    private static final String PEN_COLOR = "#ff0000ff";

    public interface WhiteBoardCellListener {
        void onSendWhiteboardData(String data);
    }

    private final WhiteBoardTextureView whiteBoardView;
    private WhiteBoardCellListener listener;

    public WhiteBoardCell(Context context) {
        this(context, null);
    }

    public WhiteBoardCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        whiteBoardView = new WhiteBoardTextureView(context);
        addView(whiteBoardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setWhiteBoardCellListener(WhiteBoardCellListener listener) {
        this.listener = listener;
    }

    public WhiteBoardTextureView getWhiteBoardView() {
        return whiteBoardView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!whiteBoardView.isStarted() || getWidth() <= 0 || getHeight() <= 0) {
            return super.onTouchEvent(event);
        }
        LineMessage.PointInfo point = new LineMessage.PointInfo();
        point.setX((int) (event.getX() * 1000 / getWidth()));
        point.setY((int) (event.getY() * 1000 / getHeight()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                point.setW(PEN_WIDTH);
                point.setC(PEN_COLOR);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                point.setW(0);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                return true;
        }
        LineMessage line = new LineMessage();
        line.getP().add(point);
        String text = JsonUtils.toJson(line);
        whiteBoardView.onWhiteBoardMessage(text);
        if (listener != null) {
            listener.onSendWhiteboardData(text);
        }
        return true;
    }
}
