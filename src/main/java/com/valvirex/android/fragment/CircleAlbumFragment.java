/*
 * Shows the shares of one circle, chosen by a device id and display name in the fragment
 * arguments, as a list that gives way to an empty-state view when there is nothing to show. Once
 * the service connects, the fragment marks the circle's shares read and starts a ShareLoadTask.
 * That task queries the shares off the main thread, fills in thumbnail URLs and hands the list to
 * the adapter. Long-pressing a row offers delete, plus rename for VOD files, and picked or
 * captured images are uploaded through the service. Service responses arrive through
 * handleMessage, which reloads the list when arg1 is 200 and shows a toast otherwise.
 */
package com.valvirex.android.fragment;

import static com.valvirex.android.utils.PopupUpSelect.createItem;

import android.app.Activity;
import android.content.Intent;
import android.log.L;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.service.IServiceAIDL;

import com.valvirex.android.R;
import com.valvirex.android.activity.base.BaseFragment;
import com.valvirex.android.activity.business.MultipleImageChooserActivity;
import com.valvirex.android.adapter.CircleShareListAdapter;
import com.valvirex.android.rest.model.AlbumItem;
import com.valvirex.android.rest.model.RestMessage;
import com.valvirex.android.rest.model.ShareModel;
import com.valvirex.android.rest.model.ShareModel.SotrageType;
import com.valvirex.android.rest.model.UserProfile;
import com.valvirex.android.utils.AlertUtil;
import com.valvirex.android.utils.PopupUpSelect;
import com.valvirex.android.utils.PopupUpSelect.PopupSelectListener;
import com.valvirex.android.view.dialog.NemoInputDialog;
import com.valvirex.android.view.dialog.NemoPromptDialog;
import com.valvirex.shared.Msg;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.jalrovik.net.manager.UrlManager;
import com.jalrovik.net.util.SignUtil;
import com.jalrovik.util.file.FileUtils;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class CircleAlbumFragment extends BaseFragment implements Handler.Callback {
  /**
   * Created in onCreateView; switchCircle treats a null adapter as a sign that the view does not
   * exist yet.
   */
  private CircleShareListAdapter shareAdapter;

  private View emptyView;

  private ListView listView;

  protected static final int initialValue = 0;

  /**
   * Argument keys; CircleAlbumListProxyFragment fills both when it creates this fragment for a
   * single device.
   */
  public static final String circleNameExtra = "CircleAlbumFragment.circleName";

  public static final String nemoIdExtra = "CircleAlbumFragment.nemoId";

  private String circleName;

  /**
   * Set by launchCamera only when external storage is mounted, and read back in onActivityResult
   * for request code 1.
   */
  private File captureFile;

  /**
   * Boxed; onServiceConnected unboxes it with longValue() when marking the shares read.
   */
  private Long nemoId;

  /**
   * Given to the adapter, which must tag the clicked view with its row's ShareModel. After the
   * user confirms the prompt, the share id is parsed as a long and passed to reUploadAlbumPicture.
   */
  private View.OnClickListener reuploadClickListener = new View.OnClickListener() {

    @Override
    @Instrumented
    public void onClick(View v) {
      VdsAgent.onClick(this, v);
      final ShareModel shareModel = (ShareModel) v.getTag();
      NemoPromptDialog.newInstance(getActivity().getSupportFragmentManager(),
          new NemoPromptDialog.DialogCallback() {
            @Override
            public void onButtonClicked() {
              if (shareModel != null) {
                IServiceAIDL service = getAIDLService();
                try {
                  service.reUploadAlbumPicture(Long.parseLong(shareModel.getId()));
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }

          }, null, null, getString(R.string.reupload_promot), R.string.action_upload,
          R.string.action_cancel);
    }
  };

  /**
   * Builds the thumbnail URL from the thumbnail name and file id, then signs it with
   * SignUtil.signUri, passing null as the second argument.
   */
  private static String getVodThumbnailUrl(String thumbnail, long fileId) {
    return SignUtil.signUri(UrlManager.getInstance().getThumbnailUrl(thumbnail, fileId), null)
    .toString();
  }

  /**
   * The arguments are read without a null check, so the creator must set them. If the nemoId key
   * is missing, Bundle.getLong yields 0.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle arg = getArguments();
    circleName = arg.getString(circleNameExtra);
    nemoId = arg.getLong(nemoIdExtra);
  };

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_circle_album, container, false);
    listView = (ListView) view.findViewById(R.id.listview);
    // The long-click position indexes the adapter's share list, and that share decides which
    // actions are offered.
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        ShareModel shareModel = shareAdapter.getShareModel(position);
        showItemActions(position, shareModel);
        // Returning true consumes the long press, so no ordinary item click follows it.
        return true;
      }
    });

    shareAdapter = new CircleShareListAdapter(getActivity(), reuploadClickListener);
    listView.setAdapter(shareAdapter);
    emptyView = view.findViewById(R.id.empty_view);
    ((TextView) emptyView.findViewById(R.id.empty_list)).setText(R.string.hint_empty_circle_share);
    return view;
  }

  @Override
  protected void onServiceConnected(IServiceAIDL mAidlService) {
    // The adapter gets the login user and the service before any shares are loaded. The load task
    // sits outside the try, so it still starts when one of these remote calls fails.
    super.onServiceConnected(mAidlService);
    try {
      UserProfile ownerProfile = mAidlService.getLoginUser();
      shareAdapter.setUserProfile(ownerProfile);
      shareAdapter.setVodService(mAidlService);
      getAIDLService().updateShare2HasRead(nemoId.longValue());
      L.i("execute updateShare2HasRead after onServiceConnected");
    } catch (RemoteException e1) {
      L.e(getTag(), e1);
    }
    new ShareLoadTask().execute(this.nemoId);
  }

  /**
   * Called by the proxy fragment to reuse this fragment for a different device. Before
   * onCreateView has run, the adapter is null and the call does nothing.
   */
  public void switchCircle(long nemoId, String circleName) {
    if (shareAdapter != null) {
      this.circleName = circleName;
      this.nemoId = nemoId;
      new ShareLoadTask().execute(this.nemoId);
    }
  }

  /**
   * Takes the circle id as its only parameter. It queries on a background thread and updates the
   * views in onPostExecute.
   */
  final class ShareLoadTask extends AsyncTask<Long, Integer, List<ShareModel>> {

    @Override
    protected List<ShareModel> doInBackground(Long... params) {
      return fetchShares(params);
    }

    @Override
    protected void onPostExecute(List<ShareModel> result) {
      showShares(result);
    }

    /**
     * Any exception from the service query leaves shares null. Thumbnails are then rewritten by
     * storage type: each ALBUM item gets an encoded album URL, a VODFILE share gets a signed URL,
     * and other types keep theirs.
     */
    protected List<ShareModel> fetchShares(Long... params) {
      List<ShareModel> shares = null;
      try {
        shares = getAIDLService().queryShares(params[0]);
      } catch (RemoteException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (shares != null) {
        for (ShareModel sharemodel : shares) {
          SotrageType type = sharemodel.getSotrageType();
          if (type == SotrageType.ALBUM) {
            for (AlbumItem item : sharemodel.getItems()) {
              // getAlbumThumbnailUrl returns an empty string when UrlManager has no clear album
              // prefix.
              item.setThumbnail(getAlbumThumbnailUrl(item));
            }
          } else if (type == SotrageType.VODFILE) {
            sharemodel.setVodThumbnail(getVodThumbnailUrl(sharemodel.getVodThumbnail(),
                sharemodel.getFileId()));
          }
        }
      }
      return shares;
    }

    /**
     * The adapter receives the result even when it is null. A null or empty result hides the list
     * and shows the empty view.
     */
    protected void showShares(List<ShareModel> result) {
      shareAdapter.setShareModels(result);
      shareAdapter.notifyDataSetChanged();
      L.e("on nemo result, " + result);
      if (result == null || result.isEmpty()) {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
      } else {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    // responses of share operations; a success reloads the list
    switch (msg.what) {

    case Msg.Business.BS_SET_FAVORITY_RESPONSE:
    case Msg.Business.BS_DELETE_RECORD_FILE_RESULT:
    case Msg.Business.BS_RENAME_FAVORITE_RESULT:
    case Msg.Business.BS_ADD_RECORD_TO_ALBUM:
    case Msg.Business.BS_ADD_FAVORITE_VOD_RESPONSE:
    case Msg.Business.BS_REMOVE_FAVORITE_VOD:
    case Msg.Business.BS_NEMO_CIRCLE_LOADED:
    case Msg.Business.BS_NEMO_ALBUM_LOADED:
    case Msg.Business.BS_UPLOAD_ALBUM_RESPONSE:
    case Msg.Business.BS_DELETE_ALBUM_FROM_NEMO:
    case Msg.Business.BS_NEMO_ALBUM_LOADEDING:
    case Msg.Business.BS_CMR_VOD_RESPONSE:
    case Msg.Business.BS_DELETE_CMR_VOD_RESULT:
    case Msg.Business.BS_CMR_VOD_ADDED:
    case Msg.Business.BS_CMR_VOD_REMOVED:
    case Msg.Business.BS_CLEAR_CMR_VOD:
      // Any arg1 other than 200 counts as a failure. A RestMessage payload picks the toast by its
      // error code; any other payload gives the generic failure toast.
      if (msg.arg1 != 200) {
        if(msg.obj instanceof RestMessage){
          int errorCode = ((RestMessage)msg.obj).getErrorCode();
          switch(errorCode){
            case 1001:
              AlertUtil.toastText(R.string.prompt_for_change_d_name_failed);
              break;
            case 3902:
              AlertUtil.toastText(R.string.no_operation_permission);
              break;
            default:
              AlertUtil.toastText(R.string.operation_fail);

          }
        }else{
          AlertUtil.toastText(R.string.operation_fail);
        }
      } else {
        // Reloads the current nemoId, so after switchCircle it reloads the newly chosen circle.
        new ShareLoadTask().execute(this.nemoId);
      }
      return true;
    default:
      // Returning false lets the Handler treat other message codes as unhandled.
      return false;
    }
  }

  @Override
  protected Messenger getMessenger() {
    // Creates a new Messenger around a Handler bound to the calling thread's looper, which routes
    // messages to handleMessage.
    return new Messenger(new Handler(this));
  }

  private boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    if (state.equals(Environment.MEDIA_MOUNTED)) {
      return true;
    }
    return false;
  }

  private void openImageChooser() {
    // Request code 2 identifies chooser results in onActivityResult.
    startActivityForResult(new Intent(getActivity(), MultipleImageChooserActivity.class),
        2);
  }

  private void launchCamera() {
    // The photo goes to a file named by a random UUID in the external cache directory, passed as a
    // URI from FileUtils.getFileUri. Request code 1 identifies the result.
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    if (isExternalStorageMounted()) {
      captureFile = new File(getActivity().getExternalCacheDir(), UUID.randomUUID().toString());
      intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getFileUri(getContext(), captureFile));
    }
    startActivityForResult(intent, 1);
  }

  @Override
  public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
    // Only a cancelled result is skipped; any other result code goes on to upload.
    if(resultCode == Activity.RESULT_CANCELED){
      return;
    }
    switch (requestCode) {
    case 2:
      // The chooser returns the picked image ids as an int array under this key, and they are
      // uploaded to the current circle.
      final int[] imageIds = data.getIntArrayExtra("MultipleImageChooserActivity.DATA");
      IServiceAIDL service = getAIDLService();
      try {
        service.uploadImages(this.nemoId, imageIds);
      } catch (RemoteException e) {
        // ignored
      }
      break;
    case 1:
      IServiceAIDL aidlService = getAIDLService();
      try {
        // Uploads the file path that launchCamera chose for the capture.
        aidlService.uploadOneImage(this.nemoId, captureFile.getAbsolutePath());
      } catch (RemoteException e) {
        // ignored
      }
      break;
    }
  }

  /**
   * Returns an empty string unless UrlManager has a clear album prefix.
   */
  private static String getAlbumThumbnailUrl(AlbumItem albumItem) {
    if (UrlManager.getInstance().getAlbumServerClearPrefix() != null) {
      return UrlManager.getInstance().getEncodedAlbumUrl(albumItem.getThumbnail());
    }
    return "";
  }

  /**
   * Builds menu entries with createItem, where id 1 is delete and id 2 is rename; only VODFILE
   * shares get rename. onSelect receives that id.
   */
  protected void showItemActions(final int position, final ShareModel shareModel) {

    String[] items = null;
    if (shareModel.getSotrageType() == SotrageType.VODFILE) {
      items = new String[] { createItem(getString(R.string.vod_list_action_delete), 1L),
          createItem(getString(R.string.vod_list_action_rename), 2L) };
    } else {
      items = new String[] { createItem(getString(R.string.vod_list_action_delete), 1L) };
    }
    new PopupUpSelect(getActivity(), items, new PopupSelectListener() {
      @Override
      public void onSelect(int selectedType) {
        switch (selectedType) {
        case 1:
          IServiceAIDL service = getAIDLService();
          SotrageType sotrageType = shareModel.getSotrageType();
          // Delete is sent by storage type: VODFILE uses deleteRecordFile, UPLOADFILE uses
          // deleteUploadFile, and ALBUM uses deleteAlbumFile. Any other type does nothing.
          if (sotrageType == SotrageType.VODFILE) {

            try {
              service.deleteRecordFile(shareModel.getNemoId(), Long.parseLong(shareModel.getId()),
                  shareModel.getFileId(), shareModel.getOperatorId());
            } catch (Exception e) {
              e.printStackTrace();
            }

          } else if (sotrageType == SotrageType.UPLOADFILE) {
            // Only upload files are removed from the adapter's list right away; the other delete
            // paths show no change until a service message triggers a reload.
            shareAdapter.getShareModels().remove(position);
            shareAdapter.notifyDataSetChanged();
            try {
              service.deleteUploadFile(Long.parseLong(shareModel.getId()));
            } catch (Exception e) {
              e.printStackTrace();
            }

          } else if (sotrageType == SotrageType.ALBUM) {
            try {
              service.deleteAlbumFile(shareModel.getNemoId(), shareModel.getId(), shareModel.getOperatorId());
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          break;
        case 2:
          // Rename needs a connected service. On confirm, the typed text is sent with the share
          // id, file id and operator id.
          if (shareModel.getSotrageType() == SotrageType.VODFILE && getAIDLService() != null) {

            NemoInputDialog.newInstance(getFragmentManager(), new NemoInputDialog.InputCallback() {
              @Override
              public void onCallback(String input) {
                try {
                  getAIDLService().renameFavorite(Long.parseLong(shareModel.getId()),
                      shareModel.getFileId(), shareModel.getOperatorId(), input);
                } catch (RemoteException e) {
                  e.printStackTrace();
                }
              }
            }, shareModel.getDisplayName(), R.string.modify_display_name, 0,
                InputType.TYPE_CLASS_TEXT, 20);

          }
          break;
        }
      }
    }, "");
  }
}
