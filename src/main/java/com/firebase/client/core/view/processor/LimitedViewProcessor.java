/*
 * Narrows a ranged view to at most itemLimit children, taken from the left or, when the query
 * views from the right, from the right. Complete snapshots are trimmed in applyQuery. Once the
 * event cache already holds itemLimit children, single-child changes go through
 * fullLimitUpdatedChild. That method either swaps one child in or out at the window boundary, or
 * reports that nothing changed. All other cases go to RangedViewProcessor, which supplies index,
 * startPost and endPost.
 */
package com.firebase.client.core.view.processor;

import com.firebase.client.core.WriteTreeRef;
import com.firebase.client.core.view.Cache;
import com.firebase.client.core.view.QueryParams;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.NamedNode;
import com.firebase.client.snapshot.Node;

import java.util.Iterator;
import java.util.List;

/**
 * View processor that keeps at most `itemLimit` children inside the query range, counted from the left
 * or, for reversed views, from the right.
 */
public class LimitedViewProcessor extends RangedViewProcessor {

    private final boolean reverse;
    private final int itemLimit;

    public LimitedViewProcessor(QueryParams queryParams) {
        super(queryParams);
        // Reverse is derived from the view direction, so a right-anchored limit counts from
        // endPost back toward startPost.
        this.reverse = !queryParams.isViewFromLeft();
        this.itemLimit = queryParams.getLimit();
    }

    public boolean isReverse() {
        return reverse;
    }

    @Override
    public Node applyQuery(Node oldSnap, boolean complete) {
        if (complete) {
            if (oldSnap.isLeafNode()) {
                // A leaf has no children to keep, so it becomes an empty node that still carries
                // the query index.
                return EmptyNode.Empty().withIndex(index);
            } else {
                // Many more children than the limit: build a new node from the first `itemLimit` in-range children
                if (itemLimit * 2 < oldSnap.getChildCount()) {
                    // Starting from an empty node and copying at most itemLimit children avoids
                    // deleting a large number of surplus children one at a time. The original
                    // priority is kept.
                    Node newSnap = EmptyNode.Empty().updatePriority(oldSnap.getPriority()).withIndex(index);
                    Iterator<NamedNode> iterator;
                    if (reverse) {
                        iterator = ((ChildrenNode) oldSnap).reverseIteratorFrom(index, endPost);
                    } else {
                        iterator = ((ChildrenNode) oldSnap).iteratorFrom(index, startPost);
                    }
                    int count = 0;
                    while(iterator.hasNext() && count < itemLimit) {
                        NamedNode next = iterator.next();
                        // Iteration already begins at the entry post, so only the far post is
                        // tested. The first child past it ends the loop, because all later
                        // children are farther out.
                        boolean inRange = (reverse ? index.compare(startPost, next) <= 0 : index.compare(next, endPost) <= 0);
                        if (inRange) {
                            count++;
                            newSnap = newSnap.updateImmediateChild(next.getName(), next.getNode());
                        } else {
                            break;
                        }
                    }
                    return newSnap;
                } else {
                    // Otherwise remove every child that isn't among the first `itemLimit` in-range children
                    Node newSnap = oldSnap.withIndex(index);
                    Iterator<NamedNode> iterator;
                    NamedNode oppositeEndPost; // post where iteration enters the range
                    NamedNode endPost; // post where iteration leaves the range
                    int direction;
                    if (reverse) {
                        iterator = ((ChildrenNode) newSnap).reverseIterator(index);
                        oppositeEndPost = this.endPost;
                        endPost = this.startPost;
                        // Direction multiplies every comparison, so a single set of tests serves
                        // both orders. A result of at most 0 means the child is at or before the
                        // post in iteration order.
                        direction = -1;
                    } else {
                        iterator = ((ChildrenNode) newSnap).iterator(index);
                        oppositeEndPost = this.startPost;
                        endPost = this.endPost;
                        direction = 1;
                    }
                    int count = 0;
                    boolean foundStartPost = false;
                    while (iterator.hasNext()) {
                        NamedNode next = iterator.next();

                        // once the range has been entered, every following child is past its start
                        if (!foundStartPost && index.compare(oppositeEndPost, next) * direction <= 0) {
                            foundStartPost = true; 
                        }
                        
                        // A child survives only if the range has been entered, fewer than
                        // itemLimit children have been kept, and it is not past the leaving post.
                        // For example, with itemLimit 2 and in-range children a, b, c, d viewed
                        // from the left, a and b are kept and c and d are deleted.
                        boolean inRange = foundStartPost && count < itemLimit && index.compare(next, endPost) * direction <= 0;
                        if (inRange) {
                            count++;
                        } else {
                            newSnap = newSnap.updateImmediateChild(next.getName(), EmptyNode.Empty());
                        }
                    }
                    return newSnap;
                }
            }
        } else {
            // wasn't a complete snap, no need to filter
            return super.applyQuery(oldSnap, false);
        }
    }

    @Override
    protected Cache updateSingleChild(Cache oldCache, ChildKey childKey, Node childSnap, Node serverCacheSnap, Node serverCacheComplete, WriteTreeRef writesCache, Node oldServerSnap) {
        Node eventCache = oldCache.getEventCache();
        // Below the limit, adding a child cannot push another child out, so the ranged logic is
        // enough. At or above the limit, the window boundary has to be maintained.
        if (eventCache != null && eventCache.getChildCount() >= this.itemLimit) {
            if (oldServerSnap == null) {
                // With no separate old server snap given, the current server cache is the source
                // for a replacement child.
                oldServerSnap = serverCacheSnap;
            }
            Node newEventCache = fullLimitUpdatedChild(oldCache, childKey, childSnap, writesCache, oldServerSnap);
            if (newEventCache != null) {
                // full cache was just updated
                if (oldCache.eventSnap != null) {
                    // The new node goes into the same cache slot the old event data used:
                    // eventSnap when that was set, otherwise eventChildren. The other slot is
                    // null.
                    return new Cache(serverCacheSnap, serverCacheComplete, newEventCache, /*eventChildrenCompleted*/ null);
                } else {
                    return new Cache(serverCacheSnap, serverCacheComplete, /*eventComplete*/ null, newEventCache);
                }
            } else {
                // A null from fullLimitUpdatedChild means the window is untouched, so both old
                // event fields are carried over unchanged.
                return new Cache(serverCacheSnap, serverCacheComplete, oldCache.eventSnap, oldCache.eventChildren);
            }
        } else {
            return super.updateSingleChild(oldCache, childKey, childSnap, serverCacheSnap, serverCacheComplete, writesCache, oldServerSnap);
        }
    }

    /**
     * Update eventCache after a single child update on a node which is already at `itemLimit`
     * @return `null` if the cache should be considered unchanged, the updated node otherwise.
     */
    private Node fullLimitUpdatedChild(Cache oldCache,
                                       final ChildKey childKey,
                                       Node childSnap,
                                       final WriteTreeRef writesCache,
                                       final Node oldServerSnap) {
        int direction;
        if (reverse) {
            direction = -1;
        } else {
            direction = 1;
        }

        final ChildrenNode oldEventSnap = (ChildrenNode) oldCache.getEventCache();

        final NamedNode newChildPost = new NamedNode(childKey, childSnap);

        // The child at the boundary of the window (first for reversed views, last otherwise)
        final NamedNode windowBoundaryPost = reverse ? oldEventSnap.getFirstChild(index) : oldEventSnap.getLastChild(index);
        // whether the new child lies between the start and end posts
        boolean inRange = (index.compare(startPost, newChildPost) <= 0) && (index.compare(newChildPost, endPost) <= 0);
        if (oldEventSnap.hasChild(childKey)) {
            // we already had a child at the key

            // Find the next child past the window boundary, skipping the updated child itself
            NamedNode nextChild = null;
            // Two candidates past the boundary are computed from the old server snap overlaid with
            // pending writes. The first that isn't the updated child would refill the window if
            // the updated child drops out.
            List<NamedNode> nextChildCandidates = writesCache.calcIndexedSlice(oldServerSnap, windowBoundaryPost, 2L, this.reverse, index);
            if (!nextChildCandidates.isEmpty()) {
                nextChild = nextChildCandidates.get(0);
                if (nextChild.getName().equals(childKey)) {
                    // The updated child's own old position may be returned as the candidate, so it
                    // is skipped in favour of the next one.
                    nextChild = nextChildCandidates.size() >= 2 ? nextChildCandidates.get(1) : null;
                }
            }

            // Compare that next child against the new child
            int remainsInWindow = (nextChild == null) ? 1 : (direction * index.compare(nextChild, newChildPost));

            // The updated child stays in the window, so the child count doesn't change
            if (inRange && !childSnap.isEmpty() && remainsInWindow >= 0) {
                // The updated child stays in range, is non-empty and still sorts no later than the
                // next candidate. It is replaced in place and the count stays at itemLimit.
                return oldEventSnap.updateImmediateChild(childKey, childSnap);
            } else {
                // The child leaves the window
                Node newEventSnap = oldEventSnap.updateImmediateChild(childKey, EmptyNode.Empty());
                // The refill child is added only if it lies between startPost and endPost.
                // Otherwise the window shrinks by one.
                return (nextChild != null && index.compare(startPost, nextChild) <= 0 && index.compare(nextChild, endPost) <= 0)
                        ? newEventSnap.updateImmediateChild(nextChild.getName(), nextChild.getNode()) // Add the next child if it's in range
                        : newEventSnap; // Simply remove if we don't have a replacement child to add
            }
        } else if (childSnap.isEmpty()) {
            // Deleting a child that isn't in the window, so the eventSnap is unchanged
            return null;
        } else {
            // A new child that falls inside the window pushes out the boundary child
            if (inRange && index.compare(windowBoundaryPost, newChildPost) * direction >= 0) {
                // Example for a left view with itemLimit 3 and a window of a, b, d. A new child c
                // in range compares below boundary d, so c is added and d removed, keeping three
                // children.
                return oldEventSnap.updateImmediateChild(childKey, childSnap).updateImmediateChild(windowBoundaryPost.getName(), EmptyNode.Empty());
            } else {
                // Window isn't affected
                return null;
            }
        }
    }
}
