/*
 * Walks the parenting-article screens, the questionnaire and the two store pages as the account
 * logged in before each test, checking results both on screen and in backend tables. open builds
 * and sets up an activity from an intent, and rows unwraps a header adapter so positions count
 * data rows only. loaded waits for an exact row count, row renders one row and reads a text view
 * from it, and shows waits until a text view reads a value. A screen reached by a click is opened
 * by replaying the intent the previous screen started.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import static com.valritia.productions.gardenworld.maas.ui.activity.PhoneBookTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maas.Backends;
import com.valritia.productions.gardenworld.maas.BaseApplication;
import com.valritia.productions.gardenworld.maas.Session;
import com.valritia.productions.gardenworld.maas.common.SqlConds;
import com.valritia.productions.gardenworld.maas.common.Webservice;
import com.valritia.productions.gardenworld.maas.config.Constants;
import com.valritia.productions.gardenworld.maaslib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Parenting articles (categories, lists, reading, paging, search, sharing), the questionnaire and the stores. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Before
    public void setUp() throws Exception {
        Session.login("lilaoshi");
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so any load a screen starts on creation is already
        // under way when it is returned.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The rows of a list, without an XListView's header and footer. */
    private static Adapter rows(AbsListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    private static Adapter loaded(Activity screen, int id, int count) throws Exception {
        AbsListView list = (AbsListView) screen.findViewById(id);
        // Waits for an exact count, not just at least one row. A list still filling keeps the wait
        // going.
        assertTrue(Backends.await(() -> rows(list).getCount() == count));
        return rows(list);
    }

    private static String row(Activity screen, int list, int i, int id) {
        // getView gets no convertView and no parent, so a new row view is inflated on each call.
        return text(rows((AbsListView) screen.findViewById(list)).getView(i, null, null), id);
    }

    private static boolean shows(Activity screen, int id, String text) throws Exception {
        return Backends.await(() -> text.equals(((TextView) screen.findViewById(id)).getText().toString()));
    }

    @Test
    public void aCategoryListsItsArticlesAndTheyAreReadOneAfterAnother() throws Exception {
        // The tag extra picks the category tree, and three categories are expected.
        HealthInformationFragment cates = open(HealthInformationFragment.class,
                new Intent(BaseApplication.getInstance(), HealthInformationFragment.class).putExtra("tag", "yezs"));
        loaded(cates, R.id.informa_cate, 3);
        assertEquals("营养饮食", row(cates, R.id.informa_cate, 0, R.id.cate_name));
        ((AbsListView) cates.findViewById(R.id.informa_cate)).performItemClick(null, 0, 0);
        Intent category = shadowOf(cates).getNextStartedActivity();
        // Tapping the first category starts the article list with its id in cateID.
        assertEquals("ic01", category.getStringExtra("cateID"));

        HealthInfomationActivity list = open(HealthInfomationActivity.class, category);
        loaded(list, R.id.list_consult, 3);
        assertEquals("宝宝早餐怎么搭配", row(list, R.id.list_consult, 0, R.id.topic_name));
        assertEquals("2024-05-01", row(list, R.id.list_consult, 0, R.id.tvDate));
        // The first article's read count is kept to check later that one reading raised it by one.
        String reads = row(list, R.id.list_consult, 0, R.id.tvreadnum);

        // the second article is a web page of the backend
        ((AbsListView) list.findViewById(R.id.list_consult)).performItemClick(null, 2, 0);
        // This article opens in a web view whose URL is built from PSSHOST and the article id
        // i002.
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(HealthInfomationContentWebViewActivity.class.getName(), web.getComponent().getClassName());
        HealthInfomationContentWebViewActivity page = open(HealthInfomationContentWebViewActivity.class, web);
        assertEquals(Constants.PSSHOST + "/static/html/md/informationCate/urlcontent.html?titleid=i002",
                shadowOf((WebView) page.findViewById(R.id.webview_yue)).getLastLoadedUrl());

        ((AbsListView) list.findViewById(R.id.list_consult)).performItemClick(null, 1, 0);
        // Clicks on the list use list positions, which count the header row, so position 1 is the
        // first article and 2 the second. On the content screen, layNewmail steps to the next
        // article, three in order. Past the last one it shows the last-article toast.
        HealthInfomationContentActivity content = open(HealthInfomationContentActivity.class, shadowOf(list).getNextStartedActivity());
        assertTrue(shows(content, R.id.inform_title, "宝宝早餐怎么搭配"));
        assertTrue(((TextView) content.findViewById(R.id.inform_content)).getText().toString().startsWith("早餐要有主食"));
        content.findViewById(R.id.layNewmail).performClick();
        assertTrue(shows(content, R.id.inform_title, "夏天要让孩子多喝水"));
        content.findViewById(R.id.layNewmail).performClick();
        assertTrue(shows(content, R.id.inform_title, "孩子挑食怎么办"));
        content.findViewById(R.id.layNewmail).performClick();
        assertEquals("已经是最后一篇了", ShadowToast.getTextOfLatestToast());

        HealthInfomationActivity again = open(HealthInfomationActivity.class, category);
        loaded(again, R.id.list_consult, 3);
        // Reopening reloads the count. For example, 12 read before gives 13 now.
        assertEquals((Integer.parseInt(reads.replace("次阅读", "")) + 1) + "次阅读", row(again, R.id.list_consult, 0, R.id.tvreadnum));
    }

    @Test
    public void knowledgeIsFoundByLabelAndTitleAndPagedWithinTheResults() throws Exception {
        HealthInformationFragment cates = open(HealthInformationFragment.class,
                new Intent(BaseApplication.getInstance(), HealthInformationFragment.class).putExtra("tag", "yezs"));
        // layNewmail on the category screen opens search, where three labels are loaded.
        cates.findViewById(R.id.layNewmail).performClick();
        KnowledgesearchActivity search = open(KnowledgesearchActivity.class, shadowOf(cates).getNextStartedActivity());
        loaded(search, R.id.gvLabel, 3);

        // Searching with no label and no keyword only brings up the choose-label-or-keyword toast.
        search.onSearch(null);
        assertEquals("请选择标签或输入关键字", ShadowToast.getTextOfLatestToast());
        ((AbsListView) search.findViewById(R.id.gvLabel)).performItemClick(null, 2, 0);
        // Position 2 selects the third label, which two articles carry.
        assertEquals("习惯", row(search, R.id.gvLabel, 2, R.id.tvLabel));
        search.onSearch(null);
        loaded(search, R.id.lvResult, 2);
        assertEquals("孩子挑食怎么办", row(search, R.id.lvResult, 0, R.id.topic_name));
        assertEquals("早睡早起好习惯", row(search, R.id.lvResult, 1, R.id.topic_name));

        ((AbsListView) search.findViewById(R.id.lvResult)).performItemClick(null, 1, 1);
        // Opening the second result and stepping on gives the last-article toast. Paging therefore
        // stays within the search results.
        HealthInfomationContentActivity content = open(HealthInfomationContentActivity.class, shadowOf(search).getNextStartedActivity());
        assertTrue(shows(content, R.id.inform_title, "早睡早起好习惯"));
        content.findViewById(R.id.layNewmail).performClick();
        assertEquals("已经是最后一篇了", ShadowToast.getTextOfLatestToast());

        ((EditText) search.findViewById(R.id.etSearch)).setText("腹泻");
        ((AbsListView) search.findViewById(R.id.gvLabel)).performItemClick(null, 2, 0);
        // A keyword together with the label narrows the results to one article.
        search.onSearch(null);
        loaded(search, R.id.lvResult, 1);
        assertEquals("秋季腹泻的预防", row(search, R.id.lvResult, 0, R.id.topic_name));
    }

    @Test
    public void anArticleIsSharedToTheClassCircle() throws Exception {
        Intent intent = new Intent(BaseApplication.getInstance(), HealthInfomationContentActivity.class)
                .putExtra("startpage", "0").putExtra("tag", "yezs").putExtra("cate_id", "ic02").putExtra("type", "0")
                .putExtra("title", "").putExtra("labelIds", "").putExtra("title_name", "秋季腹泻的预防");
        HealthInfomationContentActivity content = open(HealthInfomationContentActivity.class, intent);
        assertTrue(shows(content, R.id.inform_title, "秋季腹泻的预防"));
        content.findViewById(R.id.layShare).performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the share dialog is the class circle. The article's body then appears as one
        // CircleExchange row in circle gc01.
        shadowOf(choose).clickOnItem(0);
        assertTrue(Backends.await(() -> "已分享到班级圈".equals(ShadowToast.getTextOfLatestToast())));

        SqlConds conds = new SqlConds();
        conds.add("gc_id", "gc01");
        conds.add("exchange_content", "饭前便后洗手，餐具常消毒，腹泻时及时补液，精神不好要就医。");
        assertEquals(1, Webservice.RetrieveBindList("CircleExchange", conds).size());
    }

    @Test
    public void anArticleFromAPushIsShownById() throws Exception {
        // The title extra carries the article id i005, not a heading. The screen shows that
        // article's title and update time.
        HealthTTInfomationContentActivity content = open(HealthTTInfomationContentActivity.class,
                new Intent(BaseApplication.getInstance(), HealthTTInfomationContentActivity.class).putExtra("title", "i005"));
        assertTrue(shows(content, R.id.inform_title, "手足口病早知道"));
        assertTrue(((TextView) content.findViewById(R.id.inform_updateTime)).getText().toString().startsWith("2024-04-27"));
    }

    @Test
    public void theQuestionnaireIsAnsweredWholeAndTheNextOneComesUp() throws Exception {
        QuestionnaireActivity screen = open(QuestionnaireActivity.class, new Intent(BaseApplication.getInstance(), QuestionnaireActivity.class));
        assertTrue(shows(screen, R.id.content_tv, "为了把幼儿园办得更好，请花一分钟填写这份问卷。"));
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandableListView);
        // performItemClick takes flat positions over group headers and child rows. Position 1 is a
        // choice under the first question and 6 one under the second.
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        list.performItemClick(null, 1, 0); // 满意
        // Submitting with one answer is refused. After the second answer the screen finishes, two
        // QuAnswer rows exist for qu02 and e001, and reopening shows the next questionnaire.
        screen.findViewById(R.id.btn_qu).performClick();
        assertEquals("答完所有题目才能提交", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 6, 1); // 每周
        screen.findViewById(R.id.btn_qu).performClick();
        assertTrue(Backends.await(screen::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        SqlConds mine = new SqlConds();
        mine.add("qu_id", "qu02");
        mine.add("user_id", "e001");
        assertEquals(2, Webservice.RetrieveBindList("QuAnswer", mine).size());
        QuestionnaireActivity next = open(QuestionnaireActivity.class, new Intent(BaseApplication.getInstance(), QuestionnaireActivity.class));
        assertTrue(shows(next, R.id.content_tv, "新学期家长开放日时间调查。"));
    }

    @Test
    public void submittingAfterTheQuestionnaireFailedToLoadAsksForTheAnswers() throws Exception {
        // An unknown session id makes loading fail with the not-logged-in toast. Submit then
        // treats the questionnaire as unanswered.
        BaseApplication.setSessionId("expired");
        QuestionnaireActivity screen = open(QuestionnaireActivity.class, new Intent(BaseApplication.getInstance(), QuestionnaireActivity.class));
        assertTrue(Backends.await(() -> "没有登录".equals(ShadowToast.getTextOfLatestToast())));
        screen.findViewById(R.id.btn_qu).performClick();
        assertEquals("答完所有题目才能提交", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoresOpenTheirPages() throws Exception {
        StoreActivity store = open(StoreActivity.class, new Intent(BaseApplication.getInstance(), StoreActivity.class));
        assertEquals("母婴专区", ((TextView) store.findViewById(R.id.tvTitle)).getText().toString());
        // The store page URL carries ouid nk001. The mall URL carries the account's phone number
        // as puid.
        assertEquals(Constants.PSSHOST + "/static/html/store/index.html?ouid=nk001",
                shadowOf((WebView) store.findViewById(R.id.webView)).getLastLoadedUrl());
        OnlineMallActivity mall = open(OnlineMallActivity.class, new Intent(BaseApplication.getInstance(), OnlineMallActivity.class));
        assertEquals("http://shop.20000jia.com/?pid=YOUR_PID&puid=13800000001",
                shadowOf((WebView) mall.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void anArticleFromAPushIsSharedToTheClassCircleWithItsPicture() throws Exception {
        HealthTTInfomationContentActivity content = open(HealthTTInfomationContentActivity.class,
                new Intent(BaseApplication.getInstance(), HealthTTInfomationContentActivity.class).putExtra("title", "i001"));
        // Pushed article i001 is shared the same way. The post's first resource then holds the
        // article picture path under resouce_url.
        assertTrue(shows(content, R.id.inform_title, "宝宝早餐怎么搭配"));
        content.findViewById(R.id.layShare).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertTrue(Backends.await(() -> "已分享到班级圈".equals(ShadowToast.getTextOfLatestToast())));

        SqlConds conds = new SqlConds();
        // The post is found by the article body exactly as the screen shows it.
        conds.add("exchange_content", ((TextView) content.findViewById(R.id.inform_content)).getText().toString());
        java.util.List<?> resources = (java.util.List<?>) Webservice.RetrieveBindList("CircleExchange", conds).get(0).get("circle_resource");
        assertEquals("information/i001.png", ((java.util.Map<?, ?>) resources.get(0)).get("resouce_url"));
    }
}
