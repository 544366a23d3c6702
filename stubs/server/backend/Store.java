// Stand-in for the app's backend: its in-memory database. Each table is seeded from
// stubs/server/data/<table>.json; keys.json names the key column of the tables whose key is not "id".
// A table is found by its name in any case, as the database finds it.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class Store {

    /**
     * Rows live only in this map, so every insert, change and removal is lost when the backend
     * stops, and the next start seeds the tables again from the JSON files, whereas a database
     * keeps its rows across restarts.
     */
    private final Map<String, List<Map<String, Object>>> tables = new ConcurrentHashMap<>();
    private final Map<String, String> keys = new LinkedHashMap<>();
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");
    public final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();

    Store(File data) throws IOException {
        for (File f : data.listFiles()) {
            String name = f.getName().replaceAll("\\.json$", "");
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            if (name.equals("keys")) {
                for (Map.Entry<String, Object> e : JSON.parseObject(text).entrySet()) {
                    keys.put(e.getKey().toLowerCase(Locale.ROOT), (String) e.getValue());
                }
            } else {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Object o : JSON.parseArray(text)) {
                    rows.add(new LinkedHashMap<>((JSONObject) o));
                }
                tables.put(name.toLowerCase(Locale.ROOT), rows);
            }
        }
    }

    public String key(String table) {
        return keys.getOrDefault(table.toLowerCase(Locale.ROOT), "id");
    }

    /** The live rows of a table (an empty table is made on first use). */
    public synchronized List<Map<String, Object>> rows(String table) {
        return tables.computeIfAbsent(table.toLowerCase(Locale.ROOT), t -> new ArrayList<>());
    }

    /** Rows whose field equals the value (compared as text). */
    public synchronized List<Map<String, Object>> find(String table, String field, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(table)) {
            if (String.valueOf(get(row, field)).equals(String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    public Map<String, Object> first(String table, String field, Object value) {
        List<Map<String, Object>> rows = find(table, field, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Adds a row, giving it a new key when it has none; returns it. */
    public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
        Map<String, Object> copy = new LinkedHashMap<>(row);
        String key = key(table);
        if (copy.get(key) == null || String.valueOf(copy.get(key)).isEmpty()) {
            copy.put(key, UUID.randomUUID().toString().replace("-", ""));
        }
        rows(table).add(copy);
        return copy;
    }

    /**
     * A query as the app's SqlQuery sends it: table, columns ("a,b"), conds [{F,O,V,L}],
     * sorts [{F,D}], pageNum (from 1) and pageSize (0 for all).
     */
    public synchronized List<Map<String, Object>> query(JSONObject q) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : rows(q.getString("table"))) {
            if (matches(row, q.getJSONArray("conds"))) {
                out.add(row);
            }
        }
        if (q.getJSONArray("sorts") != null) {
            Comparator<Map<String, Object>> order = null;
            for (Object o : q.getJSONArray("sorts")) {
                JSONObject s = (JSONObject) o;
                Comparator<Map<String, Object>> c = (a, b) -> compare(get(a, s.getString("F")), get(b, s.getString("F")));
                if ("desc".equalsIgnoreCase(s.getString("D"))) {
                    c = c.reversed();
                }
                order = order == null ? c : order.thenComparing(c);
            }
            if (order != null) {
                out.sort(order);
            }
        }
        int size = q.getIntValue("pageSize");
        if (size > 0) {
            int from = Math.max(0, (Math.max(1, q.getIntValue("pageNum")) - 1) * size);
            out = new ArrayList<>(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
        }
        String columns = q.getString("columns");
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> row : out) {
            Map<String, Object> r = new LinkedHashMap<>();
            if (columns == null || columns.isEmpty()) {
                r.putAll(row);
            } else {
                for (String c : columns.split(",")) {
                    r.put(c.trim(), get(row, c.trim()));
                }
            }
            result.add(r);
        }
        return result;
    }

    /** Saves rows as the app's BindItem statuses say: New inserts, Modify updates, Delete removes. */
    public synchronized List<Map<String, Object>> save(String table, List<Object> optRows) {
        List<Map<String, Object>> saved = new ArrayList<>();
        String key = key(table);
        for (Object o : optRows) {
            JSONObject opt = (JSONObject) o;
            Map<String, Object> data = new LinkedHashMap<>(opt.getJSONObject("RD"));
            Map<String, Object> old = data.get(key) == null ? null : first(table, key, data.get(key));
            switch (opt.getString("OT")) {
                case "New":
                    saved.add(insert(table, data));
                    break;
                case "Modify":
                    if (old == null) {
                        saved.add(insert(table, data));
                    } else {
                        old.putAll(data);
                        saved.add(old);
                    }
                    break;
                case "Delete":
                    rows(table).remove(old);
                    saved.add(data);
                    break;
                default:
                    break;
            }
        }
        return saved;
    }

    private static boolean matches(Map<String, Object> row, List<Object> conds) {
        Boolean result = null;
        if (conds == null) {
            return true;
        }
        for (Object o : conds) {
            JSONObject c = (JSONObject) o;
            boolean ok = test(get(row, c.getString("F")), c.getString("O"), c.get("V"));
            result = result == null ? ok : "or".equalsIgnoreCase(c.getString("L")) ? result || ok : result && ok;
        }
        return result == null || result;
    }

    private static boolean test(Object actual, String op, Object expected) {
        boolean isNull = expected == null || "null".equals(expected);
        switch (op == null ? "=" : op.trim().toLowerCase()) {
            case "=":
                return isNull ? actual == null : compare(actual, expected) == 0;
            case "!=":
            case "<>":
                return isNull ? actual != null : compare(actual, expected) != 0;
            case ">":
                return compare(actual, expected) > 0;
            case ">=":
                return compare(actual, expected) >= 0;
            case "<":
                return compare(actual, expected) < 0;
            case "<=":
                return compare(actual, expected) <= 0;
            case "like":
                String regex = ("\\Q" + expected + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
                return actual != null && Pattern.compile(regex, Pattern.DOTALL).matcher(String.valueOf(actual)).matches();
            case "in":
                for (String v : String.valueOf(expected).split(",")) {
                    if (compare(actual, v.trim()) == 0) {
                        return true;
                    }
                }
                return false;
            default:
                throw new IllegalArgumentException("operator " + op);
        }
    }

    /**
     * Numbers compare as numbers, anything else as text; null sorts first. A number against a date
     * text ("yyyy-MM-dd", maybe with a time) is a saved Date's milliseconds: it compares as that
     * text would, so a date matches a condition on its day.
     */
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number != b instanceof Number) {
            String text = String.valueOf(a instanceof Number ? b : a);
            if (DATE.matcher(text).matches()) {
                String day = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss".substring(0, text.length()))
                        .format(((Number) (a instanceof Number ? a : b)).longValue());
                return a instanceof Number ? day.compareTo(text) : text.compareTo(day);
            }
        }
        try {
            return new BigDecimal(String.valueOf(a)).compareTo(new BigDecimal(String.valueOf(b)));
        } catch (NumberFormatException e) {
            return String.valueOf(a).compareTo(String.valueOf(b));
        }
    }

    /** A field by its name, or by the same name in another case. */
    static Object get(Map<String, Object> row, String field) {
        if (row.containsKey(field)) {
            return row.get(field);
        }
        for (Map.Entry<String, Object> e : row.entrySet()) {
            if (e.getKey().equalsIgnoreCase(field)) {
                return e.getValue();
            }
        }
        return null;
    }
}
