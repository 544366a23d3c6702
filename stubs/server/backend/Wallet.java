// Stand-in for the app's backend: points and the points ranking, gifts and the gift change
// (redpack), the wallet (registration by SMS code, balance, bills, coupons, red packets) and the
// campus fee records (requests 2013, 2017, 2029, 2033). Payments that need a payment channel
// (withdrawals, transfers) are never carried out here: they answer that the money was not paid out.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class Wallet {

    static void register(Backend b) {
        Store store = b.store;
        // seeded fee records of "THISMONTH" belong to the month the backend runs in
        String month = new SimpleDateFormat("yyyy-MM").format(new Date());
        for (String table : new String[] {"fee_prepay", "fee_paydtl"}) {
            for (Map<String, Object> row : store.rows(table)) {
                for (Map.Entry<String, Object> e : row.entrySet()) {
                    if (e.getValue() instanceof String) {
                        e.setValue(((String) e.getValue()).replace("THISMONTH", month));
                    }
                }
            }
        }

        // ---- points
        // QUERY_INTERGRALS: the tasks with today's state, today's points and all points of the user
        b.routes.put("/rest/intergral/query/intergraltask", req -> {
            String uid = uid(req);
            List<Map<String, Object>> content = new ArrayList<>();
            for (Map<String, Object> task : store.rows("IntergralTask")) {
                Map<String, Object> row = new LinkedHashMap<>(task);
                Map<String, Object> state = new LinkedHashMap<>();
                state.put("state", doneToday(store, uid, task.get("id")) ? 1 : 0);
                row.put("taskstate", list(state));
                content.add(row);
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("content", content);
            out.put("totaldaynum", points(store, uid, today()));
            out.put("totalnum", points(store, uid, null));
            return out;
        });
        // QUERY_QIANDAO: the day's sign-in, once a day, worth the points of the task named 签到
        b.routes.put("/rest/intergral/add/num", req -> {
            String uid = uid(req);
            Map<String, Object> task = store.first("IntergralTask", "name", "签到");
            if (doneToday(store, uid, task.get("id"))) {
                throw new Backend.Fail("E141", "今天已经签到过了");
            }
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("userid", uid);
            record.put("taskid", task.get("id"));
            record.put("points", task.get("totalintergral"));
            record.put("date", today());
            store.insert("IntergralRecord", record);
            return points(store, uid, null);
        });
        // TOTALORDER: the accounts of the kindergarten by their points, a page of "count" rows
        b.routes.put("/rest/intergral/query/maas/totalorder", req -> {
            req.user();
            List<Map<String, Object>> rank = new ArrayList<>();
            for (Map<String, Object> account : store.find("Account", "ouid", req.get("ouid"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("accimg", account.get("USER_HEADIMG"));
                row.put("accname", account.get("USER_NICKNAME"));
                row.put("totalintergral", points(store, String.valueOf(account.get("USER_ID")), null));
                rank.add(row);
            }
            rank.sort((x, y) -> Integer.compare((Integer) y.get("totalintergral"), (Integer) x.get("totalintergral")));
            for (int i = 0; i < rank.size(); i++) {
                rank.get(i).put("no", String.valueOf(i + 1));
            }
            return page(rank, req.get("startpage"), req.get("count"));
        });

        // ---- gifts parents gave the user, and the change they make
        // GIFT: the gifts the user received, newest first, a page of "count" rows
        b.routes.put("/rest/redpack/query/pay", req -> {
            List<Map<String, Object>> gifts = new ArrayList<>(store.find("Gift", "receiverId", uid(req)));
            gifts.sort((x, y) -> Store.compare(y.get("sendtime"), x.get("sendtime")));
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("pays", page(gifts, req.get("startpage"), req.get("count")));
            return out;
        });
        // GIFTLOOSE: received gifts in, paid-out withdrawals out, and the bound account
        b.routes.put("/rest/redpack/query/summary", req -> {
            String uid = uid(req);
            Map<String, Object> bank = store.first("RedpackBank", "userid", uid);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("inamt", giftChange(store, uid, BigDecimal.ZERO).intValue());
            out.put("outamt", paidOut(store, uid).intValue());
            out.put("bankname", bank == null ? "" : bank.get("no"));
            out.put("binding", bank == null ? "0" : "1");
            return out;
        });
        // BANK: binds (or replaces) the account the change is paid out to
        b.routes.put("/rest/redpack/save/bank", req -> {
            String uid = uid(req);
            Map<String, Object> bank = store.first("RedpackBank", "userid", uid);
            if (bank == null) {
                bank = store.insert("RedpackBank", new LinkedHashMap<>());
                bank.put("userid", uid);
            }
            bank.put("no", req.get("no"));
            bank.put("name", req.get("name"));
            return "1";
        });
        // WITHDRAW: checks the request; paying out needs a payment channel, which there is not
        b.routes.put("/rest/redpack/save/withdraw", req -> {
            String uid = uid(req);
            if (store.first("RedpackBank", "userid", uid) == null) {
                throw new Backend.Fail("E142", "请先绑定收款账户");
            }
            BigDecimal amt = amount(req.get("amt"));
            if (amt.compareTo(giftChange(store, uid, BigDecimal.ZERO).subtract(paidOut(store, uid))) > 0) {
                throw new Backend.Fail("E143", "提现金额超过零钱余额");
            }
            throw new Backend.Fail("E144", "提现未完成：没有可用的支付通道");
        });

        // ---- wallet
        b.routes.put("/rest/wallet/isreg", req -> wallet(store, req) == null ? "0" : "1");
        // QIANBAOYANZHENGMA: a new six-digit code for the phone (the SMS itself goes to the log)
        b.routes.put("/rest/wallet/sendsms", req -> {
            req.user();
            if (req.get("phone").isEmpty()) {
                throw new Backend.Fail("E145", "请填写手机号码");
            }
            store.rows("WalletSms").removeAll(store.find("WalletSms", "phone", req.get("phone")));
            Map<String, Object> sms = new LinkedHashMap<>();
            sms.put("phone", req.get("phone"));
            sms.put("code", String.format("%06d", new Random().nextInt(1000000)));
            sms.put("time", System.currentTimeMillis());
            store.insert("WalletSms", sms);
            System.out.println("SMS to " + sms.get("phone") + ": 验证码 " + sms.get("code"));
            return "1";
        });
        // QIANBAOZHUCEA: "1" opens the wallet, "0" for a wrong code, "-1" for a code older than ten minutes
        b.routes.put("/rest/wallet/reg", req -> {
            String uid = uid(req);
            Map<String, Object> sms = store.first("WalletSms", "phone", req.get("phone"));
            if (sms == null || !String.valueOf(sms.get("code")).equals(req.get("captchas"))) {
                return "0";
            }
            if (System.currentTimeMillis() - ((Number) sms.get("time")).longValue() > 10 * 60 * 1000) {
                return "-1";
            }
            store.rows("WalletSms").remove(sms);
            Map<String, Object> wallet = wallet(store, req);
            if (wallet == null) {
                wallet = store.insert("Wallet", new LinkedHashMap<>());
                wallet.put("userid", uid);
                wallet.put("balance", "0.00");
            }
            wallet.put("name", req.get("name"));
            wallet.put("phone", req.get("phone"));
            wallet.put("password", req.get("password"));
            return "1";
        });
        // QIANBAO: the balance (as the app shows it) and the number of coupons
        b.routes.put("/rest/wallet/index", req -> {
            Map<String, Object> wallet = registered(store, req);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("余额", new DecimalFormat("#,##0.00").format(new BigDecimal(String.valueOf(wallet.get("balance")))));
            out.put("优惠券", String.valueOf(store.find("WalletCoupon", "userid", wallet.get("userid")).size()));
            return out;
        });
        // QIANBAOMINGXI: the bills the user paid or received, newest first
        b.routes.put("/rest/wallet/mybill", req -> {
            String uid = uid(req);
            List<Map<String, Object>> bills = new ArrayList<>();
            for (Map<String, Object> bill : store.rows("WalletBill")) {
                if (uid.equals(bill.get("fromId")) || uid.equals(bill.get("toId"))) {
                    bills.add(bill);
                }
            }
            bills.sort((x, y) -> Store.compare(y.get("tradeTime"), x.get("tradeTime")));
            return bills;
        });
        b.routes.put("/rest/wallet/mycoupon", req -> store.find("WalletCoupon", "userid", uid(req)));
        // QIANBAOFAHONGBAO: a red packet from the wallet to the teacher or parent with that appnum
        b.routes.put("/rest/wallet/rendredbag", req -> {
            Map<String, Object> wallet = payable(store, req);
            BigDecimal amt = amount(req.get("amt"));
            Map<String, Object> to = store.first("Account", "APPNUM", req.get("appnum"));
            String toId;
            String toName;
            if (to != null) {
                toId = String.valueOf(to.get("USER_ID"));
                toName = String.valueOf(to.get("USER_NICKNAME"));
            } else {
                to = store.first("FamilyMember", "cf_telephone", req.get("appnum"));
                if (to == null) {
                    throw new Backend.Fail("E146", "收款人不存在");
                }
                toId = String.valueOf(to.get("fm_id"));
                toName = String.valueOf(to.get("fm_name"));
            }
            BigDecimal balance = new BigDecimal(String.valueOf(wallet.get("balance")));
            if (amt.compareTo(balance) > 0) {
                throw new Backend.Fail("E147", "余额不足");
            }
            wallet.put("balance", balance.subtract(amt).setScale(2).toPlainString());
            Map<String, Object> toWallet = store.first("Wallet", "userid", toId);
            long now = System.currentTimeMillis();
            if (toWallet != null) {
                toWallet.put("balance", new BigDecimal(String.valueOf(toWallet.get("balance"))).add(amt).setScale(2).toPlainString());
            }
            Map<String, Object> bill = new LinkedHashMap<>();
            bill.put("fromId", wallet.get("userid"));
            bill.put("from", req.user().get("USER_NICKNAME"));
            bill.put("toId", toId);
            bill.put("to", toName);
            bill.put("amount", amt.setScale(2).toPlainString());
            bill.put("tradeTime", now);
            bill.put("receiveTime", toWallet == null ? null : String.valueOf(now));
            bill.put("tradeType", "2");
            bill.put("payType", "0");
            bill.put("payState", "1");
            bill.put("note", req.get("note"));
            store.insert("WalletBill", bill);
            return "1";
        });
        // QIANBAOTIXIAN: checks the request; paying out needs a payment channel, which there is not
        b.routes.put("/rest/wallet/transfer", req -> {
            Map<String, Object> wallet = payable(store, req);
            if (amount(req.get("amt")).compareTo(new BigDecimal(String.valueOf(wallet.get("balance")))) > 0) {
                throw new Backend.Fail("E147", "余额不足");
            }
            throw new Backend.Fail("E144", "转账未完成：没有可用的支付通道");
        });

        // ---- campus fees
        // 2013: a fee (tag 0/1) or refund (tag -1) record per child for the chosen fee items
        b.requests.put("2013", req -> {
            JSONObject d = req.data();
            req.user();
            List<String> children = new ArrayList<>();
            Object childs = d.get("childs");
            if (childs instanceof JSONArray) {
                children.addAll(((JSONArray) childs).toJavaList(String.class));
            } else if (childs != null) {
                children.add(String.valueOf(childs));
            }
            JSONArray items = d.getJSONArray("feeitem");
            if (children.isEmpty() || items == null || items.isEmpty()) {
                throw new Backend.Fail("E148", "请选择缴费项");
            }
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            BigDecimal payAmt = d.getString("payamt") == null || d.getString("payamt").isEmpty() || Store.compare(d.getString("payamt"), 0) == 0
                    ? BigDecimal.ZERO : amount(d.getString("payamt"));
            List<Object> ids = new ArrayList<>();
            for (String childId : children) {
                Map<String, Object> child = store.first("Child", "child_id", childId);
                if (child == null) {
                    throw new Backend.Fail("E149", "没有这个幼儿");
                }
                Map<String, Object> gc = store.first("GradeClass", "gc_id", child.get("gc_id"));
                Map<String, Object> prepay = new LinkedHashMap<>();
                prepay.put("id", UUID.randomUUID().toString().replace("-", ""));
                BigDecimal edufee = BigDecimal.ZERO;
                BigDecimal meals = BigDecimal.ZERO;
                BigDecimal otherfee = BigDecimal.ZERO;
                for (Object itemId : items) {
                    Map<String, Object> item = store.first("fee_feeitem", "feeitem_id", itemId);
                    BigDecimal price = new BigDecimal(String.valueOf(item.get("price")));
                    if ("保教费".equals(item.get("name"))) {
                        edufee = edufee.add(price);
                    } else if ("伙食费".equals(item.get("name"))) {
                        meals = meals.add(price);
                    } else {
                        otherfee = otherfee.add(price);
                    }
                    Map<String, Object> dtl = new LinkedHashMap<>();
                    dtl.put("billid", prepay.get("id"));
                    dtl.put("feeitem_id", itemId);
                    dtl.put("feeitem_name", item.get("name"));
                    dtl.put("shouldAmt", price.intValue());
                    dtl.put("startDate", d.getString("bgdate"));
                    dtl.put("endDate", d.getString("enddate"));
                    store.insert("fee_paydtl", dtl);
                }
                prepay.put("childId", childId);
                prepay.put("childName", child.get("child_name"));
                prepay.put("gcId", child.get("gc_id"));
                prepay.put("gcName", gc == null ? "" : gc.get("gc_name"));
                prepay.put("crdate", now);
                prepay.put("startDate", d.getString("bgdate"));
                prepay.put("endDate", d.getString("enddate"));
                prepay.put("edufee", edufee.intValue());
                prepay.put("meals", meals.intValue());
                prepay.put("otherfee", otherfee.intValue());
                prepay.put("shouldAmt", edufee.add(meals).add(otherfee).intValue());
                prepay.put("payAmt", payAmt.toPlainString());
                prepay.put("paydate", payAmt.signum() == 0 ? null : now);
                prepay.put("note", d.getString("note"));
                prepay.put("tag", d.getIntValue("tag"));
                ids.add(store.insert("fee_prepay", prepay).get("id"));
            }
            return ids;
        });
        // 2017: the class's records created in the month, of the tags asked for (all without a tag)
        b.requests.put("2017", req -> {
            JSONObject d = req.data();
            req.user();
            String tags = d.getString("tag");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> prepay : store.find("fee_prepay", "gcId", d.getString("gcid"))) {
                String day = String.valueOf(prepay.get("crdate")).substring(0, 10);
                boolean tagged = tags == null || ("," + tags + ",").contains("," + prepay.get("tag") + ",");
                if (tagged && day.compareTo(d.getString("bgdate")) >= 0 && day.compareTo(d.getString("enddate")) <= 0) {
                    found.add(prepay);
                }
            }
            found.sort((x, y) -> Store.compare(y.get("crdate"), x.get("crdate")));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> prepay : page(found, d.getString("startpage"), d.getString("count"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                Map<String, Object> bean = new LinkedHashMap<>(prepay);
                bean.put("payDate", Store.get(prepay, "paydate"));
                row.put("prepay", bean);
                row.put("paydtls", store.find("fee_paydtl", "billid", prepay.get("id")));
                out.add(row);
            }
            return out;
        });
        // 2029: a fee reminder to the family of each child of the class with an unpaid fee
        b.requests.put("2029", req -> {
            JSONObject d = req.data();
            req.user();
            List<Object> reminded = new ArrayList<>();
            for (Map<String, Object> prepay : store.find("fee_prepay", "gcId", d.getString("gcid"))) {
                if (!"-1".equals(String.valueOf(prepay.get("tag"))) && Store.compare(prepay.get("payAmt"), 0) == 0
                        && !reminded.contains(prepay.get("childId"))) {
                    reminded.add(prepay.get("childId"));
                    Map<String, Object> note = new LinkedHashMap<>();
                    note.put("gcid", d.getString("gcid"));
                    note.put("child_id", prepay.get("childId"));
                    note.put("subject", d.getString("subject"));
                    note.put("sender", d.getString("sender"));
                    note.put("sender_addr", d.getString("sender_addr"));
                    note.put("content", prepay.get("childName") + "的家长，请尽快缴纳" + prepay.get("shouldAmt") + "元：" + prepay.get("note"));
                    note.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    store.insert("FeeReminder", note);
                }
            }
            return "1";
        });
        // 2033: per child of the class, what was paid and what was refunded in the month
        b.requests.put("2033", req -> {
            JSONObject d = req.data();
            req.user();
            Map<String, Object> gc = store.first("GradeClass", "gc_id", d.getString("gcid"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> child : store.find("Child", "gc_id", d.getString("gcid"))) {
                BigDecimal paid = BigDecimal.ZERO;
                BigDecimal refunded = BigDecimal.ZERO;
                for (Map<String, Object> prepay : store.find("fee_prepay", "childId", child.get("child_id"))) {
                    if (String.valueOf(prepay.get("crdate")).startsWith(d.getString("date"))) {
                        BigDecimal amt = new BigDecimal(String.valueOf(prepay.get("payAmt")));
                        if ("-1".equals(String.valueOf(prepay.get("tag")))) {
                            refunded = refunded.add(amt);
                        } else {
                            paid = paid.add(amt);
                        }
                    }
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("childid", child.get("child_id"));
                row.put("childname", child.get("child_name"));
                row.put("gcname", gc == null ? "" : gc.get("gc_name"));
                row.put("payamt", paid);
                row.put("fundamt", refunded);
                out.add(row);
            }
            return out;
        });
    }

    private static String uid(Req req) throws Backend.Fail {
        return String.valueOf(req.user().get("USER_ID"));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static List<Object> list(Object one) {
        List<Object> out = new ArrayList<>();
        out.add(one);
        return out;
    }

    private static boolean doneToday(Store store, String uid, Object taskId) {
        for (Map<String, Object> record : store.find("IntergralRecord", "userid", uid)) {
            if (String.valueOf(taskId).equals(String.valueOf(record.get("taskid"))) && today().equals(record.get("date"))) {
                return true;
            }
        }
        return false;
    }

    /** The user's points, of one day or (day null) of all days. */
    private static int points(Store store, String uid, String day) {
        int sum = 0;
        for (Map<String, Object> record : store.find("IntergralRecord", "userid", uid)) {
            if (day == null || day.equals(record.get("date"))) {
                sum += ((Number) record.get("points")).intValue();
            }
        }
        return sum;
    }

    /** Page number "startpage" (from 0) of "count" rows. */
    private static <T> List<T> page(List<T> rows, String startpage, String count) {
        int size = Integer.parseInt(count);
        int from = Math.min(rows.size(), Integer.parseInt(startpage) * size);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static BigDecimal giftChange(Store store, String uid, BigDecimal sum) {
        for (Map<String, Object> gift : store.find("Gift", "receiverId", uid)) {
            sum = sum.add(new BigDecimal(String.valueOf(gift.get("amt"))));
        }
        return sum;
    }

    private static BigDecimal paidOut(Store store, String uid) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> withdraw : store.find("RedpackWithdraw", "userid", uid)) {
            if ("1".equals(String.valueOf(withdraw.get("state")))) {
                sum = sum.add(new BigDecimal(String.valueOf(withdraw.get("amt"))));
            }
        }
        return sum;
    }

    /** A positive amount of money, or a Fail the app shows. */
    private static BigDecimal amount(String text) throws Backend.Fail {
        try {
            BigDecimal amt = new BigDecimal(text);
            if (amt.signum() > 0) {
                return amt;
            }
        } catch (NumberFormatException e) {
            // falls through to the Fail
        }
        throw new Backend.Fail("E150", "金额不正确");
    }

    private static Map<String, Object> wallet(Store store, Req req) throws Backend.Fail {
        return store.first("Wallet", "userid", uid(req));
    }

    private static Map<String, Object> registered(Store store, Req req) throws Backend.Fail {
        Map<String, Object> wallet = wallet(store, req);
        if (wallet == null) {
            throw new Backend.Fail("E151", "钱包未开通");
        }
        return wallet;
    }

    /** The user's wallet when the pay password sent is its password. */
    private static Map<String, Object> payable(Store store, Req req) throws Backend.Fail {
        Map<String, Object> wallet = registered(store, req);
        if (!String.valueOf(wallet.get("password")).equals(req.get("password"))) {
            throw new Backend.Fail("E152", "支付密码错误");
        }
        return wallet;
    }
}
