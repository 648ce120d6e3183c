/*
 * Builds one five-child snapshot and checks, for each processor, which child keys survive
 * applyQuery, reading the result back as a comma-joined list of keys in the node's iteration
 * order. Each assertion builds a fresh snapshot through snapshot(), so no node is shared between
 * processors or tests. Range posts are string nodes from key(), passed with null as the second
 * argument, and limits are layered on a key-ordered QueryParams.
 */
package com.firebase.client.core.view.processor;

import com.firebase.client.core.view.QueryParams;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.KeyIndex;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.NodeUtilities;
import com.firebase.client.snapshot.PriorityIndex;

import org.junit.Test;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The view processors as the client's View picks them: a query that loads all data gets a
 * CompleteViewProcessor, one with a limit a LimitedViewProcessor, one with a range only a
 * RangedViewProcessor; each filters a complete snapshot of children a..e (values 1..5).
 */
public class ViewProcessorTest {

    /**
     * Ordering by key makes range posts and limits compare child names, so "b" to "d" selects by
     * name and not by the numeric values.
     */
    private static final QueryParams BY_KEY = QueryParams.DEFAULT_PARAMS.orderBy(KeyIndex.getInstance());

    private static Node snapshot() throws Exception {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : new String[]{"a", "b", "c", "d", "e"}) {
            // Each value is the letter's position in the alphabet: 'c' - 'a' + 1 = 3.
            map.put(key, key.charAt(0) - 'a' + 1);
        }
        return NodeUtilities.NodeFromJSON(map);
    }

    /**
     * A bare JSON string becomes a leaf node, which serves as a range post.
     */
    private static Node key(String name) throws Exception {
        return NodeUtilities.NodeFromJSON(name);
    }

    /**
     * A node with no children yields the empty string, which the out-of-range assertion compares
     * against.
     */
    private static String keys(Node node) {
        List<String> names = new ArrayList<>();
        for (Map.Entry<ChildKey, Node> child : node) {
            names.add(child.getKey().asString());
        }
        return String.join(",", names);
    }

    @Test
    public void completeProcessorKeepsEveryChild() throws Exception {
        CompleteViewProcessor processor = new CompleteViewProcessor(PriorityIndex.getInstance());
        Node indexed = processor.indexSnap(snapshot());
        // indexSnap's output must count as indexed before applyQuery is run on it.
        assertTrue(processor.isIndexed(indexed));
        assertEquals("a,b,c,d,e", keys(processor.applyQuery(indexed, true)));
    }

    @Test
    public void rangeKeepsChildrenBetweenItsPostsInclusive() throws Exception {
        // Both posts are inclusive, so b and d stay in the result.
        QueryParams range = BY_KEY.startAt(key("b"), null).endAt(key("d"), null);
        assertEquals("b,c,d", keys(new RangedViewProcessor(range).applyQuery(snapshot(), true)));
        // With no endAt, the range stays open to the right and runs through e.
        QueryParams open = BY_KEY.startAt(key("c"), null);
        assertEquals("c,d,e", keys(new RangedViewProcessor(open).applyQuery(snapshot(), true)));
    }

    @Test
    public void rangeOfALeafOrOfNothingIsEmpty() throws Exception {
        RangedViewProcessor processor = new RangedViewProcessor(BY_KEY.startAt(key("b"), null));
        // A number leaf has no children, so nothing is left; a start post past every key ("x"
        // sorts after "e") empties a full snapshot.
        assertTrue(processor.applyQuery(NodeUtilities.NodeFromJSON(7), true).isEmpty());
        assertEquals("", keys(new RangedViewProcessor(BY_KEY.startAt(key("x"), null)).applyQuery(snapshot(), true)));
    }

    @Test
    public void limitFromTheLeftKeepsTheFirstChildren() throws Exception {
        // limit 2 of 5 children builds a new node; limit 3 removes the surplus from the old one
        LimitedViewProcessor first2 = new LimitedViewProcessor(BY_KEY.limitToFirst(2));
        // limitToFirst is not reversed, while limitToLast is, as the next test shows.
        assertEquals(false, first2.isReverse());
        assertEquals("a,b", keys(first2.applyQuery(snapshot(), true)));
        assertEquals("a,b,c", keys(new LimitedViewProcessor(BY_KEY.limitToFirst(3)).applyQuery(snapshot(), true)));
    }

    @Test
    public void limitFromTheRightKeepsTheLastChildren() throws Exception {
        LimitedViewProcessor last2 = new LimitedViewProcessor(BY_KEY.limitToLast(2));
        assertEquals(true, last2.isReverse());
        assertEquals("d,e", keys(last2.applyQuery(snapshot(), true)));
        assertEquals("c,d,e", keys(new LimitedViewProcessor(BY_KEY.limitToLast(3)).applyQuery(snapshot(), true)));
    }

    @Test
    public void limitCountsOnlyChildrenInsideTheRange() throws Exception {
        QueryParams fromB = BY_KEY.startAt(key("b"), null).endAt(key("d"), null);
        // Worked case: the range keeps b, c and d; the first 2 are b and c, the last 2 are c and
        // d, and a limit of 4 exceeds the 3 in range, so all three stay.
        assertEquals("b,c", keys(new LimitedViewProcessor(fromB.limitToFirst(2)).applyQuery(snapshot(), true)));
        assertEquals("c,d", keys(new LimitedViewProcessor(fromB.limitToLast(2)).applyQuery(snapshot(), true)));
        assertEquals("b,c,d", keys(new LimitedViewProcessor(fromB.limitToFirst(4)).applyQuery(snapshot(), true)));
        assertEquals("b,c,d", keys(new LimitedViewProcessor(fromB.limitToLast(4)).applyQuery(snapshot(), true)));
    }

    @Test
    public void limitOfALeafIsEmpty() throws Exception {
        // A string leaf has no children for the limit to keep.
        Node result = new LimitedViewProcessor(BY_KEY.limitToFirst(2)).applyQuery(NodeUtilities.NodeFromJSON("x"), true);
        assertTrue(result.isEmpty());
    }
}
