/*
 * Contract for a yes-or-no test on a single custom item.
 */
package com.beldetia.t2p.custom

interface CustomItemFilter {
    boolean accept(CustomItem item)
}
