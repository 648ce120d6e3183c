/*
 * Filters a child node down to the children whose index position lies between a start post and an
 * end post. A bound missing from the query is replaced by the index's min or max post. Complete
 * snapshots are re-indexed and trimmed at both ends. Deep user writes below a child absent from
 * the event cache are turned into a whole-child update through updateSingleChild, so subclasses
 * that override it, such as the limited processor, apply their own window rules. indexSnap and
 * isIndexed both use the query's index.
 */
package com.firebase.client.core.view.processor;

import com.firebase.client.core.Path;
import com.firebase.client.core.WriteTreeRef;
import com.firebase.client.core.view.Cache;
import com.firebase.client.core.view.QueryParams;
import com.firebase.client.snapshot.ChildKey;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Index;
import com.firebase.client.snapshot.NamedNode;
import com.firebase.client.snapshot.Node;

import java.util.Iterator;

/**
 * View processor that indexes nodes by the query index and keeps only children that fall within a range defined
 * by a start post and an end post.
 */
public class RangedViewProcessor extends ViewProcessor {

    final QueryParams queryParams;
    final Index index;
    final NamedNode startPost;
    final NamedNode endPost;

    public RangedViewProcessor(QueryParams query) {
        super();
        this.queryParams = query;
        this.index = query.getIndex();
        // Posts are fixed at construction, so later changes to the query object do not move the
        // range.
        this.startPost = getStartPost(query);
        this.endPost = getEndPost(query);
    }

    public NamedNode getStartPost() {
        return this.startPost;
    }

    public NamedNode getEndPost() {
        return this.endPost;
    }

    private static NamedNode getStartPost(QueryParams query) {
        if (query.hasStart()) {
            ChildKey childKey = query.getIndexStartName();
            // The start post pairs the query's start name with its start value under the query
            // index. Children compare against it the same way they compare against each other.
            return query.getIndex().makePost(childKey, query.getIndexStartValue());
        } else {
            return query.getIndex().minPost();
        }
    }

    private static NamedNode getEndPost(QueryParams query) {
        if (query.hasEnd()) {
            ChildKey childKey = query.getIndexEndName();
            return query.getIndex().makePost(childKey, query.getIndexEndValue());
        } else {
            return query.getIndex().maxPost();
        }
    }

    /**
     * For complete snaps, applies the following steps, in order:
     * <ol>
     * <li>Indexes the snapshot by the query index</li>
     * <li>Removes all children that are before the start post</li>
     * <li>Removes all children that are after the end post</li>
     * </ol>
     * Leaf and empty nodes become an empty node.
     * <br/>
     *
     * @param newSnap New node to filter/index
     * @return Filtered/indexed node
     */
    @Override
    protected Node applyQuery(Node newSnap, boolean complete) {
        if (complete) {
            if (newSnap.isLeafNode() || newSnap.isEmpty()) {
                // Leaf and empty inputs return a plain empty node without applying the index.
                return EmptyNode.Empty();
            }
            Node filtered = newSnap.withIndex(this.index);

            // Remove children before the start post
            Iterator<NamedNode> iterator = ((ChildrenNode) filtered).iterator(this.index);
            NamedNode firstChild;
            if (iterator.hasNext()) {
                firstChild = iterator.next();
            } else {
                firstChild = null;
            }
            // Children come in ascending index order, so removal stops at the first child at or
            // after startPost. Everything that follows is already past the start.
            while (firstChild != null && this.index.compare(startPost, firstChild) > 0) {
                filtered = filtered.updateImmediateChild(firstChild.getName(), EmptyNode.Empty());
                if (iterator.hasNext()) {
                    firstChild = iterator.next();
                } else {
                    firstChild = null;
                }
            }

            // Iteration restarts at endPost on the trimmed node, so only children at or beyond the
            // end bound are visited.
            iterator = ((ChildrenNode) filtered).iteratorFrom(this.index, endPost);
            // Remove children after the end post
            NamedNode lastChild;
            if (iterator.hasNext()) {
                lastChild = iterator.next();
            } else {
                lastChild = null;
            }
            // Only the first visited child can be equal to endPost and so still within range. For
            // example, with child values 1 to 5 and an end post at 3, the child at 3 is kept and 4
            // and 5 are removed.
            if (lastChild != null && this.index.compare(lastChild, endPost) <= 0) {
                // Still within the range, skip it
                if (iterator.hasNext()) {
                    lastChild = iterator.next();
                } else {
                    lastChild = null;
                }
            }
            // Every child remaining in this iterator lies past endPost and is deleted.
            while(lastChild != null) {
                filtered = filtered.updateImmediateChild(lastChild.getName(), EmptyNode.Empty());
                if (iterator.hasNext()) {
                    lastChild = iterator.next();
                } else {
                    lastChild = null;
                }
            }
            return filtered;
        } else {
            return super.applyQuery(newSnap, false);
        }
    }

    /**
     * For deep writes below a child that isn't in the event cache, computes the complete child and applies
     * the write to it as a single child update.
     *
     * @param path      The path at which the write occurred
     * @param newDataNode New data that the write set at the specified path
     */
    @Override
    protected Cache applyUserOverwrite(Cache oldViewData, Path path, Node newDataNode, WriteTreeRef writesCache, Node optCompleteCache) {
        assertIndexed(oldViewData);
        // A path of length 1 replaces a whole child, which the base class handles. Longer paths
        // change only part of a child.
        if(path.size() > 1) {
            Node oldEventNode = oldViewData.getEventCache() != null ? oldViewData.getEventCache() : EmptyNode.Empty();
            ChildKey child = path.getFront();
            if (oldEventNode.hasChild(child)) {
                // The child is already in the event cache, so the base class can apply the deep
                // write to it directly.
                return super.applyUserOverwrite(oldViewData, path, newDataNode, writesCache, optCompleteCache);
            } else {
                // The child isn't in the event cache, so fall back to the complete or server cache
                Node serverNode;
                if (optCompleteCache != null) {
                    serverNode = optCompleteCache;
                } else {
                    serverNode = oldViewData.getServerCache();
                }
                // Null is used when neither cache knows the child. calcCompleteEventCache then has
                // only the child's pending writes to work from.
                Node childSnap = serverNode != null && serverNode.hasChild(child) ? serverNode.getImmediateChild(child) : null;
                WriteTreeRef childWrites = writesCache.child(child);
                Node completeChildSnap = childWrites.calcCompleteEventCache(childSnap);
                // Without a complete child the partial write cannot be placed in order, so the
                // cache is returned unchanged. Otherwise the write is applied below the child and
                // passed on as one child update.
                return completeChildSnap != null ? updateSingleChild(oldViewData, child, completeChildSnap.updateChild(path.popFront(), newDataNode), oldViewData.serverSnap, oldViewData.serverChildren, writesCache, optCompleteCache) : oldViewData;
            }
        } else {
            return super.applyUserOverwrite(oldViewData, path, newDataNode, writesCache, optCompleteCache);
        }
    }

    /**
     * Indexes the given snap using the index specified by the query.
     * @param newSnap New node to index
     * @return Indexed node
     */
    @Override
    protected Node indexSnap(Node newSnap) {
        return newSnap.withIndex(this.index);
    }

    @Override
    protected boolean isIndexed(Node snap) {
        return snap.isIndexed(index);
    }

}
