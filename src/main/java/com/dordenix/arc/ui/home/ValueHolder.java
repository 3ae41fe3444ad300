/*
 * A plain mutable pair of a count and a name, with package-private fields.
 */
package com.dordenix.arc.ui.home;

final class ValueHolder {

    int count;

    String name;

}
