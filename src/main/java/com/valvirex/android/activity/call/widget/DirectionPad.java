/*
 * Turns touches on a directional control into movement action codes for a CallActionListener, and
 * animates a pan knob and highlight backgrounds to match. The constructor binds the views and
 * wires each of the four arrow buttons through a GestureDetector. A long press sends the button's
 * press code and slides the knob, a single tap sends its release code and bounces the knob, and
 * lifting the finger sends a stop for that button's axis. Dragging on the control background picks
 * a direction from the touch position. Every send goes through changeState, which keeps
 * currentState and emits a stop for the other axis when the axis switches.
 */
package com.valvirex.android.activity.call.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.CallActionListener;

public class DirectionPad {
    private RelativeLayout container;
    private CallActionListener callback;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private ImageButton upButton;
    private ImageButton downButton;
    private ImageView panView;
    private ImageView controlBg;
    private ImageView controlBgLeft;
    private ImageView controlBgRight;
    private ImageView controlBgUp;
    private ImageView controlBgDown;
    /**
     * Last code passed to changeState; it is read only to detect a switch from a turn on one axis
     * to a turn on the other.
     */
    private int currentState = CallActionListener.ACTION_MOVE_HORIZONTAL_STOP;
    /**
     * With these starting values, a drag only produces up and down codes, and nothing in this
     * class assigns either flag.
     */
    private boolean horizontalEnabled = false;
    private boolean verticalEnabled = true;

    /**
     * The container must hold views under all ten ids, because the listeners dereference them
     * without null checks.
     */
    public DirectionPad(RelativeLayout container, CallActionListener callback) {
        this.container = container;
        this.callback = callback;
        leftButton = (ImageButton) container.findViewById(R.id.runm_left);
        rightButton = (ImageButton) container.findViewById(R.id.runm_right);
        upButton = (ImageButton) container.findViewById(R.id.runm_up);
        downButton = (ImageButton) container.findViewById(R.id.runm_down);
        panView = (ImageView) container.findViewById(R.id.runm_pan);
        controlBg = (ImageView) container.findViewById(R.id.runm_control_bg);
        controlBgLeft = (ImageView) container.findViewById(R.id.runm_control_bg_left);
        controlBgRight = (ImageView) container.findViewById(R.id.runm_control_bg_right);
        controlBgUp = (ImageView) container.findViewById(R.id.runm_control_bg_up);
        controlBgDown = (ImageView) container.findViewById(R.id.runm_control_bg_down);
        // Runs last, because setupListeners passes the button fields into setupButtonGestures and
        // those must already be bound.
        setupListeners();
    }

    // Action codes: 207/208 left, 209/210 right, 211/212 up, 213/214 down (press/release)
    private void setupListeners() {
        // Each button gets its own detector; the TURN code is sent on long press and the STEP code
        // on a single tap.
        setupButtonGestures(leftButton, CallActionListener.ACTION_MOVE_LEFT_TURN, CallActionListener.ACTION_MOVE_LEFT_STEP);
        setupButtonGestures(rightButton, CallActionListener.ACTION_MOVE_RIGHT_TURN, CallActionListener.ACTION_MOVE_RIGHT_STEP);
        setupButtonGestures(upButton, CallActionListener.ACTION_MOVE_UP_TURN, CallActionListener.ACTION_MOVE_UP_STEP);
        setupButtonGestures(downButton, CallActionListener.ACTION_MOVE_DOWN_TURN, CallActionListener.ACTION_MOVE_DOWN_STEP);
        // The codes passed here do not steer the drag; they only decide which stop is sent again
        // when the finger lifts.
        setupPanTouch(controlBg, panView, CallActionListener.ACTION_MOVE_UP_TURN, CallActionListener.ACTION_MOVE_UP_STEP);
        setupPanTouch(controlBg, panView, CallActionListener.ACTION_MOVE_DOWN_TURN, CallActionListener.ACTION_MOVE_DOWN_STEP);
    }

    /**
     * Drag handler for the background: pointer 0 picks the direction sector and moves the knob
     * vertically, and any release resets everything.
     */
    private void setupPanTouch(ImageView imageView, ImageView panView, int startMove, int stopMove) {
        imageView.setLongClickable(true);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking drops the pointer index bits, so a second finger's up event matches
                // ACTION_POINTER_UP.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Lifting any finger, or a cancel, ends the drag.
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        DirectionPad.this.panView.setImageResource(R.drawable.runm_slip_circle);
                        resetPan();
                        // Both axis stops are sent, so the listener is told to stop whichever
                        // direction the drag had chosen.
                        changeState(CallActionListener.ACTION_MOVE_HORIZONTAL_STOP);
                        changeState(CallActionListener.ACTION_MOVE_VERTICAL_STOP);
                        if (startMove == CallActionListener.ACTION_MOVE_LEFT_TURN || startMove == CallActionListener.ACTION_MOVE_RIGHT_TURN ||
                                stopMove == CallActionListener.ACTION_MOVE_LEFT_STEP || stopMove == CallActionListener.ACTION_MOVE_RIGHT_STEP) {
                            changeState(CallActionListener.ACTION_MOVE_HORIZONTAL_STOP);
                        } else if (startMove == CallActionListener.ACTION_MOVE_UP_TURN || startMove == CallActionListener.ACTION_MOVE_DOWN_TURN ||
                                stopMove == CallActionListener.ACTION_MOVE_UP_STEP || stopMove == CallActionListener.ACTION_MOVE_DOWN_STEP) {
                            changeState(CallActionListener.ACTION_MOVE_VERTICAL_STOP);
                        }
                        return true;
                    // A second finger going down is consumed without effect; only the first
                    // pointer steers.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() >= 1) {
                            DirectionPad.this.panView.setImageResource(R.drawable.runm_slip_press_circle);
                            // Worked example: a 300-pixel-tall background gives a center of 150 on
                            // both axes. A touch at (160, 40) gives minX 10 and minY 110, so the
                            // up branch wins if verticalEnabled is set.
                            int v1_half = v.getHeight() / 2;
                            int panHalf = panView.getHeight() / 2;
                            float eventX = event.getX(0);
                            float eventY = event.getY(0);
                            // minX and minY are distances from the center, and the larger one
                            // picks the axis. When they are equal, no branch matches and the
                            // previous state stays.
                            float minX = Math.abs(eventX - v1_half);
                            float minY = Math.abs(eventY - v1_half);
                            // Each branch shows only its own highlight and sends its TURN code.
                            // This runs on every move event, so the listener receives the same
                            // code repeatedly while the finger stays in one sector.
                            if (eventX > v1_half && minX > minY && horizontalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgRight.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                changeState(CallActionListener.ACTION_MOVE_RIGHT_TURN);
                            } else if (eventX < v1_half && minX > minY && horizontalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.VISIBLE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                changeState(CallActionListener.ACTION_MOVE_LEFT_TURN);
                            } else if (eventY > v1_half && minY > minX && verticalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.VISIBLE);
                                changeState(CallActionListener.ACTION_MOVE_DOWN_TURN);
                            } else if (eventY < v1_half && minY > minX && verticalEnabled) {
                                controlBg.setVisibility(View.VISIBLE);
                                controlBgLeft.setVisibility(View.GONE);
                                controlBgRight.setVisibility(View.GONE);
                                controlBgDown.setVisibility(View.GONE);
                                controlBgUp.setVisibility(View.VISIBLE);
                                changeState(CallActionListener.ACTION_MOVE_UP_TURN);
                            }
                            // The knob follows the finger only vertically, clamped to 70 pixels
                            // inside the background's top and bottom. Example: with a background
                            // at y 100 that is 300 tall, the limits are 170 and 330, so a touch at
                            // 400 puts the knob's center at 330.
                            if (verticalEnabled || horizontalEnabled) {
                                if (eventY > controlBg.getY() + controlBg.getHeight() - 70.0F) {
                                    eventY = controlBg.getY() + controlBg.getHeight() - 70.0F;
                                } else if (eventY < controlBg.getY() + 70.0F) {
                                    eventY = controlBg.getY() + 70.0F;
                                }
                                panView.setY(eventY - panHalf);
                            }

                            // Redraws the container so that the moved knob and the changed
                            // highlights appear.
                            container.invalidate();
                        }
                        break;
                }
                // Returning true for every event keeps the drag's later events coming to this
                // view.
                return true;
            }
        });
    }

    /**
     * A long press sends pressCode and slides the knob to the button. A tap sends releaseCode and
     * bounces the knob. Any up or cancel that the detector does not consume resets the knob and
     * sends the stop for the button's axis.
     */
    private void setupButtonGestures(final ImageButton button, final int pressCode, final int releaseCode) {
        final GestureDetector detector = new GestureDetector(button.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                changeState(pressCode);
                slidePanToButton(button);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                changeState(releaseCode);
                bounceToButton(button);
                return super.onSingleTapUp(e);
            }
        });
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only events the detector consumes skip the stop logic below.
                if (detector.onTouchEvent(event)) {
                    return true;
                }
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // The knob returns and the highlights hide before the stop is sent.
                        DirectionPad.this.resetPan();
                        // The axis comes from the codes: left or right codes send the horizontal
                        // stop, and up or down codes send the vertical stop.
                        if (pressCode == CallActionListener.ACTION_MOVE_LEFT_TURN || pressCode == CallActionListener.ACTION_MOVE_RIGHT_TURN ||
                                releaseCode == CallActionListener.ACTION_MOVE_LEFT_STEP || releaseCode == CallActionListener.ACTION_MOVE_RIGHT_STEP) {
                            DirectionPad.this.changeState(CallActionListener.ACTION_MOVE_HORIZONTAL_STOP);
                        } else {

                            if (pressCode == CallActionListener.ACTION_MOVE_UP_TURN || pressCode == CallActionListener.ACTION_MOVE_DOWN_TURN ||
                                    releaseCode == CallActionListener.ACTION_MOVE_UP_STEP || releaseCode == CallActionListener.ACTION_MOVE_DOWN_STEP) {
                                DirectionPad.this.changeState(CallActionListener.ACTION_MOVE_VERTICAL_STOP);
                            }
                        }
                }
                // Returning false lets the ImageButton's own touch handling run as well.
                return false;
            }
        });
    }

    /**
     * Only a turn on the opposite axis triggers an extra stop. Example: with currentState UP_TURN,
     * a LEFT_TURN first sends VERTICAL_STOP and then LEFT_TURN. Stop codes and same-axis turns are
     * sent alone.
     */
    private void changeState(int state) {
        if (state == CallActionListener.ACTION_MOVE_LEFT_TURN || state == CallActionListener.ACTION_MOVE_RIGHT_TURN) {
            if (currentState == CallActionListener.ACTION_MOVE_UP_TURN || currentState == CallActionListener.ACTION_MOVE_DOWN_TURN) {
                callback.onAction(CallActionListener.ACTION_MOVE_VERTICAL_STOP, null);
            }
        } else if (state == CallActionListener.ACTION_MOVE_UP_TURN || state == CallActionListener.ACTION_MOVE_DOWN_TURN) {
            if (currentState == CallActionListener.ACTION_MOVE_LEFT_TURN || currentState == CallActionListener.ACTION_MOVE_RIGHT_TURN) {
                callback.onAction(CallActionListener.ACTION_MOVE_HORIZONTAL_STOP, null);
            }
        }
        currentState = state;
        callback.onAction(state, null);
    }

    /**
     * Only the up and down buttons get an animator: the knob's y goes from its layout top to the
     * target and back over 200 ms. Left and right produce no animation and no highlight change.
     */
    private void bounceToButton(final ImageButton button) {
        float offset = targetOffsetFor(button);
        ObjectAnimator animator = null;
        if (button == leftButton || button == rightButton) {
            // horizontal buttons have no pan animation
        } else if (button == upButton) {
            animator = ObjectAnimator.ofFloat(panView, "y", new float[]{panView.getTop(), offset, panView.getTop()});
            animator.setDuration(200);
        } else if (button == downButton) {
            animator = ObjectAnimator.ofFloat(panView, "y", new float[]{panView.getTop(), offset, panView.getTop()});
            animator.setDuration(200);
        }
        if (animator != null) {
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (button == leftButton) {
                        controlBg.setVisibility(View.VISIBLE);
                    } else if (button == rightButton) {
                        controlBg.setVisibility(View.VISIBLE);
                    } else if (button == upButton) {
                        controlBg.setVisibility(View.VISIBLE);
                        controlBgUp.setVisibility(View.VISIBLE);
                    } else if (button == downButton) {
                        controlBg.setVisibility(View.VISIBLE);
                        controlBgDown.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the button's highlight once the bounce ends, leaving the background
                    // shown.
                    controlBg.setVisibility(View.VISIBLE);
                    if (button == leftButton) {
                        controlBgLeft.setVisibility(View.GONE);
                    } else if (button == rightButton) {

                        controlBgRight.setVisibility(View.GONE);
                    } else if (button == upButton) {
                        controlBgUp.setVisibility(View.GONE);
                    } else if (button == downButton) {
                        controlBgDown.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Animates the knob's x and y back to its layout position (getLeft, getTop) in parallel over
     * 100 ms, then hides all four highlights.
     */
    private void resetPan() {
        float lastPanX = panView.getLeft();
        float lastPanY = panView.getTop();
        ObjectAnimator animator = ObjectAnimator.ofFloat(panView, "x", new float[]{lastPanX});
        animator.setDuration(100);
        animator.start();
        animator = ObjectAnimator.ofFloat(panView, "y", new float[]{lastPanY});
        animator.setDuration(100);
        animator.start();
        controlBg.setVisibility(View.VISIBLE);
        controlBgUp.setVisibility(View.GONE);
        controlBgDown.setVisibility(View.GONE);
        controlBgRight.setVisibility(View.GONE);
        controlBgLeft.setVisibility(View.GONE);
    }

    /**
     * A one-way slide over 100 ms. The highlight shown here stays visible until resetPan runs on
     * release.
     */
    private void slidePanToButton(ImageButton button) {
        ObjectAnimator animator = null;
        float offset = targetOffsetFor(button);
        if (button == leftButton || button == rightButton) {
            // horizontal buttons have no pan animation
        } else if (button == upButton) {
            controlBgUp.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(panView, "y", new float[]{offset});
        } else if (button == downButton) {
            controlBgDown.setVisibility(View.VISIBLE);
            animator = ObjectAnimator.ofFloat(panView, "y", new float[]{offset});
        }
        if (animator != null) {
            animator.setDuration(100);
            animator.start();
        }
        controlBg.setVisibility(View.VISIBLE);
    }

    /**
     * Example for down: with a bottom of 400 and a knob 120 tall, the target is 400 - 120 + 30 =
     * 310. Up uses the button's own y, and any other button gives 0.
     */
    private float targetOffsetFor(ImageButton button) {
        if (button == rightButton) {
            return rightButton.getRight() - panView.getWidth() + 30;
        } else if (button == leftButton) {
            return leftButton.getX();
        } else if (button == upButton) {
            return upButton.getY();
        } else if (button == downButton) {
            return downButton.getBottom() - panView.getHeight() + 30;
        }
        return 0;
    }
}
