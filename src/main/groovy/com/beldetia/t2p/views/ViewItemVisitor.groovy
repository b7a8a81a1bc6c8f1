/*
 * Callback contract that is handed one view item and returns nothing.
 */
package com.beldetia.t2p.views

interface ViewItemVisitor {
    void visit(ViewItem item)
}
