/*
 * Contract for a yes-or-no test on a single view item.
 */
package com.beldetia.t2p.views

interface ViewItemFilter {
    boolean accept(ViewItem item)
}
