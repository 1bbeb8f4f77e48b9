/*
 * Robolectric tests of the training-field screens: the tabbed list and map pages of
 * TrainingFeildListActivity, the single-field page, and the field chooser. Each test builds a
 * screen, waits for its asynchronously loaded rows or markers, then taps through and checks the
 * intent or result it produces. The helpers turn list rows into names, pop and check the next
 * started intent, read its TrainingFeildModel extra, and reach the pager adapter whose fragments
 * array holds the list and map pages. The expected names and ids follow the fixed data the backend
 * answers with: 东郊训练场 is tfid 1, 西城路考训练场 is 2 and 南湖训练场 is 3.
 */
package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.adapter.TrainingFeildListFragmentAdapter;
import com.galsavio.yeedriving.manager.TrainingFeildManager;
import com.galsavio.yeedriving.model.TrainerModel;
import com.galsavio.yeedriving.model.TrainingFeildModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Training fields: list tabs, map, field page, field chooser. */
public class TrainingFeildTest extends AppTest {

	@Before
	public void noFieldsLoaded() {
		// Clearing the static cache before every test makes each screen fetch its fields again, so
		// no test sees a list left over from an earlier one.
		TrainingFeildManager.listDataTrainingFeild = null;
	}

	/**
	 * Pops the next activity started from `from` and fails unless it targets `screen`. Each call
	 * consumes one start, so two calls in a row check two separate starts in order.
	 */
	static Intent started(Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Field names, or trainer names, of a list once it has rows. */
	static List<String> names(View in, int id) {
		ListView list = (ListView) in.findViewById(id);
		// The adapter fills after a network answer, so this waits for the first row; counting at
		// once could give an empty list.
		waitFor(() -> list.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			// Any row that is not a TrainerModel is cast to TrainingFeildModel, so a list of other
			// types would throw ClassCastException.
			names.add(row instanceof TrainerModel ? ((TrainerModel) row).getRealname() : ((TrainingFeildModel) row).getTfname());
		}
		return names;
	}

	static TrainingFeildModel field(Intent intent) {
		// getSerializableExtra returns null when the intent has no such extra, and the callers'
		// getTfid() would then throw NullPointerException.
		return (TrainingFeildModel) intent.getSerializableExtra("TrainingFeildModel");
	}

	/**
	 * Builds and sets up a fresh list activity; its pager adapter's fragments are indexed by
	 * MODE_LIST and MODE_MAP.
	 */
	private static TrainingFeildListFragmentAdapter pages() {
		TrainingFeildListActivity screen = Robolectric.buildActivity(TrainingFeildListActivity.class).setup().get();
		return (TrainingFeildListFragmentAdapter) ((ViewPager) screen.findViewById(R.id.ViewPager_Fragment_container)).getAdapter();
	}

	@Test
	public void listTabsShowOnlyTheirLevelsFieldsAndOpenTheTappedOne() {
		View page = pages().fragments[TrainingFeildListFragmentAdapter.MODE_LIST].getView();
		// field 4 is an exam centre (tftype 2), in no tab
		assertEquals(List.of("东郊训练场", "南湖训练场"), names(page, R.id.ListView_TrainingFeildListFragment_feildList));
		((ViewGroup) page.findViewById(R.id.YCTabBar_TrainingFeildListFragment_tabbar)).getChildAt(1).performClick();
		// Tab 1 holds only tfid 2, so the list must be refilled on the click rather than filtered
		// from the first tab's rows.
		assertEquals(List.of("西城路考训练场"), names(page, R.id.ListView_TrainingFeildListFragment_feildList));
		((ListView) page.findViewById(R.id.ListView_TrainingFeildListFragment_feildList)).performItemClick(null, 0, 0);
		// Tapping row 0 of the second tab has to start TrainingFeildActivity carrying that row's
		// model, which is tfid 2.
		assertEquals(Integer.valueOf(2), field(started((Activity) page.getContext(), TrainingFeildActivity.class)).getTfid());
	}

	@Test
	public void leavingTheFieldsBeforeTheirListFailsShowsNothing() throws Exception {
		// Port 0 lets the OS pick a free port; the socket accepts connections but never replies,
		// so requests hang until the try block closes it.
		try (ServerSocket s = new ServerSocket(0)) { // takes the connections and never answers
			System.setProperty("yeedriving.server", "127.0.0.1:" + s.getLocalPort());
			// The screen runs its whole lifecycle to destroy while its requests are still pending,
			// so their failures arrive only after it is gone.
			Robolectric.buildActivity(TrainingFeildListActivity.class).setup().pause().stop().destroy();
		} // closed: the list and map requests fail
		// One second of wall-clock time lets the failed callbacks run; a toast from any of them
		// would make the count non-zero.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void mapHasAMarkerPerFieldWhoseInfoWindowOpensTheField() {
		TrainingFeildMapFragment map = (TrainingFeildMapFragment) pages().fragments[TrainingFeildListFragmentAdapter.MODE_MAP];
		BaiduMap baiduMap = ((MapView) map.getView().findViewById(R.id.MapView_TrainingListMapFragment_map)).getMap();
		// Markers are added once the fields arrive, so the test waits for the first one before
		// counting.
		waitFor(() -> baiduMap.getMarkers().size() > 0);
		assertEquals(3, baiduMap.getMarkers().size());
		// Marker index 2 is 南湖训练场 (tfid 3); clicking it fills the popup's name and address views.
		baiduMap.performMarkerClick(baiduMap.getMarkers().get(2));
		assertEquals("南湖训练场", map.tvPopViewdName.getText().toString());
		assertEquals("南湖路9号", map.tvPopViewAddress.getText().toString());
		baiduMap.performInfoWindowClick();
		assertEquals(Integer.valueOf(3), field(started(map.getActivity(), TrainingFeildActivity.class)).getTfid());
		// Opening the field from the info window also closes it, so getInfoWindow() is null
		// afterwards.
		assertNull(baiduMap.getInfoWindow());
	}

	@Test
	public void fieldPageShowsItsPhotosItemsAndTrainersAndLeadsOn() {
		// Fills the field cache that @Before emptied, so that getTrainingField(1) below can return
		// field 1.
		TrainerTest.loadFields();
		Intent intent = new Intent().putExtra("TrainingFeildModel", TrainingFeildManager.getTrainingField(1));
		TrainingFeildActivity screen = Robolectric.buildActivity(TrainingFeildActivity.class, intent).setup().get();
		View view = screen.getWindow().getDecorView();
		ViewPager photos = (ViewPager) screen.findViewById(R.id.pager_banner);
		// verified trainers 1 and 3 teach there
		assertEquals(List.of("李教练", "赵教练"), names(view, R.id.ListView_TrainingFeildActivity_trainerList));
		// The photo pager fills later than the first layout pass; field 1 has exactly two photos.
		waitFor(() -> photos.getAdapter().getCount() == 2);
		assertEquals("东郊大道188号", text(view, R.id.TextView_TrainingFeildActivity_address));
		// Field 1 offers level-2 training items only, so the level-2 block is shown and the
		// level-3 block is gone.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.LinearLayout_TrainingFeild_trainingItemsLevel2).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.LinearLayout_TrainingFeild_trainingItemsLevel3).getVisibility());

		((ListView) screen.findViewById(R.id.ListView_TrainingFeildActivity_trainerList)).performItemClick(null, 1, 1);
		// Row 1 is 赵教练, tid 3; the -1 default on "from" makes a missing extra fail the comparison.
		Intent page = started(screen, TrainerHomePageActivity.class);
		assertEquals(Integer.valueOf(3), ((TrainerModel) page.getSerializableExtra("TrainerModel")).getTid());
		assertEquals(TrainerHomePageActivity.FROM_TRAINING_FEILD, page.getIntExtra("from", -1));
		screen.findViewById(R.id.Button_TrainingFeildActivity_allTrainers).performClick();
		// The all-trainers button opens the trainer list in experience mode; the default of 0
		// makes a missing "mode" fail.
		assertEquals(TrainerListActivity.LISTMODE_EXPERIENCE, started(screen, TrainerListActivity.class).getIntExtra("mode", 0));

		screen.findViewById(R.id.Button_TrainingFeildActivity_location).performClick();
		// With no activity resolving the geo intent, the first tap only shows this toast and
		// starts nothing.
		assertEquals("请安装地图软件以启动位置导航", ShadowToast.getTextOfLatestToast());
		// Registering a map app for field 1's geo URI lets the second tap go through, which
		// requires the screen to build exactly this URI.
		Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:30.6612,104.1215"));
		ResolveInfo mapApp = new ResolveInfo();
		mapApp.activityInfo = new ActivityInfo();
		mapApp.activityInfo.packageName = "map.app";
		shadowOf(screen.getPackageManager()).addResolveInfoForIntent(geo, mapApp);
		screen.findViewById(R.id.Button_TrainingFeildActivity_location).performClick();
		assertEquals(geo.getData(), shadowOf(screen).getNextStartedActivity().getData());
	}

	@Test
	public void chooserListsTheAskedLevelOrAllForATrainerAndReturnsThePick() {
		signIn("13800000001", "123456");
		// A learner caller passes its request code and a licence level; level 3 narrows the list
		// to tfid 2.
		Intent learner = new Intent().putExtra("requestCode", 7).putExtra("level", 3);
		ChooseTrainingFeildActivity screen = Robolectric.buildActivity(ChooseTrainingFeildActivity.class, learner).setup().get();
		View view = screen.getWindow().getDecorView();
		assertEquals(List.of("西城路考训练场"), names(view, R.id.ListView_TrainerChooseTFActivity_list));
		((ListView) screen.findViewById(R.id.ListView_TrainerChooseTFActivity_list)).performItemClick(null, 0, 0);
		// Picking a row finishes with RESULT_OK and echoes requestCode 7, together with the tfid
		// and the whole model.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(7, result.getIntExtra("requestCode", 0));
		assertEquals(2, result.getIntExtra("tfid", 0));
		assertEquals(Integer.valueOf(2), field(result).getTfid());

		// "from" set to true is the trainer caller, which gets every field with no level filter.
		Intent trainer = new Intent().putExtra("from", true);
		View all = Robolectric.buildActivity(ChooseTrainingFeildActivity.class, trainer).setup().get().getWindow().getDecorView();
		// All three fields appear here in tfid order 1, 2, 3, unlike the list tab, which shows 1
		// and 3.
		assertEquals(List.of("东郊训练场", "西城路考训练场", "南湖训练场"), names(all, R.id.ListView_TrainerChooseTFActivity_list));
	}
}
