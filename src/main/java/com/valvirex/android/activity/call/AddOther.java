/*
 * Shows the circle members (devices and users) during a call, lets the user tick several and hands
 * them to the call listener as remote URIs. inflateLayout builds the list and the add button, so
 * setNemoCircles must come first, and setLayoutInfos or setMyUserId have no effect before it.
 * Adapter clicks enter onItemClick, which checks that the member belongs to a circle and passes it
 * to updateSelection. The add button then turns selectedModels into URIs, fires ACTION_ADD_OTHER
 * and fades the panel out.
 */
package com.valvirex.android.activity.call;

import android.content.Context;
import android.log.L;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valvirex.android.R;
import com.valvirex.android.activity.call.view.AddOtherListViewAdapter;
import com.valvirex.android.rest.model.DeviceNemoCircle;
import com.valvirex.android.rest.model.NemoCircle;
import com.valvirex.android.rest.model.NemoCircleCollModel;
import com.valvirex.android.rest.model.UserNemoCircle;
import com.valvirex.shared.DeviceType;
import com.valvirex.shared.SDKLayoutInfo;
import com.valvirex.shared.call.RemoteUri;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel for adding other participants to the call.
 */
public class AddOther extends RelativeLayout implements AddOtherListViewAdapter.ActionClickListener {

  public static final int FADE_OUT_DURATION = 300;
  public static final int FADE_IN_DURATION = 150;
  /**
   * Logical shown state. During a fade-out it is already false while the view is still drawn, and
   * the fade-out listener reads it before hiding the view.
   */
  private boolean visible = false;

  private CallActionListener actionListener;
  private List<NemoCircle> nemoCircles;
  private AddOtherListViewAdapter adapter;
  /**
   * Null until initViews runs. After that it holds the ticked models, one per device or user id,
   * and only another inflateLayout recreates it.
   */
  private List<NemoCircleCollModel> selectedModels = null;
  private ListView listView;
  private Button addButton;
  private AlphaAnimation fadeInAnimation = null;
  private AlphaAnimation fadeOutAnimation = null;

  private Context context;

  public AddOther(Context context) {
    super(context);
    initAnimations();
    this.context = context;
  }

  public AddOther(Context context, AttributeSet attrs) {
    super(context, attrs);
    initAnimations();
    this.context = context;
  }

  public void setLayoutInfos(List<SDKLayoutInfo> layoutInfos) {
    if (adapter != null) {
      adapter.updateLayoutInfos(layoutInfos);
    }
  }

  /**
   * The adapter takes this list when initViews builds it, so set it before inflateLayout.
   */
  public void setNemoCircles(List<NemoCircle> nemoCircles) {
    this.nemoCircles = nemoCircles;
  }

  public void setActionListener(CallActionListener actionListener) {
    this.actionListener = actionListener;
  }

  public void setMyUserId(long myUserId) {
    if (adapter != null) {
      adapter.setMyUserId(myUserId);
    }

  }

  private void initAnimations() {
    fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    fadeInAnimation.setDuration(FADE_IN_DURATION);

    fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    fadeOutAnimation.setDuration(FADE_OUT_DURATION);
    // Fill-after holds alpha 0 once the fade-out ends, so the view does not flash back to opaque
    // before the listener sets it GONE.
    fadeOutAnimation.setFillEnabled(true);
    fadeOutAnimation.setFillAfter(true);

    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Skipped if setVisible(true) came in meanwhile. clearAnimation drops the held alpha 0 so
        // that a later fade-in starts from a clean state.
        if (!visible) {
          clearAnimation();
          setVisibility(View.GONE);
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
  }

  /**
   * Whether the given id is the nemo of one of the circles.
   */
  private boolean containsNemo(Long nemoId) {
    if (nemoCircles != null) {
      for (NemoCircle nemoCircle : nemoCircles) {
        if (nemoCircle.getNemo().getId() == nemoId) {
          return true;
        }
      }
    }
    return false;
  }

  private void initViews() {
    selectedModels = new ArrayList<>();
    adapter = new AddOtherListViewAdapter(context, nemoCircles);
    adapter.setActionClickListener(this);
    listView = (ListView) this.findViewById(R.id.nemo_circle);
    listView.setAdapter(adapter);
    addButton = (Button) findViewById(R.id.add_other);
    // Alpha 100 of 255 together with the disabled state is the empty-selection look; onItemClick
    // switches between this and alpha 250 with the button enabled.
    addButton.getBackground().setAlpha(100);
    addButton.setEnabled(false);
    addButton.setOnClickListener(new OnClickListener() {
      @Override
      @Instrumented
      public void onClick(View v) {
        VdsAgent.onClick(this, v);
        Bundle data = new Bundle();
        ArrayList<String> addOther = new ArrayList<String>();
        // NEMO models use the device id, typed HARD if it is a circle's own nemo and NEMONO
        // otherwise; USER models use the profile id, typed SOFT. For example, device 42 that is no
        // circle's nemo yields RemoteUri("42", NEMONO).
        if (selectedModels != null) {
          for (NemoCircleCollModel model : selectedModels) {
            RemoteUri remoteUri;
            if (model.getType() == NemoCircleCollModel.Type.NEMO) {
              if (!containsNemo(model.getUserDevice().getId())) {
                remoteUri = new RemoteUri(String.valueOf(model.getUserDevice().getId()), DeviceType.NEMONO);

              } else {
                remoteUri = new RemoteUri(String.valueOf(model.getUserDevice().getId()), DeviceType.HARD);

              }
            } else {
              remoteUri = new RemoteUri(String.valueOf(model.getUserProfile().getId()), DeviceType.SOFT);
            }
            addOther.add(remoteUri.getUri());
          }
        }
        data.putStringArrayList("CALL_EVENT_ADDOTHER", addOther);
        // actionListener is used without a null check, so setActionListener must be called before
        // any press.
        actionListener.onAction(CallActionListener.ACTION_ADD_OTHER, data);

        // selectedModels keeps its entries after the send, and the next item click recomputes the
        // button state from them.
        setVisible(false);
        addButton.setEnabled(false);
      }
    });
  }

  public void inflateLayout() {
    removeAllViews();
    View.inflate(getContext(), R.layout.conversation_add_other, this);
    initViews();
    invalidate();
  }

  public boolean getVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    // Repeating the current state is ignored, so a running fade is not restarted. Hiding leaves
    // the view VISIBLE until the fade-out listener sets it GONE.
    if (this.visible == visible) {
      return;
    }
    this.visible = visible;
    if (this.visible) {
      setVisibility(View.VISIBLE);
    }
    startAnimation(visible ? fadeInAnimation : fadeOutAnimation);
  }

  public void hide() {
    setVisible(false);
  }

  /**
   * Adds the model to the selection or removes it, according to its add-other mode.
   */
  private void updateSelection(NemoCircleCollModel m) {
    // Entries are matched by type plus id rather than by reference, so a second add-mode model for
    // the same device or user refreshes the stored entry instead of adding another. Example: an
    // add-mode model for user 7 is appended, a second one only resets the stored flag, and a
    // user-7 model with the mode off removes the entry.
    if (m.isActionAddOtherMode()) {
      boolean isAdded = false;
      for (NemoCircleCollModel model : selectedModels) {
        if (model == null) {
          continue;
        }
        if (m.getType() == NemoCircleCollModel.Type.NEMO && model.getType() == NemoCircleCollModel.Type.NEMO) {
          if (model.getUserDevice().getId() == m.getUserDevice().getId()) {
            model.setActionAddOtherMode(m.isActionAddOtherMode());
            isAdded = true;
            break;
          }
        } else if (m.getType() == NemoCircleCollModel.Type.USER && model.getType() == NemoCircleCollModel.Type.USER) {
          if (model.getUserProfile().getId() == m.getUserProfile().getId()) {
            model.setActionAddOtherMode(m.isActionAddOtherMode());
            isAdded = true;
            break;
          }
        }
      }
      if (!isAdded) {
        selectedModels.add(m);
        return;
      }

    } else {
      for (NemoCircleCollModel model : selectedModels) {
        if (model == null) {
          continue;
        }
        if (m.getType() == NemoCircleCollModel.Type.NEMO && model.getType() == NemoCircleCollModel.Type.NEMO) {
          if (model.getUserDevice().getId() == m.getUserDevice().getId()) {
            model.setActionAddOtherMode(m.isActionAddOtherMode());
            // The break right after remove ends the for-each, which would otherwise throw
            // ConcurrentModificationException on its next step.
            selectedModels.remove(model);
            break;
          }
        } else if (m.getType() == NemoCircleCollModel.Type.USER && model.getType() == NemoCircleCollModel.Type.USER) {
          if (model.getUserProfile().getId() == m.getUserProfile().getId()) {
            model.setActionAddOtherMode(m.isActionAddOtherMode());
            selectedModels.remove(model);
            break;
          }
        }
      }
    }
  }

  @Override
  public void onItemClick(NemoCircleCollModel m) {
    // A click counts only if the id belongs to a circle: for NEMO, the circle's nemo or one of its
    // devices; for USER, its manager or one of its users. Null devices or users are logged and
    // skipped. The breaks leave only the inner loop, so a member found in several circles can
    // reach updateSelection more than once, and the id matching keeps that from adding duplicates.
    if (nemoCircles != null) {
      for (NemoCircle nemoCircle : nemoCircles) {
        if (m.getType() == NemoCircleCollModel.Type.NEMO) {
          if (nemoCircle.getNemo().getId() == m.getUserDevice().getId()) {
            this.updateSelection(m);
            break;
          } else {
            for (DeviceNemoCircle dp : nemoCircle.getNemos()) {
              if (dp.getDevice() == null) {
                L.e("dp is null !, dp:" + dp.toString());
              } else if (dp.getDevice().getId() == m.getUserDevice().getId()) {
                this.updateSelection(m);
                break;
              }
            }
          }
        } else if (m.getType() == NemoCircleCollModel.Type.USER) {
          if (nemoCircle.getManager().getId() == m.getUserProfile().getId()) {
            this.updateSelection(m);
          } else {
            for (UserNemoCircle up : nemoCircle.getUsers()) {
              if (up.getUser() == null) {
                L.e("up.getUser() is null !, up:" + up.toString());
              } else if (up.getUser().getId() == m.getUserProfile().getId()) {
                this.updateSelection(m);
                break;
              }
            }
          }
        }
      }
      // This runs even when the clicked id matched no circle, so the adapter always receives the
      // current selection.
      adapter.setAddModels(selectedModels);
      if (selectedModels.size() > 0) {
        addButton.getBackground().setAlpha(250);
        addButton.setEnabled(true);
      } else {
        addButton.getBackground().setAlpha(100);
        addButton.setEnabled(false);
      }
    }
  }
}
