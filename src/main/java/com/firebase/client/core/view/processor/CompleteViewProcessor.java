/*
 * Indexes snapshots by a single fixed index and never filters them. indexSnap re-indexes a node
 * through withIndex, and isIndexed reports whether a node already carries that same index.
 */
package com.firebase.client.core.view.processor;

import com.firebase.client.snapshot.Index;
import com.firebase.client.snapshot.Node;

/**
 * View processor that indexes nodes by the given index without filtering them.
 */
public class CompleteViewProcessor extends ViewProcessor {

    private final Index index;

    public CompleteViewProcessor(Index index) {
        this.index = index;
    }

    /**
     * Indexes the given snap using the index of this processor.
     * @param newSnap New node to index
     * @return Indexed node
     */
    @Override
    protected Node indexSnap(Node newSnap) {
        return newSnap.withIndex(index);
    }

    @Override
    protected boolean isIndexed(Node snap) {
        return snap.isIndexed(index);
    }

}
