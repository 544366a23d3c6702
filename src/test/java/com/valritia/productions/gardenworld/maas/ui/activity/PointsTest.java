/*
 * Exercises the points screen, the ranking opened from it, the points mall page and the
 * received-gifts list with its detail screen, each under its own logged-in account. adapter
 * unwraps a HeaderViewListAdapter so counts and positions refer to data rows only. rows waits
 * until a list has a data row, then reads one text view from a freshly built view of each row.
 * text reads a TextView by id, and toast polls for a given latest toast.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Points, the points ranking, the points mall and the gifts a teacher received, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

    /** The adapter's own rows (without a pull list's header and footer). */
    static ListAdapter adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A pull list wraps its adapter to add header and footer views. Unwrapping keeps position
        // 0 at the first data row, and a plain adapter is returned unchanged.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The text of one view of each row, once the list has rows. */
    static List<String> rows(final ListView list, int textId) throws Exception {
        // Fails unless some data row appears. The loop then rereads the count on each pass.
        assertTrue(Backends.await(() -> list.getAdapter() != null && adapter(list).getCount() > 0));
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < adapter(list).getCount(); i++) {
            // Each row is rendered without a convertView, so every text comes from a new view.
            out.add(((TextView) adapter(list).getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static boolean toast(String text) throws Exception {
        // Returns whether the newest toast came to equal text, rather than failing, so callers
        // choose whether to assert.
        return Backends.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signingInAddsTheDaysPointsOnceAndMarksTheTask() throws Exception {
        Session.login("wanglaoshi");
        // Four tasks are listed with sign-in first. Before signing in, the account has 15 points
        // and the sign-in task shows 0 of 5.
        IntergralManagerActivity screen = Robolectric.buildActivity(IntergralManagerActivity.class).setup().get();
        ListView tasks = (ListView) screen.findViewById(R.id.list_task);
        assertEquals(Arrays.asList("签到", "发布班级圈", "上传班级相册", "发送通知"), rows(tasks, R.id.taskname));
        assertEquals("15分", text(screen, R.id.jf_totalscore));
        assertEquals("0/5积分", rows(tasks, R.id.cur_intergral).get(0));

        // Signing in adds 5: 15 + 5 = 20 in total and 5 for today. The button then reads as signed
        // in, and the task shows 5 of 5.
        screen.findViewById(R.id.qiandao).performClick();
        assertTrue(Backends.await(() -> text(screen, R.id.jf_totalscore).equals("20分")));
        assertEquals("5分", text(screen, R.id.jf_dayscore));
        assertEquals("已签到", ((Button) screen.findViewById(R.id.qiandao)).getText().toString());
        assertEquals("5/5积分", rows(tasks, R.id.cur_intergral).get(0));

        // opened again, the task shows as done; a second sign-in the same day adds nothing
        IntergralManagerActivity again = Robolectric.buildActivity(IntergralManagerActivity.class).setup().get();
        assertEquals("5/5积分", rows((ListView) again.findViewById(R.id.list_task), R.id.cur_intergral).get(0));
        assertEquals("已签到", ((Button) again.findViewById(R.id.qiandao)).getText().toString());
        // A second click on a fresh screen is followed by a 300 ms wait and a hand call to
        // onActivityResult with request 1 and result 0. The total must still read 20 afterwards.
        again.findViewById(R.id.qiandao).performClick();
        Thread.sleep(300);
        again.onActivityResult(1, 0, null);
        assertTrue(Backends.await(() -> text(again, R.id.jf_totalscore).equals("20分")));
    }

    @Test
    public void theRankingListsTheKindergartenByPoints() throws Exception {
        Session.login("zhangyuanzhang");
        IntergralManagerActivity screen = Robolectric.buildActivity(IntergralManagerActivity.class).setup().get();
        // paihang is called directly with a null view, and the intent it starts opens the ranking.
        screen.paihang(null);
        Intent ranking = shadowOf(screen).getNextStartedActivity();

        RanklistActivity rank = Robolectric.buildActivity(RanklistActivity.class, ranking).setup().get();
        ListView list = (ListView) rank.findViewById(R.id.listview);
        // Three accounts are ranked with positions 1 to 3, and the third row is expected to show 5
        // points.
        List<String> names = rows(list, R.id.name);
        assertEquals("李老师", names.get(0));
        assertEquals(Arrays.asList("1", "2", "3"), rows(list, R.id.tv_name));
        assertEquals("张园长", names.get(2));
        assertEquals("5", rows(list, R.id.number).get(2));
    }

    @Test
    public void theMallOpensTheExchangePageWithTheUsersPoints() throws Exception {
        Session.login("lilaoshi");
        IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class).setup().get();
        WebView web = (WebView) mall.findViewById(R.id.webview);
        // The page URL arrives later, so the test waits for any loaded URL. It then checks that
        // the URL ends with the account's 30 points as the point parameter.
        assertTrue(Backends.await(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&point=30"));
        assertEquals("积分商城", text(mall, R.id.tvTitle));
    }

    @Test
    public void theGiftListShowsTheGiftsReceivedNewestFirstAndOpensOne() throws Exception {
        Session.login("lilaoshi");
        TechectListActivity gifts = Robolectric.buildActivity(TechectListActivity.class).setup().get();
        ListView list = (ListView) gifts.findViewById(R.id.listView);
        // Three gifts are shown, newest first, each row joining the gift's name and value.
        assertEquals(Arrays.asList("蛋糕,价值20元", "贺卡,价值5元", "鲜花,价值10元"), rows(list, R.id.tv_tv));

        // Position 2 is the third row. Its detail screen shows that gift's name, message and value
        // of 5.
        list.performItemClick(null, 2, 2);
        Intent intent = shadowOf(gifts).getNextStartedActivity();
        ToSendGiftActivity gift = Robolectric.buildActivity(ToSendGiftActivity.class, intent).setup().get();
        assertEquals("贺卡", text(gift, R.id.tv_tit));
        assertEquals("教师节快乐", text(gift, R.id.tv_cont));
        assertEquals("商品价值：5元", text(gift, R.id.pice));
    }
}
