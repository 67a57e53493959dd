/*
 * Builds trees from a flat list in which a child comes before its parent and one item's parent is
 * missing. That orphan ends up a root. With a comparator, items are wrapped in TreeData nodes
 * sorted by it at every level. With a child setter and no comparator, the roots are the items
 * themselves in input order, and each item receives its child list.
 */
package com.dortera.yst.core.util;

import static org.assertj.core.api.Assertions.assertThat;

import com.dortera.yst.core.util.TreeDataUtil.TreeData;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TreeDataUtilTest {

    static class N {
        Object id, pid;
        List<N> children;

        N(Object id, Object pid) {
            this.id = id;
            this.pid = pid;
        }
    }

    // 3 comes before its parent; 5 is an orphan
    final List<N> data = List.of(new N(3, 1), new N(1, null), new N(2, null), new N(4, 1), new N(5, 99));

    /**
     * Reads ids from either TreeData nodes or raw N items, so both constructor forms can be
     * checked the same way.
     */
    static List<Object> ids(List<?> nodes) {
        return nodes.stream().map(n -> n instanceof TreeData ? ((TreeData<?>) n).getId() : ((N) n).id)
                .collect(Collectors.toList());
    }

    @Test
    void wrapsItemsInNodesAndSorts() {
        // The comparator y − x sorts ids descending: roots 5, 2, 1, and under 1 (the third root)
        // the children 4, 3.
        List<?> roots = new TreeDataUtil<N>(data, n -> n.id, n -> n.pid, null, (x, y) -> (int) y.id - (int) x.id)
                .getRoots();
        assertThat(ids(roots)).containsExactly(5, 2, 1);
        assertThat(ids(((TreeData<?>) roots.get(2)).getChildren())).containsExactly(4, 3);
    }

    @Test
    void handsChildListsToTheItemsInInputOrder() {
        List<?> roots = new TreeDataUtil<N>(data, n -> n.id, n -> n.pid, (n, c) -> n.children = c).getRoots();
        assertThat(ids(roots)).containsExactly(1, 2, 5);
        // data.get(1) is item 1, whose children keep input order: 3 was listed before 4.
        assertThat(ids(data.get(1).children)).containsExactly(3, 4);
        // data.get(0) is item 3, a leaf, which still gets an empty list rather than null.
        assertThat(data.get(0).children).isEmpty();
    }
}
