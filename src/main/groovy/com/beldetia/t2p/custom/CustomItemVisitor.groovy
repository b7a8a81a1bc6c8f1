/*
 * Callback contract that is handed one custom item and returns nothing.
 */
package com.beldetia.t2p.custom

interface CustomItemVisitor {
    void visit(CustomItem item)
}
