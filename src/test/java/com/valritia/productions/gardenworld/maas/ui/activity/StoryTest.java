/*
 * Robolectric tests that walk the story screens as the user does: open the category grid, tap into
 * a category's story list, open a story's episode list, play a video, and search by label and by
 * keyword. Each test logs in first. It then builds each screen from the intent the previous screen
 * started, so the extras checked are exactly the ones that screen sends. Row content is read
 * through the list's data adapter, with any header wrapper removed. After every step that loads
 * data, the test waits until the expected row count has arrived.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.MessageDialog;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Stories: categories, the stories of one, a story's episodes and playing, searching by labels and name. */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {

    @Before
    public void setUp() throws Exception {
        // Every test acts as the same teacher account, so the categories, stories and play counts
        // asserted below are that account's data.
        Session.login("lilaoshi");
    }

    /**
     * setup() drives the activity through create, start and resume, so its views and first data
     * request exist before the test reads them.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The assertion fails unless Backends.await reports that the row count reached exactly the
     * given number. A list that loads more or fewer rows than expected stops the test here.
     */
    private static Adapter rows(Activity screen, int id, int count) throws Exception {
        AbsListView list = (AbsListView) screen.findViewById(id);
        assertTrue(Backends.await(() -> rows(list).getCount() == count));
        return rows(list);
    }

    /**
     * A list with header or footer views hands out a HeaderViewListAdapter. Unwrapping it makes
     * getCount and row indexes refer to data rows only.
     */
    private static Adapter rows(AbsListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Builds a fresh row view for data index i, with no recycled view and no parent, and reads the
     * text shown in the view with the given id.
     */
    private static String row(Adapter rows, int i, int id) {
        return text(rows.getView(i, null, null), id);
    }

    /**
     * The "tag" extra selects which category set the grid loads. Both the tap-through test and the
     * search test start from this grid of three categories.
     */
    private static StoryCateActivity categories() throws Exception {
        StoryCateActivity cates = open(StoryCateActivity.class,
                new Intent(BaseApplication.getInstance(), StoryCateActivity.class).putExtra("tag", "zscb"));
        assertEquals("经典故事", row(rows(cates, R.id.gvStorycate, 3), 0, R.id.tvCatename));
        return cates;
    }

    @Test
    public void aCategoryListsItsStoriesAndAStoryPlaysItsEpisodes() throws Exception {
        StoryCateActivity cates = categories();
        ((AbsListView) cates.findViewById(R.id.gvStorycate)).performItemClick(null, 0, 0);
        // The grid tap only records a started intent. Building StoryListActivity from that intent
        // is what actually opens the list.
        StoryListActivity list = open(StoryListActivity.class, shadowOf(cates).getNextStartedActivity());
        Adapter stories = rows(list, R.id.lvStory, 3);
        assertEquals("经典故事", ((TextView) list.findViewById(R.id.tvSearchCond)).getText().toString());
        assertEquals("小红帽", row(stories, 0, R.id.tvStoryname));
        assertEquals("全2集", row(stories, 0, R.id.tvSets));
        assertEquals("更新于:2024-05-01", row(stories, 0, R.id.tvUpdatetime));

        ((AbsListView) list.findViewById(R.id.lvStory)).performItemClick(null, 1, 0);
        // Position 1 is passed to the list's own click handling. The story screen opened here is
        // expected to have two episodes.
        StoryinfoActivity story = open(StoryinfoActivity.class, shadowOf(list).getNextStartedActivity());
        Adapter episodes = rows(story, R.id.xlvSets, 2);
        assertEquals("1. 出门看外婆", row(episodes, 0, R.id.tvSetname));
        assertEquals("睡前   成长", ((TextView) story.findViewById(R.id.tvLabel)).getText().toString());
        ((AbsListView) story.findViewById(R.id.xlvSets)).performItemClick(null, 2, 1);
        // Tapping an episode updates the player area: tvSetting shows the chosen episode's name
        // and tvAlltime its total length.
        assertEquals("猎人来了", ((TextView) story.findViewById(R.id.tvSetting)).getText().toString());
        assertEquals("/00:02:45", ((TextView) story.findViewById(R.id.tvAlltime)).getText().toString());
    }

    @Test
    public void aVideoIsPlayedAfterConfirmingOffWifiAndCounted() throws Exception {
        // The same condition is used before and after playing to read the StoryInfo row for si02
        // straight from the backend.
        SqlConds si02 = new SqlConds();
        si02.add("id", "si02");
        Intent intent = new Intent(BaseApplication.getInstance(), StoryinfoActivity.class)
                .putExtra("info_id", "si02").putExtra("type", "sp").putExtra("name", "三只小猪").putExtra("sets", "1");
        StoryinfoActivity story = open(StoryinfoActivity.class, intent);
        rows(story, R.id.xlvSets, 1);
        // playtimes is converted with toString and then parsed, so the stored value may come back
        // as any type whose text is a whole number.
        long before = Long.parseLong(Webservice.RetrieveBindList("StoryInfo", si02).get(0).get("playtimes").toString());
        // Starting playback first shows a confirmation dialog. The video screen starts only after
        // its confirm button is clicked.
        story.onStartPlayer(null);
        MessageDialog.dialogDel.findViewById(R.id.btnConfirm).performClick();
        Intent video = shadowOf(story).getNextStartedActivity();
        // The expected address is Constants.HOST followed by the story resource path for story
        // si02, episode 1.
        assertEquals(Constants.HOST + "/GW_RES/static/story/si02_1.mp4", video.getStringExtra("url"));
        // The count is written asynchronously, so the test waits for it to become exactly one more
        // than the value read before playing.
        assertTrue(Backends.await(() -> Long.parseLong(Webservice.RetrieveBindList("StoryInfo", si02).get(0).get("playtimes").toString()) == before + 1));
    }

    @Test
    public void storiesAreFoundByLabelsAndName() throws Exception {
        StoryCateActivity cates = categories();
        // On the category screen, layNewmail opens the label picker, not the search results.
        cates.findViewById(R.id.layNewmail).performClick();
        StoryLabelActivity labels = open(StoryLabelActivity.class, shadowOf(cates).getNextStartedActivity());
        AbsListView grid = (AbsListView) labels.findViewById(R.id.gvSearchLabel);
        rows(labels, R.id.gvSearchLabel, 3);
        labels.findViewById(R.id.layNewmail).performClick();
        // Searching with no label selected and no keyword typed only raises a toast and starts
        // nothing.
        assertEquals("请选择标签或输入关键字", ShadowToast.getTextOfLatestToast());
        // The real row view is passed, so the click handler can mark that label as selected.
        // Position and id are both 1, the second label.
        grid.performItemClick(rows(grid).getView(1, null, grid), 1, 1);
        labels.findViewById(R.id.layNewmail).performClick();

        // With a label selected, the same search button now starts the story list, filtered by
        // that label.
        StoryListActivity list = open(StoryListActivity.class, shadowOf(labels).getNextStartedActivity());
        Adapter stories = rows(list, R.id.lvStory, 3);
        assertEquals("标签：动物", ((TextView) list.findViewById(R.id.tvSearchCond)).getText().toString());
        assertEquals("三只小猪", row(stories, 0, R.id.tvStoryname));
        ((AutoCompleteTextView) list.findViewById(R.id.atvSearch)).setText("两只");
        // onSearch is called directly after typing the keyword, with no button press.
        list.onSearch();
        // The adapter is looked up again on each check, because the search can replace the list's
        // adapter rather than refill it.
        assertTrue(Backends.await(() -> rows((AbsListView) list.findViewById(R.id.lvStory)).getCount() == 1));
        assertEquals("两只老虎", row(rows((AbsListView) list.findViewById(R.id.lvStory)), 0, R.id.tvStoryname));
    }
}
