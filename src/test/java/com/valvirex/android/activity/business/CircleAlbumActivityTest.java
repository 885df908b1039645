/*
 * Tests the circle album screens against the local cloud. The first test binds a new device,
 * serves one PNG through a media store provider and picks it from the album screen's menu through
 * the image chooser. It then checks that the service lists one album share holding one photo and
 * no upload share, and that the reopened album opens it in the viewer. The second hosts the albums
 * list fragment with an empty result and checks its footer and a device bound later.
 */
package com.valvirex.android.activity.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import app.service.IServiceAIDL;

import com.google.gson.JsonObject;
import com.valvirex.android.TestAccounts;
import com.valvirex.android.TestCloud;
import com.valvirex.android.R;
import com.valvirex.android.account.AccountRestApi;
import com.valvirex.android.adapter.CircleShareListAdapter;
import com.valvirex.android.adapter.FamilyAlbumResult;
import com.valvirex.android.fragment.AlbumOfCircleListFragment;
import com.valvirex.android.rest.model.FamilyAlbum;
import com.valvirex.android.rest.model.ShareModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CircleAlbumActivityTest {
    private static CloudServer server;

    @BeforeClass
    public static void cloud() throws Exception {
        server = TestCloud.start();
    }

    @After
    public void stopApp() throws Exception {
        TestCloud.stopApp();
    }

    /** A photo chosen from the gallery is uploaded to the device's album, listed and viewed. */
    @Test
    public void aChosenPhotoIsUploadedToTheCircleAlbum() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Alma");
        TestAccounts.login(service, phone);
        // The cloud lives for the whole JVM, so nanoTime keeps each test's device serial unique.
        JsonObject device = server.api().addDevice("Den", "sn-den-" + System.nanoTime());
        long deviceId = device.get("id").getAsLong();
        // Binding completes asynchronously; the poll below treats an exception as not bound yet.
        service.bindDevice(deviceId, device.get("deviceSN").getAsString(), "phone");
        TestAccounts.await(() -> {
            try {
                return service.isMyDevice(deviceId);
            } catch (Exception e) {
                return false;
            }
        });
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before registering the provider, so its queries answer with this file's path.
        Gallery.path = photo.getAbsolutePath();
        // Registered under the media store's authority, so the app's media queries reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Granted so that the chooser may read the phone's images.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        FamilyAlbum album = new FamilyAlbum();
        album.setDeviceId(deviceId);
        album.setDeviceDisplayName("Den");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleAlbumActivity.class)
                .putExtra("CircleAlbumListProxyFragment.DATA", (Parcelable) album);
        CircleAlbumActivity albumScreen = Robolectric.buildActivity(CircleAlbumActivity.class, open).setup().get();
        TestCloud.idle();
        // The first item of the options menu opens the dialog read next; its second entry starts
        // the pick.
        albumScreen.onOptionsItemSelected(shadowOf(albumScreen).getOptionsMenu().getItem(0));
        Dialog choose = ShadowDialog.getLatestDialog();
        ListView modes = JobFixture.listIn(choose.getWindow().getDecorView());
        modes.performItemClick(modes.getAdapter().getView(1, null, modes), 1, 1);

        Intent pick = shadowOf(albumScreen).getNextStartedActivityForResult().intent;
        MultipleImageChooserActivity chooser = Robolectric.buildActivity(MultipleImageChooserActivity.class, pick).setup().get();
        TestCloud.idle();
        GridView grid = chooser.findViewById(R.id.gridview);
        // The grid's first cell shows Gallery's one photo; clicking it selects that photo.
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        cell.performClick();
        chooser.findViewById(R.id.send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The chooser's result goes back to the album screen under the same pick intent.
        shadowOf(albumScreen).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        // The upload runs asynchronously, so the test polls until an album share appears for the
        // device.
        TestAccounts.await(() -> shares(service, deviceId).stream().anyMatch(s -> s.getSotrageType() == ShareModel.SotrageType.ALBUM));
        ShareModel uploaded = shares(service, deviceId).stream()
                .filter(s -> s.getSotrageType() == ShareModel.SotrageType.ALBUM).findFirst().get();
        // One photo was chosen, so the share holds one item.
        assertEquals(1, uploaded.getItems().size());
        // Listed once: the finished upload's own row goes once its album is listed.
        TestAccounts.await(() -> shares(service, deviceId).stream().noneMatch(s -> s.getSotrageType() == ShareModel.SotrageType.UPLOADFILE));

        // The album, opened again, lists the record; its photo opens full size.
        CircleAlbumActivity reopened = Robolectric.buildActivity(CircleAlbumActivity.class, open).setup().get();
        // The reopened screen loads its rows asynchronously; the poll below waits for them.
        TestCloud.idle();
        ListView list = reopened.findViewById(R.id.listview);
        CircleShareListAdapter rows = (CircleShareListAdapter) list.getAdapter();
        TestAccounts.await(() -> rows.getShareModels() != null && !rows.getShareModels().isEmpty());
        // Other kinds of share may come first, so the rows are scanned for the first album row.
        int row = 0;
        while (rows.getShareModel(row).getSotrageType() != ShareModel.SotrageType.ALBUM) {
            row++;
        }
        // The row's first photo is tapped; the viewer must then hold one page for the one photo.
        rows.getView(row, null, list).findViewById(R.id.album1).performClick();
        Intent view = shadowOf(reopened).getNextStartedActivity();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, view).setup().get();
        ViewPager pages = viewer.findViewById(R.id.image_viewer);
        assertEquals(1, pages.getAdapter().getCount());
    }

    /**
     * The albums list opened without the user's own album (no meeting room to hold it) shows in
     * its footer a recording of a device no longer bound, once synced, and lists a device bound
     * after it opened.
     */
    @Test
    public void theAlbumListWithoutTheUsersOwnAlbumListsANewlyBoundDevice() throws Exception {
        IServiceAIDL service = TestCloud.bindApp();
        String phone = TestAccounts.register(server, "Bea");
        TestAccounts.login(service, phone);
        AlbumOfCircleListFragment albums = new AlbumOfCircleListFragment();
        Bundle data = new Bundle();
        // An empty album list and null for the other two values, so the fragment starts with no
        // albums, the user's own included.
        data.putParcelable("CircleAlbumListProxyFragment.DATA", new FamilyAlbumResult(new ArrayList<>(), null, null));
        albums.setArguments(data);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its view exists after the looper is drained.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, albums).commitNow();
        TestCloud.idle();
        ListView list = albums.getView().findViewById(R.id.recording_list_view);
        // The adapter wraps the album rows with a footer, which is its last position.
        HeaderViewListAdapter withFooter = (HeaderViewListAdapter) list.getAdapter();
        View homeless = withFooter.getView(withFooter.getCount() - 1, null, list);
        // Hidden while the cloud holds no recording of an unbound device.
        assertEquals(View.GONE, homeless.getVisibility());
        server.api().addUnboundRecording(phone, "Attic", "Old", 60000);
        // The new recording reaches the app only through this sync, which completes
        // asynchronously.
        AccountRestApi.getInstance().syncHomelessVod();
        TestAccounts.await(() -> homeless.getVisibility() == View.VISIBLE);

        JsonObject device = server.api().addDevice("Den", "sn-den-" + System.nanoTime());
        service.bindDevice(device.get("id").getAsLong(), device.get("deviceSN").getAsString(), "phone");
        // The wrapped adapter holds the album rows alone, without the footer.
        Adapter rows = withFooter.getWrappedAdapter();
        // Exactly one device is bound, so one row is awaited, named after the device.
        TestAccounts.await(() -> rows.getCount() == 1);
        assertEquals("Den", ((FamilyAlbum) rows.getItem(0)).getDeviceDisplayName());
    }

    private static List<ShareModel> shares(IServiceAIDL service, long deviceId) {
        try {
            // A remote failure fails the test rather than returning an empty list.
            return service.queryShares(deviceId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's media store, holding one photo. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, because Robolectric makes the provider itself; the test sets it before
         * registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor's columns are exactly the requested ones.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // The data column gets the photo's path, the orientation column 0 and any other
                // column 7; e.g. [_id, _data, orientation] gives [7, path, 0].
                row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path
                        : MediaStore.Images.Media.ORIENTATION.equals(projection[i]) ? 0 : 7;
            }
            // The row is returned when there are no selection arguments or the first one is "7",
            // the value its other columns hold; any other first argument gets an empty cursor.
            if (args == null || "7".equals(args[0])) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, matching the one photo served.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are ignored: insert gives no URI, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
