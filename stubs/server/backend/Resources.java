// Stand-in for the app's backend: the calls of the resources area (WP13). Parenting information:
// the categories of a tag, the articles of a category (newest first, a page at a time), one article
// by its place in a category or in a knowledge search (and whether it is the last), one article by
// id, counting a reading, the knowledge labels of a tag, searching articles by labels and title, and
// an article as a web page; sharing an article to the class circle; marking a tag's news as looked
// at. Stories: the app's queries on categories, labels, stories and episodes (with the story's
// labels), stories by labels and name, counting a play. The questionnaire of the kindergarten and
// the answers to it. The mother-and-baby goods page.
// Tables: InformationCate, Information (an article: its text in content, its picture in img, its
// labels in label_ids; type "weburl" opens as a web page), KnowledgeLabel, StoryCate, StoryLabel,
// StoryInfo (label_ids), StoryInfoEpisode (file), Questionnaire (theme: questions with options),
// QuAnswer, ReminderRead (when a user last looked at a tag), StoreGoods, CircleExchange (class-circle
// posts, as the class circle's calls keep them).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Resources {

    static void register(Backend b) {
        Store store = b.store;
        // QUERY_INFORMATIONCATE2: the categories of a tag ("yezs" parenting knowledge, "bbsw" baby things)
        b.routes.put("/rest/infomation/query/catelist2", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : store.find("InformationCate", "tag", req.get("tag"))) {
                out.add(pick(c, "id", "name", "img"));
            }
            return Collections.singletonMap("informContent", out);
        });
        // CATELIST2: the user has looked at the news of a tag now, which clears its red dot
        b.routes.put("/rest/story/query/comment", req -> {
            Object user = req.user().get("USER_ID");
            Map<String, Object> read = null;
            for (Map<String, Object> r : store.find("ReminderRead", "user_id", user)) {
                if (req.get("tag").equals(r.get("tag"))) {
                    read = r;
                }
            }
            if (read == null) {
                read = new LinkedHashMap<>();
                read.put("user_id", user);
                read.put("tag", req.get("tag"));
                read = store.insert("ReminderRead", read);
            }
            read.put("readtime", System.currentTimeMillis());
            return "";
        });
        // QUERY_INFORMATION2: page startpage (from 0) of count articles of a category
        b.routes.put("/rest/infomation/query/infomationlist2", req -> {
            req.user();
            List<Map<String, Object>> list = articles(store, req);
            int count = Integer.parseInt(req.get("count"));
            int from = Math.min(Integer.parseInt(req.get("startpage")) * count, list.size());
            return Collections.singletonMap("content", rows(b, list.subList(from, Math.min(from + count, list.size()))));
        });
        // QUERY_INFORMATIONCONTENT2: the article at place startpage of a category or a search, in
        // parts (txt, img), and whether it is the last one
        b.routes.put("/rest/infomation/query/infomation2", req -> {
            List<Map<String, Object>> list = articles(store, req);
            int at = Integer.parseInt(req.get("startpage"));
            if (at < 0 || at >= list.size()) {
                throw new Backend.Fail("E404", "文章不存在");
            }
            Map<String, Object> article = list.get(at);
            List<Map<String, Object>> parts = parts(article);
            for (Map<String, Object> part : parts) {
                part.put("titleId", article.get("id"));
                part.put("title_name", article.get("title"));
                part.put("updateTime", time(article.get("updateTime")));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("InformContent", parts);
            out.put("lastPage", at == list.size() - 1);
            return out;
        });
        // QUERY_INFORMATIONCONTENTBYID: one article in parts, with its title and time (ms)
        b.routes.put("/rest/information/query/content/byid", req -> {
            Map<String, Object> article = article(store, req.get("title_id"));
            List<Map<String, Object>> parts = parts(article);
            for (Map<String, Object> part : parts) {
                part.put("titleName", article.get("title"));
                part.put("updateTime", number(article.get("updateTime")));
            }
            return parts;
        });
        // ADD_INFORMATIONREADNUM: one more reading of an article
        b.routes.put("/rest/infomation/add/readnum", req -> {
            Map<String, Object> article = article(store, req.get("title_id"));
            article.put("readnum", number(article.get("readnum")) + 1);
            return "";
        });
        // KNOWLEDGELABEL: the knowledge labels of a tag
        b.routes.put("/rest/knowledge/knowledgelabel", req -> {
            req.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> l : store.find("KnowledgeLabel", "tag", req.get("tag"))) {
                out.add(pick(l, "id", "name"));
            }
            return out;
        });
        // QUERYKNOWLEDGEBYLABELANDTITLE: the articles of a tag whose title holds title and that have
        // one of labelIds
        b.routes.put("/rest/knowledge/queryknowledgebylabelandtitle2", req -> {
            req.user();
            return Collections.singletonMap("content", rows(b, articles(store, req)));
        });
        // an article as a web page (the "weburl" articles and the shared links open it)
        Backend.Route page = req -> {
            Map<String, Object> a = store.first("Information", "id", req.get("titleid"));
            if (a == null) {
                return null;
            }
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                    .append(esc(a.get("title"))).append("</title></head><body><h2>").append(esc(a.get("title")))
                    .append("</h2><p>").append(time(a.get("updateTime"))).append("</p>");
            if (!String.valueOf(a.getOrDefault("img", "")).isEmpty()) {
                html.append("<img style=\"width:100%\" src=\"").append(b.base).append("/GW_RES/static/").append(a.get("img")).append("\">");
            }
            return html.append("<p>").append(esc(a.get("content"))).append("</p></body></html>").toString();
        };
        b.pages.put("/static/html/md/informationCate/urlcontent.html", page);
        b.pages.put("/static/html/md/informationCate/content.html", page);
        // ADD_CIRCLEFRIEDN: an article shared to the class circle: a post of the user in class gc_id
        // (none sent: in each class of the user); urls "img:<path>" (an empty path: no picture)
        b.routes.put("/rest/circle/teacher/create/exchange2", req -> {
            Map<String, Object> user = req.user();
            List<Object> classes = new ArrayList<>();
            if (!req.get("gc_id").isEmpty()) {
                classes.add(req.get("gc_id"));
            } else {
                for (Map<String, Object> duty : store.find("ClassDuty", "emp_id", user.get("USER_ID"))) {
                    classes.add(duty.get("gc_id"));
                }
            }
            for (Object gc : classes) {
                if (store.first("GradeClass", "gc_id", gc) == null) {
                    throw new Backend.Fail("E001", "没有班级信息");
                }
            }
            if (classes.isEmpty()) {
                throw new Backend.Fail("E001", "没有班级信息");
            }
            for (Object gc : classes) {
                Map<String, Object> post = new LinkedHashMap<>();
                post.put("exchange_id", UUID.randomUUID().toString().replace("-", ""));
                post.put("gc_id", gc);
                post.put("ouid", user.get("ouid"));
                post.put("exchange_sender", user.get("USER_ID"));
                post.put("exchange_nickname", user.get("USER_NICKNAME"));
                post.put("exchange_imghead", user.get("USER_HEADIMG"));
                post.put("sender_exp", "");
                post.put("exchange_sendtype", "1");
                post.put("exchange_content", req.get("content"));
                post.put("exchange_song", "");
                post.put("exchange_sendtime", System.currentTimeMillis());
                post.put("readnum", 0);
                List<Map<String, Object>> resources = new ArrayList<>();
                for (String entry : req.get("urls").split(",")) {
                    int colon = entry.indexOf(':');
                    if (colon >= 0 && colon < entry.length() - 1) {
                        Map<String, Object> r = new LinkedHashMap<>();
                        r.put("resouce_id", UUID.randomUUID().toString().replace("-", ""));
                        r.put("resouce_type", entry.substring(0, colon));
                        r.put("resouce_url", entry.substring(colon + 1));
                        r.put("resouce_img", null);
                        resources.add(r);
                    }
                }
                post.put("circle_resource", resources);
                store.insert("CircleExchange", post);
            }
            return "";
        });
        // STORY_FINDCATE, STORY_FINDSTORYLABEL, STORY_FINDSTORYINFO: the app's query (searchcontent)
        // on the story categories, labels and stories
        b.routes.put("/rest/story/query/storycate", req -> store.query(query(req, "StoryCate")));
        b.routes.put("/rest/story/query/storylabel", req -> store.query(query(req, "StoryLabel")));
        b.routes.put("/rest/story/query/storyinfo", req -> store.query(query(req, "StoryInfo")));
        // STORY_FINDSTORYBYLABELANDNAME: page pagenum (from 0) of the stories of a tag whose name
        // holds name and that have one of label_ids, newest first
        b.routes.put("/rest/story/query/storybylabelandname", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> s : store.find("StoryInfo", "tag", req.get("tag"))) {
                if (String.valueOf(s.get("name")).contains(req.get("name")) && labelled(s, req.get("label_ids"))) {
                    list.add(s);
                }
            }
            list.sort(Comparator.comparingLong((Map<String, Object> s) -> number(s.get("createTime"))).reversed());
            int count = Integer.parseInt(req.get("count"));
            int from = Math.min(Integer.parseInt(req.get("pagenum")) * count, list.size());
            return list.subList(from, Math.min(from + count, list.size()));
        });
        // STORY_FINDSTORYINFOEPISODE: the app's query on a story's episodes, each with its files,
        // and the story's labels
        b.routes.put("/rest/story/query/storyinfoepisode", req -> {
            JSONObject q = query(req, "StoryInfoEpisode");
            Object infoId = null;
            for (Object c : q.getJSONArray("conds")) {
                if ("info_id".equals(((JSONObject) c).getString("F"))) {
                    infoId = ((JSONObject) c).get("V");
                }
            }
            List<Map<String, Object>> episodes = new ArrayList<>();
            for (Map<String, Object> e : store.query(q)) {
                Map<String, Object> episode = pick(e, "id", "name", "info_id", "duration", "number");
                episode.put("storyResources", Collections.singletonList(Collections.singletonMap("file", b.base + "/GW_RES/static/" + e.get("file"))));
                episodes.add(episode);
            }
            List<Map<String, Object>> labels = new ArrayList<>();
            Map<String, Object> story = store.first("StoryInfo", "id", infoId);
            for (String id : story == null ? new String[0] : String.valueOf(story.get("label_ids")).split(",")) {
                Map<String, Object> label = store.first("StoryLabel", "id", id);
                if (label != null) {
                    labels.add(Collections.singletonMap("labelName", label.get("name")));
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("StoryInfoLabel", labels);
            out.put("StoryInfoEpisode", episodes);
            return out;
        });
        // STORY_ADDPLAYERTIMES: one more play of a story
        b.routes.put("/rest/story/add/storyinfoplayertimes", req -> {
            Map<String, Object> story = store.first("StoryInfo", "id", req.get("storyinfo_id"));
            if (story == null) {
                throw new Backend.Fail("E404", "故事不存在");
            }
            story.put("playtimes", number(story.get("playtimes")) + 1);
            return "";
        });
        // QUESTIONNAIREACTIVITY: the questionnaires of the user's kindergarten, newest first, those
        // the user has not answered in front
        b.routes.put("/rest/qu/query/info", req -> {
            Map<String, Object> user = req.user();
            List<Map<String, Object>> list = store.find("Questionnaire", "ouid", user.get("ouid"));
            if (list.isEmpty()) {
                throw new Backend.Fail("E404", "暂无问卷调查");
            }
            list.sort(Comparator.comparingLong((Map<String, Object> q) -> number(q.get("createTime"))).reversed());
            list.sort(Comparator.comparing((Map<String, Object> q) -> answered(store, user, q.get("id"))));
            return list;
        });
        // QUESTIONNAIREOK: the user's answers to questionnaire infoid (themes: [{themeid, name}]),
        // once, one of its options for every question
        b.routes.put("/rest/qu/add/info", req -> {
            Map<String, Object> user = req.user();
            Map<String, Object> qu = store.first("Questionnaire", "id", req.get("infoid"));
            if (qu == null) {
                throw new Backend.Fail("E404", "问卷不存在");
            }
            if (answered(store, user, qu.get("id"))) {
                throw new Backend.Fail("E002", "您已经提交过这份问卷");
            }
            JSONArray answers = JSON.parseArray(req.get("themes"));
            for (Object t : (List<?>) qu.get("theme")) {
                JSONObject theme = (JSONObject) t;
                List<String> options = new ArrayList<>();
                for (Object o : theme.getJSONArray("options")) {
                    options.add(((JSONObject) o).getString("name"));
                }
                int chosen = 0;
                for (Object a : answers) {
                    JSONObject answer = (JSONObject) a;
                    if (theme.getString("id").equals(answer.getString("themeid")) && options.contains(answer.getString("name"))) {
                        chosen++;
                    }
                }
                if (chosen != 1) {
                    throw new Backend.Fail("E003", "答完所有题目才能提交");
                }
            }
            for (Object a : answers) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("qu_id", qu.get("id"));
                row.put("user_id", user.get("USER_ID"));
                row.put("themeid", ((JSONObject) a).getString("themeid"));
                row.put("name", ((JSONObject) a).getString("name"));
                row.put("time", System.currentTimeMillis());
                store.insert("QuAnswer", row);
            }
            return "";
        });
        // the mother-and-baby goods of a kindergarten as a web page (StoreActivity)
        b.pages.put("/static/html/store/index.html", req -> {
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>母婴专区</title></head><body><ul>");
            for (Map<String, Object> g : store.find("StoreGoods", "ouid", req.get("ouid"))) {
                html.append("<li><b>").append(esc(g.get("name"))).append("</b> ￥").append(g.get("price"))
                        .append("<br>").append(esc(g.get("note"))).append("</li>");
            }
            return html.append("</ul></body></html>").toString();
        });
    }

    /** The articles of a tag, newest first: of cate_id, whose title holds title, with one of labelIds (each when sent). */
    private static List<Map<String, Object>> articles(Store store, Req req) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : store.find("Information", "tag", req.get("tag"))) {
            if ((req.get("cate_id").isEmpty() || req.get("cate_id").equals(a.get("cate_id")))
                    && String.valueOf(a.get("title")).contains(req.get("title")) && labelled(a, req.get("labelIds"))) {
                out.add(a);
            }
        }
        out.sort(Comparator.comparingLong((Map<String, Object> a) -> number(a.get("updateTime"))).reversed());
        return out;
    }

    /** Articles as the lists read them; a "weburl" article opens as this stand-in's page of it. */
    private static List<Map<String, Object>> rows(Backend b, List<Map<String, Object>> articles) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : articles) {
            Map<String, Object> row = pick(a, "id", "title", "img", "type");
            row.put("weburl", "weburl".equals(a.get("type")) ? b.base + "/GW_PSS/static/html/md/informationCate/urlcontent.html?titleid=" + a.get("id") : "");
            row.put("updateTime", time(a.get("updateTime")));
            row.put("readnum", number(a.get("readnum")));
            out.add(row);
        }
        return out;
    }

    private static Map<String, Object> article(Store store, String id) throws Backend.Fail {
        Map<String, Object> article = store.first("Information", "id", id);
        if (article == null) {
            throw new Backend.Fail("E404", "文章不存在");
        }
        return article;
    }

    /** An article's text and, when it has one, its picture. */
    private static List<Map<String, Object>> parts(Map<String, Object> article) {
        List<Map<String, Object>> parts = new ArrayList<>();
        Map<String, Object> txt = new LinkedHashMap<>();
        txt.put("type", "txt");
        txt.put("content", article.get("content"));
        parts.add(txt);
        if (!String.valueOf(article.getOrDefault("img", "")).isEmpty()) {
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("type", "img");
            img.put("content", article.get("img"));
            parts.add(img);
        }
        return parts;
    }

    /** Whether a row's label_ids hold one of the ids (comma-separated; none sent: any row). */
    private static boolean labelled(Map<String, Object> row, String ids) {
        if (ids.isEmpty()) {
            return true;
        }
        List<String> has = Arrays.asList(String.valueOf(row.get("label_ids")).split(","));
        for (String id : ids.split(",")) {
            if (has.contains(id)) {
                return true;
            }
        }
        return false;
    }

    /** The app's SqlQuery (searchcontent), kept to the table the call is about. */
    private static JSONObject query(Req req, String table) {
        JSONObject q = JSON.parseObject(req.get("searchcontent"));
        q.put("table", table);
        return q;
    }

    private static boolean answered(Store store, Map<String, Object> user, Object quId) {
        for (Map<String, Object> a : store.find("QuAnswer", "qu_id", quId)) {
            if (String.valueOf(user.get("USER_ID")).equals(a.get("user_id"))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> pick(Map<String, Object> row, String... fields) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String f : fields) {
            out.put(f, row.get(f));
        }
        return out;
    }

    private static long number(Object o) {
        return o == null || String.valueOf(o).isEmpty() ? 0 : Long.parseLong(String.valueOf(o));
    }

    private static String time(Object ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(number(ms));
    }

    private static String esc(Object text) {
        return String.valueOf(text == null ? "" : text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
