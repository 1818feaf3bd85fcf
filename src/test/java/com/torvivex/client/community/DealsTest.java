/*
 * Robolectric tests drive the local-deals screens against the test back-end. They cover a
 * category's deal list with its keyword search and its nearby mode, a deal's page with its phones,
 * visit count and map, and the nearby-places screen. Each test opens screens with the TestSupport
 * helpers and waits with waitFor before it asserts. The static helpers deals and deal return a
 * screen only once its content is shown. The view count of 13 checked on the list holds only
 * because the same test has opened the deal's page first.
 */
package com.torvivex.client.community;

import static com.torvivex.client.TestSupport.backEnd;
import static com.torvivex.client.TestSupport.context;
import static com.torvivex.client.TestSupport.start;
import static com.torvivex.client.TestSupport.waitFor;
import static com.torvivex.client.community.PictureSquareTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.torvivex.client.activity1434.DealsContentActivity;
import com.torvivex.client.activity1434.DealsListActivity;
import com.torvivex.client.activity1434.MapActivity;
import com.torvivex.client.activity1434.NearByMLocActivity;
import com.torvivex.client.activity1434.R;
import com.torvivex.client.activity1434.ThreadDetailActivity;

/** Local deals: a category's list, keyword search, nearby; a deal's page; the map to it; the places nearby. */
@RunWith(RobolectricTestRunner.class)
public class DealsTest {

	/**
	 * Each test first calls backEnd and the app start-up from CommunityTabsTest, and the screens
	 * opened below rely on both.
	 */
	@Before
	public void setUp() throws Exception {
		backEnd();
		CommunityTabsTest.appStarted();
	}

	/**
	 * Opens the deals list for a category id under the given title. It returns only once the list
	 * is visible and has at least one row, so it does not suit a category with no deals.
	 */
	static Activity deals(String id, String title) {
		Intent intent = new Intent(context(), DealsListActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		Activity a = start(DealsListActivity.class, intent);
		ListView list = (ListView) a.findViewById(R.id.deals_list_listView);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() > 0);
		return a;
	}

	/**
	 * Reads each row's title by asking the adapter for a fresh view at every position, so rows
	 * that are not laid out on screen count too. Four deals give a four-item list whose toString
	 * is the bracketed form asserted below.
	 */
	static List<String> titles(ListView list) {
		List<String> t = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			t.add(text(list.getAdapter().getView(i, null, list), R.id.deals_child_list_item_title));
		}
		return t;
	}

	/**
	 * Clicks the row at position and returns the intent the activity then started, or null if it
	 * started none. getNextStartedActivity also removes that intent from the queue, so a second
	 * call sees only a later start.
	 */
	static Intent tap(Activity a, ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void listSearchAndNearbyOpenTheRightDeal() {
		// Category 11 holds four deals in this data. The first row's location and its view count
		// of 12 are checked before any visit can raise the count.
		Activity a = deals("11", "美食优惠");
		ListView list = (ListView) a.findViewById(R.id.deals_list_listView);
		assertEquals("[晨光咖啡买一送一, 云顶商场美食节, 河畔烧烤八折, 网友推荐：湖边的小馆]", titles(list).toString());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("示例路9号", text(row, R.id.deals_child_list_item_location));
		assertEquals("12", text(row, R.id.deals_child_list_item_looked));

		// The title's search button opens the bar, and the query 烧烤 narrows the list to one row
		// whose tap starts the deal page for id 103.
		a.findViewById(R.id.deals_list_title_search).performClick();
		EditText input = (EditText) a.findViewById(R.id.deals_list_search_bar_input);
		input.setText("烧烤");
		a.findViewById(R.id.deals_list_search_bar_tosearch).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getCount() == 1);
		Intent hit = tap(a, list, 0);
		assertEquals(DealsContentActivity.class.getName(), hit.getComponent().getClassName());
		assertEquals("103", hit.getStringExtra("id"));
		// Clearing the input brings back all four rows without another search, as the assertion
		// right after it checks with no wait.
		input.setText("");
		assertEquals(4, list.getCount());
		// A query with no match hides the list and shows the search_no_data text in the
		// load-result view instead.
		input.setText("火锅");
		a.findViewById(R.id.deals_list_search_bar_tosearch).performClick();
		waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(a.getString(R.string.search_no_data), text(a.getWindow().getDecorView(), R.id.deals_list_load_data_result));
		input.setText("");

		// nearby: nearest first from where the phone is; the one without a place last
		a.findViewById(R.id.deals_list_title_location).performClick();
		TextView title = (TextView) a.findViewById(R.id.deals_list_title_text);
		// Nearby mode counts as entered once the title reads 附近信息. The rows are then reordered by
		// distance from the phone's position.
		waitFor(() -> "附近信息".equals(title.getText().toString()));
		assertEquals("[晨光咖啡买一送一, 河畔烧烤八折, 云顶商场美食节, 网友推荐：湖边的小馆]", titles(list).toString());
		// A near deal shows two digits and "m", a farther one shows km with one decimal (1.2km for
		// the third row), and a deal without a place shows 未知.
		assertTrue(text(list.getAdapter().getView(0, null, list), R.id.deals_child_list_item_date).matches("\\d{2}m"));
		assertEquals("1.2km", text(list.getAdapter().getView(2, null, list), R.id.deals_child_list_item_date));
		assertEquals("未知", text(list.getAdapter().getView(3, null, list), R.id.deals_child_list_item_date));
		// The last row is a forum post, not a deal. Its tap starts ThreadDetailActivity with a
		// urls extra ending in tid=3, while row 1 still starts the deal page for 103.
		Intent thread = tap(a, list, 3);
		assertEquals(ThreadDetailActivity.class.getName(), thread.getComponent().getClassName());
		assertTrue(thread.getStringExtra("urls").endsWith("tid=3"));
		assertEquals("103", tap(a, list, 1).getStringExtra("id"));

		// back leaves nearby and shows the list as it was
		a.findViewById(R.id.deals_list_title_back).performClick();
		// Back restores the category title, the original order and the location button.
		assertEquals("美食优惠", title.getText().toString());
		assertEquals("[晨光咖啡买一送一, 云顶商场美食节, 河畔烧烤八折, 网友推荐：湖边的小馆]", titles(list).toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.deals_list_title_location).getVisibility());
	}

	static Activity deal(String id, String title) {
		Intent intent = new Intent(context(), DealsContentActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("title", title);
		Activity a = start(DealsContentActivity.class, intent);
		waitFor(() -> a.findViewById(R.id.deals_content_linearLayout).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void dealShowsItsPartsCountsTheVisitAndOpensTheMap() {
		// Deal 101 is the first row of category 11. Opening it here raises its view count from 12
		// to the 13 checked further down.
		Activity a = deal("101", "晨光咖啡买一送一");
		View page = a.getWindow().getDecorView();
		assertEquals("晨光咖啡买一送一", text(page, R.id.deals_content_title_text));
		assertEquals("晨光咖啡买一送一", text(page, R.id.deals_content_prompt));
		assertEquals("限堂食", text(page, R.id.deals_content_nc_deadline));
		assertEquals("2025-12-01 至 2026-12-31", text(page, R.id.deals_content_deadline_content));
		assertEquals("示例路9号", text(page, R.id.deals_content_address_content));
		assertEquals("020-81230003", text(page, R.id.deals_content_phone_content_3));
		// three phones: a line between each
		assertEquals(View.VISIBLE, a.findViewById(R.id.deals_content_phone_divi1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.deals_content_phone_divi2).getVisibility());
		// Tapping the second phone starts an intent whose data is a tel: URI of that number.
		a.findViewById(R.id.deals_content_phone_content_2).performClick();
		assertEquals("tel:020-81230002", shadowOf(a).getNextStartedActivity().getDataString());

		// the visit was counted
		Activity list = deals("11", "美食优惠");
		ListView rows = (ListView) list.findViewById(R.id.deals_list_listView);
		assertEquals("13", text(rows.getAdapter().getView(0, null, rows), R.id.deals_child_list_item_looked));

		// the address opens the map through its geo: link
		a.findViewById(R.id.deals_content_address).performClick();
		Intent geo = shadowOf(a).getNextStartedActivity();
		// The geo: URI carries latitude, then longitude, with five decimals. The package manager
		// resolves it to MapActivity, so the test starts MapActivity with a copy of that same
		// intent.
		assertEquals("geo:23.13150,113.32360", geo.getDataString());
		assertEquals(MapActivity.class.getName(), context().getPackageManager().resolveActivity(geo, 0).activityInfo.name);
		Activity map = start(MapActivity.class, new Intent(geo).setClass(context(), MapActivity.class));
		assertEquals(a.getString(R.string.local_navigation), text(map.getWindow().getDecorView(), R.id.title_text));
		MapView mapView = (MapView) map.findViewById(R.id.local_map_view);
		// after the first fix: the user's position and the two markers
		waitFor(() -> mapView.getOverlays().size() == 2);
		map.findViewById(R.id.send).performClick();
		assertEquals(View.VISIBLE, map.findViewById(R.id.local_map_navi_select).getVisibility());
		map.findViewById(R.id.local_map_navi_walking).performClick();
		waitFor(() -> mapView.getOverlays().size() == 1 && mapView.getOverlays().get(0) instanceof RouteOverlay);
		assertEquals(View.GONE, map.findViewById(R.id.local_map_navi_select).getVisibility());
		map.findViewById(R.id.send).performClick();
		map.findViewById(R.id.local_map_navi_bus).performClick();
		waitFor(() -> mapView.getOverlays().get(0) instanceof TransitOverlay);
	}

	@Test
	public void nearbyPlacesListTheAddressThenThePlacesAround() {
		// The screen shows five rows here: the address of the phone's position, then the places
		// around it. Tapping the fifth row shows that place's address as a toast.
		Activity a = start(NearByMLocActivity.class, new Intent(context(), NearByMLocActivity.class));
		ListView list = (ListView) a.findViewById(R.id.nearby_cl_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(a.getString(R.string.mylocation), text(a.getWindow().getDecorView(), R.id.title_text));
		// the places within 500 m, after the address of the phone's position
		assertEquals(5, list.getCount());
		assertEquals("广东省广州市天河区示例路18号", text(list.getAdapter().getView(0, null, list), R.id.location_poi_detail));
		assertEquals("晨光咖啡馆", text(list.getAdapter().getView(2, null, list), R.id.location_poi_name));
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
		assertEquals("滨河路1号", ShadowToast.getTextOfLatestToast());
	}
}
