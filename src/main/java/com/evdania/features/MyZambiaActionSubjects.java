/*
 * Enum of action subjects; Area is its only constant and is the default in ListAction's title
 * constructor.
 */
package com.evdania.features;

public enum MyZambiaActionSubjects {
    Area
}
