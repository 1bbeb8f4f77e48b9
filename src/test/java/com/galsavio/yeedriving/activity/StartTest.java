package com.galsavio.yeedriving.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.yeedriving.AppTest;
import com.galsavio.yeedriving.R;
import com.galsavio.yeedriving.manager.page.IndexPageManager;
import com.galsavio.yeedriving.model.UserModel;
import com.galsavio.yeedriving.utils.SimpleStorageUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The program's start (README "Start"): SplashActivity, then MainActivity's Home and Me tabs. */
public class StartTest extends AppTest {

	@Test
	public void startShowsAdsAndTrainersOnHomeAndGuestRowsOnMe() {
		MainActivity main = start();
		// Home is filled asynchronously, and two trainers mean the data has arrived.
		waitFor(() -> trainerNames(main).size() == 2);
		List<String> ads = adTitles(main), trainers = trainerNames(main);
		String name = text(main, R.id.TextView_MeFragment_name), account = text(main, R.id.TextView_MeFragment_account);
		System.out.println("Home ads: " + ads + "\nHome recommended trainers: " + trainers
				+ "\nMe: " + name + " / " + account);
		assertEquals(List.of("冬季学车特惠", "预约练车三步走"), ads);
		assertEquals(List.of("李教练", "张教练"), trainers);
		assertEquals("请先登录", name);
		assertEquals("点击登录", account);
		// A guest sees the register row and no password row.
		assertEquals(View.VISIBLE, main.findViewById(R.id.RelativeLayout_IndexFragment_registerRow).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.LinearLayout_MeFragment_passwordUpdateRow).getVisibility());
	}

	@Test
	public void learnerStoredFromAnEarlierLoginSeesTheirNameAfterTheStart() {
		signIn("13800000001", "123456");
		// stored before the name was filled in; the start's userApi.fetch brings it, DATA_OK redraws
		SimpleStorageUtil storage = new SimpleStorageUtil();
		UserModel stored = (UserModel) storage.load("user");
		stored.setRealname(null);
		storage.save("user", stored);
		MainActivity main;
		// Holding the lock keeps the server's reply back, so the first draw shows the stored user
		// without a name.
		synchronized (server.data()) { // the server answers only once MainActivity is up
			main = start();
			assertEquals("未填写姓名", text(main, R.id.TextView_MeFragment_name));
		}
		waitFor(() -> text(main, R.id.TextView_MeFragment_name).equals("王小明"));
		assertEquals("王小明", text(main, R.id.TextView_IndexFragemnt_name));
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayout_IndexFragment_llInfomationRow).getVisibility());
		// The account keeps the first and last three digits of 13800000001 and masks the five in
		// between.
		assertEquals("138*****001", text(main, R.id.TextView_MeFragment_account));
		waitFor(() -> text(main, R.id.TextView_IndexFragemnt_msgNum).equals("您有2条未读的重要消息"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayout_IndexFragment_newMsg).getVisibility());
	}

	@Test
	public void failedRefreshKeepsTheCachedAdsAndTrainersOnHome() throws Exception {
		MainActivity first = start();
		waitFor(() -> trainerNames(first).size() == 2);
		// closeAll empties the list, so the @After call has nothing left to end.
		closeAll(); // the app is left, then started again with no server answering
		// Port 0 binds a free port. Closing the socket at the end of the try leaves nothing
		// listening there, so connections to it are refused.
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("yeedriving.server", "127.0.0.1:" + s.getLocalPort());
		}
		MainActivity main = start();
		// The test waits a fixed second, since a refused connection gives no event to wait for.
		long end = System.currentTimeMillis() + 1000; // a refused connection fails at once
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(List.of("冬季学车特惠", "预约练车三步走"), adTitles(main));
		assertEquals(List.of("李教练", "张教练"), trainerNames(main));
	}

	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Starts the launcher screen and follows it, after its pause, to the screen it opens. */
	private MainActivity start() {
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		started.add(splash);
		// SplashActivity finishes after its pause, having started the next screen.
		waitFor(splash.get()::isFinishing);
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		started.add(main);
		return main.get();
	}

	/** Ends the started screens, as leaving the app does (MainActivity's tab fragments are kept for the next one). */
	@After
	public void closeAll() {
		for (ActivityController<?> c : started) {
			// The screens are ended in lifecycle order: pause, stop, destroy.
			c.pause().stop().destroy();
		}
		started.clear();
	}

	/** The ads behind the carousel's pages (an ad shows only its picture). */
	private static List<String> adTitles(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager_banner);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			// Titles come from the static adInfos at the page's index. The pager's count bounds
			// the loop.
			titles.add(IndexPageManager.adInfos.get(i).getTitle());
		}
		return titles;
	}

	private static List<String> trainerNames(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.ListView_IndexFragment_topTrainers);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build each row anew.
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.TextView_TrainerItem_trainerName)).getText().toString());
		}
		return names;
	}
}
