// A stand-in for Cloud Firestore's Query, written from the project's callers: filters, orders and limits the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    private interface Filter {
        boolean test(Map<String, Object> doc);
    }

    final FirebaseFirestore db;
    final String path;
    private final List<Filter> filters;
    private final String orderField;
    private final Direction direction;
    private final long limit;

    Query(FirebaseFirestore db, String path) {
        this(db, path, new ArrayList<>(), null, null, -1);
    }

    private Query(FirebaseFirestore db, String path, List<Filter> filters, String orderField, Direction direction, long limit) {
        this.db = db;
        this.path = path;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
        this.limit = limit;
    }

    private Query where(Filter f) {
        List<Filter> list = new ArrayList<>(filters);
        list.add(f);
        return new Query(db, path, list, orderField, direction, limit);
    }

    /**
     * A null value matches nothing here, because compare gives null when the stored field is null,
     * unlike Firestore, where whereEqualTo(field, null) matches documents whose field is null.
     */
    public Query whereEqualTo(String field, Object value) {
        return where(d -> Integer.valueOf(0).equals(compare(d.get(field), value)));
    }

    /**
     * Firestore requires the first orderBy of such a query to be on the same field and throws
     * otherwise; nothing here checks this.
     */
    public Query whereGreaterThan(String field, Object value) {
        return where(d -> {
            Integer c = compare(d.get(field), value);
            return c != null && c > 0;
        });
    }

    /** Documents without the field are left out, as in Firestore. */
    public Query orderBy(String field, Direction direction) {
        return new Query(db, path, filters, field, direction, limit).where(d -> d.get(field) != null);
    }

    /**
     * Zero or a negative number is accepted (a negative one means no limit), unlike Firestore,
     * which throws when the limit is not positive.
     */
    public Query limit(long limit) {
        return new Query(db, path, filters, orderField, direction, limit);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> found = new ArrayList<>();
        String prefix = path + "/";
        for (Map.Entry<String, Map<String, Object>> e : db.copyOfDocs().entrySet()) {
            String docPath = e.getKey();
            if (!docPath.startsWith(prefix) || docPath.indexOf('/', prefix.length()) >= 0) continue;
            boolean ok = true;
            for (Filter f : filters) ok &= f.test(e.getValue());
            if (ok) found.add(new DocumentSnapshot(db.document(docPath), e.getValue()));
        }
        if (orderField != null) {
            // Stable sort on id-ordered documents; reversing keeps ids as the tie-break in the same direction.
            Collections.sort(found, (a, b) -> order(a.get(orderField), b.get(orderField)));
            if (direction == Direction.DESCENDING) Collections.reverse(found);
        }
        if (limit >= 0 && found.size() > limit) found = new ArrayList<>(found.subList(0, (int) limit));
        return Tasks.forResult(new QuerySnapshot(found));
    }

    /** Numbers compare with numbers and strings with strings; other values only match when equal, else null. */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            boolean whole = !(x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float);
            return whole ? Long.compare(x.longValue(), y.longValue()) : Double.compare(x.doubleValue(), y.doubleValue());
        }
        if (a instanceof String && b instanceof String) return ((String) a).compareTo((String) b);
        return a != null && a.equals(b) ? 0 : null;
    }

    private static int order(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null ? c : rank(a) - rank(b);
    }

    /**
     * Firestore puts booleans before numbers across types, while here booleans rank last, after
     * strings.
     */
    private static int rank(Object v) {
        return v instanceof Number ? 1 : v instanceof String ? 2 : 3;
    }
}
