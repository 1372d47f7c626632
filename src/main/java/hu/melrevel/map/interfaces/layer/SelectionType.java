/*
 * Four selection modes, declared in this order with NONE first.
 */
package hu.melrevel.map.interfaces.layer;

public enum SelectionType {
    NONE, TAP, PIN, EDIT
}
