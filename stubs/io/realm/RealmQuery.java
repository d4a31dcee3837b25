// In-memory stand-in for Realm: filters, groups and sorts over a table or a collection.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Conditions joined by and() (the default) form a term; or() starts a new term; a group is true
 * when any of its terms is. beginGroup/endGroup nest a group as one condition.
 */
public class RealmQuery<E> {

    private final Supplier<List<E>> source;
    private final Deque<List<List<Predicate<Object>>>> groups = new ArrayDeque<>();
    private Comparator<Object> order;

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
        groups.push(newGroup());
    }

    private static List<List<Predicate<Object>>> newGroup() {
        List<List<Predicate<Object>>> group = new ArrayList<>();
        group.add(new ArrayList<>());
        return group;
    }

    private static Predicate<Object> predicateOf(List<List<Predicate<Object>>> group) {
        List<List<Predicate<Object>>> terms = new ArrayList<>();
        for (List<Predicate<Object>> term : group) {
            terms.add(new ArrayList<>(term));
        }
        return object -> {
            for (List<Predicate<Object>> term : terms) {
                if (term.stream().allMatch(condition -> condition.test(object))) {
                    return true;
                }
            }
            return false;
        };
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        List<List<Predicate<Object>>> group = groups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> field(String fieldName, Predicate<Object> test) {
        return add(object -> Models.values(object, fieldName).stream().anyMatch(test));
    }

    /** Objects whose link field points at target (the rows behind a LinkingObjects field). */
    RealmQuery<E> linkedTo(String fieldName, Object target) {
        return field(fieldName, value -> Models.same(value, target));
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return field(fieldName, v -> Models.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return field(fieldName, v -> Models.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return field(fieldName, v -> Models.same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return field(fieldName, v -> Models.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return field(fieldName, v -> !Models.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return field(fieldName, v -> !Models.same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return field(fieldName, v -> !Models.same(v, value));
    }

    public RealmQuery<E> in(String fieldName, Long[] values) {
        // An empty array simply matches nothing in this stub, and a null one fails inside
        // Arrays.asList, unlike Realm, which rejects a null or empty array with
        // IllegalArgumentException.
        List<Long> list = Arrays.asList(values);
        return field(fieldName, v -> list.stream().anyMatch(value -> Models.same(v, value)));
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return field(fieldName, v -> v != null);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return field(fieldName, v -> v != null && Models.compare(v, value) >= 0);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(newGroup());
        return this;
    }

    public RealmQuery<E> endGroup() {
        return add(predicateOf(groups.pop()));
    }

    public RealmQuery<E> or() {
        groups.peek().add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    static Comparator<Object> comparator(String fieldName, Sort sortOrder) {
        Comparator<Object> comparator = (a, b) -> Models.compare(Models.value(a, fieldName), Models.value(b, fieldName));
        return sortOrder == Sort.DESCENDING ? comparator.reversed() : comparator;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        order = comparator(fieldName, sortOrder);
        return this;
    }

    public RealmQuery<E> sort(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        order = comparator(fieldName1, sortOrder1).thenComparing(comparator(fieldName2, sortOrder2));
        return this;
    }

    /** Live results: they look again whenever the store has changed. */
    public RealmResults<E> findAll() {
        // No thread or closed-store check runs here, unlike Realm, whose findAll throws
        // IllegalStateException when called from a thread other than the store's or after it is
        // closed.
        return new RealmResults<>(source, predicateOf(groups.peekLast()), order);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }
}
