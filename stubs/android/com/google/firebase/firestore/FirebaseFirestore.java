// A stand-in for Cloud Firestore's FirebaseFirestore, written from the project's callers: one in-memory store for the process.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    /** Document path -> stored fields, kept in path order so queries list documents by id. */
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private final Map<String, List<Registration>> listeners = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    /**
     * Any path is accepted, unlike Firestore, which throws for a collection path with an even
     * number of segments.
     */
    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /**
     * Any path is accepted, unlike Firestore, which throws for a document path with an odd number
     * of segments.
     */
    public DocumentReference document(String path) {
        return new DocumentReference(this, path);
    }

    synchronized TreeMap<String, Map<String, Object>> copyOfDocs() {
        return new TreeMap<>(docs);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Map<String, Object> data) {
        docs.put(path, (Map<String, Object>) copy(data));
        List<Registration> regs = listeners.get(path);
        if (regs != null) for (Registration reg : regs) deliver(path, reg);
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        List<Registration> regs = listeners.get(path);
        if (regs == null) listeners.put(path, regs = new ArrayList<>());
        Registration reg = new Registration(regs, listener);
        regs.add(reg);
        deliver(path, reg);
        return reg;
    }

    /** Posts the document's current state to the main thread; a listener removed meanwhile hears nothing. */
    private void deliver(String path, Registration r) {
        final DocumentSnapshot snap = new DocumentSnapshot(document(path), docs.get(path));
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (FirebaseFirestore.this) {
                if (!r.list.contains(r)) return;
            }
            r.listener.onEvent(snap, null);
        });
    }

    private class Registration implements ListenerRegistration {
        final List<Registration> list;
        final EventListener<DocumentSnapshot> listener;

        Registration(List<Registration> list, EventListener<DocumentSnapshot> listener) {
            this.list = list;
            this.listener = listener;
        }

        @Override
        public void remove() {
            synchronized (FirebaseFirestore.this) {
                list.remove(this);
            }
        }
    }

    /** Stores whole numbers as Long and Float as Double, as Firestore hands them back. */
    private static Object copy(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) return ((Number) v).longValue();
        if (v instanceof Float) return ((Float) v).doubleValue();
        if (v instanceof Map) {
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) m.put(String.valueOf(e.getKey()), copy(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<?>) v) l.add(copy(o));
            return l;
        }
        return v;
    }
}
