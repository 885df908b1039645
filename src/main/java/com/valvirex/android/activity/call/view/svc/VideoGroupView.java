/*
 * Lays out the call's video cells inside one ViewGroup. onLayout picks a main cell by priority,
 * sizes it to the whole view and strings every other visible cell along the bottom edge as equal
 * thumbnails, with a face label layer on top. setLayoutInfo rebuilds the remote cells from each
 * layout list, reusing cells by remote id, and chooses the main participant. The local, content
 * and whiteboard cells are created once in init, which must run before any other method touches
 * them. Mode setters only change fields and visibilities and call requestLayout, so their effect
 * appears in onLayout.
 */
package com.valvirex.android.activity.call.view.svc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.log.L;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvirex.android.activity.call.CallActionListener;
import com.valvirex.android.activity.call.CallActivity;
import com.valvirex.android.activity.call.face.FaceView;
import com.valvirex.android.activity.call.view.content.ContentCell;
import com.valvirex.android.activity.call.view.content.ContentFrame;
import com.valvirex.android.activity.call.whiteboard.WhiteBoardCell;
import com.valvirex.shared.SDKLayoutInfo;

import java.util.ArrayList;
import java.util.List;

import vulture.sharing.wb.view.WhiteBoardTextureView;

/**
 * The video area of the call screen. One cell fills the view: received content, the whiteboard,
 * the locked participant, the first remote, or the local camera when alone or full screen. The
 * other cells line up as thumbnails along the bottom. A tap on the main cell goes to the frame
 * click listener, as does a tap on the local thumbnail; a tap on a remote thumbnail locks that
 * participant in the main cell. A fling on the content cell steps the shared images. The video
 * itself is drawn by the media engine.
 */
public class VideoGroupView extends ViewGroup implements ContentCell.OnContentCellEventListener {
    private static final String TAG = "VideoGroupView";
    /**
     * Thumbnails are a fifth of the view's width and height.
     */
    private static final int THUMB_DIVISOR = 5;

    /**
     * Whether the whiteboard is shown; one call screen exists at a time.
     */
    private static boolean showWhiteBoard = false;

    /**
     * Called from setLayoutInfo when the chosen main info changes, and from a thumbnail tap that
     * locks a participant.
     */
    public interface BGCellLayoutInfoListener {
        /**
         * The participant in the main cell changed; null when a local or non-participant cell is
         * main.
         */
        void onChanged(SDKLayoutInfo newInfo);
    }

    /**
     * Receives false when content is shown and true when it is hidden.
     */
    public interface ContentModeListener {
        void setContentMode(boolean highResolution);
    }

    /**
     * setForceLayout gets the id of a locked participant; notificationLockPeople is called both on
     * a lock and from setLocalFullScreen when notify is set.
     */
    public interface ForceLayoutListener {
        void setForceLayout(int participantId);

        void notificationLockPeople(boolean isLockClick, int participantId, boolean mLocalFullScreen, boolean allMute);
    }

    public interface VideoGroupListener {
        /**
         * Mute state of the main cell's participant.
         */
        void notificationMute(boolean isAudioMute, boolean isVideoMute);
    }

    /**
     * One participant's cell: the texture the engine renders on, and a label with the name and
     * mute state.
     */
    public static class VideoCell extends FrameLayout {
        private final OpenGLTextureView videoView;
        private final TextView nameView;
        /**
         * Null until setLayoutInfo is called; the click handler and takeCell read it to identify
         * the cell.
         */
        private SDKLayoutInfo layoutInfo;

        public VideoCell(Context context) {
            super(context);
            // Black shows wherever the texture is hidden, as in audio-only mode or with local
            // video muted.
            setBackgroundColor(Color.BLACK);
            videoView = new OpenGLTextureView(context);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            nameView = new TextView(context);
            nameView.setTextColor(Color.WHITE);
            // The label is added after the texture, so it draws over the video at the bottom start
            // corner.
            addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }

        public OpenGLTextureView getVideoView() {
            return videoView;
        }

        public SDKLayoutInfo getLayoutInfo() {
            return layoutInfo;
        }

        public void setLayoutInfo(SDKLayoutInfo layoutInfo) {
            this.layoutInfo = layoutInfo;
            // The label is rebuilt every time new layout info arrives.
            refresh();
        }

        /**
         * The label reads e.g. "Alice (audio muted, video muted)".
         */
        void refresh() {
            // A cell without info shows an empty label.
            if (layoutInfo == null) {
                nameView.setText("");
                return;
            }
            // A null remote name leaves only the states, for example " (audio muted)".
            StringBuilder text = new StringBuilder(layoutInfo.getRemoteName() == null ? "" : layoutInfo.getRemoteName());
            List<String> states = new ArrayList<>();
            if (layoutInfo.isAudioMute()) {
                states.add("audio muted");
            }
            if (layoutInfo.isVideoMute()) {
                states.add("video muted");
            }
            // The video state's toString text is added as it is.
            if (layoutInfo.getLayoutVideoState() != null) {
                states.add(layoutInfo.getLayoutVideoState().toString());
            }
            if (!states.isEmpty()) {
                text.append(" (").append(android.text.TextUtils.join(", ", states)).append(')');
            }
            nameView.setText(text);
        }
    }

    /**
     * Can be replaced through setContext; cells created after that use the new context.
     */
    private Context context;
    /**
     * Remote cells in the order of the latest layout list, which is also their order in the
     * thumbnail row.
     */
    private final List<VideoCell> remoteCells = new ArrayList<>();
    private VideoCell localCell;
    private ContentCell contentCell;
    private WhiteBoardCell whiteBoardCell;
    /**
     * Holds the FaceViews; it is laid out over the whole view and brought to the front last in
     * onLayout.
     */
    private FrameLayout faceLayer;

    private VideoGroupListener listener;
    private ForceLayoutListener forceLayoutListener;
    private BGCellLayoutInfoListener bgCellLayoutInfoListener;
    private ContentModeListener contentModeListener;
    private CallActionListener actionListener;
    private OnClickListener frameCellClickListener;
    private OnLongClickListener frameCellLongClickListener;
    private FragmentManager fragmentManager;

    /**
     * The info chosen as main; pickMainCell compares it by reference with each cell's info.
     */
    private SDKLayoutInfo mainLayoutInfo;
    /**
     * The cell placed at full size in the last layout pass; the click handler compares taps
     * against it.
     */
    private View mainCell;
    /**
     * -1 means no participant is locked; a tap on a remote thumbnail sets it and clearFourceLayout
     * resets it.
     */
    private int forceLayoutId = -1;
    private boolean localFullScreen = false;
    /**
     * When set, thumbnails are laid out at zero size instead of being made GONE.
     */
    private boolean hideSmallVideo = false;
    private boolean contentShown = false;
    /**
     * When set, shown content goes to the thumbnail row instead of taking the main cell.
     */
    private boolean contentInCorner = false;
    private boolean audioOnly = false;
    /**
     * Also applied to remote cells created or reused in setLayoutInfo during the hold.
     */
    private boolean onHold = false;
    private boolean chairmanMode = false;
    private boolean usbCamera = false;
    private int renderFramerate;
    private String whiteBoardUrl;

    public VideoGroupView(Context context) {
        this(context, null);
    }

    public VideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public static boolean isShowWhiteBoard() {
        return showWhiteBoard;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Creates the local, content and whiteboard cells; the content and whiteboard cells stay
     * hidden until shown.
     */
    public void init(boolean localFullScreen) {
        this.localFullScreen = localFullScreen;
        // A new call starts with the whiteboard off, whatever value an earlier call left in the
        // static flag.
        showWhiteBoard = false;
        // Everything is rebuilt from nothing, so remote cells from before are dropped together
        // with their views.
        removeAllViews();
        remoteCells.clear();
        localCell = new VideoCell(context);
        // The local cell shares the click listener, which passes taps on it to the frame listener
        // instead of locking anyone.
        localCell.setOnClickListener(cellClickListener);
        localCell.setOnLongClickListener(cellLongClickListener);
        addView(localCell);
        // This view is the content cell's event listener and receives its taps, scrolls and
        // flings.
        contentCell = new ContentCell(context, this);
        contentCell.setVisibility(GONE);
        addView(contentCell);
        whiteBoardCell = new WhiteBoardCell(context);
        whiteBoardCell.setVisibility(GONE);
        addView(whiteBoardCell);
        // The face layer is the last child added here, and onLayout still raises it above the
        // thumbnails on every pass.
        faceLayer = new FrameLayout(context);
        addView(faceLayer);
    }

    public void setListener(VideoGroupListener listener) {
        this.listener = listener;
    }

    public void setForceLayoutListener(ForceLayoutListener forceLayoutListener) {
        this.forceLayoutListener = forceLayoutListener;
    }

    public void setBGCellLayoutInfoListener(BGCellLayoutInfoListener bgCellLayoutInfoListener) {
        this.bgCellLayoutInfoListener = bgCellLayoutInfoListener;
    }

    public void setContentModeListener(ContentModeListener contentModeListener) {
        this.contentModeListener = contentModeListener;
    }

    public void setActionListener(CallActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setWhiteBoardListener(WhiteBoardTextureView.WhiteBoardListener whiteBoardListener) {
        // Depends on init, which creates whiteBoardCell.
        whiteBoardCell.getWhiteBoardView().setWhiteBoardListener(whiteBoardListener);
    }

    public void setWhiteBoardCellListener(WhiteBoardCell.WhiteBoardCellListener whiteBoardCellListener) {
        whiteBoardCell.setWhiteBoardCellListener(whiteBoardCellListener);
    }

    public void setFrameCellClickListener(OnClickListener frameCellClickListener) {
        this.frameCellClickListener = frameCellClickListener;
    }

    public void setFrameCellLongClickListener(OnLongClickListener frameCellLongClickListener) {
        this.frameCellLongClickListener = frameCellLongClickListener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * The local user's id, as the board knows its strokes' author.
     */
    public void setWhiteBoardUrl(String url) {
        whiteBoardUrl = url;
    }

    /**
     * Observers send no video, so their local cell is hidden.
     */
    public void setLayoutStatus(CallActivity.LayoutStatus status) {
        // The new layout pass matters, because pickMainCell and the thumbnail row both skip a GONE
        // local cell.
        localCell.setVisibility(status == CallActivity.LayoutStatus.OBSERVER ? GONE : VISIBLE);
        requestLayout();
    }

    public VideoCell getmLocalVideoCell() {
        return localCell;
    }

    public void setLocalLayoutInfo(SDKLayoutInfo layoutInfo) {
        localCell.setLayoutInfo(layoutInfo);
    }

    /**
     * Makes one cell per layout, in order, keeping existing cells for the same remote.
     */
    public void setLayoutInfo(ArrayList<SDKLayoutInfo> layoutInfos, boolean isContentExist, boolean hasVideoContent, int slotIndex) {
        L.i(TAG, "setLayoutInfo size:" + (layoutInfos == null ? 0 : layoutInfos.size()) + ", content:" + isContentExist
                + ", videoContent:" + hasVideoContent + ", slot:" + slotIndex);
        // Old cells are kept aside so takeCell can hand back the cell of the same remote, with its
        // texture; any cell not reused is removed after the loop.
        List<VideoCell> oldCells = new ArrayList<>(remoteCells);
        remoteCells.clear();
        if (layoutInfos != null) {
            for (SDKLayoutInfo info : layoutInfos) {
                VideoCell cell = takeCell(oldCells, info);
                if (cell == null) {
                    cell = new VideoCell(context);
                    cell.setOnClickListener(cellClickListener);
                    cell.setOnLongClickListener(cellLongClickListener);
                    addView(cell, indexOfChild(contentCell));
                    // Only new cells get the audio-only visibility here; reused cells keep what
                    // setAudioOnlyMode gave them.
                    cell.getVideoView().setVisibility(audioOnly ? INVISIBLE : VISIBLE);
                }
                cell.setLayoutInfo(info);
                // The hold visibility is applied again to every cell, new or reused.
                cell.setVisibility(onHold ? INVISIBLE : VISIBLE);
                remoteCells.add(cell);
            }
        }
        // Each old cell whose remote id did not appear in the new list is removed here.
        for (VideoCell cell : oldCells) {
            removeView(cell);
        }
        // A cell matching forceLayoutId wins at once; otherwise the first cell is taken, replaced
        // by the cell whose participant id equals slotIndex when there is video content. For
        // example, ids 3, 5, 7 with slotIndex 5 give 5 with video content and 3 without.
        SDKLayoutInfo newMain = null;
        for (VideoCell cell : remoteCells) {
            SDKLayoutInfo info = cell.getLayoutInfo();
            if (forceLayoutId >= 0 && info.getParticipantId() == forceLayoutId) {
                newMain = info;
                break;
            }
            if (newMain == null || (hasVideoContent && info.getParticipantId() == slotIndex)) {
                newMain = info;
            }
        }
        // The comparison is by reference, so a new list carrying new info objects reports a change
        // even for the same participant.
        if (newMain != mainLayoutInfo) {
            mainLayoutInfo = newMain;
            if (bgCellLayoutInfoListener != null) {
                bgCellLayoutInfoListener.onChanged(newMain);
            }
        }
        // Mute state is sent on every call, whether the main changed or not; nothing is sent when
        // there are no remote cells.
        if (listener != null && newMain != null) {
            listener.notificationMute(newMain.isAudioMute(), newMain.isVideoMute());
        }
        requestLayout();
    }

    private VideoCell takeCell(List<VideoCell> cells, SDKLayoutInfo info) {
        for (VideoCell cell : cells) {
            SDKLayoutInfo old = cell.getLayoutInfo();
            // Cells are matched by remote id, ignoring case; a cell with no info or no id is never
            // reused. The loop returns right after the remove, so iteration does not go on over
            // the changed list.
            if (old != null && old.getRemoteID() != null && old.getRemoteID().equalsIgnoreCase(info.getRemoteID())) {
                cells.remove(cell);
                return cell;
            }
        }
        return null;
    }

    /**
     * Removes the invited participant's waiting cell.
     */
    public void removeAddotherCell(SDKLayoutInfo layoutInfo) {
        for (VideoCell cell : remoteCells) {
            SDKLayoutInfo info = cell.getLayoutInfo();
            // Uses the same matching as takeCell, and only the first matching cell is removed.
            if (info != null && info.getRemoteID() != null && info.getRemoteID().equalsIgnoreCase(layoutInfo.getRemoteID())) {
                remoteCells.remove(cell);
                removeView(cell);
                requestLayout();
                return;
            }
        }
    }

    public void removeAddotherByLayoutInfo(SDKLayoutInfo layoutInfo) {
        removeAddotherCell(layoutInfo);
    }

    public void setMuteLocalAudio(boolean mute) {
        // The info object is changed in place and the label redrawn; before setLocalLayoutInfo
        // there is no info to update.
        SDKLayoutInfo info = localCell.getLayoutInfo();
        if (info != null) {
            info.setAudioMute(mute);
            localCell.refresh();
        }
    }

    public void setMuteLocalVideo(boolean mute, SDKLayoutInfo.MuteReason reason) {
        SDKLayoutInfo info = localCell.getLayoutInfo();
        if (info != null) {
            info.setVideoMute(mute);
            // The reason is kept only while video is muted.
            info.setVideoMuteReason(mute ? reason : null);
            localCell.refresh();
        }
        // The texture is hidden when muted or in audio-only mode, even when no local info exists
        // yet.
        localCell.getVideoView().setVisibility(mute || audioOnly ? INVISIBLE : VISIBLE);
    }

    public void setAudioOnlyMode(boolean audioOnly) {
        this.audioOnly = audioOnly;
        // Only existing cells are updated here; cells created later read the flag in
        // setLayoutInfo.
        localCell.getVideoView().setVisibility(audioOnly ? INVISIBLE : VISIBLE);
        for (VideoCell cell : remoteCells) {
            cell.getVideoView().setVisibility(audioOnly ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * Remote cells are hidden while the call is on hold.
     */
    public void setOnHoldMode(boolean onHold) {
        this.onHold = onHold;
        for (VideoCell cell : remoteCells) {
            // INVISIBLE rather than GONE, so onLayout still gives these cells their thumbnail
            // slots.
            cell.setVisibility(onHold ? INVISIBLE : VISIBLE);
        }
    }

    /**
     * While a chairman runs the meeting, participants can't be locked from here.
     */
    public void setChairmanuri(boolean chairmanMode) {
        this.chairmanMode = chairmanMode;
    }

    public void setRequestRenderFramerate(int framerate) {
        L.i(TAG, "render framerate:" + framerate);
        renderFramerate = framerate;
    }

    /**
     * Whether the local video comes from a USB camera.
     */
    public void updateCamera(boolean usbCamera) {
        this.usbCamera = usbCamera;
    }

    public void setLocalFullScreen(boolean fullScreen, boolean notify) {
        localFullScreen = fullScreen;
        // With notify false, as from switchLocalViewToSmallCell, the layout changes without
        // telling the listener.
        if (notify && forceLayoutListener != null) {
            forceLayoutListener.notificationLockPeople(false, -1, localFullScreen, false);
        }
        requestLayout();
    }

    public void switchLocalViewToSmallCell() {
        setLocalFullScreen(false, false);
    }

    public void clearFourceLayout() {
        // This only clears the lock: mainLayoutInfo keeps the locked participant until the next
        // setLayoutInfo chooses again.
        forceLayoutId = -1;
        requestLayout();
    }

    public void hideSmallVideo(boolean hide) {
        hideSmallVideo = hide;
        requestLayout();
    }

    public void moveThumbCellsToOriginal() {
        // Thumbnail positions come entirely from onLayout, so a new layout pass puts them back.
        requestLayout();
    }

    /**
     * While this side shares, received content goes to a thumbnail.
     */
    public void setmReceiveContent(boolean receiveContent) {
        setmReciveContentInCorner(receiveContent);
    }

    public void setmReciveContentInCorner(boolean inCorner) {
        contentInCorner = inCorner;
        requestLayout();
    }

    public void showCRXLoadingView() {
        contentCell.switchToLoadingState();
    }

    /**
     * Content takes the main cell, and remote video drops to low resolution meanwhile.
     */
    public void showCRXView() {
        contentShown = true;
        contentCell.setVisibility(VISIBLE);
        contentCell.startGLView();
        if (contentModeListener != null) {
            contentModeListener.setContentMode(false);
        }
        requestLayout();
    }

    public void hideCRXView() {
        contentShown = false;
        contentCell.stopGLView();
        contentCell.setVisibility(GONE);
        if (contentModeListener != null) {
            contentModeListener.setContentMode(true);
        }
        requestLayout();
    }

    /**
     * Called from the content thread; the cell leaves its loading state on the UI thread.
     */
    public void uploadBitmap(ContentFrame frame, Bitmap[][] tiles) {
        // The frame is passed on straight from the calling thread; only the state switch is
        // posted, and it is posted once for every frame.
        contentCell.uploadBitmap(frame, tiles);
        post(new Runnable() {
            @Override
            public void run() {
                contentCell.switchToDisplayState();
            }
        });
    }

    public void startWhiteboard() {
        showWhiteBoard = true;
        whiteBoardCell.setVisibility(VISIBLE);
        whiteBoardCell.getWhiteBoardView().start();
        requestLayout();
    }

    public void stopWhiteBoard() {
        // The board view is stopped only when it was started, but the cell is hidden either way.
        if (showWhiteBoard) {
            showWhiteBoard = false;
            whiteBoardCell.getWhiteBoardView().stop();
        }
        whiteBoardCell.setVisibility(GONE);
        requestLayout();
    }

    public void onWhiteBoardMessage(String text) {
        whiteBoardCell.getWhiteBoardView().onWhiteBoardMessage(text);
    }

    /**
     * texts is the batch of line messages the sharing module collected: a List of String.
     */
    @SuppressWarnings("unchecked")
    public void onWhiteBoardMessages(Object texts) {
        // The cast is unchecked, so only an object that is not a List fails here; wrong element
        // types fail where the elements are read.
        whiteBoardCell.getWhiteBoardView().onWhiteBoardMessages((List<String>) texts);
    }

    /**
     * Faces of the main cell's participant go to the top left, the others along the top right.
     */
    public void showFaceView(List<FaceView> views) {
        // The layer is cleared and refilled on every call, so views missing from the list
        // disappear.
        faceLayer.removeAllViews();
        for (FaceView view : views) {
            faceLayer.addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    view.isMain() ? Gravity.TOP | Gravity.START : Gravity.TOP | Gravity.END));
        }
    }

    public void onResume() {
        // Only the local texture and the content cell are paused and resumed here; remote textures
        // are left as they are.
        localCell.getVideoView().resume();
        contentCell.onResume();
    }

    public void onPause() {
        localCell.getVideoView().pause();
        contentCell.onPause();
    }

    public void destroy() {
        // stopWhiteBoard runs first, while the static flag still says the board is running, so the
        // board view gets stopped.
        stopWhiteBoard();
        contentCell.onDestory();
        localCell.getVideoView().stop();
    }

    /**
     * The cell that fills the view, by priority: content (unless in a corner), whiteboard, the
     * local camera when full screen or alone, the locked participant, the first remote.
     */
    private View pickMainCell() {
        if (contentShown && !contentInCorner) {
            return contentCell;
        }
        if (showWhiteBoard) {
            return whiteBoardCell;
        }
        // A GONE local cell, as for an observer, falls through to the remote cells even in full
        // screen.
        if ((localFullScreen || remoteCells.isEmpty()) && localCell.getVisibility() != GONE) {
            return localCell;
        }
        for (VideoCell cell : remoteCells) {
            // If no cell holds mainLayoutInfo, for example after removeAddotherCell took it away,
            // the first remote is used.
            if (cell.getLayoutInfo() == mainLayoutInfo) {
                return cell;
            }
        }
        // The local cell is returned here only when it is GONE and there are no remote cells.
        return remoteCells.isEmpty() ? localCell : remoteCells.get(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            // Every child, thumbnails included, is measured at full size; onLayout then places
            // thumbnails at a fifth of it.
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mainCell = pickMainCell();
        mainCell.layout(0, 0, width, height);
        faceLayer.layout(0, 0, width, height);
        // For example, a 1080x720 view gives 216x144 thumbnails, placed from x 0 to the right
        // along the bottom edge, so five of them fill the width.
        int thumbWidth = width / THUMB_DIVISOR;
        int thumbHeight = height / THUMB_DIVISOR;
        int left = 0;
        List<View> thumbs = new ArrayList<>();
        // Content and the whiteboard join the row only when shown but not main, and the local cell
        // always comes last.
        if (contentShown && contentCell != mainCell) {
            thumbs.add(contentCell);
        }
        if (showWhiteBoard && whiteBoardCell != mainCell) {
            thumbs.add(whiteBoardCell);
        }
        thumbs.addAll(remoteCells);
        thumbs.add(localCell);
        for (View cell : thumbs) {
            // The main cell and GONE cells get no slot; INVISIBLE cells keep theirs.
            if (cell == mainCell || cell.getVisibility() == GONE) {
                continue;
            }
            if (hideSmallVideo) {
                // A zero-size layout hides the thumbnail without changing its visibility.
                cell.layout(0, 0, 0, 0);
                continue;
            }
            cell.layout(left, height - thumbHeight, left + thumbWidth, height);
            // Each thumbnail is raised above the main cell, and faceLayer is raised above all of
            // them afterwards.
            cell.bringToFront();
            left += thumbWidth;
        }
        faceLayer.bringToFront();
    }

    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Chairman mode turns a remote thumbnail tap into nothing. The cast holds because this
            // listener is set only on VideoCells.
            if (view != mainCell && view != localCell) {
                if (!chairmanMode) {
                    lockParticipant(((VideoCell) view).getLayoutInfo());
                }
            } else if (frameCellClickListener != null) {
                frameCellClickListener.onClick(view);
            }
        }
    };

    private final OnLongClickListener cellLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Without a listener this returns false, leaving the long press unconsumed.
            return frameCellLongClickListener != null && frameCellLongClickListener.onLongClick(view);
        }
    };

    private void lockParticipant(SDKLayoutInfo info) {
        if (info == null) {
            return;
        }
        // Locking also leaves local full screen so pickMainCell reaches the locked cell, and
        // forceLayoutId keeps it main through later setLayoutInfo calls.
        forceLayoutId = info.getParticipantId();
        localFullScreen = false;
        mainLayoutInfo = info;
        if (bgCellLayoutInfoListener != null) {
            bgCellLayoutInfoListener.onChanged(info);
        }
        if (forceLayoutListener != null) {
            forceLayoutListener.setForceLayout(forceLayoutId);
            // The locked participant's video mute flag is passed as the allMute argument.
            forceLayoutListener.notificationLockPeople(true, forceLayoutId, localFullScreen, info.isVideoMute());
        }
        requestLayout();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, ContentCell cell) {
        if (frameCellClickListener != null) {
            // Taps on the content cell reach the frame listener with the content cell as the view.
            frameCellClickListener.onClick(cell);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float offsetX, float offsetY, ContentCell cell) {
        // Scrolls on the content cell are not consumed.
        return false;
    }

    /**
     * A fling to the left asks for the next shared image (action 28), to the right the previous
     * one (29).
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Without an action listener nothing is sent, but the fling is still consumed.
        if (actionListener != null) {
            actionListener.onAction(velocityX < 0 ? CallActionListener.ACTION_NEXT_SHARE_IMAGE : CallActionListener.ACTION_PREVIOUS_SHARE_IMAGE, null);
        }
        return true;
    }
}
